/*
 * Runs on the IntentService worker thread and handles two actions: registration with Google Cloud
 * Messaging and delivery of incoming push messages. Registration reuses a cached id from
 * AppSettings when one exists. Otherwise it asks GCM for an id and caches it, and in both cases it
 * broadcasts the id with ACTION_REPORT_REGISTRATION_ID. A received message becomes a Notification
 * that is filtered, used to refresh its vehicle, and stored through the content provider; it may
 * then start instant tracking and be shown as a system notification styled by its type. The
 * wakeful intent is completed after every receive, even when handling throws.
 */
package ru.pelrano.NikaMonitoring;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import ru.pelrano.NikaMonitoring.exception.ApiException;
import ru.pelrano.NikaMonitoring.exception.UnauthorizedException;
import ru.pelrano.NikaMonitoring.models.DeviceContact;
import ru.pelrano.NikaMonitoring.models.Notification;
import ru.pelrano.NikaMonitoring.models.Vehicle;
import ru.pelrano.NikaMonitoring.tracker.TrackerService;
import ru.pelrano.NikaMonitoring.ui.MapActivity;
import ru.pelrano.NikaMonitoring.ui.NotificationListActivity;
import ru.pelrano.NikaMonitoring.ui.VehicleActivity;
import ru.pelrano.NikaMonitoring.util.Account;
import ru.pelrano.NikaMonitoring.util.Utils;

public class GcmIntentService extends IntentService {

	public static final String ACTION_REGISTER = "ru.pelrano.NikaMonitoring.REGISTER_GCM";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String ACTION_REPORT_REGISTRATION_ID = "ru.pelrano.NikaMonitoring.GcmIntentService.REPORT_REGISTRATION_ID";

	public static final String INTENT_VEHICLE_ID = "ru.pelrano.NikaMonitoring.VehicleId";
	public static final String VALUE = "VALUE";
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final int NOTIFICATION_ID = 701;

	/**
	 * Used as the PendingIntent request code and incremented once per shown notification; it is
	 * static, so it keeps counting across intents while the process lives.
	 */
	private static int quickBugFix = 0;


	public GcmIntentService() {
		super("GcmService");
	}

