/*
 * Hosts a single map fragment in the map_container view and switches between a Google-based
 * fragment and a Yandex fragment. The Google fragment serves both Google codes and the
 * OpenStreetMap code. setMapSource stores the requested code and reuses the fragment already in
 * the container when its class matches, or else replaces it with a fragment transaction. When a
 * reused fragment reports that its map is unsupported, the stored preference is rewritten and
 * setMapSource is called again with the other provider's normal code. mapListener caches the
 * container fragment; onStop clears it and getMapListener re-reads it from the container.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.graphics.Bitmap;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import java.util.List;
import java.util.Set;

import ru.pelrano.NikaMonitoring.AppSettings;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.Geozone;
import ru.pelrano.NikaMonitoring.models.Vehicle;
import ru.pelrano.NikaMonitoring.ui.fragments.GoogleMapFragment;
import ru.pelrano.NikaMonitoring.ui.fragments.YandexMapFragment;

public class BaseMapActivity extends BaseActivity
{

	public static final int GOOGLE_TYPE_NORMAL = 0;

	public static final int GOOGLE_TYPE_SATELLITES = 1;

	public static final int OPEN_STREET_MAP_TYPE = 2;

	public static final int YANDEX_TYPE_NORMAL = 3;

	public static final int YANDEX_TYPE_HYBRID = 4;

	/**
	 * -1 matches none of the codes, so the first setMapSource call always gets past the equality
	 * check.
	 */
	private int mCurrentMapType = -1;

	private BaseMapListener mapListener;

	/**
	 * Whatever fragment sits in map_container is cast to this type, so any fragment placed there
	 * must implement it.
	 */
	public interface BaseMapListener
	{
		boolean isMapSupported();

		void showMyLocation();

		boolean isMapReady();

		void showVehicle(int vid);

		void updateMarker(Vehicle vehicle);

		void setDefaultMarkerIcon(int icon);

		void deleteMarkers(Set<Integer> markerDataIds);

		void setPolygonGeozoneColor(int geoId, int colorResId);

		void updateGeozones();

		Location getMapCenter();

		void setSelectedGeozoneType(String geoZoneType);

		String getSelectedGeozoneType();

		int getSelectedGeozoneRadius();

		List<Geozone.Point> getGeozonePoints();

		void updateInfoWindow();

		void moveCameraToLastPoint();
		
		void setSpecificMarkerIcon(int vid, Bitmap bitmap);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Drops the cached fragment reference; the next getMapListener call resolves it again from
		// the container.
		mapListener = null;
	}

	/**
	 * Example: with the current code 0, setMapSource(1) stores 1 and calls showGoogleMapSource,
	 * which finds the Google fragment already attached and replaces nothing. Nothing here passes
	 * the code itself to the fragment.
	 */
	public synchronized void setMapSource(int mapSource)
	{
		// Asking again for the current code does nothing.
		if (mapSource != mCurrentMapType)
		{
			mCurrentMapType = mapSource;
			switch (mapSource)
			{
			case GOOGLE_TYPE_NORMAL:
				showGoogleMapSource();
				break;
			case GOOGLE_TYPE_SATELLITES:
				showGoogleMapSource();
				break;
			case OPEN_STREET_MAP_TYPE:
				showGoogleMapSource();
				break;
			case YANDEX_TYPE_HYBRID:
				showYandexMapSource();
				break;
			case YANDEX_TYPE_NORMAL:
				showYandexMapSource();
				break;
			// An unknown code is still stored as current, but no fragment is shown for it.
			default:
				break;
			}
		}
	}

	/**
	 * Returns null while the container is empty. The cast throws ClassCastException if the
	 * fragment there does not implement the interface.
	 */
	public BaseMapListener getMapListener()
	{
		if (mapListener == null)
		{
			Fragment currentfragment = getSupportFragmentManager().findFragmentById(R.id.map_container);
			if (currentfragment != null)
			{
				mapListener = (BaseMapListener) currentfragment;
			}
			else
				return null;
		}
		return mapListener;
	}

	private void showGoogleMapSource()
	{
		// Without Play Services only the dialog is shown. The container and mapListener stay as
		// they were, although mCurrentMapType already holds the new code.
		if (!UiUtil.isGooglePlayServicesAvailable())
		{
			UiUtil.showGooglePlayServicesErrorDialog(this);
		}
		else
		{
			Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.map_container);

			if (currentFragment != null && currentFragment.getClass().equals(GoogleMapFragment.class))
			{

				mapListener = (BaseMapListener) currentFragment;

				if (!mapListener.isMapSupported())
				{
					// Unable to load google map, fall back to yandex map
					AppSettings.setMapType(YANDEX_TYPE_NORMAL, this);
					setMapSource(YANDEX_TYPE_NORMAL);

				}

			}
			else
			{
				attachGoogleAndOsmMapFragment();
			}

		}
		
	}

	private void showYandexMapSource()
	{

		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.map_container);

		if (currentFragment != null && currentFragment.getClass().equals(YandexMapFragment.class))
		{

			mapListener = (BaseMapListener) currentFragment;

			if (!mapListener.isMapSupported())
			{
				// Unable to load yandex map, fall back to google map
				AppSettings.setMapType(GOOGLE_TYPE_NORMAL, this);
				setMapSource(GOOGLE_TYPE_NORMAL);

			}

		}
		else
		{
			attachYandexMapFragment();
		}

	}

	private void attachYandexMapFragment()
	{

		// Reuses an instance that the fragment manager still holds under this tag, so a fresh
		// fragment is created only when none exists.
		YandexMapFragment yandexMapFragment = (YandexMapFragment) getSupportFragmentManager().findFragmentByTag(
				"yandex_map_fragment");
		if (yandexMapFragment == null)
		{
			yandexMapFragment = new YandexMapFragment();
		}
		FragmentTransaction attrTransaction = getSupportFragmentManager().beginTransaction();
		attrTransaction.replace(R.id.map_container, yandexMapFragment, "yandex_map_fragment");
		attrTransaction.commit();
		// commit only schedules the replacement, so the container can still hold the old fragment
		// for a moment. Setting mapListener directly lets callers reach the new fragment right
		// away.
		mapListener = yandexMapFragment;
	}

	private void attachGoogleAndOsmMapFragment()
	{

		// One fragment class and one tag cover both Google codes and the OpenStreetMap code.
		GoogleMapFragment googleMapFragment = (GoogleMapFragment) getSupportFragmentManager().findFragmentByTag(
				"osm_and_google_map_fragment");
		if (googleMapFragment == null)
		{
			googleMapFragment = new GoogleMapFragment();
		}
		FragmentTransaction attrTransaction = getSupportFragmentManager().beginTransaction();
		attrTransaction.replace(R.id.map_container, googleMapFragment, "osm_and_google_map_fragment");
		attrTransaction.commit();
		mapListener = googleMapFragment;
	}

}
