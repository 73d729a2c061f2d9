/*
 * Drives a step-by-step setup checklist in a RecyclerView. Adapter position 0 is a header that
 * shows the tracker's phone, type and IMEI with three checkboxes, and positions 1..N map to the N
 * SMS commands in mSmsList. Rows unlock in order: row 1 is enabled only when all three header
 * boxes are checked, and each later row only when the row before it has both its sent and received
 * boxes checked. A checkbox click records the position in sentSms or receivedSms and calls
 * notifyDataSetChanged, and the rebind then refreshes the sentAndReceivedSms cache and the lock
 * state of every row.
 */
package ru.pelrano.NikaMonitoring.appview.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_NewTrackerListener;
import ru.pelrano.NikaMonitoring.model.models.SmsCommand;

public class SmsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
                                // IF the view under inflation and population is header or Item
    private static final int TYPE_ITEM = 1;

    private Context mContext;
    private SmsListListener mListener;
    private List<SmsCommand> mSmsList;
    /**
     * Set by the header when its three checkboxes are all checked. It gates only row 1, because
     * later rows depend on sentAndReceivedSms.
     */
    private boolean isItemsEnabled = false;
    /**
     * Positions whose sent and received boxes were both checked when last bound; row n+1 reads it
     * to decide whether it is unlocked. It is filled only during binding, so it reflects only the
     * rows bound so far.
     */
    private Set<Integer> sentAndReceivedSms;
    /** Adapter positions of rows whose "sent" box is checked. */
    private Set<Integer> sentSms = new HashSet<>();
    /** Adapter positions of rows whose "received" box is checked. */
    private Set<Integer> receivedSms = new HashSet<>();
    private I_NewTrackerListener mINewTrackerListener;
    /**
     * Labels for the send buttons, indexed by position - 1. The string array needs at least one
     * entry per command, or binding throws ArrayIndexOutOfBoundsException.
     */
    private String[] mOrdinals;


    public SmsListAdapter(Context context, SmsListListener smsListListener, List<SmsCommand> smsList,
                          I_NewTrackerListener iNewTrackerListener){
        mListener = smsListListener;
        mContext = context;
        mSmsList = smsList;
        sentAndReceivedSms = new HashSet<>();
        mINewTrackerListener = iNewTrackerListener;
        mOrdinals = mContext.getResources().getStringArray(R.array.ordinals);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sms_item,parent,false);
            SmsVHItem vhItem = new SmsVHItem(v);
            return vhItem;
        } else if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sms_header,parent,false);
            SmsVHHeader vhHeader = new SmsVHHeader(v);
            return vhHeader;
        } else {
            // getItemViewType returns only the two constants above, so this branch is reached only
            // if that method changes.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SmsVHItem) {
            SmsCommand current = getItem(position);

            SmsVHItem itemHolder = (SmsVHItem) holder;
            itemHolder.setData(current);
            // The row at position 1 takes mOrdinals[0], position 2 takes mOrdinals[1], and so on,
            // because position 0 is the header.
            itemHolder.sendSmsBtn.setText(String.format(mContext.getString(R.string.send_command_frmt),
                    mOrdinals[position - 1]));

            // Check states come from the position sets rather than from the view, because a
            // recycled holder still carries the previous row's boxes.
            itemHolder.isSent.setChecked(sentSms.contains(position));
            itemHolder.isReceived.setChecked(receivedSms.contains(position));
            // Runs after the boxes are restored, so the cache matches sentSms and receivedSms for
            // this position before later rows read it.
            updateSmsCache(itemHolder, position);
            // Change lock state
            if (position == 1) {
                if (isItemsEnabled) {
                    updateItemHolderLocking(itemHolder, true);
                } else {
                    updateItemHolderLocking(itemHolder, false);
                }
            } else if (position > 1) {
                // For example, row 3 is enabled only if position 2 is in sentAndReceivedSms. The
                // header boxes play no part here, so unchecking them relocks only row 1.
                if (sentAndReceivedSms.contains(position - 1))
                    updateItemHolderLocking(itemHolder, true);
                else updateItemHolderLocking(itemHolder, false);
                // Check if tracker installation is completed
                if (position == mSmsList.size() && itemHolder.isSent.isChecked()
                        && itemHolder.isReceived.isChecked()) {
                    // Items occupy positions 1..size, so with 4 commands the last row is position
                    // 4. The callback fires on every bind of that row while both of its boxes stay
                    // checked.
                    mListener.onTrackerInstallationCompleted();
                }
            }
        } else if (holder instanceof SmsVHHeader) {
                SmsVHHeader headerHolder = (SmsVHHeader) holder;
                headerHolder.phone.setText(mContext.getString(R.string.phone_number) + ": "
                        + mINewTrackerListener.getPhone());
                headerHolder.trackerType.setText(mContext.getString(R.string.tracker_type) + ": "
                        + mINewTrackerListener.getTrackerType().getUserFriendlyName());
                headerHolder.imei.setText(mContext.getString(R.string.unique_tracker_number) + ": "
                        + mINewTrackerListener.getImei());
        }
    }

    /**
     * Enables or disables a row's controls together. The received box also needs the sent box
     * checked, so receipt can't be marked before sending. Disabling does not clear checks already
     * recorded in the sets.
     */
    private void updateItemHolderLocking(SmsVHItem itemHolder, boolean status){
        itemHolder.isSent.setEnabled(status);
        itemHolder.isReceived.setEnabled(status && itemHolder.isSent.isChecked());
        itemHolder.sendSmsBtn.setEnabled(status);
    }

    @Override
    public int getItemViewType(int position) {
        if(isPositionHeader(position)) return TYPE_HEADER;
        else return TYPE_ITEM;
    }

    private void updateSmsCache(SmsVHItem vhItem, int position){
        if (vhItem.isSent.isChecked() && vhItem.isReceived.isChecked())
            sentAndReceivedSms.add(position);
        else sentAndReceivedSms.remove(position);
    }

    @Override
    // Passing the +1 to add the Header
    public int getItemCount() {
        return mSmsList.size() + 1;
    }

    /**
     * Holder for a command row. It keeps the bound SmsCommand so the send button knows which text
     * to prefill.
     */
    public class SmsVHItem extends RecyclerView.ViewHolder implements View.OnClickListener {

        private SmsCommand data;

        CheckBox isSent;
        CheckBox isReceived;
        Button sendSmsBtn;

        SmsVHItem(View itemView) {
            super(itemView);
            sendSmsBtn = (Button) itemView.findViewById(R.id.send_sms_button);
            sendSmsBtn.setOnClickListener(this);
            isSent = (CheckBox) itemView.findViewById(R.id.is_sent_cb);
            isSent.setOnClickListener(this);
            isReceived = (CheckBox) itemView.findViewById(R.id.is_received_cb);
            isReceived.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.send_sms_button:
                    // Opens a messaging app on an sms: URI addressed to the tracker's phone, with
                    // the command text prefilled through the sms_body extra. Nothing here marks
                    // the row as sent.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"
                            + mINewTrackerListener.getPhone()));
                    intent.putExtra("sms_body", data.getText());
                    mContext.startActivity(intent);
                    break;
                case R.id.is_sent_cb:
                    // Toggles this row's position in sentSms, then rebinds every row so the
                    // received box and the next row can unlock or relock.
                    if (isSent.isChecked()) sentSms.add(getAdapterPosition());
                    else sentSms.remove(getAdapterPosition());
                    notifyDataSetChanged();
                    break;
                case R.id.is_received_cb:
                    // Same pattern for receipt. The rebind updates sentAndReceivedSms, which is
                    // what unlocks the following row.
                    if (isReceived.isChecked()) receivedSms.add(getAdapterPosition());
                    else receivedSms.remove(getAdapterPosition());
                    notifyDataSetChanged();
                    break;
            }
        }

        public void setData(SmsCommand data) {
            this.data = data;
        }
    }

    /**
     * Holder for position 0. It displays the tracker details and owns the three checkboxes that
     * gate the first command row.
     */
    class SmsVHHeader extends RecyclerView.ViewHolder implements View.OnClickListener {

        CheckBox simCheckBox;
        CheckBox treckerCheckBox;
        CheckBox mobileZoneCheckBox;
        TextView trackerType;
        TextView phone;
        TextView imei;

        public SmsVHHeader(View itemView) {
            super(itemView);
            simCheckBox = ((CheckBox) itemView.findViewById(R.id.sim_checkBox));
            simCheckBox.setOnClickListener(this);
            treckerCheckBox = ((CheckBox) itemView.findViewById(R.id.trecker_checkBox));
            treckerCheckBox.setOnClickListener(this);
            mobileZoneCheckBox = ((CheckBox) itemView.findViewById(R.id.mobile_zone_checkBox));
            mobileZoneCheckBox.setOnClickListener(this);
            trackerType = ((TextView) itemView.findViewById(R.id.type));
            phone = ((TextView) itemView.findViewById(R.id.phone));
            imei = ((TextView) itemView.findViewById(R.id.imei));
        }

        @Override
        public void onClick(View view) {

            // All three boxes share one handler, because only their combined state matters.
            switch (view.getId()) {
                case R.id.mobile_zone_checkBox:
                    updateItemsChecker();
                    break;
                case R.id.sim_checkBox:
                    updateItemsChecker();
                    break;
                case R.id.trecker_checkBox:
                    updateItemsChecker();
                    break;
            }
        }

        private void updateItemsChecker(){
            // All right items enabling
            isItemsEnabled = simCheckBox.isChecked()
                        && treckerCheckBox.isChecked()
                        && mobileZoneCheckBox.isChecked();

            // A full rebind is needed so that row 1 picks up the new isItemsEnabled value in
            // onBindViewHolder.
            notifyDataSetChanged();
        }

    }



    private SmsCommand getItem(int position) {
        // Converts an adapter position to a list index by removing the header offset, so position
        // 1 gives index 0. It is called only for item rows, never for position 0.
        return mSmsList.get(position - 1);
    }

    private boolean isPositionHeader(int position){
        return position == 0;
    }

    public interface SmsListListener{

        /**
         * Called from onBindViewHolder when the last command row is bound with both boxes checked;
         * it can be called again on later rebinds.
         */
        void onTrackerInstallationCompleted();
    }
}
