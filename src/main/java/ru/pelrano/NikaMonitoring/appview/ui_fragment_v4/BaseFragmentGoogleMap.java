/*
 * Hosts a Google map in a fragment and offers it to subclasses through getMap, showCircle,
 * removeCircle, getMarkerIcon and checkPlayServices. onAttach wires the host activity into two
 * callback interfaces; onCreateView inflates the layout, hides the extra buttons and starts the
 * MapView; onMapReady later stores the map, sets its type and UI options and registers listeners.
 * The MapView receives the fragment's lifecycle calls. A marker click reads a static vehicle id,
 * sets it as selected on the shared presenter and asks the host to open the map fragment.
 */
package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.MapUtils;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.GeneralPresenter;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CallAppFragments;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_Vehicle_Work_Activity;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.util.Utils;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;

public class BaseFragmentGoogleMap extends BaseCustomFragment
		implements OnMapReadyCallback,
				   LocationListener,
				   View.OnClickListener,
				   GoogleMap.OnMapClickListener,
				   GoogleMap.OnMarkerClickListener,
				   GoogleMap.OnInfoWindowClickListener,
				   GoogleMap.OnMarkerDragListener
{
    /**
     * Both interface fields hold the host activity itself, set in onAttachContextActivity.
     */
    protected I_CallAppFragments           appFragmentChange;
    protected I_Vehicle_Work_Activity      iVehicleWorkActivity;

	private MapView     					mapView;
	/**
	 * Null until the map is delivered to onMapReady, so getMap and showCircle depend on that
	 * callback having run.
	 */
	private GoogleMap 						gMap;
	Context									context;
	private Activity						activity;
	private Context	 						myContext;
	
	private ImageView						zoomUp;
	private ImageView						zoomDown;
	private ImageView						mMyLocationImageBtn;
	
	private ImageView mObjects;
	private ImageView mRecordImage;
	private ImageView TrackerBtn;
	private ImageView myNotification;
	
	private Vehicle									mCurrentUserVehicle;
	/**
	 * The single radius circle drawn on the map; showCircle reuses it and removeCircle clears it.
	 */
	private Circle 									activeCircle;
	
	private Vehicle									mVehicle;	
	
	
	private int				mCurrentMapType				= -1; 
	
	@Override
	public void onAttach(Context context) 
	{
		super.onAttach(context);
		onAttachContextActivity(context);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		// Below API 23 only this overload is called, so the wiring is done here; from 23 on it is
		// left to onAttach(Context), so it does not run twice.
		if (Build.VERSION.SDK_INT < 23) {
			onAttachContextActivity(activity);
		}
	}	
	
	protected void onAttachContextActivity(Context context)
	{	
		if (context==null)
		{
			context = getActivity().getApplicationContext();
		}
		this.context = context;
		// The host must be an Activity that implements both I_CallAppFragments and
		// I_Vehicle_Work_Activity, or these casts throw ClassCastException during attach.
		this.activity = (Activity) context;
		appFragmentChange 		= (I_CallAppFragments)this.activity;
		iVehicleWorkActivity 	= (I_Vehicle_Work_Activity)this.activity;
	}
	
	public BaseFragmentGoogleMap() {	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View mainView = inflater.inflate(R.layout.fragment_google_map, container, false);		
		
		zoomUp = (ImageView) mainView.findViewById(R.id.zoom_up);
		zoomDown = (ImageView) mainView.findViewById(R.id.zoom_down);
		
		zoomUp.setOnClickListener(this);
		zoomDown.setOnClickListener(this);
		
		// The extra map buttons start hidden and disabled; only the zoom buttons get a click
		// listener here.
		mObjects =(ImageView) mainView.findViewById(R.id.my_objects);
		mObjects.setVisibility(View.INVISIBLE);
		mObjects.setEnabled(false);
		
		myNotification =(ImageView) mainView.findViewById(R.id.my_notification);
		myNotification.setVisibility(View.INVISIBLE);
		myNotification.setEnabled(false);
		
		TrackerBtn =(ImageView) mainView.findViewById(R.id.btn_tracker);		
		TrackerBtn.setVisibility(View.INVISIBLE);
		TrackerBtn.setEnabled(false);
		
		mRecordImage = (ImageView) mainView.findViewById(R.id.recordImage);
		mRecordImage.setVisibility(View.INVISIBLE);
		mRecordImage.setEnabled(false);
		
		mMyLocationImageBtn = (ImageView) mainView.findViewById(R.id.my_location_image_btn);
		mMyLocationImageBtn.setVisibility(View.INVISIBLE);
		mMyLocationImageBtn.setEnabled(false);
		
		mapView = (MapView) mainView.findViewById(R.id.map_container);
		// MapView needs its own onCreate with the saved state before the map can be requested.
		mapView.onCreate(savedInstanceState);
        // Gets to GoogleMap from the MapView and does initialization stuff
        mapView.onResume();
        // The map arrives asynchronously in onMapReady.
        mapView.getMapAsync(this);
		
		return mainView;
	}
	
	public GoogleMap getMap() 
	{
		return gMap;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// The fragment instance survives configuration changes, so fields such as activeCircle and
		// mVehicle are kept while the views are rebuilt.
		setRetainInstance(true);		
	};
	
	@Override
	public void onStart() 
	{
		super.onStart();
	}

	@Override
	public void onStop() 
	{
		super.onStop();
	}

	@Override
	public void onDestroyView()
	{
		// Ends the MapView before the fragment view goes away, since the MapView does not get
		// lifecycle calls on its own.
		if (mapView != null) mapView.onDestroy();
		super.onDestroyView();
	}

	@Override
	public void onPause() 
	{
		if (mapView != null) mapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		if (mapView != null) mapView.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);		
	}
	
	public BitmapDescriptor getMarkerIcon(Vehicle vehicle) 
	{
		// Falls back to a circle bitmap built from vehicle.icon when MapUtils gives no marker
		// icon.
		BitmapDescriptor bm = MapUtils.getMarkerIconAsBitmapDescriptor(getActivity(), vehicle);
		if(bm == null)
		{
			bm = MapUtils.getCircleBitmapAsBitmapDescriptor(NikaApplication.getInstance(), vehicle.icon);
		}		
		return bm;
	}
	
	public void setSelectedVehicleIdAndTitle(int selectVehicleId){
		return;
	};
	
	@Override
	public void onMapReady(GoogleMap googleMap) 
	{
		gMap = googleMap;
		
		int mapType = AppSettings.getMapType(getActivity());
	        
		// Setting 0 gives the normal map and 1 gives hybrid; any other value keeps the map's
		// default type.
		switch(mapType)
		{
			case 0:
			{
				gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				break;
			}
			
			case 1:
			{
				gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				break;
			}				
		}			

		// My-location layer stays off even with permission; setMyLocationEnabled throws
		// SecurityException without it, which the check here prevents.
		if (hasLocationPermission()) {
			gMap.setMyLocationEnabled(false);
		}
	
		gMap.getUiSettings().setMyLocationButtonEnabled(false);
		gMap.getUiSettings().setZoomControlsEnabled(false);
		gMap.getUiSettings().setCompassEnabled(false);
		gMap.getUiSettings().setRotateGesturesEnabled(false);
		gMap.getUiSettings().setTiltGesturesEnabled(false);
	
		gMap.setOnInfoWindowClickListener(this);
		gMap.setOnMarkerClickListener(this);
		gMap.setOnMarkerDragListener(this);

		// скрываем стандартную кнопку определения собственного местонахождения
		gMap.getUiSettings().setMyLocationButtonEnabled(false);
	
		// скрывае компас
		gMap.getUiSettings().setCompassEnabled(false);	
		
        // Without the user's consent to location use, the method stops here, so the map-loaded
        // callback is never registered and no broadcast follows.
        if(!UIConstantsVariables.userPermittedUseLocationData(context))
        {
            /* --- check Permissions ---*/
        	return;
        }       
        if (hasLocationPermission()) {
            gMap.setMyLocationEnabled(false);
        }
		
		gMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() 
	    {				
			@Override
			public void onMapLoaded() 
			{
				// When the tiles first finish loading, an app-wide broadcast with action
				// "vehicle_id_updated" is sent.
				Intent intent = new Intent();
				intent.setAction("vehicle_id_updated");
				NikaApplication.getInstance().sendBroadcast(intent);				
			}
		});		
	}

	private boolean hasLocationPermission()
	{
		// Either fine or coarse location permission is enough for true.
		return ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	public boolean checkPlayServices() 
    {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

		// Any status other than SUCCESS shows a dialog and returns false at once, without waiting
		// for the user.
		if (resultCode != ConnectionResult.SUCCESS) 
		{
			Dialog errorDialog;
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
			{
				// Errors the user can resolve get the Play Services dialog, tied to
				// PLAY_SERVICES_RESOLUTION_REQUEST; all other errors get a plain "device not
				// supported" alert.
				errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), UIConstantsVariables.PLAY_SERVICES_RESOLUTION_REQUEST);
			} 
			else 
			{
				AlertDialog.Builder builder = Utils.createSimpleAlertBuilder(getActivity(), getString(R.string.device_not_supported));
				builder.setTitle("");
				errorDialog = builder.create();					
			}

			errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					// Closing either dialog finishes the host activity.
					getActivity().finish();
				}
			});
			errorDialog.show();
			return false;
		} 
		else 
		{
			return true;
		}		
	}
	
	public void showCircle(final Vehicle vehicle)
	{		
		// A vehicle with no position or no radius leaves any existing circle unchanged.
		if (vehicle == null || vehicle.getPosition() == null || vehicle.radius == null)
		{
			return;
		}
		int defaultRadiusAreaColor = getActivity().getResources().getColor(R.color.radius_color);		
		if (activeCircle != null)
		{
			// An existing circle is moved and resized instead of a second one being added, so at
			// most one circle is shown.
			activeCircle.setCenter(vehicle.getPosition());
			activeCircle.setRadius(vehicle.radius);
		}
		else
		{
			// Fill and stroke share the radius colour; the stroke is 2 pixels wide.
			CircleOptions circleOptions = new CircleOptions()
			.center(vehicle.getPosition())
			.radius(vehicle.radius)
			.fillColor(defaultRadiusAreaColor)				
			.strokeColor(defaultRadiusAreaColor)
			.strokeWidth(2);
			
			// Needs onMapReady to have run, since getMap returns null until then.
			activeCircle = getMap().addCircle(circleOptions);
		}		
	}
	
	public void removeCircle()
	{				
		if (activeCircle != null)
		{
			activeCircle.remove();
			// Clearing the field lets the next showCircle create a new circle.
			activeCircle = null;	
		}		
	}

	@Override
	public boolean onMarkerClick(Marker marker)
	{		
		// The marker passed in is not used; the vehicle comes from the static
		// VEHICLE_ID_FOR_BASE_MAP_FRAGMENT, and a zero or negative id does nothing.
		if(UIConstantsVariables.VEHICLE_ID_FOR_BASE_MAP_FRAGMENT> 0)
		{
			mVehicle =  Vehicle.get(activity.getContentResolver(), UIConstantsVariables.VEHICLE_ID_FOR_BASE_MAP_FRAGMENT);			
			/*устанавливаем текущий ID объекта*/
			GeneralPresenter.getInstanceGeneralPresenter().setSelectedVehicleId(mVehicle.id);
			appFragmentChange.callOpenMapFragment(null);
		}			
		
		// Returning false lets the map also run its default marker-click behaviour.
		return false;
	}		
	
	@Override
	public void onClick(View v) 
	{	
		switch (v.getId())
		{						
			case R.id.zoom_down:
			{
				// moveCamera changes the zoom by one level at once, with no animation.
				gMap.moveCamera(CameraUpdateFactory.zoomIn());	
				break;
			}
			
			case R.id.zoom_up:
			{
				gMap.moveCamera(CameraUpdateFactory.zoomOut());				
				break;
			}
		}
	}

	
	/**
	 * These location, map-click, info-window and drag callbacks are empty, so those events have no
	 * effect in this class.
	 */
	@Override
	public void onLocationChanged(Location location) 
	{
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) 
	{
	}

	@Override
	public void onProviderEnabled(String provider) 
	{
	}

	@Override
	public void onProviderDisabled(String provider) 
	{
	}

	@Override
	public void onMapClick(LatLng point) 
	{
	}

	@Override
	public void onInfoWindowClick(Marker marker) 
	{
	}

	@Override
	public void onMarkerDragStart(Marker marker) 
	{
	}

	@Override
	public void onMarkerDrag(Marker marker) 
	{
	}

	@Override
	public void onMarkerDragEnd(Marker marker)
	{
	}

}
