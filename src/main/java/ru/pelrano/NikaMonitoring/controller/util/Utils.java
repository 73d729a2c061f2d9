/*
 * Static helpers shared across the app, none holding state except a fixed lookup table. They cover
 * date conversion with zero meaning no date, null-safe comparisons of objects, collections and
 * phone numbers, and string encoding. Others work with the soft keyboard, ringer mode,
 * human-readable distances and Wi-Fi channel numbers. A last group starts services now or later
 * through PendingIntents aimed at this app's own package. Several read resources and services
 * through the application singleton, so they need the application to be initialised first.
 */
package ru.pelrano.NikaMonitoring.controller.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;

public class Utils {

	/**
	 * A stored value of 0 maps to null, so 0 works as the no-date marker.
	 */
	public static Date getDate(Cursor cur, int i) {
		long time = cur.getLong(i);
		if (time == 0) {
			return null;
		} else {
			return new Date(time);
		}
	}

	/**
	 * Same zero rule as the cursor version; a null timestamp throws NullPointerException on
	 * unboxing.
	 */
	public static Date getDate(Long timestamp) {
		if (timestamp == 0) {
			return null;
		} else {
			return new Date(timestamp);
		}

	}

	/**
	 * Takes frame 3 of the current stack and joins its class and method name with a dot; which
	 * caller that is depends on how many frames the runtime puts above this method.
	 */
	public static String getMethodName() {

		return Thread.currentThread().getStackTrace()[3].getClassName() + "."
				+ Thread.currentThread().getStackTrace()[3].getMethodName();
	}

	/**
	 * The OK button has an empty listener, so clicking only dismisses; the caller must still
	 * create and show the dialog.
	 */
	public static AlertDialog.Builder createSimpleAlertBuilder(
			Context context, CharSequence message) {
		return new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
	}

