/*
 * An activity that lists notification rows from the local SQLite table `notifications`, filtered
 * by three toggle buttons whose checked states are saved through AppSettings. Loader 12 queries
 * the notification content URI for visible rows of the selected types and feeds the cursor to
 * NotificationsAdapter. Loaders 10 and 15 run access requests for a phone number taken from list
 * item buttons; on success, every row for that phone is rewritten with a new friendShipResult
 * code. Before rows of checked types are marked read, the ids of unread messages are gathered into
 * a set shared with the adapter, and unchecked filters that still hold unread rows get a bold
 * label. Filter clicks, row actions and loader results all restart loader 12 so the list is
 * re-queried.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelrano.NikaMonitoring.AppSettings;
import ru.pelrano.NikaMonitoring.ContactsManager;
import ru.pelrano.NikaMonitoring.NikaProvider;
import ru.pelrano.NikaMonitoring.NotificationManager;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.database.DatabaseHelper;
import ru.pelrano.NikaMonitoring.models.Notification;
import ru.pelrano.NikaMonitoring.ui.fragments.dialogs.CustomDialog;
import ru.pelrano.NikaMonitoring.util.Account;

public class NotificationListActivity extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks {
    /**
     * Bundle key that carries a phone number from a clicked row into the loaders with ids 10 and
     * 15.
     */
    private static final String PHONE_NUMBER = "phone_number";

    private ToggleButton request;
    private ToggleButton events;
    private ToggleButton tracker;
    private NotificationsAdapter mAdapter;
    /**
     * Collects message_id values of rows that were unread when last queried; the adapter receives
     * this same set instance, so it sees later additions without being rebuilt.
     */
    private Set<Integer> unreadMessageIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_notification_list);
        actionBarWithBackButton(true);
        request = (ToggleButton) findViewById(R.id.filter_requests);
        events = (ToggleButton) findViewById(R.id.filter_events);
        tracker = (ToggleButton) findViewById(R.id.filter_tracker_log);
        request.setOnClickListener(this);
        events.setOnClickListener(this);
        tracker.setOnClickListener(this);
        // The set must exist before updateUnreadMessageIds fills it and before it is handed to the
        // adapter.
        unreadMessageIds = new HashSet<Integer>();
        updateUnreadMessageIds();
        // The adapter starts with no cursor; rows appear only after loader 12 finishes and
        // swapCursor runs.
        mAdapter = new NotificationsAdapter(this, null, false, this, unreadMessageIds);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(mAdapter);
        listView.setEmptyView(findViewById(R.id.notification_empty_view));
        // Bold labels are set here from the database as it was before onResume marks any rows
        // read.
        prepareButtonsOnUnreadNotifications();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Filter states are re-read on every resume, so a change made elsewhere is picked up
        // before the query is built.
        boolean positionRequset = AppSettings.getFilterStatus("PositionRequest");
        boolean notification = AppSettings.getFilterStatus("Notification");
        boolean trackerLog = AppSettings.getFilterStatus("TrackerLog");
        request.setChecked(positionRequset);
        events.setChecked(notification);
        tracker.setChecked(trackerLog);
        setButtonColor(request);
        setButtonColor(events);
        setButtonColor(tracker);
        // Rows of the checked types are marked read before the list loader restarts. The unread
        // ids were already captured, so the adapter can still tell which rows were new.
        checkUnreadNotifications();
        // restartLoader, not initLoader, so the selection is rebuilt from the current toggle
        // states on each resume.
        getSupportLoaderManager().restartLoader(12, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notification_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // There is no break, so control still reaches the superclass handler after the dialog
            // is shown.
            case R.id.delete_notifications:
                showDeleteNotificationsDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showDeleteNotificationsDialog() {
        CustomDialog.OnClickListener listener = new CustomDialog.OnClickListener() {
            @Override
            public void onClick(CustomDialog dialog, int which) {
                switch (which) {
                    case Dialog.BUTTON_POSITIVE:
                        DatabaseHelper mHelper = DatabaseHelper.getInstance(NotificationListActivity.this);
                        SQLiteDatabase db = mHelper.getWritableDatabase();
                        // Removes every row of every type regardless of the active filters, then
                        // reloads the list, which will now be empty.
                        db.execSQL("DELETE FROM notifications");
                        getSupportLoaderManager().restartLoader(12, null, NotificationListActivity.this);
                        dialog.dismiss();
                        break;
                    case Dialog.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        CustomDialog customDialog = UiUtil.createCustomDialog(this);
        customDialog.setPositiveButton(getString(R.string.delete), listener);
        customDialog.setNegativeButton(getString(R.string.cancel), listener);
        customDialog.setNegativeButtonVisible(true);
        customDialog.setMessage(getString(R.string.message_delete_notifications));
        customDialog.show(getSupportFragmentManager(), "custom_dialog_fragment");
    }

    /**
     * Checked buttons get the app color background with white text, and unchecked ones get a
     * transparent background with black text. This must be called after every change to the
     * checked state, because the toggle does not restyle itself.
     */
    public void setButtonColor(ToggleButton button) {
        if (button.isChecked()) {
            button.setBackgroundColor(getResources().getColor(R.color.MTSColor));
            button.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            button.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            button.setTextColor(getResources().getColor(android.R.color.black));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filter_requests:
                // The toggle has already flipped its checked state by the time onClick runs, so
                // the saved value is the new one.
                setButtonColor((ToggleButton) v);
                AppSettings.setFilterStatus("PositionRequest", request.isChecked());
                break;
            case R.id.filter_events:
                setButtonColor((ToggleButton) v);
                AppSettings.setFilterStatus("Notification", events.isChecked());
                break;
            case R.id.filter_tracker_log:
                setButtonColor((ToggleButton) v);
                AppSettings.setFilterStatus("TrackerLog", tracker.isChecked());
                break;
            case R.id.ask_access_btn:
                // The phone number comes from the view tag of the clicked row button and is passed
                // to loader 15 (ask access).
                Bundle bundle = new Bundle();
                bundle.putString(PHONE_NUMBER, (String) v.getTag());
                getSupportLoaderManager().restartLoader(15, bundle, this);
                break;
            case R.id.add_access_btn:
                Bundle bundle2 = new Bundle();
                bundle2.putString(PHONE_NUMBER, (String) v.getTag());
                // Adding access and accepting friendship both run loader 10, so both end in
                // handleAddingAccessResult.
                getSupportLoaderManager().restartLoader(10, bundle2, this);
                break;
            case R.id.friendship_decline:
                // Declining needs no network call: every row for the phone is rewritten at once
                // with friendShipResult 1.
                String phone = (String) v.getTag();
                List<Notification> notifications = getNotificationListByPhone(phone);
                for (Notification notification : notifications) {
                    notification.friendShipResult = 1;
                    writeNotificationToDb(notification);
                }
                break;
            case R.id.friendship_accept:
                Bundle bundleFriendShip = new Bundle();
                bundleFriendShip.putString(PHONE_NUMBER, (String) v.getTag());
                getSupportLoaderManager().restartLoader(10, bundleFriendShip, this);
                break;
        }
        // Runs after every click, including filter toggles, so the list query always matches the
        // current filters.
        getSupportLoaderManager().restartLoader(12, null, this);
    }

    @Override
    public Loader onCreateLoader(int loaderId, Bundle bundle) {
        AsyncTaskLoader loader = null;
        String phoneNumber;
        switch (loaderId) {
            case 12:
                loader = createNotificationLoader();
                break;

            case 10:
                showProgressDialog();
                phoneNumber = bundle.getString(PHONE_NUMBER);
                String name = null;
                // A contact name is sent only if the phone is found in ContactsManager; otherwise
                // null is passed to the loader.
                if (ContactsManager.getInstance().getContactByPhone(phoneNumber) != null) {
                    name = ContactsManager.getInstance().getContactByPhone(phoneNumber).name;
                }
                loader = new AddAccessLoader(this, phoneNumber, name, Account.getVehicleId());
                break;
            case 15:
                showProgressDialog();
                phoneNumber = bundle.getString(PHONE_NUMBER);
                String nameProposition = null;
                if (ContactsManager.getInstance().getContactByPhone(phoneNumber) != null) {
                    nameProposition = ContactsManager.getInstance().getContactByPhone(phoneNumber).name;
                }
                loader = new AskAccessLoader(this, phoneNumber, nameProposition);
                break;
        }
        return loader;
    }

    /**
     * With at least one filter checked, the selection is "type IN (?,...)" and the bound values
     * come from getFilters. With none checked, "1=0" matches no rows, so the empty view is shown.
     */
    private CursorLoader createNotificationLoader() {
        CursorLoader loader;
        if (hasFilters()) {
            loader = new CursorLoader(this, NikaProvider.NOTIFICATION_CONTENT_URI,
                    Notification.PROJECTION, "type IN " + getCommasForFilters() + " AND visible =1 ", getFilters(), null);
        } else {
            loader = new CursorLoader(this, NikaProvider.NOTIFICATION_CONTENT_URI,
                    Notification.PROJECTION, "1=0", null, null);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case 12:
                updateUnreadMessageIds();
                prepareButtonsOnUnreadNotifications();
                checkUnreadNotifications();
                mAdapter.swapCursor((Cursor) data);
                break;
            case 10:
                handleAddingAccessResult(data);
                break;
            case 15:
                handleAskingAccessResult(data);
                break;
        }

    }

    /**
     * Adds the message_id of every unread row, of any type, to the shared set. Ids are never
     * removed, so an id stays in the set after its row has been marked read.
     */
    private void updateUnreadMessageIds() {
        DatabaseHelper mHelper = DatabaseHelper.getInstance(this);
        SQLiteDatabase db = mHelper.getReadableDatabase();
        if (db == null) {
            throw new IllegalStateException("Cannot access to db");
        }

        final String PHONES_QUERY = "SELECT * FROM notifications WHERE read=0";

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(PHONES_QUERY, null);
            if (cursor == null || cursor.getCount() == 0) {
                return;
            }
            while (cursor.moveToNext()) {
                unreadMessageIds.add(cursor.getInt(cursor.getColumnIndex("message_id")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void handleAddingAccessResult(Object data) {
        // A result carrying data holds the phone number that access was granted for; otherwise its
        // API exception supplies a string resource for the toast.
        AsyncResult<String> result = (AsyncResult<String>) data;
        if (result != null && result.getData() != null) {
            String phone = result.getData();
            List<Notification> notifications = getNotificationListByPhone(phone);
            for (Notification notification : notifications) {
                // Every row for the phone gets friendShipResult 2, and the list then reloads to
                // show the new state.
                notification.friendShipResult = 2;
                writeNotificationToDb(notification);
            }
            hideProgressDialog();
            getSupportLoaderManager().restartLoader(12, null, this);
        } else if (result == null) {
            hideProgressDialog();
        } else if (result.getApiException() != null) {
            hideProgressDialog();
            Toast.makeText(this, getString(result.getApiException().getMessageResourceId()), Toast.LENGTH_LONG).show();
        }
    }

    private void handleAskingAccessResult(Object data) {
        AsyncResult<String> result = (AsyncResult<String>) data;
        if (result != null && result.getData() != null) {
            String phone = result.getData();
            List<Notification> notifications = getNotificationListByPhone(phone);
            for (Notification notification : notifications) {
                // Same flow as handleAddingAccessResult, but the rows are written with
                // friendShipResult 3.
                notification.friendShipResult = 3;
                writeNotificationToDb(notification);
            }
            hideProgressDialog();
            getSupportLoaderManager().restartLoader(12, null, this);
        } else if (result == null) {
            hideProgressDialog();
        } else if (result.getApiException() != null) {
            hideProgressDialog();
            Toast.makeText(this, getString(result.getApiException().getMessageResourceId()), Toast.LENGTH_LONG).show();
        }

    }


    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Reads every notification row whose FriendMsisdn equals the phone and builds a Notification
     * from each. It returns an empty list when no row matches.
     */
    private List<Notification> getNotificationListByPhone(String phone) {
        DatabaseHelper mHelper = DatabaseHelper.getInstance(this);
        SQLiteDatabase db = mHelper.getReadableDatabase();
        if (db == null) {
            throw new IllegalStateException("Cannot access to db");
        }

        final String PHONES_QUERY = "SELECT * FROM notifications WHERE FriendMsisdn=?";

        Cursor cursor = null;
        List<Notification> friendNotifications = new ArrayList<Notification>();
        try {
            cursor = db.rawQuery(PHONES_QUERY, new String[]{String.valueOf(phone)});
            if (cursor == null || cursor.getCount() == 0) {
                return friendNotifications;
            }
            while (cursor.moveToNext()) {
                friendNotifications.add(new Notification(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return friendNotifications;
    }

    /**
     * Inserts the notification's values inside a transaction. With CONFLICT_REPLACE, a row that
     * clashes on a unique constraint is deleted and the new one takes its place, so this also
     * updates existing rows.
     */
    public void writeNotificationToDb(Notification notification) {
        DatabaseHelper mHelper = DatabaseHelper.getInstance(this);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (db == null) {
            throw new IllegalStateException("Cannot access to db");
        }
        db.beginTransaction();
        try {
            db.insertWithOnConflict(
                    "notifications",
                    null,
                    notification.getValues(),
                    SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    private boolean hasFilters() {
        return request.isChecked() || events.isChecked() || tracker.isChecked();
    }

    /**
     * Returns the bound values in a fixed order: request types, then event types, then TrackerLog.
     * This order and the counts (2, 3, 1) must stay matched with getCommasForFilters.
     */
    private String[] getFilters() {
        List<String> filters = new ArrayList<String>(4);
        if (request.isChecked()) {
            filters.add("PositionRequest");
            filters.add("ProposeFriendship");
        }
        if (events.isChecked()) {
            filters.add("Notification");
            filters.add("Alarm");
            filters.add("FriendWasRegistered");
        }
        if (tracker.isChecked()) {
            filters.add("TrackerLog");
        }
        return filters.toArray(new String[filters.size()]);
    }

    // Builds one "?" placeholder per value returned by getFilters()
    private String getCommasForFilters() {
        // Example: with requests and tracker checked, s grows from "(" to "(?,?," and then to
        // "(?,?,?,". The trailing comma is dropped to give "(?,?,?)", which binds PositionRequest,
        // ProposeFriendship and TrackerLog. This is called only when hasFilters is true; with
        // nothing checked the result would be just ")".
        String s = "(";
        if (request.isChecked()) {
            s = s + "?,?,";
        }
        if (events.isChecked()) {
            s = s + "?,?,?,";
        }
        if (tracker.isChecked()) {
            s = s + "?,";
        }
        s = s.substring(0, s.length() - 1) + ")";

        return s;
    }

    /**
     * Marks as read every unread row of each checked group and clears that button's bold label.
     * When any filter is checked, NotificationManager.updateMessagesStatus("Read") is called.
     */
    private void checkUnreadNotifications() {
        DatabaseHelper mHelper = DatabaseHelper.getInstance(this);
        final SQLiteDatabase db = mHelper.getWritableDatabase();

        if (request.isChecked()) {
            // The type lists in these UPDATE statements match the groups in getFilters, so only
            // the rows the list can show are marked read.
            db.execSQL("UPDATE notifications SET read = 1 WHERE read = 0 AND type IN ('PositionRequest', 'ProposeFriendship')");
            request.setTypeface(null, Typeface.NORMAL);
        }
        if (events.isChecked()) {
            db.execSQL("UPDATE notifications SET read = 1 WHERE read = 0 AND type IN ('Notification', 'Alarm', 'FriendWasRegistered')");
            events.setTypeface(null, Typeface.NORMAL);
        }
        if (tracker.isChecked()) {
            db.execSQL("UPDATE notifications SET read = 1 WHERE read = 0 AND type = 'TrackerLog'");
            tracker.setTypeface(null, Typeface.NORMAL);
        }

        if (request.isChecked() || events.isChecked() || tracker.isChecked()) {
            NotificationManager.getInstance().updateMessagesStatus("Read");
        }
    }

    /**
     * Counts unread rows per group. A button is bold only when it is unchecked and its group has
     * at least one unread row; checked groups are shown normal because checkUnreadNotifications
     * marks them read.
     */
    private void prepareButtonsOnUnreadNotifications() {
        DatabaseHelper mHelper = DatabaseHelper.getInstance(this);
        final SQLiteDatabase db = mHelper.getWritableDatabase();
        Cursor cursor = null;
        Cursor requestCursor = null;
        Cursor eventsCursor = null;
        try {
            final String QUERY = "SELECT * FROM notifications WHERE read=0 AND type IN ('PositionRequest', 'ProposeFriendship')";
            cursor = db.rawQuery(QUERY, null);
            if (!request.isChecked() && cursor != null && cursor.getCount() > 0) {
                request.setTypeface(null, Typeface.BOLD);
            } else {
                request.setTypeface(null, Typeface.NORMAL);
            }

            final String QUERY2 = "SELECT * FROM notifications WHERE read = 0 AND type IN ('Notification', 'Alarm', 'FriendWasRegistered')";
            requestCursor = db.rawQuery(QUERY2, null);
            if (!events.isChecked() && requestCursor != null && requestCursor.getCount() > 0) {
                events.setTypeface(null, Typeface.BOLD);
            } else {
                events.setTypeface(null, Typeface.NORMAL);
            }

            // Unlike the other two groups, the tracker group is a single type, so it uses equality
            // instead of IN.
            final String QUERY3 = "SELECT * FROM notifications WHERE type ='TrackerLog' AND read=0";
            eventsCursor = db.rawQuery(QUERY3, null);
            if (!tracker.isChecked() && eventsCursor != null && eventsCursor.getCount() > 0) {
                tracker.setTypeface(null, Typeface.BOLD);
            } else {
                tracker.setTypeface(null, Typeface.NORMAL);
            }
        } finally {
            // All three cursors are closed here even if a query or a style call throws partway
            // through.
            if (cursor != null) {
                cursor.close();
            }
            if (requestCursor != null) {
                requestCursor.close();
            }
            if (eventsCursor != null) {
                eventsCursor.close();
            }
        }
    }
}
