/*
 * Holds app-wide state in static fields: a Vehicle named objectMe, a vehicle list and a vehicles
 * cursor.
 */
package ru.pelrano.NikaMonitoring.appview.register;

import android.database.Cursor;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;

public class VariableApplication {

    public static volatile Vehicle objectMe;
    /**
     * volatile makes a newly assigned list visible to other threads at once, but it does not cover
     * changes made inside the list.
     */
    public static volatile ArrayList<Vehicle> vehicleList;
    public static volatile Cursor cursor_vehicles;

}
