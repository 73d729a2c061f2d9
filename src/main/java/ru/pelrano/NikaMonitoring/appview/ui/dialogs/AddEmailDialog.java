/*
 * Collects an email address and passes a valid one to the host activity through AddEmailListener.
 * onAttach casts the activity to the listener and onDetach releases it, so the callback can only
 * be reached while the fragment is attached. The Yes button checks the text with
 * Utils.isEmailValid. A valid address goes to the callback and the dialog dismisses; an invalid
 * one shows a toast and the dialog stays open. onStart sizes and centres the window and shows the
 * keyboard on the email field after a short delay. The fragment is retained across configuration
 * changes.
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

public class AddEmailDialog extends DialogFragment implements View.OnClickListener {
    private EditText emailNumber;
    private Button mBtnYes, mBtnNo;
    private AddEmailListener mCallback;


    /**
     * Implemented by the hosting activity, which receives the text exactly as typed once it passes
     * validation.
     */
    public interface AddEmailListener {
        public void onEmailAdded(String email);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time, not at the Yes click, if the activity lacks the
            // listener; the rethrow adds the activity to the message.
            mCallback = (AddEmailListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AddEmailListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.d_add_email, container, false);
        emailNumber = (EditText) view.findViewById(R.id.email_et);
        mBtnYes = (Button) view.findViewById(R.id.button_yes);
        mBtnYes.setOnClickListener(this);
        mBtnNo = (Button) view.findViewById(R.id.button_no);
        mBtnNo.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The retained instance survives activity recreation, and onAttach runs again for the new
        // activity, so mCallback always refers to the current host.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops the retained dialog from dismissing itself when its
        // view is destroyed during recreation.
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

        // Focus is requested at once, but the soft keyboard is shown 200 ms later, after the
        // window is laid out. The runnable checks getActivity again because the fragment may
        // detach during the delay.
        emailNumber.requestFocus();
        emailNumber.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(emailNumber, 0);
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
                // Validation runs on the raw field text. The listener is called before dismiss, so
                // the host gets the address while the dialog is still attached.
                if (Utils.isEmailValid(emailNumber.getText().toString())) {
                    mCallback.onEmailAdded(emailNumber.getText().toString());
                    dismiss();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
