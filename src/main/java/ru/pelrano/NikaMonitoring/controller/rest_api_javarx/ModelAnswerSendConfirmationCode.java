/*
 * Holds the server's reply after a confirmation code is requested: a result code, an end date kept
 * as the raw string the server sends, and a count of remaining seconds. Gson fills them from the
 * JSON members code, endDate and remainingSeconds.
 */
package ru.pelrano.NikaMonitoring.controller.rest_api_javarx;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ModelAnswerSendConfirmationCode implements Serializable {

    @Expose
    @SerializedName("code")
    String code_result;
    @Expose
    @SerializedName("endDate")
    String endDate;

    /**
     * Boxed, so it stays null when the reply has no remainingSeconds; unboxing it into an int then
     * throws NullPointerException.
     */
    @Expose
    @SerializedName("remainingSeconds")
    Integer remainingSeconds;

    public ModelAnswerSendConfirmationCode() {
    }

    public String getCode() {
        return code_result;
    }

    public void setCode(String code_result) {
        this.code_result = code_result;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public Integer getRemainingSeconds() {
        return remainingSeconds;
    }

    public void setRemainingSeconds(Integer remainingSeconds) {
        this.remainingSeconds = remainingSeconds;
    }

    @Override
    public String toString() {
        return "ModelAnswerSendConfirmationCode{" +
                "code='" + code_result + '\'' +
                ", endDate='" + endDate + '\'' +
                ", remainingSeconds='" + remainingSeconds + '\'' +
                '}';
    }
}
