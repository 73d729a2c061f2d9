/*
 * Inserts a geozone into the local database and then returns a cursor over every geozone row from
 * the content provider. Both steps run on the loader's background thread, so the caller gets the
 * updated table in one step.
 */
package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;

import ru.pelrano.NikaMonitoring.controller.database.DatabaseManager;
import ru.pelrano.NikaMonitoring.controller.provider.NikaProvider;
import ru.pelrano.NikaMonitoring.model.model_db.Geozone;

public class GeozoneAddFromDBLoader extends CursorLoader {
    Geozone geozone;
    Context loaderContext;
    DatabaseManager databaseManager;

    public GeozoneAddFromDBLoader(Context context, Geozone geozone) {
        super(context);
        this.geozone = geozone;
        loaderContext = context;
        databaseManager = DatabaseManager.getInstance(loaderContext);
    }


    @Override
    public Cursor loadInBackground() {
        Cursor cursor = null;
        try {
            databaseManager.addGeozone(geozone.getValues());
            cursor = loaderContext.getContentResolver().query(NikaProvider.GEOZONES_CONTENT_URI, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }
}
