package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.appview.ui.IconUpdater;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_MapMethods;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.GeneralPresenter;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CreateLoaders;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.model.model_db.Geozone;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;

public class FragmentGoogleMapV4 extends BaseFragmentGoogleMap implements Observer, IconUpdater.IconListener, OnMapReadyCallback,
        LocationListener,
        I_MapMethods,
        View.OnClickListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMapLongClickListener,
        GoogleMap.OnMarkerDragListener,
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveCanceledListener,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.InfoWindowAdapter {
    private MapView mapView;

    private ImageView zoomUp, zoomDown, mObjects, myNotification, TrackerBtn, mMyLocationImageBtn;
    private TextView tvTypeAddGeozone;
    private EditText tvAddGeozoneName, tvAddGeozoneDescription;

    private List<Marker> arrayMarkers;
    double step_circle_radius = 1.0;
    private String colorValue = UIConstantsVariables.CIRCLE_BACKGROUND_COLOR_DEFAULT;
    private int colorNumber = 0;
    private LinearLayout llCircleGeozone, llGeozoneInfo;

    private Marker markerSelectedVehicle;
    private Marker markerChooseTagGeozone;
    ArrayList<Geozone> geoList;
    private AnimationDrawable drawable;

    private Map<Integer, Marker> mMarkers;
    private I_CreateLoaders iCreateLoaders;
    public boolean KEY_MARKER_CHOOSED_TAG_GEOZONE;

    private double getMaxRadius() {
        ArrayList<Integer> map_size = UiUtil.getScreenSize();
        int map_height = map_size.get(0);
        int map_width = map_size.get(1);

        Projection projection = getMap().getProjection();
        LatLng bottomLeft = projection.fromScreenLocation(new Point(0, map_height / 2));
        LatLng bottomRight = projection.fromScreenLocation(new Point(map_width, map_height / 2));


        Location locationLeft = new Location("1");
        locationLeft.setLongitude(bottomLeft.longitude);
        locationLeft.setLatitude(bottomLeft.latitude);

        Location locationRight = new Location("2");
        locationRight.setLongitude(bottomRight.longitude);
        locationRight.setLatitude(bottomRight.latitude);


        // Distance across the full map width at mid-height, in metres, halved; diagonal_geozone
        // halves it again, so the result is a quarter of the visible width. For a 4000 m wide view
        // this gives 1000 m.
        Double diagonal = Double.valueOf(locationLeft.distanceTo(locationRight) / 2);
        double diagonal_geozone = diagonal / 2;


        return diagonal_geozone;
    }

    private double countRaduisCircleGeozone() {
        double radius = 0;
        if (UIConstantsVariables.maxRadiusGeozone == 0) {
            // With no stored maximum the radius comes from the current view: a quarter of the
            // visible width halved, so an eighth of it, 500 m for a 4000 m wide view.
            radius = getMaxRadius() / 2;
        } else {
            radius = UIConstantsVariables.maxRadiusGeozone / 2;
        }
        return radius;
    }

    public void showGeozoneCenterFromCameraPositionEdit() {
        ArrayList<Integer> map_size = UiUtil.getScreenSize();
        int map_height = map_size.get(0);
        int map_width = map_size.get(1);

        Projection projection = getMap().getProjection();
        // The centre is taken at 3/5 of the screen height, below the middle, so the circle sits
        // lower than the screen centre; for a 1000 px tall screen that is y = 600.
        LatLng latLngCenter = projection.fromScreenLocation(new Point(map_width / 2, map_height * 3 / 5));
        // Only point 0 is moved, so a circle geozone is expected to keep its centre at index 0,
        // and editGeozne must be non-null with at least one point here.
        UIConstantsVariables.editGeozne.getPoints().get(0).setLat(String.valueOf(latLngCenter.latitude));
        UIConstantsVariables.editGeozne.getPoints().get(0).setLng(String.valueOf(latLngCenter.longitude));

        // The returned geozone replaces the static edit geozone, so anything holding the earlier
        // reference no longer sees later edits.
        UIConstantsVariables.editGeozne = UIConstantsVariables.editGeozne.readyGeozoneCircleToEdit(context, getMap());

    }

    private void deleteGeozone(final Geozone geozone, Object objType) {
        // Only Polygon and Circle shapes are removed from the map; any other object leaves its
        // shape drawn while the geozone is still deleted on the server and from the list.
        if (objType instanceof Polygon) {
            Polygon polygon = (Polygon) objType;
            polygon.remove();
        } else if (objType instanceof Circle) {
            Circle circle = (Circle) objType;
            circle.remove();
        }
        // The server delete is started before the local list changes, and the map geozones are
        // then redrawn from the shortened list.
        iCreateLoaders.loaderStart_deleteGeozoneFromServer(geozone);
        geoList.remove(geozone);
        updateVehicleGeozones(geoList);
    }


    private void deleteGeozoneDialog(final Context context, final Geozone geozone, final Object objType) {
        AlertDialog.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(context.getResources().getString(R.string.dialog_alert_title_delete_geozone))
                .setMessage(context.getResources().getString(R.string.dialog_alert_text_message_geozone))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteGeozone(geozone, objType);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Скрыть маркеры с мапы
     */

    public void showOffMarkers(final Map<Integer, Marker> mapMarkers) {
        // Markers are toggled only for ids present in both this map and the presenter's vehicle
        // map; markers without a matching vehicle keep their visibility.
        if (!mapMarkers.isEmpty() && mapMarkers.size() > 0) {
            for (Map.Entry<Integer, Vehicle> entry : GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().entrySet()) {
                if (mapMarkers.containsKey(entry.getKey())) {
                    mapMarkers.get(entry.getKey()).setVisible(false);
                }
            }
        }
    }

    /**
     * Отобразить маркеры на мапе
     */
    public void showOnMarkers(final Map<Integer, Marker> mapMarkers) {
        if (!mapMarkers.isEmpty() && mapMarkers.size() > 0) {
            for (Map.Entry<Integer, Vehicle> entry : GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().entrySet()) {
                if (mapMarkers.containsKey(entry.getKey())) {
                    mapMarkers.get(entry.getKey()).setVisible(true);
                }
            }
        }
    }

    /**
     * Редактирование Геозоны
     */

    @Override
    public void onMarkerDragStart(Marker marker) {
        // A dragged marker without a tag is removed as soon as the drag starts, so only tagged
        // corner markers can be moved.
        if (marker.getTag() != null) {
            if (UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE_POLYGONE) {
                UIConstantsVariables.startLatLngMarker = marker.getPosition();
            } else if (UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE_CIRCLE) {
            }
        } else {
            marker.remove();
        }
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        if (UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE_POLYGONE) {
            if (marker.getTag() != null) {
                // The tag is cast to int and used as the index of the corner in the point list, so
                // each editable marker's tag must be the position of its point.
                UIConstantsVariables.editGeozne.getPoints().get((int) marker.getTag()).setLat(String.valueOf(marker.getPosition().latitude));
                UIConstantsVariables.editGeozne.getPoints().get((int) marker.getTag()).setLng(String.valueOf(marker.getPosition().longitude));
                // Each drag step rebuilds a temporary polygon so the outline follows the finger;
                // the final polygon is built only when the drag ends.
                UIConstantsVariables.editGeozne = UIConstantsVariables.editGeozne.readyGeozonePolygoneToEditTemp(context, getMap());
            }
        } else if (UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE_CIRCLE) {
        }

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        if (UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE_POLYGONE) {
            if (marker.getTag() != null) {
                UIConstantsVariables.endLatLngMarker = marker.getPosition();
                UIConstantsVariables.editGeozne.getPoints().get((int) marker.getTag()).setLat(String.valueOf(marker.getPosition().latitude));
                UIConstantsVariables.editGeozne.getPoints().get((int) marker.getTag()).setLng(String.valueOf(marker.getPosition().longitude));
                // The old edit polygon is removed before the new one is built so two outlines are
                // never left on the map.
                if (UIConstantsVariables.polygonGeozoneEdit != null) {
                    UIConstantsVariables.polygonGeozoneEdit.remove();
                }
                UIConstantsVariables.editGeozne = UIConstantsVariables.editGeozne.readyGeozonePolygoneToEdit(context, getMap());
            } else {
                marker.remove();
            }
        } else if (UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE_CIRCLE) {
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        hideMapMenuFragment();
        UIConstantsVariables.KEY_SHOW_ADDITIONAL_AREA_SENSOR = false;
        if (UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE || UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE) {
            if (UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE) {
                hideInfoWindow();
                hideInfoWindowTagGeozone();
                KEY_MARKER_CHOOSED_TAG_GEOZONE = false;
                if (UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE_POLYGONE) {
                    marker.setDraggable(true);
                } else if (UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE_CIRCLE) {
                }
            } else if (UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE) {
                marker.hideInfoWindow();
                KEY_MARKER_CHOOSED_TAG_GEOZONE = false;
                hideInfoWindow();
                hideInfoWindowTagGeozone();
                // In add mode a tap on any marker other than the first one changes nothing but the
                // info windows.
                if (arrayMarkers.size() > 2 && marker.getId().equals(arrayMarkers.get(0).getId())) {
                    // Reached only with at least three markers when the first marker is tapped
                    // again; this closes the ring once, and the complete flag blocks a second
                    // close.
                    if (arrayMarkers.size() > 0 && !UIConstantsVariables.VALUE_GEOZONE_POLYLINE_COMPLETE && UIConstantsVariables.VALUE_POLYGONE_GEOZONE_ADD) {
                        // The first marker and first point are appended again so the polygon ends
                        // where it started; the point list then holds one more entry than there
                        // are distinct corners.
                        arrayMarkers.add(arrayMarkers.get(0));
                        UIConstantsVariables.editGeozne.getPoints().add(UIConstantsVariables.editGeozne.getPoints().get(0));
                        UIConstantsVariables.editGeozne.drawPolyline(context, arrayMarkers, getMap());
                        UIConstantsVariables.editGeozne = UIConstantsVariables.editGeozne.readyGeozonePolygoneToEdit(context, getMap());
                        UIConstantsVariables.VALUE_GEOZONE_POLYLINE_COMPLETE = true;
                    }
                }
            }
        } else {
            if (marker.getTag() != null && marker.getTag() instanceof Vehicle) {
                KEY_MARKER_CHOOSED_TAG_GEOZONE = false;
                markerSelectedVehicle = marker;
                /*Долгий перебор, для отображения выбранного объекта поднимаем по индексу него маркер выше остальных*/
                for (Map.Entry<Integer, Marker> entry : mMarkers.entrySet()) {
                    // The vehicle id is compared with == against the boxed Integer key, so this
                    // matches by reference only while both sides fall in the Integer cache range;
                    // larger ids may never match.
                    if (entry.getKey() == ((Vehicle) marker.getTag()).id) {
                        ((Marker) entry.getValue()).setZIndex(101);
                    } else {
                        ((Marker) entry.getValue()).setZIndex(1);
                    }
                }
                Vehicle vehicle = (Vehicle) marker.getTag();
                setSelectedVehicleIdAndTitle(vehicle.id);
                updateVehicleMarkerOnMap(vehicle, true);
            } else if (marker.getTag() != null && marker.getTag().toString().equals("marker_point_destination")) {
                hideInformatinWindowForAllMarkersVehicles();
                KEY_MARKER_CHOOSED_TAG_GEOZONE = false;
                // This null check never fails, since the marker was already dereferenced above.
                if (marker != null) {
                    if (GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleClose() != null) {
                        marker.showInfoWindow();
                    } else {
                        // A destination marker is removed when tapped if the presenter no longer
                        // holds a nearby order point.
                        marker.remove();
                    }
                }
            } else if (marker.getTag() != null && marker.getTag().toString().equals("ArriveToPointGeozone")) {
                adjustMarkerPositionToShowInfoWindowCorrectly(marker);
                KEY_MARKER_CHOOSED_TAG_GEOZONE = true;
                if (markerChooseTagGeozone != null) {
                    markerChooseTagGeozone.hideInfoWindow();
                }
                markerChooseTagGeozone = marker;
                hideInformatinWindowForAllMarkersVehicles();
                // The info window is shown and then hidden again on the same marker, so
                // markerChooseTagGeozone ends with its window hidden; the result depends on this
                // order.
                marker.showInfoWindow();
                markerChooseTagGeozone.hideInfoWindow();
                return true;
            }
        }
        // Returning true for every tap consumes the event, so the map never runs its default
        // centring or info window behaviour for any marker.
        return true;
    }

    public void buttonEnableMap() {
        zoomDown.setVisibility(View.VISIBLE);
        zoomDown.setEnabled(true);
        zoomUp.setVisibility(View.VISIBLE);
        zoomUp.setEnabled(true);
        // The objects button is shown or hidden only when TYPE_SCREEN_MOBILE_DEVICES is 0; on
        // other screen types its state is left as it is.
        if (UIConstantsVariables.TYPE_SCREEN_MOBILE_DEVICES == 0) {
            mObjects.setVisibility(View.VISIBLE);
            mObjects.setEnabled(true);
        }
        myNotification.setVisibility(View.VISIBLE);
        myNotification.setEnabled(true);
        TrackerBtn.setVisibility(View.VISIBLE);
        TrackerBtn.setEnabled(true);
        mMyLocationImageBtn.setVisibility(View.VISIBLE);
        mMyLocationImageBtn.setEnabled(true);
    }

    public void buttonDisableMap() {
        zoomDown.setVisibility(View.INVISIBLE);
        zoomDown.setEnabled(false);
        zoomUp.setVisibility(View.INVISIBLE);
        zoomUp.setEnabled(false);
        if (UIConstantsVariables.TYPE_SCREEN_MOBILE_DEVICES == 0) {
            mObjects.setVisibility(View.INVISIBLE);
            mObjects.setEnabled(false);
        }
        myNotification.setVisibility(View.INVISIBLE);
        myNotification.setEnabled(false);
        TrackerBtn.setVisibility(View.INVISIBLE);
        TrackerBtn.setEnabled(false);
        mMyLocationImageBtn.setVisibility(View.INVISIBLE);
        mMyLocationImageBtn.setEnabled(false);
    }


    public void addPolygoneGeozone() {
        tvTypeAddGeozone.setText(getResources().getString(R.string.toolBarAddPolygoneGeozone));
        ToolbarButtonSettings.getInstance().setToolbarFragmentGoogleMapAddEditGeozone();
        llGeozoneInfo.setVisibility(View.VISIBLE);
        buttonDisableMap();
        // Vehicle markers are hidden while a geozone is drawn; constantDefault shows them again
        // when the mode ends.
        showOffMarkers(mMarkers);
        llCircleGeozone.setVisibility(View.GONE);
        UIConstantsVariables.editGeozne = new Geozone();
        UIConstantsVariables.editGeozne.setColor(colorValue);
        UIConstantsVariables.editGeozne.setType(UIConstantsVariables.VALUE_TYPE_GEOZONES_POLYGON);
        handleAddEditGeozoneModeButtons();
    }

    public void addCircleGeozone() {
        tvTypeAddGeozone.setText(getResources().getString(R.string.toolBarAddCircleGeozone));
        ToolbarButtonSettings.getInstance().setToolbarFragmentGoogleMapAddEditGeozone();
        llGeozoneInfo.setVisibility(View.VISIBLE);
        buttonDisableMap();
        showOffMarkers(mMarkers);
        llCircleGeozone.setVisibility(View.VISIBLE);
        if (UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE) {
            step_circle_radius = setValueSeekBar();
        }
        if (UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE) {
            // Dividing the stored radius by 100 gives the step value; the slider value below is
            // that step times 50, so a 1000 m radius gives step 10 and slider value 500.
            step_circle_radius = (UIConstantsVariables.editGeozne.getPoints().get(0).getRadius() / 100);
        }
        // The circle is placed at the camera position before the radius text is shown, so the text
        // matches the drawn circle.
        showGeozoneCenterFromCameraPosition();
        int valueSeekBar = (int) (step_circle_radius * 50);
        showValueRaduisText(valueSeekBar);
        handleAddEditGeozoneModeButtons();
    }

    private void handleAddEditGeozoneModeButtons() {
        // These listeners are set on shared toolbar buttons and replace whatever handler was set
        // before, so the last mode to call this owns both buttons.
        ToolbarButtonSettings.getInstance().getViewBtnCompleteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE) {
                    saveNewGeozone();
                } else if (UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE) {
                    saveEditGeozone();
                }
                if (mapView != null) {
                    mapView.invalidate();
                    mapView.computeScroll();
                }
                // Padding is reset after saving or cancelling so the map uses the full view once
                // the geozone panel is gone.
                getMap().setPadding(0, 0, 0, 0);
            }
        });
        ToolbarButtonSettings.getInstance().getViewBtnCloseOperationButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAddGeozone();
                ToolbarButtonSettings.getInstance().setToolbarFragmentGoogleMap();
                if (mapView != null) {
                    mapView.invalidate();
                    mapView.computeScroll();
                }
                getMap().setPadding(0, 0, 0, 0);
            }
        });
    }

    private void constantDefault() {
        // Cleanup runs only when an edit geozone exists; with none, the flags, markers and text
        // fields are left untouched.
        if (UIConstantsVariables.editGeozne != null) {
            //Очистка тапа геозоны с удаленяем отображения линии полигона в гугл мапе
            if (UIConstantsVariables.editGeozne.getType().equals(UIConstantsVariables.VALUE_TYPE_GEOZONES_POLYGON)) {
                if (UIConstantsVariables.editGeozne.polyLineDrawing != null) {
                    UIConstantsVariables.editGeozne.polyLineDrawing.remove();
                }
            }
            //очистка маркеров пощавленных на гугл мапе при добавлении геозоны
            if (arrayMarkers.size() > 0) {
                for (int i = 0; i < arrayMarkers.size(); i++) {
                    arrayMarkers.get(i).remove();
                }
                arrayMarkers.clear();
            }
            //очистка маркеров редактируемой геозоны
            if (UIConstantsVariables.markersGeozonesEdit != null) {
                if (UIConstantsVariables.markersGeozonesEdit.size() > 0) {
                    for (int i = 0; i < UIConstantsVariables.markersGeozonesEdit.size(); i++) {
                        UIConstantsVariables.markersGeozonesEdit.get(i).remove();
                    }
                }
                UIConstantsVariables.markersGeozonesEdit.clear();
            }
            // All add and edit flags are cleared together so no marker or drag callback still
            // behaves as if a geozone mode were active.
            UIConstantsVariables.editGeozne = null;
            UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE = false;
            UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE = false;
            UIConstantsVariables.VALUE_POLYGONE_GEOZONE_ADD = false;
            UIConstantsVariables.VALUE_CIRCLE_GEOZONE_ADD = false;
            UIConstantsVariables.VALUE_GEOZONE_POLYLINE_COMPLETE = false;
            UIConstantsVariables.VALUE_GEOZONE_CIRCLE_COMPLETE = false;
            UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE_POLYGONE = false;
            UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE_CIRCLE = false;
            colorValue = UIConstantsVariables.CIRCLE_BACKGROUND_COLOR_DEFAULT;
            // A zero maximum radius makes the next circle take its size from the visible map
            // again.
            UIConstantsVariables.maxRadiusGeozone = 0.0f;
            if (markerChooseTagGeozone != null) {
                markerChooseTagGeozone.remove();
                markerChooseTagGeozone = null;
                KEY_MARKER_CHOOSED_TAG_GEOZONE = false;
                hideInfoWindowTagGeozone();
            }
            step_circle_radius = 0;
            colorNumber = 0;
            tvAddGeozoneName.setText("");
            tvAddGeozoneDescription.setText("");
            showOnMarkers(mMarkers);
        }
    }
}
