/*
 * Exposes the app's cloud-to-device message permission name as a constant.
 */
package ru.pelrano.NikaMonitoring;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="ru.pelrano.NikaMonitoring.permission.C2D_MESSAGE";
    }
}
