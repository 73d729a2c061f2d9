/*
 * Builds the rows of a notification list, one row per Notification, choosing among three layouts
 * by the notification's type string. getView sends ProposeFriendship and FriendWasRegistered to
 * their own builders and every other type to commonViewNotification. Each builder reads the
 * vehicle from the content provider, the display name from ContactsManager and the fonts from
 * FontManagerCustom. The friendship rows attach the one click listener given to the constructor to
 * their buttons. They also tag each button with a ConstructNotificationAddAskAccess, so the
 * listener learns which request was clicked from the view's tag.
 */
package ru.pelrano.NikaMonitoring.appview.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.ui.UI_Util_Interface;
import ru.pelrano.NikaMonitoring.controller.database.DatabaseHelper;
import ru.pelrano.NikaMonitoring.controller.managers.ContactsManager;
import ru.pelrano.NikaMonitoring.controller.provider.NikaProvider;
import ru.pelrano.NikaMonitoring.controller.util.DateHelper;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.model_db.Notification;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;
import ru.pelrano.NikaMonitoring.model.models.ConstructNotificationAddAskAccess;
import ru.pelrano.NikaMonitoring.model.models.DeviceContact;

public class NotificationsPanelListAdapter extends BaseAdapter {
    /**
     * Vehicles keyed by vehicle id, read only by friendWasRegistredNotification to decide which
     * access button to offer; a missing key means the notification's vehicle is not in this map.
     */
    Map<Integer, Vehicle> listVehicles;
    private Context mContext;
    private ArrayList<Notification> notificationArrayList;
    /**
     * Shared by every button of every friendship row; rows are told apart only by the tag each
     * button carries.
     */
    private View.OnClickListener mListener;
    LayoutInflater layoutInflater;
    /**
     * Replaced by a new instance in each friendship row build, so after rendering it holds only
     * the last built row's data; each button keeps its own instance through its tag.
     */
    private ConstructNotificationAddAskAccess constructNotificationAddAskAccess = null;

