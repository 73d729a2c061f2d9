package ru.pelrano.NikaMonitoring.controller.tracker;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import ru.pelrano.NikaMonitoring.controller.servicephone.StatusPhone;
import ru.pelrano.NikaMonitoring.controller.util.Utils;

/**
 * Service that fires the collect-data action and then the scheduler-check action every 15 seconds
 * while isRunning is true.
 */
public class TrackerServiceCollectDataV2 extends Service {

    final String LOG_TAG = "TSC_SendData";
    /**
     * Static, so offIsRunning from anywhere ends the loop after its current iteration, and the
     * thread then stops the service.
     */
    static boolean isRunning = true;

    Thread workingTrackerTread = null;

    public void onCreate() {
        super.onCreate();
        // The receiver is shared and static; onDestroy must unregister it from this same context.
        registerReceiver(StatusPhone.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(StatusPhone.batteryReceiver);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips thread creation. Every non-null start creates one more thread, so
        // repeated starts run loops in parallel.
        if (intent != null) {
            isRunning = true;
            createWorkinThread();
        }
        return START_NOT_STICKY;
    }

    public IBinder onBind(Intent arg0) {
        return null;
    }

    public void createWorkinThread() {
        Thread tread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRunning) {
                    startCollectDataIntent();
                    try {
                        // An interrupt only prints the trace; the loop continues as long as
                        // isRunning is true.
                        Thread.sleep(15000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    checkStatusTreckerSheduler();

                }
                stopSelf();
            }
        });
        workingTrackerTread = tread;
        workingTrackerTread.start();
    }

    public static void onIsRunning() {
        isRunning = true;
    }

    public static void offIsRunning() {
        isRunning = false;
    }

    public static boolean getIsRunning() {
        return isRunning;
    }

    private void startCollectDataIntent() {
        //Action send request for start and send action data
        Utils.actionTask("ru.pelrano.NikaMonitoring.COLLECT_DATA_SERVICE_TRACKER");

    }

    private void checkStatusTreckerSheduler() {
        //Check status trecker
        Utils.actionTask("ru.pelrano.NikaMonitoring.ACTION_CHECK_STATUS_TRECKER_SHEDULER");
    }
}
