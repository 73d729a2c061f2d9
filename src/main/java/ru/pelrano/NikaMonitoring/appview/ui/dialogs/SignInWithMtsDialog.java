/*
 * Subclasses DialogFragment and adds no members, so it behaves as the base class.
 */
package ru.pelrano.NikaMonitoring.appview.ui.dialogs;

import android.support.v4.app.DialogFragment;

public class SignInWithMtsDialog extends DialogFragment {

}
