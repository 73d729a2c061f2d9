/*
 * Shows a vehicle's sensors in a ListView, one non-clickable row per sensor with its name,
 * displayed value and date. Rows are recycled through a ViewHolder that remembers each row's
 * initial text colours and typeface. Every getView restores those before applying per-sensor
 * styling, so highlighting from an earlier sensor never carries into a reused row. A sensor
 * without a displayed value shows no_data in both fields. An alarm sensor with a non-zero value
 * gets bold coloured text, and any sensor with a timestamp is then coloured by whether the vehicle
 * is online.
 */
package ru.pelrano.NikaMonitoring.appview.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.controller.util.DateHelper;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.model_db.Sensor;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;

public class SensorAdapter extends BaseAdapter {


    private List<Sensor> mSensors;
    private LayoutInflater mInflater;
    private Context mContext;
    private Vehicle dataVehicle;
    /**
     * Keeps the given list itself, and getCount reads its size on every call. dataVehicle is
     * consulted for every sensor that has a date, so it must be non-null whenever such a sensor is
     * present.
     */
    public SensorAdapter(Context context, List<Sensor> sensors, Vehicle dataVehicle) {
        mContext = context;
        mSensors = sensors;
        this.dataVehicle = dataVehicle;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return mSensors.size();
    }

    @Override
    public Object getItem(int position) {
        return mSensors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder holder;

        if (view == null) {
            view = mInflater.inflate(R.layout.item_sensor, parent, false);
            holder = new ViewHolder();

            // The view lookups run once per inflated row and are cached in the holder for later
            // reuse.
            holder.name_sensor = view.findViewById(R.id.tv_name_sensor);
            holder.status_sensor = view.findViewById(R.id.tv_status_sensor);
            holder.time_data_sensor = view.findViewById(R.id.tv_time_sensor);


            if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
                holder.name_sensor.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
                holder.status_sensor.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
                holder.time_data_sensor.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            }

            // These are captured after the fonts are applied, so they record the row's default
            // look used for resetting on reuse.
            holder.status_colors = holder.status_sensor.getTextColors();
            holder.time_colors = holder.time_data_sensor.getTextColors();
            holder.status_typeface = holder.status_sensor.getTypeface();

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Sensor sensor = mSensors.get(position);

        // Each row is reset to its defaults before this sensor's styling, because a recycled view
        // may still carry a previous sensor's colour or bold face.
        holder.status_sensor.setTextColor(holder.status_colors);
        holder.time_data_sensor.setTextColor(holder.time_colors);
        holder.status_sensor.setTypeface(holder.status_typeface);

        holder.name_sensor.setText(mSensors.get(position).getName());
        if (sensor.getDisplayedValue() == null) {
            holder.status_sensor.setText(mContext.getString(R.string.no_data));
            holder.time_data_sensor.setText(mContext.getString(R.string.no_data));
        } else {
            holder.status_sensor.setText(sensor.getDisplayedValue());
            holder.time_data_sensor.setText(DateHelper.formatShortDate(sensor.getDate()));
            if (sensor.isAlarm()) {
                // Alarm emphasis needs both a value and a non-zero one. For example, an alarm
                // sensor with value 0.0 keeps the default colour.
                if ((sensor.getValue() != null) && (sensor.getValue().doubleValue() != 0.0)) {
                    holder.status_sensor.setTextColor(ContextCompat.getColor(mContext, R.color.MTSColor));
                    holder.status_sensor.setTypeface(null, Typeface.BOLD);
                }
            }
        }
// Подсветка в зависимости от того, онлайн ли объект
        if (sensor.getDateMilliseconds() != null) {
            // Colours are reset to the row's initial colours above, so a row without a date keeps
            // those.
            if (dataVehicle.isOnline()) {
                // For an online vehicle, both texts are recoloured, which replaces any alarm
                // colour set above while keeping its bold typeface.
                holder.status_sensor.setTextColor(ContextCompat.getColor(mContext, R.color.MTSColor));
                holder.time_data_sensor.setTextColor(ContextCompat.getColor(mContext, R.color.MTSColor));
            } else {
                // For an offline vehicle, the grey also overrides the alarm colour, so emphasis
                // then shows only through bold.
                holder.status_sensor.setTextColor(ContextCompat.getColor(mContext, R.color.darker_gray));
                holder.time_data_sensor.setTextColor(ContextCompat.getColor(mContext, R.color.darker_gray));
            }
        }

        return view;

    }
    /**
     * Caches a row's views along with its original colours and typeface, which getView uses to
     * reset the row.
     */
    private static class ViewHolder {
        TextView name_sensor;
        TextView time_data_sensor;
        TextView status_sensor;
        ColorStateList status_colors;
        ColorStateList time_colors;
        Typeface status_typeface;
    }

    @Override
    public boolean isEnabled(int position) {
        // Items are not clickable
        return false;
    }
}
