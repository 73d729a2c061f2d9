/*
 * Turns the background tracker on and off through a checkbox and shows the latest tracker log
 * entry. Ticking the box checks Google Play services, registers the device in an AsyncTask if it
 * is not yet registered, and then starts TrackerService; unticking stops it. setcheckboxChecked
 * changes the box without running that logic, for syncing with TrackerSettings and showing the
 * registration outcome. A CursorLoader on the log table refreshes the status line.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import ru.pelrano.NikaMonitoring.NikaProvider;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.TrackerLogEntry;
import ru.pelrano.NikaMonitoring.tracker.TrackerService;
import ru.pelrano.NikaMonitoring.tracker.TrackerSettings;
import ru.pelrano.NikaMonitoring.tracker.models.ServerManager;
import ru.pelrano.NikaMonitoring.util.Utils;

public class TrackerActivity extends BaseActivity implements
        View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Request code handed to the Play services error dialog.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;


    private CheckBox checkbox;
    private View mTrackerLogView;
    private TextView mTrackerStatusView;
    /**
     * Held so onPause can cancel a registration still running.
     */
    private AsyncTask<Void,Void,ServerManager.ConnectionException> mAsyncTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tracker_activity);
        actionBarWithBackButton(true);

        findViewById(R.id.start_tracker).setOnClickListener(this);
        findViewById(R.id.tracking_timetable).setOnClickListener(this);

        checkbox = (CheckBox) findViewById(R.id.checkBox);
        checkbox.setOnCheckedChangeListener(this);


        mTrackerLogView = findViewById(R.id.trackerLog);
        mTrackerLogView.setOnClickListener(this);

        TextView tv1 = (TextView) mTrackerLogView.findViewById(android.R.id.text1);
        mTrackerStatusView = (TextView) mTrackerLogView.findViewById(android.R.id.text2);

        tv1.setText(getString(R.string.tracking_log));
        mTrackerStatusView.setText(getString(R.string.tracker_did_not_register));

        // Loader id 0 is the only loader; onCreateLoader ignores the id.
        getSupportLoaderManager().initLoader(0, null, this);


    }

    private void setcheckboxChecked(boolean checked){
        if (checkbox != null) {
            // The listener is removed during the change, so syncing the box does not start, stop
            // or register the tracker again.
            checkbox.setOnCheckedChangeListener(null);
            checkbox.setChecked(checked);
            checkbox.setOnCheckedChangeListener(TrackerActivity.this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The box follows the saved switch state each time the screen returns, not what it last
        // showed.
        setcheckboxChecked(TrackerSettings.isTrackerSwitched(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // cancel(false) lets a running register call finish but skips onPostExecute, so the box
        // and service are left as they were.
        if (mAsyncTask != null && mAsyncTask.getStatus().equals(AsyncTask.Status.RUNNING)){
            mAsyncTask.cancel(false);
            mAsyncTask = null;
            hideProgressDialog();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked) {

            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

            // Without Play services the tracker is not started; the error dialog offers
            // resolution.
            if (resultCode != ConnectionResult.SUCCESS) {
                Dialog d = GooglePlayServicesUtil.getErrorDialog(resultCode, this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
                d.show();
                // This goes through the attached listener, so it also calls TrackerService.stop.
                buttonView.setChecked(false);
                return;
            }
            // An unregistered device is registered first; the service starts only after
            // registration succeeds in onPostExecute.
            if (!TrackerSettings.isDeviceRegistered(this)) {
                registerTracker();
            } else {
                TrackerService.start(this);
            }
        } else {
            TrackerService.stop(this);
        }
    }


    public void registerTracker() {
        showProgressDialog(getString(R.string.registration_progress_message));

        mAsyncTask = new AsyncTask<Void, Void, ServerManager.ConnectionException>(){
            @Override
            protected ServerManager.ConnectionException doInBackground(Void... params) {
                try {
                    TrackerService.register(TrackerActivity.this);
                    return null;
                } catch (ServerManager.ConnectionException e) {
                    // The exception is returned instead of thrown so onPostExecute, on the main
                    // thread, can report it; null means success.
                    return e;
                }

            }

            @Override
            protected void onPostExecute(ServerManager.ConnectionException e) {
                hideProgressDialog();
                if (e != null) {
                   // On failure the box goes back to unchecked silently, and e.reason is a string
                   // resource id for the alert text.
                   setcheckboxChecked(false);
                    Utils.createSimpleAlertBuilder(TrackerActivity.this, getString(e.reason)).show();
                } else {
                    // On success the box is set silently, because the start below already does
                    // what the listener would do.
                    setcheckboxChecked(true);
                    TrackerService.start(TrackerActivity.this);
                }
            }
        };
        mAsyncTask.execute();

    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        CursorLoader cl = new CursorLoader(this, NikaProvider.LOG_CONTENT_URI, TrackerLogEntry.PROJECTION_READ, null, null, null);
        // Log changes reload the cursor at most once every 2 seconds.
        cl.setUpdateThrottle(2 * DateUtils.SECOND_IN_MILLIS);
        return cl;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Only the first row is used; a null or empty cursor leaves the default "not registered"
        // text.
        if (cursor != null && cursor.moveToFirst()) {
            TrackerLogEntry le = new TrackerLogEntry(cursor);
            mTrackerStatusView.setText(le.getKeyTranslation(this));
            ((TextView)this.findViewById(R.id.tv2)).setText(le.getKeyTranslation(this));
            this.findViewById(R.id.tv2).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.trackerLog:
                startActivity(new Intent(this, TrackerLogActivity.class));
                break;
            case R.id.start_tracker:
                // Toggling the box runs onCheckedChanged, so the button behaves the same as
                // tapping the checkbox.
                checkbox.setChecked(!checkbox.isChecked());
                break;
            case R.id.tracking_timetable:
                startActivity(new Intent(this, TrackerIntervalListActivity.class));
                break;

        }
    }
}
