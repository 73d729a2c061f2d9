/*
 * Runs a password screen with up to three entry fields: current, new and confirm. Each field is
 * mirrored by a row of twelve round indicator images whose drawables change as characters are
 * typed or compared. onCreateView reads the mode and host type from the arguments, casts the
 * stored activity to the matching callback interfaces, and fills three index-ordered indicator
 * lists. It then picks create or change mode, and that mode wires the key listeners and text
 * watchers. Text watchers keep currentPassword, newPassword and confirmNewPassword in step with
 * every edit, and key listeners read them on Enter and hand the confirmed password to the host.
 * onAttachToContext must have run before onCreateView, because the casts and the keyboard service
 * both use the stored activity.
 */
package ru.pelrano.NikaMonitoring.appview.ui_app_activity_fragment_rxjava;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_MainMapActivity_Network_Loader;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_MapFragToActivity;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.SettingFragment2;
import ru.pelrano.NikaMonitoring.appview.view.CustomSoftKeyboard;
import ru.pelrano.NikaMonitoring.controller.rest_api_javarx.DatabaseRoomAppRegister;
import ru.pelrano.NikaMonitoring.controller.rest_api_javarx.ModelRecordSettingRegistrationProcess;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.controller.util.Utils;

/**
 * Acts as the click listener for its own back and complete buttons, and both of them go through
 * onClick to nextOperationAfterComplete.
 */
@Deprecated
public class SetPasswordFragment extends Fragment implements View.OnClickListener {

    /**
     * Stays 1 when no arguments bundle is given. onCreateView compares it with the
     * UIConstantsVariables mode constants to choose create or change mode.
     */
    private int value_mode_fragment = 1;
    /**
     * Host type, 0 unless the bundle sets it. It decides which callback interfaces are cast in
     * onCreateView, and later where the password is sent and where back or complete navigates. A
     * value matching neither host constant launches the registration activity.
     */
    private int value_activity_type = 0;
    /**
     * Both are set in onAttachToContext, and the cast there requires the attaching context to be
     * an Activity.
     */
    Activity activity;
    Context context;
    /**
     * Assigned only when the host is the main map activity; every use below sits behind the same
     * host-type check.
     */
    I_MapFragToActivity mapFragToActivity;
    I_MainMapActivity_Network_Loader mainMapActivityNetworkLoader;
    CustomSoftKeyboard customSoftKeyboard;

    /**
     * Individual indicator views, kept only while the three lists below are filled in order.
     */
    ImageView btnBack,
            btnComplete,
            ivCurrentBtnNumber01,
            ivCurrentBtnNumber02,
            ivCurrentBtnNumber03,
            ivCurrentBtnNumber04,
            ivCurrentBtnNumber05,
            ivCurrentBtnNumber06,
            ivCurrentBtnNumber07,
            ivCurrentBtnNumber08,
            ivCurrentBtnNumber09,
            ivCurrentBtnNumber10,
            ivCurrentBtnNumber11,
            ivCurrentBtnNumber12,
            ivNewBtnNumber01,
            ivNewBtnNumber02,
            ivnewbtnnumber03,
            ivNewBtnNumber04,
            ivNewBtnNumber05,
            ivNewBtnNumber06,
            ivNewBtnNumber07,
            ivNewBtnNumber08,
            ivNewBtnNumber09,
            ivNewBtnNumber10,
            ivNewBtnNumber11,
            ivNewBtnNumber12,
            ivConfirmNewBtnNumber01,
            ivConfirmNewBtnNumber02,
            ivConfirmNewBtnNumber03,
            ivConfirmNewBtnNumber04,
            ivConfirmNewBtnNumber05,
            ivConfirmNewBtnNumber06,
            ivConfirmNewBtnNumber07,
            ivConfirmNewBtnNumber08,
            ivConfirmNewBtnNumber09,
            ivConfirmNewBtnNumber10,
            ivConfirmNewBtnNumber11,
            ivConfirmNewBtnNumber12;

    /**
     * Position i in each list is the indicator for the character at index i, so each list holds
     * twelve views. Loops that run an index up to 12 rely on that size.
     */
    ArrayList<ImageView> listIvCurrentPassword,
            listIvNewPassword,
            listIvConfirmNewPassword;

    /**
     * The create mode hides the current-password block, and the confirm key listener reads that
     * visibility to decide whether the current password must also match.
     */
    LinearLayout llBlockCurrentPassword, llBlockNewPassword, llBlockConfirmNewPassword;