	/**
	 * PNG is lossless, so the quality argument 100 has no effect; Base64.DEFAULT wraps the output
	 * with line breaks.
	 */
	public static String encodeBitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] b = baos.toByteArray();
		String encImage = Base64.encodeToString(b, Base64.DEFAULT);
		return encImage;
	}

	public static String convertStreamToString(InputStream is) {
		// The \A delimiter matches only at the start of input, so next() returns the whole stream
		// as one token; an empty stream gives "".
		java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	/**
	 *
	 * @return - true - если обе ноды null или равны по equals, иначе -  false;
	 */
	public static boolean isEqual(Object nodeA, Object nodeB) {

		if (nodeA == null && nodeB == null) {
			return true;
		}

		if ((nodeA != null && nodeB == null) || (nodeA == null && nodeB != null)) {
			return false;
		}

		// Both arguments are non-null here, so equals cannot be called on null.
		return nodeA.equals(nodeB);

	}

	public static String encodeString(String str){
		String str_encode = str;
		try {
			str_encode = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str_encode;
	}

	/**
	 *  Обоюдное сравнение. Найти ноды которые есть в обеих коллекция.
	 *
	 * @return - true - если обе колекции содержат одинаковые значения;
	 */
	public static boolean isEqualCollections(Collection collA, Collection collB) {
		// Two nulls are equal and a single null is unequal.
		if (collA == null && collB == null) {
			return true;
		}else if (collA != null && collB == null || collA == null && collB != null){
			return false;
		}
		// Mutual containsAll ignores order and counts, so [a, a, b] and [b, a] compare as equal.
		if (collA.containsAll(collB) && collB.containsAll(collA)){
			return true;
		}
		return false;
	}

	/**
	 *  Убрать лишные символы в номере телефона, или привести в "правильному" виде.
	 *
	 * @return - "правильный" номер телефона;
	 */
	public static String getCleanedPhoneNumber(String phone){
		// A null phone throws NullPointerException. Example: "+7 (912) 345-67-89" becomes
		// "79123456789".
		phone = phone.replaceAll("[^0-9]","");
		if ( phone.length() > 10 ){
			// With more than 10 digits the first is dropped and the next 10 kept, so "79123456789"
			// becomes "9123456789"; any digits after the eleventh are also cut.
			phone = phone.substring(1,11);
		}

		return phone;
	}

	/**
	 *  Сравнить два номера телефона, с учетом  дебилизма по формированию номерам телефона.
	 *
	 * @return - true - если  два номера телефона совпадают; false - не совпадают,
	 */
	public static boolean isEqualsPhoneNumbers(String phoneA, String phoneB){

		phoneA = phoneA.replaceAll("[^0-9]","");
		phoneB = phoneB.replaceAll("[^0-9]","");

		// Unlike getCleanedPhoneNumber this keeps the last 10 digits, so "89123456789" and "+7 912
		// 345 67 89" both reduce to "9123456789" and match.
		if ( phoneA.length() > 10 ){
			phoneA = phoneA.substring(phoneA.length() - 10 );
		}

		if ( phoneB.length() > 10 ){
			phoneB = phoneB.substring(phoneB.length() - 10 );
		}

		return phoneA.equals(phoneB);
	}

	/**
	 * Exact frequency-to-channel lookups only; the TreeMap ordering is not used for nearest
	 * matches, and a repeated key keeps the last value put.
	 */
	private static TreeMap<Integer, Integer> CHANNEL_BY_FREQUENCY = new TreeMap<Integer, Integer>();

	static {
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

		// 802.11j WiFi, these channels will never be scanned by normal mortals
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

		// 802.11a WiFi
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

	/**
	 *
	 * @param frequency - частота wifi канала
	 * @return - Integer - номер wifi канала; null - если частота не найдена/доступна;
	 */
	public static Integer getChannelByFrequency(int frequency) {
		// Example: 2437 gives 6, while 2438, which has no entry, gives null.
		return CHANNEL_BY_FREQUENCY.get(frequency);
	}

	/**
	 *
	 * @return - true - если строка не null, не "null" и не пустая;
	 */
	public static boolean isNotNull(String s){
		// Also rejects the literal text "null" in any letter case, such as "NULL".
		return (s != null && !s.equalsIgnoreCase("null") && s.length() > 0);
	}

    /**
     *
     * @return - true - строка не нулл и не пустая
     */
    public static boolean isNullOrEmpty(String s) {
         // Returns true only for a non-null, non-empty string, so "" and null both give false.
         return !(s == null || s.length() <= 0);
    }

	public static boolean isSilentOrVibrateMode(Context context) {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		// Is silent or vibrate mode on?
		if (audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT || audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isEmailValid(CharSequence email) {
		// The whole sequence must match the platform's e-mail pattern, not just a part of it.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * toggleSoftInput flips the current state, so it is only called when the keyboard is judged
	 * visible, which turns it off.
	 */
	public static void hideKeyboard(Activity context) {
	     
	     if(isKeyboardVisible(context)) {
	         InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	         inputMgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	     }
	 }

	/**
	 * Same as hideKeyboard but passes SHOW_FORCED as the toggle flag.
	 */
	public static void hideKeyboardV2(Activity context) {

		if(isKeyboardVisible(context)) {
			InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}

	/**
	 * Toggles only when the keyboard is judged visible, so a hidden keyboard stays hidden.
	 */
	public static void hideKeyboardV3(Activity context) {
		InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isKeyboardVisible(context)) {
			inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}

	/**
	 * Hides by window token instead of toggling, so calling it while the keyboard is already
	 * hidden changes nothing.
	 */
	public static void hideKeyboardV4(Activity context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View view = context.getCurrentFocus();
		if (view == null) {
			// With no focused view, a fresh detached View is used; its window token is null.
			view = new View(context);
		}
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/*
	 * checks if keyboard is visible or not 
	 */
	public static boolean isKeyboardVisible(Activity context) {
	    // Guesses keyboard visibility from how much of the window is covered at the bottom.
	    Rect r = new Rect();
	    //r will be populated with the coordinates of your view that area still visible.
	    View rootView = context.findViewById(android.R.id.content);
	    rootView.getWindowVisibleDisplayFrame(r);    
	    
	    // Example: a root height of 2000 and a visible bottom of 1400 give a difference of 600,
	    // above 0.15 × 2000 = 300, so the keyboard counts as visible.
	    int heightDiff = rootView.getRootView().getHeight() - r.bottom;
		return heightDiff > 0.15 * rootView.getRootView().getHeight();
	}

	/**
	 * Formats with three tiers. Below 1000 the meters are rounded down to tens (987 gives 980 plus
	 * the meter label). From 1000 to 9999 whole kilometres are shown, plus hundreds of meters when
	 * nonzero (2350 gives 2 km 300 m, and 2050 gives only 2 km). From 10000 up only
	 * locale-formatted kilometres remain. A null argument throws on unboxing.
	 */
	public static String getStringDistanceFromMeters(Long distanceInMeters) {
		String res = "";
		Long meters = distanceInMeters % 1000;
		Long kilometers = distanceInMeters / 1000;

		String kmText = NikaApplication.getInstance().getResources().getString(R.string.title_km_distance);
		String mText = NikaApplication.getInstance().getResources().getString(R.string.title_m_distance);
		String kmString = NumberFormat.getInstance(Locale.getDefault()).format(kilometers);

		// Negative distances also fall into this branch.
		if (distanceInMeters < 1000) {
			Long sm = meters / 10;
			sm = 10 * sm;
			res = sm + " " + mText;
		} else if (distanceInMeters >= 1000 && distanceInMeters < 10000) {
			Long cm = (meters / 100) * 100;
			res = kilometers + " " + kmText;
			if (cm > 0) {
				res+=" " + cm + " " + mText;
			}
		} else if (distanceInMeters >= 10000) {
			res = kmString + " " + kmText;
		}
		return res;
	}

	/**
	 * Starts the service for the given action in this app's package at once; request code 0 with
	 * FLAG_UPDATE_CURRENT reuses any matching PendingIntent and replaces its extras.
	 */
	public static void actionTask(String actionName){
		PendingIntent p = PendingIntent.getService(
				NikaApplication.getInstance().getApplicationContext(), 0,
				new Intent(actionName).setPackage(NikaApplication.getInstance().getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
		try {
			p.send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The time is absolute wall-clock milliseconds, and the alarm wakes the device. Request code
	 * 50 keeps these PendingIntents apart from the immediate ones, and a later call for the same
	 * action replaces the alarm set before it.
	 */
	public static void delayTask(String actionName, long time){
		PendingIntent p = PendingIntent.getService(
				NikaApplication.getInstance().getApplicationContext(), 50, new Intent(actionName).setPackage(NikaApplication.getInstance().getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) NikaApplication.getInstance().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, time, p);
	}


	/**
	 * Same as actionTask but uses the caller's context and package and logs a cancelled intent
	 * instead of printing it.
	 */
	public static void sendSimpleIntent(Context context, String actionName) {
		PendingIntent pi = PendingIntent.getService(context, 0, new Intent(actionName).setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
		try {
			pi.send();
		} catch (PendingIntent.CanceledException e) {
			Log.d(Utils.getMethodName(), "Pending intent cancel exception", e);
		}
	}
}
