/*
 * Drives a blinking alarm marker for map vehicles using two fixed-rate timers, each on its own
 * background thread. Every two seconds the default timer restores plain icons for the ids in
 * changedVehicleIcons. One second after each such run, the alert timer gives each vehicle whose
 * "Alarm" sensor is nonzero the alert bitmap and records its id. Both timers read the shared
 * vehicle map, which callers replace or add to.
 */
package ru.pelrano.NikaMonitoring.appview.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.model.model_db.Sensor;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;

public class IconUpdater {
    private Resources mResources;
    private IconListener mListener;
    /**
     * Timers are created only while this is false; since it starts true, runIconUpdater starts
     * nothing until a stop has cleared it.
     */
    private boolean isRunned = true;
    private Timer mDefaultIconTimer;
    private Timer mSpecificIconTimer;
    /**
     * Keyed by vehicle id; both timer threads iterate its values while updateVehicle may add
     * entries.
     */
    private Map<Integer, Vehicle> mVehicles = new ConcurrentHashMap<>();
    /**
     * Ids of vehicles now showing the alert icon, so that the default pass resets only those.
     */
    private Set<Integer> changedVehicleIcons = new HashSet<>();

    public IconUpdater(Resources res) {
        mResources = res;
    }

    public void bind(IconListener listener) {
        mListener = listener;
        runIconUpdater();
    }
    public void unbind() {
        stopIconUpdater();
        mListener = null;
    }
    public void updateVehicles(Map vehicles) {
        mVehicles = vehicles;
        runIconUpdater();
    }
    public void updateVehicle(Vehicle vehicle) {
        if (vehicle != null) {
            mVehicles.put(vehicle.id, vehicle);
            runIconUpdater();
        }
    }
    /**
     * A null or empty map stops both timers and forgets alert icons; otherwise timers start only
     * when not already running.
     */
    private void runIconUpdater() {
        if (mVehicles == null || mVehicles.size() == 0) {
            stopIconUpdater();
            changedVehicleIcons.clear();
            isRunned = false;
        } else if (!isRunned) {
            isRunned = true;
            createDefaultMarkerTimer();
            createSpecificMarkerTimer();
        }
    }
    /**
     * A cancelled Timer cannot be scheduled again, so the references are dropped and
     * runIconUpdater builds new ones.
     */
    private void stopIconUpdater() {
        isRunned = false;
        if (mDefaultIconTimer != null) {
            mDefaultIconTimer.cancel();
            mDefaultIconTimer = null;
        }
        if (mSpecificIconTimer != null) {
            mSpecificIconTimer.cancel();
            mSpecificIconTimer = null;
        }
    }
    private void createDefaultMarkerTimer() {
        mDefaultIconTimer = new Timer();
        mDefaultIconTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                setDefaultMarkerIcon();
            }
        }, 0, 2000);
    }
    private void createSpecificMarkerTimer() {
        mSpecificIconTimer = new Timer();
        // First run after 1000 ms, then every 2000 ms, halfway between default runs; a pass with
        // no alarmed vehicle cancels both timers.
        mSpecificIconTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (!setSpecificMarkerIcon()) stopIconUpdater();
            }
        }, 1000, 2000);
    }
    /**
     * Checks every vehicle instead of stopping at the first match, so all alarmed vehicles switch
     * icons in the same pass.
     */
    private synchronized boolean setSpecificMarkerIcon() {
        boolean hasSpecificIcons = false;
        for (Vehicle vehicle : mVehicles.values()) {
            boolean b = checkAlertState(vehicle);
            if (b) hasSpecificIcons = true;
        }
        return hasSpecificIcons;
    }
    private boolean checkAlertState(Vehicle vehicle) {

        if (vehicle.getSensors() != null && vehicle.getSensors().containsKey("Alarm")) {
            Sensor sensor = vehicle.getSensors().get("Alarm");
            // The value is truncated to int first: 0.7 becomes 0 and counts as off, 1.0 counts as
            // on.
            if (sensor.getValue() != null && (int) sensor.getValue().doubleValue() != 0) {
                Bitmap alertIcon = BitmapFactory.decodeResource(mResources, R.drawable.alert);
                if (mListener != null) {
                    mListener.setSpecificMarkerIcon(vehicle, alertIcon);
                    changedVehicleIcons.add(vehicle.id);
                } else stopIconUpdater();
                return true;
            }
        }
        return false;
    }
    private void setDefaultMarkerIcon() {
        for (Vehicle vehicle : mVehicles.values()) {
            if (changedVehicleIcons.contains(vehicle.id)) {
                // The id is removed before the listener call, so the vehicle blinks again only if
                // the next alert pass adds it back.
                changedVehicleIcons.remove(vehicle.id);
                if (mListener != null) {
                    mListener.setDefaultMarkerIcon(vehicle);
                } else stopIconUpdater();
            }
        }
    }

    public interface IconListener {
        void setSpecificMarkerIcon(Vehicle vehicle, Bitmap bitmap);
        void setDefaultMarkerIcon(Vehicle vehicle);
    }
}
