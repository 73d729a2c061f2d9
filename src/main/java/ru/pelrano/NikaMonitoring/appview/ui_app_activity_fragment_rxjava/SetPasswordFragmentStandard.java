/*
 * Shows a form for creating or changing the account password inside one of two host activities,
 * and hands the accepted value to that host. onAttachToContext stores the activity and context
 * that onCreateView later casts to the host's interfaces, so attachment must happen before the
 * view is built. onCreateView reads the mode and host type from the arguments and wires either the
 * shared toolbar buttons or the fragment's own title-bar buttons. It then picks the create or
 * change layout, which installs the text listeners. Those listeners keep newPassword,
 * confirmNewPassword and key_current_password_correct up to date, and changeUIOnInputedValues uses
 * them to decide whether the complete button is visible.
 */
package ru.pelrano.NikaMonitoring.appview.ui_app_activity_fragment_rxjava;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CallAppFragments;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CreateLoaders;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_ManageToolbarActivity;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.rest_api_javarx.DatabaseRoomAppRegister;
import ru.pelrano.NikaMonitoring.controller.rest_api_javarx.ModelRecordSettingRegistrationProcess;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.controller.util.Utils;

/**
 * Registered as focus listener on the three labels and three inputs, but its onFocusChange body at
 * the end is empty.
 */
public class SetPasswordFragmentStandard extends Fragment implements View.OnFocusChangeListener {
    /**
     * These three are assigned only when the host is the registration activity and stay null
     * otherwise; every use below first checks value_activity_type for that host.
     */
    private I_Fragment_API_REST i_fragment_api_rest;
    private I_Fragment_API_View i_fragment_api_view;
    private I_Fragment_API_Fragment i_fragment_api_fragment;

    /**
     * Assigned only when the host is the main map activity; the methods that call them are guarded
     * by the same value_activity_type check.
     */
    private I_CreateLoaders iCreateLoaders;
    private I_ManageToolbarActivity iManageToolbarActivity;
    private I_CallAppFragments appFragmentChange;

    /**
     * The default 1 holds only when the fragment has no arguments at all, because Bundle.getInt
     * returns 0 for a missing key. A value_activity_type matching neither host constant makes
     * onCreateView start the registration activity instead.
     */
    private int value_mode_fragment = 1;
    private int value_activity_type = 0;

    Context context;

    View viewSetPasswordFragment;

    private LinearLayout llBlockCurrentPassword; // ll_block_current_password
    private LinearLayout llBlockNewPassword; // ll_block_new_password
    private LinearLayout llBlockConfirmNewPassword; // ll_block_confirm_new_password

    private EditText etCurrentPassword;
    private EditText etNewPassword;
    private EditText etNewConfirmPassword;

    private TextView tvCurrentPassword;
    private TextView tvNewPassword;
    private TextView tvConfirmNewPassword;

    private TextView titleSetPasswordFragment;

    TextInputLayout currentPasswordLayout;
    TextInputLayout newPasswordLayout;
    TextInputLayout newConfirmPasswordLayout;

    private RelativeLayout rlBlockManageTitle;
    private ImageView btnComplete;
    private ImageView btnBack;

    InputMethodManager imm;

    /**
     * newPassword and confirmNewPassword hold the latest text from the matching watchers and stay
     * null until that field first changes; thisPasswordIsValid treats null as invalid.
     */
    String currentPassword = null;
    String newPassword = null;
    String confirmNewPassword = null;

    /**
     * key_exists is computed once in onCreateView from the stored account password.
     * key_current_password_correct is recomputed on every edit of the current-password field and
     * starts false.
     */
    private boolean key_exists = false;
    private boolean key_current_password_correct = false;

