/*
 * Adapter that renders each TrackerInterval as a row with a localized "from … to …" line and the
 * interval's weekdays.
 */
package ru.pelrano.NikaMonitoring.ui.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.TrackerInterval;

public class TrackerIntervalListAdapter extends ArrayAdapter<TrackerInterval> {

    Context mContext;
    LayoutInflater mLayoutInflater;

    public TrackerIntervalListAdapter(Context context) {
        super(context, R.layout.tracker_interval_list_item);
        mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View resultView = convertView;

        // Reuses a recycled row when the list supplies one and inflates a new row only when it
        // does not.
        if (convertView == null) {
            resultView = mLayoutInflater.inflate(R.layout.tracker_interval_list_item, parent, false);
        }

        TrackerInterval trackerInterval = getItem(position);

        TextView intervalView = (TextView) resultView.findViewById(R.id.interval);
        // The text is built from localized words plus the raw times. For example, a start of 08:00
        // and a finish of 18:00 give "<from> 08:00 <to> 18:00".
        intervalView.setText(mContext.getString(R.string.from) + " " + trackerInterval.getStartTime() + " "
                + mContext.getString(R.string.to) + " " + trackerInterval.getFinishTime());

        TextView weekDaysView = (TextView) resultView.findViewById(R.id.weekDays);
        weekDaysView.setText(trackerInterval.getLocalizedWeekDays());

        return resultView;
    }
}
