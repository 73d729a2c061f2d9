/*
 * Supplies one list row per command type of a vehicle, each with start and stop buttons, a
 * progress bar, a status icon, and the last status text and time. getView looks up the vehicle's
 * stored Command for the type's id, resets the row through showStandardView, then overrides
 * visibility by state: stopping, running or starting, cancelled or completed. Two id sets, filled
 * and cleared through the cache methods, mark commands whose start or stop was requested. The
 * start and stop buttons carry the ViewHolder as their tag, and its position field tells the
 * shared listener which row was tapped.
 */
package ru.pelrano.NikaMonitoring.appview.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashSet;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.controller.util.DateHelper;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;
import ru.pelrano.NikaMonitoring.model.models.Command;

public class CommandAdapter extends BaseAdapter {


    /**
     * Also the tag of the start and stop buttons, so a click handler reads position to find the
     * command type; position is rewritten on every bind.
     */
    public static class ViewHolder {
        public int position = -1;
        public TextView description;
        TextView commandName;
        TextView time;
        TextView timeAgo;
        ImageButton startBtn;
        ImageButton stopBtn;
        ProgressBar bar;
        TextView responseInfo;
        ImageView statusImageView;
    }

    private LayoutInflater inflater = null;
    private Context mContext;
    /**
     * Indexed by list position; showStandardView and setAdvancedViews read it, the latter through
     * the holder's position.
     */
    private Command.Type[] mData;
    private View.OnClickListener mButtonClickListener;
    private Vehicle mVehicle;
    private HashSet<String> startingCommands = null;
    private HashSet<String> stoppingCommands = null;


    public CommandAdapter(Context context, Vehicle vehicle, Command.Type[] data, View.OnClickListener buttonClickListener) {
        this.mContext = context;
        mData = data;
        mVehicle = vehicle;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mButtonClickListener = buttonClickListener;
        startingCommands = new HashSet<>();
        stoppingCommands = new HashSet<>();
    }

    /**
     * Nulls every slot of the previous array before switching to the new one, so anyone still
     * holding the old array then sees only nulls. No change notification is sent here.
     */
    public void setData(Command.Type[] data) {
        for (int i = 0; i < mData.length; i++) {
            mData[i] = null;
        }
        mData = data;
    }

    public Command.Type[] getData() {
        return mData;
    }

    @Override
    public int getCount() {
        if (mData.length <= 0)
            return 0;
        return mData.length;
    }

    @Override
    public Object getItem(int position) {
        return mData[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_command, parent, false);
            holder = new ViewHolder();
            holder.position = position;

            holder.commandName = (TextView) view.findViewById(R.id.command_name);
            holder.responseInfo = (TextView) view.findViewById(R.id.command_response_text);
            holder.time = (TextView) view.findViewById(R.id.command_time);
            holder.timeAgo = (TextView) view.findViewById(R.id.command_time_ago);
            holder.description = (TextView) view.findViewById(R.id.command_description);
            holder.startBtn = (ImageButton) view.findViewById(R.id.command_start);
            holder.stopBtn = (ImageButton) view.findViewById(R.id.command_stop);
            holder.bar = (ProgressBar) view.findViewById(R.id.command_bar);
            holder.statusImageView = (ImageView) view.findViewById(R.id.command_status);

            if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
                holder.commandName.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
                holder.responseInfo.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
                holder.time.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
                holder.timeAgo.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
                holder.description.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            }
            view.setTag(holder);

