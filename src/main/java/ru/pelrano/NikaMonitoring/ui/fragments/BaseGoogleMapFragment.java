/*
 * A Google Maps fragment that draws the map as normal, hybrid, or OpenStreetMap tiles according to
 * the saved map type. It also keeps a single radius circle around the selected vehicle. The
 * instance is retained across configuration changes. Once the activity exists, it marks itself
 * created and notifies a host that implements FragmentCreatedListener. OSM tiles come from one
 * tile overlay that is added on first use and afterwards only shown or hidden. checkPlayServices
 * shows a dialog and closes the activity when Play services is unavailable.
 */
package ru.pelrano.NikaMonitoring.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

import ru.pelrano.NikaMonitoring.AppSettings;
import ru.pelrano.NikaMonitoring.ContactsManager;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.DeviceContact;
import ru.pelrano.NikaMonitoring.models.Vehicle;
import ru.pelrano.NikaMonitoring.util.Utils;

public class BaseGoogleMapFragment extends SupportMapFragment {

    /**
     * Request code given to the Play services error dialog, so the activity can recognise the
     * result it returns.
     */
    static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private boolean created = false;
    /**
     * Builds 256x256 tile addresses as zoom/x/y. For example, x=3, y=5, z=4 gives .../4/3/5.png.
     * If the URL cannot be built, the error is logged and null is returned for that tile.
     */
    private UrlTileProvider mOsmTileProvider = new UrlTileProvider(256, 256) {
        @Override
        public URL getTileUrl(int x, int y, int z) {

            URL url = null;
            try {
                /* Build the URL. */
                url = new URL(String.format("http://tile.openstreetmap.org/%d/%d/%d.png", z, x, y));
            } catch (MalformedURLException e) {
                Log.d(Utils.getMethodName(), "osm exception", e);
            }
            return url;
        }
    };

    private TileOverlay mOSMTileOverlay;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps fields such as created, activeCircle and the overlay across
        // configuration changes.
        setRetainInstance(true);
        // The flag is set before the callback, so a listener that calls isFragmentCreated sees
        // true.
        this.created = true;
        fragmentWasCreated();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied on every start, so a map type changed on the settings screen takes effect when
        // the user returns.
        setMapSource(AppSettings.getMapType(getActivity()));
    }

    public boolean isFragmentCreated() {
        return this.created;
    }

    public boolean checkPlayServices() {
        boolean result;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        // Any code other than SUCCESS shows a dialog and returns false. Recoverable codes get Play
        // services' own dialog and the rest get a plain "not supported" alert; in both cases
        // dismissing it finishes the activity.
        if (resultCode != ConnectionResult.SUCCESS) {
            Dialog dialog;
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), PLAY_SERVICES_RESOLUTION_REQUEST);
            } else {
                AlertDialog.Builder builder = Utils.createSimpleAlertBuilder(getActivity(), getString(R.string.device_not_supported));
                builder.setTitle("");
                dialog = builder.create();
            }

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    getActivity().finish();
                }
            });

            dialog.show();
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    public void setMapSource(int mapSourceType) {
        // The ids follow the settings list. 0, 3 and 4 give the normal map, 1 gives hybrid with
        // OSM hidden, and 2 gives OSM tiles over an empty base map. Any other id changes nothing.
        // Since getOSMTileOverlay returns null while getMap() is null, the map must be ready
        // before this runs.
        switch (mapSourceType) {
            case 3:
            case 4:
                setDefaultMapLayer();
                break;
            case 0:
                setDefaultMapLayer();
                break;
            case 2:
                getOSMTileOverlay().setVisible(true);
                // MAP_TYPE_NONE removes the base map, so only the OSM tiles are drawn.
                getMap().setMapType(GoogleMap.MAP_TYPE_NONE);
                break;
            case 1:
                getOSMTileOverlay().setVisible(false);
                getMap().setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
        }
    }

    private Circle activeCircle;

    public void showCircle(Vehicle activeVehicle) {
        // Nothing is drawn when the vehicle, its position or its radius is missing. An existing
        // circle then stays where it was.
        if (activeVehicle == null || activeVehicle.getPosition() == null || activeVehicle.radius == null) {
            return;
        }

        int color = getActivity().getResources().getColor(R.color.radius_color);
        // Reuses the one circle by moving and resizing it instead of adding another. intValue
        // drops any fraction of the radius.
        if (activeCircle != null) {
            activeCircle.setCenter(activeVehicle.getPosition());
            activeCircle.setRadius(activeVehicle.radius.intValue());
        } else {
            CircleOptions circleOptions = new CircleOptions()
                    .center(activeVehicle.getPosition())
                    .radius(activeVehicle.radius.intValue())
                    .fillColor(color)
                    .strokeColor(color)
                    .strokeWidth(2);

            activeCircle = getMap().addCircle(circleOptions);
        }
    }

    public void removeCircle() {
        if (activeCircle != null) {
            activeCircle.remove();
            // Clearing the field makes the next showCircle add a new circle.
            activeCircle = null;
        }
    }

    private void setDefaultMapLayer() {
        getOSMTileOverlay().setVisible(false);
        getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    public TileOverlay getOSMTileOverlay() {
        // The overlay is added once, and only when the map exists. Until then callers receive
        // null.
        if (mOSMTileOverlay == null) {
            if (getMap() != null) {
                mOSMTileOverlay = getMap().addTileOverlay(
                        new TileOverlayOptions().tileProvider(mOsmTileProvider)
                );
            }
        }

        return mOSMTileOverlay;
    }

    public BitmapDescriptor getMarkerIcon(Vehicle selected) {
        // The contact is matched by the vehicle's phone number and passed to MapUtils, which
        // builds the icon.
        DeviceContact contact = ContactsManager.getInstance().getContactByPhone(selected.getPhone());
        return MapUtils.getMarkerIconAsBitmapDescriptor(getActivity(), selected, contact);
    }

    /**
     * Will be called when the fragment is actually created and initialized
     * Override in subclasses to do initialization stuff like initializing Objects etc
     */
    protected void fragmentWasCreated() {
        // A host that does not implement the listener is skipped without notice.
        if (getActivity() instanceof FragmentCreatedListener) {
            ((FragmentCreatedListener) getActivity()).onFragmentCreated();
        }
    }
}
