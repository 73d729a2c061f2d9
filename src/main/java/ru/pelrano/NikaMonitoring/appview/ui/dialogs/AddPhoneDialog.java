/*
 * Collects a phone number, normalises it and passes it to the host activity through
 * AddPhoneListener. onAttach casts the activity to the listener and onDetach releases it. The Yes
 * button cleans the input and checks only its length. A short number shows a toast and the dialog
 * stays open; otherwise the number may get a leading 8, goes to the callback, and the dialog
 * dismisses. onStart sizes and centres the window and raises the keyboard on the phone field after
 * a delay. The fragment is retained across configuration changes.
 */
package ru.pelrano.NikaMonitoring.appview.ui.dialogs;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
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
import ru.pelrano.NikaMonitoring.controller.util.Utils;

public class AddPhoneDialog extends DialogFragment implements View.OnClickListener {
    private EditText phoneNumber;
    private Button mBtnYes, mBtnNo;
    private AddPhoneListener mCallback;


    /**
     * Implemented by the hosting activity, which receives the cleaned number of at least 11
     * characters.
     */
    public interface AddPhoneListener {
        public void onPhoneAdded(String phone);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time if the activity does not implement AddPhoneListener, with the
            // activity named in the message.
            mCallback = (AddPhoneListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AddPhoneListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.d_add_phone, container, false);
        phoneNumber = (EditText) view.findViewById(R.id.phone_et);
        mBtnYes = (Button) view.findViewById(R.id.button_yes);
        mBtnYes.setOnClickListener(this);
        mBtnNo = (Button) view.findViewById(R.id.button_no);
        mBtnNo.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The same instance survives activity recreation; onAttach re-casts the new activity as
        // mCallback.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops the retained dialog from closing itself when its view
        // is destroyed during recreation.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = getDialog().getWindow();
        window.setLayout(getResources().getDimensionPixelOffset(R.dimen.welcome_dialog_default_width), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        // The keyboard is deferred 200 ms until the window is laid out. The runnable returns early
        // if the fragment has detached in the meantime.
        phoneNumber.requestFocus();
        phoneNumber.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(phoneNumber, 0);
            }
        }, 200);
    }

    public void show(FragmentManager fragmentManager, String s) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_no:
                dismiss();
                break;
            case R.id.button_yes:
                // Utils.getCleanedPhoneNumber strips formatting, and only the length of the result
                // is checked. Under 10 characters is rejected. Exactly 10 gets a leading 8, so
                // 0123456789 becomes 80123456789. 11 or more passes through unchanged.
                String phoneNumb = Utils.getCleanedPhoneNumber(phoneNumber.getText().toString());
                if (phoneNumb.length() < 10) {
                    Toast.makeText(getActivity(), getString(R.string.message_tracker_invalid_phone_number), Toast.LENGTH_SHORT).show();
                } else {
                    if (phoneNumb.length() < 11) {
                        phoneNumb = "8" + phoneNumb;
                    }
                    mCallback.onPhoneAdded(phoneNumb);
                    dismiss();
                }
                break;
        }
    }
}
