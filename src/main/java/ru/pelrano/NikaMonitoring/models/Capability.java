/*
 * Describes whether an action, such as asking for a position, is permitted, and if not, gives the
 * reason code and its text. The string constants name the reason codes that disallowingReason may
 * hold.
 */
package ru.pelrano.NikaMonitoring.models;

public class Capability {

    public static final String KEY_ALLOW_ASK_POSITION = "AllowAskPosition";

    public static final String COMMAND_IS_PROCESS = "CommandInProcess";
    public static final String FORBIDDEN = "Forbidden";
    public static final String POSITION_ASKING_IS_PAUSED = "PositionAskingIsPaused";
    public static final String UNKNOWN_PHONE_NUMBER = "UnknownPhoneNumber";
    public static final String OPERATOR_IS_BLOCKED = "OperatorIsBlocked";
    public static final String NO_SERVICE_ON_OPERATOR = "NoServiceOnOperator";
    public static final String NO_SERVICE_ON_VEHICLE = "NoServiceOnVehicle";
    public static final String VEHICLE_IS_BLOCKED = "VehicleIsBlocked";

    /**
     * Boxed, so isAllowed returns null when the value was never set.
     */
    private Boolean allowed;
    private String disallowingReason;
    private String disallowingReasonText;
    private String WaitTill;

    public Boolean isAllowed() {
        return allowed;
    }

    /**
     * True only for the operator-side no-service reason; NoServiceOnVehicle and a null reason both
     * give false.
     */
    public boolean isNoService() {
        return (disallowingReason != null) && disallowingReason.equals(Capability.NO_SERVICE_ON_OPERATOR);
    }

    public String getDisallowingReason() {
        return disallowingReason;
    }

    public String getDisallowingReasonText() {
        return disallowingReasonText;
    }

    public String getWaitTill() {
        return WaitTill;
    }
}
