package ru.pelrano.NikaMonitoring.appview.ui_app_activity_fragment_rxjava;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.MainMapActivityV4;
import ru.pelrano.NikaMonitoring.controller.rest_api_javarx.PresenterRegistration;

/**
 * Стартовая активити: вход и регистрация. Экраны регистрации (фрагменты) сменяют друг друга в
 * одном контейнере, серверные вызовы передаются PresenterRegistration. Экраны приветствия и
 * настройки пользователя - панели собственной разметки.
 */
public class StartRegistrationActivityRx extends AppCompatActivity
        implements I_Fragment_API_Fragment, I_Fragment_API_REST, I_Fragment_API_View, View.OnClickListener {

    private PresenterRegistration presenterRegistration;

    private boolean isCheckSetPassword = true;
    private boolean isCheckSetPinCode = false;

    private View llWelcome, llSetUser, flWaitMode;
    private CheckBox cbSetPassword, cbSetPinCode;
    private TextView tvInformationWindow;

    private final Runnable hideInformationWindowTask = new Runnable() {
        @Override
        public void run() {
            tvInformationWindow.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_registration_rx);

        llWelcome = findViewById(R.id.ll_registration_welcome);
        llSetUser = findViewById(R.id.ll_registration_set_user);
        flWaitMode = findViewById(R.id.fl_registration_wait_mode);
        cbSetPassword = findViewById(R.id.cb_registration_set_password);
        cbSetPinCode = findViewById(R.id.cb_registration_set_pin_code);
        tvInformationWindow = findViewById(R.id.tv_registration_information_window);

        findViewById(R.id.btn_registration_welcome_enter_in).setOnClickListener(this);
        findViewById(R.id.btn_registration_welcome_set_phone).setOnClickListener(this);
        findViewById(R.id.btn_registration_set_user_next).setOnClickListener(this);
        tvInformationWindow.setOnClickListener(this);

        // первый экран выбирает презентер, когда сервис API подключится
        showWaitMode();
        // по этому флагу подключение к сервису шлёт "api_connection_connected" презентеру
        UIConstantsVariables.KEY_START_REGISTER_ACTIVITY = true;
        PresenterRegistration.removeInstance();
        presenterRegistration = PresenterRegistration.getInstance(this);
        presenterRegistration.init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tvInformationWindow.removeCallbacks(hideInformationWindowTask);
        presenterRegistration.removeReceiverApiServiceConnection();
        presenterRegistration.unboundServiceConnection();
        PresenterRegistration.removeInstance();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_registration_welcome_enter_in:
                enterInFragment(null);
                break;
            case R.id.btn_registration_welcome_set_phone:
                setPhoneFragment(null);
                break;
            case R.id.btn_registration_set_user_next:
                setIsCheckSetPassword(cbSetPassword.isChecked());
                setIsCheckSetPinCode(cbSetPinCode.isChecked());
                if (isCheckSetPassword) {
                    setPasswordFragment(null);
                } else if (isCheckSetPinCode) {
                    setPinCodeFragment(null);
                } else {
                    getFromStartRegistrationToMainMapActivity();
                }
                break;
            case R.id.tv_registration_information_window:
                hideInformationWindow();
                break;
        }
    }

    private void showFragment(Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        llWelcome.setVisibility(View.GONE);
        llSetUser.setVisibility(View.GONE);
        hideWaitMode();
        getFragmentManager().beginTransaction()
                .replace(R.id.fl_registration_container, fragment)
                .commitAllowingStateLoss();
    }

    private void showPanel(View panel, Integer registrationFragment) {
        Fragment current = getFragmentManager().findFragmentById(R.id.fl_registration_container);
        if (current != null) {
            getFragmentManager().beginTransaction().remove(current).commitAllowingStateLoss();
        }
        llWelcome.setVisibility(panel == llWelcome ? View.VISIBLE : View.GONE);
        llSetUser.setVisibility(panel == llSetUser ? View.VISIBLE : View.GONE);
        hideWaitMode();
        hideInformationWindow();
        UIConstantsVariables.FRAGMENT_CURRENT_REGISTRATION_FRAGMENT = registrationFragment;
    }

    // I_Fragment_API_Fragment
    //------------------------

    @Override
    public void startWelcomeFragment(Bundle savedInstanceState) {
        showPanel(llWelcome, UIConstantsVariables.FRAGMENT_START_WELCOME);
    }

    @Override
    public void setUserFragment(Bundle savedInstanceState) {
        cbSetPassword.setChecked(isCheckSetPassword);
        cbSetPinCode.setChecked(isCheckSetPinCode);
        showPanel(llSetUser, UIConstantsVariables.FRAGMENT_SET_USER);
    }

    @Override
    public void setPasswordFragment(Bundle savedInstanceState) {
        Bundle bundle = savedInstanceState != null ? savedInstanceState : new Bundle();
        bundle.putInt(UIConstantsVariables.BUNDLE_SET_PASSWORD, UIConstantsVariables.VALUE_ACTIVITY_START_REGISTRATION_ACTIVITY_RX);
        if (!bundle.containsKey(UIConstantsVariables.BUNDLE_SET_PASSWORD_MODE)) {
            bundle.putInt(UIConstantsVariables.BUNDLE_SET_PASSWORD_MODE, UIConstantsVariables.VALUE_SET_PASSWORD_MODE_CREATE_PASSWORD);
        }
        showFragment(new SetPasswordFragmentStandard(), bundle);
    }

    @Override
    public void setPinCodeFragment(Bundle savedInstanceState) {
        Bundle bundle = savedInstanceState != null ? savedInstanceState : new Bundle();
        bundle.putInt(UIConstantsVariables.BUNDLE_SET_PIN_CODE, UIConstantsVariables.VALUE_ACTIVITY_START_REGISTRATION_ACTIVITY_RX);
        showFragment(new SetPinCodeFragment(), bundle);
    }

    @Override
    public void setPhoneFragment(Bundle savedInstanceState) {
        showFragment(new SetPhoneFragment(), savedInstanceState);
    }

    @Override
    public void enterInFragment(Bundle savedInstanceState) {
        showFragment(new EnterInFragment(), savedInstanceState);
    }

    @Override
    public void codePhoneFragment(Bundle savedInstanceState) {
        showFragment(new CodePhoneFragment(), savedInstanceState);
    }

    @Override
    public void screenBlockPanelFragment(Bundle savedInstanceState) {
        showFragment(new ScreenBlockPanelFragment(), savedInstanceState);
    }

    @Override
    public void getFromStartRegistrationToMainMapActivity() {
        startActivity(new Intent(this, MainMapActivityV4.class));
        finish();
    }

    // I_Fragment_API_REST
    //--------------------

    @Override
    public void singInMethodRestApi(String login, String passwordScheck, String startTime, String endTime, String aomunt) {
        presenterRegistration.singInMethodRestApiApiService(login, passwordScheck, startTime, endTime, aomunt);
    }

    @Override
    public void setNewPasswordUser(String new_password) {
        // скрывает ожидание презентер, когда пароль сохранён
        showWaitMode();
        presenterRegistration.setNewPasswordUser(new_password);
    }

    @Override
    public void setNewPinCode(String new_pin_string) {
        presenterRegistration.setNewPinCode(new_pin_string);
    }

    @Override
    public void setUserPhoneApi(String phone_number_to_server) {
        presenterRegistration.setUserPhoneApiApiService(phone_number_to_server);
    }

    @Override
    public void confirmUserPhoneApi(String user_phone_number, String sms_code) {
        presenterRegistration.confirmUserPhoneApiApiService(user_phone_number, sms_code);
    }

    @Override
    public void signInLoginPassword(String login, String password) {
        presenterRegistration.singInMethodRestApiApiService(login, password);
    }

    // I_Fragment_API_View
    //--------------------

    @Override
    public boolean getIsCheckSetPassword() {
        return isCheckSetPassword;
    }

    @Override
    public boolean getIsCheckSetPinCode() {
        return isCheckSetPinCode;
    }

    @Override
    public void setIsCheckSetPassword(boolean f) {
        isCheckSetPassword = f;
    }

    @Override
    public void setIsCheckSetPinCode(boolean f) {
        isCheckSetPinCode = f;
    }

    @Override
    public void showWaitMode() {
        flWaitMode.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideWaitMode() {
        flWaitMode.setVisibility(View.GONE);
    }

    @Override
    public void showInformationWindow(String mess, int type_window) {
        tvInformationWindow.setText(mess);
        tvInformationWindow.setVisibility(View.VISIBLE);
        tvInformationWindow.removeCallbacks(hideInformationWindowTask);
        tvInformationWindow.postDelayed(hideInformationWindowTask,
                UIConstantsVariables.PERIOD_OF_TIME_SHOW_INFORMATION_WINDOW_MESSAGE_APP);
    }

    @Override
    public void hideInformationWindow() {
        tvInformationWindow.removeCallbacks(hideInformationWindowTask);
        tvInformationWindow.setVisibility(View.GONE);
    }

    @Override
    public void showPasswordError() {
        showInformationWindow(getString(R.string.wrong_password_connection_message_infowindow),
                UIConstantsVariables.START_REGISTRATION_INWORNATION_WINDOW_INTERNET_ERROR_INPUT_LOGIN_PASSWORD);
    }

    @Override
    public void showMessageError() {
        showInformationWindow(getString(R.string.registration_unknown_error),
                UIConstantsVariables.START_REGISTRATION_INWORNATION_WINDOW_INTERNET_ERROR);
    }
}
