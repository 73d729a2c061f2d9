/*
 * Says whether an action is allowed and, if not, why: a reason code, a display text for it and a
 * WaitTill string, with the known reason codes kept as constants. The class has no setters, so its
 * private fields get values only by reflection or stay null.
 */
package ru.pelrano.NikaMonitoring.model.models;

public class Capability {
    public static final String FORBIDDEN = "Forbidden";
    public static final String VEHICLE_IS_BLOCKED = "VehicleIsBlocked";
    public static final String NO_SERVICE_ON_VEHICLE = "NoServiceOnVehicle";
    public static final String NO_SERVICE_ON_OPERATOR = "NoServiceOnOperator";
    public static final String OPERATOR_IS_BLOCKED = "OperatorIsBlocked";
    public static final String UNKNOWN_PHONE_NUMBER = "UnknownPhoneNumber";
    public static final String COMMAND_IS_PROCESS = "CommandInProcess";
    public static final String POSITION_ASKING_IS_PAUSED = "PositionAskingIsPaused";
    public static final String KEY_ALLOW_ASK_POSITION = "AllowAskPosition";

    /**
     * Boxed, and isAllowed returns it as is, so the result can be null as well as true or false.
     */
    private Boolean allowed;
    private String disallowingReason;
    private String disallowingReasonText;
    private String WaitTill;

    public Capability() {
    }

    public Boolean isAllowed() { return allowed; }

    public boolean isNoService() {
        // Null-checked first, so a missing reason gives false. Only NoServiceOnOperator counts,
        // not NoServiceOnVehicle.
        return disallowingReason != null && disallowingReason.equals(NO_SERVICE_ON_OPERATOR);
    }

    public String getDisallowingReason() { return disallowingReason; }

    public String getDisallowingReasonText() { return disallowingReasonText; }

    public String getWaitTill() { return WaitTill; }

    @Override
    public String toString() {
        return "Capability{" +
                "allowed=" + allowed +
                ", disallowingReason='" + disallowingReason + '\'' +
                ", disallowingReasonText='" + disallowingReasonText + '\'' +
                ", WaitTill='" + WaitTill + '\'' +
                '}';
    }
}
