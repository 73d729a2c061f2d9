/*
 * Shows a dialog with no title and a transparent background, and lets only a fully signed-in user
 * stay on it; anyone else is sent to the registration activity and the dialog closes itself.
 * onCreateView wires the single Later button, onStart sizes and centres the window, and the
 * fragment is retained across configuration changes. onDestroyView clears the dismiss message so
 * the retained dialog is not closed when its view is torn down.
 */
package ru.pelrano.NikaMonitoring.appview.ui.dialogs;

import android.content.Intent;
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
import android.widget.Button;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.ui_app_activity_fragment_rxjava.StartRegistrationActivityRx;
import ru.pelrano.NikaMonitoring.controller.util.Account;

public class AddChildDialog extends DialogFragment implements View.OnClickListener {

    private Button later;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so no container supplies layout params for the root view.
        View view = inflater.inflate(R.layout.d_add_child, null);
        later = (Button) view.findViewById(R.id.btn_later);
        later.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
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

        // Checked on every onStart, not once, so the redirect happens each time the dialog becomes
        // visible; dismiss follows startActivity so the dialog is not left behind the registration
        // screen.
        if (!Account.isFullSignIn()) {
            startActivity(new Intent(getActivity(), StartRegistrationActivityRx.class));
            dismiss();
        } else {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = getDialog().getWindow();
            // Width comes from a dimension resource and height wraps the content.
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
