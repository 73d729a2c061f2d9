/*
 * Shows a PIN-entry lock panel. Digit buttons build a code of up to
 * UIConstantsVariables.INPUTED_PIN_CODE_LENGTH characters, and four marker buttons light up, one
 * per entered character. A full code is compared with the code stored through DatabaseManager: a
 * match either opens the main map flow or signs in through the host, depending on
 * UIConstantsVariables.KEY_IS_ALIVE, and a mismatch clears the input and shows a toast. When the
 * sensor is ready and fingerprint use is enabled in the database, onCreateView also builds a
 * keystore-backed AES cipher and starts fingerprint authentication with a FingerSensorHandler
 * given this fragment, which onDestroyView cancels. The host activity must implement the three
 * I_Fragment_API interfaces bound in onAttachToContext, because every navigation and sign-in step
 * goes through them.
 */
package ru.pelrano.NikaMonitoring.appview.ui_app_activity_fragment_rxjava;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.BaseUtilFragment;
import ru.pelrano.NikaMonitoring.controller.database.DatabaseManager;
import ru.pelrano.NikaMonitoring.controller.fingerprint.UtilsFingerprint;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;

public class ScreenBlockPanelFragment extends BaseUtilFragment implements View.OnClickListener{

    Activity activity;
    Context context;
    /**
     * The host activity is cast to each interface. These fields stay null until onAttachToContext
     * runs, so clicks and onCreateView depend on the fragment having been attached first.
     */
    I_Fragment_API_REST i_fragment_api_rest;
    I_Fragment_API_Fragment i_fragment_api_fragment;
    I_Fragment_API_View i_fragment_api_view;