    public NotificationsPanelListAdapter(Context mContext, ArrayList<Notification> notificationArrayList, View.OnClickListener listener,
                                         Map<Integer, Vehicle> listVehicles) {
        this.mContext = mContext;
        this.notificationArrayList = notificationArrayList;
        this.mListener = listener;
        this.listVehicles = listVehicles;
        layoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getView(int position, View contentView, ViewGroup viewGroup) {
        View view;

        // Each branch inflates a fresh row, and the contentView argument is not consulted. Alarm,
        // DataUpdate, RequestResult, WakeUp, TrackerLog, Notification and any other or null type
        // all get the common row, since equals is called on the literal.
        if ("ProposeFriendship".equals(notificationArrayList.get(position).type)) {
            view = proposeFrendshipNotification(notificationArrayList.get(position));
            return view;
        } else if ("Alarm".equals(notificationArrayList.get(position).type)) {
            view = commonViewNotification(notificationArrayList.get(position));
            return view;
        } else if ("FriendWasRegistered".equals(notificationArrayList.get(position).type)) {
            view = friendWasRegistredNotification(notificationArrayList.get(position));
            return view;
        } else if ("DataUpdate".equals(notificationArrayList.get(position).type)) {
            view = commonViewNotification(notificationArrayList.get(position));
            return view;
        } else if ("RequestResult".equals(notificationArrayList.get(position).type)) {
            view = commonViewNotification(notificationArrayList.get(position));
            return view;
        } else if ("WakeUp".equals(notificationArrayList.get(position).type)) {
            view = commonViewNotification(notificationArrayList.get(position));
            return view;
        } else if ("TrackerLog".equals(notificationArrayList.get(position).type)) {
            view = commonViewNotification(notificationArrayList.get(position));
            return view;
        } else if ("Notification".equals(notificationArrayList.get(position).type)) {
            view = commonViewNotification(notificationArrayList.get(position));
            return view;
        } else {
            view = commonViewNotification(notificationArrayList.get(position));
            return view;
        }
    }

    @Override
    public int getCount() {
        return notificationArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return notificationArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the notification's own id, not its position in the list.
        return notificationArrayList.get(i).id;
    }


    public View commonViewNotification(Notification notification) {
        int vehicleId;
        vehicleId = notification.vehicleId;
        // May be null when no vehicle has this id; the name and isCurrentUser reads below check
        // for null, while the photo helper receives the value as it is.
        Vehicle vehicle = Vehicle.get(NikaApplication.getInstance().getContentResolver(), vehicleId);
        View contentView = layoutInflater.inflate(R.layout.notification_panel_item_notification, null);
        LinearLayout llBlock01 = (LinearLayout) contentView.findViewById(R.id.ll_block_01);
        TextView tvDate = (TextView) contentView.findViewById(R.id.tv_data_notification);
        RelativeLayout rlBlock02 = (RelativeLayout) contentView.findViewById(R.id.rl_block_02);
        ImageView ivPhoto = (ImageView) contentView.findViewById(R.id.iv_notification_photo);
        LinearLayout llBlockMessage = (LinearLayout) contentView.findViewById(R.id.ll_block_message);
        TextView tvName = (TextView) contentView.findViewById(R.id.tv_name_vehicle);
        TextView tvDescription = (TextView) contentView.findViewById(R.id.tv_notification_description);

        // The bold font is tested only as a sign that the custom fonts are loaded; the regular
        // face is the one applied, and without it the layout's default typeface stays.
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            tvDate.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvName.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvDescription.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }


        // A missing date shows a fixed placeholder here, unlike the friendship row, which fills in
        // the current time.
        if (notification.getDate() != null) {
            tvDate.setText(DateHelper.formatShortDate(notification.getDate()));
        } else {
            tvDate.setText("Date: unknown");
        }

        // Name precedence: the device contact name when contacts permission is granted and the
        // phone is known, else the raw phone, else the vehicle name, else empty. For example, a
        // phone with no saved contact shows the number itself.
        if (ContactsManager.getInstance().checkPermissionToContact() && notification.friendPhone != null && ContactsManager.getInstance().hasContact(notification.friendPhone)) {
            tvName.setText(ContactsManager.getInstance().getContactByPhone(notification.friendPhone).name);
        } else if (notification.friendPhone != null) {
            tvName.setText(notification.friendPhone);
        } else if (vehicle != null) {
            tvName.setText(vehicle.getName("Vehicle"));
        } else {
            tvName.setText("");
        }

        // Alarm, Notification, RequestResult and FriendWasRegistered all show the vehicle photo
        // and the stored description.
        if ("Alarm".equals(notification.type)) {
            ivPhoto.setVisibility(View.VISIBLE);
            tvName.setVisibility(View.VISIBLE);
            UI_Util_Interface.drawPhotoPictureVehicle(ivPhoto, vehicle, mContext);
            tvDescription.setText(notification.getDescription());
        } else if ("Notification".equals(notification.type)) {
            ivPhoto.setVisibility(View.VISIBLE);
            tvName.setVisibility(View.VISIBLE);
            UI_Util_Interface.drawPhotoPictureVehicle(ivPhoto, vehicle, mContext);
            tvDescription.setText(notification.getDescription());
        } else if ("RequestResult".equals(notification.type)) {
            ivPhoto.setVisibility(View.VISIBLE);
            tvName.setVisibility(View.VISIBLE);
            UI_Util_Interface.drawPhotoPictureVehicle(ivPhoto, vehicle, mContext);
            tvDescription.setText(notification.getDescription());
        } else if ("TrackerLog".equals(notification.type)) {
            // TrackerLog hides the photo; for the current user's own vehicle the description is
            // the translated key, and for any other or missing vehicle it is the raw description.
            ivPhoto.setVisibility(View.GONE);
            tvName.setVisibility(View.VISIBLE);
            if (vehicle != null && vehicle.isCurrentUser) {
                tvDescription.setText(notification.getKeyTranslation(mContext));
            } else {
                tvDescription.setText(notification.getDescription());
            }
        } else if ("FriendWasRegistered".equals(notification.type)) {
            ivPhoto.setVisibility(View.VISIBLE);
            tvName.setVisibility(View.VISIBLE);
            UI_Util_Interface.drawPhotoPictureVehicle(ivPhoto, vehicle, mContext);
            tvDescription.setText(notification.getDescription());
        } else {
            // Other types, such as DataUpdate and WakeUp, get no photo drawn and no description
            // set; only visibility is changed, so the layout's defaults show.
            ivPhoto.setVisibility(View.VISIBLE);
            tvName.setVisibility(View.VISIBLE);
        }

        return contentView;
    }

