/*
 * Shows the given view only when the vehicle's rights list contains the path-access right, and
 * hides it otherwise.
 */
package ru.pelrano.NikaMonitoring.controller.util;

import android.view.View;

import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;
import ru.pelrano.NikaMonitoring.model.models.RightsVehicle;

public class VehicleRightsCheckService {

    public static void checkRightForHistory(View viewForLock, Vehicle vehicle ){
        // Hidden first, so a null or empty rights list leaves it gone.
        viewForLock.setVisibility(View.GONE);
        if(vehicle.getRightsVehicle() != null &&
                vehicle.getRightsVehicle().size()>0) {
            if (vehicle.getRightsVehicle().contains(RightsVehicle.PathAccess.toString())) viewForLock.setVisibility(View.VISIBLE);
            else viewForLock.setVisibility(View.GONE);
        }
    }

}
