/*
 * Appends timestamped lines to a single log file and reads that file back as one string. logToFile
 * adds a line to a shared static buffer and flushes it at once by appending to the file from
 * getFile, so the buffer normally holds at most the lines of a failed write. The static timestamp
 * state is used only inside class-locked methods.
 */
package ru.pelrano.NikaMonitoring.controller.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
	
	/**
	 * Pending text not yet written to disk; it is emptied only after a successful write.
	 */
	private static StringBuilder buffer = new StringBuilder(10240);
	private static Date date = new Date();
	private static final SimpleDateFormat loggerDateFormat = new SimpleDateFormat("HH:mm:ss");
	private static File file = null;
	
	/**
	 * Locked on the class, so concurrent callers cannot interleave a half-appended line with
	 * another caller's flush.
	 */
	public static synchronized void logToFile(String s) {
		buffer.append(getDate() + " " + s + "\n");
		flushToFile();
	}

	/**
	 * Builds the path on every call without touching the disk, so a changed log directory is
	 * picked up on the next write.
	 */
	public static synchronized File getFile() {
		return new File(FileUtils.getLogDir(), "log");
	}

	/**
	 * Reads line by line and re-adds "\n", so a final line that had no newline gains one; any read
	 * failure is printed and yields null.
	 */
	public static String getLogAsString() {
		File f = Logger.getFile();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(f));
			StringBuffer buffer = new StringBuffer((int) f.length());
			String str;
			while ((str = in.readLine()) != null) {
				buffer.append(str + "\n");
			}
			// An existing but empty log file is reported as null, the same as a read error.
			if (buffer.length() == 0)
				return null;
			return buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Opens the file in append mode on each flush, so earlier entries are kept.
	 */
	private static void flushToFile() {
		file = getFile();
		BufferedWriter out = null;
		FileWriter writer = null;
		try {
			writer = new FileWriter(file, true);
			out = new BufferedWriter(writer);
			out.write(buffer.toString());
			out.flush();
			// Runs only if write and flush succeeded; on an exception the lines stay buffered and
			// go out with the next logToFile call.
			buffer.delete(0, buffer.length());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				writer.close();
				out.close();
			} catch (Exception e) {
			}
		}
	}	
	
	/**
	 * Reuses one Date and one SimpleDateFormat; entries carry only hour, minute and second, so
	 * lines from different days look alike.
	 */
	private synchronized static String getDate() {
		date.setTime(System.currentTimeMillis());
		return loggerDateFormat.format(date);
	}
}