    private ImageView btnImageBack, btnImageComplete;
    private TextView tvExitFragment;
    private Button btnNumber01, btnNumber02, btnNumber03, btnNumber04, btnNumber05, btnNumber06, btnNumber07, btnNumber08, btnNumber09;
    private Button btnNumber00, btnDeleteNumber, btnNumberFingerprint;
    private Button btnMarkerNumber01, btnMarkerNumber02, btnMarkerNumber03, btnMarkerNumber04;
    /**
     * Digits entered so far. It never grows past INPUTED_PIN_CODE_LENGTH because
     * addSymbolToPinCode stops appending at that length. As a field of a retained fragment it
     * survives configuration changes while the views are rebuilt.
     */
    private String pinCodeInput = "";
    /**
     * Handle for the running fingerprint authentication. It is non-null only between a successful
     * start in onCreateView and onDestroyView.
     */
    private CancellationSignal cancellationSignal;
    TextView titleInputPinCode;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // On API 23 and above this is the path that binds the host interfaces.
        this.onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 only this overload binds the host. Newer levels are left to
        // onAttach(Context), so the binding runs once per attach.
        if (Build.VERSION.SDK_INT < 23) {
            this.onAttachToContext(activity);
        }
    }

    protected void onAttachToContext(Context context) {

        // Each cast throws ClassCastException if the host does not implement that interface, so a
        // wrong host fails at attach rather than at the first click.
        activity = (Activity)context;
        i_fragment_api_rest = (I_Fragment_API_REST) activity;
        i_fragment_api_fragment = (I_Fragment_API_Fragment) activity;
        i_fragment_api_view =  (I_Fragment_API_View) activity;
    }

    //Called to do initial creation of a fragment.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Because the instance is kept, onCreateView runs again for each new view. It then starts
        // a fresh fingerprint session after onDestroyView has cancelled the old one.
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }

    //Called to have the fragment instantiate its user interface view.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.panel_block_input_pin_code, container, false);

        btnImageBack = (ImageView) view.findViewById(R.id.btn_back);
        btnImageComplete = (ImageView) view.findViewById(R.id.btn_complete);

        btnImageBack.setOnClickListener(this);
        // The back and complete icons are hidden and disabled, so on this panel the exit text is
        // the visible way back to the welcome screen.
        btnImageBack.setVisibility(View.GONE);
        btnImageBack.setEnabled(false);

        btnImageComplete.setOnClickListener(this);
        btnImageComplete.setVisibility(View.GONE);
        btnImageComplete.setEnabled(false);

        tvExitFragment = (TextView) view.findViewById(R.id.tv_exitFragment);
        tvExitFragment.setOnClickListener(this);
        titleInputPinCode = (TextView) view.findViewById(R.id.titleInputPinCodeBlock);

        btnNumber01 = (Button) view.findViewById(R.id.btn_number_01);
        btnNumber01.setOnClickListener(this);

        btnNumber02 = (Button) view.findViewById(R.id.btn_number_02);
        btnNumber02.setOnClickListener(this);

        btnNumber03 = (Button) view.findViewById(R.id.btn_number_03);
        btnNumber03.setOnClickListener(this);

        btnNumber04 = (Button) view.findViewById(R.id.btn_number_04);
        btnNumber04.setOnClickListener(this);

        btnNumber05 = (Button) view.findViewById(R.id.btn_number_05);
        btnNumber05.setOnClickListener(this);

        btnNumber06 = (Button) view.findViewById(R.id.btn_number_06);
        btnNumber06.setOnClickListener(this);

        btnNumber07 = (Button) view.findViewById(R.id.btn_number_07);
        btnNumber07.setOnClickListener(this);

        btnNumber08 = (Button) view.findViewById(R.id.btn_number_08);
        btnNumber08.setOnClickListener(this);

        btnNumber09 = (Button) view.findViewById(R.id.btn_number_09);
        btnNumber09.setOnClickListener(this);

        btnNumber00 = (Button) view.findViewById(R.id.btn_number_00);
        btnNumber00.setOnClickListener(this);

        btnNumberFingerprint = (Button) view.findViewById(R.id.btn_number_fingerprint);
        // Hidden and given no click listener. It becomes visible only once fingerprint
        // authentication has been started below.
        btnNumberFingerprint.setVisibility(View.GONE);
        btnNumberFingerprint.setEnabled(false);

        btnDeleteNumber = (Button) view.findViewById(R.id.btn_delete_number);
        btnDeleteNumber.setOnClickListener(this);

        btnMarkerNumber01 = (Button) view.findViewById(R.id.btn_marker_number_01);
        btnMarkerNumber02 = (Button) view.findViewById(R.id.btn_marker_number_02);
        btnMarkerNumber03 = (Button) view.findViewById(R.id.btn_marker_number_03);
        btnMarkerNumber04 = (Button) view.findViewById(R.id.btn_marker_number_04);

        // Typefaces are applied only when the shared font has loaded; otherwise the layout's
        // default font stays.
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular()!= null) {

            tvExitFragment.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            titleInputPinCode.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());

            btnNumber01.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnNumber02.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnNumber03.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnNumber04.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnNumber05.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnNumber06.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnNumber07.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnNumber08.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnNumber09.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnNumber00.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        // Вход по отпечатку пальца
        if (UIConstantsVariables.ANDROID_DEVICES_CONTAIN_FINGER_PRINT_SENSOR && UIConstantsVariables.ANDROID_DEVICES_FINGERPRINT_STATUS.equals(UtilsFingerprint.mSensorState.READY)) {

            // Sensor presence and readiness come from static flags, while the user's choice to use
            // the fingerprint comes from the database. All three must hold before any key work
            // starts.
            boolean useFingerPrint = DatabaseManager.getInstance(getActivity()).getUseFingerPrint();
            if (useFingerPrint) {

                FingerprintManager fingerprintManager = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);
                // FingerprintManager and KeyGenParameterSpec exist from API 23 (M), so older
                // devices go straight to the plain PIN panel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    KeyStore keyStore;
                    Cipher cipher;

                    try {

                        keyStore = KeyStore.getInstance("AndroidKeyStore");
                        KeyGenerator keyGenerator = null;

                        try {
                            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                        } catch (Exception ex) {

                        }

                        // The Android keystore must be loaded, here with a null parameter, before
                        // keys can be generated in it or read from it.
                        keyStore.load(null);

                        // Generates an AES key under UIConstantsVariables.KEY_NAME for CBC with
                        // PKCS7 padding. setUserAuthenticationRequired(true) makes the key usable
                        // only after the user authenticates, which the fingerprint match supplies
                        // through the CryptoObject.
                        keyGenerator.init(new KeyGenParameterSpec.Builder(UIConstantsVariables.KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                                .setUserAuthenticationRequired(true)
                                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                                .build());

                        keyGenerator.generateKey();

                        // The cipher transformation must match the block mode and padding the key
                        // was generated with, or cipher.init below fails.
                        cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                                + KeyProperties.BLOCK_MODE_CBC + "/"
                                + KeyProperties.ENCRYPTION_PADDING_PKCS7);

                    } catch (Exception ex) {
                        // Any failure in key or cipher setup drops the fingerprint path. The wait
                        // window is hidden and the PIN panel is returned with the fingerprint
                        // button still hidden.
                        i_fragment_api_view.hideInformationWindow();
                        return view;
                    }

                    try {

                        keyStore.load(null);
                        // Reads back the key just generated. A cipher initialised for encryption
                        // with it is what the CryptoObject wraps for authentication.
                        SecretKey key = (SecretKey) keyStore.getKey(UIConstantsVariables.KEY_NAME, null);

                        cipher.init(Cipher.ENCRYPT_MODE, key);

                    } catch (Exception ex) {
                        i_fragment_api_view.hideInformationWindow();
                        return view;
                    }

                    FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);

                    // A new signal is created per view and kept in the field so onDestroyView can
                    // stop the sensor when that view goes away.
                    cancellationSignal = new CancellationSignal();

                    FingerSensorHandler fingerSensorHandler = new FingerSensorHandler(getActivity(), this);

                    btnNumberFingerprint.setVisibility(View.VISIBLE);

                    // With flags 0 and a null Handler, results are delivered on the main thread to
                    // FingerSensorHandler.
                    fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, fingerSensorHandler, null);
                }
            }
        }

        // This is reached whenever no setup step failed, including when fingerprint is off or
        // unsupported. Together with the two early returns, it means the wait window is closed in
        // every outcome of onCreateView.
        i_fragment_api_view.hideInformationWindow();

        return view;
    }

    //Called when the Fragment is visible to the user.
    @Override
    public void onStart() {
        super.onStart();
    }

    //Called when the fragment is visible to the user and actively running.
    @Override
    public void onResume() {
        super.onResume();
    }

    //Called when the Fragment is no longer resumed.
    @Override
    public void onPause() {
        super.onPause();
    }

    //Called when the Fragment is no longer started.
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops the pending authentication, so the sensor is not left listening for a
        // view that no longer exists. Clearing the field prevents a second cancel of the same
        // signal.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
        super.onDestroyView();
    }

    //Called when the fragment is no longer in use.
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // Back and exit both lead to the welcome screen. Each digit appends and then redraws the
        // markers; delete removes one character and then redraws. Views without a case here do
        // nothing.
        switch (v.getId()) {

            case R.id.btn_back :
            {
                i_fragment_api_fragment.startWelcomeFragment(null);
                break;
            }

            case R.id.tv_exitFragment : {

                i_fragment_api_fragment.startWelcomeFragment(null);
                break;
            }

            case R.id.btn_number_01 : {

                addSymbolToPinCode("1");
                showInputConfirmationCode(pinCodeInput);

                break;
            }

            case R.id.btn_number_02 : {

                addSymbolToPinCode("2");
                showInputConfirmationCode(pinCodeInput);

                break;
            }

            case R.id.btn_number_03 : {

                addSymbolToPinCode("3");
                showInputConfirmationCode(pinCodeInput);

                break;
            }

            case R.id.btn_number_04 : {

                addSymbolToPinCode("4");
                showInputConfirmationCode(pinCodeInput);

                break;
            }

            case R.id.btn_number_05 : {

                addSymbolToPinCode("5");
                showInputConfirmationCode(pinCodeInput);

                break;
            }

            case R.id.btn_number_06 : {

                addSymbolToPinCode("6");
                showInputConfirmationCode(pinCodeInput);

                break;
            }

            case R.id.btn_number_07 : {

                addSymbolToPinCode("7");
                showInputConfirmationCode(pinCodeInput);

                break;
            }

            case R.id.btn_number_08 : {

                addSymbolToPinCode("8");
                showInputConfirmationCode(pinCodeInput);

                break;
            }

            case R.id.btn_number_09 : {

                addSymbolToPinCode("9");
                showInputConfirmationCode(pinCodeInput);

                break;
            }

            case R.id.btn_number_00 : {

                addSymbolToPinCode("0");
                showInputConfirmationCode(pinCodeInput);

                break;
            }

            case R.id.btn_delete_number : {

                deleteSymbolToPinCode();
                showInputConfirmationCode(pinCodeInput);

                break;
            }
        }
    }

    /**
     * Called only from addSymbolToPinCode once the code reaches full length. A null stored code
     * never matches, since String.equals(null) is false. On a match pinCodeInput stays full, so a
     * further digit press does not append but runs this check again.
     */
    private void checkInputedPinCode(String inputPinCode) {

        String pinCodeDatabase = DatabaseManager.getInstance(getActivity()).getPinCode();

        if (inputPinCode.equals(pinCodeDatabase)) {

            // KEY_IS_ALIVE chooses between going straight to the main map and signing in first
            // through the host's REST interface.
            if (UIConstantsVariables.KEY_IS_ALIVE) {

                i_fragment_api_fragment.getFromStartRegistrationToMainMapActivity();

            } else {

                // Вход в систему
                i_fragment_api_rest.signInLoginPassword(null, null);  // Явные параметры не требуется
            }

        } else {

            // Clearing here, before onClick redraws, turns every marker back off after a wrong
            // code.
            pinCodeInput = "";
            Toast.makeText(getActivity(), getResources().getString(R.string.incorrect_pin_code), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Appends one digit while below INPUTED_PIN_CODE_LENGTH, then checks the code once the length
     * is exactly reached. If the length were 4, pressing 1, 2, 3, 4 would trigger the check on the
     * fourth press.
     */
    private void  addSymbolToPinCode(String input) {

        if (pinCodeInput.length() < UIConstantsVariables.INPUTED_PIN_CODE_LENGTH) {

            pinCodeInput += input;
        }

        if (pinCodeInput.length() == UIConstantsVariables.INPUTED_PIN_CODE_LENGTH) {

            checkInputedPinCode(pinCodeInput);
        }
    }

    /**
     * Drops the last character. On an empty code it does nothing, so the substring bounds never go
     * negative.
     */
    private void deleteSymbolToPinCode() {

        if (pinCodeInput.length() > 0) {

            pinCodeInput = pinCodeInput.substring(0, pinCodeInput.length() - 1);
        }
    }

    /**
     * Resets all four markers to the empty drawable, then lights one per character of
     * pinCodeInput. For "123" the loop runs i = 0..2 and lights markers 1 to 3, while marker 4
     * stays empty. Only indices 0 to 3 have a marker, so characters past the fourth light nothing
     * more.
     */
    private void showInputConfirmationCode(String str_input) {

        btnMarkerNumber01.setBackgroundResource(R.drawable.btn_round_indicator_input_code);
        btnMarkerNumber02.setBackgroundResource(R.drawable.btn_round_indicator_input_code);
        btnMarkerNumber03.setBackgroundResource(R.drawable.btn_round_indicator_input_code);
        btnMarkerNumber04.setBackgroundResource(R.drawable.btn_round_indicator_input_code);

        for (int i = 0; i < pinCodeInput.length(); i++) {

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

    /**
     * Lights all four markers at once, whatever pinCodeInput holds.
     */
    public void showInputCodeAll() {

        btnMarkerNumber01.setBackgroundResource(R.drawable.btn_round_indicator_input_code_click);
        btnMarkerNumber02.setBackgroundResource(R.drawable.btn_round_indicator_input_code_click);
        btnMarkerNumber03.setBackgroundResource(R.drawable.btn_round_indicator_input_code_click);
        btnMarkerNumber04.setBackgroundResource(R.drawable.btn_round_indicator_input_code_click);
    }
}
