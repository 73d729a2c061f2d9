/*
 * Edits one tracking interval: start and finish time, week days and the derived duration. The
 * interval comes lazily from getTrackerInterval, either decoded from the JSON intent extra or
 * taken from TrackerSettings defaults, and that one cached object is changed in place by the time
 * pickers and day toggles. updateFields copies it back into the views. The accept action inserts
 * it into TrackerSettings, delete removes it, and home just finishes.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import ru.pelrano.NikaMonitoring.AppSettings;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.TrackerInterval;
import ru.pelrano.NikaMonitoring.tracker.TrackerSettings;
import ru.pelrano.NikaMonitoring.util.DateHelper;

public class TrackerIntervalActivity extends BaseActivity {


    /**
     * Cached instance every handler reads and changes; always fetch it through getTrackerInterval,
     * since it is null until first use.
     */
    TrackerInterval mTrackerInterval;
    public static final String EXTRA_TRACKER_INTERVAL = "tracker_interval";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.tracker_interval_activity);
        actionBarWithBackButton(true);
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_TRACKER_INTERVAL)) {
            mTrackerInterval = AppSettings.getGson().fromJson(savedInstanceState.getString(EXTRA_TRACKER_INTERVAL), TrackerInterval.class);
        }
        updateFields();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_TRACKER_INTERVAL, AppSettings.getGson().toJson(getTrackerInterval()));
    }

    /**
     * The extra is decoded once; later calls return the same object, so edits made through it are
     * kept until accept.
     */
    public TrackerInterval getTrackerInterval(){
        if (mTrackerInterval != null){
            return mTrackerInterval;
        }

        if (getIntent().hasExtra(EXTRA_TRACKER_INTERVAL)) {
            mTrackerInterval = AppSettings.getGson().fromJson(getIntent().getStringExtra(EXTRA_TRACKER_INTERVAL), TrackerInterval.class);

        } else {
            mTrackerInterval = TrackerSettings.getDefaultTrackerInterval(this);
        }
        return mTrackerInterval;

    }


    public void updateFields(){
        TextView from = (TextView) findViewById(R.id.fromTextView);
        TextView to = (TextView) findViewById(R.id.toTextView);
        from.setText(getTrackerInterval().getStartTime());
        to.setText(getTrackerInterval().getFinishTime());

        // Each day's row is found by a tag equal to the day number and its checkbox by id; days
        // are only ticked here, never unticked.
        for(Integer day:  getTrackerInterval().getWeekDays()){
            RelativeLayout rl = (RelativeLayout) this.findViewById(R.id.linearLayout).findViewWithTag(day.toString());
            CheckBox cb = (CheckBox) rl.findViewById(getResourceId(TrackerIntervalActivity.this, day));
            cb.setChecked(true);

        }

        int duration = getTrackerInterval().getDuration();
        TextView durationTextView = (TextView) findViewById(R.id.durationTextView);
        // The duration is read from the interval after any time change, so the label tracks both
        // pickers.
        durationTextView.setText(DateHelper.getLocalizedInterval(duration));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tracker_interval_menu, menu);
        // A null uuid marks an interval not yet saved, so there is nothing to delete.
        if (getTrackerInterval().uuid == null){
            menu.findItem(R.id.actionDelete).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    //region Actions and reports
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()){
            case android.R.id.home:
                finish();
                break;
            // Delete and accept both close the screen; home finishes without calling
            // insertTrackerInterval, so edits to the interval are not stored.
            case R.id.actionDelete:
                TrackerSettings.removeTrackerInterval(TrackerIntervalActivity.this, getTrackerInterval());
                Toast.makeText(this, getString(R.string.tracking_interval_deleted), Toast.LENGTH_SHORT).show();
                finish();
                break;
            case R.id.actionAccept:
                TrackerSettings.insertTrackerInterval(this, getTrackerInterval());
                Toast.makeText(this, getString(R.string.tracking_interval_accepted), Toast.LENGTH_SHORT).show();
                finish();
                break;
            default:
                return super.onOptionsItemSelected(menuItem);

        }
        return true;
    }
    //endregion

    private static int getResourceId(Context ctx, int day) {
        // Finds the checkbox id by name at runtime, for example day 3 gives "checkBox_3";
        // getIdentifier returns 0 when no id has that name.
        return ctx.getResources().getIdentifier("checkBox_"+day, "id", ctx.getPackageName());
    }


    public void pickTime(View view){
        switch (view.getId()) {
            case R.id.fromTextView:
                TimePickerDialog mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        // The change goes into the cached interval and is redrawn at once, but is
                        // stored only on accept.
                        getTrackerInterval().startHour = selectedHour;
                        getTrackerInterval().startMinute = selectedMinute;
                        updateFields();
                    }
                }, getTrackerInterval().startHour, getTrackerInterval().startMinute, true);//24 hour time
                mTimePicker.setTitle(R.string.start_time);
                mTimePicker.show();

                break;

            case R.id.toTextView:
                TimePickerDialog mTimePicker1 = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        getTrackerInterval().finishHour = selectedHour;
                        getTrackerInterval().finishMinute = selectedMinute;
                        updateFields();
                    }
                }, getTrackerInterval().finishHour, getTrackerInterval().finishMinute, true);//24 hour time
                mTimePicker1.setTitle(R.string.finish_time);
                mTimePicker1.show();

                break;
        }
    }

    public void onDayOfWeekClicked(View view){
        RelativeLayout rl = (RelativeLayout) view;
        String tag = view.getTag().toString();
        int resId = getResourceId(this, Integer.parseInt(tag));
        CheckBox cb = (CheckBox) rl.findViewById(resId);
        cb.setChecked(!cb.isChecked());

        // The boxed Integer makes remove match the day by value rather than treat it as a
        // position.
        Integer dayOfWeek = Integer.valueOf(rl.getTag().toString());

        if (cb.isChecked()){
            // Adding on tick and removing on untick keeps the week-day collection in step with the
            // boxes.
            getTrackerInterval().getWeekDays().add(dayOfWeek);

        } else {
            getTrackerInterval().getWeekDays().remove(dayOfWeek);
        }

    }
}
