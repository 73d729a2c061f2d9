/*
 * Represents a vehicle group, which Gson can fill from JSON using the SerializedName fields, and
 * stores it in the VehicleGroups table. Group membership goes to a separate link table through the
 * nested VechicleGroups_Vehicles class. writeToDb syncs a complete list in one transaction: it
 * upserts every group and membership row, then deletes rows whose _updated stamp falls before a
 * cutoff taken just before the sync, and notifies observers of the friend URI.
 */
package ru.pelrano.NikaMonitoring.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.NikaProvider;
import ru.pelrano.NikaMonitoring.database.DatabaseHelper;

public class VehicleGroups implements BaseColumns, Model {

    public static final String TABLE_NAME ="VehicleGroups";

    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String ALLOW_EDIT_CONTENT = "allow_edit_content";
    public static final String ALLOW_EDIT_TO_GROUP = "allow_edit_to_group";
    /**
     * objectIds are not a column of the group table. They become rows of the link table in
     * writeToDb.
     */
    public static final String OBJECTS_IDS = "objectIds";

    /**
     * The columns the Cursor constructor reads; objectIds is not one of them.
     */
    public static final String[] PROJECTION;

    static {
        PROJECTION = new String[]{
                _ID,
                NAME,
                DESCRIPTION,
                ALLOW_EDIT_CONTENT,
                ALLOW_EDIT_TO_GROUP
        };
    }

    @SerializedName("id")
    private int id;

    private String name;
    private String description;

    @SerializedName("objectIds")
    private Integer objectIds[];

    private boolean allowEditContent;
    private boolean allowAddToGroup;

    public VehicleGroups() {}

    public VehicleGroups(Cursor cursor) {
        this.id = cursor.getInt(cursor.getColumnIndex(_ID));
        this.name = cursor.getString(cursor.getColumnIndex(NAME));
        this.description = cursor.getString(cursor.getColumnIndex(DESCRIPTION));
        // Only a stored 1 counts as true, which matches the 1 or 0 that ContentValues writes for a
        // boolean.
        this.allowEditContent = cursor.getInt(cursor.getColumnIndex(ALLOW_EDIT_CONTENT)) == 1;
        this.allowAddToGroup = cursor.getInt(cursor.getColumnIndex(ALLOW_EDIT_TO_GROUP)) == 1;
    }

    @Override
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put(_ID, id);
        values.put(NAME, name);
        values.put(DESCRIPTION, description);
        values.put(ALLOW_EDIT_CONTENT, allowEditContent);
        // The ALLOW_EDIT_TO_GROUP column holds the allowAddToGroup flag.
        values.put(ALLOW_EDIT_TO_GROUP, allowAddToGroup);
        return values;
    }

    @Override
    public String toString() {
        return "Group{" +
                "serverGroupId=" + id +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", objectIds=" + Arrays.toString(objectIds) +
                ", allowEditContent=" + allowEditContent +
                ", allowAddToGroup=" + allowAddToGroup +
                '}';
    }

    /**
     * The list is treated as the full set. An empty list inserts nothing, and the deletes then
     * clear every group and membership row stamped before the cutoff. A failure anywhere rolls the
     * whole sync back.
     */
    public static void writeToDb(List<VehicleGroups> vehicleGroupsList) {
        DatabaseHelper mHelper = DatabaseHelper.getInstance(NikaApplication.getInstance().getApplicationContext());
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (db == null) {
            throw new IllegalStateException("Cannot access to db");
        }

        db.beginTransaction();

        // A cutoff in whole seconds, one second before the sync starts: at 1,000,750 ms it is 999.
        // getValues never writes _updated; the deletes below compare that column against this
        // cutoff through datetime(..., 'unixepoch').
        long updated_time = System.currentTimeMillis() / 1000L - 1L;

        try {
            for(VehicleGroups vehicleGroups : vehicleGroupsList) {
                db.insertWithOnConflict(VehicleGroups.TABLE_NAME, null, vehicleGroups.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
                if(vehicleGroups.objectIds!=null && vehicleGroups.objectIds.length > 0) {
                    for(int i=0; i<vehicleGroups.objectIds.length; i++) {
                        // Each id in objectIds becomes one link row pairing this group's id with
                        // that vehicle id.
                        db.insertWithOnConflict(VechicleGroups_Vehicles.TABLE_NAME, null,
                                new VechicleGroups_Vehicles(vehicleGroups.id, vehicleGroups.objectIds[i]).getValues(), SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
            }
            // Rows not refreshed by this sync are stale
            db.delete(VechicleGroups_Vehicles.TABLE_NAME, "_updated < datetime("+updated_time+", 'unixepoch')", null);
            // Groups missing from the list are removed by the same stamp test that was just
            // applied to membership rows.
            db.delete(VehicleGroups.TABLE_NAME, "_updated < datetime("+updated_time+", 'unixepoch')", null);
            db.setTransactionSuccessful();
            // Reached only when every insert and delete succeeded, since an exception skips
            // straight to finally.
            NikaApplication.getInstance().getContentResolver().notifyChange(NikaProvider.FRIEND_CONTENT_URI, null);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * One group–vehicle membership pair. writeToDb writes it through getValues, and the Cursor
     * constructor reads the same two columns back.
     */
    public static class VechicleGroups_Vehicles implements BaseColumns, Model {
        public static final String TABLE_NAME = "VehicleGroups_Vehicles";
        public static final String VEHICLE_ID = "vehicle_id";
        public static final String GROUP_ID = "group_id";

        private int groupId;
        private int vehicleId;

        public VechicleGroups_Vehicles(int _serverGroupId, int _vehicleId) {
            this.groupId = _serverGroupId;
            this.vehicleId = _vehicleId;
        }

        public VechicleGroups_Vehicles(Cursor cursor) {
            this.groupId = cursor.getInt(cursor.getColumnIndex(GROUP_ID));
            this.vehicleId = cursor.getInt(cursor.getColumnIndex(VEHICLE_ID));
        }

        @Override
        public ContentValues getValues() {
            ContentValues values = new ContentValues();
            values.put(GROUP_ID, groupId);
            values.put(VEHICLE_ID, vehicleId);
            return values;
        }
    }

}
