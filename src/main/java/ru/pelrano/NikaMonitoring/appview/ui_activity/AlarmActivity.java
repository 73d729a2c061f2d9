/*
 * Counts down from five with a short vibration each second and, unless the user cancels first,
 * shows a toast, calls TrackerServiceV2.sendAlarm and closes. onCreate binds the views, applies
 * custom fonts, shows the starting count and starts a Timer. Each timer tick is posted to the UI
 * thread, where it either lowers and redraws the counter or, at zero, raises the alarm; once the
 * screen is finishing, a tick does nothing. onDestroy cancels the timer so no further ticks are
 * scheduled.
 */
package ru.pelrano.NikaMonitoring.appview.ui_activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.MainMapActivityV4;
import ru.pelrano.NikaMonitoring.controller.tracker.TrackerServiceV2;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;

public class AlarmActivity extends AppCompatActivity implements View.OnClickListener{

    private ActionBar mActionBar = null;

    private TextView alarmCounterTV;
    private TextView tvTextView6;
    private TextView tvAlarmInfo;
    private Button alarmCancelButton;
    /**
     * Drives the once-per-second countdown. It is created in runTimer and cancelled in onDestroy,
     * whose null check covers the case where runTimer never ran.
     */
    private Timer mAlarmTimer;

    /**
     * Seconds left before the alarm. Outside onCreate it is read and changed only inside runnables
     * posted to the UI thread, so the timer thread never touches it.
     */
    private int alarmCounter = 5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);

        alarmCounterTV = (TextView) findViewById(R.id.alarm_counter);
        tvTextView6 = (TextView) findViewById(R.id.textView6);
        tvAlarmInfo = (TextView) findViewById(R.id.alarm_info);


        // Set font-family
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            alarmCounterTV.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }
        alarmCancelButton = (Button)findViewById(R.id.cancel_alarm_btn);
        alarmCancelButton.setOnClickListener(this);

        // Set font-family
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular() != null) {
            alarmCounterTV.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftBold());
            alarmCancelButton.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvTextView6.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvAlarmInfo.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }
        // Shows 5 briefly, because the first tick runs at once and moves the counter to 4.
        updateUi();
        runTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAlarmTimer != null) {
            mAlarmTimer.cancel();
        }
    }


    private void runTimer()
    {
        mAlarmTimer = new Timer();
        // Delay 0 and period 1000 ms. Trace: ticks at 0 to 4 s vibrate and step the counter
        // 5→4→3→2→1→0, and the tick at about 5 s finds zero and sends the alarm, so the user gets
        // five vibrations and about five seconds to cancel.
        mAlarmTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on a background thread, so the view update, toast and finish are
                // moved onto the UI thread.
                AlarmActivity.this.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        // A tick queued before cancel or the final finish does nothing.
                        if (isFinishing()) {
                            return;
                        }
                        if (alarmCounter == 0) {
                            sendAlarm();
                            finish();
                        } else {
                            runShortVibration();
                            alarmCounter--;
                            updateUi();
                        }
                    }
                });

            }
        }, 0, 1000);
    }

    private void runShortVibration() {
        Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // A 500 ms buzz, half of each one-second period.
        v.vibrate(500);
    }


    private void sendAlarm() {
        Toast.makeText(this, getString(R.string.alarm_is_activated), Toast.LENGTH_LONG).show();
        TrackerServiceV2.sendAlarm(this);
    }


    private void updateUi() {
        alarmCounterTV.setText(String.valueOf(alarmCounter));
    }

    @Override
    public void onClick(View v) {
        // закрываем активити
        switch (v.getId()) {
            case R.id.cancel_alarm_btn:
                finish();
            default:
                break;
        }
    }

    /**
     * Stores the support action bar in mActionBar. Until this runs, both setTitle overloads do
     * nothing. The flag turns the up arrow on or off.
     */
    public ActionBar actionBarWithBackButton(boolean a) {
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setIcon(R.drawable.icon);
            mActionBar.setDisplayHomeAsUpEnabled(a);
            mActionBar.setHomeButtonEnabled(a);
        }
        return mActionBar;
    }

    public void setTitle(String title) {
        if (mActionBar != null)
            mActionBar.setTitle(title);
    }

    @Override
    public void setTitle(int resId) {
        if (mActionBar != null)
            mActionBar.setTitle(resId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow opens MainMapActivityV4 and finishes this screen, which drops the
                // countdown with it.
                getMainMapActivity();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void getMainMapActivity() {
        startActivity(new Intent(this, MainMapActivityV4.class));
    }
}
