/*
 * Room entity for the history_settings table, with one row per vehicle holding a period type, a
 * time type and start and stop values stored as SQLite integers; toString lists every field.
 */
package ru.pelrano.NikaMonitoring.controller.room_orm;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "history_settings")
public class HistorySettingsTable {
    /**
     * vehicleId is the primary key, so the DAO's REPLACE insert overwrites any row that already
     * has the same id.
     */
    @PrimaryKey
    public int vehicleId;
    public int typePeriodRequest;
    public int typeTimeRequest;
    public long startPeriod;
    public long stopPeriod;

    @Override
    public String toString() {
        return "HistorySettingsTable{" +
                "vehicleId=" + vehicleId +
                ", typePeriodRequest=" + typePeriodRequest +
                ", typeTimeRequest=" + typeTimeRequest +
                ", startPeriod=" + startPeriod +
                ", stopPeriod=" + stopPeriod +
                "}";
    }
}
