/*
 * Queries the content provider for all geozone rows with no projection, selection or sort order,
 * and returns the cursor from the background load.
 */
package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;

import ru.pelrano.NikaMonitoring.controller.database.DatabaseManager;
import ru.pelrano.NikaMonitoring.controller.provider.NikaProvider;

public class GeozoneFromDbLoader extends CursorLoader {
    Context loaderContext;
    DatabaseManager databaseManager;

    public GeozoneFromDbLoader(Context context) {
        super(context);
        loaderContext = context;
        databaseManager = DatabaseManager.getInstance(loaderContext);

    }


    @Override
    public Cursor loadInBackground() {
        Cursor cursor = null;
        try {
            // Any exception from the query is printed, and a null cursor is returned instead.
            cursor = loaderContext.getContentResolver().query(NikaProvider.GEOZONES_CONTENT_URI, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }
}
