package ru.pelrano.NikaMonitoring.util;

import java.io.File;

import ru.pelrano.NikaMonitoring.NikaApplication;

/**
 * Класс для работы с файлами приложения.
 */
public final class FileUtils {

    private static File directory = null;
    private static File logDir = null;

    /**
     * Возвращает логовую дирректорию, при необходимости ее создавая.
     */
    public static File getLogDir() {
        if (logDir == null) {
            logDir = new File(getAppDir(), "log");
        }
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        return logDir;
    }

    /**
     * Дирректория хранилища приложения.
     */
    public static File getAppDir() {
        directory = new File(NikaApplication.getInstance().getFilesDir().getParent());

        if (!directory.exists()) {
            directory.mkdirs();
        }

        return directory;
    }
}