    public View proposeFrendshipNotification(Notification notification) {
        View contentView = layoutInflater.inflate(R.layout.notification_panel_item_friendship, null);
        // A fresh holder for this row, because both of its buttons are tagged with it below and
        // must not share state with other rows.
        constructNotificationAddAskAccess = new ConstructNotificationAddAskAccess();
        int vehicleId;
        vehicleId = notification.vehicleId;
        Vehicle vehicle = Vehicle.get(NikaApplication.getInstance().getContentResolver(), vehicleId);
        LinearLayout llBlock01 = (LinearLayout) contentView.findViewById(R.id.ll_block_01);
        TextView tvDate = (TextView) contentView.findViewById(R.id.tv_data_notification);
        RelativeLayout rlBlock02 = (RelativeLayout) contentView.findViewById(R.id.rl_block_02);
        ImageView ivPhoto = (ImageView) contentView.findViewById(R.id.iv_notification_photo);
        LinearLayout llBlockMessage = (LinearLayout) contentView.findViewById(R.id.ll_block_message);
        TextView tvName = (TextView) contentView.findViewById(R.id.tv_name_vehicle);
        TextView tvDescription = (TextView) contentView.findViewById(R.id.tv_notification_description);
        LinearLayout llButtons = (LinearLayout) contentView.findViewById(R.id.ll_buttons_layout_block_03);
        Button friendshipDecline = (Button) contentView.findViewById(R.id.friendship_decline);
        Button friendshipAccept = (Button) contentView.findViewById(R.id.friendship_accept);
        LinearLayout llBlockText = (LinearLayout) contentView.findViewById(R.id.ll_block_text_04);
        TextView textView = (TextView) contentView.findViewById(R.id.text_view);

        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            tvDate.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvName.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvDescription.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            friendshipDecline.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            friendshipAccept.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            textView.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        // The photo is first drawn for the notification's vehicle, then redrawn below if a vehicle
        // with the friend's phone exists, so the friend's vehicle photo wins.
        UI_Util_Interface.drawPhotoPictureVehicle(ivPhoto, vehicle, mContext);
        vehicle = null;
        if (notification.friendPhone != null) {
            ContentResolver contentResolver = mContext.getContentResolver();
            String phoneTelephoneNumber = notification.friendPhone.trim();
            String Order1OfSelectionArgs[] = {phoneTelephoneNumber};
            // Matches the phone column exactly against the trimmed phone; when several rows match,
            // only the first is used.
            Cursor c = contentResolver.query(NikaProvider.VEHICLE_CONTENT_URI, DatabaseHelper.VEHICLES_PROJECTION, "phone=?", Order1OfSelectionArgs, null);
            // The cursor is closed whether or not it has rows.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                vehicle = new Vehicle(c);
                c.close();
                c = null;
                UI_Util_Interface.drawPhotoPictureVehicle(ivPhoto, vehicle, mContext);
            }
            if (c != null) {
                c.close();
            }
        }

        String contactName = null;
        String result = null;

        // Writes the current time into the notification object itself, so a missing date is fixed
        // at the first render and later renders show the time elapsed since then.
        if (notification.date == null) {
            notification.date = new Date(System.currentTimeMillis());
        }

        // With a saved contact, the description is only the message, since the name line already
        // shows the contact. Otherwise the phone is prefixed: the number, a space, then the
        // message.
        if (ContactsManager.getInstance().checkPermissionToContact() && ContactsManager.getInstance().hasContact(notification.friendPhone)) {
            contactName = ContactsManager.getInstance().getContactByPhone(notification.friendPhone).name;
            result = mContext.getString(R.string.message_want_to_know_where_you_located);
        } else {
            contactName = notification.friendPhone;
            result = notification.friendPhone + " " + mContext.getString(R.string.message_want_to_know_where_you_located);
        }

