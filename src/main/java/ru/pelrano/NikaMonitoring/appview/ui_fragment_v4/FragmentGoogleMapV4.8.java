package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.ui.IconUpdater;
import ru.pelrano.NikaMonitoring.appview.ui_activity.AlarmActivity;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_MapMethods;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.GeneralPresenter;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CreateLoaders;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.controller.util.Utils;
import ru.pelrano.NikaMonitoring.model.model_db.Geozone;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;

public class FragmentGoogleMapV4 extends BaseFragmentGoogleMap implements Observer,
    IconUpdater.IconListener, OnMapReadyCallback, LocationListener,
    I_MapMethods, View.OnClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapLongClickListener,
    GoogleMap.OnMarkerDragListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveStartedListener,
    GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraIdleListener, GoogleMap.InfoWindowAdapter {

    private ImageView TrackerBtn;
    private Activity activity;
    private List<Marker> arrayMarkers;
    private AnimationDrawable drawable;
    private GoogleMap gMap;
    ArrayList<Geozone> geoList;
    private I_CreateLoaders iCreateLoaders;
    private LinearLayout llCircleGeozone;
    private LinearLayout llGeozoneInfo;
    private Map<Integer, Marker> mMarkers;
    private EditText tvAddGeozoneDescription;
    private EditText tvAddGeozoneName;
    private LinearLayout viewSelectedVehicleInfoWindow;
    Polygon newGeozoneAdd = null;
    Circle newCircleAdd = null;
    private int keyIdVehicle = -1;
    private boolean menuFragmentMapOpen = false;
    private String colorValue = UIConstantsVariables.CIRCLE_BACKGROUND_COLOR_DEFAULT;
    private int colorNumber = 0;
    public boolean KEY_MARKER_CHOOSED_TAG_GEOZONE;
    public boolean KEY_INFOWINDOW_SHOW;

// ---------- * * * ОТОБРАЖЕНИЕ ЛИНИЙ МЕЖДУ ТОЧКАМИ * * * ---------
@Override
public void onMapClick(LatLng latLng) {

	if (UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE) {
		hideInfoWindow();
		hideInfoWindowTagGeozone();
        KEY_MARKER_CHOOSED_TAG_GEOZONE = false;
		// Each tap adds a vertex only while polygon drawing is active and not yet marked complete.
		// After completion, taps only close the info windows.
		if (UIConstantsVariables.VALUE_POLYGONE_GEOZONE_ADD && !UIConstantsVariables.VALUE_GEOZONE_POLYLINE_COMPLETE) {
			double latTask = latLng.latitude;
			double lonTask = latLng.longitude;
			String latitudeString = String.valueOf(latTask);
			String longitudeString = String.valueOf(lonTask);
			Geozone.Point point = new Geozone.Point(latitudeString, longitudeString);
			// The point list is created on the first tap, so a new geozone may start with null
			// points.
			if (UIConstantsVariables.editGeozne.getPoints() == null) {
				UIConstantsVariables.editGeozne.setPoints(new ArrayList<Geozone.Point>());
			}
			UIConstantsVariables.editGeozne.getPoints().add(point);

			Marker marker = getMap().addMarker(new MarkerOptions()
					.position(latLng)
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.pin)));
			marker.hideInfoWindow();
			arrayMarkers.add(marker);
            // The polyline is redrawn from every marker placed so far, so arrayMarkers must stay
            // in the same order as the geozone's points.
            UIConstantsVariables.editGeozne.drawPolyline(context, arrayMarkers, getMap());
		}
	} else if (UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE) {
        hideInfoWindow();
        hideInfoWindowTagGeozone();
        KEY_MARKER_CHOOSED_TAG_GEOZONE = false;
    } else if (KEY_INFOWINDOW_SHOW) {
        KEY_INFOWINDOW_SHOW = false;
        hideInfoWindowTagGeozone();
        hideMapMenuFragment();
        hideInfoWindow();
    } else {

	    // With no edit mode active, taps alternate between opening the menu state (which also
	    // clears the vehicle selection) and closing the menu.
	    if (!menuFragmentMapOpen) {
	        hideInfoWindow();
            hideInfoWindowTagGeozone();
	        menuFragmentMapOpen = true;

	  if (UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE && UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE) {
		dialogChangeMakeGeozone(latLng);
	  }

	  // Passing 0 clears the selected vehicle, since selection ids are treated as valid only above
	  // zero.
	  setSelectedVehicleIdAndTitle(0);
	} else {
	    menuFragmentMapOpen = false;
        hideInfoWindowTagGeozone();
        hideMapMenuFragment();
	    }
	}
}

	// -------------------------------------- анимация прием данных
	public void stopAnimationLapa() {
		// drawable is null until startAnimationLapa has run. Either way, the button ends with the
		// static red icon.
		if (drawable != null) {
			drawable.stop();
			TrackerBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_track_red));
		} else {
			TrackerBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_track_red));
		}
	}
	// ---------------------------------------анимация прие данных
	public void startAnimationLapa() {

		// настройка анимации
        TrackerBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.record_animation));

        // The cast requires record_animation to inflate as an AnimationDrawable, or it throws
        // ClassCastException.
        drawable = (AnimationDrawable) TrackerBtn.getDrawable();
		drawable.start(); // анимация запускается

	}

	public boolean isMapSupported() {
		return checkPlayServices();
	}

    public void showMyLocation() {

    	// Any exception while locating the user's vehicle is swallowed, so the button then does
    	// nothing.
    	try {
			Location selfLocation = GeneralPresenter.getInstanceGeneralPresenter().getMyLocation(GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserVehicle());

			if (selfLocation != null) {
				// The location is applied only to a logged-in vehicle with a positive id. The
				// vehicle is then selected and highlighted with its position overridden.
				if(Account.getVehicleId() > 0){
					Vehicle vehicle = Vehicle.get(context.getContentResolver(),
						Account.getVehicleId());
					vehicle.overrideLocation(selfLocation);

					UIConstantsVariables.ACTIONBAR_TITLE_PRESS = true;
					setSelectedVehicleIdAndTitle(vehicle.id);
					highlightSelectedVehicle();
				}
			}

    	} catch (Exception e) {
    		// ignored
    	}
	}

    // ---------- * * * С о х р а н и т ь * * * ------------
    public void saveEditGeozone() {

        String name = tvAddGeozoneName.getText().toString().trim();
        String msgName;
        String msg = "";
        boolean errorName = false;

        // The trimmed name is used only to reject empty or whitespace-only input. The name is
        // stored untrimmed.
        if (name.equals(""))
            errorName = true;

        if (!errorName) {

            if (UIConstantsVariables.editGeozne != null) {
                Geozone g = UIConstantsVariables.editGeozne;
                g.setName(tvAddGeozoneName.getText().toString());

                if (tvAddGeozoneDescription.getText().toString().equals("")) {
                    g.setDescription("");

                } else {
                    g.setDescription(tvAddGeozoneDescription.getText().toString());
                }

                // --------- * * * * УДАЛЯЕМ МАРКИРОВКУ МАРКЕРОВ * * * * ---------
                for (int i = 0; i < UIConstantsVariables.markersGeozonesEdit.size(); i++) {
                    // The vertex markers used while editing are removed before the geozones are
                    // redrawn, so they do not stay on the map.
                    UIConstantsVariables.markersGeozonesEdit.get(i).remove();
                }

                // The edited values are copied onto every entry in geoList with the same id, so
                // updateVehicleGeozones draws the new shape and colour.
                for (int i = 0; i < geoList.size(); i++) {
                    if (geoList.get(i).getId() == g.getId()) {
                        geoList.get(i).setName(g.getName());
                        geoList.get(i).setDescription(g.getDescription());
                        geoList.get(i).setColor(g.getColorAsString());
                        geoList.get(i).setPoints(g.getPoints());
                    }
                }

                updateVehicleGeozones(geoList);

                buttonEnableMap();

                llGeozoneInfo.setVisibility(View.GONE);
                llCircleGeozone.setVisibility(View.GONE);


                UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE = false;

                newGeozoneAdd = null;
                newCircleAdd = null;

                // The loader is given the Geozone object itself before constantDefault resets the
                // shared editing state.
                iCreateLoaders.loaderStart_addGeozoneToServer(g);
                constantDefault();
                ToolbarButtonSettings.getInstance().setToolbarFragmentGoogleMap();
            }

        } else {

            // Validation errors are collected into one toast. Each message ends with a newline.
            if(errorName) {
                msgName = getResources().getString(R.string.geozone_add_message_error_name) + "\n";
                msg = msg + msgName;
            }

            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.show();
        }

        Utils.hideKeyboard(getActivity());
    }

    public void saveNewGeozone() {

        String name = tvAddGeozoneName.getText().toString().trim();
        String msg = "";
        boolean errorName = false;
        boolean errorColor = false;
        boolean errorComplete = false;


        // colorNumber stays 0 until a colour button is pressed, since the buttons set values 1 to
        // 10. So a new geozone cannot be saved without choosing a colour.
        if(colorNumber == 0) {
            errorColor = true;
        }

        if (name.equals("")) {
            errorName = true;
        }
        // Either a finished polygon or a finished circle is required before saving.
        if(!UIConstantsVariables.VALUE_GEOZONE_POLYLINE_COMPLETE && !UIConstantsVariables.VALUE_GEOZONE_CIRCLE_COMPLETE) {
            errorComplete = true;
        }

        if(!errorName && !errorColor && !errorComplete) {

            Geozone g = UIConstantsVariables.editGeozne;

            g.setName(tvAddGeozoneName.getText().toString());

            if (tvAddGeozoneDescription.getText().toString().equals("")) {
                g.setDescription("");
            } else {
                g.setDescription(tvAddGeozoneDescription.getText().toString());
            }
            g.setDescription(tvAddGeozoneDescription.getText().toString());
            g.setEditable(true);
            UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE = false;
            buttonEnableMap();

            llGeozoneInfo.setVisibility(View.GONE);
            llCircleGeozone.setVisibility(View.GONE);

            geoList.add(g);
            updateVehicleGeozones(geoList);

            // Only the shape that was actually drawn is added to the shared polygon or circle
            // list.
            if (newGeozoneAdd != null) {
                UIConstantsVariables.polygonGeozones.add(newGeozoneAdd);
            }
            if (newCircleAdd != null) {
                UIConstantsVariables.circleGeozones.add(newCircleAdd);
            }

            iCreateLoaders.loaderStart_addGeozoneToServer(g);

            newGeozoneAdd = null;
            newCircleAdd = null;

            constantDefault();
            ToolbarButtonSettings.getInstance().setToolbarFragmentGoogleMap();

            // toggleSoftInput flips the keyboard's current state rather than always hiding it.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        } else {

            if (errorName) {
                msg = msg + getResources().getString(R.string.geozone_add_message_error_name) + "\n";
            }
            if (errorColor) {
                msg = msg + getResources().getString(R.string.geozone_add_message_error_color) + "\n";
            }
            if (errorComplete) {
                msg = msg + getResources().getString(R.string.geozone_add_message_error_complete) + "\n";
            }

            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.show();

        }
    }

    /**
     * In add mode, a colour change recolours the pending polygon only after it is complete, or
     * recolours the circle if one exists. The returned geozone replaces editGeozne.
     */
    public void setColorGeozoneEditSaveMode(String str) {

        if(UIConstantsVariables.VALUE_CIRCLE_GEOZONE_ADD || UIConstantsVariables.VALUE_POLYGONE_GEOZONE_ADD) {

            if (UIConstantsVariables.VALUE_GEOZONE_POLYLINE_COMPLETE && UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE) {

                UIConstantsVariables.editGeozne.setColor(str);
                UIConstantsVariables.editGeozne = UIConstantsVariables.editGeozne.readyGeozonePolygoneToEdit(context, getMap());
            } else if (UIConstantsVariables.VALUE_CIRCLE_GEOZONE_ADD && UIConstantsVariables.editGeozne != null) {

                UIConstantsVariables.editGeozne.setColor(str);
                UIConstantsVariables.editGeozne = UIConstantsVariables.editGeozne.readyGeozoneCircleToEdit(context, getMap());
            }

        } else {

            if (UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE) {
                if (UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE_POLYGONE) {

                    // The shape being edited is removed before it is drawn again in the new
                    // colour. Without this, the old shape would stay under the new one.
                    UIConstantsVariables.polygonGeozoneEdit.remove();

                    UIConstantsVariables.editGeozne.setColor(str);
                    UIConstantsVariables.editGeozne = UIConstantsVariables.editGeozne
                            .readyGeozonePolygoneToEdit(context, getMap());
                } else if (UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE_CIRCLE) {

                    UIConstantsVariables.circleGeozoneEdit.remove();

                    UIConstantsVariables.editGeozne.setColor(str);
                    UIConstantsVariables.editGeozne = UIConstantsVariables.editGeozne
                            .readyGeozoneCircleToEdit(context, getMap());

                }
            }
        }
    }

    // ------------ * * *  С О Б Ы Т И Я  * * * ----------------
    @Override
    public void onClick(View view) {
	// Each branch returns, so only the first matching view id is handled.
	int id = view.getId();

	if (id == R.id.my_location_image_btn) {
		hideInfoWindow();
        hideInfoWindowTagGeozone();

		showMyLocation();
		return;
	}

	if (id == R.id.my_objects) {
		appFragmentChange.callOpenVehicleListFragment(null);
		return;
	}

	if (id == R.id.my_notification) {
		appFragmentChange.callOpenNotificationPanelListFragment(null);
		return;
	}

	if (id == R.id.alert_btn) {
		hideInfoWindow();
        hideInfoWindowTagGeozone();

		Intent goToAlert = new Intent(getActivity().getApplicationContext(),
				AlarmActivity.class);
		startActivity(goToAlert);
		return;
	}

        if (id == R.id.iv_close_info_window_v2) {
            hideInfoWindow();
            KEY_INFOWINDOW_SHOW = false;
            return;
        }

        if (id == R.id.recordImage) {
            hideInfoWindow();
            hideInfoWindowTagGeozone();
            return;
        }

	if (id == R.id.btn_tracker) {
		startTrackerButtonPress();
		return;
	}

        // * * * * --------- * * * * ZOOM BUTTON UP
        if (id == R.id.zoom_up) {
            cameraRestoreSavedStateOrCenterOnSelectedObjectNew(-1);
            return;
        }
        // * * * * --------- * * * * ZOOM BUTTON DOWN
        if (id == R.id.zoom_down) {
            cameraRestoreSavedStateOrCenterOnSelectedObjectNew(+1);
            return;
        }

        // --------- ПОКАЗАТЬ ИНФОРМАЦИЮ ПО ТС
        if (id == R.id.button_description_vehicle) {
            hideInfoWindow();
            hideInfoWindowTagGeozone();
            btnInfoButton();
            return;
        }

        if (id == R.id.button_refresh_vehicle) {
            btnRefresButtonFromInfoWindow();
            return;
        }

        if (id == R.id.button_to_call_to_vehicle) {
            hideInfoWindow();
            hideInfoWindowTagGeozone();
            btnPhoneButton();
            return;
        }

        if (id == R.id.button_history_vhicle) {
            hideInfoWindow();
            hideInfoWindowTagGeozone();
            btnHistoryButton();
            return;
        }

        // ---------  * * * * --------- --------- --------- КОМАНДЫ
        if (id == R.id.button_right_vehicle) {
            hideInfoWindow();
            hideInfoWindowTagGeozone();
            btnCommandButton();
            return;
        }

        if (id == R.id.iv_btn_close_infowindow) {
            hideInfoWindowTagGeozone();
            KEY_MARKER_CHOOSED_TAG_GEOZONE = false;
            return;
        }

	if (id == R.id.iv_close_info_window) {
		hideInfoWindow();
        KEY_INFOWINDOW_SHOW = false;
		return;
    }

    // * * * * --------- * * * * цвета геозоны
    if (id == R.id.ivRedColorGeozone) {
        // colorValue holds the hex string and colorNumber the index used to check that a colour
        // was chosen. Both are set before the shape is recoloured.
        colorValue = "#FF2600";
        colorNumber = 9;
        setColorGeozoneEditSaveMode("#FF2600");
        return;
    }
    if (id == R.id.ivBlackColorGeozone) {
        colorValue = "#000000";
        colorNumber = 1;
        setColorGeozoneEditSaveMode("#000000");
        return;
    }
    if (id == R.id.ivBlueColorGeozone) {
        colorValue = "#0533FF";
        colorNumber = 2;
        setColorGeozoneEditSaveMode("#0533FF");
        return;
    }
    if (id == R.id.ivBrownColorGeozone) {
        colorValue = "#AA7942";
        colorNumber = 3;
        setColorGeozoneEditSaveMode("#AA7942");
        return;
    }
    if (id == R.id.ivGreenColorGeozone) {
        colorValue = "#02F900";
        colorNumber = 5;
        setColorGeozoneEditSaveMode("#02F900");
        return;
    }
    if (id == R.id.ivLightBlueColorGeozone) {
        colorValue = "#00FDFF";
        colorNumber = 4;
        setColorGeozoneEditSaveMode("#00FDFF");
        return;
    }
    if (id == R.id.ivOrangeColorGeozone) {
        colorValue = "#FF9300";
        colorNumber = 7;
        setColorGeozoneEditSaveMode("#FF9300");
        return;
    }
    if (id == R.id.ivPinkColorGeozone) {
        colorValue = "#FF40FF";
        colorNumber = 6;
        setColorGeozoneEditSaveMode("#FF40FF");
        return;
    }
    if (id == R.id.ivVioletColorGeozone) {
        colorValue = "#942192";
        colorNumber = 8;
        setColorGeozoneEditSaveMode("#942192");
        return;
    }
    if (id == R.id.ivYellowColorGeozone) {
        colorValue = "#FFFB00";
        colorNumber = 10;
        setColorGeozoneEditSaveMode("#FFFB00");
        return;
    }
}


    /*
     * CAMERA OPERATIONS
     * - zooms the camera
     * - centers on the selected vehicle under its info window
     */

    private void cameraRestoreSavedStateOrCenterOnSelectedObjectNew(int i) {
        // The zoom buttons pass -1 and +1, and newMapZoom is the stored zoom plus that step.
        // Example: stored 12 with +1 gives 13, which is saved back as the last zoom after
        // centering.
        float tempMapZoom = getLastMapZoom();
        float newMapZoom = tempMapZoom + i;

        // When keyIdVehicle is 0, an animated one-step zoom runs as well as the centering call
        // below. Centering only moves the camera when a selected vehicle with a marker exists.
        if (keyIdVehicle == 0) {
            if (i == 1) {
                getMap().animateCamera(CameraUpdateFactory.zoomIn());
            } else if (i == -1) {
                getMap().animateCamera(CameraUpdateFactory.zoomOut());
            }
        }

        centerCameraOnSelectedObject(newMapZoom, tempMapZoom);
        setLastMapZoom(newMapZoom);
    }

    private LatLng getMapPositionForSelectedVehicle(LatLng currPosition) {
        Point screenCoordinatesSelectedObject = targetPointToCenter(currPosition);

        // convert screen to lat\lng and center on this lat\lng pair
        LatLng unprojectedCoordinatesSelectedObject = getMap().getProjection().fromScreenLocation(screenCoordinatesSelectedObject);

        return unprojectedCoordinatesSelectedObject;
    }

    /**
     * Returns the screen point (half of window height + 50dp) above the vehicle. Putting that
     * point at the map centre leaves the vehicle visible under the info window.
     */
    private Point targetPointToCenter(LatLng currPosition) {
        // calculate offset for vehicle to be centered at info window
        float scale = context.getResources().getDisplayMetrics().density;
        int height = viewSelectedVehicleInfoWindow.getHeight();

        // convert lat/lon to screen coordinates of current map state
        final Point screenCoordinates = getMap().getProjection().toScreenLocation(currPosition);
        // The zero-scale term adds nothing. The offset is (height + 50dp) / 2 in pixels, using
        // integer division.
        int vehicleMarkerCenteredY = screenCoordinates.y - ((height + (int) (50 * scale) + (int) ((scale * 0))) / 2);

        // generate target coordinates to center onto

        Point screenCoordinatesSelectedObject = new Point(screenCoordinates.x, vehicleMarkerCenteredY);
        return screenCoordinatesSelectedObject;
    }

    /**
     * Returns the selected vehicle only when it has an id above zero, is in the presenter's
     * vehicle map and already has a marker in mMarkers; otherwise null, so callers skip camera
     * moves for vehicles not drawn on the map.
     */
    private Vehicle getSelectedVehicleWithExistingMarker() {
        // get current selected vehicle id
        int selectedVehicleId = GeneralPresenter.getInstanceGeneralPresenter().getSelectedVehicleId();
        if (selectedVehicleId <= 0) {
            return null;
        }

        // get current selected vehicle
        Vehicle vehicleCurSelected = (Vehicle) GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(selectedVehicleId);
        if (vehicleCurSelected == null) {
            return null;
        }

        // get current existing map marker for selected vehicle
        Marker vehicleMarkerCurSelected = mMarkers.get(vehicleCurSelected.getId());
        if (vehicleMarkerCurSelected == null) {
            return null;
        }

        return vehicleCurSelected;
    }

    /**
     * Moves the camera so the selected vehicle sits below its info window at the new zoom. Does
     * nothing when getSelectedVehicleWithExistingMarker returns null.
     */
    private void centerCameraOnSelectedObject(Float newMapZoom, Float oldMapZoom) {
        Vehicle vehicleCurSelected = getSelectedVehicleWithExistingMarker();
        if (vehicleCurSelected == null) {
            return;
        }

        // calculate offset for vehicle to be centered at info window
        int height = viewSelectedVehicleInfoWindow.getHeight();
        float scale = context.getResources().getDisplayMetrics().density;
        Projection projection = getMap().getProjection();

        LatLng vehicleLocationSelected = new LatLng(vehicleCurSelected.getPosition().latitude, vehicleCurSelected.getPosition().longitude);
        int vehicleMarkerCenteredX = projection.toScreenLocation(vehicleLocationSelected).x;
        // The marker's screen Y is raised by half of (info window height + 50dp). For example, a
        // 300 px window at density 2 gives (300 + 100) / 2 = 200 px.
        int vehicleMarkerCenteredY = projection.toScreenLocation(vehicleLocationSelected).y
                - ((height + (int) (50 * scale) + (int) ((scale * 0))) / 2);
        // The same half-offset is shrunk to two thirds and rounded: 200 / 1.5 = 133.33, so 133 px.
        // It is added to Y when zooming in and subtracted when zooming out, to balance the shift
        // the new zoom causes around the offset point.
        int delta = ((height + (int) (50 * scale) + (int) ((scale * 0))) / 2);
        double deltaDisplacement = delta;
        deltaDisplacement /= 1.5;
        deltaDisplacement = Math.round(deltaDisplacement);

        /*
         * need to move lower cause using vertical offset and zoom in - will move up
          */
        if (newMapZoom > oldMapZoom)
            vehicleMarkerCenteredY += (int) deltaDisplacement;
        else
            vehicleMarkerCenteredY -= (int) deltaDisplacement;

        Point screenCoordinatesSelectedObject = new Point(vehicleMarkerCenteredX, vehicleMarkerCenteredY);

        // convert screen to lat\lng and center on this lat\lng pair
        LatLng unprojectedCoordinatesSelectedObject = projection.fromScreenLocation(screenCoordinatesSelectedObject);

        // The target is computed from the projection before the move, so it is only correct
        // relative to the camera state at the time of this call.
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(unprojectedCoordinatesSelectedObject, newMapZoom);

        // center on new position and with new zoom
        viewSelectedVehicleInfoWindow.setVisibility(View.GONE);
        gMap.moveCamera(cu);
        viewSelectedVehicleInfoWindow.setVisibility(View.VISIBLE);
    }

}
