/*
 * Drives a step-by-step tracker setup list. A header at position 0 shows the tracker's phone, type
 * and IMEI from NewTrackerListener and holds three check boxes. Below it is one row per
 * SmsCommand, so position p shows mSmsList.get(p - 1). The first command row unlocks only when all
 * three header boxes are checked. Each later row unlocks only when the row above has both its
 * "sent" and "received" boxes ticked. Ticks are kept in sets keyed by adapter position, every
 * click rebinds all rows, and the listener is told when the last row is complete.
 */
package ru.pelrano.NikaMonitoring.ui.adapters;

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
import ru.pelrano.NikaMonitoring.models.SmsCommand;
import ru.pelrano.NikaMonitoring.ui.fragments.NewTrackerListener;

public class SmsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private List<SmsCommand> mSmsList;
    private Context mContext;
    private NewTrackerListener mNewTrackerListener;
    private SmsListListener mListener;
    private String[] mOrdinals;
    /**
     * Positions whose row has both boxes ticked, recomputed by updateSmsCache each time a row is
     * bound. A row's unlock check reads the previous position's entry as it stood at that row's
     * last binding.
     */
    private Set<Integer> sentAndReceivedSms;
    /** Positions of rows whose "sent" box is checked. */
    private Set<Integer> sentSms = new HashSet<>();
    /** Positions of rows whose "received" box is checked. */
    private Set<Integer> receivedSms = new HashSet<>();
    /**
     * True only while all three header boxes are checked; it gates the first command row.
     */
    private boolean isItemsEnabled = false;

    public SmsListAdapter(Context context, SmsListListener listener, List<SmsCommand> smsList, NewTrackerListener newTrackerListener) {
        this.mListener = listener;
        this.mContext = context;
        this.mSmsList = smsList;
        sentAndReceivedSms = new HashSet<>();
        this.mNewTrackerListener = newTrackerListener;
        // Indexed with position - 1 to label the send buttons, so the array needs at least one
        // entry per command.
        this.mOrdinals = this.mContext.getResources().getStringArray(R.array.ordinals);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View v;
        // viewType comes from getItemViewType: 0 for the header and 1 for a command.
        if (viewType == TYPE_ITEM) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sms_item, parent, false);

            vh = new SmsVHItem(v);//view holder for normal items
        } else if (viewType == TYPE_HEADER) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sms_header, parent, false);
            vh = new SmsVHHeader(v);//view holder for header items
        } else {
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SmsVHItem) {
            final SmsCommand smsCommand = getItem(position);
            final SmsVHItem smsVHItem = (SmsVHItem) holder;
            smsVHItem.setData(smsCommand);
            // Example: position 1 shows the first command, with mOrdinals[0] in its button text.
            smsVHItem.sendSmsBtn.setText(String.format(mContext.getString(R.string.send_command_frmt), mOrdinals[position - 1]));
            // The boxes are set from the position sets rather than left as the recycled holder had
            // them, and this must happen before updateSmsCache reads them.
            smsVHItem.isSent.setChecked(sentSms.contains(position));
            smsVHItem.isReceived.setChecked(receivedSms.contains(position));
            updateSmsCache(smsVHItem, position);
            // The first command row is gated by the header boxes and every later row by the row
            // above. Example: position 3 unlocks only when position 2 is in sentAndReceivedSms.
            if (position == 1) {
                if (isItemsEnabled) {
                    updateItemHolderLocking(smsVHItem, true);
                } else {
                    updateItemHolderLocking(smsVHItem, false);
                }
            } else if (position > 1) {
                if (sentAndReceivedSms.contains(position - 1)) {
                    updateItemHolderLocking(smsVHItem, true);
                } else {
                    updateItemHolderLocking(smsVHItem, false);
                }
                // With n commands the last row is at position n. While both its boxes are ticked,
                // every binding of that row calls onTrackerInstallationCompleted.
                if (position == mSmsList.size()) {
                    if (smsVHItem.isSent.isChecked() && smsVHItem.isReceived.isChecked()) {
                        mListener.onTrackerInstallationCompleted();
                    }
                }
            }
        } else if (holder instanceof SmsVHHeader) {
            SmsVHHeader smsVHHeader = (SmsVHHeader) holder;
            // Header texts are read from NewTrackerListener on each bind.
            smsVHHeader.phone.setText(mContext.getString(R.string.phone_number) + ": " + mNewTrackerListener.getPhone());
            smsVHHeader.trackerType.setText(mContext.getString(R.string.tracker_type) + ": " + mNewTrackerListener.getTrackerType().getUserFriendlyName());
            smsVHHeader.imei.setText(mContext.getString(R.string.unique_tracker_number) + ": " + mNewTrackerListener.getImei());
        }
    }

    private void updateItemHolderLocking(SmsVHItem smsVHItem, boolean result) {
        smsVHItem.isSent.setEnabled(result);
        // On an unlocked row the received box is usable only once the sent box is ticked, so the
        // two ticks come in order. A locked row disables both boxes and the send button.
        smsVHItem.isReceived.setEnabled(result && smsVHItem.isSent.isChecked());
        smsVHItem.sendSmsBtn.setEnabled(result);
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    private void updateSmsCache(SmsVHItem holder, int position) {
        // The check boxes are set from sentSms and receivedSms on bind, so a recycled holder
        // does not carry another row's ticks.
        if (holder.isSent.isChecked() && holder.isReceived.isChecked()) {
            sentAndReceivedSms.add(position);
        } else {
            sentAndReceivedSms.remove(position);
        }
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    @Override
    public int getItemCount() {
        // One extra position for the header; an empty command list shows only the header.
        return mSmsList.size() + 1;
    }

    private SmsCommand getItem(int position) {
        // Skips the header: position 1 gives index 0.
        return mSmsList.get(position - 1);
    }

    class SmsVHHeader extends RecyclerView.ViewHolder implements View.OnClickListener {

        CheckBox simCheckBox;
        CheckBox treckerCheckBox;
        CheckBox mobileZoneCheckBox;
        TextView trackerType;
        TextView phone;
        TextView imei;

        public SmsVHHeader(View itemView) {
            super(itemView);

            simCheckBox = (CheckBox) itemView.findViewById(R.id.sim_checkBox);
            simCheckBox.setOnClickListener(this);
            treckerCheckBox = (CheckBox) itemView.findViewById(R.id.trecker_checkBox);
            treckerCheckBox.setOnClickListener(this);
            mobileZoneCheckBox = (CheckBox) itemView.findViewById(R.id.mobile_zone_checkBox);
            mobileZoneCheckBox.setOnClickListener(this);

            trackerType = (TextView) itemView.findViewById(R.id.type);
            phone = (TextView) itemView.findViewById(R.id.phone);
            imei = (TextView) itemView.findViewById(R.id.imei);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sim_checkBox:
                    updateItemsChecker();
                    break;
                case R.id.trecker_checkBox:
                    updateItemsChecker();
                    break;
                case R.id.mobile_zone_checkBox:
                    updateItemsChecker();
                    break;
            }
        }

        private void updateItemsChecker() {
            // Reads all three boxes directly, then rebinds every row so the first command row
            // locks or unlocks at once.
            isItemsEnabled = simCheckBox.isChecked() && treckerCheckBox.isChecked() && mobileZoneCheckBox.isChecked();
            notifyDataSetChanged();
        }
    }

    public class SmsVHItem extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Set on every bind, and read by the send button to get the message text.
         */
        private SmsCommand data;
        Button sendSmsBtn;
        CheckBox isSent;
        CheckBox isReceived;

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
                    // Opens an SMS composer addressed to the tracker's phone, with the command
                    // text filled in through the "sms_body" extra. Nothing is sent or ticked
                    // automatically.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + mNewTrackerListener.getPhone()));
                    intent.putExtra("sms_body", data.getText());
                    mContext.startActivity(intent);
                    break;
                case R.id.is_sent_cb:
                    // Keys are adapter positions, the same numbers onBindViewHolder looks up. The
                    // full rebind then recomputes the locks and the completed set.
                    if (isSent.isChecked()) sentSms.add(getAdapterPosition());
                    else sentSms.remove(getAdapterPosition());
                    notifyDataSetChanged();
                    break;

                case R.id.is_received_cb:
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
     * Called from onBindViewHolder when the last command row has both boxes ticked.
     */
    public interface SmsListListener {
        void onTrackerInstallationCompleted();
    }

}
