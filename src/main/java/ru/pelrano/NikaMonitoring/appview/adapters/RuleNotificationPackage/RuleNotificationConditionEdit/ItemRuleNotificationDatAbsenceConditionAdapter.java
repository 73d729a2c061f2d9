/*
 * Binds each data-absence condition of a rule to one reusable row in a list on the rule editing
 * screen. getView inflates the shared simple-condition row layout only when no recycled view is
 * passed in. It then fills a fixed title and a minutes text from the condition at that position.
 * Finally it wires the row's delete icon to the RuleNotificationFragment given to the constructor,
 * which receives the condition to remove; the adapter itself never edits the list.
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
import ru.pelrano.NikaMonitoring.model.models.Rule;

public class ItemRuleNotificationDatAbsenceConditionAdapter extends BaseAdapter {

    Context context;
    LayoutInflater lInflater;

    private TextView tvTitleItemContition;
    private TextView tvConditionTimeValue;

    private ImageView ivDelCondition;

    /**
     * Stored as the caller's list without copying, so getCount, getItem and getView all index
     * straight into whatever the caller holds at the time of the call.
     */
    private ArrayList<Rule.DataAbsenceCondition> mRuleCondition;
    /**
     * Receives the delete clicks; rows never remove items themselves.
     */
    private RuleNotificationFragment fragmentItem;

    public ItemRuleNotificationDatAbsenceConditionAdapter(Context _context, ArrayList<Rule.DataAbsenceCondition> _ruleCondition, RuleNotificationFragment _fragmentItem) {
        this.context = _context;
        this.mRuleCondition = _ruleCondition;
        lInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fragmentItem = _fragmentItem;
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.item_rule_notification_simple_condition, parent, false);
        }

        tvTitleItemContition = (TextView)view.findViewById(R.id.tv_title_condition_item);
        String titleTime = context.getResources().getString(R.string.title_data_absence_condition);
        tvTitleItemContition.setText(titleTime);

        tvConditionTimeValue = (TextView)view.findViewById(R.id.tvValueTime);

        // The regular face is applied only when getFontSoftBold returns a font; otherwise the
        // layout's default face stays.
        if(FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null){

            tvConditionTimeValue.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        // A value of zero minutes or less clears the text, so a reused row does not keep the text
        // from a previous condition.
        if (mRuleCondition.get(position).getMinutes() > 0){
            // Example: a condition of 15 minutes gives the time label, a space, 15, a space and
            // the minutes label, all taken from string resources.
            String titleIO = context.getResources().getString(R.string.condition_data_absence_time) + " " + mRuleCondition.get(position).getMinutes()+ " " + context.getResources().getString(R.string.condition_data_absence_min);
                tvConditionTimeValue.setText(titleIO);
        } else {
            tvConditionTimeValue.setText("");
        }

        ivDelCondition = (ImageView) view.findViewById(R.id.iv_del_simle_condition);
        // A new listener replaces the old one on each bind; it reads the condition by the captured
        // position when the click happens and hands the fragment that object, not the index.
        ivDelCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentItem.removeItemDataAbsenceCondition(mRuleCondition.get(position));
            }
        });


        return view;
    }
}