        tvDate.setText(DateHelper.formatTimeElapsed(notification.date));
        tvName.setText(contactName);
        tvDescription.setText(result);

        friendshipAccept.setOnClickListener(mListener);
        friendshipDecline.setOnClickListener(mListener);

        // The click listener gets the vehicle id, phone, message id and display name from this
        // holder; the name is the contact name or the phone chosen above.
        constructNotificationAddAskAccess.setVehicleId(vehicleId);
        constructNotificationAddAskAccess.setMsisdn(notification.friendPhone);
        constructNotificationAddAskAccess.setRequestMessageId(notification.messageId);
        constructNotificationAddAskAccess.setMsisdnName(contactName);

        friendshipAccept.setTag(constructNotificationAddAskAccess);
        friendshipDecline.setTag(constructNotificationAddAskAccess);

        // Buttons stay visible while the request is waiting or requested. Accepted or declined
        // hides them and replaces the description with the outcome text, a space and the name. Any
        // other value hides the buttons and keeps the request text.
        if (notification.friendShipResult.equals(Notification.FRIENDSHIP_WAITING) || notification.friendShipResult.equals(Notification.FRIENDSHIP_REQUESTED)) {
            llButtons.setVisibility(View.VISIBLE);
        } else {
            llButtons.setVisibility(View.GONE);
            if (notification.friendShipResult.equals(Notification.FRIENDSHIP_ACCEPTED)) {
                tvDescription.setText(mContext.getString(R.string.message_you_have_allowed_track_your_location) + " " + contactName);
            } else if (notification.friendShipResult.equals(Notification.FRIENDSHIP_DECLINED)) {
                tvDescription.setText(mContext.getString(R.string.message_decline_request_location) + " " + contactName);
            }
        }

