/*
 * Keeps a map of registered SIM records keyed by SIM serial number and saves it with Java
 * serialization to a sim_cards file in the app directory. The lazily created singleton loads the
 * map once, in its constructor; each putSim call adds or replaces an entry and then rewrites the
 * whole file. Readings come from the application's telephony service. When the SIM is not ready
 * the serial is null, so such records share the null key that getSim falls back to. A static
 * helper polls SIM readiness and compares the operator code.
 */
package ru.pelrano.NikaMonitoring.controller.managers;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.controller.util.FileUtils;

public class SimManager {

    /**
     * Volatile so that, with the double-checked locking below, other threads see the fully
     * constructed instance and not a partly built one.
     */
    private static volatile SimManager mInstance;

    private static Object lock = new Object();

    private Map<String, Sim> mRegisteredSims;

    private SimManager() {
        // readSims returns null on any read failure, including a missing file; the empty-map
        // fallback means later put and get calls never hit a null map.
        mRegisteredSims = readSims();
        if (mRegisteredSims == null) {
            mRegisteredSims = new HashMap<String, Sim>();
        }
    }

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both passed the outer check from each building an instance.
     */
    public static SimManager getInstance() {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new SimManager();
                }
            }
        }
        return mInstance;
    }

    public void putSim(String simId) {
        Log.d("LOGIN", "SimManager putSim(String simId)");
        TelephonyManager telephonyManager = (TelephonyManager) NikaApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // Both values stay null unless the telephony service exists and the SIM is ready, so a Sim
        // record may carry null fields; the imsi variable holds the operator code from
        // getSimOperator.
        String imsi = null;
        String simSerialNumber = null;

        if (telephonyManager != null)
        {
            Log.d("LOGIN", "telephonyManager != null");
            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)
            {
                Log.d("LOGIN", "telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY");
                imsi = telephonyManager.getSimOperator();
                Log.d("LOGIN", "imsi");
                simSerialNumber = telephonyManager.getSimSerialNumber();
                Log.d("LOGIN", "simSerialNumber");
            }
        } else {
            Log.d("LOGIN", "telephonyManager == null");
        }

        Sim sim = new Sim(imsi, simSerialNumber, simId);
        putSim(sim);
    }

    public void putSim(Sim sim) {
        // A second record with the same serial replaces the earlier one; a null serial is stored
        // under HashMap's null key.
        mRegisteredSims.put(sim.simSerialNumber, sim);
        writeSims();
    }

    public Sim getSim() {
        TelephonyManager telephonyManager = (TelephonyManager) NikaApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            // Yields null when no record was stored for the current card's serial.
            return mRegisteredSims.get(telephonyManager.getSimSerialNumber());
        } else {
            // Without a ready SIM, returns whatever putSim stored under the null key while the SIM
            // was not ready, or null if nothing was.
            return mRegisteredSims.get(null);
        }
    }

    // Polls once per second until the SIM is ready, waiting at most attemptCount times.
    public static boolean isMtsSubscriber(Context context, int attemptCount) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null)
            return false;

        String imsi = null;
        int i = 0;
        try {
            while (true) {
                if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    imsi = telephonyManager.getSimOperator();
                    break;
                }
                // Example: with attemptCount 3 and a SIM that never becomes ready, readiness is
                // checked four times with three one-second sleeps between them; with attemptCount
                // 0 or below it is checked once with no sleep.
                if (attemptCount > i) {
                    i++;
                    Thread.sleep(1000);
                } else {
                    break;
                }
            }
        } catch (InterruptedException e) {
            // On interruption, one last readiness check is made before the result is computed.
            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                imsi = telephonyManager.getSimOperator();
            }
        }
        // True only for the exact operator string "25001"; a null or empty code gives false.
        return (imsi != null && imsi.length() != 0) && imsi.equals("25001");
    }

    private void writeSims() {
        // An empty map is not written, so the file keeps its previous contents.
        if (mRegisteredSims == null || mRegisteredSims.size() == 0)
            return;

        FileOutputStream fis = null;
        ObjectOutputStream oos = null;

        try {
            // Each write overwrites the file with the full map.
            fis = new FileOutputStream(FileUtils.getAppDir() + "/sim_cards");
            oos = new ObjectOutputStream(fis);
            oos.writeObject(mRegisteredSims);
            oos.flush();

        } catch (Exception ex1) {
            ex1.printStackTrace();
        } finally {
            try {
                if (fis != null)
                    fis.close();
                if (oos != null)
                    oos.close();
            } catch (Exception ex2) {
            }
        }


    }

    private Map<String, Sim> readSims() {
        FileInputStream fis = null;
        ObjectInputStream ois = null;

        try {
            fis = new FileInputStream(FileUtils.getAppDir() + "/sim_cards");
            ois = new ObjectInputStream(fis);
            // Unchecked cast: if the file holds another type, the ClassCastException is caught
            // below and the method returns null.
            Map<String, Sim> result = (Map<String, SimManager.Sim>) ois.readObject();
            return result;
        } catch (Exception ex1) {
            ex1.printStackTrace();
        } finally {
            try {
                if (fis != null)
                    fis.close();
                if (ois != null)
                    ois.close();
            } catch (Exception ex2) {
            }
        }
        // Reached after any exception, such as a missing file, an unreadable stream or a wrong
        // type.
        return null;
    }


    /**
     * Serializable so that writeSims can save the map of these records. The fields are final and
     * set once through the package-private constructor.
     */
    public static class Sim implements Serializable {

        public final String imsi;
        public final String simSerialNumber;
        public final String simId;

        Sim(String imsi, String simSerialNumber, String simId) {
            this.imsi = imsi;
            this.simSerialNumber = simSerialNumber;
            this.simId = simId;
        }

        @Override
        public String toString() {
            return "Sim{" +
                    "imsi='" + imsi + '\'' +
                    ", simSerialNumber='" + simSerialNumber + '\'' +
                    ", simId='" + simId + '\'' +
                    '}';
        }
    }

}
