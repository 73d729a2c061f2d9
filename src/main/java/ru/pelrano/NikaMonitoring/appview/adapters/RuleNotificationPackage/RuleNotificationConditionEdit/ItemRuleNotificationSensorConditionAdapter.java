/*
 * Renders a rule's sensor conditions, each showing a sensor name, a lower-cased value text and a
 * delete icon. Both strings come from UtilsAdapterCondition.getStringValueSensor, and the text is
 * rebuilt on every bind. Removal goes to RuleNotificationFragment.removeItemSensorCondition, since
 * the fragment owns the list; the adapter only reads it by index.
 */
package ru.pelrano.NikaMonitoring.appview.adapters.RuleNotificationPackage.RuleNotificationConditionEdit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.RuleNotificationFragment;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.controller.util.UtilsAdapterCondition;
import ru.pelrano.NikaMonitoring.model.models.Rule;

public class ItemRuleNotificationSensorConditionAdapter extends BaseAdapter {

    /**
     * Package-visible widget references for the most recently bound row; each getView call
     * overwrites them.
     */
    TextView tvTitleNameOfSensor;
    TextView tvTitleValueOfSensor;
    ImageView ivDelConditionWithSensor;

    LayoutInflater lInflater;
    Context context;
    private ArrayList<Rule.SensorCondition> mRuleCondition;
    private RuleNotificationFragment fragmentItem;

    public ItemRuleNotificationSensorConditionAdapter(Context context, ArrayList<Rule.SensorCondition> objects, RuleNotificationFragment fragmentItem) {
        this.context = context;
        this.mRuleCondition = objects;
        lInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fragmentItem = fragmentItem;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.item_rule_notification_simple_condition, parent, false);
        }

        // Both texts start empty. A null condition, sensor or type, or a null or empty helper
        // result, therefore shows blanks instead of text left over from a recycled view.
        String title = "";
        String value = "";
        if(mRuleCondition.get(position) != null) {
            if(mRuleCondition.get(position).getSensor() != null &&
                    mRuleCondition.get(position).getType() != null) {
                ArrayList<String> list = UtilsAdapterCondition.getStringValueSensor(mRuleCondition.get(position), context);
                // The helper's first element is read as the title and its second as the value, so
                // a non-empty result is expected to hold both.
                if (list != null && list.size() > 0) {
                    title = list.get(0);
                    // Only the value is lower-cased; the sensor name keeps its case.
                    value = list.get(1).toLowerCase();
                }
            }
        }

        tvTitleNameOfSensor = (TextView) view.findViewById(R.id.tv_title_condition_item);
        tvTitleValueOfSensor = (TextView) view.findViewById(R.id.tvValueTime);
        tvTitleNameOfSensor.setText(title);
        tvTitleValueOfSensor.setText(value);
        if(FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            tvTitleNameOfSensor.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvTitleValueOfSensor.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        ivDelConditionWithSensor = (ImageView) view.findViewById(R.id.iv_del_simle_condition);
        ivDelConditionWithSensor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The condition is looked up by position when the icon is tapped, not when the row
                // is bound.
                fragmentItem.removeItemSensorCondition(mRuleCondition.get(position));
            }
        });
        return view;
    }

    @Override
    public int getCount() {
        return mRuleCondition.size();
    }

    @Override
    public Object getItem(int position) {
        return mRuleCondition.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
