/*
 * Lists a rule's time conditions as rows, each with a shared time-condition title, a value built
 * from the helper's from and to strings, and a delete icon. Deletion is forwarded to
 * RuleNotificationFragment.removeItemTimeCondition. This adapter reads the list passed to the
 * constructor but never changes it.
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

public class ItemRuleNotificationTimeConditionAdapter extends BaseAdapter {

    /**
     * These hold the widgets of whichever row was bound last; they are not per-row state.
     */
    private TextView tvTitleTime;
    private TextView tvTitleValue;
    private ImageView ivDelConditionWithTime;

    LayoutInflater lInflater;
    Context context;
    private ArrayList<Rule.TimeCondition> mRuleCondition;
    private RuleNotificationFragment fragmentItem;

    public ItemRuleNotificationTimeConditionAdapter(Context context, ArrayList<Rule.TimeCondition> objects, RuleNotificationFragment fragmentItem) {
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

        tvTitleTime = (TextView) view.findViewById(R.id.tv_title_condition_item);
        String conditions = context.getResources().getString(R.string.title_time_condition);
        tvTitleTime.setText(conditions);

        tvTitleValue = (TextView) view.findViewById(R.id.tvValueTime);
        // The from and to strings are built separately for the same condition and joined with a
        // single space, so they render as "from to" on one line.
        String value = UtilsAdapterCondition.getStringValueTimeFrom(mRuleCondition.get(position), context) + " " +
                UtilsAdapterCondition.getStringValueTimeTo(mRuleCondition.get(position), context);
        tvTitleValue.setText(value);
        if(FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            tvTitleTime.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvTitleValue.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        ivDelConditionWithTime = (ImageView) view.findViewById(R.id.iv_del_simle_condition);
        ivDelConditionWithTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The condition is resolved by position when tapped, so the list must not be
                // reordered without notifying the adapter.
                fragmentItem.removeItemTimeCondition(mRuleCondition.get(position));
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
        // Positions double as ids, so an id changes whenever an earlier row is removed.
        return position;
    }
}
