package ru.pelrano.NikaMonitoring.appview.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.controller.exception.ApiException;
import ru.pelrano.NikaMonitoring.controller.exception.UnauthorizedException;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;

/**
 * Просит сервер восстановить пароль (ApiManager.restorePassword) и сообщает результат.
 */
public class RestorePasswordDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.restore_password_dialog_title)
                .setMessage(R.string.restore_password_dialog_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restorePassword(getActivity().getApplicationContext());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * The request runs in the background; the toast uses the application context, because the
     * dialog is gone by the time the answer comes.
     */
    private static void restorePassword(final Context context) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    return ApiManager.restorePassword() ? R.string.restore_password_sent : R.string.restore_password_failed;
                } catch (ApiException e) {
                    return e.hasMessageResourceId() ? e.getMessageResourceId() : R.string.restore_password_failed;
                } catch (UnauthorizedException e) {
                    return R.string.message_not_authorized;
                }
            }

            @Override
            protected void onPostExecute(Integer messageId) {
                Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
            }
        }.execute();
    }
}
