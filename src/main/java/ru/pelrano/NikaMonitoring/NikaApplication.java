/*
 * Holds the process-wide application object. onCreate publishes it through a static field and
 * caches the package version name. The helper methods answer foreground, connectivity and build
 * questions from system services and the debuggable flag. getInstance returns null until onCreate
 * has run.
 */
package ru.pelrano.NikaMonitoring;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.multidex.MultiDex;
import android.util.Log;

public class NikaApplication extends Application {

    /**
     * Set in onCreate and returned by getInstance; the adapters reach resources and strings
     * through it.
     */
    private static NikaApplication instance;
    private String _version;

    private static boolean mtsVersion = true;

    // only takes effect in debuggable builds
    private static boolean debugServer = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            _version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the exception message is stored as the version text
            // instead.
            _version = e.getMessage();
        }
        // Debuggable builds get a trailing d, so version 1.4 reads as 1.4d.
        if (isDebug())
            _version += "d";
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Log.d("MULTIDEX", "attachBaseContext");
        try {
            // Installed in attachBaseContext, before onCreate runs, so classes in secondary dex
            // files can load; a failure is only logged and startup goes on.
            MultiDex.install(NikaApplication.this);
        } catch (Exception e) {
            Log.d("MULTIDEX", String.format("attachBaseContext e=%s", e.toString()));
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public static NikaApplication getInstance() {
        return instance;
    }


    public boolean isForeground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single most recent task is requested, and its top activity is compared with
        // this package.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        // Returns true when the top activity belongs to this package, that is, when this
        // app is in front.
        return this.getPackageName().equalsIgnoreCase(cn.getPackageName());
    }

    public boolean hasInternetConnection() {
        // Get ConnectivityManager instance
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Get active network info
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // Returns true only when an active network exists and is connected or connecting; no
        // active network gives false.
        if (activeNetwork != null) {
            // Active data connection is present
            if (activeNetwork.isConnectedOrConnecting())
                return true;
        }

        return false;
    }

    public boolean isDebugServer() {
        // The debugServer flag is honoured only in debuggable builds; a release build returns
        // false even when the flag is true.
        boolean isDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (!isDebug) return false;
        return debugServer;
    }

    public boolean isDebug() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }


    public boolean isMtsVersion() {
        return mtsVersion;
    }

    public String getVersion() {
        return _version;
    }

}