    View viewSetPasswordFragment;
    TextView titleSetPasswordFragment, tvCurrentPassword, tvNewPassword, tvConfirmNewPassword;
    EditText etCurrentPassword, etNewPassword, etNewConfirmPassword;
    /**
     * These start as null and are filled by the text watchers or key listeners. The confirm key
     * listener calls newPassword.equals, so something must have set newPassword first, either an
     * edit in the new field or a key press there.
     */
    String currentPassword = null, newPassword = null, confirmNewPassword = null;
    /**
     * Set to true in onCreateView when Account holds a non-empty password; change mode is chosen
     * only in that case.
     */
    private boolean key_exists = false;

    InputMethodManager imm; // для управления видимостью клавиатуры
    /**
     * REST API
     */
    I_Fragment_API_REST i_fragment_api_rest;
    /**
     * These interfaces are assigned only when the host is the registration activity, and onDestroy
     * and the confirm listener guard their calls with that host check.
     */
    I_Fragment_API_Fragment i_fragment_api_fragment;
    I_Fragment_API_View i_fragment_api_view;


    /**
     * Newer attach callback; it routes into the shared onAttachToContext setup.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /**
     * From API 23 the platform's onAttach(Context) also calls this Activity overload. The version
     * guard therefore makes the setup run once: through this overload on older releases, and
     * through the Context one on newer ones.
     */
    @SuppressWarnings("deprecation")
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < 23) {
            onAttachToContext(activity);
        }
    }


    /**
     * Stores the host as both Activity and Context; views, toasts, the keyboard service and the
     * database call all depend on these references.
     */
    protected void onAttachToContext(Context context) {
        activity = (Activity) context;
        this.context = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to container itself.
        viewSetPasswordFragment = inflater.inflate(R.layout.w_fragment_password_set, container, false);

        // With no arguments both defaults stand, mode 1 and host type 0, and host type 0 is
        // compared with the host constants below.
        Bundle bundle = getArguments();
        if (bundle != null) {
            value_mode_fragment = bundle.getInt(UIConstantsVariables.BUNDLE_SET_PASSWORD_MODE);
            value_activity_type = bundle.getInt(UIConstantsVariables.BUNDLE_SET_PASSWORD);
        }

        // Each cast throws ClassCastException if the host activity does not implement that
        // interface. The registration host also hides its information window straight away.
        if (value_activity_type == UIConstantsVariables.VALUE_ACTIVITY_MAIN_MAP_ACTIVITY) {
            mapFragToActivity = (I_MapFragToActivity) activity;
            mainMapActivityNetworkLoader = (I_MainMapActivity_Network_Loader) activity;
        } else if (value_activity_type == UIConstantsVariables.VALUE_ACTIVITY_START_REGISTRATION_ACTIVITY_RX) {
            i_fragment_api_rest = (I_Fragment_API_REST) activity;
            i_fragment_api_fragment = (I_Fragment_API_Fragment) activity;
            i_fragment_api_view = (I_Fragment_API_View) activity;
            i_fragment_api_view.hideInformationWindow();
        } else {
            // For an unknown host type the registration activity is started, but the method still
            // builds and returns this view. In that case none of the host interfaces are set.
            openStartActivityRegistration();
        }

        /** массив для заполнения индикаторов пароля **/
        listIvCurrentPassword = new ArrayList<>();//индикаторы для текущего пароля
        // The add calls below fill each list in indicator order 01 to 12, which fixes the
        // index-to-character mapping.
        listIvNewPassword = new ArrayList<>(); //индикаторы для нового пароля
        listIvConfirmNewPassword = new ArrayList<>(); //индикаторы для подтверждения пароля


        btnBack = viewSetPasswordFragment.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        titleSetPasswordFragment = viewSetPasswordFragment.findViewById(R.id.titleSetPassword);
        tvCurrentPassword = viewSetPasswordFragment.findViewById(R.id.tv_current_password);
        tvNewPassword = viewSetPasswordFragment.findViewById(R.id.tv_new_password);
        tvConfirmNewPassword = viewSetPasswordFragment.findViewById(R.id.tv_confirm_new_password);

        // The typeface is applied to the title and the three labels only when the font manager has
        // loaded it; otherwise the layout's default font stays.
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular() != null) {
            titleSetPasswordFragment.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvCurrentPassword.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvNewPassword.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvConfirmNewPassword.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        btnComplete = viewSetPasswordFragment.findViewById(R.id.btn_complete);
        btnComplete.setOnClickListener(this);
        // The complete button starts hidden and disabled, so in this class the password is
        // submitted from the Enter key of the confirm field.
        btnComplete.setVisibility(View.GONE);
        btnComplete.setEnabled(false);

        llBlockCurrentPassword = viewSetPasswordFragment.findViewById(R.id.ll_block_current_password);
        llBlockNewPassword = viewSetPasswordFragment.findViewById(R.id.ll_block_new_password);
        llBlockConfirmNewPassword = viewSetPasswordFragment.findViewById(R.id.ll_block_confirm_new_password);


        /**
         * элементы списка для системы текущего пароля (Первый блок)
         * */
        ivCurrentBtnNumber01 = viewSetPasswordFragment.findViewById(R.id.iv_current_btn_number_01);
        // The list position of each view is its add order: ivCurrentBtnNumber01 at index 0 through
        // ivCurrentBtnNumber12 at index 11.
        listIvCurrentPassword.add(ivCurrentBtnNumber01);
        ivCurrentBtnNumber02 = viewSetPasswordFragment.findViewById(R.id.iv_current_btn_number_02);
        listIvCurrentPassword.add(ivCurrentBtnNumber02);
        ivCurrentBtnNumber03 = viewSetPasswordFragment.findViewById(R.id.iv_current_btn_number_03);
        listIvCurrentPassword.add(ivCurrentBtnNumber03);
        ivCurrentBtnNumber04 = viewSetPasswordFragment.findViewById(R.id.iv_current_btn_number_04);
        listIvCurrentPassword.add(ivCurrentBtnNumber04);
        ivCurrentBtnNumber05 = viewSetPasswordFragment.findViewById(R.id.iv_current_btn_number_05);
        listIvCurrentPassword.add(ivCurrentBtnNumber05);
        ivCurrentBtnNumber06 = viewSetPasswordFragment.findViewById(R.id.iv_current_btn_number_06);
        listIvCurrentPassword.add(ivCurrentBtnNumber06);
        ivCurrentBtnNumber07 = viewSetPasswordFragment.findViewById(R.id.iv_current_btn_number_07);
        listIvCurrentPassword.add(ivCurrentBtnNumber07);
        ivCurrentBtnNumber08 = viewSetPasswordFragment.findViewById(R.id.iv_current_btn_number_08);
        listIvCurrentPassword.add(ivCurrentBtnNumber08);
        ivCurrentBtnNumber09 = viewSetPasswordFragment.findViewById(R.id.iv_current_btn_number_09);
        listIvCurrentPassword.add(ivCurrentBtnNumber09);
        ivCurrentBtnNumber10 = viewSetPasswordFragment.findViewById(R.id.iv_current_btn_number_10);
        listIvCurrentPassword.add(ivCurrentBtnNumber10);
        ivCurrentBtnNumber11 = viewSetPasswordFragment.findViewById(R.id.iv_current_btn_number_11);
        listIvCurrentPassword.add(ivCurrentBtnNumber11);
        ivCurrentBtnNumber12 = viewSetPasswordFragment.findViewById(R.id.iv_current_btn_number_12);
        listIvCurrentPassword.add(ivCurrentBtnNumber12);


        /**
         * элементы списка для системы нового пароля (Второй блок)
         * */
        ivNewBtnNumber01 = viewSetPasswordFragment.findViewById(R.id.iv_new_btn_number_01);
        // The new-password list follows the same order, index 0 to 11. The index-2 view is the one
        // held in the lowercase-named field.
        listIvNewPassword.add(ivNewBtnNumber01);
        ivNewBtnNumber02 = viewSetPasswordFragment.findViewById(R.id.iv_new_btn_number_02);
        listIvNewPassword.add(ivNewBtnNumber02);
        ivnewbtnnumber03 = viewSetPasswordFragment.findViewById(R.id.iv_new_btn_number_03);
        listIvNewPassword.add(ivnewbtnnumber03);
        ivNewBtnNumber04 = viewSetPasswordFragment.findViewById(R.id.iv_new_btn_number_04);
        listIvNewPassword.add(ivNewBtnNumber04);
        ivNewBtnNumber05 = viewSetPasswordFragment.findViewById(R.id.iv_new_btn_number_05);
        listIvNewPassword.add(ivNewBtnNumber05);
        ivNewBtnNumber06 = viewSetPasswordFragment.findViewById(R.id.iv_new_btn_number_06);
        listIvNewPassword.add(ivNewBtnNumber06);
        ivNewBtnNumber07 = viewSetPasswordFragment.findViewById(R.id.iv_new_btn_number_07);
        listIvNewPassword.add(ivNewBtnNumber07);
        ivNewBtnNumber08 = viewSetPasswordFragment.findViewById(R.id.iv_new_btn_number_08);
        listIvNewPassword.add(ivNewBtnNumber08);
        ivNewBtnNumber09 = viewSetPasswordFragment.findViewById(R.id.iv_new_btn_number_09);
        listIvNewPassword.add(ivNewBtnNumber09);
        ivNewBtnNumber10 = viewSetPasswordFragment.findViewById(R.id.iv_new_btn_number_10);
        listIvNewPassword.add(ivNewBtnNumber10);
        ivNewBtnNumber11 = viewSetPasswordFragment.findViewById(R.id.iv_new_btn_number_11);
        listIvNewPassword.add(ivNewBtnNumber11);
        ivNewBtnNumber12 = viewSetPasswordFragment.findViewById(R.id.iv_new_btn_number_12);
        listIvNewPassword.add(ivNewBtnNumber12);


        /**
         * элементы списка для системы подтверждения нового пароля (Третий блок)
         * */
        ivConfirmNewBtnNumber01 = viewSetPasswordFragment.findViewById(R.id.iv_confirm_new_btn_number_01);
        // The confirm list is also indexed 0 to 11, and showInputedNewPasswordAndConfirmPassword
        // reads it at the same index as the new list.
        listIvConfirmNewPassword.add(ivConfirmNewBtnNumber01);
        ivConfirmNewBtnNumber02 = viewSetPasswordFragment.findViewById(R.id.iv_confirm_new_btn_number_02);
        listIvConfirmNewPassword.add(ivConfirmNewBtnNumber02);
        ivConfirmNewBtnNumber03 = viewSetPasswordFragment.findViewById(R.id.iv_confirm_new_btn_number_03);
        listIvConfirmNewPassword.add(ivConfirmNewBtnNumber03);
        ivConfirmNewBtnNumber04 = viewSetPasswordFragment.findViewById(R.id.iv_confirm_new_btn_number_04);
        listIvConfirmNewPassword.add(ivConfirmNewBtnNumber04);
        ivConfirmNewBtnNumber05 = viewSetPasswordFragment.findViewById(R.id.iv_confirm_new_btn_number_05);
        listIvConfirmNewPassword.add(ivConfirmNewBtnNumber05);
        ivConfirmNewBtnNumber06 = viewSetPasswordFragment.findViewById(R.id.iv_confirm_new_btn_number_06);
        listIvConfirmNewPassword.add(ivConfirmNewBtnNumber06);
        ivConfirmNewBtnNumber07 = viewSetPasswordFragment.findViewById(R.id.iv_confirm_new_btn_number_07);
        listIvConfirmNewPassword.add(ivConfirmNewBtnNumber07);
        ivConfirmNewBtnNumber08 = viewSetPasswordFragment.findViewById(R.id.iv_confirm_new_btn_number_08);
        listIvConfirmNewPassword.add(ivConfirmNewBtnNumber08);
        ivConfirmNewBtnNumber09 = viewSetPasswordFragment.findViewById(R.id.iv_confirm_new_btn_number_09);
        listIvConfirmNewPassword.add(ivConfirmNewBtnNumber09);
        ivConfirmNewBtnNumber10 = viewSetPasswordFragment.findViewById(R.id.iv_confirm_new_btn_number_10);
        listIvConfirmNewPassword.add(ivConfirmNewBtnNumber10);
        ivConfirmNewBtnNumber11 = viewSetPasswordFragment.findViewById(R.id.iv_confirm_new_btn_number_11);
        listIvConfirmNewPassword.add(ivConfirmNewBtnNumber11);
        ivConfirmNewBtnNumber12 = viewSetPasswordFragment.findViewById(R.id.iv_confirm_new_btn_number_12);
        listIvConfirmNewPassword.add(ivConfirmNewBtnNumber12);

        /**
         * edit text
         * */
        etCurrentPassword = viewSetPasswordFragment.findViewById(R.id.et_current_password);
        etNewPassword = viewSetPasswordFragment.findViewById(R.id.et_new_password);
        etNewConfirmPassword = viewSetPasswordFragment.findViewById(R.id.et_new_confirm_password);

        // Each field is made focusable in touch mode so that requestFocus in the mode methods and
        // key listeners can move focus between the fields.
        etCurrentPassword.setFocusableInTouchMode(true);
        etCurrentPassword.setFocusable(true);
        etNewPassword.setFocusableInTouchMode(true);
        etNewPassword.setFocusable(true);
        etNewConfirmPassword.setFocusableInTouchMode(true);
        etNewConfirmPassword.setFocusable(true);


        // The keyboard is forced visible as the view is created. onResume then sets the window's
        // soft input state to hidden, and onStop hides it explicitly.
        imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);  // для управления видимостью клавиатуры
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_FORCED);

        // An empty string counts as no password, the same as null.
        if (Account.getPassword() != null && !Account.getPassword().equals("")) {
            key_exists = true;
        }

        // Create mode is used whenever it is requested. Change mode is used only when it is
        // requested and key_exists is true, and every other case falls back to create. Example:
        // change mode requested while Account has an empty password ends in create mode.
        if (value_mode_fragment == UIConstantsVariables.VALUE_SET_PASSWORD_MODE_CREATE_PASSWORD) {
            setModeCreatePassword();
        } else if (key_exists && value_mode_fragment == UIConstantsVariables.VALUE_SET_PASSWORD_MODE_CHANGE_PASSWORD) {
            // фрагмент для изменения пароля. Входим с текущим паролем
            setModeChangePaasword();
        } else {
            // если пароль не задан (ошибка). создаем пароль
            setModeCreatePassword();
        }

        // Records in a static field that this screen is the one now shown.
        UIConstantsVariables.FRAGMENT_CURRENT_REGISTRATION_FRAGMENT = UIConstantsVariables.FRAGMENT_SET_PASSWORD;
        return viewSetPasswordFragment;
    }

    private void openStartActivityRegistration() {
        // Builds the explicit intent from the stored activity, so it relies on onAttachToContext
        // having run.
        Intent intent = new Intent(activity, StartRegistrationActivityRx.class);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so it follows the forced toggle made in onCreateView.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);// этот режим прячет клавиатуру
    }


    @Override
    public void onPause() {
        super.onPause();
        /**
         * пишем в бд текущий шаг регистрации
         * */
        if (value_activity_type == UIConstantsVariables.VALUE_ACTIVITY_START_REGISTRATION_ACTIVITY_RX) {
            // On each pause under the registration host, a record keyed registration_fragment is
            // written with the FRAGMENT_SET_PASSWORD constant as text. Other hosts write nothing.
            ModelRecordSettingRegistrationProcess mrsrp = new ModelRecordSettingRegistrationProcess();
            mrsrp.setKey_field("registration_fragment");
            mrsrp.setResult_field(UIConstantsVariables.FRAGMENT_SET_PASSWORD + "");
            DatabaseRoomAppRegister.getInstance(context).inserdRecord(mrsrp);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        //  Скрыть нашу клавиатуру или же размещение элементы управления ввода, на заднем плане
        imm.hideSoftInputFromWindow(etNewConfirmPassword.getWindowToken(), 0);
        // The keyboard is hidden through two window tokens and the Utils helper, and the decor
        // view is then invalidated so the window redraws without it.
        imm.hideSoftInputFromWindow(viewSetPasswordFragment.getWindowToken(), 0);
        Utils.hideKeyboard(activity);
        activity.getWindow().getDecorView().invalidate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The host check matters because i_fragment_api_view is assigned only for the registration
        // host and is null otherwise.
        if (value_activity_type == UIConstantsVariables.VALUE_ACTIVITY_START_REGISTRATION_ACTIVITY_RX) {
            i_fragment_api_view.hideWaitMode();
        }

    }

    @Override
    public void onClick(View v) {
        // Both ids lead to the same navigation, so back and complete behave the same way.
        switch (v.getId()) {
            case R.id.btn_back:
                nextOperationAfterComplete();
                break;
            case R.id.btn_complete:
                nextOperationAfterComplete();
                break;
        }
    }

    /**
     * Change mode shows all three blocks and focuses the current field with the keyboard forced
     * open. It attaches the current-field listeners, then the shared new and confirm listeners.
     */
    public void setModeChangePaasword() {
        llBlockCurrentPassword.setVisibility(View.VISIBLE);
        llBlockNewPassword.setVisibility(View.VISIBLE);
        llBlockConfirmNewPassword.setVisibility(View.VISIBLE);
        etCurrentPassword.requestFocus();// включаем фокус на элемент
        etCurrentPassword.findFocus();
        imm.showSoftInput(etCurrentPassword,
                InputMethodManager.SHOW_FORCED);// показать клавиатуру в принудительном режиме
        etCurrentPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the Enter key-down event triggers the check; key-up and other keys pass
                // through without it.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String tempPassword = etCurrentPassword.getText().toString();
                    // A match moves focus to the new field and keeps the typed text as
                    // currentPassword.
                    if (checkInputedCurrentPassword(tempPassword)) {
                        etNewPassword.requestFocus();
                        imm.showSoftInput(etNewPassword,
                                InputMethodManager.SHOW_FORCED);// показать клавиатуру в принудительном режиме
                        currentPassword = tempPassword;

                        // Slots beyond the typed length get the last-empty drawable to mark them
                        // unused. Example: 5 characters paint indices 5 through 11.
                        for (int i = currentPassword.length(); i < 12; i++) {
                            listIvCurrentPassword.get(i).setBackgroundResource(R.drawable.btn_round_indicator_input_code_last_empty);
                        }
                    } else {
                        // On a mismatch the slots beyond the typed length go back to the plain
                        // drawable before the text is cleared.
                        for (int i = currentPassword.length(); i < 12; i++) {
                            listIvCurrentPassword.get(i).setBackgroundResource(R.drawable.btn_round_indicator_input_code);
                        }
                        currentPassword = "";
                        // Setting the empty text fires onTextChanged, which sets currentPassword
                        // to "" and repaints all twelve current indicators as plain.
                        etCurrentPassword.setText(currentPassword);
                        etCurrentPassword.setFocusableInTouchMode(true);
                        etCurrentPassword.setFocusable(true);
                        etCurrentPassword.requestFocus();
                        // Focus is requested at once and again 100 ms later through a Handler on
                        // the creating thread's looper, then a toast reports the wrong current
                        // password.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                etCurrentPassword.requestFocus();
                            }
                        }, 100);
                        Toast.makeText(context, context.getResources().getString(R.string.set_password_fragment_current_password), Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning false lets the EditText still handle the key itself, unlike the new
                // and confirm listeners, which consume every key except delete.
                return false;
            }
        });


        etCurrentPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit, including deletions and the clearing above, refreshes
                // currentPassword and repaints the indicators from it.
                currentPassword = s.toString();
                showSymbolInputedCurrentPassword(currentPassword);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        NewConfirmPasswordInput();
    }

    /**
     * Uses String.equals with the stored password. It is case-sensitive, and a null stored
     * password gives false because tempPassword is not null.
     */
    private boolean checkInputedCurrentPassword(String tempPassword) {
        if (tempPassword.equals(Account.getPassword())) {
            return true;
        }
        return false;
    }

    private void setModeCreatePassword() {
        // Hiding the current block switches off the current-password condition in the confirm key
        // listener, because that condition passes whenever the block is not visible.
        llBlockCurrentPassword.setVisibility(View.GONE);
        llBlockNewPassword.setVisibility(View.VISIBLE);
        llBlockConfirmNewPassword.setVisibility(View.VISIBLE);

        etNewPassword.requestFocus();
        imm.showSoftInput(etNewPassword,
                InputMethodManager.SHOW_FORCED);// показать клавиатуру в принудительном режиме


        NewConfirmPasswordInput();
    }

    /**
     * Both modes call this shared wiring once, from onCreateView through the mode method. It
     * attaches one key listener and one text watcher to each of the new and confirm fields.
     */
    private void NewConfirmPasswordInput() {
        etNewPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String tempPassword = etNewPassword.getText().toString();
                    // newPassword is refreshed from the field on every key-down, so the confirm
                    // listener's equality check uses the latest text.
                    newPassword = tempPassword;

                    // Enter with a length at or above MIN_LENGTH_PASSWORD moves to the confirm
                    // field and marks the unused new slots with the last-empty drawable. A length
                    // equal to the minimum is taken here, so the next branch only sees shorter
                    // text and shows the too-short toast. Any other non-delete key-down shows the
                    // incorrect-input toast.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && newPassword.length() >= UIConstantsVariables.MIN_LENGTH_PASSWORD) {
                        // если переход в режим ввода подтверждения пароля
                        etNewConfirmPassword.requestFocus();
                        imm.showSoftInput(etNewConfirmPassword,
                                InputMethodManager.SHOW_FORCED);// показать клавиатуру в принудительном режиме

                        // Example: an 8-character password paints indices 8 through 11 with the
                        // last-empty drawable.
                        for (int i = newPassword.length(); i < 12; i++) {
                            listIvNewPassword.get(i).setBackgroundResource(R.drawable.btn_round_indicator_input_code_last_empty);
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_ENTER && newPassword.length() <= UIConstantsVariables.MIN_LENGTH_PASSWORD) {
                        // пароль меньше четырех символов
                        Toast.makeText(context, getResources().getString(R.string.registration_entern_in_password_less_four), Toast.LENGTH_SHORT).show();
                    } else if (keyCode != KeyEvent.KEYCODE_DEL) {
                        // некорректно введены данные
                        Toast.makeText(context, getResources().getString(R.string.input_password_something_incorrect), Toast.LENGTH_SHORT).show();
                    }
                }
                // Every key event except delete is consumed, including ACTION_UP and non-Enter
                // keys. Any toast shown here fires on ACTION_DOWN only.
                return keyCode != KeyEvent.KEYCODE_DEL;
            }
        });

        etNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit refreshes newPassword and repaints the new indicators; the confirm row
                // is only repainted from the confirm watcher.
                newPassword = s.toString();
                showSymbolInputedNewPassword(newPassword);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etNewConfirmPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String tempPassword = etNewConfirmPassword.getText().toString();
                    // confirmNewPassword is refreshed on every key-down before the checks, just
                    // like newPassword in the listener above.
                    confirmNewPassword = tempPassword;

                    // Acceptance needs five things: Enter, a length at or above the minimum, exact
                    // equality with newPassword, and either the current block hidden (create mode)
                    // or a stored-matching currentPassword. Enter with short text shows the
                    // too-short toast. Enter with long-enough but mismatched text falls to the
                    // incorrect-input toast, as does any non-delete key.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && confirmNewPassword.length() >= UIConstantsVariables.MIN_LENGTH_PASSWORD
                            && newPassword.equals(confirmNewPassword)
                            && (llBlockCurrentPassword.getVisibility() != View.VISIBLE
                            || (currentPassword != null && checkInputedCurrentPassword(currentPassword)))) {
                        // пароли совпадают

                        for (int i = confirmNewPassword.length(); i < 12; i++) {
                            // Example: a 6-character confirmed password marks confirm indices 6
                            // through 11 as last-empty.
                            listIvConfirmNewPassword.get(i).setBackgroundResource(R.drawable.btn_round_indicator_input_code_last_empty);
                        }

                        // The password goes into Account first and then to exactly one host,
                        // chosen by host type; any other host type only updates Account.
                        Account.setTempPasswordAccount(confirmNewPassword);
                        // заносим пароль в глобальную переменную класса Account

                        if (value_activity_type == UIConstantsVariables.VALUE_ACTIVITY_START_REGISTRATION_ACTIVITY_RX) {
                            // For the registration host the REST callback receives the password;
                            // for the main map host the network loader receives it.
                            i_fragment_api_rest.setNewPasswordUser(confirmNewPassword);
                        } else if (value_activity_type == UIConstantsVariables.VALUE_ACTIVITY_MAIN_MAP_ACTIVITY) {
                            mainMapActivityNetworkLoader.setPassword(confirmNewPassword);
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_ENTER && confirmNewPassword.length() < UIConstantsVariables.MIN_LENGTH_PASSWORD) {
                        // пароль меньше четырех символов
                        Toast.makeText(context, getResources().getString(R.string.registration_entern_in_password_less_four), Toast.LENGTH_SHORT).show();
                    } else if (keyCode != KeyEvent.KEYCODE_DEL) {
                        // некорректно введены данные
                        Toast.makeText(context, getResources().getString(R.string.input_password_something_incorrect), Toast.LENGTH_SHORT).show();
                    }
                }
                // Every event except delete is consumed, including key-up and keys other than
                // Enter; toasts are shown on key-down only.
                return keyCode != KeyEvent.KEYCODE_DEL;
            }
        });

        etNewConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Edits beyond 12 characters leave confirmNewPassword and both indicator rows
                // unchanged, which keeps every index used below inside the twelve-view lists.
                if (s.toString().length() <= 12) {
                    confirmNewPassword = s.toString();
                    showInputedNewPasswordAndConfirmPassword(newPassword, confirmNewPassword, listIvNewPassword, listIvConfirmNewPassword);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    /**
     * The first length indicators get the click drawable and the rest the plain one. Example:
     * "abc" paints indices 0 to 2 as click and 3 to 11 as plain. An empty string takes the else
     * branch and resets all twelve.
     */
    public void showSymbolInputedCurrentPassword(String currentPassword) {

        if (currentPassword != null && currentPassword.length() > 0 && currentPassword.length() <= 12) {
            for (int i = 0; i < currentPassword.length(); i++) {
                listIvCurrentPassword.get(i).setBackgroundResource(R.drawable.btn_round_indicator_input_code_click);
            }
            for (int i = currentPassword.length(); i < listIvCurrentPassword.size(); i++) {
                listIvCurrentPassword.get(i).setBackgroundResource(R.drawable.btn_round_indicator_input_code);
            }
        } else {
            for (int i = currentPassword.length(); i < listIvCurrentPassword.size(); i++) {
                listIvCurrentPassword.get(i).setBackgroundResource(R.drawable.btn_round_indicator_input_code);
            }
        }
    }

    /**
     * Uses the same rule as the current-password painter, applied to the new-password row.
     */
    public void showSymbolInputedNewPassword(String newPassword) {

        if (newPassword != null && newPassword.length() > 0 && newPassword.length() <= 12) {
            for (int i = 0; i < newPassword.length(); i++) {
                listIvNewPassword.get(i).setBackgroundResource(R.drawable.btn_round_indicator_input_code_click);
            }
            for (int i = newPassword.length(); i < listIvNewPassword.size(); i++) {
                listIvNewPassword.get(i).setBackgroundResource(R.drawable.btn_round_indicator_input_code);
            }
        } else {
            for (int i = newPassword.length(); i < listIvNewPassword.size(); i++) {
                listIvNewPassword.get(i).setBackgroundResource(R.drawable.btn_round_indicator_input_code);
            }
        }
    }

    /**
     * Only the last typed confirm character is compared, with the character at the same index of
     * password, and that index is painted in both rows. Example: password "abcd" and confirm "abx"
     * compare 'c' with 'x', so index 2 in both rows gets the red drawable.
     */
    public void showInputedNewPasswordAndConfirmPassword(String password, String confirmPassword,
                                                         ArrayList<ImageView> listIvPassword,
                                                         ArrayList<ImageView> listIvConfirmPassword) {

        // A null password argument is treated as empty. The new password field listener is what
        // sets newPassword, and it starts as null.
        if (password == null) {
            password = "";
        }
        if (confirmPassword != null && confirmPassword.length() > 0) {
            // When password is at least as long as confirm, every loop pass repeats the same
            // single-index comparison, so the loop count does not change the outcome.
            for (int i = 0; i < listIvConfirmPassword.size(); i++) {//заполнение подтверждения нового пароля
                if (password.length() >= confirmPassword.length()) {
                    if (password.substring(confirmPassword.length() - 1, confirmPassword.length()).
                            equals(confirmPassword.substring(confirmPassword.length() - 1, confirmPassword.length()))) {
                        listIvPassword.get(confirmPassword.length() - 1).setBackgroundResource(R.drawable.btn_round_indicator_input_code_click);
                        listIvConfirmPassword.get(confirmPassword.length() - 1).setBackgroundResource(R.drawable.btn_round_indicator_input_code_click);
                    } else {
                        listIvPassword.get(confirmPassword.length() - 1).setBackgroundResource(R.drawable.btn_round_indicator_input_code_red);
                        listIvConfirmPassword.get(confirmPassword.length() - 1).setBackgroundResource(R.drawable.btn_round_indicator_input_code_red);
                    }
                } else if ((i > password.length() - 1) && (i <= (confirmPassword.length() - 1))) {
                    // When password is shorter, confirm indices past its end up to the confirm
                    // length get the red drawable. Example: password "ab" and confirm "abc" mark
                    // index 2 red, and indices 3 to 11 fall to the next branch and turn plain.
                    listIvConfirmPassword.get(i).setBackgroundResource(R.drawable.btn_round_indicator_input_code_red);
                } else if (i >= confirmPassword.length() - 1) {
                    // This branch also covers the last confirm index when it was not caught above,
                    // resetting it to plain.
                    listIvConfirmPassword.get(i).setBackgroundResource(R.drawable.btn_round_indicator_input_code);
                }
            }
        } else {
            for (int i = 0; i < listIvConfirmPassword.size(); i++) {//заполнение подтверждения нового пароля
                // With an empty or null confirm value, all twelve confirm indicators are reset to
                // plain.
                listIvConfirmPassword.get(i).setBackgroundResource(R.drawable.btn_round_indicator_input_code);
            }
        }

        // Password indicators beyond the confirm length are repainted as typed. Example: password
        // length 5 and confirm length 2 paint indices 2 to 4 with the click drawable.
        for (int i = confirmPassword.length(); i < password.length(); i++) {
            listIvPassword.get(i).setBackgroundResource(R.drawable.btn_round_indicator_input_code_click);
        }

        // Confirm indicators from the confirm length to 11 are reset to plain, which overrides the
        // red or plain marks the loop above set there.
        for (int i = confirmPassword.length(); i < 12; i++) {
            listIvConfirmPassword.get(i).setBackgroundResource(R.drawable.btn_round_indicator_input_code);
        }
    }


    /**
     * InputFilter: пропускает только латинские буквы и цифры
     */
    InputFilter filterPassword5 = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Empty source is returned as is, so deletions pass through the filter unchanged.
            if (source.equals("")) { // for backspace
                return source;
            }
            // The inserted text is kept only when every character is an ASCII letter or digit.
            // Otherwise the empty result drops the whole insertion. Example: pasting "ab-c"
            // inserts nothing.
            if (source.toString().matches("[a-zA-Z0-9]+")) {
                return source;
            }
            return "";
        }
    };

    /**
     * The registration host receives a setUserFragment call with null. The main map host gets the
     * settings fragment swapped into its container. Any other host type does nothing.
     */
    public void nextOperationAfterComplete() {
        if (value_activity_type == UIConstantsVariables.VALUE_ACTIVITY_START_REGISTRATION_ACTIVITY_RX) {
            i_fragment_api_fragment.setUserFragment(null);
        } else if (value_activity_type == UIConstantsVariables.VALUE_ACTIVITY_MAIN_MAP_ACTIVITY) {
            SettingFragment2 sf = new SettingFragment2();
            // The transaction is committed asynchronously, so the toolbar is made visible before
            // the replacement has actually run.
            getFragmentManager().beginTransaction().replace(R.id.main_fragment_container, sf).commit();
            mapFragToActivity.getToolBarMainMapActivity().setVisibility(View.VISIBLE);
        }
    }

}
