/*
 * Shows a dialog telling the user that the tracker was switched on by someone else. After the view
 * is built, fillData loads the notification whose id TrackerSettings keeps. When contacts
 * permission is granted and the phone matches a device contact, it names that contact and can show
 * a photo badge. Otherwise it shows the raw phone number. The fragment is retained across
 * configuration changes, and onStart sizes the window each time the dialog is shown.
 */
package ru.pelrano.NikaMonitoring.appview.ui.dialogs;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.controller.managers.ContactsManager;
import ru.pelrano.NikaMonitoring.controller.tracker.TrackerSettings;
import ru.pelrano.NikaMonitoring.model.model_db.Notification;
import ru.pelrano.NikaMonitoring.model.models.DeviceContact;

public class TrackedBySomebodyDialog extends DialogFragment implements View.OnClickListener {
    private TextView mInfo;
    private Button mButton;
    private QuickContactBadge contactBadge;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; a theme of 0 lets DialogFragment pick its default theme for that style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.d_tracked_by_somebody, container, false);
        mInfo = (TextView) v.findViewById(R.id.info);
        mButton = (Button) v.findViewById(R.id.ok);
        mButton.setOnClickListener(this);
        contactBadge = (QuickContactBadge) v.findViewById(R.id.contact_quickCB);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setRetainInstance(true);
        fillData();
    }

    @Override
    public void onDestroyView() {
        // A retained dialog would otherwise send its dismiss message when the view is torn down on
        // a configuration change, closing the dialog; clearing the message keeps it open.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override public void onStart(){
        super.onStart();
        // ColorDrawable(0) is fully transparent, so only the layout's own background shows; the
        // dialog's window is available by onStart, hence the sizing here.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        Window window = getDialog().getWindow();
        window.setLayout(getResources().getDimensionPixelOffset(R.dimen.welcome_dialog_default_width),
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                dismiss();
                break;
        }
    }

    private void fillData() {
        Notification notification = getNotification();
        // No notification matches the saved id, so a generic message is shown without naming
        // anyone.
        if (notification == null) {
            mInfo.setText(getString(R.string.message_tracker_turned_on_by_somebody));
        } else {
            // getContactByPhone is reached only after the permission check and hasContact both
            // pass for this phone.
            if (ContactsManager.getInstance().checkPermissionToContact()
                    && ContactsManager.getInstance().hasContact(notification.friendPhone)) {
                DeviceContact c = ContactsManager.getInstance().getContactByPhone(notification.friendPhone);
                String name = c.name;
                mInfo.setText(getString(R.string.message_tracker_was_activated_by) + " " + name);
                if (c.photoThumbnailUri != null) {
                    contactBadge.setImageURI(Uri.parse(c.photoThumbnailUri));
                    // The badge opens the contact by its row id under Contacts.CONTENT_URI; it is
                    // shown only when a thumbnail exists, so no empty badge remains.
                    Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                            String.valueOf(c.id));
                    contactBadge.setVisibility(View.VISIBLE);
                    contactBadge.assignContactUri(uri);
                } else {
                    contactBadge.setVisibility(View.GONE);
                }
            } else {
                contactBadge.setVisibility(View.GONE);
                String phone = notification.friendPhone;
                // Lets clickable spans in the info text respond to taps.
                mInfo.setMovementMethod(LinkMovementMethod.getInstance());
                mInfo.setText(getString(R.string.message_tracker_was_activated_by) + " " + phone);
            }
        }
    }

    private Notification getNotification() {
        return Notification.getNotificationById(TrackerSettings
                .getTrackingNotificationId(getActivity()));
    }
}
