/*
 * Login screen of the registration flow, with login and password fields, a sign-in button, a back
 * button to the welcome screen and a password-recovery button that opens the phone screen.
 * onSignIn checks that both fields are non-empty and that the password is long enough, and shows
 * an information window otherwise. Valid input is stored in Account and passed to the host's REST
 * interface. Key listeners move focus from login to password on Enter, submit on Enter in the
 * password field, and trim characters on Delete by hand. On pause it saves this screen as the
 * current registration step.
 */
package ru.pelrano.NikaMonitoring.appview.ui_app_activity_fragment_rxjava;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.controller.rest_api_javarx.DatabaseRoomAppRegister;
import ru.pelrano.NikaMonitoring.controller.rest_api_javarx.ModelRecordSettingRegistrationProcess;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;

public class EnterInFragment extends Fragment implements View.OnClickListener{
    Activity activity;
    Context context;
    I_Fragment_API_REST i_fragment_api_rest;
    I_Fragment_API_Fragment i_fragment_api_fragment;
    I_Fragment_API_View i_fragment_api_view;
    EditText etInputLogin, etInputPassword;
    ImageView btnBack;
    TextView titleFragment, btnRecoveryPassword, btnEnter;



    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /*
     * Deprecated in API 23
     */
    @SuppressWarnings("deprecation")
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Skipped from API 23, where onAttach(Context) already calls onAttachToContext; this
        // avoids a second run.
        if (Build.VERSION.SDK_INT < 23) {
            onAttachToContext(activity);
        }
    }

    protected void onAttachToContext(Context context) {
        // The casts require the host Activity to implement all three interfaces; otherwise
        // attaching throws ClassCastException.
        activity = (Activity) context;
        i_fragment_api_rest   = (I_Fragment_API_REST)activity;
        i_fragment_api_fragment   = (I_Fragment_API_Fragment)activity;
        i_fragment_api_view   = (I_Fragment_API_View)activity;
        this.context = context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;
        view = inflater.inflate(R.layout.w_fragment_in_enter, container, false);

        titleFragment      = view.findViewById(R.id.titleSignInFragment);
        btnBack        = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        etInputLogin  = view.findViewById(R.id.et_input_login);
        etInputPassword  = view.findViewById(R.id.et_input_password);
        btnRecoveryPassword  = view.findViewById(R.id.btn_recovery_password);
        btnRecoveryPassword.setOnClickListener(this);
        btnEnter  = view.findViewById(R.id.btn_enter);
        btnEnter.setOnClickListener(this);

        if(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular() != null) {
            etInputLogin.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            etInputPassword.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnRecoveryPassword.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnEnter.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            titleFragment.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        // Marks this screen as current in shared static state and closes any open information
        // window.
        UIConstantsVariables.FRAGMENT_CURRENT_REGISTRATION_FRAGMENT = UIConstantsVariables.FRAGMENT_SET_ENTER_IN;
        i_fragment_api_view.hideInformationWindow();

        // Login is configured first, and that also requests focus and the soft keyboard for it.
        configureEditViewForLogin();

        configureEditViewForPassword();


        return view;
    }

    private void configureEditViewForPassword() {
        etInputPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if(keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if(keyCode == KeyEvent.KEYCODE_ENTER) {
                        // Enter submits whatever both fields hold, and onSignIn does the
                        // validation; the method then returns false, so Enter is not consumed.
                        onSignIn(etInputLogin.getText().toString(), etInputPassword.getText().toString());
                    }
                }

                // Delete trims the last character by hand on key-down only and consumes the key.
                if (keyCode == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    String mStr;
                    mStr = etInputPassword.getText().toString();
                    if(mStr.length()<=0) {
                        return false;
                    }
                    mStr = mStr.substring(0, mStr.length()-1);
                    etInputPassword.setText(mStr, TextView.BufferType.EDITABLE);
                    etInputPassword.setSelection(etInputPassword.getText().length());
                    return true;
                }
                return false;
            }
        });
    }

    private void setFocusToLogin() {
        etInputLogin.requestFocus();
        // The keyboard request is posted to the view's queue to run 200 ms later, after
        // onCreateView has returned the layout, rather than running now.
        etInputLogin.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager)
                        context.getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(etInputLogin, 0);
            }
        }, 200);

    }

    private void configureEditViewForLogin() {
        setFocusToLogin();


        etInputLogin.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                String mStr;
                mStr = etInputLogin.getText().toString();
                if(keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if(keyCode == KeyEvent.KEYCODE_ENTER) {
                        // Enter with a non-empty login moves focus to the password and consumes
                        // the key; with an empty login the key is left to default handling.
                        if(etInputLogin.getText().toString().length()>0) {
                            etInputPassword.requestFocus();
                            return true;
                        }else{
                            return false;
                        }
                    }
                }

                if (keyCode == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // Unlike the password field, Delete on an empty login is still consumed
                    // (returns true).
                    if(mStr.length()<=0) {
                        return true;
                    }
                    // Always the last character is removed and the cursor is put at the end,
                    // wherever the cursor was before.
                    mStr = mStr.substring(0, mStr.length()-1);
                    etInputLogin.setText(mStr, TextView.BufferType.EDITABLE);
                    etInputLogin.setSelection(etInputLogin.getText().length());
                    return true;
                }
                return false;
            }
        });

        etInputLogin.addTextChangedListener(new TextWatcher() {

            /**
             * Call when text into field will be changed
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            /**
             * Call when text into field is changed
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etInputLogin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Masking with IME_MASK_ACTION keeps only the action bits, so extra flags in
                // actionId do not break the switch. Done moves focus to the password and Next only
                // logs; returning false lets the default editor action still run.
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_NEXT:
                        Log.d("PASSWORD", " EditorInfo.IME_ACTION_NEXT ");
                        break;
                    case EditorInfo.IME_ACTION_DONE:
                        etInputPassword.setFocusable(true);
                        etInputPassword.requestFocus();
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        ModelRecordSettingRegistrationProcess modelRecordSettingRegistrationProcess = new ModelRecordSettingRegistrationProcess();
        // Uses the same "registration_fragment" key that CodePhoneFragment writes, here with this
        // screen's id.
        modelRecordSettingRegistrationProcess.setKey_field("registration_fragment");
        modelRecordSettingRegistrationProcess.setResult_field(""+UIConstantsVariables.FRAGMENT_SET_ENTER_IN);
        DatabaseRoomAppRegister.getInstance(context).inserdRecord(modelRecordSettingRegistrationProcess);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the wait indicator, which onSignIn leaves on after a valid request.
        i_fragment_api_view.hideWaitMode();
    }

    @Override
    public void onClick(View view) {
        // Back returns to the welcome screen, recovery opens the phone screen, and enter runs the
        // same sign-in as Enter in the password field.
        switch (view.getId()){
            case R.id.btn_back:
                i_fragment_api_fragment.startWelcomeFragment(null);
                break;
            case R.id.btn_enter:
                onSignIn(etInputLogin.getText().toString(), etInputPassword.getText().toString());
                break;
            case R.id.btn_recovery_password:
                i_fragment_api_fragment.setPhoneFragment(null);
                break;
            default:
                break;
        }
    }

    public void onSignIn(String login, String password) {
        // Wait mode is shown first, so every early return below must hide it before showing its
        // message.
        i_fragment_api_view.showWaitMode();

        // Empty strings are rejected, but input is not trimmed, so a login of a single space
        // passes.
        if(    (login!=null && password!=null)
                &&
                (!login.equals("") && !password.equals(""))
        ) {

            // Passwords shorter than UIConstantsVariables.MIN_LENGTH_PASSWORD are rejected before
            // any request is made.
            if(password.length()<UIConstantsVariables.MIN_LENGTH_PASSWORD ) {
                i_fragment_api_view.hideWaitMode();
                i_fragment_api_view.showInformationWindow(getResources().getString(R.string.registration_entern_in_password_less_four), UIConstantsVariables.START_REGISTRATION_INWORNATION_WINDOW_INTERNET_ERROR_INPUT_LOGIN_PASSWORD);
                return;
            }

            // Credentials are stored in Account before the request, and on this path wait mode
            // stays on.
            Account.setLogin(login);
            Account.setPassword(password);
            i_fragment_api_rest.signInLoginPassword(login, password);

        }else{
            i_fragment_api_view.hideWaitMode();
            i_fragment_api_view.showInformationWindow(getResources().getString(R.string.registration_enter_in_login_password_null), UIConstantsVariables.START_REGISTRATION_INWORNATION_WINDOW_INTERNET_ERROR_INPUT_LOGIN_PASSWORD);
            // After the error, focus goes to the password field even when the empty field is the
            // login.
            etInputPassword.requestFocus();
            return;
        }
    }

}
