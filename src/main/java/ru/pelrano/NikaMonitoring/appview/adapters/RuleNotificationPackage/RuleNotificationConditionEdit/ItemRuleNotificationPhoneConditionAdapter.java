/*
 * Lists the phone numbers of a rule's first subscription as rows, each with a switch that starts
 * on. Turning a switch off asks the owning RuleNotificationFragment to drop that phone. The
 * adapter never edits the list itself. getCount, getItem and getView all read
 * mRuleSubscriptionCondition.get(0).getPhones(), so the list passed in must hold at least one
 * subscription, and later subscriptions are never shown.
 */
package ru.pelrano.NikaMonitoring.appview.adapters.RuleNotificationPackage.RuleNotificationConditionEdit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.RuleNotificationFragment;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.models.Rule;

public class ItemRuleNotificationPhoneConditionAdapter extends BaseAdapter {

    /**
     * These hold the widgets of whichever row getView bound last; each call reassigns them, so
     * they carry no per-row state.
     */
    private TextView tvTitleSendToPhone;
    private TextView tvPhoneValue;
    private Switch switchPhone;

    LayoutInflater lInflater;
    Context context;
    private ArrayList<Rule.Subscription> mRuleSubscriptionCondition;
    private RuleNotificationFragment fragment;

    public ItemRuleNotificationPhoneConditionAdapter(Context context, ArrayList<Rule.Subscription> objects, RuleNotificationFragment ruleNotificationFragment) {
        this.context = context;
        this.mRuleSubscriptionCondition = objects;
        this.fragment = ruleNotificationFragment;
        lInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.item_rule_notification_send_phone, parent, false);
        }

        tvTitleSendToPhone = (TextView) view.findViewById(R.id.tv_title_send_to_phone);
        tvPhoneValue = (TextView) view.findViewById(R.id.tv_phone_value);
        // The phone is captured by value, so the listener removes it by string rather than by
        // position.
        final String strPhone = mRuleSubscriptionCondition.get(0).getPhones().get(position);
        tvPhoneValue.setText(strPhone);

        switchPhone = (Switch) view.findViewById(R.id.sw_delete_phone);
        // The switch is forced on before the new listener is attached, so a recycled row's
        // previous listener can only see a true state, which it ignores.
        switchPhone.setChecked(true);
        switchPhone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only the off transition acts; switching back on does not re-add the phone.
                if(!b){
                    // need to remove phone from the rule subscription
                    fragment.removePhoneFromRule(strPhone);
                }
            }
        });
        // Custom fonts are applied only when the font manager has a bold font loaded; otherwise
        // the layout's own typeface stays.
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            tvTitleSendToPhone.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvPhoneValue.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        return view;
    }

    @Override
    public int getCount() {
        return mRuleSubscriptionCondition.get(0).getPhones().size();
    }

    @Override
    public Object getItem(int position) {
        return mRuleSubscriptionCondition.get(0).getPhones().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
