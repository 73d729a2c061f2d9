/*
 * Holder for a sensor's descriptive data, exposed through read-only getters, that also builds the
 * cache key for a vehicle's sensor list.
 */
package ru.pelrano.NikaMonitoring.models;

import java.util.List;

public class SensorInfo {
	private int sensorId;
	private String name;
	private String number;
	private String type;
	private List<String> valueNames;
	private String unit;
	
	/**
	 * The key has the form /v/{vehicleId}/sensors, so vehicle 12 gives /v/12/sensors.
	 */
	public static String getSensorCacheId(int vehicleId) {
		return "/v/" + vehicleId + "/sensors";
	}
	
	public int getSensorId() {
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
	public List<String> getValueNames() {
		return valueNames;
	}
	public String getUnit() {
		return unit;
	}
	@Override
	public String toString() {
		return "SensorInfo{sensorId=" + sensorId + ", name='" + name
				+ "', number='" + number + "', type='" + type + "', valueNames="
				+ valueNames + ", unit='" + unit + "'}";
	}
	
	

}
