package ru.pelrano.NikaMonitoring.controller;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import ru.pelrano.NikaMonitoring.appview.register.GlobalValuesParametrs;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;

/**
 * Обновлялка
 */
public abstract class CurrentUserPositionUpdater implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {

	/** context приложения */
	private final Context mContext;
	/** структура, хранящая параметры запроса LocationRequest */
	private final LocationRequest mLocationRequest;
	/** обязательный для получения локации клиент */
	private final GoogleApiClient mLocationClient;
	/** текущеее значение локации */
	private Location mLastLocation;
	/** статус обновлялки */
	private boolean isStarted;

	/**
	 * Returns null until a fix arrives, when the constructor found no location permission, and
	 * again after stop().
	 */
	public Location getLocation() {
		return mLastLocation;
	}

	/**
	 * Конструктор обновлялки
	 * @param context контекст приложения
	 */
	public CurrentUserPositionUpdater(Context context) {
		// Permission is checked once here. If neither fine nor coarse is granted, the request and
		// the client stay null, and start() and updateState() then do nothing for the life of this
		// object.
		this.mContext = context;
		int useFine = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
		int useCoarse = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
		if (!(useFine == PackageManager.PERMISSION_GRANTED || useCoarse == PackageManager.PERMISSION_GRANTED)) {
			mLocationRequest = null;
			mLocationClient = null;
			return;
		}

		// устанавливаем значения для LocationRequest
		mLocationRequest = LocationRequest.create()
				.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
				.setInterval(1 * 1000)
				.setSmallestDisplacement(5);

		// инициализируем клиент для получения локации
		mLocationClient = new GoogleApiClient.Builder(mContext)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
	}

	/**
	 * Запуск обновлялки
	 */
	public void start() {
		// The user's in-app consent is checked separately from the Android permission. Without it,
		// start() only clears isStarted and never connects.
		if (UIConstantsVariables.userPermittedUseLocationData(mContext)) {
			if (mLocationClient == null) {
				return;
			}
			// connect() is asynchronous, so the client is usually not connected yet. updateState()
			// then does nothing here, and the real work happens in onConnected().
			mLocationClient.connect();
			isStarted = true;
			updateState();
		} else {
			isStarted = false;
		}
	}

	/**
	 * Отключение обновлялки
	 */
	public void stop() {
		// stop() runs whether or not the user still consents, so the client is always released.
		if (mLocationClient != null) {
			mLocationClient.disconnect();
		}
		isStarted = false;
		// The location is cleared so getLocation() does not return a stale fix after stopping.
		mLastLocation = null;
		updateState();
	}

	/**
	 * Обновление статуса обновлялки связи с сервлом локации
	 */
	private void updateState() {
		if (mLocationClient == null) {
			return;
		}
		if (mLocationClient.isConnected()) {

			// When not started, the listener is removed so no further fixes reach
			// onLocationChanged.
			if (isStarted) {

				// получение текущей локации
				// если в GlobalValuesParametrs уже есть значение локации попробуем взять его оттуда
				Location location = GlobalValuesParametrs.newInstance().getSynchonizedLocation();
				// A location already held in GlobalValuesParametrs is used first. Fused updates are
				// still requested, so later fixes arrive through onLocationChanged.
				if (location != null) {
					mLastLocation = location;
				}
				// Permission is checked again because it may have been revoked after
				// construction, and the fused API calls need it.
				if (ContextCompat.checkSelfPermission(mContext,
								Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
								ContextCompat.checkSelfPermission(mContext,
										Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					if (location == null) {
						mLastLocation = getFusedLocation();
					}
					requestLocationUpdates();
				}
				// This is called even when both sources gave nothing, so subclasses must accept a
				// null getLocation().
				onLocationUpdated();
			} else {
				removeLocationUpdates();
			}
		}
	}

	private Location getFusedLocation() {
		return LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
	}

	private void requestLocationUpdates() {
		LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
	}

	private void removeLocationUpdates() {
		LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {}

	@Override
	public void onConnected(Bundle bundle) {
		updateState();
	}

	@Override
	public void onLocationChanged(Location location) {
		// Fixes that arrive after stop() are ignored.
		if (isStarted) {
			mLastLocation = location;
			onLocationUpdated();
		}
	}

	/**
	 * Called on every new or refreshed fix. getLocation() may return null at that point.
	 */
	protected abstract void onLocationUpdated();
}
