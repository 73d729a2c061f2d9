/*
 * Static helpers that share no state apart from one lookup table. They cover cursor and stream
 * reading, null-safe comparisons, text and phone-number normalization, dialogs, ringer mode and
 * chunked debug logging. The static initializer fills the frequency-to-channel table once when the
 * class loads, and getChannelByFrequency only reads it afterwards.
 */
package ru.pelrano.NikaMonitoring.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Date;
import java.util.TreeMap;

public class Utils {

    private static TreeMap<Integer, Integer> CHANNEL_BY_FREQUENCY = new TreeMap<Integer, Integer>();

    public static Date getDate(Cursor cursor, int columnIndex) {
        long timestamp = cursor.getLong(columnIndex);
        // A stored 0 is read as no date and gives null.
        return timestamp == 0 ? null : new Date(timestamp);
    }

    public static String getMethodName() {
        // Takes the frame at depth 3 of the current thread's stack, fetching the trace twice.
        // Which method sits there depends on how many frames the runtime places above the caller.
        return Thread.currentThread().getStackTrace()[3].getClassName()+"."+Thread.currentThread().getStackTrace()[3].getMethodName();
    }

    public static AlertDialog.Builder createSimpleAlertBuilder(Context context, CharSequence message) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
    }

    public static String encodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT breaks the
        // output into lines.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] byte_arr = baos.toByteArray();
        return Base64.encodeToString(byte_arr, Base64.DEFAULT);
    }

    public static String convertStreamToString(java.io.InputStream is) {
        @SuppressWarnings("resource")
        java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    public static boolean isEqual(Object field1, Object field2) {
        // Two nulls are equal and one null against a value is not; otherwise equals decides.
        return (field1 == null && field2 == null) ? true : (field1 != null && field2 != null) ? field1.equals(field2) : false;
    }

    public static String encodeString(String str) {
        try {
            // URL form encoding, so spaces become +. If encoding throws, the input string is
            // returned unchanged.
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    public static boolean isEqualCollections(Collection first, Collection second) {
        boolean isEqual = true;
        if( !(first == null && second == null) ) {
            if ( first == null || second == null) {
                return false;
            }
            // Checking containsAll both ways ignores order and counts, so [a, a, b] and [b, a]
            // compare equal.
            isEqual = first.containsAll(second) && second.containsAll(first);
        }
        return isEqual;
    }

    public static String getCleanedPhoneNumber(String phone){
        // Keeps digits only. With more than ten digits it drops the first digit and keeps the next
        // ten, so "+7 (912) 345-67-89" becomes 79123456789 and then 9123456789. Any digits after
        // the eleventh are dropped as well, and shorter numbers are returned whole.
        String digitsPhone = phone.replaceAll("[^0-9]", "");
        if(digitsPhone.length() > 10) {
            digitsPhone = digitsPhone.substring(1, 11);
        }
        return digitsPhone;
    }

    /**
     * Both numbers are reduced to digits, then compared on at most their last ten digits. Throws on null.
     */
    public static boolean isEqualsPhoneNumbers(String firstPhone, String secondPhone) {
        // For example, "8 912 345-67-89" and "+79123456789" both reduce to 9123456789 and match.
        firstPhone = firstPhone.replaceAll("[^0-9]", "");
        secondPhone = secondPhone.replaceAll("[^0-9]", "");
        if(firstPhone.length() > 10) {
            firstPhone = firstPhone.substring(firstPhone.length() - 10);
        }
        if(secondPhone.length() > 10) {
            secondPhone = secondPhone.substring(secondPhone.length() - 10);
        }
        return secondPhone.equals(firstPhone);
    }

    public static Integer getChannelByFrequency(int frequency) {
        // Exact key lookup; a frequency not in the table gives null.
        return CHANNEL_BY_FREQUENCY.get(frequency);
    }

    static {
        // Several keys can share one channel: 3660, 3662, 3663 and 5660 all give 132. When a key
        // is put twice, the last value is kept.
        CHANNEL_BY_FREQUENCY.put(2412, 1);
        CHANNEL_BY_FREQUENCY.put(2417, 2);
        CHANNEL_BY_FREQUENCY.put(2422, 3);
        CHANNEL_BY_FREQUENCY.put(2427, 4);
        CHANNEL_BY_FREQUENCY.put(2432, 5);
        CHANNEL_BY_FREQUENCY.put(2437, 6);
        CHANNEL_BY_FREQUENCY.put(2442, 7);
        CHANNEL_BY_FREQUENCY.put(2447, 8);
        CHANNEL_BY_FREQUENCY.put(2452, 9);
        CHANNEL_BY_FREQUENCY.put(2457, 10);
        CHANNEL_BY_FREQUENCY.put(2462, 11);
        CHANNEL_BY_FREQUENCY.put(2467, 12);
        CHANNEL_BY_FREQUENCY.put(2472, 13);
        CHANNEL_BY_FREQUENCY.put(2484, 14);

        CHANNEL_BY_FREQUENCY.put(3657, 131);
        CHANNEL_BY_FREQUENCY.put(3658, 131);
        CHANNEL_BY_FREQUENCY.put(3662, 132);
        CHANNEL_BY_FREQUENCY.put(3663, 132);
        CHANNEL_BY_FREQUENCY.put(3660, 132);
        CHANNEL_BY_FREQUENCY.put(3667, 133);
        CHANNEL_BY_FREQUENCY.put(3668, 133);
        CHANNEL_BY_FREQUENCY.put(3665, 133);
        CHANNEL_BY_FREQUENCY.put(3672, 134);
        CHANNEL_BY_FREQUENCY.put(3673, 134);
        CHANNEL_BY_FREQUENCY.put(3670, 134);
        CHANNEL_BY_FREQUENCY.put(3677, 135);
        CHANNEL_BY_FREQUENCY.put(3678, 135);
        CHANNEL_BY_FREQUENCY.put(3682, 136);
        CHANNEL_BY_FREQUENCY.put(3683, 136);
        CHANNEL_BY_FREQUENCY.put(3680, 136);
        CHANNEL_BY_FREQUENCY.put(3687, 137);
        CHANNEL_BY_FREQUENCY.put(3688, 137);
        CHANNEL_BY_FREQUENCY.put(3685, 137);
        CHANNEL_BY_FREQUENCY.put(3689, 138);
        CHANNEL_BY_FREQUENCY.put(3690, 138);
        CHANNEL_BY_FREQUENCY.put(3690, 138);

        CHANNEL_BY_FREQUENCY.put(4915, 183);
        CHANNEL_BY_FREQUENCY.put(4920, 184);
        CHANNEL_BY_FREQUENCY.put(4925, 185);
        CHANNEL_BY_FREQUENCY.put(4935, 187);
        CHANNEL_BY_FREQUENCY.put(4940, 188);
        CHANNEL_BY_FREQUENCY.put(4945, 189);
        CHANNEL_BY_FREQUENCY.put(4960, 192);
        CHANNEL_BY_FREQUENCY.put(4980, 196);
        CHANNEL_BY_FREQUENCY.put(5035, 7);
        CHANNEL_BY_FREQUENCY.put(5040, 8);
        CHANNEL_BY_FREQUENCY.put(5045, 9);
        CHANNEL_BY_FREQUENCY.put(5055, 11);
        CHANNEL_BY_FREQUENCY.put(5060, 12);
        CHANNEL_BY_FREQUENCY.put(5080, 16);

        CHANNEL_BY_FREQUENCY.put(5170, 34);
        CHANNEL_BY_FREQUENCY.put(5180, 36);
        CHANNEL_BY_FREQUENCY.put(5190, 38);
        CHANNEL_BY_FREQUENCY.put(5200, 40);
        CHANNEL_BY_FREQUENCY.put(5210, 42);
        CHANNEL_BY_FREQUENCY.put(5220, 44);
        CHANNEL_BY_FREQUENCY.put(5230, 46);
        CHANNEL_BY_FREQUENCY.put(5240, 48);
        CHANNEL_BY_FREQUENCY.put(5260, 52);
        CHANNEL_BY_FREQUENCY.put(5280, 56);
        CHANNEL_BY_FREQUENCY.put(5300, 60);
        CHANNEL_BY_FREQUENCY.put(5320, 64);
        CHANNEL_BY_FREQUENCY.put(5500, 100);
        CHANNEL_BY_FREQUENCY.put(5520, 104);
        CHANNEL_BY_FREQUENCY.put(5540, 108);
        CHANNEL_BY_FREQUENCY.put(5560, 112);
        CHANNEL_BY_FREQUENCY.put(5580, 116);
        CHANNEL_BY_FREQUENCY.put(5600, 120);
        CHANNEL_BY_FREQUENCY.put(5620, 124);
        CHANNEL_BY_FREQUENCY.put(5640, 128);
        CHANNEL_BY_FREQUENCY.put(5660, 132);
        CHANNEL_BY_FREQUENCY.put(5680, 136);
        CHANNEL_BY_FREQUENCY.put(5700, 140);
        CHANNEL_BY_FREQUENCY.put(5745, 149);
        CHANNEL_BY_FREQUENCY.put(5765, 153);
        CHANNEL_BY_FREQUENCY.put(5785, 157);
        CHANNEL_BY_FREQUENCY.put(5805, 161);
        CHANNEL_BY_FREQUENCY.put(5825, 165);
    }

    public static boolean isNotNull(String value) {
        // Also rejects the literal text "null" in any letter case, so "NULL" counts as absent.
        return (value != null && !value.equalsIgnoreCase("null") && value.length() > 0);
    }

    public static boolean isNullOrEmpty(String value) {
        // True only for a non-null string with at least one character.
        return (value != null && value.length() > 0);
    }

    public static boolean isSilentOrVibrateMode(Context context) {
        AudioManager am = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        return ((am.getRingerMode() == AudioManager.RINGER_MODE_SILENT) ||
                (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE));
    }

    public static void showLogMessage(String msg) {
        int maxLogSize = 1000;
        // The loop runs length/1000 + 1 times. At 2500 characters it logs [0,1000), [1000,2000)
        // and [2000,2500); at exactly 2000 the third piece is empty.
        for(int i = 0; i <= msg.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i+1) * maxLogSize;
            end = end > msg.length() ? msg.length() : end;
            Log.d("sample", msg.substring(start, end));
        }
    }

    public static boolean isEmailValid(CharSequence email) {
        // The whole sequence must match the platform EMAIL_ADDRESS pattern; a matching substring
        // is not enough.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

}
