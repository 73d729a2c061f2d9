/*
 * Carries the server's reply to a phone-confirmation request: Gson fills code_result_confirmation
 * from the JSON member "code" and simId from "simId". The getters and setters expose these under
 * the names code and simId.
 */
package ru.pelrano.NikaMonitoring.controller.rest_api_javarx;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ModelAnswerConfirmUserPhone implements Serializable {


    @Expose
    @SerializedName("code")
    String code_result_confirmation;

    @Expose
    @SerializedName("simId")
    String simId;

    public long id;

    public ModelAnswerConfirmUserPhone() {
    }

    public String getCode() {
        return code_result_confirmation;
    }

    public void setCode(String code_result) {
        this.code_result_confirmation = code_result;
    }

    public String getSimId() {
        return simId;
    }

    public void setSimId(String simId) {
        this.simId = simId;
    }

    @Override
    public String toString() {
        return "ModelAnswerConfirmUserPhone{" +
                "code='" + code_result_confirmation + '\'' +
                ", simId='" + simId + '\'' +
                '}';
    }
}
