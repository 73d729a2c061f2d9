/*
 * Asks for a phone number, normalises it and hands it to the host activity through
 * AddPhoneListener. onAttach casts the activity to the listener and throws a ClassCastException
 * with a descriptive message if it does not implement it; onDetach clears it. onStart sizes and
 * centres the window, focuses the field and raises the keyboard after a short delay. The confirm
 * button cleans the input with Utils.getCleanedPhoneNumber, rejects results under 10 characters
 * and prefixes exactly-10-character results with "8" before calling back.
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

public class AddPhoneDialog extends DialogFragment implements View.OnClickListener {

    private EditText phoneNumber;
    private Button mBtnNo;
    private Button mBtnYes;
    /**
     * Host activity set in onAttach and cleared in onDetach; only onClick calls it.
     */
    private AddPhoneListener mCallback;

    public interface AddPhoneListener {
        void onPhoneAdded(String phoneNumber);
    }

    @Override
    public void onAttach(Activity activity) {
        // Checking the cast at attach time makes a host without the listener fail immediately
        // instead of on confirmation.
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the AddPhoneListener so we can send events to the host
            mCallback = (AddPhoneListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement AddPhoneListener");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.d_add_phone, container, false);
        phoneNumber = (EditText) v.findViewById(R.id.phone_et);
        mBtnYes = (Button) v.findViewById(R.id.button_yes);
        mBtnYes.setOnClickListener(this);
        mBtnNo = (Button) v.findViewById(R.id.button_no);
        mBtnNo.setOnClickListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment instance is kept across configuration changes; onDetach drops the old host
        // so it is not held.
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
        // Prevents the retained fragment from keeping a detached activity.
        mCallback = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Transparent background, width from welcome_dialog_default_width, WRAP_CONTENT height and
        // centred gravity, applied on every start.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        Window window = getDialog().getWindow();
        window.setLayout(getResources().getDimensionPixelOffset(R.dimen.welcome_dialog_default_width), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        phoneNumber.requestFocus();
        // The keyboard is requested 200 ms later so the dialog window is shown and the field
        // focused first.
        phoneNumber.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(phoneNumber, 0);
            }
        }, 200);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_yes:
                String phone = Utils.getCleanedPhoneNumber(phoneNumber.getText().toString());
                // Length is checked after cleaning: under 10 characters shows a toast and keeps
                // the dialog open. Exactly 10 characters gets "8" prepended, so "1234567890"
                // becomes "81234567890". Eleven or more pass through unchanged.
                if (phone.length() < 10) {
                    Toast.makeText(getActivity(), getString(R.string.message_tracker_invalid_phone_number), Toast.LENGTH_SHORT).show();
                    break;
                } else if (phone.length() < 11) {
                    phone = "8" + phone;
                }
                // The host receives the cleaned, possibly prefixed value, not the raw field text.
                mCallback.onPhoneAdded(phone);
                dismiss();
                break;
            case R.id.button_no:
                dismiss();
                break;
        }
    }

}
