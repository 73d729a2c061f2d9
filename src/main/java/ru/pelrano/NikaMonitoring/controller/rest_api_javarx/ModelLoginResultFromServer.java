/*
 * Models the server's answer to a login request. Gson fills result, operatorId, rights, vehicleId
 * and simId from the JSON, and the predicate methods compare result against the string constants.
 * createError builds a local instance whose only set field is result = Error, so a failure with no
 * server reply goes through the same checks, where it counts as a server error.
 */
package ru.pelrano.NikaMonitoring.controller.rest_api_javarx;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ModelLoginResultFromServer implements Serializable {

    /**
     * These strings must match the result values the server sends character for character, because
     * the checks use equals.
     */
    public static final String RESULT_SUCCESS = "Success";
    public static final String USER_NOT_FOUND = "UserNotFound";
    public static final String RESULT_WRONG_PASSWORD = "WrongPassword";
    public static final String RESULT_WAIT = "Wait";
    public static final String RESULT_SESSION_EXISTS = "SessionAlreadyExists";
    public static final String RESULT_NOT_CONNECTED = "CannotConnectToServer";
    public static final String RESULT_NO_VEHICLES = "NoAvailableVehicles";
    public static final String RESULT_ERROR = "Error";

    public static final String RESULT_INVALID_CONFIRMATION_KEY = "InvalidConfirmationKey";

    @Expose
    @SerializedName("result")
    private String result;
    @Expose
    @SerializedName("operatorId")
    private Integer operatorId;
    @Expose
    @SerializedName("rights")
    private ArrayList<String> rights;
    @Expose
    @SerializedName("vehicleId")
    private Integer vehicleId;
    @Expose
    @SerializedName("simId")
    private String simId;

    /**
     * Every field but result stays null, so callers that read operatorId or rights from it get
     * null.
     */
    public static ModelLoginResultFromServer createError() {
        ModelLoginResultFromServer errorResult = new ModelLoginResultFromServer();
        errorResult.result = ModelLoginResultFromServer.RESULT_ERROR;
        return errorResult;
    }

    public ModelLoginResultFromServer() {
    }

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

    public boolean isSuccess() {
        // Calling equals on the constant makes a missing result give false instead of throwing.
        return RESULT_SUCCESS.equals(result);
    }

    public boolean isWait() {
        return RESULT_WAIT.equals(result);
    }

    public boolean isWrongPassword() {
        return RESULT_WRONG_PASSWORD.equals(result);
    }

    /**
     * True for five codes. UserNotFound, Wait, Success, WrongPassword and a null result all give
     * false, so UserNotFound makes every predicate here false and needs its own check against
     * USER_NOT_FOUND.
     */
    public boolean isServerError() {
        return (RESULT_SESSION_EXISTS.equals(result) || RESULT_NOT_CONNECTED.equals(result) || RESULT_NO_VEHICLES.equals(result) || RESULT_ERROR.equals(result))
                || RESULT_INVALID_CONFIRMATION_KEY.equals(result);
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
