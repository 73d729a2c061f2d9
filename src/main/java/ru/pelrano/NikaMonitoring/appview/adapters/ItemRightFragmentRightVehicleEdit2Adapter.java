/*
 * Shows one checkbox row for each vehicle right. Each row is backed by an ObjectRightForSave with
 * a key and a boolean value. Seven known keys map to localized labels. Other keys show the raw
 * key, and the EditGroup row is hidden. Clicking a checkbox toggles the object's value and change
 * flag in place, then reports the position and object to the owning fragment. The constructor
 * casts the given fragment to RightVehicleEditFragment2, so any other fragment type fails with
 * ClassCastException.
 */
package ru.pelrano.NikaMonitoring.appview.adapters;

import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.RightVehicleEditFragment2;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.models.EnumerationRightVehicle;

public class ItemRightFragmentRightVehicleEdit2Adapter extends BaseAdapter {

    /**
     * The caller's list is held directly, so toggles made here change the caller's objects in
     * place.
     */
    private ArrayList<RightVehicleEditFragment2.ObjectRightForSave> objectRightForSaveArraList;
    private Context context;
    private RightVehicleEditFragment2 fragment;

    /**
     * These fields are overwritten on every getView call and so only point at the most recently
     * built row; the click listener works through the captured item instead.
     */
    private CheckBox chRule;
    private LinearLayout llBlockRuleItem;
    private LayoutInflater mInflater;


    public ItemRightFragmentRightVehicleEdit2Adapter(Context context, ArrayList<RightVehicleEditFragment2.ObjectRightForSave> list, Fragment fragment) {
        this.objectRightForSaveArraList = list;
        this.context = context;
        this.fragment = (RightVehicleEditFragment2) fragment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        mInflater = LayoutInflater.from(context);
        // A new row is inflated on every call and convertView is ignored, so no state from another
        // position carries over.
        convertView = mInflater.inflate(R.layout.item_right_fragment_right_vehicle_edit_2, parent, false);

        llBlockRuleItem = (LinearLayout) convertView.findViewById(R.id.ll_block_rule_item);
        chRule = (CheckBox) convertView.findViewById(R.id.cb_rule_item);

        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            chRule.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }




        final RightVehicleEditFragment2.ObjectRightForSave objectRightForSave = getItem(position);


        // Keys are matched against the enum constants' toString values, one after another.
        if (objectRightForSave.getKey().equals(EnumerationRightVehicle.VehicleAccess.toString())){
            chRule.setText(context.getResources().getString(R.string.right01_vehicle_access));
        }
        else if (objectRightForSave.getKey().equals(EnumerationRightVehicle.PathAccess.toString())){
            chRule.setText(context.getResources().getString(R.string.right02_path_access));
        }
        else if (objectRightForSave.getKey().equals(EnumerationRightVehicle.EditVehicles.toString())){
            chRule.setText(context.getResources().getString(R.string.right03_edit_vehicles));
        }
        else if (objectRightForSave.getKey().equals(EnumerationRightVehicle.ViewControllerPhone.toString())){
            chRule.setText(context.getResources().getString(R.string.right04_view_controller_phone));
        }
        else if (objectRightForSave.getKey().equals(EnumerationRightVehicle.ViewControllerDeviceID.toString())){
            chRule.setText(context.getResources().getString(R.string.right05_view_controller_device_id));
        }
        else if (objectRightForSave.getKey().equals(EnumerationRightVehicle.Immobilization.toString())){
            chRule.setText(context.getResources().getString(R.string.right06_immobilization));
        }
        else if (objectRightForSave.getKey().equals(EnumerationRightVehicle.ChangeDeviceConfigBySMS.toString())){
            chRule.setText(context.getResources().getString(R.string.right07_change_device_config_by_sms));
        }
        else {
            // A key that matches none of the known rights is shown as its raw text.
            chRule.setText(objectRightForSave.getKey());

            if (objectRightForSave.getKey().equals(EnumerationRightVehicle.EditGroup.toString())){
                // The hidden EditGroup row still counts as a position, so list positions keep
                // matching the list indices.
                convertView.setVisibility(View.GONE);
            }
        }


        // The checkbox's initial state mirrors the stored value for this right.
        if (objectRightForSave.getValue() == true){
            chRule.setChecked(true);
        }else {
            chRule.setChecked(false);
        }

        chRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored value is flipped to follow the checkbox, which the click has already
                // toggled, keeping the two in step.
                if (objectRightForSave.getValue()){
                    objectRightForSave.setValue(false);
                }else {
                    objectRightForSave.setValue(true);
                }
                // The change flag flips on each click. If it starts false, it is true exactly when
                // the value differs from its starting state: starting value true, one click gives
                // value false and flag true, and a second click gives value true and flag false.
                if (objectRightForSave.getChangeValue()){
                    objectRightForSave.setChangeValue(false);
                }else {
                    objectRightForSave.setChangeValue(true);
                }
                // Reports the toggle so the fragment can record which right changed and at which
                // position.
                fragment.setClickCheckBoxPositionRight(position, objectRightForSave);
            }
        });

        notifyDataSetChanged();
        return convertView;
    }

    @Override
    public int getCount() {
        return objectRightForSaveArraList.size();
    }

    @Override
    public RightVehicleEditFragment2.ObjectRightForSave getItem(int position) {
        return objectRightForSaveArraList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Declares the callback shape that the fragment's setClickCheckBoxPositionRight matches; this
     * adapter calls that method through the fragment's concrete type.
     */
    public interface RightSwichFragment {
        void setClickCheckBoxPositionRight(int position, RightVehicleEditFragment2.ObjectRightForSave objectRightForSave);
    }
}
