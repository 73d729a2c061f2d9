/*
 * List adapter over an array of command types for one vehicle; each row shows a name, a
 * description, the last status and time, and start/stop buttons. getView picks each row's visual
 * state from two sources: the vehicle's stored command for that type, and two in-memory sets of
 * type ids. The activity adds ids to those sets when it sends start or stop requests and removes
 * them when replies arrive. The ViewHolder is the tag of the row and of both buttons, so the
 * shared click listener can read holder.position to find the row's data. After setData the caller
 * must call notifyDataSetChanged.
 */
package ru.pelrano.NikaMonitoring.ui;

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
import ru.pelrano.NikaMonitoring.models.Command;
import ru.pelrano.NikaMonitoring.models.Vehicle;
import ru.pelrano.NikaMonitoring.util.DateHelper;

public class CommandAdapter extends BaseAdapter
{
	static class ViewHolder
	{
		TextView commandName;
		TextView responseInfo;
		TextView time;
		TextView timeAgo;
		ImageButton startBtn;
		ImageButton stopBtn;
		ProgressBar bar;
		/**
		 * Rewritten on every bind because rows are recycled; button clicks and setAdvancedViews
		 * index mData with it.
		 */
		int position = -1;
		TextView description;
		ImageView statusImageView;
	}

	private Context mContext = null;

	private Command.Type[] mData = null;

	private LayoutInflater inflater = null;
	
	private View.OnClickListener mButtonClickListener;
	
	private Vehicle  mVehicle;
	
	/**
	 * Type ids whose start request has been sent but not answered; these rows show as in progress
	 * until the id is removed.
	 */
	private HashSet<String> startingCommands = null;
	
	/**
	 * Type ids whose stop request has been sent but not answered.
	 */
	private HashSet<String> stoppingCommands = null;

	public CommandAdapter(Context context, Vehicle vehicle, Command.Type[] commands,  View.OnClickListener clickListener)
	{
		mContext = context;
		mData = commands;
		mVehicle = vehicle;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		mButtonClickListener = clickListener;
		startingCommands = new HashSet<String>();
		stoppingCommands = new HashSet<String>();
	}

	/**
	 * Clears the slots of the previous array before adopting the new one. The new array must
	 * therefore be a different array object, or its entries would be wiped.
	 */
	public void setData(Command.Type[] data)
	{
		for (int i = 0; mData != null && i < mData.length; i++)
		{
			mData[i] = null;
		}
		mData = data;
	}

	public Command.Type[] getData()
	{
		return mData;
	}

	@Override
	public int getCount()
	{
		// mData must be non-null here; an empty array gives 0 rows.
		return (mData.length <= 0) ? 0 : mData.length;
	}

