/*
 * Keeps the latest battery readings, as text and numbers, in one shared, lazily created object
 * with plain getters and setters, and formats them into a multi-line report. Fields start empty,
 * zero or false until a caller sets them, so a report made before any update shows those defaults.
 */
package ru.pelrano.NikaMonitoring.controller.servicephone;

public class AcumulatorBattery {
    /**
     * Public and mutable, so setInstance or direct assignment can swap or clear the shared object.
     * getAcumulatorBattery then creates a fresh one only when it finds null.
     */
    public static AcumulatorBattery instance = null;
    private String shealth = "";
    private String sStatus = "";
    private int chargedPct = 0;
    private String splugged = "";
    private float voltage = 0;
    private String technology = "";
    private float temperature = 0;
    private boolean presentBattery = false;

    /**
     * Creates the object on the first call and returns that same object on later calls.
     */
    public static AcumulatorBattery getAcumulatorBattery(){
        if (instance == null) {
            instance = new AcumulatorBattery();
        }
        return instance;
    }

    public String getShealth() {
        return shealth;
    }

    public void setShealth(String shealth) {
        this.shealth = shealth;
    }

    public String getsStatus() {
        return sStatus;
    }

    public void setsStatus(String sStatus) {
        this.sStatus = sStatus;
    }

    public int getChargedPct() {
        return chargedPct;
    }

    public void setChargedPct(int chargedPct) {
        this.chargedPct = chargedPct;
    }

    public String getSplugged() {
        return splugged;
    }

    public void setSplugged(String splugged) {
        this.splugged = splugged;
    }

    public float getVoltage() {
        return voltage;
    }

    public void setVoltage(float voltage) {
        this.voltage = voltage;
    }

    public String getTechnology() {
        return technology;
    }

    public void setTechnology(String technology) {
        this.technology = technology;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public boolean isPresentBattery() {
        return presentBattery;
    }

    public void setPresentBattery(boolean presentBattery) {
        this.presentBattery = presentBattery;
    }

    /**
     * Unlike getAcumulatorBattery, this returns null when no instance has been created yet.
     */
    public static AcumulatorBattery getInstance() {
        return instance;
    }

    public static void setInstance(AcumulatorBattery instance) {
        AcumulatorBattery.instance = instance;
    }

    /**
     * Each value gets its own line with a leading space. Temperature gets a C suffix, and
     * chargedPct prints as a bare number, so 85 gives " Charged: 85".
     */
    public String getStatusBattery(){
         String status = "Battery info:\n"
                 + " Health: "+ shealth + "\n"
                 + " Status: " + sStatus + "\n"
                 + " Charged: " + chargedPct + "\n"
                 + " Plugged: " + splugged + "\n"
                 + " Voltage: " + voltage + "\n"
                 + " Technology: " + technology + "\n"
                 + " Temperature: " + temperature + "C" + "\n"
                 + " Battery present: " + presentBattery + "\n";
         return status;
    }

}
