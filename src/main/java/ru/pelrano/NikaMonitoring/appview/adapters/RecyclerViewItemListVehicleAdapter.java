/*
 * Shows vehicles as rows with a photo, a name and a check icon, backed by items that each hold a
 * vehicle and a checked flag. onBindViewHolder draws a row from the item at its position. Tapping
 * the check icon flips that item's flag and reports the item to the listener set through
 * setOnCardClickListner. The adapter keeps no selection of its own, so the checked state lives
 * only in the items.
 */
package ru.pelrano.NikaMonitoring.appview.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.ui.UI_Util_Interface;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.models.ItemVehicleListNotificationPanelList;

public class RecyclerViewItemListVehicleAdapter extends RecyclerView.Adapter<RecyclerViewItemListVehicleAdapter.ItemRowHolder> {


    ArrayList<ItemVehicleListNotificationPanelList> itemVehicleListNotificationPanelLists;
    Context context;
    /**
     * Must be set before any check icon is tapped, since the click handler calls it without a null
     * check.
     */
    RecyclerViewItemListVehicleAdapter.OnCardVehicleClickListner onCardVehicleClickListner;

    public RecyclerViewItemListVehicleAdapter(Context mainScreenActivity, ArrayList<ItemVehicleListNotificationPanelList> itemVehicleListNotificationPanelLists) {
        this.context = mainScreenActivity;
        this.itemVehicleListNotificationPanelLists = itemVehicleListNotificationPanelLists;

    }


    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params but not attached, because RecyclerView
        // attaches rows itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_notigication_in_list_vehicles, parent, false);
        RecyclerViewItemListVehicleAdapter.ItemRowHolder mh = new RecyclerViewItemListVehicleAdapter.ItemRowHolder(v);
        return mh;
    }

    @Override
    public void onBindViewHolder(ItemRowHolder holder, int position) {

        final ItemVehicleListNotificationPanelList item = itemVehicleListNotificationPanelLists.get(position);

        UI_Util_Interface.drawPhotoPictureVehicle(holder.ivVehiclePicture, item.getVehicle(), context);

        // The icon shows the item's flag as it is at bind time.
        if (item.isChecked()) {
            holder.ivVehicleChecked.setImageResource(R.drawable.not_veh_list_checked);
        } else {
            holder.ivVehicleChecked.setImageResource(R.drawable.not_veh_list_unchecked);
        }

        // A new listener on each bind captures the current item, so a recycled holder reports the
        // item it now shows. The icon is not redrawn here; it changes only when the row is bound
        // again.
        holder.ivVehicleChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }
                onCardVehicleClickListner.OnCardCheckedVehicleClicked(item);
            }
        });

        // The item's vehicle must not be null here, since its name is read directly; getName
        // receives "Vehicle" as its argument.
        holder.tvNameVehicle.setText(item.getVehicle().getName("Vehicle"));

    }

    @Override
    public int getItemCount() {
        return itemVehicleListNotificationPanelLists.size();
    }

    /**
     * Holds the three views of a row so that binding does not search the layout again.
     */
    public static class ItemRowHolder extends RecyclerView.ViewHolder {

        protected ImageView ivVehiclePicture;
        protected TextView tvNameVehicle;
        protected ImageView ivVehicleChecked;

        public ItemRowHolder(View view) {
            super(view);

            this.tvNameVehicle = (TextView) view.findViewById(R.id.tv_name_vehicle);
            this.ivVehiclePicture = (ImageView) view.findViewById(R.id.iv_vehicle_picture);
            this.ivVehicleChecked = (ImageView) view.findViewById(R.id.iv_vehicle_checked);

            // The regular typeface is applied only when the custom fonts are loaded, judged by the
            // bold font; this runs once per holder, and holders are reused across positions.
            if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
                tvNameVehicle.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            }

        }

    }

    public void setOnCardClickListner(RecyclerViewItemListVehicleAdapter.OnCardVehicleClickListner onCardVehicleClickListner) {
        this.onCardVehicleClickListner = onCardVehicleClickListner;
    }

    public interface OnCardVehicleClickListner {
        void OnCardCheckedVehicleClicked(ItemVehicleListNotificationPanelList item);
    }

}
