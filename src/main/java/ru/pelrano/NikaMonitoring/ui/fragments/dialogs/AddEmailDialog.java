/*
 * Asks for an email address and hands a valid one to the host activity through AddEmailListener.
 * onAttach casts the activity to the listener and fails fast with a ClassCastException if it does
 * not implement it; onDetach drops the reference. onStart sizes and centres the window, focuses
 * the field and opens the soft keyboard shortly afterwards. The confirm button validates the text
 * with Utils.isEmailValid before calling back and dismissing.
 */
package ru.pelrano.NikaMonitoring.ui.fragments.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.util.Utils;

public class AddEmailDialog extends DialogFragment implements View.OnClickListener {

    private EditText emailNumber;
    private Button mBtnNo;
    private Button mBtnYes;
    /**
     * Host activity set in onAttach and cleared in onDetach; it is only called from onClick.
     */
    private AddEmailListener mCallback;

    public interface AddEmailListener {
        void onEmailAdded(String adres);
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast is checked here so that a host without the listener fails at attach time rather
        // than on confirmation.
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the AddEmailListener so we can send events to the host
            mCallback = (AddEmailListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement AddEmailListener");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.d_add_email, container, false);
        emailNumber = (EditText) v.findViewById(R.id.email_et);
        mBtnYes = (Button) v.findViewById(R.id.button_yes);
        mBtnYes.setOnClickListener(this);
        mBtnNo = (Button) v.findViewById(R.id.button_no);
        mBtnNo.setOnClickListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment instance is kept across configuration changes, while onDetach still clears
        // the old host reference.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Prevents the retained fragment from holding a detached activity.
        mCallback = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Transparent background, fixed width from welcome_dialog_default_width and centred
        // gravity, applied each time the dialog starts.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        Window window = getDialog().getWindow();
        window.setLayout(getResources().getDimensionPixelOffset(R.dimen.welcome_dialog_default_width), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        emailNumber.requestFocus();
        // The keyboard request is posted 200 ms later so it comes after the dialog window has been
        // shown and the field focused.
        emailNumber.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(emailNumber, 0);
            }
        }, 200);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_yes:
                // Invalid input shows a toast and leaves the dialog open with the text intact for
                // correction.
                if (!Utils.isEmailValid(emailNumber.getText().toString())) {
                    Toast.makeText(getActivity(), getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
                    break;
                }
                // The raw field text, not a trimmed copy, is passed to the host.
                mCallback.onEmailAdded(emailNumber.getText().toString());
                dismiss();
                break;
            case R.id.button_no:
                dismiss();
                break;

        }
    }

}
