/*
 * Description of one vehicle sensor with getters only, plus a toString that prints every field.
 * The static helper builds the key string for a vehicle's sensor list.
 */
package ru.pelrano.NikaMonitoring.model.models;

import java.util.List;

public class SensorInfo {
    private int sensorId;
    private String name;
    private String number;
    private String type;
    /**
     * getValueNames returns this list itself, so callers share it.
     */
    private List<String> valueNames;
    private String unit;

    /**
     * For vehicle 42 the key is "/v/42/sensors". It shares the "/v/<id>/" prefix with
     * ServerContact's key, and only the suffix tells the two apart.
     */
    public static String getSensorCacheId(int vehicleId){
        return "/v/"+vehicleId+"/sensors";
    }

    public int getSensorId(){
        return sensorId;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }

    public List<String> getValueNames() { return valueNames; }

    public String getUnit() {
        return unit;
    }

    @Override
    public String toString() {
        return "SensorInfo{" +
                "sensorId=" + sensorId +
                ", name='" + name + '\'' +
                ", number='" + number + '\'' +
                ", type='" + type + '\'' +
                ", valueNames=" + valueNames +
                ", unit='" + unit + '\'' +
                '}';
    }
}
