/*
 * Binds a list of in-zone rule conditions to list rows, each showing the name of the referenced
 * geozone and a delete icon. The constructor checks the runtime type of the passed fragment to
 * decide where a delete click goes. The rule notification screen receives the condition itself.
 * The add-condition dialog receives the matched geozone plus the in-zone key. On every bind,
 * getView finds the name by scanning the geozone list for the condition's zone id.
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

public class ItemRuleNotificationZoneConditionInzoneAdapter extends BaseAdapter {

    /**
     * These are reassigned on each getView call, so they only point at the views of the most
     * recently bound row.
     */
    private TextView tvNameOfGeozone;
    private ImageView ivDelGeozone;
    private ArrayList<Rule.ZoneCondition> mRuleConditionInzone;
    LayoutInflater lInflater;
    private Context context;
    private RuleNotificationFragment fragmentItem;
    private AddConditionFragmentDialog addConditionFragmentDialog;
    private ArrayList<Geozone> listGeozones;

    public ItemRuleNotificationZoneConditionInzoneAdapter(Context _context, ArrayList<Rule.ZoneCondition> mRuleConditionInzone, Fragment fragment, ArrayList<Geozone> listGeozones) {
        this.context = _context;
        this.mRuleConditionInzone = mRuleConditionInzone;
        this.listGeozones = listGeozones;
        lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each callback target is set only when the fragment is of that type. If the fragment is
        // of neither type, the delete icon gets no listener from this adapter.
        if (fragment instanceof RuleNotificationFragment)
            this.fragmentItem = (RuleNotificationFragment) fragment;

        if (fragment instanceof AddConditionFragmentDialog){
            this.addConditionFragmentDialog = (AddConditionFragmentDialog) fragment;
        }

    }

    @Override
    public int getCount() {
        return mRuleConditionInzone.size();
    }

    @Override
    public Object getItem(int position) {
        return mRuleConditionInzone.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id moves with its row when conditions are
        // removed.
        return position;
    }

    @Override
    public View getView( final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list view offers one, and the geozone row layout is
        // inflated only otherwise.
        if(convertView == null){
            convertView = lInflater.inflate(R.layout.item_rule_notification_geozone, parent, false);
        }

        tvNameOfGeozone = (TextView) convertView.findViewById(R.id.tv_name_of_geozone);

        String nameOfGeozone = "";
        Geozone finalSelectGeozone = null;

        // The scan has no break, so when several geozones share the zone id the last one wins. For
        // example, zone id 7 against ids 3, 7, 7 takes the third entry. When nothing matches, the
        // row shows an empty name and the geozone stays null.
        for (int i = 0; i < listGeozones.size(); i++) {
            if (mRuleConditionInzone.get(position).getZoneId() == listGeozones.get(i).getId())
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
            // The geozone is captured at bind time, so the dialog gets the one matched here, or
            // null when no id matched.
            final Geozone finalSelectGeozone1 = finalSelectGeozone;
            ivDelGeozone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addConditionFragmentDialog.removeChoosedGeozone(finalSelectGeozone1, UIConstantsVariables.KEY_CREATE_ONLY_GEOZONE_CONDITION_INZONE);
                }
            });
        }

        // If both targets were set, this call replaces the dialog listener above. Unlike that
        // listener, it looks the condition up by position when clicked.
        if (fragmentItem != null){
            ivDelGeozone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragmentItem.removeItemZoneInzoneCondition(mRuleConditionInzone.get(position));
                }
            });
        }

        return convertView;
    }
}
