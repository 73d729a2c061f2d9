package ru.pelrano.NikaMonitoring.ui.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

/**
 * Time picker dialog that reports the chosen time together with whether it is the FROM_TIME or
 * TO_TIME value.
 */
public class TimePickerFragmentDialog extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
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
     * Callback interface which the host activity should implement
     */
    public interface TimePickerCallback {
        public void onTimeSelected(int timeType, int hour, int minute);
    }

    /**
     * Set arguments and creates an instance
     * @param timeType from time or to time
     * @param hour an hour to set
     * @param minute a minute to set
     * @return fragment instance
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
            // The host activity must implement TimePickerCallback, or attaching fails with a
            // ClassCastException.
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
            mTimeType = args.getInt("timeType", FROM_TIME);
            mHour = args.getInt("hour", 0);
            mMinute = args.getInt("minute", 0);
        }
        // The 12 or 24 hour display follows the device setting; hour is 0 to 23.
        return new TimePickerDialog(getActivity(), this, mHour, mMinute, DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The type passed back is the one given to newInstance for this instance.
        mCallback.onTimeSelected(mTimeType, hourOfDay, minute);
    }
}
