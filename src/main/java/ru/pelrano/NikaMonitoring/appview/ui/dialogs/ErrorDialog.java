/*
 * Shows an error title and description taken from fragment arguments, with one OK button that
 * dismisses. newInstance stores both strings in a Bundle, onCreate reads them into fields, and
 * onActivityCreated puts them into the dialog title and the text view once the view exists.
 */
package ru.pelrano.NikaMonitoring.appview.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.R;

public class ErrorDialog extends DialogFragment
        implements View.OnClickListener {
    /**
     * Per-instance text, restored from the fragment arguments in onCreate.
     */
    private String mTitle;
    private String mDescription;

    public ErrorDialog() {
    }

    /**
     * Use this instead of the constructor: the arguments survive system recreation, while a bare
     * constructor leaves both fields null.
     */
    public static ErrorDialog newInstance(String title, String description) {
        ErrorDialog dialog = new ErrorDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("description", description);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTitle = getArguments().getString("title");
            mDescription = getArguments().getString("description");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so no container supplies layout params for the root view.
        return inflater.inflate(R.layout.d_error, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Done here because getView is non-null only after onCreateView has returned.
        getDialog().setTitle(mTitle);
        ((TextView) getView().findViewById(R.id.error_text)).setText(mDescription);
        getView().findViewById(R.id.error_btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.error_btn_ok:
                dismiss();
                break;
        }
    }
}
