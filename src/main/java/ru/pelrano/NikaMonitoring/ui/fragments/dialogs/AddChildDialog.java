/*
 * Shows a title-less "add child" prompt, but only to a fully signed-in account. Otherwise onStart
 * sends the user to SignUpActivity and dismisses the dialog at once. The dialog window gets a
 * transparent background, a fixed width and centred placement, and its only handled button closes
 * it.
 */
package ru.pelrano.NikaMonitoring.ui.fragments.dialogs;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.ui.SignUpActivity;
import ru.pelrano.NikaMonitoring.util.Account;

public class AddChildDialog extends DialogFragment implements View.OnClickListener {

    private Button later;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the window size set in onStart determines the dialog's
        // width.
        View v = inflater.inflate(R.layout.d_add_child, null);
        later = (Button) v.findViewById(R.id.btn_later);
        later.setOnClickListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment instance is kept across configuration changes.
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
    public void onStart() {
        super.onStart();
        // The sign-in check runs on every start, so a dialog restored after the account changes is
        // redirected too.
        if (!Account.isFullSignIn()) {
            startActivity(new Intent(getActivity(), SignUpActivity.class));
            dismiss();
        } else {
            // A transparent background plus a width from the welcome_dialog_default_width
            // dimension and WRAP_CONTENT height lets the layout draw its own frame.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
            Window window = getDialog().getWindow();
            window.setLayout(getResources().getDimensionPixelOffset(R.dimen.welcome_dialog_default_width), WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_later:
                dismiss();
                break;
        }
    }

}
