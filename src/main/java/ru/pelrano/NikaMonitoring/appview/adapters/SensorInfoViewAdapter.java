/*
 * RecyclerView adapter listing sensors, with each row showing a name, a displayed value and a
 * short date. Any of these that is null is shown as empty text. The list comes either from a
 * vehicle's name-to-sensor map, flattened in the map's iteration order, or from a ready list.
 * Tapping a row fills the window's rl_scale_message_sensor panel with that sensor, shows the panel
 * and sets the global KEY_SHOW_ADDITIONAL_AREA_SENSOR flag. Tapping the panel hides it and clears
 * the flag.
 */
package ru.pelrano.NikaMonitoring.appview.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.controller.util.DateHelper;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.model_db.Sensor;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;

public class SensorInfoViewAdapter extends RecyclerView.Adapter<SensorInfoViewAdapter.ViewHolder> {

    /**
     * Backing list read by onBindViewHolder and getItemCount. The Vehicle constructor fills it
     * from the map, and the list constructor stores it directly.
     */
    private ArrayList<Sensor> ListSensors;
    private Map<String, Sensor> sensors;
    private Vehicle vehicle;
    Context context;
    ViewGroup parent;


    /**
     * Holds the three text views of one row, looked up once when the row is created.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvNameSensor;
        TextView tvValueSensor;
        TextView tvDataSensor;


        public ViewHolder(View itemView) {
            super(itemView);
            tvNameSensor = itemView.findViewById(R.id.tv_name_sensor);
            tvValueSensor = itemView.findViewById(R.id.tv_value_sensor);
            tvDataSensor = itemView.findViewById(R.id.tv_data_sensor);

        }
    }
    /**
     * The sensor map is flattened immediately, so later changes to it do not show until a new
     * adapter is built. getSensors must not return null here.
     */
    public SensorInfoViewAdapter(Vehicle vehicle) {
        this.vehicle = vehicle;
        this.sensors = vehicle.getSensors();
        setListSensors(sensors);
    }

    /**
     * With this constructor, vehicle and sensors stay null, and only the given list is used.
     */
    public SensorInfoViewAdapter(ArrayList<Sensor> ListSensors) {
        this.ListSensors = ListSensors;

    }

    /**
     * Replaces the backing list with a fresh one each call, in entrySet order. For example, a
     * LinkedHashMap keeps insertion order, while a HashMap gives no fixed order. It also returns
     * the new list.
     */
    private ArrayList<Sensor> setListSensors(Map<String, Sensor> sensors) {

        this.ListSensors = new ArrayList<>();


        for (Map.Entry<String, Sensor> entry : sensors.entrySet()) {
            ListSensors.add(entry.getValue());
        }

        return ListSensors;
    }


    @Override
    public SensorInfoViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The context and parent from the most recent onCreateViewHolder are kept in fields.
        context = parent.getContext();
        this.parent = parent;


        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.adapter_sensor_infoview, parent, false);
        ViewHolder viewHolder = new ViewHolder(contactView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SensorInfoViewAdapter.ViewHolder holder, int position) {

        final Sensor sensor = ListSensors.get(position);

        if (sensor.getName() != null) {
            holder.tvNameSensor.setText((sensor.getName()));
        } else {
            holder.tvNameSensor.setText("");
        }


        if (sensor.getDisplayedValue() != null) {
            String value = "";
            value = value + sensor.getDisplayedValue();
            holder.tvValueSensor.setText(value);

        } else {
            holder.tvValueSensor.setText("");
        }


        // formatShortDate2 is called once to test for null and again to get the text. A null
        // result leaves the date empty.
        if (DateHelper.formatShortDate2(sensor.getDate()) != null) {
            String valueDate = DateHelper.formatShortDate2(sensor.getDate());
            valueDate = valueDate + "";
            holder.tvDataSensor.setText(valueDate);
        } else {
            holder.tvDataSensor.setText("");
        }


        // A new listener is set on each bind and captures this row's sensor, so a recycled holder
        // always opens the sensor it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is looked up from the root of the whole view hierarchy, so it must
                // exist outside this list. Its own click listener is replaced on every row tap.
                RelativeLayout rlScaleMessageSensor = v.getRootView().findViewById(R.id.rl_scale_message_sensor);
                rlScaleMessageSensor.setVisibility(View.VISIBLE);
                UIConstantsVariables.KEY_SHOW_ADDITIONAL_AREA_SENSOR = true;


                TextView tvNameSensor = rlScaleMessageSensor.findViewById(R.id.tv_name_sensor);
                TextView tvValueSensor = rlScaleMessageSensor.findViewById(R.id.tv_value_sensor);
                TextView tvDateSensor = rlScaleMessageSensor.findViewById(R.id.tv_data_sensor);

                // Unlike the row binding, these values are set without empty-string fallbacks.
                tvNameSensor.setText(sensor.getName());
                tvValueSensor.setText(sensor.getDisplayedValue());
                tvDateSensor.setText(DateHelper.formatShortDate2(sensor.getDate()));

// создаем клик по этому представлению, чтоб закрыть 
                rlScaleMessageSensor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setVisibility(View.GONE); // закрыли окно
                        UIConstantsVariables.KEY_SHOW_ADDITIONAL_AREA_SENSOR = false; // сбросили флаг показа окна
                    }
                });

            }
        });

        // The font is applied on every bind, and only when the custom regular font is available.
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular() != null) {
            holder.tvNameSensor.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            holder.tvValueSensor.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            holder.tvDataSensor.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());

        }

    }

    @Override
    public int getItemCount() {

        return ListSensors.size();
    }

}
