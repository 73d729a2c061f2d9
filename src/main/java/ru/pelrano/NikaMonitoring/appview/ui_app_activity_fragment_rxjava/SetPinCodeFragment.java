/*
 * Runs a numeric keypad on which the user types a four-digit PIN and then types it again to
 * confirm it. Eight marker buttons show progress, and the first four markers are recoloured as
 * each confirmation digit is compared with the PIN. An int from the arguments bundle picks the
 * host: the main map flow casts the activity to I_CallAppFragments and hides the toolbar, while
 * the registration flow casts it to the three I_Fragment_API interfaces. Every digit or delete
 * press goes through inputPinCodeAndConfirmCode, and the complete button saves the PIN through
 * DatabaseManager before navigating on according to the host. onPause records this screen as the
 * current registration step.
 */
package ru.pelrano.NikaMonitoring.appview.ui_app_activity_fragment_rxjava;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CallAppFragments;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.database.DatabaseManager;
import ru.pelrano.NikaMonitoring.controller.rest_api_javarx.DatabaseRoomAppRegister;
import ru.pelrano.NikaMonitoring.controller.rest_api_javarx.ModelRecordSettingRegistrationProcess;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;

public class SetPinCodeFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttachToContext, together with context; both are then used for the interface casts,
     * the toasts and the database write in onPause.
     */
    Activity activity;
    Context context;
    private ImageView btnImageBack;
    private ImageView btnImageComplete;

    private LinearLayout llBlockMessage;
    private TextView titleStartWelcome;
    private TextView tvMessagePassword;

    private Button btnNumber01;
    private Button btnNumber02;
    private Button btnNumber03;
    private Button btnNumber04;
    private Button btnNumber05;
    private Button btnNumber06;
    private Button btnNumber07;
    private Button btnNumber08;
    private Button btnNumber09;
    private Button btnNumber00;

    private Button btnMarkerNumber01, btnMarkerNumber02, btnMarkerNumber03, btnMarkerNumber04;
    private Button btnMarkerNumber05, btnMarkerNumber06, btnMarkerNumber07, btnMarkerNumber08;
    private Button btnNumberFingerprint;
    private Button btnDeleteNumber;

    // устанавливаемый pin code
    private String pinCodeInput = "";
    // повторно введенный pin code
    private String confirmCodeInput = "";
    /**
     * Stays 0 when there are no arguments or the key is absent, because Bundle.getInt returns 0
     * then; with 0, no host branch below runs.
     */
    private int key_activity = 0;

    /**
     * These three stay null unless the host is the registration activity; only code guarded by
     * that key value uses them.
     */
    I_Fragment_API_REST i_fragment_api_rest;
    I_Fragment_API_Fragment i_fragment_api_fragment;
    I_Fragment_API_View i_fragment_api_view;
    /**
     * Assigned only for the main map host; returnToSettings depends on it.
     */
    private I_CallAppFragments appFragmentChange;

    //переопределяем метод, который вызывается при присоединении фрагмента к Activity - тут сохраняем
    // ссылку на Activity, с которым взаимодействует этот фрагмент
    @Override
    public final void onAttach(Context context) {
        // Delegates to the shared helper so the activity and context references are stored once.
        super.onAttach(context);
        onAttachToContext(context);
    }

    //для старых устройств, до API 23
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // On API 23 and above the framework calls both onAttach overloads, so this check stops
        // onAttachToContext from running a second time there.
        if (Build.VERSION.SDK_INT < 23) {
            onAttachToContext(activity);
        }
    }

    protected void  onAttachToContext(Context context) {
        // The cast assumes the host is an Activity; any other Context would throw
        // ClassCastException.
        this.activity = (Activity)context;
        this.context = context;
    }

    // отображаемый PIN код
    String pinCode = "";
    // отображаемый код подтверждения
    String confirmationCode = "";

    //метод, где указывается разметка для нашего фрагмента
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.w_fragment_code_pin_set, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // определяем в какой активити вызвали
            key_activity = bundle.getInt(UIConstantsVariables.BUNDLE_SET_PIN_CODE);
        }

        // Each cast throws ClassCastException if the host does not implement that interface, so
        // the key value must match the activity that really hosts the fragment.
        if (key_activity == UIConstantsVariables.VALUE_ACTIVITY_MAIN_MAP_ACTIVITY) {
            appFragmentChange = (I_CallAppFragments) activity;
            // The toolbar hidden here is shown again in onDestroy and in returnToSettings.
            ToolbarButtonSettings.getInstance().hideToolBarActivity();
        } else if (key_activity == UIConstantsVariables.VALUE_ACTIVITY_START_REGISTRATION_ACTIVITY_RX) {
            i_fragment_api_rest = (I_Fragment_API_REST) activity;
            i_fragment_api_fragment = (I_Fragment_API_Fragment) activity;
            i_fragment_api_view = (I_Fragment_API_View) activity;

        }
        btnImageBack = view.findViewById(R.id.btn_back);
        btnImageBack.setOnClickListener(this);

        btnImageComplete = view.findViewById(R.id.btn_complete);
        btnImageComplete.setOnClickListener(this);
        // The complete button starts hidden and disabled; only inputPinCodeAndConfirmCode reveals
        // it, once both codes are full and equal.
        btnImageComplete.setVisibility(View.GONE);
        btnImageComplete.setEnabled(false);

        btnNumber01 = view.findViewById(R.id.btn_number_01);
        btnNumber01.setOnClickListener(this);
        btnNumber02 = view.findViewById(R.id.btn_number_02);
        btnNumber02.setOnClickListener(this);
        btnNumber03 = view.findViewById(R.id.btn_number_03);
        btnNumber03.setOnClickListener(this);
        btnNumber04 = view.findViewById(R.id.btn_number_04);
        btnNumber04.setOnClickListener(this);
        btnNumber05 = view.findViewById(R.id.btn_number_05);
        btnNumber05.setOnClickListener(this);
        btnNumber06 = view.findViewById(R.id.btn_number_06);
        btnNumber06.setOnClickListener(this);
        btnNumber07 = view.findViewById(R.id.btn_number_07);
        btnNumber07.setOnClickListener(this);
        btnNumber08 = view.findViewById(R.id.btn_number_08);
        btnNumber08.setOnClickListener(this);
        btnNumber09 = view.findViewById(R.id.btn_number_09);
        btnNumber09.setOnClickListener(this);
        btnNumber00 = view.findViewById(R.id.btn_number_00);
        btnNumber00.setOnClickListener(this);
        // The fingerprint button gets no click listener and stays hidden, so it never reaches
        // onClick.
        btnNumberFingerprint = view.findViewById(R.id.btn_number_fingerprint);
        btnNumberFingerprint.setVisibility(View.GONE);
        btnNumberFingerprint.setEnabled(false);

        btnDeleteNumber = view.findViewById(R.id.btn_delete_number);
        btnDeleteNumber.setOnClickListener(this);

        // Markers have no listeners and act only as indicators: 01 to 04 belong to the PIN and 05
        // to 08 to the confirmation.
        btnMarkerNumber01 = view.findViewById(R.id.btn_marker_number_01);
        btnMarkerNumber02 = view.findViewById(R.id.btn_marker_number_02);
        btnMarkerNumber03 = view.findViewById(R.id.btn_marker_number_03);
        btnMarkerNumber04 = view.findViewById(R.id.btn_marker_number_04);
        btnMarkerNumber05 = view.findViewById(R.id.btn_marker_number_05);
        btnMarkerNumber06 = view.findViewById(R.id.btn_marker_number_06);
        btnMarkerNumber07 = view.findViewById(R.id.btn_marker_number_07);
        btnMarkerNumber08 = view.findViewById(R.id.btn_marker_number_08);

        llBlockMessage = view.findViewById(R.id.ll_block_message_fragment);
        llBlockMessage.setVisibility(View.VISIBLE);
        titleStartWelcome = view.findViewById(R.id.titleStartWelcomeFragment);
        tvMessagePassword = view.findViewById(R.id.tv_message_password);

        // The custom font is applied only when the shared font manager has one loaded; otherwise
        // the layout's default typeface stays.
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular() != null) {
            titleStartWelcome.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvMessagePassword.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnNumber00.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnNumber01.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnNumber02.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnNumber03.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnNumber04.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnNumber05.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnNumber06.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnNumber07.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnNumber08.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnNumber09.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }


        if (key_activity == UIConstantsVariables.VALUE_ACTIVITY_START_REGISTRATION_ACTIVITY_RX) {
            // A static field shared with the registration flow, so other code reading it sees that
            // the PIN step is current.
            UIConstantsVariables.FRAGMENT_CURRENT_REGISTRATION_FRAGMENT = UIConstantsVariables.FRAGMENT_SET_PIN_CODE;
            // не показываем информационное сообщение
            i_fragment_api_view.hideInformationWindow();
        } else if (key_activity == UIConstantsVariables.VALUE_ACTIVITY_MAIN_MAP_ACTIVITY) {

        }
        return view;
    }

    //метод Fragment'а вызывается всякий раз, когда Activity переходит в состояние STARTED
    @Override
    public void onStart() {
        super.onStart();
    }

    //метод Fragment'а вызывается всякий раз, когда Activity переходит в состояние RESUMED
    @Override
    public void onResume() {
        super.onResume();
    }

    //метод Fragment'а вызывающийся эта как только Activity, в который находится фрагмент, переходит в состояние PAUSED.
    @Override
    public void onPause() {
        // Runs for both hosts: it stores the key "registration_fragment" with the PIN step
        // constant turned into a string by the empty-string concatenation.
        super.onPause();
        // фиксируем номер текущего фрагмента
        ModelRecordSettingRegistrationProcess model = new ModelRecordSettingRegistrationProcess();
        // ключ фрагмент
        model.setKey_field("registration_fragment");
        // значение фрагмента
        model.setResult_field(UIConstantsVariables.FRAGMENT_SET_PIN_CODE + "");
        // Uses the context saved at attach time, so it depends on onAttachToContext having run.
        DatabaseRoomAppRegister.getInstance(context).inserdRecord(model);
    }

    @Override
    // метод Fragment'а, вызывающийся эта как только Activity, в который находится фрагмент, переходит в состояние STOPPED.
    public void onStop() {
        super.onStop();
    }

    // метод, вызывающийся при полном уничтожении фрагмента.
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the main map host restores the toolbar here, which pairs with the hide in
        // onCreateView.
        if (key_activity == UIConstantsVariables.VALUE_ACTIVITY_START_REGISTRATION_ACTIVITY_RX) {

        } else if (key_activity == UIConstantsVariables.VALUE_ACTIVITY_MAIN_MAP_ACTIVITY) {
            ToolbarButtonSettings.getInstance().showToolBarActivity();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Back always turns PIN checking off before leaving, even if a PIN was stored
                // earlier.
                DatabaseManager.getInstance(getActivity()).setUsePinCode(false);
                getBackToSetting();
                break;
            case R.id.btn_complete:
                // The button is visible only when both codes hold four equal digits, so this
                // repeats that check before saving; the else branch is kept as a guard.
                if (comparePionCodeAndConfirmCode(pinCodeInput, confirmCodeInput)) {
                    // установкаPIN code в базе данных
                    DatabaseManager.getInstance(getActivity()).setPinCode(confirmCodeInput);
                    // использовать PIN code для проверки входа
                    DatabaseManager.getInstance(getActivity()).setUsePinCode(true);
                    String titleMessage = context.getResources().getString(R.string.pin_code_seted);
                    Toast.makeText(getActivity(), titleMessage, Toast.LENGTH_LONG).show();
                    nextOperationAfterComplete();
                } else {
                    // Код-пароль для подтверждения не совпадает
                    String titleMessage = getString(R.string.message_pin_code_confirm_code_not_equal);
                    // On a mismatch both codes are kept as typed, so the user can correct them
                    // with delete.
                    Toast.makeText(context, titleMessage, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_number_01:
                inputPinCodeAndConfirmCode("1");
                break;
            case R.id.btn_number_02:
                inputPinCodeAndConfirmCode("2");
                break;
            case R.id.btn_number_03:
                inputPinCodeAndConfirmCode("3");
                break;
            case R.id.btn_number_04:
                inputPinCodeAndConfirmCode("4");
                break;
            case R.id.btn_number_05:
                inputPinCodeAndConfirmCode("5");
                break;
            case R.id.btn_number_06:
                inputPinCodeAndConfirmCode("6");
                break;
            case R.id.btn_number_07:
                inputPinCodeAndConfirmCode("7");
                break;
            case R.id.btn_number_08:
                inputPinCodeAndConfirmCode("8");
                break;
            case R.id.btn_number_09:
                inputPinCodeAndConfirmCode("9");
                break;
            case R.id.btn_number_00:
                inputPinCodeAndConfirmCode("0");
                break;
            case R.id.btn_delete_number:
                // A null argument tells inputPinCodeAndConfirmCode to remove the last digit
                // instead of adding one.
                inputPinCodeAndConfirmCode(null);
                break;
            default:
                break;
        }
    }

    /*
    * Ввод PIN code и опроверка
    * */
    private void inputPinCodeAndConfirmCode(String input) {

        // A digit fills the PIN until it has four, then the confirmation until it has four; any
        // further digit is ignored. Pressing 1,2,3,4,1 gives PIN "1234" and confirmation "1".
        if (input != null) {
            if (pinCodeInput.length() < 4) {
                // первый ввод(не прошло проверку)
                pinCodeInput += input;

                // ПОКАЗЫВАЕМ ВВОДИМЫЕ СИМВОЛЫ
                showInputPinCode(pinCodeInput);


            } else if (confirmCodeInput.length() < 4) {
                // Each new confirmation digit is drawn against the PIN at once, so a wrong digit
                // turns its PIN marker red immediately.
                confirmCodeInput += input;
                // ПОКАЗЫВАЕМ ВВОДИМЫЕ СИМВОЛЫ
                showInputConfirmationCode(confirmCodeInput);


            }

        } else {
            // delete number
            if (confirmCodeInput.length() > 0) {
                // Delete takes from the confirmation first. The PIN markers are redrawn before the
                // confirmation markers because showInputConfirmationCode recolours PIN markers by
                // comparison only up to its own length. Resetting them first clears any red left
                // by the removed digit.
                confirmCodeInput = confirmCodeInput.substring(0, confirmCodeInput.length() - 1);
                // ПОКАЗЫВАЕМ введенный ранее pinCodeInput
                showInputPinCode(pinCodeInput);
                // ПОКАЗЫВАЕМ введенный ранее confirmCodeInput
                showInputConfirmationCode(confirmCodeInput);

            } else {
                // The PIN is shortened only when the confirmation is empty, so the confirmation
                // can never be longer than the PIN; when both are empty, delete changes nothing.
                if (pinCodeInput.length() > 0) {
                    pinCodeInput = pinCodeInput.substring(0, pinCodeInput.length() - 1);
                    // ПОКАЗЫВАЕМ ВВОДИМЫЕ СИМВОЛЫ
                    showInputPinCode(pinCodeInput);
                }
            }
        }

        // PIN код введен и содержит 4 символа, также подтверждение, и они совпадают
        if (pinCodeInput.length() == 4 && confirmCodeInput.length() == 4
                && pinCodeInput.equals(confirmCodeInput)) {
            // ПОКАЗЫВАТЬ КНОПКУ ЗАВЕРШИЛИ
            btnImageComplete.setVisibility(View.VISIBLE);
            // Example: PIN "1234" and confirmation "1234" show the button; "1234" against "1243"
            // keeps it hidden even though both are complete.
            btnImageComplete.setEnabled(true);
        } else {
            // ПРЯЧЕМ КНОПКУ ЗАВЕРШИЛИ
            btnImageComplete.setVisibility(View.GONE);
            // Runs after every press, so a delete or a mismatch hides and disables a button that
            // was shown earlier.
            btnImageComplete.setEnabled(false);
        }
    }

    private boolean comparePionCodeAndConfirmCode(String pinCodeSet, String comfirmCodeSet) {
        // Plain String.equals; both fields start as "" and are only ever appended to or trimmed,
        // so neither is null here.
        return pinCodeSet.equals(comfirmCodeSet);
    }

    /*
    * Ввод PIN кода, 4 цифры = символы
    * */
    private void showInputPinCode(String inputPinCode) {
        // pinCode keeps the last drawn PIN so showInputConfirmationCode can compare with it; it
        // holds four digits whenever confirmation digits exist.
        pinCode = inputPinCode;
        // СБРОС
        btnMarkerNumber01.setBackgroundResource(R.drawable.btn_round_indicator_input_code);
        btnMarkerNumber02.setBackgroundResource(R.drawable.btn_round_indicator_input_code);
        btnMarkerNumber03.setBackgroundResource(R.drawable.btn_round_indicator_input_code);
        btnMarkerNumber04.setBackgroundResource(R.drawable.btn_round_indicator_input_code);
        // ВВОД
        for (int i = 0; i < inputPinCode.length(); i++) {
            if (i == 0) {
                btnMarkerNumber01.setBackgroundResource(R.drawable.btn_round_indicator_input_code_click);
            }
            if (i == 1) {
                btnMarkerNumber02.setBackgroundResource(R.drawable.btn_round_indicator_input_code_click);
            }
            if (i == 2) {
                btnMarkerNumber03.setBackgroundResource(R.drawable.btn_round_indicator_input_code_click);
            }
            if (i == 3) {
                btnMarkerNumber04.setBackgroundResource(R.drawable.btn_round_indicator_input_code_click);
            }
        }
    }

    /*
    * Ввод подтверждения PIN кода, 4 цифры = символы
    * */
    private void showInputConfirmationCode(String inputConfirmationCode) {
        // СОХРАНЯЕМ
        confirmationCode = inputConfirmationCode;
        // СБРОС
        btnMarkerNumber05.setBackgroundResource(R.drawable.btn_round_indicator_input_code);
        // Same reset-then-fill pattern for markers 05 to 08, which track the confirmation.
        btnMarkerNumber06.setBackgroundResource(R.drawable.btn_round_indicator_input_code);
        btnMarkerNumber07.setBackgroundResource(R.drawable.btn_round_indicator_input_code);
        btnMarkerNumber08.setBackgroundResource(R.drawable.btn_round_indicator_input_code);
        // ВВОД
        for (int i = 0; i < inputConfirmationCode.length(); i++) {
            // если совпадает с полученным оригинальным введением
            if (i == 0) {
                // For each confirmation digit, its own marker is lit and the PIN marker at the
                // same position is lit if the digits match and red if they differ. PIN "1234" with
                // confirmation "15" lights 05 and 06, keeps 01 lit and turns 02 red.
                btnMarkerNumber05.setBackgroundResource(R.drawable.btn_round_indicator_input_code_click);
                String code = inputConfirmationCode.substring(0, 1);
                // substring is within bounds because confirmation digits exist only once pinCode
                // has four characters.
                String pin = pinCode.substring(0, 1);
                if (code.equals(pin)) {
                    btnMarkerNumber01.setBackgroundResource(R.drawable.btn_round_indicator_input_code_click);
                } else {
                    btnMarkerNumber01.setBackgroundResource(R.drawable.btn_round_indicator_input_code_red);
                }
            }
            if (i == 1) {
                btnMarkerNumber06.setBackgroundResource(R.drawable.btn_round_indicator_input_code_click);
                // Same comparison for the second position, covering markers 06 and 02.
                String code = inputConfirmationCode.substring(1, 2);
                String pin = pinCode.substring(1, 2);
                if (code.equals(pin)) {
                    btnMarkerNumber02.setBackgroundResource(R.drawable.btn_round_indicator_input_code_click);
                } else {
                    btnMarkerNumber02.setBackgroundResource(R.drawable.btn_round_indicator_input_code_red);
                }
            }
            if (i == 2) {
                btnMarkerNumber07.setBackgroundResource(R.drawable.btn_round_indicator_input_code_click);
                // Same comparison for the third position, covering markers 07 and 03.
                String code = inputConfirmationCode.substring(2, 3);
                String pin = pinCode.substring(2, 3);
                if (code.equals(pin)) {
                    btnMarkerNumber03.setBackgroundResource(R.drawable.btn_round_indicator_input_code_click);
                } else {
                    btnMarkerNumber03.setBackgroundResource(R.drawable.btn_round_indicator_input_code_red);
                }
            }
            if (i == 3) {
                btnMarkerNumber08.setBackgroundResource(R.drawable.btn_round_indicator_input_code_click);
                // Fourth position; a red marker 04 here means the codes differ only in the last
                // digit.
                String code = inputConfirmationCode.substring(3, 4);
                String pin = pinCode.substring(3, 4);
                if (code.equals(pin)) {
                    btnMarkerNumber04.setBackgroundResource(R.drawable.btn_round_indicator_input_code_click);
                } else {
                    btnMarkerNumber04.setBackgroundResource(R.drawable.btn_round_indicator_input_code_red);
                }
            }
        }

    }

    /*
    * возврат к предыдущему окну
    * */
    public void getBackToSetting() {
        // Registration sends the user back to its password step with a null argument; the main map
        // host reopens settings; with any other key value, nothing happens.
        if (key_activity == UIConstantsVariables.VALUE_ACTIVITY_START_REGISTRATION_ACTIVITY_RX) {
            i_fragment_api_fragment.setPasswordFragment(null);
        } else if (key_activity == UIConstantsVariables.VALUE_ACTIVITY_MAIN_MAP_ACTIVITY) {
            returnToSettings();
        }
    }


    private void returnToSettings() {
        // Shows the toolbar here as well as in onDestroy, so it reappears as soon as settings
        // opens.
        appFragmentChange.callOpenSettingFragment2(null);
        ToolbarButtonSettings.getInstance().showToolBarActivity();
    }

    /*
    * переход после успешной установки PIN кода
    * */
    public void nextOperationAfterComplete() {
        // Called only after the PIN has been saved and enabled: registration moves on to the main
        // map activity, and the main map host returns to settings.
        if (key_activity == UIConstantsVariables.VALUE_ACTIVITY_START_REGISTRATION_ACTIVITY_RX) {
            // переходим в главную окно
            i_fragment_api_fragment.getFromStartRegistrationToMainMapActivity();

        } else if (key_activity == UIConstantsVariables.VALUE_ACTIVITY_MAIN_MAP_ACTIVITY) {
            returnToSettings();
        }

    }

}