	@Override
	public Object getItem(int position)
	{
		return mData[position];
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so ids do not stay stable across setData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		View vi = convertView;
		if (convertView == null)
		{
			vi = inflater.inflate(R.layout.item_command, parent, false);
			holder = new ViewHolder();
			holder.position = position;
			holder.commandName = (TextView) vi.findViewById(R.id.command_name);
			holder.responseInfo = (TextView) vi.findViewById(R.id.command_response_text);
			holder.time = (TextView) vi.findViewById(R.id.command_time);
			holder.timeAgo = (TextView) vi.findViewById(R.id.command_time_ago);
			holder.description = (TextView) vi.findViewById(R.id.command_description);
			holder.startBtn = (ImageButton) vi.findViewById(R.id.command_start);
			holder.stopBtn = (ImageButton) vi.findViewById(R.id.command_stop);
			holder.bar = (ProgressBar) vi.findViewById(R.id.command_bar);			
			holder.statusImageView = (ImageView) vi.findViewById(R.id.command_status);
			
			vi.setTag(holder);
			// Both buttons carry the same holder, so the click listener gets the row's position
			// from the clicked button's tag.
			vi.findViewById(R.id.command_start).setTag(holder);
			vi.findViewById(R.id.command_stop).setTag(holder);
		}
		else
		{
			holder = (ViewHolder) vi.getTag();			
			holder.position = position;
		}
		
		String commandTypeId = mData[position].getId();		
		
		Command command = mVehicle.getCustomCommand(mContext, commandTypeId);	

		// Resets every view to the idle state first. The branches below override only what
		// differs, which matters because a recycled view still carries the previous row's state.
		showStandardView(holder, position);
		
		// A stop is pending while the server is still processing, so the stop button is greyed and
		// disabled and the progress bar spins.
		if(command != null && command.isResultProcessing() && stoppingCommands.contains(commandTypeId))
		{		
			holder.stopBtn.setVisibility(View.VISIBLE);
			holder.stopBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.stop_gray_));
			holder.stopBtn.setEnabled(false);
			holder.startBtn.setVisibility(View.GONE);
			holder.bar.setVisibility(View.VISIBLE);
			holder.statusImageView.setVisibility(View.GONE);
			hideAdvancedViews(holder);
		}
		else
		if (command != null && command.isResultProcessing() || startingCommands.contains(commandTypeId))
		{
			holder.startBtn.setVisibility(View.GONE);
			holder.stopBtn.setVisibility(View.VISIBLE);
			holder.bar.setVisibility(View.VISIBLE);
			holder.statusImageView.setVisibility(View.GONE);
			hideAdvancedViews(holder);
		}
		else
			if(command != null && command.isResultCancelled())
			{
				holder.startBtn.setVisibility(View.VISIBLE);
				holder.stopBtn.setVisibility(View.GONE);
				holder.bar.setVisibility(View.GONE);
				holder.statusImageView.setVisibility(View.VISIBLE);				
				holder.statusImageView.setImageResource(R.drawable.error_);
				setAdvancedViews(holder);
			}			
			else
			if(command != null && command.isResultCompleted())
			{
				holder.startBtn.setVisibility(View.VISIBLE);
				holder.stopBtn.setVisibility(View.GONE);
				holder.bar.setVisibility(View.GONE);
				holder.statusImageView.setVisibility(View.VISIBLE);				
				holder.statusImageView.setImageResource(R.drawable.done_);
				setAdvancedViews(holder);
			}
		return vi;
	}
	public void showStandardView(ViewHolder holder, int position)
	{		
		holder.startBtn.setOnClickListener(mButtonClickListener);
		holder.stopBtn.setOnClickListener(mButtonClickListener);		
		holder.commandName.setText(mData[position].getName());
		setAdvancedViews(holder);			
		holder.statusImageView.setVisibility(View.GONE);			
		holder.stopBtn.setVisibility(View.GONE);
		holder.stopBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.stop_));
		holder.stopBtn.setEnabled(true);
		holder.startBtn.setVisibility(View.VISIBLE);
		holder.bar.setVisibility(View.GONE);	
		holder.description.setText(mData[position].getDescription());
	}
	
	/**
	 * Reads holder.position, not a parameter, so getView sets the position before this runs.
	 */
	private void setAdvancedViews(ViewHolder holder)
	{			
		if(mData[holder.position].getStatus() != null)
		{
			holder.responseInfo.setVisibility(View.VISIBLE);	
			holder.responseInfo.setText(mData[holder.position].getStatus());
		}
		else
		{
			holder.responseInfo.setVisibility(View.GONE);
		}
		if(mData[holder.position].getDate() != null)
		{
			holder.time.setVisibility(View.VISIBLE);	
			holder.time.setText(DateHelper.formatShortDate(mData[holder.position].getDate()));
			holder.timeAgo.setVisibility(View.VISIBLE);		
			holder.timeAgo.setText(DateHelper.formatTimeElapsed(mData[holder.position].getDate()));
		}		
		else
		{
			holder.time.setVisibility(View.GONE);	
			holder.timeAgo.setVisibility(View.GONE);		
		}
	}
	
	
	private void hideAdvancedViews(ViewHolder holder)
	{		
		holder.time.setVisibility(View.GONE);
		holder.timeAgo.setVisibility(View.GONE);
		holder.responseInfo.setVisibility(View.GONE);
	}
	
	/**
	 * These are sets, so adding an id twice leaves one entry.
	 */
	public void addStartingCommandToCache(String commandId)
	{
		startingCommands.add(commandId);
	}
	
	public void removeStartingCommandFromCache(String commandId)
	{
		startingCommands.remove(commandId);
	}
	
	public void clearStartingCommandsFromCache()
	{
		startingCommands.clear();
	}
	
	public void addStoppingCommandToCache(String commandId)
	{
		stoppingCommands.add(commandId);
	}
	
	public void removeStoppingCommandFromCache(String commandId)
	{
		stoppingCommands.remove(commandId);
	}
	
	public void clearStoppingCommandsFromCache()
	{
		stoppingCommands.clear();
	}
	
	
}
