/*
 * Shows incoming zone conditions as rows named after their matching Geozone, each with a delete
 * icon whose action depends on the host. The constructor keeps the given fragment either as a
 * RuleNotificationFragment or as an AddConditionFragmentDialog, whichever type it is. getView then
 * wires the icon to remove the condition from the rule, or to remove the chosen geozone in the
 * dialog. Names come from a linear scan of listGeozones on every bind, so both lists must be
 * supplied before the adapter is shown.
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

public class ItemRuleNotificationZoneConditionIncomingAdapter extends BaseAdapter {

    LayoutInflater lInflater;
    private Context context;
    private ArrayList<Rule.ZoneCondition> mRuleConditionIncoming;
    private RuleNotificationFragment fragmentItem;
    private AddConditionFragmentDialog addConditionFragmentDialog;
    /**
     * This is the lookup table for row names, matched by id against each condition's zone id.
     */
    private ArrayList<Geozone> listGeozones;

    public ItemRuleNotificationZoneConditionIncomingAdapter(Context context, ArrayList<Rule.ZoneCondition> objects,
                                                     Fragment fragment, ArrayList<Geozone> listGeozones) {
        this.context = context;
        this.mRuleConditionIncoming = objects;
        this.listGeozones = listGeozones;
        lInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The two type checks are independent. A fragment of neither type leaves both references
        // null, and getView then attaches no listener.
        if (fragment instanceof RuleNotificationFragment)
            fragmentItem = (RuleNotificationFragment) fragment;
        if (fragment instanceof AddConditionFragmentDialog)
            addConditionFragmentDialog = (AddConditionFragmentDialog) fragment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = lInflater.inflate(R.layout.item_rule_notification_geozone, parent, false);
        }
        TextView tvNameOfGeozone = (TextView) view.findViewById(R.id.tv_name_of_geozone);

        String nameGeo = "";
        Geozone selectGeozone = null;
        // The scan does not stop at the first hit, so with duplicate ids the last match wins. With
        // no match, the name stays empty and selectGeozone stays null. For example, for zone id 7
        // and geozones with ids 3 and 7, the second entry supplies both the name and the object.
        for(int i = 0; i < listGeozones.size(); i++){
            // getId() is unboxed with intValue, so every geozone in the table is expected to carry
            // an id.
            if(mRuleConditionIncoming.get(position).getZoneId() == listGeozones.get(i).getId().intValue()){
                nameGeo = listGeozones.get(i).getName();
                selectGeozone = listGeozones.get(i);
            }
        }
        tvNameOfGeozone.setText(nameGeo);
        if(FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            tvNameOfGeozone.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }
        ImageView ivDelConditionWithGeozone = (ImageView) view.findViewById(R.id.iv_del_condition_with_geozone);
        if(addConditionFragmentDialog != null){
            // This is copied to a final local so the anonymous listener can capture it. In the
            // dialog, removal goes by the Geozone object found in the scan rather than by
            // position.
            final Geozone finalSelectGeozone = selectGeozone;
            ivDelConditionWithGeozone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addConditionFragmentDialog.removeChoosedGeozone(finalSelectGeozone, UIConstantsVariables.KEY_CREATE_ONLY_GEOZONE_CONDITION_INCOMING);
                }
            });
        }
        // This listener is set after the dialog branch, so if both references were present it
        // would replace the dialog's listener.
        if(fragmentItem != null) {
            ivDelConditionWithGeozone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The condition is read by position when tapped, and the fragment is expected
                    // to update the list and refresh the adapter.
                    fragmentItem.removeItemZoneIncomingCondition(mRuleConditionIncoming.get(position));
                }
            });
        }
        return view;
    }

    @Override
    public int getCount() {
        return mRuleConditionIncoming.size();
    }

    @Override
    public Object getItem(int position) {
        return mRuleConditionIncoming.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
