/*
 * Feeds a RecyclerView with one card per notification rule, showing the rule's number, its
 * conditions and controls for delete, edit and on/off. onBindViewHolder reads the rule at the
 * position and handles each condition kind in turn. A kind with at least one condition gets a
 * nested ListView with a fresh adapter from the RuleNotificationConditionInList package; otherwise
 * that list is hidden. Zone conditions also receive the geozone list. Button and switch events go
 * out through the OnCardClickListner set by setOnCardClickListner, which the handlers call without
 * a null check. The switch also writes the new state into the Rule object before notifying.
 */
package ru.pelrano.NikaMonitoring.appview.adapters.RuleNotificationPackage;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.adapters.RuleNotificationPackage.RuleNotificationConditionInList.RuleNotificationDataAbsenceConditionAdapter;
import ru.pelrano.NikaMonitoring.appview.adapters.RuleNotificationPackage.RuleNotificationConditionInList.RuleNotificationPositionAbsenceConditionAdapter;
import ru.pelrano.NikaMonitoring.appview.adapters.RuleNotificationPackage.RuleNotificationConditionInList.RuleNotificationSensorConditionAdapter;
import ru.pelrano.NikaMonitoring.appview.adapters.RuleNotificationPackage.RuleNotificationConditionInList.RuleNotificationSpeedConditionAdapter;
import ru.pelrano.NikaMonitoring.appview.adapters.RuleNotificationPackage.RuleNotificationConditionInList.RuleNotificationTimeConditionAdapter;
import ru.pelrano.NikaMonitoring.appview.adapters.RuleNotificationPackage.RuleNotificationConditionInList.RuleNotificationZoneConditionAdapter;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.model_db.Geozone;
import ru.pelrano.NikaMonitoring.model.models.Rule;

public class RuleNotificationListAdapter extends RecyclerView.Adapter<RuleNotificationListAdapter.CardViewRuleNotificationViewHolder> {

    /**
     * Single receiver for all card actions; it stays null until setOnCardClickListner is called,
     * so that call must come before a card can be tapped.
     */
    OnCardClickListner onCardClickListner;
    /**
     * Held by reference, not copied; positions index straight into it, so any change to it must be
     * followed by the RecyclerView notify calls to keep cards and positions in step.
     */
    ArrayList<Rule> ruleArrayList;
    /**
     * Used only to pass on to the zone condition adapters.
     */
    ArrayList<Geozone> geozonesList;
    Context context;

    public RuleNotificationListAdapter(Context _context, ArrayList<Rule> _ruleArrayList, ArrayList<Geozone> _geozones){
        this.ruleArrayList = _ruleArrayList;
        this.geozonesList = _geozones;
        this.context = _context;
    }

