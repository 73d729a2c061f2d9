/*
 * Binds a list of out-of-zone rule conditions to list rows, each showing the related geozone's
 * name and a delete icon. Which delete callback is used depends on whether the constructor's
 * fragment is the rule notification screen or the add-condition dialog. The screen is handed the
 * condition. The dialog is handed the resolved geozone with the out-of-zone key. getView rescans
 * the geozone list by zone id every time a row is bound.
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

public class ItemRuleNotificationZoneConditionOutofzoneAdapter extends BaseAdapter {

    /**
     * Reset in each getView call, so they only refer to the row bound most recently.
     */
    private TextView tvNameOfGeozone;
    private ImageView ivDelGeozone;
    private ArrayList<Rule.ZoneCondition> mRuleConditionOutofzone;
    LayoutInflater lInflater;
    private Context context;
    private RuleNotificationFragment fragmentItem;
    private AddConditionFragmentDialog addConditionFragmentDialog;
    private ArrayList<Geozone> listGeozones;

    public ItemRuleNotificationZoneConditionOutofzoneAdapter(Context _context, ArrayList<Rule.ZoneCondition> mRuleConditionOutofzone, Fragment fragment, ArrayList<Geozone> listGeozones) {
        this.context = _context;
        this.mRuleConditionOutofzone = mRuleConditionOutofzone;
        this.listGeozones = listGeozones;
        lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A target is kept only if the fragment has that type. With neither type, the delete icon
        // gets no listener here.
        if (fragment instanceof RuleNotificationFragment)
            this.fragmentItem = (RuleNotificationFragment) fragment;

        if (fragment instanceof AddConditionFragmentDialog){
            this.addConditionFragmentDialog = (AddConditionFragmentDialog) fragment;
        }
    }

    @Override
    public int getCount() {
        return mRuleConditionOutofzone.size();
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
        // A recycled row is reused when offered, and otherwise the geozone row layout is inflated.
        if(convertView == null){
            convertView = lInflater.inflate(R.layout.item_rule_notification_geozone, parent, false);
        }

        tvNameOfGeozone = (TextView) convertView.findViewById(R.id.tv_name_of_geozone);

        String nameOfGeozone = "";
        Geozone finalSelectGeozone = null;

        // The loop does not stop at the first hit, so the final geozone with a matching id is
        // kept. For example, ids 2, 4, 4 and zone id 4 select the third. When no id matches, the
        // name is empty and the geozone null.
        for (int i = 0; i < listGeozones.size(); i++) {
            if (mRuleConditionOutofzone.get(position).getZoneId() == listGeozones.get(i).getId())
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
            // The geozone is captured when the row is bound, so a click passes that same geozone
            // to the dialog, null included.
            final Geozone finalSelectGeozone1 = finalSelectGeozone;
            ivDelGeozone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addConditionFragmentDialog.removeChoosedGeozone(finalSelectGeozone1, UIConstantsVariables.KEY_CREATE_ONLY_GEOZONE_CONDITION_OUTOFZONE);
                }
            });
        }

        // This call overrides the dialog listener when both targets exist. It reads the condition
        // at the captured position at click time.
        if (fragmentItem != null){
            ivDelGeozone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragmentItem.removeItemZoneOutofzoneCondition(mRuleConditionOutofzone.get(position));
                }
            });
        }

        // The same view object is returned whether it was recycled or newly inflated.
        return convertView;

    }
}
