/*
 * Binds a list of outgoing-zone rule conditions to list rows, each with the matching geozone's
 * name and a delete icon. The type of the fragment passed to the constructor picks the delete
 * target. A rule notification screen is given the condition. An add-condition dialog is given the
 * geozone together with the outgoing key. Names are resolved in getView by matching the
 * condition's zone id against the geozone list on every bind.
 */
package ru.pelrano.NikaMonitoring.appview.adapters.RuleNotificationPackage.RuleNotificationConditionEdit;

import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.ui.dialogs.AddConditionFragmentDialog;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.RuleNotificationFragment;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.model_db.Geozone;
import ru.pelrano.NikaMonitoring.model.models.Rule;

public class ItemRuleNotificationZoneConditionOutgoingAdapter extends BaseAdapter {

    /**
     * Overwritten by every getView call, so they hold only the last bound row's views.
     */
    private TextView tvNameOfGeozone;
    private ImageView ivDelGeozone;
    private ArrayList<Rule.ZoneCondition> mRuleConditionOutgoing;
    LayoutInflater lInflater;
    private Context context;
    private RuleNotificationFragment fragmentItem;
    private AddConditionFragmentDialog addConditionFragmentDialog;
    private ArrayList<Geozone> listGeozones;

    public ItemRuleNotificationZoneConditionOutgoingAdapter(Context _context, ArrayList<Rule.ZoneCondition> mRuleConditionOutgoing, Fragment fragment, ArrayList<Geozone> listGeozones) {
        this.context = _context;
        this.mRuleConditionOutgoing = mRuleConditionOutgoing;
        lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listGeozones = listGeozones;
        // Only the callback matching the fragment's type is stored. A fragment of neither type
        // leaves the delete icon without a listener from this adapter.
        if (fragment instanceof RuleNotificationFragment)
            this.fragmentItem = (RuleNotificationFragment) fragment;
        if (fragment instanceof AddConditionFragmentDialog){
            this.addConditionFragmentDialog = (AddConditionFragmentDialog) fragment;
        }
    }

    @Override
    public int getCount() {
        return mRuleConditionOutgoing.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView( final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated only when the list view has no recycled one to reuse.
        if(convertView == null){
            convertView = lInflater.inflate(R.layout.item_rule_notification_geozone, parent, false);
        }

        tvNameOfGeozone = (TextView) convertView.findViewById(R.id.tv_name_of_geozone);
        String nameOfGeozone = "";
        Geozone finalSelectGeozone = null;

        // Every geozone is checked, so a later entry with the same id overrides an earlier one.
        // For example, ids 5, 9, 5 matched against zone id 5 end on the third. With no match, the
        // name stays empty and the geozone null.
        for (int i = 0; i < listGeozones.size(); i++) {
            if (mRuleConditionOutgoing.get(position).getZoneId() == listGeozones.get(i).getId())
            {
                nameOfGeozone = listGeozones.get(i).getName();
                finalSelectGeozone = listGeozones.get(i);
            }
        }

        if(FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null){
            tvNameOfGeozone.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }
        tvNameOfGeozone.setText(nameOfGeozone);

        ivDelGeozone = (ImageView) convertView.findViewById(R.id.iv_del_condition_with_geozone);
        if (addConditionFragmentDialog != null){
            // The lookup result is frozen into the listener when the row is bound, so the dialog
            // may receive null if no geozone matched.
            final Geozone finalSelectGeozone1 = finalSelectGeozone;
            ivDelGeozone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addConditionFragmentDialog.removeChoosedGeozone(finalSelectGeozone1, UIConstantsVariables.KEY_CREATE_ONLY_GEOZONE_CONDITION_OUTCOMING);
                }
            });
        }

        // This listener replaces the dialog one if both were set. It fetches the condition by
        // position only when clicked, so it reads the list as it is at that moment.
        if (fragmentItem != null){
            ivDelGeozone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragmentItem.removeItemZoneOutgoingCondition(mRuleConditionOutgoing.get(position));
                }
            });
        }

        return convertView;
    }
}