	/**
	 * Wraps ACTION_REGISTER in a service PendingIntent and sends it at once, so the registration
	 * work runs later in onHandleIntent, off the caller's thread.
	 */
	public static void register(Context context) {
		Intent registrationIntent = new Intent(ACTION_REGISTER);
		PendingIntent sender = PendingIntent.getService(context, 0, registrationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		try {
			sender.send();
		} catch (PendingIntent.CanceledException e) {
			Log.e(Utils.getMethodName(), "Pending intent cancel exception", e);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (ACTION_REGISTER.equals(intent.getAction())) {
			String regId = AppSettings.getRegistrationId(this);
			// GCM is contacted only when no id is cached; otherwise the stored id is just
			// rebroadcast.
			if (regId == null) {
				onRegisterGcm(intent);
			} else {
				reportRegistrationId(regId);
			}
		} else if (ACTION_RECEIVE.equals(intent.getAction())) {
			try {
				onReceive(intent);
			} finally {
				GcmBroadcastReceiver.completeWakefulIntent(intent);
			}
		}
	}

	private void onReceive(Intent intent) {
		// Messages are dropped silently while no user is signed in.
		if (Account.isSignIn()) {
			Bundle extras = intent.getExtras();
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			String messageType = gcm.getMessageType(intent);
			if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				Notification notification = new Notification(extras);
				// Discards a message that has no type, and a PositionRequest that has no vehicle
				// id, because instant tracking below needs that id.
				if (notification.type == null ||
						("PositionRequest".equals(notification.type) && notification.vehicleId == null)) {
					return;
				}
				// A message carrying a different app id is reported back and dropped; a message
				// with no app id passes.
				if (notification.getAppId() != null && !notification.getAppId().equals(AppSettings.getGcmAppId(getApplicationContext()))) {
					NotificationManager.getInstance().sendWrongAppId(notification.messageId, notification.getAppId());
					return;
				}
				// Refreshes the vehicle from the API for every type except PositionRequest and
				// FriendWasRegistered. The broadcast goes out only after a successful update, and
				// API or authorization errors are logged without stopping the rest of the
				// handling.
				if (notification.vehicleId != null && !"PositionRequest".equals(notification.type) && !"FriendWasRegistered".equals(notification.type)) {
					try {
						ApiManager.updateVehicle(notification.vehicleId);
						Intent updateVehicleIntent = new Intent("vehicle_id_updated");
						updateVehicleIntent.putExtra("vehicle_id_updated", notification.vehicleId);
						sendBroadcast(updateVehicleIntent);
					} catch (ApiException ignore) {
						ignore.printStackTrace();
					} catch (UnauthorizedException ignore) {
						ignore.printStackTrace();
					}
				}
				if ("PositionRequest".equals(notification.type)) {
					notification.text = Notification.getUserName(notification);
					notification.description = getString(R.string.message_user_request_location);
				}
				if ("FriendWasRegistered".equals(notification.type)) {
					notification.text = Notification.getUserName(notification);
					notification.description = getString(R.string.message_registered_in_nika);
				}
				// Storing first gives the notification its database id, which both instant
				// tracking and the system notification id rely on.
				notification.id = writeNotificationToDb(notification);
				if ("PositionRequest".equals(notification.type)) {
					TrackerService.startInstantTracking(GcmIntentService.this, notification.vehicleId, notification.id);
				}
				// Popups stay on unless the popup_notification setting is false. The status update
				// below is sent for every accepted message, whether or not it is shown.
				if (notification.isVisible() && AppSettings.getBooleanKey("popup_notification", true)) {
					sendNotification(notification);
				}
				NotificationManager.getInstance().updateMessagesStatus("Received");
			}
		}
	}

	/**
	 * Builds a debug string from a bundle: a bundle holding key "a" with value 1 gives "{ a : 1;
	 * }", an empty bundle gives "{ }", and null gives null.
	 */
	public static String bundle2string(Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		String string = "{";
		for (String key : bundle.keySet()) {
			string += " " + key + " : " + bundle.get(key) + ";";
		}
		string += " }";
		return string;
	}

	/**
	 * Inserts the notification's values, then queries the returned row URI to read back the _id
	 * the provider assigned. If the cursor is empty, n.id keeps its earlier value.
	 */
	private Integer writeNotificationToDb(Notification n) {
		Uri inserted = getContentResolver().insert(NikaProvider.NOTIFICATION_CONTENT_URI, n.getValues());

		Cursor c = null;
		try {
			c = getContentResolver().query(inserted, Notification.PROJECTION, "_id", null, null);

			if (c.moveToFirst()) {
				n.id = c.getInt(c.getColumnIndex("_id")); // _id
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

        return n.id;
	}

	private void onRegisterGcm(Intent intent) {
		// Retries with no delay until register returns a non-null id, and an IOException only logs
		// before the next try. Each returned id, null included, is stored and broadcast before the
		// check.
		while (true) {
			try {
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplication());
				String regId = gcm.register(SENDER_ID);
				AppSettings.setRegistrationId(this, regId);
				Log.d(Utils.getMethodName(), "Device registered, registration ID=" + regId);
				reportRegistrationId(regId);
				if (regId != null) break;
			} catch (IOException e) {
				Log.e(Utils.getMethodName(), "GCM registration");
			}
		}

	}

	/**
	 * Broadcasts the id under the VALUE extra with the default category, so receivers filtering on
	 * ACTION_REPORT_REGISTRATION_ID get it.
	 */
	private void reportRegistrationId(String value) {
		Intent intent = new Intent();
		intent.setAction(ACTION_REPORT_REGISTRATION_ID);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(VALUE, value);
		sendBroadcast(intent);
	}

	private android.app.NotificationManager mNotificationManager;
	/**
	 * Picks the screen to open: both friendship types go to the notification list, and a vehicle
	 * already in the local store opens VehicleActivity with its ids. Anything else opens
	 * MapActivity as single top. The notification is posted under its database id, or 0 when it
	 * has none, so a later post with the same id replaces it.
	 */
	private void sendNotification(Notification notification) {
		mNotificationManager = (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent;
		if( notification.type.equals("ProposeFriendship")){
            notificationIntent = new Intent(this, NotificationListActivity.class);
		} else if (notification.type.equals("FriendWasRegistered")){
			notificationIntent = new Intent(this, NotificationListActivity.class);
		} else if (notification.vehicleId != null && Vehicle.get(getContentResolver(), notification.vehicleId) != null) {
			notificationIntent = new Intent(this, VehicleActivity.class);
			notificationIntent.putExtra("vehicle_id", notification.vehicleId);
			notificationIntent.putExtra("_id", notification.id);
		} else {
			notificationIntent = new Intent(this, MapActivity.class);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}

		if (notification.vehicleId != null) {
			notificationIntent.putExtra(INTENT_VEHICLE_ID, notification.vehicleId.intValue());
		}

		// PendingIntents that differ only in extras count as the same, so with FLAG_UPDATE_CURRENT
		// a fixed request code would overwrite the extras of notifications already shown. The
		// growing counter keeps each one distinct.
		PendingIntent contentIntent = PendingIntent.getActivity(this, quickBugFix++, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder;
		if (notification.type.equals("ProposeFriendship")) {
			builder = getProposeFriendshipBuilder(notification, contentIntent);

		} else if (notification.type.equals("Alarm")) {
			builder = getAlarmBuilder(notification, contentIntent);
		} else {
			builder = getNotificationBuilder(notification, contentIntent);
		}

		mNotificationManager.notify(notification.id != null ? notification.id : 0, builder.build());
	}

	/**
	 * Friendship invitations use a fixed title and a text naming the friend. The timestamp falls
	 * back to the current time when the message has no date.
	 */
	private NotificationCompat.Builder getProposeFriendshipBuilder(Notification notification, PendingIntent contentIntent) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setContentTitle(getString(R.string.invitation))
				.setWhen(notification.getDate() != null ? notification.getDate().getTime() : System.currentTimeMillis())
				.setContentText(getFriendShipText(notification))
				.setContentIntent(contentIntent).setAutoCancel(true);

		if (AppSettings.getBooleanKey("sound_popup_notification", true)) {
			builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		}

		if (AppSettings.getBooleanKey("vibration_popup_notification", true)) {
			Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// The pattern is in milliseconds: wait 0, vibrate 500, pause 300, vibrate 500, and
			// repeat index -1 plays it once. It fires here, directly through the Vibrator, before
			// the notification is posted.
			long pattern[] = {0, 500, 300, 500};
			vib.vibrate(pattern, -1);
		}

		// From Lollipop on, a separate status-bar icon and an accent color are used; older
		// versions get the app icon.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setSmallIcon(R.drawable.logo_status_bar_material_style);
			builder.setColor(getResources().getColor(R.color.MTSColor));
 		} else {
			builder.setSmallIcon(R.drawable.icon);
		}

		return builder;
	}

	/**
	 * Alarms use a bundled sound resource instead of the default notification sound and show the
	 * full description when expanded. They vibrate once for 3000 ms, only when the ringer is in
	 * silent or vibrate mode and vibration is enabled.
	 */
	private NotificationCompat.Builder getAlarmBuilder(Notification notification, PendingIntent contentIntent) {
		Uri path = Uri.parse("android.resource://ru.pelrano.NikaMonitoring/2131034112");
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setContentTitle(notification.text)
				.setWhen(notification.getDate() != null ? notification.getDate().getTime() : System.currentTimeMillis())
				.setContentText(notification.description)
				.setContentIntent(contentIntent)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(notification.description)).setAutoCancel(true);

		if (AppSettings.getBooleanKey("sound_popup_notification", true)) {
			builder.setSound(path);
		}

		if (Utils.isSilentOrVibrateMode(getApplicationContext())) {
			if (AppSettings.getBooleanKey("vibration_popup_notification", true)) {
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(3000);
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setSmallIcon(R.drawable.ic_error);
			builder.setColor(getResources().getColor(R.color.MTSColor));
		} else {
			builder.setSmallIcon(R.drawable.alert);
		}

		return builder;
	}

	/**
	 * Default builder for all other types. It follows the same sound, vibration and icon rules as
	 * the friendship builder and uses the message's own text as the title.
	 */
	private NotificationCompat.Builder getNotificationBuilder(Notification notification, PendingIntent contentIntent) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setContentTitle(notification.text)
				.setContentText(notification.description)
				.setWhen(notification.getDate() != null ? notification.getDate().getTime() : System.currentTimeMillis())
				.setContentIntent(contentIntent)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(notification.description)).setAutoCancel(true);

		if (AppSettings.getBooleanKey("sound_popup_notification", true)) {
			builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		}

		if (AppSettings.getBooleanKey("vibration_popup_notification", true)) {
			Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			long pattern[] = {0, 500, 300, 500};
			vib.vibrate(pattern, -1);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setSmallIcon(R.drawable.logo_status_bar_material_style);
			builder.setColor(getResources().getColor(R.color.MTSColor));
		} else {
			builder.setSmallIcon(R.drawable.icon);
		}
		return builder;
	}

	/**
	 * Uses the saved contact's name when the phone number is among the contacts and the name is
	 * non-empty, otherwise the raw phone number, followed by the localized request phrase.
	 */
	private String getFriendShipText(Notification notification) {
		String text;
		if (ContactsManager.getInstance().hasContact(notification.friendPhone)) {
			DeviceContact friend = ContactsManager.getInstance().getContactByPhone(notification.friendPhone);
			text = (friend.name.equals("") ? notification.friendPhone : friend.name) + " " +
					getString(R.string.message_want_to_know_where_you_located);
		} else {
			text = notification.friendPhone + " " +
					getString(R.string.message_want_to_know_where_you_located);
		}
		return text;
	}

}
