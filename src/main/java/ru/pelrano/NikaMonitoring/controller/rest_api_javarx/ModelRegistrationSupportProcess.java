/*
 * Plain holder with getters and setters for four values: the inputed_phone and inputed_code
 * strings, and the isRegistrationUse and numberScreenRegistration Integers. The setters store
 * values without checking them.
 */
package ru.pelrano.NikaMonitoring.controller.rest_api_javarx;

public class ModelRegistrationSupportProcess {
    private String inputed_phone;
    private String inputed_code;
    /**
     * Both Integer fields start as null, not 0, so unboxing either one before its setter runs
     * throws NullPointerException.
     */
    private Integer isRegistrationUse;
    private Integer numberScreenRegistration;

    public ModelRegistrationSupportProcess() {
    }

    public String getInputed_phone() {
        return inputed_phone;
    }

    public void setInputed_phone(String inputed_phone) {
        this.inputed_phone = inputed_phone;
    }

    public String getInputed_code() {
        return inputed_code;
    }

    public void setInputed_code(String inputed_code) {
        this.inputed_code = inputed_code;
    }

    public Integer getIsRegistrationUse() {
        return isRegistrationUse;
    }

    public void setIsRegistrationUse(Integer isRegistrationUse) {
        this.isRegistrationUse = isRegistrationUse;
    }

    public Integer getNumberScreenRegistration() {
        return numberScreenRegistration;
    }

    public void setNumberScreenRegistration(Integer numberScreenRegistration) {
        this.numberScreenRegistration = numberScreenRegistration;
    }
}
