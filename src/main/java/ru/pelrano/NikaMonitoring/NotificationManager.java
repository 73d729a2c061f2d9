package ru.pelrano.NikaMonitoring;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.pelrano.NikaMonitoring.controller.database.DatabaseHelper;
import ru.pelrano.NikaMonitoring.controller.exception.ApiException;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.controller.util.NetworkUtils;

/**
 * Singleton that pushes local read/received flags of notifications to the server and retries with
 * a growing delay when a push fails.
 */
public class NotificationManager implements NetworkUtils.InternetObserver {

    public static final String STATUS_RECEIVED = "Received";

    public static final String STATUS_READ = "Read";

    private static final int UPDATE_DATA = 0;

    private static NotificationManager instance;

    private boolean needUpdateData = false;

    private int timeout = 1000;

    /**
     * Runs on the thread that created the manager; a retry message pushes both statuses again,
     * read first, then received.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case UPDATE_DATA:
                    updateMessagesStatus(NotificationManager.STATUS_READ);
                    updateMessagesStatus(NotificationManager.STATUS_RECEIVED);
                    break;
            }
        };
    };

    private ExecutorService service = Executors.newCachedThreadPool();

    private NotificationManager() {
        NetworkUtils.getInstance().registerObserver(this);
    }

    public static NotificationManager getInstance() {
        if (instance == null) {
            instance = new NotificationManager();
        }
        return instance;
    }

    /**
     * Does nothing when signed out or when no rows await sync; the network call and the local
     * update both run on the executor thread.
     */
    public void updateMessagesStatus(final String statusType) {
        if (Account.isSignIn()) {
            // An unknown status type leaves this empty, so nothing is sent.
            int[] data = new int[0];
            if (STATUS_READ.equals(statusType)) {
                data = getUnreadNotificationIds();
            } else if (STATUS_RECEIVED.equals(statusType)) {
                data = getUnreceivedNotificationIds();
            }
            if (data.length != 0) {

                final int[] finalData = data;
                service.submit(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Only the ids the server returned are marked locally; the rest stay
                            // pending and are picked up by the next call.
                            int[] successIds = ApiManager.updateMessagesStatus(finalData, statusType);
                            if (STATUS_RECEIVED.equals(statusType)) {
                                checkUnreceivedNotificationsAsReceived(successIds);
                            } else if (STATUS_READ.equals(statusType)) {
                                checkUnreadNotificationsAsRead(successIds);
                            }
                            if (successIds.length < finalData.length) {
                            }
                            // A success resets the backoff, so the next failure waits 2000 ms
                            // again.
                            needUpdateData = false;
                            timeout = 1000;
                        } catch (ApiException e) {
                            handleException(e);
                        }
                    }
                });
            }
        }
    }

    private int[] getUnreadNotificationIds() {
        DatabaseHelper helper = DatabaseHelper.getInstance(NikaApplication.getInstance().getApplicationContext());
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        int[] array = new int[0];
        try {
            // Rows the user has read but whose read flag has not yet reached the server.
            String sqlQuery = "SELECT * FROM notifications WHERE read =1  AND sync_read =0 ";
            cursor = db.rawQuery(sqlQuery, null);
            if (cursor != null && cursor.getCount() > 0) {
                int i = 0;
                array = new int[cursor.getCount()];
                while (cursor.moveToNext()) {
                    array[i] = cursor.getInt(cursor.getColumnIndex("message_id"));
                    i++;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return array;
    }

    private int[] getUnreceivedNotificationIds() {
        DatabaseHelper helper = DatabaseHelper.getInstance(NikaApplication.getInstance().getApplicationContext());
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        int[] array = new int[0];
        try {
            String sqlQuery = "SELECT * FROM notifications WHERE received=0";
            cursor = db.rawQuery(sqlQuery, null);
            if (cursor != null && cursor.getCount() > 0) {
                int i = 0;
                array = new int[cursor.getCount()];
                while (cursor.moveToNext()) {
                    array[i] = cursor.getInt(cursor.getColumnIndex("message_id"));
                    i++;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return array;
    }

    private void checkUnreadNotificationsAsRead(int[] successIds) {
        DatabaseHelper helper = DatabaseHelper.getInstance(NikaApplication.getInstance().getApplicationContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        // An empty successIds gives "IN ()"; the "= 0" guard keeps rows already marked unchanged.
        String sql = "UPDATE notifications SET sync_read = 1 WHERE sync_read = 0 AND message_id IN (" + getIdsAsString(successIds) + ")";
        db.execSQL(sql);
    }

    private void checkUnreceivedNotificationsAsReceived(int[] successIds) {
        DatabaseHelper helper = DatabaseHelper.getInstance(NikaApplication.getInstance().getApplicationContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "UPDATE notifications SET received = 1 WHERE received = 0 AND message_id IN (" + getIdsAsString(successIds) + ")";
        db.execSQL(sql);
    }

    private void handleException(ApiException e) {
        // The delay doubles on every failure with no cap: 1000, 2000, 4000 ms and so on, until a
        // success or a network change resets it.
        needUpdateData = true;
        timeout = timeout * 2;
        if (e.getCause() != null && ((e.getCause() instanceof UnknownHostException) || (e.getCause() instanceof SocketTimeoutException))) {
        } else if (e.getResponseCode() != null && 500 == e.getResponseCode()) {
        } else {
        }
        handler.sendEmptyMessageDelayed(UPDATE_DATA, timeout);
    }

    /**
     * Joins ids with commas and no spaces, e.g. {3, 7, 9} gives "3,7,9"; an empty array gives "".
     */
    private String getIdsAsString(int[] ids) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            sb.append(ids[i]);
            if (ids.length - 1 != i) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    public void sendWrongAppId(final int messageId, final String wrongAppId) {
        if (Account.isSignIn()) {
            service.submit(new Runnable() {

                @Override
                public void run() {
                    try {
                        ApiManager.sendWrongAppId(messageId, wrongAppId);
                    } catch (ApiException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void internetStatusChanged() {
        if (NetworkUtils.getInstance().isInternetAvailable() && needUpdateData) {
            timeout = 1000;
            handler.sendEmptyMessageDelayed(UPDATE_DATA, timeout);
        }
    }
}
