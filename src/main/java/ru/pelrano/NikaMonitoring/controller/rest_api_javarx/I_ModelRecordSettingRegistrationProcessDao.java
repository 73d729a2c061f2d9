/*
 * Data-access contract for registration-process records: read all, look one up by its key_field
 * string, insert, update or delete one record, or remove every row.
 */
package ru.pelrano.NikaMonitoring.controller.rest_api_javarx;

import java.util.List;

public interface I_ModelRecordSettingRegistrationProcessDao {

    List<ModelRecordSettingRegistrationProcess> getAll();


    ModelRecordSettingRegistrationProcess getSettingByKey(String key_field);


    void insert(ModelRecordSettingRegistrationProcess user);

    void update(ModelRecordSettingRegistrationProcess user);

    void delete(ModelRecordSettingRegistrationProcess user);

    /**
     * удаляет все записи в таблице
     */
    public void removeAllRecord();

}
