/*
 * Appends timestamped lines to a file named log in the directory from FileUtils.getLogDir, and
 * reads that file back as one string. Each logToFile call stamps the time using a shared Date and
 * formatter and adds the line to a static buffer. It then opens the file in append mode and writes
 * the whole buffer. The buffer is cleared only after a write succeeds, so text from a failed write
 * stays and goes out with the next message. Writing and timestamping run under the class lock;
 * reading does not.
 */
package ru.pelrano.NikaMonitoring.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

    /**
     * Pending text, normally empty between calls; it keeps any lines whose write failed.
     */
    private static StringBuilder buffer = new StringBuilder(10 * 1024);
    private static Date date = new Date();
    private static final SimpleDateFormat loggerDateFormat = new SimpleDateFormat("HH:mm:ss");
    private static File file = null;

    /**
     * Each entry looks like "14:03:07 sync done" followed by a newline.
     */
    public static synchronized void logToFile(String msg) {
        buffer.append(getDate() + " " + msg + "\n");
        flushToFile();
    }

    public static synchronized File getFile() {
        return new File(FileUtils.getLogDir(), "log");
    }

    public static String getLogAsString() {
        File file = getFile();
        BufferedReader reader = null;
        String string = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            StringBuffer contents = new StringBuffer((int) file.length());
            String line;

            while ((line = reader.readLine()) != null) {
                contents.append(line + "\n");
            }

            // Returns null, not an empty string, when the file has no lines or cannot be opened;
            // each line read comes back with a trailing newline.
            if (contents.length() != 0) {
                string = contents.toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (Exception e) {

            }
        }
        return string;
    }

    /**
     * Called only from logToFile, so it already holds the class lock while it touches buffer and
     * file.
     */
    private static void flushToFile() {
        file = getFile();
        BufferedWriter bufferedWriter = null;
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(file, true);
            bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(buffer.toString());
            bufferedWriter.flush();
            buffer.delete(0, buffer.length());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fileWriter.close();
                bufferedWriter.close();
            } catch (Exception e) {

            }
        }
    }

    /**
     * One Date and one SimpleDateFormat are reused for every call; the lock stops concurrent
     * callers from formatting through them at the same moment.
     */
    private static synchronized String getDate() {
        date.setTime(System.currentTimeMillis());
        return loggerDateFormat.format(date);
    }
}
