package ru.pelrano.NikaMonitoring.appview.struct_map;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;

import ru.pelrano.NikaMonitoring.controller.database.DatabaseManager;

/**
 * Returns a cursor over all rows of the local vehicles table; nothing is written.
 */
public class VehiclesOnlyLoader extends CursorLoader {

    public VehiclesOnlyLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        return DatabaseManager.getInstance(getContext()).getVehiclesFromDB_TableVehicles();
    }
}
