/*
 * Carries the outcome of a login: a result code string plus the SIM id, operator id, rights list
 * and vehicle id that come with it. The is* predicates compare the code with the class constants,
 * and createError builds a failure that carries no server data.
 */
package ru.pelrano.NikaMonitoring.model.models;

import java.util.ArrayList;

public class LoginResult {
    public static final String RESULT_SUCCESS = "Success";
    public static final String RESULT_WAIT = "Wait";
    public static final String RESULT_WRONG_PASSWORD = "WrongPassword";
    public static final String RESULT_SESSION_EXISTS = "SessionAlreadyExists";
    public static final String RESULT_NOT_CONNECTED = "CannotConnectToServer";
    public static final String RESULT_NO_VEHICLES = "NoAvailableVehicles";
    public static final String RESULT_INVALID_CONFIRMATION_KEY = "InvalidConfirmationKey";
    public static final String USER_NOT_FOUND = "UserNotFound";
    public static final String RESULT_ERROR = "Error";
    /**
     * No setter is declared; within this class only createError assigns result, and the other
     * fields are only read.
     */
    private String result;
    private String simId;
    private Integer operatorId;
    private ArrayList<String> rights;
    private Integer vehicleId;

    public String getResult() {
        return result;
    }

    public String getSimId() {
        return simId;
    }

    public Integer getOperatorId() {
        return operatorId;
    }

    public ArrayList<String> getRights() {
        return rights;
    }

    public Integer getVehicleId() {
        return vehicleId;
    }

    /**
     * Calling equals on the constant makes a null result give false instead of throwing.
     */
    public boolean isSuccess() {
        return RESULT_SUCCESS.equals(result);
    }

    public boolean isWait() {
        return RESULT_WAIT.equals(result);
    }

    public boolean isWrongPassword() {
        return RESULT_WRONG_PASSWORD.equals(result);
    }

    /**
     * Treats five codes as server-side failures; Success, Wait, WrongPassword and UserNotFound
     * fall outside this group, so each needs its own check.
     */
    public boolean isServerError() {
        return RESULT_SESSION_EXISTS.equals(result)
                || RESULT_NOT_CONNECTED.equals(result)
                || RESULT_NO_VEHICLES.equals(result)
                || RESULT_ERROR.equals(result)
                || RESULT_INVALID_CONFIRMATION_KEY.equals(result);
    }

    /**
     * Only the code is set, so isServerError is true and every getter except getResult returns
     * null.
     */
    public static LoginResult createError() {
        LoginResult result = new LoginResult();
        result.result = RESULT_ERROR;
        return result;
    }

    @Override
    public String toString() {
        return "LoginResult{" +
                "result='" + result + '\'' +
                ", operatorId=" + operatorId +
                ", rights=" + rights +
                ", vehicleId=" + vehicleId +
                ", simId='" + simId + '\'' +
                '}';
    }
}
