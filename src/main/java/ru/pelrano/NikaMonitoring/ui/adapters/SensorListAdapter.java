/*
 * Fills the rows of a list of sensor conditions, each looked up by sensor id in a map of sensor
 * details. A digital sensor shows an on/off switch. An analog sensor shows a comparison spinner, a
 * numeric field and its unit. Switch and field edits go back to the host activity through
 * SensorCallback, spinner picks go to the activity's item-selected listener, and delete clicks go
 * to the supplied click listener. The spinner is tagged with the sensor id and the delete button
 * with the condition.
 */
package ru.pelrano.NikaMonitoring.ui.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.Rule;
import ru.pelrano.NikaMonitoring.models.SensorInfo;
import ru.pelrano.NikaMonitoring.ui.BaseActivity;

public class SensorListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Sensor details keyed by the id that each condition's getSensor returns. Every condition in
     * the list needs an entry, because getView uses the lookup result without a null check.
     */
    private Map<String, SensorInfo> mSensorsInfo;
    private List<Rule.SensorCondition> sensorConditions;
    private View.OnClickListener mListener;
    private AdapterView.OnItemSelectedListener mSpinnerListener;
    private Context mContext;
    /**
     * Comparison labels in a fixed order: more, less, equal, not equal, equal or more, equal or
     * less. A spinner position reported to the activity's listener indexes into this order.
     */
    private String[] spinnerData;
    private SensorCallback mCallback;

    public SensorListAdapter(List<Rule.SensorCondition> list, Map<String, SensorInfo> sensorInfoMap, BaseActivity activity,
                             View.OnClickListener listener) {
        sensorConditions = list;
        mSensorsInfo = sensorInfoMap;
        mListener = listener;
        // The activity must implement both AdapterView.OnItemSelectedListener and SensorCallback,
        // or these casts throw ClassCastException at construction.
        mSpinnerListener = (AdapterView.OnItemSelectedListener) activity;
        mInflater = LayoutInflater.from(activity);
        mContext = activity;
        mCallback = (SensorCallback) activity;
        // These labels come from the application context, while getSensorTypeString reads them
        // through the activity. A condition is matched to a spinner item by comparing text, so
        // both must resolve to the same strings.
        Context c = NikaApplication.getInstance().getApplicationContext();
        spinnerData = new String[]{c.getString(R.string.sensor_type_more),
                c.getString(R.string.sensor_type_less),
                c.getString(R.string.sensor_type_equal),
                c.getString(R.string.sensor_type_not_equal),
                c.getString(R.string.sensor_type_equal_or_more),
                c.getString(R.string.sensor_type_equal_or_less),
        };
    }

    @Override
    public int getCount() {
        return sensorConditions.size();
    }

    @Override
    public Rule.SensorCondition getItem(int position) {
        return sensorConditions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // New rows keep their views in a ViewHolder set as the row's tag, so a recycled row
            // skips the lookups. The shared delete listener is attached only once per row view.
            convertView = mInflater.inflate(R.layout.view_sensor, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.sensorName = (TextView) convertView.findViewById(R.id.sensor_name);
            viewHolder.btnDelete = convertView.findViewById(R.id.delete_btn);
            viewHolder.btnDelete.setOnClickListener(mListener);
            viewHolder.spinner = (Spinner) convertView.findViewById(R.id.sensor_spinner);
            viewHolder.sensorValue = (EditText) convertView.findViewById(R.id.sensor_value_et);
            viewHolder.sensorUnit = (TextView) convertView.findViewById(R.id.sensor_unit);
            viewHolder.analogSensorView = convertView.findViewById(R.id.analog_sensor_view);
            viewHolder.aSwitch = (Switch) convertView.findViewById(R.id.digital_sensor_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Rule.SensorCondition sensorCondition = sensorConditions.get(position);
        SensorInfo sInfo = mSensorsInfo.get(sensorCondition.getSensor());
        viewHolder.sensorName.setText(sInfo.getName());
        // Tagging the button with its condition lets the shared click listener tell which
        // condition to remove.
        viewHolder.btnDelete.setTag(sensorCondition);
        if (sInfo.getType().equals(Rule.SensorCondition.SENSOR_CONDITION_TYPE_DIGITAL)) {
            viewHolder.aSwitch.setVisibility(View.VISIBLE);
            // Clearing the listener before setChecked keeps the model-driven update from firing a
            // listener left from the row's previous binding, which would report a change for
            // another condition.
            viewHolder.aSwitch.setOnCheckedChangeListener(null);
            // A digital condition shows as on only when its value is exactly 1; any other value
            // shows the switch off.
            viewHolder.aSwitch.setChecked(sensorCondition.getValue() == 1);
            viewHolder.analogSensorView.setVisibility(View.GONE);
            viewHolder.aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mCallback.onSensorChanged(sensorCondition.getSensor(), isChecked);
                }
            });
        } else if (sInfo.getType().equals(Rule.SensorCondition.SENSOR_CONDITION_TYPE_ANALOG)) {
            viewHolder.aSwitch.setVisibility(View.GONE);
            viewHolder.analogSensorView.setVisibility(View.VISIBLE);
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                    android.R.layout.simple_spinner_item, spinnerData);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            viewHolder.spinner.setAdapter(adapter);
            // Example: a condition of type SENSOR_TYPE_LESS maps to the "less" label, which sits
            // at index 1 and is selected. A type with no label matches no item, so no selection is
            // made here.
            String selectedValue = getSensorTypeString(sensorCondition.getType());
            for (int i = 0; i < spinnerData.length; i++) {
                if (spinnerData[i].equals(selectedValue)) {
                    viewHolder.spinner.setSelection(i);
                    break;
                }
            }

            viewHolder.spinner.setOnItemSelectedListener(mSpinnerListener);
            // The sensor id in the spinner's tag tells the shared activity listener which
            // condition a selection belongs to.
            viewHolder.spinner.setTag(sensorCondition.getSensor());
            String unit = sInfo.getUnit();
            viewHolder.sensorUnit.setText(unit);
            // The watcher from an earlier bind is removed so a recycled row's field keeps only
            // the watcher for its current condition.
            if (viewHolder.textWatcher != null)
                viewHolder.sensorValue.removeTextChangedListener(viewHolder.textWatcher);
            viewHolder.textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each text change reports the parsed number; clearing the field reports 0.
                    if (s.toString().length() > 0)
                        mCallback.onSensorChanged(sensorCondition.getSensor(), Long.parseLong(s.toString()));
                    else
                        mCallback.onSensorChanged(sensorCondition.getSensor(), 0);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            // -1 marks an unset value, which shows an empty field rather than "-1".
            if (sensorCondition.getValue() != -1L)
                viewHolder.sensorValue.setText(String.valueOf(sensorCondition.getValue()));
            else
                viewHolder.sensorValue.setText("");
            // The watcher is attached only after the text is set, so filling the field from the
            // model does not report a change back to the activity.
            viewHolder.sensorValue.addTextChangedListener(viewHolder.textWatcher);
        }

        return convertView;
    }

    /**
     * Turns a condition type constant into its spinner label. An unrecognised type is returned
     * unchanged and then matches no spinner item.
     */
    private String getSensorTypeString(String sensorType) {
        if (sensorType.equals(Rule.SensorCondition.SENSOR_TYPE_EQUAL)) {
            sensorType = mContext.getString(R.string.sensor_type_equal);
        } else if (sensorType.equals(Rule.SensorCondition.SENSOR_TYPE_EQUAL_OR_LESS)) {
            sensorType = mContext.getString(R.string.sensor_type_equal_or_less);

        } else if (sensorType.equals(Rule.SensorCondition.SENSOR_TYPE_EQUAL_OR_MORE)) {
            sensorType = mContext.getString(R.string.sensor_type_equal_or_more);

        } else if (sensorType.equals(Rule.SensorCondition.SENSOR_TYPE_LESS)) {
            sensorType = mContext.getString(R.string.sensor_type_less);

        } else if (sensorType.equals(Rule.SensorCondition.SENSOR_TYPE_MORE)) {
            sensorType = mContext.getString(R.string.sensor_type_more);

        } else if (sensorType.equals(Rule.SensorCondition.SENSOR_TYPE_NOT_EQUAL)) {
            sensorType = mContext.getString(R.string.sensor_type_not_equal);

        }
        return sensorType;
    }

    /**
     * Holds a row's views and its current TextWatcher, which is kept so the next binding can
     * remove it.
     */
    public static class ViewHolder {
        View btnDelete;
        TextView sensorName;
        Spinner spinner;
        EditText sensorValue;
        TextWatcher textWatcher;
        TextView sensorUnit;
        View analogSensorView;
        Switch aSwitch;
    }

    /**
     * Implemented by the host activity. The long form receives analog field values and the boolean
     * form digital switch states, both keyed by sensor id.
     */
    public interface SensorCallback {
        void onSensorChanged(String sensor, long value);

        void onSensorChanged(String sensor, boolean checked);
    }
}
