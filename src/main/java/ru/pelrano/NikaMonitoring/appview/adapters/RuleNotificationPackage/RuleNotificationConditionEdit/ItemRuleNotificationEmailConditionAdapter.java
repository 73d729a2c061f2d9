/*
 * Shows each e-mail address of a rule's subscription as a row with a switch, on the rule editing
 * screen. Only the first Subscription in the given list is read: its address list supplies the
 * count, the items and the row text. Each bound row starts with its switch on. Switching it off
 * hands that address to the fragment's removeEmailFromRule; the adapter never edits the list
 * itself.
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

public class ItemRuleNotificationEmailConditionAdapter extends BaseAdapter {
    Context context;
    LayoutInflater lInflater;

    private Switch switchEmail;
    private TextView tvTitleSendToEmail;
    private TextView tvEmailValue;

    /**
     * Only index 0 is read, so the list must hold at least one subscription before the list view
     * asks for a count; an empty list makes getCount throw IndexOutOfBoundsException.
     */
    private ArrayList<Rule.Subscription> mRuleSubscriptionCondition;
    private RuleNotificationFragment fragment;

    public ItemRuleNotificationEmailConditionAdapter(Context _context, ArrayList<Rule.Subscription> _mRuleSubscriptionCondition, RuleNotificationFragment _fragment) {
        this.context = _context;
        this.fragment = _fragment;
        this.mRuleSubscriptionCondition = _mRuleSubscriptionCondition;
        lInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mRuleSubscriptionCondition.get(0).getEmails().size();
    }

    @Override
    public Object getItem(int position) {
        return mRuleSubscriptionCondition.get(0).getEmails().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.item_rule_notification_send_email, parent, false);
        }

        tvTitleSendToEmail = (TextView)view.findViewById(R.id.tv_title_send_to_email);
        tvEmailValue = (TextView)view.findViewById(R.id.tv_email_value);

        switchEmail = (Switch)view.findViewById(R.id.sw_delete_email);
        // Every bind forces the switch back on, so the on state means the address is still part of
        // the rule.
        switchEmail.setChecked(true);

        // Kept as a final string so the listener removes the address by value rather than by a
        // position that may shift after earlier removals.
        final String strEmail = mRuleSubscriptionCondition.get(0).getEmails().get(position);
        tvEmailValue.setText(strEmail);

        if(FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null){

            tvTitleSendToEmail.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvEmailValue.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        switchEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the change to off acts; turning the switch back on does nothing, so an
                // address is never re-added from here.
                if (!isChecked)
                    fragment.removeEmailFromRule(strEmail);
            }
        });

        return view;
    }
}
