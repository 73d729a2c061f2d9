/*
 * Abstract Room database exposing two DAOs, one for registration-process records and one for
 * history settings; the concrete class supplies both.
 */
package ru.pelrano.NikaMonitoring.controller.rest_api_javarx;

import android.arch.persistence.room.RoomDatabase;

import ru.pelrano.NikaMonitoring.controller.room_orm.HistorySettingsTableDao;

/**
 * Общая база регистрации
 */
public abstract class AppRegisterProcessDatabase extends RoomDatabase {
    public abstract I_ModelRecordSettingRegistrationProcessDao modelRecordSettingRegistrationProcessDao();

    public abstract HistorySettingsTableDao historySettingsTableDao();
    
}