        return contentView;
    }

    public View friendWasRegistredNotification(Notification notification) {

        // A per-row holder as in the friendship request row, but here the buttons get it as a tag
        // only in the waiting case.
        constructNotificationAddAskAccess = new ConstructNotificationAddAskAccess();
        int vehicleId;
        String result;
        vehicleId = notification.vehicleId;
        Vehicle vehicle = Vehicle.get(NikaApplication.getInstance().getContentResolver(), vehicleId);
        View contentView = layoutInflater.inflate(R.layout.notification_panel_item_friend_registered, null);
        LinearLayout llBlock01 = (LinearLayout) contentView.findViewById(R.id.ll_block_01);
        TextView tvDate = (TextView) contentView.findViewById(R.id.tv_data_notification);
        RelativeLayout rlBlock02 = (RelativeLayout) contentView.findViewById(R.id.rl_block_02);
        ImageView ivPhoto = (ImageView) contentView.findViewById(R.id.iv_notification_photo);
        LinearLayout llBlockMessage = (LinearLayout) contentView.findViewById(R.id.ll_block_message);
        TextView tvName = (TextView) contentView.findViewById(R.id.tv_name_vehicle);
        TextView tvDescription = (TextView) contentView.findViewById(R.id.tv_notification_description);
        LinearLayout llButtons = (LinearLayout) contentView.findViewById(R.id.ll_buttons_layout_block_03);
        Button askAccess = (Button) contentView.findViewById(R.id.ask_access_btn);
        Button addAccess = (Button) contentView.findViewById(R.id.add_access_btn);
        LinearLayout llBlockText = (LinearLayout) contentView.findViewById(R.id.ll_block_text_04);
        TextView textView = (TextView) contentView.findViewById(R.id.text_view);

        // Button labels come from resources at bind time, whatever text the layout defines.
        askAccess.setText(mContext.getResources().getString(R.string.notification_adapter_ask));
        addAccess.setText(mContext.getResources().getString(R.string.notification_adapter_add));

        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            tvDate.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvName.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvDescription.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            askAccess.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            addAccess.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            textView.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        String msisdnName = "";

        UI_Util_Interface.drawPhotoPictureVehicle(ivPhoto, vehicle, mContext);
        vehicle = null;
        // Same phone lookup as the friendship request row: a vehicle with the friend's phone
        // replaces the photo drawn from vehicleId.
        if (notification.friendPhone != null) {
            ContentResolver contentResolver = mContext.getContentResolver();
            String phoneTelephoneNumber = notification.friendPhone.trim();
            String Order1OfSelectionArgs[] = {phoneTelephoneNumber};
            Cursor c = contentResolver.query(NikaProvider.VEHICLE_CONTENT_URI, DatabaseHelper.VEHICLES_PROJECTION, "phone=?", Order1OfSelectionArgs, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                vehicle = new Vehicle(c);
                c.close();
                c = null;
                UI_Util_Interface.drawPhotoPictureVehicle(ivPhoto, vehicle, mContext);
            }
            if (c != null) {
                c.close();
            }
        }

        DeviceContact contact = null;
        // contact stays null without permission or without a saved contact, and the raw phone is
        // then used as the name.
        if (ContactsManager.getInstance().checkPermissionToContact() && ContactsManager.getInstance().hasContact(notification.friendPhone)) {
            contact = ContactsManager.getInstance().getContactByPhone(notification.friendPhone);
        }

        msisdnName = contact != null ? contact.name : notification.friendPhone;
        tvName.setText(msisdnName);

        constructNotificationAddAskAccess.setVehicleId(vehicleId);
        constructNotificationAddAskAccess.setMsisdn(notification.friendPhone);
        constructNotificationAddAskAccess.setRequestMessageId(notification.messageId);
        constructNotificationAddAskAccess.setMsisdnName(msisdnName);

        // Unlike commonViewNotification there is no placeholder here; the date goes straight to
        // formatTimeElapsed.
        tvDate.setText(DateHelper.formatTimeElapsed(notification.getDate()));
        // Handles the four friendship states; any other value leaves the buttons and text view as
        // the layout defines them.
        switch (notification.friendShipResult) {
            case Notification.FRIENDSHIP_WAITING:
                llButtons.setVisibility(View.VISIBLE);
                askAccess.setOnClickListener(mListener);
                addAccess.setOnClickListener(mListener);

                askAccess.setTag(constructNotificationAddAskAccess);
                addAccess.setTag(constructNotificationAddAskAccess);

                llButtons.setVisibility(View.VISIBLE);
                // Looked up by the same vehicleId stored in the holder. Found and already a friend
                // vehicle: both buttons hidden. Found but not a friend: only ask is shown. Not
                // found: only add is shown.
                Vehicle friendVehicle = listVehicles.get(notification.vehicleId);

                if (friendVehicle != null) {

                    addAccess.setVisibility(View.GONE);
                    if (friendVehicle.isFriendVehicle()) { // если уже на которого жмем уже есть добавлен
                        askAccess.setVisibility(View.GONE);
                    } else {
                        askAccess.setVisibility(View.VISIBLE);
                    }

                } else {
                    //если в нем нет совпадений добавленных
                    addAccess.setVisibility(View.VISIBLE);
                    askAccess.setVisibility(View.GONE);

                }

                break;
            // Only the text is set; the buttons and the text view keep their layout visibility.
            case Notification.FRIENDSHIP_DECLINED:
                result = mContext.getString(R.string.message_you_have_decline_track_your_location) + " " + msisdnName;
                textView.setText(result);
                break;
            // The outcome text is set on a hidden view; the visible outcome goes into the
            // description after the switch.
            case Notification.FRIENDSHIP_ACCEPTED:
                llButtons.setVisibility(View.GONE);
                result = mContext.getString(R.string.message_you_have_allowed_track_your_location) + " " + msisdnName;
                textView.setVisibility(View.GONE);
                textView.setText(result);
                break;
            // Buttons end up hidden and the text view shows that the invitation was sent.
            case Notification.FRIENDSHIP_REQUESTED:
                llButtons.setVisibility(View.VISIBLE);
                llButtons.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(mContext.getString(R.string.invitation_sent));
                break;
        }

        // This runs after the switch and sets the description to "allowed … name" only when
        // the result is 2.
        if (notification.friendShipResult.equals(Notification.FRIENDSHIP_ACCEPTED)) {
            result = mContext.getString(R.string.message_you_have_allowed_track_your_location) + " " + msisdnName;
            tvDescription.setText(result);
        }

        // For a waiting request the description keeps the layout's text, since none of the
        // branches above sets it.
        return contentView;
    }

}