            // The buttons get the holder as tag, not the command; because the holder's position is
            // updated on recycle, a click reports the row's current position.
            view.findViewById(R.id.command_start).setTag(holder);
            view.findViewById(R.id.command_stop).setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            // recycled views are reused for other rows
            holder.position = position;
        }

        String commandId = mData[position].getId();
        // A null command means nothing is stored for this type, and the row keeps the standard
        // view unless its id is in the starting set.
        Command command = mVehicle.getCustomCommand(mContext, commandId);

        // The reset runs first so a recycled row drops the spinner, disabled stop button or status
        // icon of its previous command; the branches below override only what their state needs.
        showStandardView(holder, position);

        // Stopping shows the spinner with a gray, disabled stop button, so it cannot be pressed
        // again while the stop is pending, and the start button is hidden.
        if (command != null && command.isResultProcessing() && stoppingCommands.contains(commandId)) {
            holder.stopBtn.setVisibility(View.VISIBLE);
            holder.stopBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.stop_gray_));
            holder.stopBtn.setEnabled(false);
            holder.startBtn.setVisibility(View.GONE);
            holder.bar.setVisibility(View.VISIBLE);
            holder.statusImageView.setVisibility(View.GONE);
            hideAdvancedViews(holder);
        } else if (command != null && command.isResultProcessing() || startingCommands.contains(commandId)) {
            holder.startBtn.setVisibility(View.GONE);
            holder.stopBtn.setVisibility(View.VISIBLE);
            holder.bar.setVisibility(View.VISIBLE);
            holder.statusImageView.setVisibility(View.GONE);
            hideAdvancedViews(holder);
        } else if (command != null && command.isResultCancelled()) {
            holder.startBtn.setVisibility(View.VISIBLE);
            holder.stopBtn.setVisibility(View.GONE);
            holder.bar.setVisibility(View.GONE);
            holder.statusImageView.setVisibility(View.VISIBLE);
            holder.statusImageView.setImageResource(R.drawable.error_);
            setAdvancedViews(holder);
        } else if (command != null && command.isResultCompleted()) {
            holder.startBtn.setVisibility(View.VISIBLE);
            holder.stopBtn.setVisibility(View.GONE);
            holder.bar.setVisibility(View.GONE);
            holder.statusImageView.setVisibility(View.VISIBLE);
            holder.statusImageView.setImageResource(R.drawable.done_);
            setAdvancedViews(holder);
        }

        return view;
    }


    /**
     * Needs holder.position already set, since setAdvancedViews reads the data through the
     * holder's position rather than the position argument.
     */
    public void showStandardView(CommandAdapter.ViewHolder holder, int position) {
        holder.startBtn.setOnClickListener(mButtonClickListener);
        holder.stopBtn.setOnClickListener(mButtonClickListener);
        holder.commandName.setText(mData[position].getName());
        setAdvancedViews(holder);
        holder.statusImageView.setVisibility(View.GONE);
        holder.stopBtn.setVisibility(View.GONE);
        // Restores the normal stop drawable and enabled state, which the stopping branch of
        // getView changes.
        holder.stopBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.stop_));
        holder.stopBtn.setEnabled(true);
        holder.startBtn.setVisibility(View.VISIBLE);
        holder.bar.setVisibility(View.GONE);
        holder.description.setText(mData[position].getDescription());
    }

    private void setAdvancedViews(CommandAdapter.ViewHolder holder) {
        // Status text and time come from the command type, not the stored Command; each is hidden
        // when its value is null.
        if (mData[holder.position].getStatus() != null) {
            holder.responseInfo.setVisibility(View.VISIBLE);
            holder.responseInfo.setText(mData[holder.position].getStatus());
        } else {
            holder.responseInfo.setVisibility(View.GONE);
        }

        if (mData[holder.position].getDate() != null) {
            holder.time.setVisibility(View.VISIBLE);
            // The same date is shown twice, as a short absolute date and as time elapsed.
            holder.time.setText(DateHelper.formatShortDate(mData[holder.position].getDate()));
            holder.timeAgo.setVisibility(View.VISIBLE);
            holder.timeAgo.setText(DateHelper.formatTimeElapsed(mData[holder.position].getDate()));
        } else {
            holder.time.setVisibility(View.GONE);
            holder.timeAgo.setVisibility(View.GONE);
        }
    }

    /**
     * Used while a command runs, so stale status and time from an earlier result do not show next
     * to the spinner.
     */
    private void hideAdvancedViews(CommandAdapter.ViewHolder holder) {
        holder.time.setVisibility(View.GONE);
        holder.timeAgo.setVisibility(View.GONE);
        holder.responseInfo.setVisibility(View.GONE);
    }

    /**
     * An id stays in the set until removed or cleared; while it is present, getView shows the row
     * as running even with no stored command.
     */
    public void addStartingCommandToCache(String commandId) {
        startingCommands.add(commandId);
    }

    public void removeStartingCommandFromCache(String commandId) {
        startingCommands.remove(commandId);
    }

    public void clearStartingCommandsFromCache() {
        startingCommands.clear();
    }


    /**
     * Marks the row as stopping, but getView honours it only while the stored command is still
     * processing.
     */
    public void addStoppingCommandToCache(String commandId) {
        stoppingCommands.add(commandId);
    }

    public void removeStoppingCommandFromCache(String commandId) {
        stoppingCommands.remove(commandId);
    }

    public void clearStoppingCommandsFromCache() {
        stoppingCommands.clear();
    }
}