    Activity activity;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The version guard keeps onAttachToContext from running twice when onAttach(Context)
        // already ran it; older platforms only call this overload.
        if (Build.VERSION.SDK_INT < 23) {
            onAttachToContext(activity);
        }
    }

    /*
     * Called when the Fragment is attached to its parent Activity.
     *
     * @param context
     *          The Activity to attach this Fragment to.
     */
    protected void onAttachToContext(Context context) {
        // The cast throws ClassCastException if the fragment is attached to a context that is not
        // an Activity.
        this.activity = (Activity) context;
        this.context = context;
    }

    /*
     * Called to have the Fragment instantiate its UI view hierarchy.
     *
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        viewSetPasswordFragment = inflater.inflate(R.layout.w_fragment_password_set_standart, container, false);

        currentPasswordLayout = (TextInputLayout) viewSetPasswordFragment.findViewById(R.id.current_password_layout);
        newPasswordLayout = (TextInputLayout) viewSetPasswordFragment.findViewById(R.id.new_password_layout);
        newConfirmPasswordLayout = (TextInputLayout) viewSetPasswordFragment.findViewById(R.id.new_confirm_password_layout);

        // When arguments exist but a key is missing, the field becomes 0 rather than keeping its
        // default.
        Bundle argumentFragment = getArguments();
        if (argumentFragment != null) {
            //request from getArguments()
            value_mode_fragment = argumentFragment.getInt(UIConstantsVariables.BUNDLE_SET_PASSWORD_MODE);
            value_activity_type = argumentFragment.getInt(UIConstantsVariables.BUNDLE_SET_PASSWORD);
        }

        rlBlockManageTitle = (RelativeLayout) viewSetPasswordFragment.findViewById(R.id.rl_block_manage_title);
        btnBack = (ImageView) viewSetPasswordFragment.findViewById(R.id.btn_back);
        titleSetPasswordFragment = (TextView) viewSetPasswordFragment.findViewById(R.id.titleSetPassword);
        btnComplete = (ImageView) viewSetPasswordFragment.findViewById(R.id.btn_complete);
        // The local complete button starts hidden; setNextButton shows it only when
        // changeUIOnInputedValues accepts the input.
        btnComplete.setVisibility(View.GONE);

        // The main map host owns a shared toolbar, so the fragment's own title bar is hidden. The
        // toolbar's back and complete buttons are rebound to this fragment, and the toolbar
        // complete button stays hidden until the passwords pass.
        if (value_activity_type == UIConstantsVariables.VALUE_ACTIVITY_MAIN_MAP_ACTIVITY) {
            iCreateLoaders = (I_CreateLoaders) activity;
            iManageToolbarActivity = (I_ManageToolbarActivity) activity;
            appFragmentChange = (I_CallAppFragments) activity;

            rlBlockManageTitle.setVisibility(View.GONE);
            btnBack.setVisibility(View.GONE);
            btnComplete.setVisibility(View.GONE);
            iManageToolbarActivity.showToolBarActivity();

            ToolbarButtonSettings.getInstance().setToolbarPasswordChangeFragment();

            String titleFragment = context.getResources().getString(R.string.registration_fragment_set_password);
            ToolbarButtonSettings.getInstance().getTextViewTitleTextToolbar().setText(titleFragment);

            ToolbarButtonSettings.getInstance().getViewBtnBackLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nextOperationAfterComplete();
                }
            });

            ToolbarButtonSettings.getInstance().getViewBtnCompleteButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleSaveAndOpenParentFragment();
                }
            });

            ToolbarButtonSettings.getInstance().getViewBtnCompleteButton().setVisibility(View.GONE);

        } else if (value_activity_type == UIConstantsVariables.VALUE_ACTIVITY_START_REGISTRATION_ACTIVITY_RX) {
            i_fragment_api_rest = (I_Fragment_API_REST) activity;
            i_fragment_api_fragment = (I_Fragment_API_Fragment) activity;
            i_fragment_api_view = (I_Fragment_API_View) activity;
            i_fragment_api_view.hideInformationWindow();

            rlBlockManageTitle.setVisibility(View.VISIBLE);

            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nextOperationAfterComplete();
                }
            });
            btnComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleSaveAndOpenParentFragment();
                }
            });

        } else {
            openStartActivityRegistration();
        }

        tvCurrentPassword = (TextView) viewSetPasswordFragment.findViewById(R.id.tv_current_password);
        tvNewPassword = (TextView) viewSetPasswordFragment.findViewById(R.id.tv_new_password);
        tvConfirmNewPassword = (TextView) viewSetPasswordFragment.findViewById(R.id.tv_confirm_new_password);

        tvCurrentPassword.setOnFocusChangeListener(this);
        tvNewPassword.setOnFocusChangeListener(this);
        tvConfirmNewPassword.setOnFocusChangeListener(this);

        // Fonts are applied only when the font manager has loaded them; otherwise the layout's
        // typefaces stay.
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular() != null){
            titleSetPasswordFragment.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvCurrentPassword.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvNewPassword.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvConfirmNewPassword.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        llBlockCurrentPassword = (LinearLayout) viewSetPasswordFragment.findViewById(R.id.ll_block_current_password);
        llBlockNewPassword = (LinearLayout) viewSetPasswordFragment.findViewById(R.id.ll_block_new_password);
        llBlockConfirmNewPassword = (LinearLayout) viewSetPasswordFragment.findViewById(R.id.ll_block_confirm_new_password);

        etCurrentPassword = (EditText) viewSetPasswordFragment.findViewById(R.id.et_current_password);
        etNewPassword = (EditText) viewSetPasswordFragment.findViewById(R.id.et_new_password);
        etNewConfirmPassword = (EditText) viewSetPasswordFragment.findViewById(R.id.et_new_confirm_password);

        etCurrentPassword.setFocusableInTouchMode(true);
        etNewPassword.setFocusableInTouchMode(true);
        etNewConfirmPassword.setFocusableInTouchMode(true);

        etCurrentPassword.setOnFocusChangeListener(this);
        etNewPassword.setOnFocusChangeListener(this);
        etNewConfirmPassword.setOnFocusChangeListener(this);

        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null){
            etCurrentPassword.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            etNewPassword.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            etNewConfirmPassword.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        // True only for a non-null, non-empty stored password.
        key_exists = (Account.getPassword() != null && !Account.getPassword().equals(""))?true:false;

        // Create mode is forced by the argument. Otherwise the change form appears only if a
        // password is stored. For example, a non-create mode with an empty stored password falls
        // back to create mode, hiding the current-password block.
        if (value_mode_fragment == UIConstantsVariables.VALUE_SET_PASSWORD_MODE_CREATE_PASSWORD){
            setModeCreatePassword();
        } else if (key_exists){
            setModeChangePassword();
        } else {
            setModeCreatePassword();
        }


        // Records in a static shared field that the set-password screen is the current
        // registration fragment.
        UIConstantsVariables.FRAGMENT_CURRENT_REGISTRATION_FRAGMENT = UIConstantsVariables.FRAGMENT_SET_PASSWORD;

        return viewSetPasswordFragment;
    }


    /**
     * Starts StartRegistrationActivityRx using the host activity as the launching context.
     */
    private void openStartActivityRegistration(){
        Intent intentWelcomeActivity = new Intent(activity,StartRegistrationActivityRx.class);
        startActivity(intentWelcomeActivity);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, the host window's soft input state is set to hidden.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    @Override
    public void onPause() {
        super.onPause();
        // With the registration host, each pause writes a record keyed "registration_fragment" to
        // the register database. Its value is the decimal string of FRAGMENT_SET_PASSWORD, built
        // by concatenating the int with an empty string.
        if (value_activity_type == UIConstantsVariables.VALUE_ACTIVITY_START_REGISTRATION_ACTIVITY_RX){
            String modelInfo;
            ModelRecordSettingRegistrationProcess modelRecordSettingRegistrationProcess = new ModelRecordSettingRegistrationProcess();
            modelRecordSettingRegistrationProcess.setKey_field("registration_fragment");
            modelInfo = ""+UIConstantsVariables.FRAGMENT_SET_PASSWORD;
            modelRecordSettingRegistrationProcess.setResult_field(modelInfo);

            DatabaseRoomAppRegister.getInstance(context).inserdRecord(modelRecordSettingRegistrationProcess);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard and forces the decor view to redraw once the fragment is no longer
        // visible.
        Utils.hideKeyboard(activity);
        activity.getWindow().getDecorView().invalidate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the registration host's wait mode when the fragment is destroyed.
        if (value_activity_type == UIConstantsVariables.VALUE_ACTIVITY_START_REGISTRATION_ACTIVITY_RX){
            i_fragment_api_view.hideWaitMode();
        }

    }

    /*
    Проверка введённого текущего пароля с сохранённым паролем аккаунта
     */

    private boolean checkInputedCurrentPassword(String fieldCedulaTextInput){
        // Surrounding spaces are trimmed before comparing, so typing " abcd " matches a stored
        // "abcd". The outcome is also cached in key_current_password_correct, which
        // changeUIOnInputedValues and the confirm field's done action read.
        fieldCedulaTextInput = fieldCedulaTextInput.trim();
        key_current_password_correct = (fieldCedulaTextInput != null && Account.getPassword() != null && fieldCedulaTextInput.equals(Account.getPassword()))?true:false;
        return key_current_password_correct;

    }

    /**
     * Focus is requested at once, but showSoftInput is posted 200 ms later on the field's message
     * queue. It uses the context saved in onAttachToContext.
     */
    private void setFocusToEditTextForCurrentPassword(){
        //автоматом переходим в поле для ввода пароля
        etCurrentPassword.requestFocus();
        etCurrentPassword.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(etCurrentPassword, 0);
            }
        },200);


    }
    /**
     * Installed only in change mode, so in create mode key_current_password_correct is never
     * updated and stays false.
     */
    private void configureEditTextForCurrentPassword(){
        etCurrentPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Masking with IME_MASK_ACTION keeps only the action part of actionId, dropping
                // option flags. Done moves focus to the new-password field, and returning false
                // leaves the editor's default handling in place.
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_NEXT:
                        Log.d("PASSWORD"," EditorInfo.IME_ACTION_NEXT ");
                        break;
                    case EditorInfo.IME_ACTION_DONE:
                        Log.d("PASSWORD"," EditorInfo.IME_ACTION_DONE ");
                        etNewPassword.setFocusable(true);
                        etNewPassword.requestFocus();
                        break;
                }
                return false;
            }
        });

        etCurrentPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Skipped when the stored password is empty. The log call and the if each run
                // checkInputedCurrentPassword, both setting the same flag.
                if (!Account.getPassword().equals("")){
                    Log.d("PASSWORD","checkInputedCurrentPassword(charSequence.toString())="+checkInputedCurrentPassword(charSequence.toString()));
                    if (checkInputedCurrentPassword(charSequence.toString())){
                        currentPasswordLayout.setErrorEnabled(false);
                    } else {
                        // On a mismatch only the local complete button is hidden here; the call
                        // below then recomputes button visibility for either host with the updated
                        // flag.
                        currentPasswordLayout.setErrorEnabled(true);
                        currentPasswordLayout.setError(getResources().getString(R.string.set_password_fragment_current_password));
                        btnComplete.setVisibility(View.GONE);
                    }
                    changeUIOnInputedValues(newPassword, confirmNewPassword);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {}
            @Override
            public void afterTextChanged(Editable arg0) {}
        });

        // On delete key-down the last character is removed by hand, the text reset and the cursor
        // moved to the end. Returning true stops the default delete from also removing a
        // character, and an empty field consumes the key with no change. setText fires the text
        // watcher above, so validation reruns. Deletion is always from the end, whatever the
        // cursor position.
        etCurrentPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String textInFieldCedula = etCurrentPassword.getText().toString();
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (textInFieldCedula.length()>0){
                        textInFieldCedula = textInFieldCedula.substring(0,textInFieldCedula.length()-1);
                        etCurrentPassword.setText(textInFieldCedula, TextView.BufferType.EDITABLE);
                        etCurrentPassword.setSelection(etCurrentPassword.getText().length());
                        return true;
                    } else {
                        return true;
                    }

                }
                return false;
            }
        });
    }

    /**
     * Shows all three blocks, focuses the current-password field and installs listeners on all
     * three inputs.
     */
    public void setModeChangePassword(){
        llBlockCurrentPassword.setVisibility(View.VISIBLE);
        llBlockNewPassword.setVisibility(View.VISIBLE);
        llBlockConfirmNewPassword.setVisibility(View.VISIBLE);
        etCurrentPassword.setFocusable(true);



        setFocusToEditTextForCurrentPassword();
        configureEditTextForCurrentPassword();
        configureEditTextForPasswordFirstInput();
        configureEditTextForPasswordConfirmation();
    }

    /**
     * Requires a length strictly greater than MIN_LENGTH_PASSWORD_INPUT: with a minimum of N, a
     * password of exactly N characters is rejected and one of N+1 accepted.
     */
    private boolean thisPasswordIsValid(String passwordValue){
        if (passwordValue == null ){
            return false;
        }
        return (!passwordValue.isEmpty() && passwordValue.length() > UIConstantsVariables.MIN_LENGTH_PASSWORD_INPUT);
    }

    /**
     * Hides the current-password block and installs listeners only on the new and confirm fields.
     * changeUIOnInputedValues still enables completion here, either through the create-mode check
     * or because key_exists is false.
     */
    private void setModeCreatePassword(){
        llBlockCurrentPassword.setVisibility(View.GONE);
        llBlockNewPassword.setVisibility(View.VISIBLE);
        llBlockConfirmNewPassword.setVisibility(View.VISIBLE);


        setFocusToEditTextForPasswordFirstInput();
        configureEditTextForPasswordFirstInput();
        configureEditTextForPasswordConfirmation();
    }

    /**
     * Same delayed keyboard display as the current-password helper, aimed at the new-password
     * field.
     */
    private void setFocusToEditTextForPasswordFirstInput(){
        //автоматом переходим в поле для ввода нового пароля
        etNewPassword.requestFocus();
        etNewPassword.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(etNewPassword, 0);
            }
        },200);
    }
    private void configureEditTextForPasswordFirstInput(){
        etNewPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_NEXT:
                        Log.d("PASSWORD"," EditorInfo.IME_ACTION_NEXT ");
                        break;
                    case EditorInfo.IME_ACTION_DONE:
                        Log.d("PASSWORD"," EditorInfo.IME_ACTION_DONE ");
                        // Done moves focus to the confirmation field only when the new password
                        // already passes the length rule; otherwise focus stays.
                        if (thisPasswordIsValid(newPassword)){
                            etNewConfirmPassword.setFocusable(true);
                            etNewConfirmPassword.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        etNewPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The shared field is updated before validation, so later checks see the new text.
                // changeUIOnInputedValues runs after the branch in both cases, twice on the valid
                // path.
                newPassword = charSequence.toString();
                Log.d("PASSWORD","etNewPassword.addTextChangedListener");
                if (thisPasswordIsValid(newPassword)){
                    newPasswordLayout.setErrorEnabled(false);
                    changeUIOnInputedValues(newPassword, confirmNewPassword);
                } else {
                    newPasswordLayout.setErrorEnabled(true);
                    newPasswordLayout.setError(getResources().getString(R.string.registration_entern_in_password_less_four));
                }
                changeUIOnInputedValues(newPassword, confirmNewPassword);
            }
            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {}
            @Override
            public void afterTextChanged(Editable arg0) {}
        });

        // Same manual end-of-text delete handling as on the current-password field.
        etNewPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String textInFieldCedula = etNewPassword.getText().toString();
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (textInFieldCedula.length()>0){
                        textInFieldCedula = textInFieldCedula.substring(0,textInFieldCedula.length()-1);
                        etNewPassword.setText(textInFieldCedula, TextView.BufferType.EDITABLE);
                        etNewPassword.setSelection(etNewPassword.getText().length());
                        return true;
                    } else {
                        return true;
                    }

                }
                return false;
            }
        });
    }

    /**
     * Done on the confirmation field submits only under the same rule that shows the complete
     * button. The passwords must be valid and equal, and the mode must be create, no password
     * stored, or the current password matched.
     */
    private void configureEditTextForPasswordConfirmation(){
        etNewConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_NEXT:
                        Log.d("PASSWORD"," EditorInfo.IME_ACTION_NEXT ");
                        break;
                    case EditorInfo.IME_ACTION_DONE:
                        Log.d("PASSWORD"," EditorInfo.IME_ACTION_DONE ");
                        if (newPasswordsAreCorrectAndEqual()
                                && (value_mode_fragment == UIConstantsVariables.VALUE_SET_PASSWORD_MODE_CREATE_PASSWORD
                                || !key_exists || key_current_password_correct)){
                            handleSaveAndOpenParentFragment();
                        }
                        break;
                }
                return false;
            }
        });

        etNewConfirmPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The length error set here is replaced by the mismatch message whenever
                // changeUIOnInputedValues finds the pair not valid-and-equal. A short confirmation
                // therefore ends up showing the mismatch text.
                confirmNewPassword = charSequence.toString();
                if (thisPasswordIsValid(confirmNewPassword)){
                    newConfirmPasswordLayout.setErrorEnabled(false);
                } else {
                    newConfirmPasswordLayout.setErrorEnabled(true);
                    newConfirmPasswordLayout.setError(getResources().getString(R.string.registration_entern_in_password_less_four));
                }
                changeUIOnInputedValues(newPassword, confirmNewPassword);
            }
            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {}
            @Override
            public void afterTextChanged(Editable arg0) {}
        });

        // Same manual end-of-text delete handling as the other two fields.
        etNewConfirmPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String textInFieldCedula = etNewConfirmPassword.getText().toString();
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (textInFieldCedula.length()>0){
                        textInFieldCedula = textInFieldCedula.substring(0,textInFieldCedula.length()-1);
                        etNewConfirmPassword.setText(textInFieldCedula, TextView.BufferType.EDITABLE);
                        etNewConfirmPassword.setSelection(etNewConfirmPassword.getText().length());
                        return true;
                    } else {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Picks the toolbar complete button for the main map host and the local one for the
     * registration host; any other host type changes nothing.
     */
    private void setNextButton(boolean stateButton){
        if (stateButton){
            if (value_activity_type == UIConstantsVariables.VALUE_ACTIVITY_MAIN_MAP_ACTIVITY) {
                ToolbarButtonSettings.getInstance().getViewBtnCompleteButton().setVisibility(View.VISIBLE);
            }else if (value_activity_type == UIConstantsVariables.VALUE_ACTIVITY_START_REGISTRATION_ACTIVITY_RX){
                btnComplete.setVisibility(View.VISIBLE);
            }
        } else {
            if (value_activity_type == UIConstantsVariables.VALUE_ACTIVITY_MAIN_MAP_ACTIVITY) {
                ToolbarButtonSettings.getInstance().getViewBtnCompleteButton().setVisibility(View.GONE);
            }else if (value_activity_type == UIConstantsVariables.VALUE_ACTIVITY_START_REGISTRATION_ACTIVITY_RX){
                btnComplete.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Both validity checks run before equals, so newPassword is non-null when it is compared.
     */
    private boolean newPasswordsAreCorrectAndEqual() {
        if (thisPasswordIsValid(newPassword) && thisPasswordIsValid(confirmNewPassword) && newPassword.equals(confirmNewPassword)) {
            return true;
        } else {
            return false;
        }
    }

    /*
    Изменить интерфейс в случае корректного введённого пароля
     */
    private void changeUIOnInputedValues(String new_password,String new_password_confirmation){
        if (newPasswordsAreCorrectAndEqual()){
            if (value_mode_fragment == UIConstantsVariables.VALUE_SET_PASSWORD_MODE_CREATE_PASSWORD){
                setNextButton(true);
            } else {
                if (key_exists){
                    setNextButton(key_current_password_correct);
                } else {
                    setNextButton(true);
                }
            }
            newConfirmPasswordLayout.setErrorEnabled(false);
        } else {
            setNextButton(false);

            newConfirmPasswordLayout.setErrorEnabled(true);
            newConfirmPasswordLayout.setError(getResources().getString(R.string.registration_entern_in_password_confirm_password_incorrect));
        }
    }

    /*
    Переход к следующему фрагменту по кнопке вправо
    - установить новый пароль
    - назад
     */
    private void handleSaveAndOpenParentFragment(){
        // This method does not check the input itself; its callers allow it only when the button
        // is visible or the confirmation's done rule passes. The value is first stored as the
        // account's temporary password.
        Account.setTempPasswordAccount(confirmNewPassword);
        if (value_activity_type == UIConstantsVariables.VALUE_ACTIVITY_START_REGISTRATION_ACTIVITY_RX){
            // The registration host receives the new password through its REST interface.
            i_fragment_api_rest.setNewPasswordUser(confirmNewPassword);

        } else if (value_activity_type == UIConstantsVariables.VALUE_ACTIVITY_MAIN_MAP_ACTIVITY) {
            // The main map host starts a loader with the new password and then returns to the
            // settings screen.
            iCreateLoaders.loaderStart_setPassword(confirmNewPassword);
            openSettingFragment();
        }
    }
    /**
     * Back handling: the registration host gets setUserFragment(null), while the main map host
     * returns to settings.
     */
    private void nextOperationAfterComplete(){
        if (value_activity_type == UIConstantsVariables.VALUE_ACTIVITY_START_REGISTRATION_ACTIVITY_RX){
            i_fragment_api_fragment.setUserFragment(null);
        } else if (value_activity_type == UIConstantsVariables.VALUE_ACTIVITY_MAIN_MAP_ACTIVITY) {
            openSettingFragment();
        }
    }

    /**
     * Only for the main map host: asks it to open the settings fragment with a null argument, then
     * shows the shared toolbar.
     */
    private void openSettingFragment(){
        if (value_activity_type == UIConstantsVariables.VALUE_ACTIVITY_MAIN_MAP_ACTIVITY) {
            appFragmentChange.callOpenSettingFragment2(null);
            ToolbarButtonSettings.getInstance().showToolBarActivity();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

}
