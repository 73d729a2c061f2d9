/*
 * Shows who turned tracking on, with a single OK button that dismisses the dialog. After the views
 * are found in onCreateView, onActivityCreated calls fillData. fillData reads the tracking
 * notification id from TrackerSettings, loads that Notification, and picks one of three texts.
 * These are a generic message when there is no notification, the matching device contact's name in
 * bold with an optional photo badge, or the raw phone number in bold. The instance is retained,
 * and the window is transparent, fixed-width and centred.
 */
package ru.pelrano.NikaMonitoring.ui.fragments.dialogs;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.text.Html;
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

import ru.pelrano.NikaMonitoring.ContactsManager;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.DeviceContact;
import ru.pelrano.NikaMonitoring.models.Notification;
import ru.pelrano.NikaMonitoring.tracker.TrackerSettings;

/**
 * Dialog telling the user who turned tracking on
 */
public class TrackedBySomebodyDialog extends DialogFragment implements View.OnClickListener {
    private TextView mInfo;
    private Button mButton;
    private QuickContactBadge contactBadge;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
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
        setRetainInstance(true);
        // fillData runs here, after onCreateView has assigned the views and once the activity is
        // available for TrackerSettings and the string lookups.
        fillData();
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
        // A transparent window background, with width from a dimension resource and height
        // wrapping the content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        Window window = getDialog().getWindow();
        window.setLayout(getResources().getDimensionPixelOffset(R.dimen.welcome_dialog_default_width), WindowManager.LayoutParams.WRAP_CONTENT);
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

        // In this branch the badge visibility is left as the layout defines it.
        if (notification == null) {
            mInfo.setText(getString(R.string.message_tracker_turned_on_by_somebody));
        } else if (ContactsManager.getInstance().hasContact(notification.friendPhone)) {
            DeviceContact contactInfo = ContactsManager.getInstance().getContactByPhone(notification.friendPhone);
            String text = "<b>" + contactInfo.name + "</b>";
            mInfo.setText(Html.fromHtml(getString(R.string.message_tracker_was_activated_by) + " " + text));

            // The badge is shown only when the contact has a thumbnail. Its contact URI is
            // CONTENT_URI with the contact id appended, so tapping it opens that contact's quick
            // actions.
            if (contactInfo.photoThumbnailUri != null) {
                contactBadge.setImageURI(Uri.parse(contactInfo.photoThumbnailUri));    
                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactInfo.id));
                contactBadge.setVisibility(View.VISIBLE);
                contactBadge.assignContactUri(uri);
            } else {
                contactBadge.setVisibility(View.GONE);
            }
        } else {
            contactBadge.setVisibility(View.GONE);
            String text = "<b>" + notification.friendPhone + "</b>";
            // Makes links clickable in the HTML text that shows the bare phone number.
            mInfo.setMovementMethod(LinkMovementMethod.getInstance());
            mInfo.setText(Html.fromHtml(getString(R.string.message_tracker_was_activated_by) + " " + text));   
        }
    }

    /**
     * The notification id stored in TrackerSettings selects the record; whatever
     * Notification.getNotificationById returns, including null, decides the branch in fillData.
     */
    private Notification getNotification() {
        int notificationId = TrackerSettings.getTrackingNotificationId(getActivity());
        return Notification.getNotificationById(notificationId);
    }
}
