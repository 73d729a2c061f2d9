/*
 * Tracks whether mobile or Wi-Fi data is connected and tells registered observers when that
 * changes. The lazily built singleton registers a connectivity-change receiver on the application
 * context. Each broadcast rewrites the static internetAvailable flag and then calls every observer
 * in turn. The other methods query the platform directly: mobile-data setting through a hidden API
 * via reflection, roaming state, and the type of the active network. Another method opens the
 * phone's mobile network settings screen.
 */
package ru.pelrano.NikaMonitoring.controller.util;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import ru.pelrano.NikaMonitoring.NikaApplication;

public class NetworkUtils {
	public static final String SIM_ID_RECEIVING_PROBLEM = "sim_id_receiving_problem";
	
	/**
	 * Starts false and changes only when a connectivity broadcast arrives, so isInternetAvailable
	 * reports false until the first one.
	 */
	private static boolean internetAvailable;
	private static ConnectivityManager cm;
	private static BroadcastReceiver receiver;
	private static NetworkUtils mInstance;
	/**
	 * Allows duplicates and null entries; nulls are skipped when notifying.
	 */
	private static List<InternetObserver> mInternetObservers;
	
	/**
	 * The receiver is registered on the application context, not an activity, so it keeps
	 * receiving for the life of the process.
	 */
	private NetworkUtils(){
		createReceiver(NikaApplication.getInstance().getApplicationContext());
		mInternetObservers = new ArrayList<InternetObserver>();
	}
	
	/**
	 * Creates the instance on first use, which registers the receiver; no broadcasts are handled
	 * before this is called.
	 */
	public static NetworkUtils getInstance(){
		if(mInstance == null){
			mInstance = new NetworkUtils();
		}
		return mInstance;
	}
	
	/**
	 * Calls the hidden getMobileDataEnabled method on the runtime class of the connectivity
	 * service; any reflection or invocation failure is printed and reported as enabled.
	 */
	public boolean isMobileDataEnabled(Context context){
		boolean mobileDataEnabled = true; // Assume enabled
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    try {
	        Class cmClass = Class.forName(cm.getClass().getName());
	        Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
	        method.setAccessible(true); // Make the method callable
	        // get the setting for "mobile data"
	        mobileDataEnabled = (Boolean)method.invoke(cm) == null ? true : (Boolean) method.invoke(cm);
	    } catch (Exception e) {
	    	e.printStackTrace();
	        // Some problem accessible private API
	        return true;
	    }   
	    return mobileDataEnabled;
	}
	
	public boolean isRoaming(Context context){  
		TelephonyManager t = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		boolean isRoaming = t.isNetworkRoaming();
		return isRoaming;
	}
	
	/**
	 * First tries an explicit component for the network settings screen; if starting it throws,
	 * falls back to a second explicit component, and a second failure is only printed.
	 */
	public void openMobileSettings(Context c){
        try{
            Intent i1 = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
            i1.setComponent(new ComponentName("com.android.phone", "com.android.phone.MobileNetworkSettings"));
            c.startActivity(i1);
        }
        catch (Exception e) {
        	Intent i2 = new Intent(Intent.ACTION_MAIN);
			i2.setClassName("com.android.phone", "com.android.phone.Settings");
			try {
				c.startActivity(i2);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
        }
	}
	
	
	private void createReceiver(Context context){
		cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		receiver = new BroadcastReceiver() {
		    @Override
			public void onReceive(Context context, Intent intent) {
		        // Mobile is checked first, then Wi-Fi; either in the CONNECTED state sets the
		        // flag, and any other state, including a missing network info, clears it.
		        if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) {
		        	internetAvailable = true;
		        } else if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
		        	internetAvailable = true;
		        } else {
		        	internetAvailable = false;
		        }
		        // Observers are called after each broadcast even when the flag value did not
		        // change.
		        notifyObservers();
		    }
		};  
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		context.registerReceiver(receiver, filter);
	}
	
	public boolean isInternetAvailable(){
		return internetAvailable;
	}
	
	/**
	 * Duplicates are not checked, so an observer added twice is notified twice per broadcast.
	 */
	public void registerObserver(InternetObserver observer){
		mInternetObservers.add(observer);
	}
	
	/**
	 * Removes only the first entry equal to the observer, so one added twice needs two calls.
	 */
	public void unregisterObserver(InternetObserver observer){
		int i = mInternetObservers.indexOf(observer);
		if(i>=0){
			mInternetObservers.remove(i);
		}
	}
	
	private void notifyObservers(){
		for (int i=0;i<mInternetObservers.size();i++) {
			if (mInternetObservers.get(i) == null) continue;		
			mInternetObservers.get(i).internetStatusChanged();
		}
	}
	

	/**
	 * Asks the platform for the active network and reports whether it is connected, independent of
	 * the cached flag.
	 */
	private boolean isNetworkAvailableAndConnected() {
	    ConnectivityManager cm = (ConnectivityManager) NikaApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
	}
	
	/**
	 * Returns true when the active network's type is mobile or Wi-Fi; each loop pass reads the
	 * same active network, and any exception gives false.
	 */
	public static boolean isNetworkAvailable (Context context) {
       int[] networkTypes = {ConnectivityManager.TYPE_MOBILE,
                ConnectivityManager.TYPE_WIFI};
       try {
           ConnectivityManager connectivityManager =
                   (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
           for (int networkType : networkTypes) {
               NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
               if(networkInfo != null && networkInfo.getType() == networkType)
                   return true;
           }
       } catch (Exception e){
           return false;
       }
       return false;
   }
	
	 /**
	  * Callback run from the receiver after each connectivity broadcast; it gets no arguments, so
	  * implementers read isInternetAvailable for the new state.
	  */
	 public interface InternetObserver {
	        
	        void internetStatusChanged();
	    }
}
