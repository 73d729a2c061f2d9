package ru.pelrano.NikaMonitoring.appview.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;

/**
 * Показывает ссылку доступа и отправляет её через выбранное приложение.
 */
public class ShareAccessLinkDialog extends DialogFragment {

    private static final String ARG_LINK = "link";

    public static ShareAccessLinkDialog newInstance(String link) {
        ShareAccessLinkDialog dialog = new ShareAccessLinkDialog();
        Bundle args = new Bundle();
        args.putString(ARG_LINK, link);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String link = getArguments() != null ? getArguments().getString(ARG_LINK) : null;

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.share_access_link_title)
                .setMessage(link)
                .setPositiveButton(R.string.share_access_link_share, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UiUtil.shareText(getActivity(), link);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
