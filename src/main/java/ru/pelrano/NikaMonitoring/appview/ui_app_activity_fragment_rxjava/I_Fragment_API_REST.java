/*
 * Server requests that fragments hand to the host activity; FingerSensorHandler calls
 * signInLoginPassword with a null login and password.
 */
package ru.pelrano.NikaMonitoring.appview.ui_app_activity_fragment_rxjava;

public interface I_Fragment_API_REST {
        void singInMethodRestApi(String login, String passwordScheck, String startTime, String endTime, String aomunt);
        void setNewPasswordUser(String new_password);
        void setNewPinCode(String new_pin_string);
        void setUserPhoneApi(String phone_number_to_server);
        void confirmUserPhoneApi(String user_phone_number, String sms_code );
        void signInLoginPassword(String login, String password);
}
