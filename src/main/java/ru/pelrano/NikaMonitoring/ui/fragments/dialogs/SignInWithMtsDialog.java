/*
 * A DialogFragment subclass that declares no members of its own.
 */
package ru.pelrano.NikaMonitoring.ui.fragments.dialogs;

import android.support.v4.app.DialogFragment;

public class SignInWithMtsDialog extends DialogFragment {
}
