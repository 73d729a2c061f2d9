/*
 * One row of setting_registration. key_field is the column that rows are looked up, updated and
 * deleted by, and result_field is the value stored with it; the DAO reads and writes these public
 * fields directly.
 */
package ru.pelrano.NikaMonitoring.controller.rest_api_javarx;

public class ModelRecordSettingRegistrationProcess {

    public
    String key_field;
    public String result_field;

    public ModelRecordSettingRegistrationProcess() {
    }

    public String getKey_field() {
        return key_field;
    }

    public void setKey_field(String key_field) {
        this.key_field = key_field;
    }

    public String getResult_field() {
        return result_field;
    }

    public void setResult_field(String result_field) {
        this.result_field = result_field;
    }

    @Override
    public String toString() {
        return "ModelRecordSettingRegistrationProcess{" +
                "key_field='" + key_field + '\'' +
                ", result_field='" + result_field + '\'' +
                '}';
    }
}
