package ru.pelrano.NikaMonitoring.appview.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.controller.AppSettings;

/**
 * Подтверждение ручного включения трекера; по OK вызывает startTracker() активити.
 * "Больше не спрашивать" выключает это подтверждение.
 */
public class StartTrackerDialogFragment extends DialogFragment {

    public interface StartTrackerListener {
        void startTracker();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final CheckBox dontAsk = new CheckBox(getActivity());
        dontAsk.setText(R.string.start_tracker_dialog_dont_ask);

        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.start_tracker_dialog_message)
                .setView(dontAsk)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dontAsk.isChecked()) {
                            AppSettings.setConfirmStartTracker(false, getActivity());
                        }
                        ((StartTrackerListener) getActivity()).startTracker();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
