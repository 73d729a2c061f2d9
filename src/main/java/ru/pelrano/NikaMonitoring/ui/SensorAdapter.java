/*
 * Fills a ListView with one row per sensor, showing its name and its displayed value. The value
 * reads as no data when nothing is displayed, and is coloured and bold when the sensor is alarming
 * with a nonzero value. Recycled rows keep a ViewHolder in their tag. Rows are not selectable.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.Sensor;

public class SensorAdapter extends BaseAdapter {

	private List<Sensor> mSensors;
	private LayoutInflater mInflater;
	private Context mContext;

	public SensorAdapter(Context context, List<Sensor> sensors) {
		mContext = context;
		mSensors = sensors;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		// A new row is inflated only when there is no view to reuse; otherwise the holder stored
		// in the tag gives the cached TextViews.
		if (vi == null) {
			vi = mInflater.inflate(R.layout.item_sensor, parent, false);

			holder = new ViewHolder();

			holder.name = (TextView) vi.findViewById(R.id.name);
			holder.value = (TextView) vi.findViewById(R.id.value);
			// The value's default colours and typeface are saved once per inflated row, so that
			// getView can undo the alarm styling when the row is reused.
			holder.colors = holder.value.getTextColors();
			holder.typeface = holder.value.getTypeface();

			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		Sensor sensor = mSensors.get(position);

		holder.value.setTextColor(holder.colors);
		holder.value.setTypeface(holder.typeface);
		holder.name.setText(mSensors.get(position).getName());
		// A null displayed value shows the no_data string and skips the alarm check entirely.
		if (sensor.getDisplayedValue() == null) {
			holder.value.setText(mContext.getString(R.string.no_data));
		} else {
			holder.value.setText(sensor.getDisplayedValue());
			// The alarm colour and bold style are reset above, so a recycled row drops them for a
			// sensor that is not alarming or has no data.
			if (sensor.isAlarm() && sensor.getValue() != null && sensor.getValue() != 0) {
				holder.value.setTextColor(mContext.getResources().getColor(R.color.MTSColor));
				holder.value.setTypeface(null, Typeface.BOLD);
			}
		}

		return vi;
	}

	/**
	 * Returning false for every position makes the rows non-clickable and non-selectable, so the
	 * list is display-only.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	private static class ViewHolder {
		TextView name;
		TextView value;
		ColorStateList colors;
		Typeface typeface;
	}
}
