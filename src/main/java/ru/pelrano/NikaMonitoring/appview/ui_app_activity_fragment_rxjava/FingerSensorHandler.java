/*
 * Fingerprint authentication callback for the lock-screen panel. On success it asks the panel
 * fragment to show its full code input and asks the host activity to sign in with a null login and
 * password; the error, help and failed callbacks only delegate to the framework.
 */
package ru.pelrano.NikaMonitoring.appview.ui_app_activity_fragment_rxjava;

import android.app.Activity;
import android.app.Fragment;
import android.hardware.fingerprint.FingerprintManager;

public class FingerSensorHandler extends FingerprintManager.AuthenticationCallback {
    I_Fragment_API_REST i_fragment_api_rest;
    Activity activity = null;
    ScreenBlockPanelFragment screenBlockPanelFragment = null;

    public FingerSensorHandler(Activity activity){
        this.activity = activity;
    }

    /**
     * Only this constructor sets the REST interface and the panel used on success; the fragment
     * must be a ScreenBlockPanelFragment and the activity must implement I_Fragment_API_REST, or
     * the casts throw.
     */
    public FingerSensorHandler(Activity activity, Fragment  screenBlockPanelFragment){
        this.activity = activity;
        i_fragment_api_rest = (I_Fragment_API_REST)activity;
        this.screenBlockPanelFragment = (ScreenBlockPanelFragment) screenBlockPanelFragment;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        super.onAuthenticationHelp(helpCode, helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);

        screenBlockPanelFragment.showInputCodeAll();
        i_fragment_api_rest.signInLoginPassword(null, null);

    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();

    }
}
