/*
 * Removes one geozone from the local database by id, then queries the content provider for all
 * remaining geozones and returns that cursor from the background load.
 */
package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;

import ru.pelrano.NikaMonitoring.controller.database.DatabaseManager;
import ru.pelrano.NikaMonitoring.controller.provider.NikaProvider;
import ru.pelrano.NikaMonitoring.model.model_db.Geozone;

public class GeozoneDeleteFromDBLoader extends CursorLoader {
    int geozoneId;
    Geozone geozone;
    Context loaderContext;
    DatabaseManager databaseManager;

    public GeozoneDeleteFromDBLoader(Context context, Geozone geozone) {
        super(context);
        // The id is read once here. A null geozone yields id 0, which is then passed to
        // delGeozoneFromDb unchanged.
        this.geozoneId = geozone != null ? geozone.getId() : 0;
        this.geozone = geozone;
        loaderContext = context;
        databaseManager = DatabaseManager.getInstance(loaderContext);
    }


    @Override
    public Cursor loadInBackground() {
        Cursor cursor = null;
        try {
            databaseManager.delGeozoneFromDb(geozoneId);
            cursor = loaderContext.getContentResolver().query(NikaProvider.GEOZONES_CONTENT_URI, null, null, null, null);
        } catch (Exception e) {
            // On any exception the stack trace is printed and the cursor stays null.
            e.printStackTrace();
        }
        return cursor;
    }
}
