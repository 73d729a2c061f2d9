/*
 * Records tracker events such as start, stop, pause or instant requests, each named by one of the
 * KEY_ constants, and stores them through ContentValues and Cursor rows. getKeyTranslation turns
 * an entry into user-facing text. Instant entries are worded by whether the operator is the
 * current account and by the operator's name or login. Other keys use their string resource plus
 * an optional formatted from/to range. Equality and hashing rest on the database id alone.
 */
package ru.pelrano.NikaMonitoring.model.model_db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import java.text.DateFormat;
import java.util.Date;
import java.util.regex.Matcher;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.controller.util.Helper;
import ru.pelrano.NikaMonitoring.controller.util.Utils;
import ru.pelrano.NikaMonitoring.model.models.Model;

public class TrackerLogEntry implements BaseColumns, Model {
    public static final String KEY_REGISTERED = "registered";
    public static final String KEY_STARTED = "started";
    public static final String KEY_STOPPED = "stopped";
    public static final String KEY_NOT_REGISTERED = "not_registered";
    public static final String KEY_RESUME_WITH_INTERVAL = "resume_with_interval";
    public static final String KEY_PAUSE_WITH_INTERVAL = "pause_with_interval";
    public static final String KEY_INSTANT = "instant";
    public Integer id;
    public Date date;
    public Date startDate;
    public Date expiredDate;
    public String key;
    public Integer operatorId;
    private String operatorName;
    private String operatorLogin;

    /**
     * Stamps the entry with the current time. id, dates and operator stay null until set.
     */
    public TrackerLogEntry(String key) {
        this.date = new Date();
        this.key = key;
    }

    /**
     * operator_name and operator_login are optional columns, checked against -1, while every other
     * column must be present.
     */
    public TrackerLogEntry(Cursor c) {
        this.id = c.getInt(c.getColumnIndex(_ID));
        this.date = Utils.getDate(c, c.getColumnIndex("date"));
        this.startDate = Utils.getDate(c, c.getColumnIndex("start_date"));
        this.expiredDate = Utils.getDate(c, c.getColumnIndex("expired_date"));
        this.key = c.getString(c.getColumnIndex("key"));
        this.operatorId = c.getInt(c.getColumnIndex("operator_id"));

        int operatorNameIndex = c.getColumnIndex("operator_name");
        if (operatorNameIndex != -1) {
            this.operatorName = c.getString(operatorNameIndex);
        }
        int operatorLoginIndex = c.getColumnIndex("operator_login");
        if (operatorLoginIndex != -1) {
            this.operatorLogin = c.getString(operatorLoginIndex);
        }
    }

    public TrackerLogEntry() {
    }

    @Override
    public ContentValues getValues() {
        // Null dates and a null operator id are left out of the values, but key is always put,
        // even when null.
        ContentValues values = new ContentValues();
        values.put(_ID, id);
        if (date != null) {
            values.put("date", date.getTime());
        }
        if (startDate != null) {
            values.put("start_date", startDate.getTime());
        }
        if (expiredDate != null) {
            values.put("expired_date", expiredDate.getTime());
        }
        if (operatorId != null) {
            values.put("operator_id", operatorId);
        }
        values.put("key", key);
        return values;
    }

    /**
     * Looks up a string resource named "tracker_" plus the key, so KEY_STARTED resolves
     * "tracker_started"; getIdentifier returns 0 when no such resource exists.
     */
    private static int getResourceId(Context context, String key) {
        return context.getResources().getIdentifier("tracker_" + key, "string", context.getPackageName());
    }

    private static String getResouceValue(Context context, String key) {
        int id = getResourceId(context, key);
        // Falls back to the raw key text when no resource matches.
        return (id == 0) ? key : context.getResources().getString(id);
    }

    public String getKeyTranslation(Context context) {
        if (TrackerLogEntry.KEY_INSTANT.equals(this.key)) {
            // Prefers the operator name and uses the login only when the name is null or empty.
            String username = Helper.isNullOrEmpty(operatorName) ? operatorLogin : operatorName;
            if (operatorId == Account.getUserId()) {
                return context.getString(R.string.tracker_InstantMyself);
            }
            // With a non-empty username the template names that user. Otherwise, a signed-in
            // account or a different operator gets the generic other-user text.
            if ((username != null && username.length() != 0) || Account.isSignIn() || operatorId != Account.getUserId()) {
                if (username != null && username.length() != 0) {
                    // Every "$user_name$" in the template is replaced with the operator name, or
                    // the login when the name is empty. The pattern escapes "$" because replaceAll
                    // takes a regex. The username is quoted so a "$" or "\" in it is kept as
                    // literal text.
                    return getResouceValue(context, "InstantWithUser").replaceAll("\\$user_name\\$", Matcher.quoteReplacement(username));
                }
                return getResouceValue(context, "InstantAnotherUser");
            }
            return getResouceValue(context, "InstantMyself");
        }

        // Long date and short time in the device's default locale.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
        // For example, a stopped entry with only a start date reads as the resource text, then the
        // "from" string and the formatted start. An expired date adds a "to" part the same way.
        StringBuilder keyTranslation = new StringBuilder(getResouceValue(context, key));
        if (startDate != null) {
            keyTranslation.append(" " + context.getString(R.string.from) + " " + df.format(startDate));
        }
        if (expiredDate != null) {
            keyTranslation.append(" " + context.getString(R.string.to) + " " + df.format(expiredDate));
        }
        return keyTranslation.toString();
    }

    public boolean isStarted() {
        return key != null && key.equals(KEY_STARTED);
    }

    /**
     * Two entries are equal when their ids match, as decided by Utils.isEqual. hashCode is
     * derived from the id to match.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof TrackerLogEntry) {
            TrackerLogEntry o1 = (TrackerLogEntry) o;
            return Utils.isEqual(this.id, o1.id);
        }
        // Any other type falls back to Object.equals, which compares identity.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
