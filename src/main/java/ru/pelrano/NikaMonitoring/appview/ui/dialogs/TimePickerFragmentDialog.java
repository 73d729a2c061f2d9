/*
 * Wraps the platform TimePickerDialog in a support DialogFragment and reports the chosen time to
 * the host activity, tagged FROM_TIME or TO_TIME. newInstance packs the type, hour and minute into
 * arguments. onCreateDialog reads them to seed the picker, using the device's 12- or 24-hour
 * setting. onTimeSet forwards the result through the TimePickerCallback captured in onAttach.
 */
package ru.pelrano.NikaMonitoring.appview.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

public class TimePickerFragmentDialog extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {

    /**
     * Tags returned unchanged, so one callback can tell the start picker from the end picker.
     */
    public static final int FROM_TIME = 0;
    public static final int TO_TIME = 1;
    /**
     * Read from the fragment's arguments, so each instance keeps its own values across recreation.
     */
    private int mTimeType = 0;
    private int mHour = 0;
    private int mMinute = 0;
    private TimePickerCallback mCallback;

    /**
     * hour is an hour of day from 0 to 23, as the platform picker expects.
     */
    public static TimePickerFragmentDialog newInstance(int timeType, int hour, int minute) {
        TimePickerFragmentDialog dialog = new TimePickerFragmentDialog();
        Bundle args = new Bundle();
        args.putInt("timeType", timeType);
        args.putInt("hour", hour);
        args.putInt("minute", minute);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time if the host activity lacks TimePickerCallback.
            mCallback = (TimePickerCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement TimePickerCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // Missing keys fall back to FROM_TIME and 00:00, the same as the field defaults when
            // there are no arguments.
            mTimeType = args.getInt("timeType", FROM_TIME);
            mHour = args.getInt("hour", 0);
            mMinute = args.getInt("minute", 0);
        }
        return new TimePickerDialog(getActivity(), this, mHour, mMinute, DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // hourOfDay arrives in 0 to 23 whatever the display format; the time type passes back
        // unchanged.
        mCallback.onTimeSelected(mTimeType, hourOfDay, minute);
    }

    public void show(FragmentManager fragmentManager, String s) {

    }

    public interface TimePickerCallback {
        public void onTimeSelected(int timeType, int hour, int minute);
    }
}
