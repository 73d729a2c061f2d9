/*
 * Keeps a process-wide flag for whether a network is connected and tells registered observers when
 * a connectivity broadcast arrives. It also offers helpers for mobile data, roaming and the phone
 * settings screen. getInstance creates the single instance lazily, and that instance registers a
 * broadcast receiver on the application context. Each broadcast recomputes internetAvailable and
 * then calls every observer. Observers get no arguments and read the new state through
 * isInternetAvailable.
 */
package ru.pelrano.NikaMonitoring.util;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import ru.pelrano.NikaMonitoring.NikaApplication;

public class NetworkUtils {
    private static BroadcastReceiver receiver;
    private static ConnectivityManager cm = null;
    /**
     * Written only by the receiver; it stays false until the first broadcast is handled.
     */
    private static boolean internetAvailable = false;
    private static NetworkUtils mInstance;
    public static final String SIM_ID_RECEIVING_PROBLEM = "sim_id_receiving_problem";
    private static List<InternetObserver> mInternetObservers;




    /**
     * Private, so the only instance comes from getInstance, which means the receiver is registered
     * once per process.
     */
    private NetworkUtils() {
        createReceiver(NikaApplication.getInstance().getApplicationContext());
        mInternetObservers = new ArrayList<InternetObserver>();
    }

    public static NetworkUtils getInstance() {
        if ( mInstance == null ) {
            mInstance = new NetworkUtils();
        }
        return mInstance;
    }

    public boolean isMobileDataEnabled(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // The hidden getMobileDataEnabled method is looked up by reflection on the service's
            // runtime class and made accessible. Any failure, such as the method not existing,
            // ends in true.
            Class<?> c = Class.forName(cm.getClass().getName());
            Method method = c.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            Object value = method.invoke(cm);
            // A null result also counts as enabled, so false is reported only when the call itself
            // returns false.
            return value == null ? true : (Boolean) method.invoke(cm);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                return true;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return true;
    }

    public boolean isRoaming(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean isRoaming = tm.isNetworkRoaming();
        return isRoaming;
    }

    /**
     * Tries the phone app's mobile network screen first. If that throws, it opens that app's
     * general settings instead, and an error there is only printed.
     */
    public void openMobileSettings(Context context) {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);
            // The explicit component sends the intent to the phone app's screen rather than to any
            // handler of the action.
            ComponentName cn = new ComponentName("com.android.phone", "com.android.phone.MobileNetworkSettings");
            intent.setComponent(cn);
            context.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.android.phone","com.android.phone.Settings");
            try {
                context.startActivity(intent);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    private void createReceiver(Context context) {
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Network types 0 and 1 are checked in turn. The first one that exists and is
                // CONNECTED sets the flag; if neither is, the flag is cleared.
                if (cm.getNetworkInfo(0) != null &&
                        cm.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTED) {
                    internetAvailable = true;
                } else {
                    if (cm.getNetworkInfo(1) != null &&
                            cm.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTED) {
                        internetAvailable = true;
                    } else {
                        internetAvailable = false;
                    }
                }
                // Observers are called on every connectivity broadcast, even when the flag keeps
                // its old value.
                notifyObservers();
            }
        };
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, filter);
    }

    public boolean isInternetAvailable() {
        return internetAvailable;
    }

    public interface InternetObserver {
        void internetStatusChanged();
    }

    /**
     * There is no duplicate check, so an observer added twice is called twice per broadcast and
     * needs two unregister calls.
     */
    public void registerObserver(InternetObserver internetObserver) {
        mInternetObservers.add(internetObserver);
    }

    public void unregisterObserver(InternetObserver internetObserver) {
        // Matches with equals and removes only the first match; an observer that was never
        // registered is ignored.
        int index = mInternetObservers.indexOf(internetObserver);
        if (index >= 0) {
            mInternetObservers.remove(index);
        }
    }


    private void notifyObservers() {
        for ( int i=0; i<mInternetObservers.size(); i++) {
            // Null entries are skipped, and each observer runs synchronously inside onReceive.
            if(mInternetObservers.get(i) != null) {
                mInternetObservers.get(i).internetStatusChanged();
            }
        }
    }

}
