/*
 * Navigation calls that fragments make on their host activity to switch registration screens; the
 * fragments shown here pass null for the Bundle.
 */
package ru.pelrano.NikaMonitoring.appview.ui_app_activity_fragment_rxjava;

import android.os.Bundle;

public interface I_Fragment_API_Fragment {
    void setPasswordFragment(Bundle savedInstanceState);
    void startWelcomeFragment(Bundle savedInstanceState);
    void setPhoneFragment(Bundle savedInstanceState);
    void setUserFragment(Bundle savedInstanceState);
    void setPinCodeFragment(Bundle savedInstanceState);
    void getFromStartRegistrationToMainMapActivity();
    void enterInFragment(Bundle savedInstanceState);
    void codePhoneFragment(Bundle savedInstanceState);

    void screenBlockPanelFragment(Bundle savedInstanceState);

}