    @Override
    public CardViewRuleNotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification_in_list_notification, parent, false);
        // The holder looks up its views once here, so later binds only change content.
        CardViewRuleNotificationViewHolder pvh = new CardViewRuleNotificationViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(final CardViewRuleNotificationViewHolder holder, final int position) {
        // The shown number is the list position plus one, not the rule id: the third card reads
        // the number label followed by 3, and numbers shift when a rule before it is removed.
        String idNotification = context.getResources().getString(R.string.number_rule_notification) + " " + (position + 1);
        holder.tvIdNotification.setText(idNotification);

        // Applied on every bind, although the holder constructor already sets this face on the
        // same view.
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            holder.tvIdNotification.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        // -------------- Условие старта движения -------------------------------------------
        if (ruleArrayList.get(position).isMotionStart()){
            // Text is set only when the condition is present; when absent the view is GONE, so any
            // older text on a recycled holder is not visible.
            String stMotion = context.getResources().getString(R.string.condition_motion_start);
            holder.tvStartMotion.setText(stMotion);
            holder.tvStartMotion.setVisibility(View.VISIBLE);
        }
        else
            holder.tvStartMotion.setVisibility(View.GONE);

        // -------------- Условие датчика ----------------------------------------
        if (ruleArrayList.get(position).getSensorConditions() != null){
            // Hidden first so that, on a recycled holder, only a non-empty list leaves it visible;
            // the same hide-then-show pattern repeats for every condition kind below.
            holder.lvSensorConditionsNotification.setVisibility(View.GONE);
            if (ruleArrayList.get(position).getSensorConditions().size() > 0){
                holder.lvSensorConditionsNotification.setVisibility(View.VISIBLE);

                // A new adapter is built on every bind. The cast requires getSensorConditions to
                // return an ArrayList, otherwise it throws ClassCastException; the same holds for
                // the other kinds.
                RuleNotificationSensorConditionAdapter sensorConditionAdapter = new RuleNotificationSensorConditionAdapter(context,(ArrayList<Rule.SensorCondition>) ruleArrayList.get(position).getSensorConditions() );
                holder.lvSensorConditionsNotification.setAdapter(sensorConditionAdapter);
            }
        }else
            holder.lvSensorConditionsNotification.setVisibility(View.GONE);

        // -------------- Условие скорость ----------------------------------------
        if (ruleArrayList.get(position).getSpeedConditions() != null){
            holder.lvSpeedConditionsNotification.setVisibility(View.GONE);
            if (ruleArrayList.get(position).getSpeedConditions().size() > 0){
                holder.lvSpeedConditionsNotification.setVisibility(View.VISIBLE);

                RuleNotificationSpeedConditionAdapter speedConditionAdapter = new RuleNotificationSpeedConditionAdapter(context,(ArrayList<Rule.SpeedCondition>) ruleArrayList.get(position).getSpeedConditions() );
                holder.lvSpeedConditionsNotification.setAdapter(speedConditionAdapter);
            }
        }else
            holder.lvSpeedConditionsNotification.setVisibility(View.GONE);

        // -------------- Условие по времени ----------------------------------------
        if (ruleArrayList.get(position).getTimeConditions() != null){
            holder.lvTimeConditionsNotification.setVisibility(View.GONE);
            if (ruleArrayList.get(position).getTimeConditions().size() > 0){
                holder.lvTimeConditionsNotification.setVisibility(View.VISIBLE);

                RuleNotificationTimeConditionAdapter timeConditionAdapter = new RuleNotificationTimeConditionAdapter(context,(ArrayList<Rule.TimeCondition>) ruleArrayList.get(position).getTimeConditions() );
                holder.lvTimeConditionsNotification.setAdapter(timeConditionAdapter);
            }
        }else
            holder.lvTimeConditionsNotification.setVisibility(View.GONE);

        // -------------- Условие зона ----------------------------------------
        if (ruleArrayList.get(position).getZoneConditions() != null){
            holder.lvZoneConditionsNotification.setVisibility(View.GONE);
            if (ruleArrayList.get(position).getZoneConditions().size() > 0){
                holder.lvZoneConditionsNotification.setVisibility(View.VISIBLE);

                // The raw ArrayList cast drops the element type; the geozone list is passed along
                // with the zone conditions.
                RuleNotificationZoneConditionAdapter zoneConditionAdapter = new RuleNotificationZoneConditionAdapter(context,(ArrayList) ruleArrayList.get(position).getZoneConditions(), geozonesList );
                holder.lvZoneConditionsNotification.setAdapter(zoneConditionAdapter);
            }
        }else
            holder.lvZoneConditionsNotification.setVisibility(View.GONE);

        // -------------- Условие потеря связи ----------------------------------------
        if (ruleArrayList.get(position).getDataAbsenceConditions() != null){
            holder.lvDataAbsenceConditionsNotification.setVisibility(View.GONE);
            if (ruleArrayList.get(position).getDataAbsenceConditions().size() > 0){
                holder.lvDataAbsenceConditionsNotification.setVisibility(View.VISIBLE);

                RuleNotificationDataAbsenceConditionAdapter dataAbsenceConditionAdapter = new RuleNotificationDataAbsenceConditionAdapter(context,(ArrayList<Rule.DataAbsenceCondition>) ruleArrayList.get(position).getDataAbsenceConditions() );
                holder.lvDataAbsenceConditionsNotification.setAdapter(dataAbsenceConditionAdapter);
            }
        }else
            holder.lvDataAbsenceConditionsNotification.setVisibility(View.GONE);

        // -------------- Условие нет сигнала от GPS ----------------------------------------
        if (ruleArrayList.get(position).getPositionAbsenceConditions() != null){
            holder.lvPositionAbsenceConditionsNotification.setVisibility(View.GONE);
            if (ruleArrayList.get(position).getPositionAbsenceConditions().size() > 0){
                holder.lvPositionAbsenceConditionsNotification.setVisibility(View.VISIBLE);

                RuleNotificationPositionAbsenceConditionAdapter positionAbsenceConditionAdapter = new RuleNotificationPositionAbsenceConditionAdapter(context,(ArrayList<Rule.PositionAbsenceCondition>) ruleArrayList.get(position).getPositionAbsenceConditions() );
                holder.lvPositionAbsenceConditionsNotification.setAdapter(positionAbsenceConditionAdapter);
            }
        }else
            holder.lvPositionAbsenceConditionsNotification.setVisibility(View.GONE);

        // -------------- проверка ---------------------

        // a recycled holder still carries the listener bound to its previous position
        holder.swNotificationOnOff.setOnCheckedChangeListener(null);
        // Set while no listener is attached, so this change from code neither writes back to the
        // rule nor reaches OnCardSwitchClicked.
        if (ruleArrayList.get(position).isEnabled()){
            holder.swNotificationOnOff.setChecked(true);
        }else
            holder.swNotificationOnOff.setChecked(false);

        // Click handlers are replaced on every bind and read the rule at the captured position
        // when clicked; both pass the rule id and its object id.
        holder.btnDelNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCardClickListner.OnCardClickedDelete(ruleArrayList.get(position).getId(), ruleArrayList.get(position).getObjectId());
            }
        });

        holder.btnEditNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCardClickListner.OnCardClickedEdit(ruleArrayList.get(position).getId(), ruleArrayList.get(position).getObjectId());
            }
        });



        // Attached only after setChecked, so only changes made after binding, such as the user's
        // taps, reach it.
        holder.swNotificationOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The Rule in the shared list is changed first, so its enabled flag already holds
                // the new state when OnCardSwitchClicked runs.
                if (isChecked)
                    ruleArrayList.get(position).setEnabled(true);
                else
                    ruleArrayList.get(position).setEnabled(false);

                onCardClickListner.OnCardSwitchClicked(ruleArrayList.get(position).getId(), ruleArrayList.get(position).getObjectId());
            }
        });
    }

    @Override
    public int getItemCount() {
        // One card per rule; an empty list shows no cards.
        return ruleArrayList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Looks up every card view once. The condition ListViews start hidden, and onBindViewHolder
     * decides their visibility on each bind.
     */
    public static class CardViewRuleNotificationViewHolder extends RecyclerView.ViewHolder{

        TextView tvIdNotification;
        CardView cardViewRuleNotification;
        TextView tvStartMotion;
        ListView lvSensorConditionsNotification;
        ListView lvSpeedConditionsNotification;
        ListView lvTimeConditionsNotification;
        ListView lvZoneConditionsNotification;
        ListView lvDataAbsenceConditionsNotification;
        ListView lvPositionAbsenceConditionsNotification;
        ListView lvSendNotification;

        Button btnDelNotification;
        Button btnEditNotification;

        SwitchCompat swNotificationOnOff;

        public CardViewRuleNotificationViewHolder(View itemView) {
            super(itemView);
            tvIdNotification = (TextView)itemView.findViewById(R.id.tv_id_notification);
            cardViewRuleNotification = (CardView)itemView.findViewById(R.id.cvItemRuleNotification);
            tvStartMotion = (TextView)itemView.findViewById(R.id.tv_start_motion);

            lvSensorConditionsNotification = (ListView)itemView.findViewById(R.id.lv_sensor_conditions_notification);
            lvSensorConditionsNotification.setVisibility(View.GONE);

            lvSpeedConditionsNotification = (ListView)itemView.findViewById(R.id.lv_speed_conditions_notification);
            lvSpeedConditionsNotification.setVisibility(View.GONE);

            lvTimeConditionsNotification = (ListView)itemView.findViewById(R.id.lv_time_conditions_notification);
            lvTimeConditionsNotification.setVisibility(View.GONE);

            lvZoneConditionsNotification = (ListView)itemView.findViewById(R.id.lv_zone_conditions_notification);
            lvZoneConditionsNotification.setVisibility(View.GONE);

            lvDataAbsenceConditionsNotification = (ListView)itemView.findViewById(R.id.lv_data_absence_conditions_notification);
            lvDataAbsenceConditionsNotification.setVisibility(View.GONE);

            lvPositionAbsenceConditionsNotification = (ListView)itemView.findViewById(R.id.lv_position_absence_conditions_notification);
            lvPositionAbsenceConditionsNotification.setVisibility(View.GONE);

            lvSendNotification = (ListView)itemView.findViewById(R.id.lv_send_notification);

            btnDelNotification = (Button)itemView.findViewById(R.id.btn_del_notification);
            btnEditNotification = (Button)itemView.findViewById(R.id.btn_edit_notification);

            swNotificationOnOff = (SwitchCompat) itemView.findViewById(R.id.sw_notification_on_off);

            // The regular face is applied to the buttons and titles only when getFontSoftBold
            // returns a font; otherwise the layout defaults stay.
            if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
                btnDelNotification.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
                btnEditNotification.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
                tvIdNotification.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
                tvStartMotion.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            }
        }
    }

    /**
     * The delete button, edit button and switch raise OnCardClickedDelete, OnCardClickedEdit and
     * OnCardSwitchClicked. Each is called with the rule's id and its object id.
     */
    public interface OnCardClickListner{
        void OnCardClicked(long id, int objectId);
        void OnCardClickedDelete(long id, int objectId);
        void OnCardClickedEdit(long id, int objectId);
        void OnCardSwitchClicked(long id, int objectId);
    }

    /**
     * Replaces any earlier receiver; every card bound before or after uses whichever receiver is
     * set when the click happens.
     */
    public void setOnCardClickListner(OnCardClickListner onCardClickListner) {
        this.onCardClickListner = onCardClickListner;
    }

}
