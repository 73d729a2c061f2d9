/*
 * Renders TrackerInterval items as list rows that show a from-start-to-finish line and the
 * interval's localized week days. The constructor passes no list, so items arrive through
 * ArrayAdapter's add methods, and getView reads them back by position.
 */
package ru.pelrano.NikaMonitoring.appview.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.models.TrackerInterval;

public class TrackerIntervalListAdapter extends ArrayAdapter<TrackerInterval> {

    Context mContext;
    LayoutInflater mLayoutInflater;

    public TrackerIntervalListAdapter(Context context) {
        // The layout id given to super serves the default getView, which this class overrides with
        // its own inflation.
        super(context, R.layout.tracker_interval_list_item);
        mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflates only when no recycled view is offered. A reused view has both of its text views
        // rebound below.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.tracker_interval_list_item, parent, false);
        }

        TrackerInterval interval = getItem(position);

        TextView interval_start_finish_text = (TextView) view.findViewById(R.id.interval);
        // The text is the localized from word, the start time, the localized to word and the
        // finish time, joined by single spaces.
        interval_start_finish_text.setText(mContext.getString(R.string.from) + " " + interval.getStartTime()
                + " " + mContext.getString(R.string.to) + " " + interval.getFinishTime());

        TextView interval_days_text = (TextView) view.findViewById(R.id.weekDays);

        // The regular face is applied to both text views only when the font manager's bold face is
        // non-null.
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            interval_days_text.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            interval_start_finish_text.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }
        interval_days_text.setText(interval.getLocalizedWeekDays());

        return view;
    }

}
