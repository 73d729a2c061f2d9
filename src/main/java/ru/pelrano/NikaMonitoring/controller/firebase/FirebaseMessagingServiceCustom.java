package ru.pelrano.NikaMonitoring.controller.firebase;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ru.pelrano.NikaMonitoring.NotificationManager;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.MainMapActivityV4;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.exception.ApiException;
import ru.pelrano.NikaMonitoring.controller.exception.UnauthorizedException;
import ru.pelrano.NikaMonitoring.controller.provider.NikaProvider;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;
import ru.pelrano.NikaMonitoring.controller.tracker.TrackerServiceV2;
import ru.pelrano.NikaMonitoring.controller.tracker.TrackerSettings;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.model.model_db.Notification;

/**
 * Push messages of the server (friendship requests, friends who registered, events, position requests): each
 * is stored in the notifications table, shown as a system notification while pop-ups are on, and a position
 * request turns on the phone's instant tracking.
 */
public class FirebaseMessagingServiceCustom extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "notifications";
    /** Since Android 8 the channel decides the sound, so pop-ups without sound go to a channel without one. */
    private static final String SILENT_CHANNEL_ID = "notifications_silent";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages that arrive while signed out are not processed.
        if (!Account.isSignIn()) {
            return;
        }
        Notification notification = new Notification(remoteMessage);
        boolean positionRequest = Notification.TYPE_POSITION_REQUEST.equals(notification.type);
        boolean friendRegistered = Notification.TYPE_FRIEND_WAS_REGISTERED.equals(notification.type);
        // Untyped messages are dropped, and a position request without a vehicle too.
        if (notification.type == null || (positionRequest && notification.vehicleId == null)) {
            return;
        }
        // A missing appId is accepted; a different one is reported to the server and the message dropped.
        if (notification.getAppId() != null && !notification.getAppId().equals(AppSettings.getGcmAppId(getApplicationContext()))) {
            NotificationManager.getInstance().sendWrongAppId(notification.messageId, notification.getAppId());
            return;
        }
        // The vehicle is refreshed before it is announced; a failure is only logged.
        if (notification.vehicleId != null && !positionRequest && !friendRegistered) {
            try {
                ApiManager.updateVehicle(notification.vehicleId);
                sendBroadcast(new Intent(UiUtil.BROADCAST_VEHICLE_ID_UPDATED)
                        .putExtra(UiUtil.BROADCAST_VEHICLE_ID_UPDATED, notification.vehicleId));
            } catch (ApiException | UnauthorizedException e) {
                e.printStackTrace();
            }
        }
        if (positionRequest || friendRegistered) {
            notification.text = Notification.getUserName(notification);
            notification.description = getString(positionRequest
                    ? R.string.message_user_request_location : R.string.message_registered_in_nika);
        }
        notification.id = (int) ContentUris.parseId(
                getContentResolver().insert(NikaProvider.NOTIFICATION_CONTENT_URI, notification.getValues()));
        if (positionRequest) {
            TrackerSettings.setInstantTrackingFinishTime(this,
                    System.currentTimeMillis() + UIConstantsVariables.INSTANT_TRACKING_DURATION_MILLIS);
            TrackerServiceV2.updateState(this);
        }
        if (notification.isVisible() && AppSettings.getBooleanKey(UIConstantsVariables.POPUP_NOTIFICATION, true)) {
            showNotification(notification);
        }
        NotificationManager.getInstance().updateMessagesStatus(NotificationManager.STATUS_RECEIVED);
    }

    /** A system notification that opens the main screen, with sound and vibration as the settings say. */
    private void showNotification(Notification notification) {
        android.app.NotificationManager manager = (android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        boolean sound = AppSettings.getBooleanKey(UIConstantsVariables.SOUND_POPUP_NOTIFICATION, true);
        String channelId = sound ? CHANNEL_ID : SILENT_CHANNEL_ID;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.notifications),
                    android.app.NotificationManager.IMPORTANCE_DEFAULT);
            if (!sound) {
                channel.setSound(null, null);
            }
            manager.createNotificationChannel(channel);
        }
        if (AppSettings.getBooleanKey(UIConstantsVariables.VIBRATION_POPUP_NOTIFICATION, true)) {
            // Waits 0 ms, vibrates 500, pauses 300, vibrates 500. The -1 means no repeat.
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(new long[]{0, 500, 300, 500}, -1);
        }
        Intent open = new Intent(this, MainMapActivityV4.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        String text = Notification.TYPE_PROPOSE_FRIENDSHIP.equals(notification.type)
                ? Notification.getUserName(notification) + " " + getString(R.string.message_want_to_know_where_you_located)
                : notification.description;
        manager.notify(notification.id, new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(notification.text)
                .setContentText(text)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
                // Below Android 8 the notification itself carries the sound.
                .setSound(sound ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : null)
                .setAutoCancel(true)
                .build());
    }
}
