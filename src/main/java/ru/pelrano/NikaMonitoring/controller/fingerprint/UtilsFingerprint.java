package ru.pelrano.NikaMonitoring.controller.fingerprint;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

/**
 * Whether the device can sign in by fingerprint: a sensor, a secured lock screen and at least one
 * enrolled finger.
 */
public class UtilsFingerprint {

    public enum mSensorState {
        NOT_SUPPORTED,
        NOT_BLOCKED,
        NO_FINGERPRINTS,
        READY
    }

    /**
     * Fingerprint API from Android 6.0 and a fingerprint sensor; needs no permission.
     */
    public static boolean checkFingerprintCompatibility(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
    }

    /**
     * Called only with USE_FINGERPRINT granted.
     */
    public static mSensorState checkSensorState(Context context) {
        if (!checkFingerprintCompatibility(context)) {
            return mSensorState.NOT_SUPPORTED;
        }
        FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            return mSensorState.NOT_SUPPORTED;
        }
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager == null || !keyguardManager.isKeyguardSecure()) {
            return mSensorState.NOT_BLOCKED;
        }
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            return mSensorState.NO_FINGERPRINTS;
        }
        return mSensorState.READY;
    }
}
