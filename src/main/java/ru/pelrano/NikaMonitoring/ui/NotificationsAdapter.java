/*
 * Backs a notification list with a database cursor and gives each row one of three layouts by the
 * row's "type" column. A friendship proposal gets accept and decline buttons. A "friend
 * registered" notice gets ask and allow buttons. Every other type gets a plain text, description
 * and date row. getItemViewType is asked twice for each row: newView uses it to pick the layout to
 * inflate, and bindView uses it to pick the matching fill method. While binding, the id of each
 * unread notification is added to a set the caller supplied, and the fill methods read that same
 * set to choose a bold or normal typeface.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import java.util.Date;
import java.util.Set;

import ru.pelrano.NikaMonitoring.ContactsManager;
import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.database.DatabaseHelper;
import ru.pelrano.NikaMonitoring.models.DeviceContact;
import ru.pelrano.NikaMonitoring.models.Notification;
import ru.pelrano.NikaMonitoring.util.DateHelper;

public class NotificationsAdapter extends CursorAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private DatabaseHelper mHelper;
    /**
     * One listener serves every action button in every row; each button is tagged with the
     * friend's phone, so the listener can tell rows apart by button id and tag.
     */
    private View.OnClickListener mListener;
    /**
     * Owned by the caller and shared with it. This adapter only ever adds to it, so an id stays
     * marked unread here until the caller removes it.
     */
    private Set<Integer> unreadMessageIds;
    /**
     * The three view types must stay within 0 to getViewTypeCount() - 1, which is 0..2, or the
     * list's view recycling breaks.
     */
    private static final int FRIENDSHIP_VIEW_TYPE = 0;
    private static final int FRIEND_REGISTERED_VIEW_TYPE = 1;
    private static final int COMMON_VIEW_TYPE = 2;

    public NotificationsAdapter(Context context, Cursor c, boolean requery, View.OnClickListener listener, Set<Integer> _unreadMessageIds) {
        super(context, c, requery);
        mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHelper = DatabaseHelper.getInstance(NikaApplication.getInstance().getApplicationContext());
        mListener = listener;
        unreadMessageIds = _unreadMessageIds;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View itemView = null;
        // The cursor arrives already moved to the row being created, so its position is the list
        // position.
        int position = cursor.getPosition();
        int itemViewType = getItemViewType(position);

        switch (itemViewType) {
            case FRIENDSHIP_VIEW_TYPE:
                itemView = mLayoutInflater.inflate(R.layout.item_friendship, parent, false);
                break;
            case FRIEND_REGISTERED_VIEW_TYPE:
                itemView = mLayoutInflater.inflate(R.layout.item_friend_registered, parent, false);
                break;
            case COMMON_VIEW_TYPE:
                itemView = mLayoutInflater.inflate(R.layout.item_notification, parent, false);
                break;
        }

        return itemView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Notification notification = new Notification(cursor);
        // The id is recorded before the fill methods run, so an unread row is already in the set
        // when they test it and is drawn in bold on this bind.
        if (!notification.isRead()) {
            unreadMessageIds.add(notification.messageId);
        }

        int position = cursor.getPosition();
        int itemViewType = getItemViewType(position);

        switch (itemViewType) {
            case FRIENDSHIP_VIEW_TYPE:
                fillFriendshipView(notification, view);
                break;
            case FRIEND_REGISTERED_VIEW_TYPE:
                fillRegisteredFriendView(notification, view);
                break;
            case COMMON_VIEW_TYPE:
                fillCommonView(notification, view);
                break;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // CursorAdapter.getItem moves the shared cursor to position and returns it. Inside newView
        // and bindView the cursor is already on that row, so the move changes nothing there. Any
        // type other than the two proposal strings, null included, falls to COMMON_VIEW_TYPE.
        Cursor cursor = (Cursor) getItem(position);
        String type = cursor.getString(cursor.getColumnIndex("type"));
        if("ProposeFriendship".equals(type)) {
            return FRIENDSHIP_VIEW_TYPE;
        }

        if("FriendWasRegistered".equals(type)) {
            return FRIEND_REGISTERED_VIEW_TYPE;
        }

        return COMMON_VIEW_TYPE;
    }

    private void fillFriendshipView(Notification notification, View view) {
        QuickContactBadge contactBadge = (QuickContactBadge) view.findViewById(R.id.contact_quickCB);
        TextView tvFriendshipInfo = (TextView) view.findViewById(R.id.friendship_info);

        // With a device contact the name is shown in bold and its photo badge opens the contact.
        // Without one the raw phone number is shown in bold and the badge is hidden.
        if (ContactsManager.getInstance().hasContact(notification.friendPhone)) {
            DeviceContact contact = ContactsManager.getInstance().getContactByPhone(notification.friendPhone);

            String contactName = "<b>" + contact.name + "</b>";
            tvFriendshipInfo.setText(Html.fromHtml(contactName + " " + mContext.getString(R.string.message_want_to_know_where_you_located)));

            if (contact.photoThumbnailUri != null) {
                contactBadge.setImageURI(Uri.parse(contact.photoThumbnailUri));
                // The badge URI is built from the contact's row id appended to the Contacts
                // content URI. For id 42 that gives the CONTENT_URI path followed by /42.
                Uri lookupUri = Uri.withAppendedPath(
                        ContactsContract.Contacts.CONTENT_URI,
                        String.valueOf(contact.id));
                contactBadge.setVisibility(View.VISIBLE);
                contactBadge.assignContactUri(lookupUri);
            }
            else {
                contactBadge.setVisibility(View.GONE);
            }
        }
        else { //to handle case there is no contact with this phone number on a device
            contactBadge.setVisibility(View.GONE);
            String contactName = "<b>" + notification.friendPhone + "</b>";
            // Makes any link inside the HTML text clickable in this branch only.
            tvFriendshipInfo.setMovementMethod(LinkMovementMethod.getInstance());
            tvFriendshipInfo.setText(Html.fromHtml(contactName + " " + mContext.getString(R.string.message_want_to_know_where_you_located)));

        }

        // Fills in a missing date with the current time on this in-memory Notification.
        if (notification.date == null) {
            notification.date = new Date(System.currentTimeMillis());
        }

        Button confirmFriendshipBtn = (Button) view.findViewById(R.id.friendship_accept);
        Button denyFriendshipBtn = (Button) view.findViewById(R.id.friendship_decline);

        confirmFriendshipBtn.setOnClickListener(mListener);
        denyFriendshipBtn.setOnClickListener(mListener);

        // The tag carries the friend's phone, so the shared listener knows which friend a click
        // refers to.
        confirmFriendshipBtn.setTag(notification.friendPhone);
        denyFriendshipBtn.setTag(notification.friendPhone);

        // 0 means the request is still pending and the buttons stay visible. Any other value hides
        // them and replaces the info text: 2 shows the accepted message and 1 the declined one.
        // For other values the text from the first block is kept.
        if (notification.friendShipResult.equals(0)) {
            view.findViewById(R.id.friendship_buttons).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.friendship_buttons).setVisibility(View.GONE);

            String name;
            if (ContactsManager.getInstance().hasContact(notification.friendPhone)) {
                DeviceContact deviceContact = ContactsManager.getInstance().getContactByPhone(notification.friendPhone);
                name = "<b>" + deviceContact.name + "</b>";
            } else {
                name = "<b>" + notification.friendPhone + "</b>";
            }

            if (notification.friendShipResult.equals(2)) {
                tvFriendshipInfo.setText(Html.fromHtml(mContext.getString(R.string.message_accept_request_location) + " " + name));
            } else if (notification.friendShipResult.equals(1)) {
                tvFriendshipInfo.setText(Html.fromHtml(mContext.getString(R.string.message_decline_request_location) + " " + name));
            }

            // The bold or normal typeface is applied only once a request has been answered; while
            // it is pending, the typeface is left as it was.
            if (unreadMessageIds.contains(notification.messageId)) {
                tvFriendshipInfo.setTypeface(null, Typeface.BOLD);
                confirmFriendshipBtn.setTypeface(null, Typeface.BOLD);
                denyFriendshipBtn.setTypeface(null, Typeface.BOLD);
            } else {
                tvFriendshipInfo.setTypeface(null, Typeface.NORMAL);
                confirmFriendshipBtn.setTypeface(null, Typeface.NORMAL);
                denyFriendshipBtn.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    private void fillRegisteredFriendView(Notification n, View view) {
        QuickContactBadge contactBadge = (QuickContactBadge) view.findViewById(R.id.contact_quickCB);
        DeviceContact deviceContact = null;
        // deviceContact stays null when the phone has no device contact, and the name choice below
        // relies on that null.
        if (ContactsManager.getInstance().hasContact(n.friendPhone)) {
            deviceContact = ContactsManager.getInstance().getContactByPhone(n.friendPhone);

            if (deviceContact.photoThumbnailUri != null) {
                contactBadge.setImageURI(Uri.parse(deviceContact.photoThumbnailUri));
                Uri lookupUri = Uri.withAppendedPath(
                        ContactsContract.Contacts.CONTENT_URI,
                        String.valueOf(deviceContact.id));
                contactBadge.setVisibility(View.VISIBLE);
                contactBadge.assignContactUri(lookupUri);
            } else {
                contactBadge.setVisibility(View.GONE);
            }
        } else {
            contactBadge.setVisibility(View.GONE);
        }

        TextView info = (TextView) view.findViewById(R.id.registered_user_info);

        String contactName;
        if (deviceContact != null) {
            contactName = "<b>" + deviceContact.name + "</b>";
        } else {
            contactName = "<b>" + n.friendPhone + "</b>";
        }

        TextView tvResultText = (TextView) view.findViewById(R.id.text_view);
        View buttonsLayout = view.findViewById(R.id.buttons_layout);
        Button askForFriendshipBtn = (Button) view.findViewById(R.id.ask_access_btn);
        Button allowBtn = (Button) view.findViewById(R.id.add_access_btn);

        // 0 shows the ask and allow buttons, wired to the shared listener and tagged with the
        // phone. 2 shows the "you allowed tracking" text and 3 the "invitation sent" text. For any
        // other value the visibility left by a recycled view stays as it was.
        switch (n.friendShipResult) {
            case 0:
                askForFriendshipBtn.setOnClickListener(mListener);
                allowBtn.setOnClickListener(mListener);

                askForFriendshipBtn.setTag(n.friendPhone);
                allowBtn.setTag(n.friendPhone);
                buttonsLayout.setVisibility(View.VISIBLE);
                tvResultText.setVisibility(View.GONE);
                break;
            case 2:
                buttonsLayout.setVisibility(View.GONE);
                tvResultText.setVisibility(View.VISIBLE);
                tvResultText.setText(Html.fromHtml(mContext.getString(R.string.message_you_have_allowed_track_your_location) + " " + contactName));
                break;
            case 3:
                buttonsLayout.setVisibility(View.GONE);
                tvResultText.setVisibility(View.VISIBLE);
                tvResultText.setText(mContext.getString(R.string.invitation_sent));
                break;
        }

        // The joined-message line is set the same way in every case, so it always names the
        // contact or the phone.
        info.setText(Html.fromHtml(contactName + " " + mContext.getString(R.string.message_username_joined_to_nika)));

        if (unreadMessageIds.contains(n.messageId)) {
            tvResultText.setTypeface(null, Typeface.BOLD);
            info.setTypeface(null, Typeface.BOLD);
            askForFriendshipBtn.setTypeface(null, Typeface.BOLD);
            allowBtn.setTypeface(null, Typeface.BOLD);
        } else {
            tvResultText.setTypeface(null, Typeface.NORMAL);
            info.setTypeface(null, Typeface.NORMAL);
            askForFriendshipBtn.setTypeface(null, Typeface.NORMAL);
            allowBtn.setTypeface(null, Typeface.NORMAL);
        }
    }

    private void fillCommonView(Notification n, View view) {
        TextView tvText = (TextView) view.findViewById(R.id.text);
        TextView tvDesc = (TextView) view.findViewById(R.id.description);
        TextView date = (TextView) view.findViewById(R.id.date);

        // The date is shown whenever one exists; the TrackerLog branch below sets it again from
        // the same value.
        if (n.getDate() != null) {
            date.setText(DateHelper.formatShortDate(n.getDate()));
        } else {
            date.setText("Date: unknown");
        }

        if ("Alarm".equals(n.type)) {
            tvText.setVisibility(View.VISIBLE);
            tvDesc.setVisibility(View.VISIBLE);
            tvText.setText(n.getText());
            tvDesc.setText(n.getDescription());
        } else if ("Notification".equals(n.type)) {
            tvText.setVisibility(View.VISIBLE);
            tvDesc.setVisibility(View.VISIBLE);
            tvText.setText(n.getText());
            tvDesc.setText(n.getDescription());
        } else if ("PositionRequest".equals(n.type)) {
            tvText.setVisibility(View.VISIBLE);
            tvDesc.setVisibility(View.VISIBLE);
            // For a position request the title is the user name from Notification.getUserName, and
            // the body is a fixed string.
            tvText.setText(Notification.getUserName(n));
            tvDesc.setText(mContext.getString(R.string.message_user_request_location));
        } else if ("TrackerLog".equals(n.type)) {
            tvText.setVisibility(View.GONE);
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setText(n.getKeyTranslation(mContext));
            date.setText(DateHelper.formatShortDate(n.getDate()));
        } else if ("FriendWasRegistered".equals(n.type)) {
            tvText.setVisibility(View.VISIBLE);
            tvDesc.setVisibility(View.VISIBLE);
            tvText.setText(n.getText());
            tvDesc.setText(n.getDescription());
        }

        // For types that match no branch, the text views keep whatever the recycled view held, and
        // only the typeface is updated.
        if (unreadMessageIds.contains(n.messageId)) {
            tvText.setTypeface(null, Typeface.BOLD);
            tvDesc.setTypeface(null, Typeface.BOLD);
            date.setTypeface(null, Typeface.BOLD);
        } else {
            tvText.setTypeface(null, Typeface.NORMAL);
            tvDesc.setTypeface(null, Typeface.NORMAL);
            date.setTypeface(null, Typeface.NORMAL);
        }
    }
}
