/*
 * Counts down from five and sends an alarm through TrackerService when zero is reached, unless the
 * user presses cancel first. A Timer ticks once a second on its own thread and posts each tick to
 * the UI thread. There each tick vibrates, lowers the counter and updates the text. Cancelling or
 * leaving finishes the activity; a tick that arrives after that does nothing, and onDestroy
 * cancels the timer so no further ticks run.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.tracker.TrackerService;

public class AlarmActivity extends BaseActivity implements View.OnClickListener {

    private Button alarmCancelButton;
    private TextView alarmCounterTV;
    /**
     * Seconds left. The first tick fires at once, so the screen shows 5, then 4, 3, 2, 1, 0. The
     * sixth tick, about five seconds in, sends the alarm.
     */
    private int alarmCounter = 5;
    private Timer mAlarmTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_alarm);
        findViews();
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

    private void runTimer() {
        mAlarmTimer = new Timer();

        // Zero initial delay and a 1000 ms period.
        mAlarmTimer.scheduleAtFixedRate( new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                            // A tick queued before cancel or the final finish does nothing.
                            if (isFinishing()) {
                                return;
                            }
                            if (alarmCounter == 0) {
                                sendAlarm();
                                // Finishing leads to onDestroy, which cancels the timer.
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
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 500 ms, half of each one-second tick.
        vibrator.vibrate(500);
    }

    private void sendAlarm() {
        Toast.makeText(this, getString(R.string.alarm_is_activated), Toast.LENGTH_LONG).show();

        TrackerService.sendAlarm(this);
    }

    private void updateUi() {
        alarmCounterTV.setText(String.valueOf(alarmCounter));
    }

    private void findViews() {
        alarmCounterTV = (TextView) findViewById(R.id.alarm_counter);
        alarmCancelButton = (Button) findViewById(R.id.cancel_alarm_btn);
        alarmCancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_alarm_btn:
                // Finishing ends the countdown: ticks still queued see isFinishing and do nothing,
                // and onDestroy cancels the timer.
                finish();
                break;
        }
    }
}
