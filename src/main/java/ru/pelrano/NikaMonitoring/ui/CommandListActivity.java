/*
 * Lists the commands available for the vehicle named by the "vehicle_id" intent extra and lets the
 * user send or cancel them. Loader 6 fetches a map of command types. prepareData copies the
 * vehicle's stored result dates and statuses into those types and turns them into the array that
 * CommandAdapter shows. Start and stop taps go through ApiServiceConnection, which is bound in
 * onResume and unbound in onPause. The adapter's pending sets mark rows as busy until
 * onCommandPost or onCommandDeleted arrive. Once the service connects, vehicles are reloaded after
 * a delay, again after each load or failure, and each load re-runs updateData so the rows follow
 * the stored commands.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.List;
import java.util.Map;

import ru.pelrano.NikaMonitoring.ApiServiceConnection;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.database.DatabaseHelper;
import ru.pelrano.NikaMonitoring.models.Command;
import ru.pelrano.NikaMonitoring.models.Vehicle;
import ru.pelrano.NikaMonitoring.util.Utils;

public class CommandListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks,
		View.OnClickListener, AdapterView.OnItemClickListener
{
	private Map<String, Command.Type> mCommandData;

	private Vehicle mVehicle;

	private ListView mListView;

	private TextView mExceptionTv;

	private CommandAdapter adapter;

	private ApiServiceConnection mApiServiceConnection;

	private static DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);

	private static final int LOAD_VEHICLES_DELAY = 5 * 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		

		actionBarWithBackButton(true);
		setContentView(R.layout.a_command_list);

		// -1 stands for a missing extra; the null check below handles a vehicle that cannot be
		// found.
		int vehicleId = getIntent().getIntExtra("vehicle_id", -1);

		mVehicle = Vehicle.get(getContentResolver(), vehicleId);

		if (mVehicle == null)
		{
			Log.e(Utils.getMethodName(), "Vehicle with id " + vehicleId + " does not exist");
			Toast.makeText(this, R.string.object_not_found, Toast.LENGTH_SHORT).show();
			finish();
		}
		else
		{

			mListView = (ListView) findViewById(R.id.commands_list_view);
			mExceptionTv = (TextView) findViewById(R.id.commands_exception);
			// The exception text shows automatically while the list has no items.
			mListView.setEmptyView(mExceptionTv);
			// The loader id 6 must match the cases in onCreateLoader and onLoadFinished.
			getSupportLoaderManager().initLoader(6, null, this);
			setTitle(mVehicle.name);

		}

	}

	@Override
	public void onResume()
	{
		super.onResume();
		getApiServiceConnection().bindService();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The guard avoids building a connection only to unbind it.
		if (mApiServiceConnection != null)
			getApiServiceConnection().unbindService();
	}

	@Override
	public Loader onCreateLoader(int loaderId, Bundle bundle)
	{
		Loader loader = null;
		switch (loaderId)
		{
		case 6:
		{
			// The dialog is shown only when the loader is created, and onLoadFinished hides it.
			showProgressDialog();
			loader = new CommandListLoader(this, mVehicle.id);
			break;
		}
		default:
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data)
	{
		hideProgressDialog();
		switch (loader.getId())
		{
		case 6:
		{
			handleCommandsData(data);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader loader)
	{

	}

	/**
	 * There are three outcomes: data fills the list; an API exception shows its message; and with
	 * neither, a fixed message shows and the list container is hidden.
	 */
	private void handleCommandsData(Object data)
	{
		AsyncResult<Map<String, Command.Type>> result = (AsyncResult<Map<String, Command.Type>>) data;
		if (result.getData() != null)
		{
			mCommandData = result.getData();
			// Each load builds a new adapter, which also starts with empty pending sets.
			adapter = new CommandAdapter(this, mVehicle, prepareData(mCommandData), this);
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(this);
		}
		else
		if(result.getApiException() != null)
		{
			mExceptionTv.setVisibility(View.VISIBLE);
			mExceptionTv.setText(getString(result.getApiException().getMessageResourceId()));			
		}
		else
		{
			mExceptionTv.setVisibility(View.VISIBLE);
			mExceptionTv.setText(getString(R.string.commands_are_not_available));
			findViewById(R.id.commands_list_container).setVisibility(View.GONE);
		}
	}

	/**
	 * Changes the Command.Type objects inside data in place, so values from earlier calls persist.
	 * A date is written only when resultDate is non-null. The status is copied from resultText,
	 * but only when result is non-null. Example: a stored command of type "x" with both fields set
	 * gives the "x" entry that date and that text. The array follows the map's iteration order.
	 */
	private Command.Type[] prepareData(Map<String, Command.Type> data)
	{

		List<Command> vehicleCommands = mVehicle.getCommands();

		if (vehicleCommands != null && vehicleCommands.size() > 0)
		{
			for (Command command : vehicleCommands)
			{
				if (data.containsKey(command.getType()))
				{
					if (command.resultDate != null)
						data.get(command.getType()).setDate(command.resultDate);
					if (command.result != null)
						data.get(command.getType()).setStatus(command.resultText);
				}

			}
		}
		
		return data.values().toArray(new Command.Type[data.size()]);
	}

	@Override
	public void onClick(View v)
	{

		// Only the two buttons use this listener, and both carry a ViewHolder tag.
		if (v.getTag() != null)
		{
			final CommandAdapter.ViewHolder holder = (CommandAdapter.ViewHolder) v.getTag();

			switch (v.getId())
			{
			case R.id.command_start:
				String warning;
				warning = adapter.getData()[holder.position].getWarning();
				// A non-empty warning must be confirmed before the command is sent.
				if (warning != null && warning.length() > 0)
				{
					showWarningDialog(holder);
				}
				else
				{
					startCommand(holder);
				}
				break;
			case R.id.command_stop:				
				String commandTypeId = adapter.getData()[holder.position].getId();		
				Command command = mVehicle.getCustomCommand(this, commandTypeId);
				// mApiServiceConnection is used directly here; onResume creates it before any
				// click can reach this.
				mApiServiceConnection.deleteCommand(command);
				// Marking the row as stopping before the reply makes it show the disabled stop
				// button; onCommandDeleted clears the mark.
				adapter.addStoppingCommandToCache(adapter.getData()[holder.position].getId());
				updateData();
				break;
			}
		}

	}

	private void showWarningDialog(final CommandAdapter.ViewHolder holder)
	{
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
				case DialogInterface.BUTTON_POSITIVE:
					// start the command
					startCommand(holder);
					dialog.dismiss();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(adapter.getData()[holder.position].getWarning())
				.setPositiveButton(getString(R.string.perform), dialogClickListener)
				.setNegativeButton(getString(R.string.cancel), dialogClickListener).show();

	}

	/**
	 * Sends the request, then marks the row as starting so it shows the progress state until
	 * onCommandPost arrives.
	 */
	private void startCommand(CommandAdapter.ViewHolder holder)
	{
		mApiServiceConnection.postCommand(mVehicle.id, adapter.getData()[holder.position].getId());
		adapter.addStartingCommandToCache(adapter.getData()[holder.position].getId());
		updateData();
	}

	private ApiServiceConnection getApiServiceConnection()
	{
		if (mApiServiceConnection != null)
		{
			return mApiServiceConnection;
		}
		else
		{

			mApiServiceConnection = new ApiServiceConnection(this)
			{

				@Override
				public void onServiceConnected()
				{
					super.onServiceConnected();
					// Starts the polling chain: each vehicle load or failure below schedules the
					// next one.
					loadVehicles(LOAD_VEHICLES_DELAY);
				}

				@Override
				public void onVehiclesLoaded(Message msg)
				{					
					if(adapter != null)
						updateData();					
					loadVehicles(LOAD_VEHICLES_DELAY);
				}

				@Override
				public void onConnectionFailed(Message msg)
				{
					Toast.makeText(CommandListActivity.this, CommandListActivity.this.getString(msg.arg1), Toast.LENGTH_LONG)
							.show();
					if (adapter != null)
					{
						// After a failure both pending sets are emptied, so no row stays stuck
						// showing progress.
						adapter.clearStartingCommandsFromCache();
						adapter.clearStoppingCommandsFromCache();
						updateData();
					}
					loadVehicles(LOAD_VEHICLES_DELAY);
				}

				@Override
				public void onCommandPost(Message msg, Command command)
				{
					// Stores the posted command so that getCustomCommand finds it on the next
					// refresh, before the pending start mark is dropped.
					writeCommandToDB(command);
					adapter.removeStartingCommandFromCache(command.type);
					updateData();

				}

				@Override
				public void onCommandDeleted(Message msg, Command command)
				{					
					// Only the pending mark is removed; the row is redrawn on the next vehicle
					// load.
					adapter.removeStoppingCommandFromCache(command.type);					
				}

			};

			return mApiServiceConnection;
		}
	}

	private void writeCommandToDB(Command command)
	{
		DatabaseHelper mHelper = DatabaseHelper.getInstance(this);

		SQLiteDatabase db = mHelper.getWritableDatabase();

		if (db == null)
		{
			throw new IllegalStateException("Cannot access to db");
		}
		db.beginTransaction();
		try
		{
			// CONFLICT_REPLACE overwrites any existing row that clashes on a unique key with the
			// new one.
			db.insertWithOnConflict("commands", null, command.getValues(),
					SQLiteDatabase.CONFLICT_REPLACE);
			db.setTransactionSuccessful();

		}
		finally
		{
			db.endTransaction();
		}

	}

	private void updateData()
	{
		// prepareData returns a fresh array on each call, which setData needs because it clears
		// the old array's slots.
		adapter.setData(prepareData(mCommandData));
		adapter.notifyDataSetChanged();

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{

		String description = adapter.getData()[position].getDescription();

		if (description != null && description.length() > 0)
		{
			CommandAdapter.ViewHolder holder = (CommandAdapter.ViewHolder) view.getTag();
			// The toggle applies only when the row's description view actually holds text.
			if (holder.description.getText().length() > 0)
			{
				if (holder.description.getVisibility() == View.VISIBLE)
				{
					holder.description.setVisibility(View.GONE);
				}
				else
				{
					holder.description.setVisibility(View.VISIBLE);
				}
			}
		}

	}

}
