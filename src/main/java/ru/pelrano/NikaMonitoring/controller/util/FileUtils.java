/*
 * Resolves the parent of the application's files directory as the app directory and a "log" folder
 * inside it, creating either when absent. The log folder File is cached after the first call,
 * while getAppDir rebuilds its File each time.
 */
package ru.pelrano.NikaMonitoring.controller.util;

import java.io.File;

import ru.pelrano.NikaMonitoring.NikaApplication;

public final class FileUtils {

    private static File directory;
    private static File logDir;

    public static File getLogDir() {
        if (logDir == null)
            logDir = new File(getAppDir(), "log");
        if (!logDir.exists())
            logDir.mkdirs();
        return logDir;
    }

    public static File getAppDir() {
        directory = new File(NikaApplication.getInstance().getFilesDir().getParent());
        if (!directory.exists())
            directory.mkdirs();
        return directory;
    }

}
