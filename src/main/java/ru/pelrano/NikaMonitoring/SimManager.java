package ru.pelrano.NikaMonitoring;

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

import ru.pelrano.NikaMonitoring.util.FileUtils;
import ru.pelrano.NikaMonitoring.util.Utils;

/**
 * Keeps a map of registered SIM cards keyed by serial number and saves it to the "sim_cards" file
 * in the app directory.
 */
public class SimManager {

    private static volatile SimManager mInstance;
    private static Object lock = new Object();

    private Map<String, Sim> mRegisteredSims;

    /**
     * A missing or unreadable file leaves the map empty rather than null.
     */
    private SimManager() {
        mRegisteredSims = readSims();
        if (mRegisteredSims == null) {
            mRegisteredSims = new HashMap<>();
        }
    }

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

    /**
     * When the SIM is not ready, imsi and serial stay null and the record is stored under the null
     * key.
     */
    public void putSim(String simId) {

        String imsi = null;
        String simSerialNumber = null;
        TelephonyManager telephonyManager = (TelephonyManager) NikaApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator returns the MCC+MNC code, which is what this code stores as imsi.
        if (telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            imsi = telephonyManager.getSimOperator();
            simSerialNumber = telephonyManager.getSimSerialNumber();
        }

        Sim sim = new Sim(imsi, simSerialNumber, simId);

        putSim(sim);
    }

    public void putSim(Sim newSim) {
        mRegisteredSims.put(newSim.simSerialNumber, newSim);
        writeSims();
    }

    /**
     * Looks up the current SIM's record; with no ready SIM it returns whatever was stored under
     * the null key.
     */
    public Sim getSim() {
        TelephonyManager telephonyManager = (TelephonyManager) NikaApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY ?
                mRegisteredSims.get(telephonyManager.getSimSerialNumber()) :
                mRegisteredSims.get(null);
    }

    /**
     * Polls once a second until the SIM is ready, up to about maxTimeToWaitRegistrationInSeconds +
     * 1 checks; 0 means a single check.
     */
    public static boolean isMtsSubscriber(Context appContext, int maxTimeToWaitRegistrationInSeconds) {
        boolean isMtsSubscr = false;
        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager != null) {
            String mobileNetworkCode = null;
            boolean registered = false;
            int counter = 0;
            try {
                while (true) {
                    int simState = telephonyManager.getSimState();
                    if (simState == TelephonyManager.SIM_STATE_READY) {
                        mobileNetworkCode = telephonyManager.getSimOperator();
                        registered = true;
                        break;
                    }

                    if (maxTimeToWaitRegistrationInSeconds <= counter++) {
                        break;
                    }
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                Log.d(Utils.getMethodName(), "Waiting for register in mobile net interrupted", e);
                if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    mobileNetworkCode = telephonyManager.getSimOperator();
                    registered = true;
                }
            }

            if (registered && mobileNetworkCode != null && mobileNetworkCode.length() != 0) {
                // True only for operator code "25001"; an unready SIM or an empty code yields
                // false.
                isMtsSubscr = mobileNetworkCode.equals("25001");
            }
        }

        return isMtsSubscr;
    }

    private void writeSims() {
        // An empty map is never written, so clearing every record would leave the old file in
        // place.
        if (mRegisteredSims != null && mRegisteredSims.size() != 0) {
            FileOutputStream outputStream = null;
            ObjectOutputStream objectOutputStream = null;
            try {
                outputStream = new FileOutputStream(FileUtils.getAppDir() + "/sim_cards");
                objectOutputStream = new ObjectOutputStream(outputStream);
                objectOutputStream.writeObject(mRegisteredSims);
                objectOutputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (objectOutputStream != null) {
                        objectOutputStream.close();
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    private Map<String, Sim> readSims() {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Map<String, Sim> sims = null;
        try {
            fis = new FileInputStream(FileUtils.getAppDir() + "/sim_cards");
            ois = new ObjectInputStream(fis);
            sims = (Map<String, Sim>) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (ois != null) {
                    ois.close();
                }
            } catch (Exception ignored) {
            }
        }

        return sims;
    }

    public static class Sim implements Serializable {

        public final String imsi;
        public final String simSerialNumber;
        public final String simId;

        Sim(String _imsi, String _simSerialNumber, String _simId) {
            imsi = _imsi;
            simSerialNumber = _simSerialNumber;
            simId = _simId;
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
