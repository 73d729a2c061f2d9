/*
 * Models a named vehicle group with edit permissions and the ids of its member vehicles, filled by
 * Gson from JSON and kept in two tables. writeToDb upserts each group and one link row per member
 * vehicle in a single transaction. It then deletes group and link rows whose _updated value is
 * older than the sync start, and notifies observers. readFromDbGroup reads back the group rows
 * only, so objectIds stays null on groups loaded from the database. The nested link class is the
 * row type of the group-to-vehicle table.
 */
package ru.pelrano.NikaMonitoring.model.model_db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.controller.database.DatabaseHelper;
import ru.pelrano.NikaMonitoring.controller.provider.NikaProvider;
import ru.pelrano.NikaMonitoring.model.models.Model;

/**
 * Модель группы объектов. Сериализуется в json, хранит все данные по группе.
 */
public class VehicleGroups implements BaseColumns, Model {

    /**
     * Column order matching what the Cursor constructor reads.
     */
    public static final String[] PROJECTION = new String[]{
            _ID, "name", "description", "allow_edit_content", "allow_edit_to_group"
    };
    @SerializedName("id")
    private int id;
    private String name;
    private String description;
    /**
     * Not written to the group table; it becomes rows of the link table in writeToDb.
     */
    @SerializedName("objectIds")
    private Integer[] objectIds;
    private boolean allowEditContent;
    private boolean allowAddToGroup;

    public VehicleGroups() {
        super();
    }

    // Достаем данные из Cursor при чтении из БД
    public VehicleGroups(Cursor c) {
        id = c.getInt(c.getColumnIndex(_ID));
        name = c.getString(c.getColumnIndex("name"));
        description = c.getString(c.getColumnIndex("description"));
        // Flags are stored as integers, and only 1 reads as true.
        allowEditContent = c.getInt(c.getColumnIndex("allow_edit_content")) == 1;
        allowAddToGroup = c.getInt(c.getColumnIndex("allow_edit_to_group")) == 1;
    }

    @Override
    public ContentValues getValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(BaseColumns._ID, id);
        contentValues.put("name", name);
        contentValues.put("description", description);
        contentValues.put("allow_edit_content", allowEditContent);
        contentValues.put("allow_edit_to_group", allowAddToGroup);
        return contentValues;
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

    // Пишем группы в базу данных
    public static void writeToDb(List<VehicleGroups> groups) {
        // Writes go through the shared DatabaseHelper, built from the application context.
        SQLiteDatabase db = DatabaseHelper.getInstance(NikaApplication.getInstance().getApplicationContext()).getWritableDatabase();
        if (db == null) {
            throw new IllegalStateException("Cannot access to db");
        }
        db.beginTransaction();
        // Seconds, since the SQL below passes it to datetime with 'unixepoch'.
        long timestamp = System.currentTimeMillis() / 1000;
        try {
            for (VehicleGroups group : groups) {
                // CONFLICT_REPLACE overwrites an existing group row that has the same id.
                db.insertWithOnConflict("VehicleGroups", null, group.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
                // Добавляем автомобили в группу
                if (group.objectIds != null && group.objectIds.length > 0) {
                    for (int i = 0; i < group.objectIds.length; i++) {
                        // One link row per member id. A null or empty objectIds adds no links.
                        db.insertWithOnConflict(VechicleGroups_Vehicles.TABLE_NAME, null, new VechicleGroups_Vehicles(group.id, group.objectIds[i]).getValues(), SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
            }
            // Удаляем записи, не обновленные в этой транзакции
            db.delete(VechicleGroups_Vehicles.TABLE_NAME, "_updated < datetime(" + (timestamp - 1) + ", 'unixepoch')", null);
            // The cutoff is one second before the write started; with timestamp 1000 it is
            // datetime(999, 'unixepoch'), and only rows with an _updated value before that are
            // removed.
            db.delete("VehicleGroups", "_updated < datetime(" + (timestamp - 1) + ", 'unixepoch')", null);
            // The work commits only when this line is reached, because endTransaction in finally
            // rolls back if anything above throws.
            db.setTransactionSuccessful();
            NikaApplication.getInstance().getContentResolver().notifyChange(NikaProvider.FRIEND_CONTENT_URI, null);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Moves through the cursor as many times as its row count, so an empty table yields an empty
     * list. Permission flags come from stored integers, and member ids are not loaded.
     */
    public static List<VehicleGroups> readFromDbGroup() {
        List<VehicleGroups> groups_from_db = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getInstance(NikaApplication.getInstance().getApplicationContext()).getWritableDatabase();
        if (db == null) {
            throw new IllegalStateException("Cannot access to db");
        }
        db.beginTransaction();
        Cursor c;
        try {
            // A null projection returns every column of the table.
            c = db.query("VehicleGroups", null, null, null, null, null, null);
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                groups_from_db.add(new VehicleGroups(c));
                c.moveToNext();
            }
            c.close();
        } finally {
            db.endTransaction();
        }
        return groups_from_db;
    }

    // Получаем группу в json
    public String getJSON() {
        // Gson serializes the fields, using "id" and "objectIds" as set by SerializedName.
        return new Gson().toJson(this);
    }

    public int getIdGroup() {
        return id;
    }

    public String getNameGroup() {
        return name;
    }

    public String getDescriptionGroup() {
        return description;
    }

    public Integer[] getObjectIds() {
        return objectIds;
    }

    public boolean isAllowEditContent() {
        return allowEditContent;
    }

    public boolean isAllowAddToGroup() {
        return allowAddToGroup;
    }

    // Сетеры
    public void setIdGroup(int id) {
        this.id = id;
    }

    public void setNameGroup(String name) {
        this.name = name;
    }

    public void setDescriptionGroup(String description) {
        this.description = description;
    }

    public void setObjectIds(Integer[] objectIds) {
        this.objectIds = objectIds;
    }

    public void setAllowEditContent(boolean allowEditContent) {
        this.allowEditContent = allowEditContent;
    }

    public void setAllowAddToGroup(boolean allowAddToGroup) {
        this.allowAddToGroup = allowAddToGroup;
    }


    /**
     * One row of the group-to-vehicle table, written with CONFLICT_REPLACE by writeToDb.
     */
    public static class VechicleGroups_Vehicles implements BaseColumns, Model {
        public static final String TABLE_NAME = "VehicleGroups_Vehicles";
        public static final String GROUP_ID = "group_id";
        public static final String VEHICLE_ID = "vehicle_id";
        private int groupId;
        private int vehicleId;

        public VechicleGroups_Vehicles(int groupId, int vehicleId) {
            this.groupId = groupId;
            this.vehicleId = vehicleId;
        }

        public VechicleGroups_Vehicles(Cursor c) {
            groupId = c.getInt(c.getColumnIndex(GROUP_ID));
            vehicleId = c.getInt(c.getColumnIndex(VEHICLE_ID));
        }

        @Override
        public ContentValues getValues() {
            // Only the two ids are written, with no _ID value.
            ContentValues contentValues = new ContentValues();
            contentValues.put(GROUP_ID, groupId);
            contentValues.put(VEHICLE_ID, vehicleId);
            return contentValues;
        }
    }
}
