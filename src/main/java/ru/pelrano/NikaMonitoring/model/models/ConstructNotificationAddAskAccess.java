/*
 * Plain holder of six values, each read and set through its own getter and setter: msisdn and
 * msisdnName, the vehicle id, a right string, an allowed flag and a request message id. After the
 * no-argument constructor, the numbers are 0, the strings are null and allowed is false until a
 * setter changes them.
 */
package ru.pelrano.NikaMonitoring.model.models;

public class ConstructNotificationAddAskAccess {
    private String msisdn;
    private int vehicleId;
    private boolean allowed;
    private String msisdnName;
    private int requestMessageId;
    private String right;

    public ConstructNotificationAddAskAccess() {
    }

    public String getMsisdn() { return msisdn; }

    public void setMsisdn(String msisdn) { this.msisdn = msisdn; }

    public int getVehicleId() { return vehicleId; }

    public void setVehicleId(int vehicleId) { this.vehicleId = vehicleId; }

    public String getRight() { return right; }

    public void setRight(String right) { this.right = right; }

    public boolean isAllowed() { return allowed; }

    public void setAllowed(boolean allowed) { this.allowed = allowed; }

    public String getMsisdnName() { return msisdnName; }

    public void setMsisdnName(String msisdnName) { this.msisdnName = msisdnName; }

    public int getRequestMessageId() { return requestMessageId; }

    public void setRequestMessageId(int requestMessageId) { this.requestMessageId = requestMessageId; }
}
