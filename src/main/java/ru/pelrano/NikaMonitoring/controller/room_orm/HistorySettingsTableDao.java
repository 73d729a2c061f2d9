/*
 * Room data-access interface for history_settings. insert, delete and update take whole entities
 * matched by vehicleId, while deleteById and getById take a bare id. HistorySettingsTableDao_Impl
 * implements each method against a RoomDatabase.
 */
package ru.pelrano.NikaMonitoring.controller.room_orm;

import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

@android.arch.persistence.room.Dao
public interface HistorySettingsTableDao {

    /**
     * A duplicate vehicleId replaces the old row instead of raising a conflict.
     */
    @Insert(onConflict = REPLACE)
    void insert(HistorySettingsTable book);

    @Delete
    void delete(HistorySettingsTable book);

    @Update
    void update(HistorySettingsTable book);

    /**
     * Returns the count of deleted rows.
     */
    @Query("DELETE FROM history_settings WHERE vehicleId = :id")
    int deleteById(long id);

    @Query("SELECT * FROM history_settings")
    List<HistorySettingsTable> getAll();

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM history_settings WHERE vehicleId = :id")
    HistorySettingsTable getById(long id);


}
