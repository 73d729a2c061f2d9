/*
 * Process-wide singleton that opens the reg_database Room database once and passes calls straight
 * to its two DAOs: registration-process records looked up by a string key, and history settings
 * looked up by a long id. The database allows main-thread queries, so each wrapper runs
 * synchronously on the caller's thread. It also uses destructive migration, so a schema version
 * change discards stored rows instead of migrating them.
 */
package ru.pelrano.NikaMonitoring.controller.rest_api_javarx;

import android.arch.persistence.room.Room;
import android.content.Context;

import java.util.List;

import ru.pelrano.NikaMonitoring.controller.room_orm.HistorySettingsTable;
import ru.pelrano.NikaMonitoring.controller.room_orm.HistorySettingsTableDao;

public class DatabaseRoomAppRegister {

    /**
     * Lives for the whole process once set, together with the Context it holds.
     */
    static private DatabaseRoomAppRegister instance = null;

    Context context;

    //общая база данных внутри приложения
    AppRegisterProcessDatabase db_registration;

    //дао объекта записи о процессе регистрации
    I_ModelRecordSettingRegistrationProcessDao i_modelRecordSettingRegistrationProcessDao;

    //дао объекта хранения настроек истории на комадах
    HistorySettingsTableDao historySettingsTableDao;

    private DatabaseRoomAppRegister(Context context){
        this.context = context;

        //создание общей базы данных
        db_registration = Room.databaseBuilder(context, AppRegisterProcessDatabase.class,"reg_database")
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration().build();

        //получение дао объектов для работы с таблицей
        i_modelRecordSettingRegistrationProcessDao = db_registration.modelRecordSettingRegistrationProcessDao();
        // Both DAOs come from the same database object, so they share one connection and its
        // transactions.
        historySettingsTableDao = db_registration.historySettingsTableDao();
    }

    /**
     * инициализация класса. метод-одиночка
     */
    static public DatabaseRoomAppRegister getInstance(Context context){

        // Only the first call's Context is used; later calls return the same instance and ignore
        // their argument.
        if(instance==null) instance = new DatabaseRoomAppRegister(context);

        return instance;
    }

    public List<ModelRecordSettingRegistrationProcess> getAll(){
        return i_modelRecordSettingRegistrationProcessDao.getAll();
    }

    public void inserdRecord(ModelRecordSettingRegistrationProcess rec){
        i_modelRecordSettingRegistrationProcessDao.insert(rec);
    }

    public ModelRecordSettingRegistrationProcess getItem(String key){
        return i_modelRecordSettingRegistrationProcessDao.getSettingByKey(key);
    }



    //методы работы с таблицей HistorySettingsTable
    public HistorySettingsTable getItemHistorySetting(long obj_id){
        // The history-setting wrappers add no checks of their own; every call goes straight to the
        // DAO.
        return historySettingsTableDao.getById(obj_id);
    }

    public void insertItemistorySetting(HistorySettingsTable item){
        historySettingsTableDao.insert(item);
    }

    public void updateItemHistorySetting(HistorySettingsTable item){
        historySettingsTableDao.update(item);
    }

    public void deleteItemHistorySetting(HistorySettingsTable item){
        historySettingsTableDao.delete(item);
    }

    public void deleteByIdHistorySetting(long obj_id){
        historySettingsTableDao.deleteById(obj_id);
    }

}
