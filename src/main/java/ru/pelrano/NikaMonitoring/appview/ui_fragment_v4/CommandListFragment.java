/*
 * Shows the remote commands available for one vehicle and lets the user start or stop them.
 * onCreateView reads the vehicle id from the arguments, loads the vehicle and asks the hosting
 * activity, through I_CreateLoaders, to fetch the command map. Results arrive later through
 * GeneralPresenter, which this fragment observes from onStart until onStop. update dispatches on a
 * string key: the command map builds the adapter, and post, delete and connection-failure results
 * clear the adapter's pending start/stop marks and rebuild the rows through updateData. Start and
 * stop clicks send requests through the activity and mark the command as pending in the adapter
 * until the matching result comes back.
 */
package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.adapters.CommandAdapter;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.GeneralPresenter;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CallAppFragments;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CreateLoaders;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.database.DatabaseHelper;
import ru.pelrano.NikaMonitoring.controller.loader.AsyncResult;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.controller.util.Utils;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;
import ru.pelrano.NikaMonitoring.model.models.Command;

/**
 * Acts as its own click listener for the start and stop buttons in the rows and for the list
 * items, and as the observer of GeneralPresenter results.
 */
public class CommandListFragment extends BaseCustomFragment implements Observer, View.OnClickListener, AdapterView.OnItemClickListener {

    private Bundle incomeBundle;
    View viewCommandListFragment;
    Activity activity;
    Context context;
    private TextView mExceptionTv;

    private ListView mListView;
    private Vehicle mVehicle;

    private CommandAdapter adapter;

    /**
     * Command types keyed by type string, as delivered by the loader; kept so that updateData can
     * merge the vehicle's latest results into the same entries again.
     */
    private Map<String, Command.Type> mCommandData;
    private ImageView btnBack;
    private TextView tvTitleCommandListFragment;
    /**
     * -1 marks an id that was not supplied in the arguments.
     */
    private int vehicleId = -1;
    private int idGoToBackFragment = -1;
    /**
     * Delay in milliseconds (5 * 1000 = 5000) passed to apiServiceLoadVehiclesChangeGroup.
     */
    private static final int LOAD_VEHICLES_DELAY = 5 * 1000;
    private static DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG,  DateFormat.MEDIUM);

    private I_CallAppFragments appFragmentChange;
    private I_CreateLoaders iCreateLoaders;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /**
     * Before API 23 only this deprecated variant is called, so it forwards to onAttachToContext
     * there; on newer versions the Context variant has already done it, and the check keeps it
     * from running twice.
     */
    @SuppressWarnings("deprecation")
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        //Если версия < 23
        if (Build.VERSION.SDK_INT < 23) {
            onAttachToContext(activity);
        }
    }

    /**
     * The host activity must implement both I_CallAppFragments and I_CreateLoaders, otherwise
     * these casts throw ClassCastException.
     */
    protected void onAttachToContext(Context context) {
        activity = (Activity) context;
        // изменяет экран в рамках активити из ботом меню
        appFragmentChange = (I_CallAppFragments) activity;
        // запускает обработку асинхронных запросов из presenter
        iCreateLoaders = (I_CreateLoaders) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        incomeBundle = getArguments();
        viewCommandListFragment = inflater.inflate(R.layout.fragment_command_list, container, false);
        // The application context is used for resources and toasts, so they do not depend on the
        // activity's lifetime.
        context = getActivity().getApplicationContext();
        ToolbarButtonSettings.getInstance().setToolbarCommandListFragment();
        final Bundle bundle = getArguments();
        if (bundle != null) {
            // Both values default to -1 when the key is absent; with -1 the vehicle lookup below
            // is expected to find nothing.
            vehicleId = bundle.getInt("vehicle_id", -1);
            idGoToBackFragment =  bundle.getInt("bundle_type_fragment_from", -1);
            mVehicle = Vehicle.get(NikaApplication.getInstance().getApplicationContext().getContentResolver(), vehicleId);
        } else {
            // Without arguments mVehicle stays null, so the null check below also runs.
            goToBackMap();
        }
        // Vehicle.get gave no vehicle for this id; after the toast and the navigation request, the
        // rest of the view is still built.
        if (mVehicle == null) {
            Log.e(Utils.getMethodName(), "Vehicle with id " + vehicleId + " does not exist");
            Toast.makeText(context, R.string.object_not_found, Toast.LENGTH_SHORT).show();
            goToBackMap();
        }


        String titleGroupFragment = context.getResources().getString(R.string.title_command_list_frgment);

        ToolbarButtonSettings.getInstance().setToolbarCommandListFragment();
        ToolbarButtonSettings.getInstance().setTitleTextSetCenter();
        ToolbarButtonSettings.getInstance().getTextViewTitleTextToolbar().setText(titleGroupFragment);
        ToolbarButtonSettings.getInstance().getViewBtnBackLeftButton();
        // The toolbar back button returns to the vehicle details screen with the same bundle this
        // fragment received.
        ToolbarButtonSettings.getInstance().getViewBtnBackLeftButton()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Вернуться обратно на предыдущее окно
                        appFragmentChange.callBackToVehicleDetailsFragment(incomeBundle);
                    }
                });

        prepareProgressDialog();

        tvTitleCommandListFragment = (TextView) viewCommandListFragment.findViewById(R.id.titleCommandListFragment);
        mListView = (ListView) viewCommandListFragment.findViewById(R.id.commands_list_view);
        mExceptionTv = (TextView) viewCommandListFragment.findViewById(R.id.commands_exception);
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            mExceptionTv.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvTitleCommandListFragment.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }
        // While the list has no adapter or no rows, the exception text view is shown in its place.
        mListView.setEmptyView(mExceptionTv);

        // The result of this request comes back through update under the key
        // "id_get_command_vehicleid_results_commands" and is handled by handleCommandsData.
        Bundle bundleSend = new Bundle();
        bundleSend.putInt("id_get_command_vehicleid", vehicleId );
        iCreateLoaders.loaderStart_IdGetCommands(bundleSend);

        return viewCommandListFragment;

    }

    @Override
    public void onStart() {
        super.onStart();
        
        // Records this screen as the last one opened, so the shared UI state knows which fragment
        // is in front.
        UIConstantsVariables.keyLastFragment = UIConstantsVariables.FragmentOpened_CommandListFragment;
        // подключаем наблюдатель для получения результатов
        GeneralPresenter.getInstanceGeneralPresenter().addObserver(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        
        // отключаем наблюдатель для получения результатов
        GeneralPresenter.getInstanceGeneralPresenter().deleteObserver(this);
        
    }

    @Override
    public void onResume() {
        super.onResume();
        
    }

    @Override
    public void onPause() {
        super.onPause();
        
    }

    @Override
    public void onClick(View v) {
        // Only views tagged by CommandAdapter with a ViewHolder are handled; holder.position
        // indexes the adapter's current data array.
        if (v.getTag() == null) {
            return;
        }
        final CommandAdapter.ViewHolder holder = (CommandAdapter.ViewHolder) v.getTag();

        switch (v.getId()) {
            case R.id.command_start:
                String warning = adapter.getData()[holder.position].getWarning();
                // A non-empty warning text means the user must confirm in a dialog before the
                // command is sent.
                if (warning != null && warning.length() > 0) {
                    showWarningDialog(holder);
                } else {
                    startCommand(holder);
                }
                break;
            case R.id.command_stop:
                // Stopping looks up the vehicle's stored command by its id, sends a delete
                // request, and marks the row as stopping until the delete result or a connection
                // failure clears that mark.
                String id = adapter.getData()[holder.position].getId();
                Command command = mVehicle.getCustomCommand(context, id);
                iCreateLoaders.apiServiceDeleteCommand(command);
                adapter.addStoppingCommandToCache(adapter.getData()[holder.position].getId());
                updateData();
                break;
            
        }
    }
    
    
    /**
     * Toggles a row's description between shown and hidden, but only when both the data entry and
     * the row's text view have a non-empty description.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String description = adapter.getData()[position].getDescription();
        if (description != null && description.length() > 0) {
            CommandAdapter.ViewHolder holder = (CommandAdapter.ViewHolder ) view.getTag();
            if (holder.description.getText().length() > 0){
                if (holder.description.getVisibility() == View.VISIBLE){
                    holder.description.setVisibility(View.GONE);
                } else {
                    holder.description.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Merges the vehicle's stored command results into the map entries by changing the
     * Command.Type objects in place, then returns the map values in the map's iteration order.
     * Example: a stored command of type "X" with a resultDate d and a non-null result gives entry
     * "X" the date d and the status resultText; commands whose type is not a map key are skipped.
     */
    private Command.Type[] prepareData(final Map<String, Command.Type> map) {

        List<Command> commands = mVehicle.getCommands();
        if (commands != null && commands.size() > 0) {
            for (Command command : commands) {
                if (!map.containsKey(command.getType())) {
                    continue;
                }
                if (command.resultDate != null) {
                    map.get(command.getType()).setDate(command.resultDate);
                }
                if (command.result != null) {
                    map.get(command.getType()).setStatus(command.resultText);
                }
            }
        }
        return map.values().toArray(new Command.Type[map.size()]);
    }
    
    /**
     * The positive button sends the command and closes the dialog; the negative button only closes
     * it.
     */
    private void showWarningDialog(final CommandAdapter.ViewHolder holder) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        startCommand(holder);
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        new AlertDialog.Builder(getActivity()).
                setMessage(adapter.getData()[holder.position].getWarning()).
                setPositiveButton(getString(R.string.perform), listener).
                setNegativeButton(getString(R.string.cancel), listener).
                show();
    }
    
    /**
     * Sends the command by vehicle id and command id, then marks the row as starting; the mark is
     * removed when the post result or a connection failure arrives in update.
     */
    private void startCommand(CommandAdapter.ViewHolder holder) {

        iCreateLoaders.apiServiceStartCommand_PostCommand(mVehicle.id, adapter.getData()[holder.position].getId());
        adapter.addStartingCommandToCache(adapter.getData()[holder.position].getId());
        updateData();
    }

    /**
     * Inserts the command row into the "commands" table inside a transaction; CONFLICT_REPLACE
     * overwrites a row that clashes on a unique key. An exception before setTransactionSuccessful
     * makes endTransaction roll back.
     */
    private void writeCommandToDB(final Command command) {
        SQLiteDatabase db = DatabaseHelper.getInstance(getActivity()).getWritableDatabase();
        if (db == null) {
            throw new IllegalStateException("Cannot access to db");
        }
        db.beginTransaction();
        try {
            db.insertWithOnConflict("commands", null, command.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
           
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        
    }
    
    /**
     * Rebuilds the rows from mCommandData so that changed results and pending marks show up;
     * adapter and mCommandData must already be set by handleCommandsData.
     */
    private void updateData() {
        adapter.setData(prepareData(mCommandData));
        adapter.notifyDataSetChanged();
    }
    
    //Забираем результат из загрузчика Receiver через presenter GeneralPresenter
    private void handleCommandsData(){
        // Three outcomes: data builds a new adapter, an API exception shows that exception's
        // message resource, and anything else shows a generic message and hides the whole list
        // container.
        AsyncResult<Map<String, Command.Type>> ar = GeneralPresenter.getInstanceGeneralPresenter().getResultCommands();
        if (ar.getData() != null){
            mCommandData = ar.getData();
            adapter = new CommandAdapter(context, mVehicle, prepareData(mCommandData), this);
            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(this);
        }else if (ar.getApiException() != null){
            mExceptionTv.setVisibility(View.VISIBLE);
            mExceptionTv.setText(getString(ar.getApiException().getMessageResourceId()));        }
        else{
            mExceptionTv.setVisibility(View.VISIBLE);
            mExceptionTv.setText(getString(R.string.commands_are_not_available));
            viewCommandListFragment.findViewById(R.id.commands_list_container).setVisibility(View.GONE);}
    }
    
    // Вернуться на фрагмент МАР
    private void goToBackMap(){
        // Passes no bundle, so the map screen opens with its defaults.
        appFragmentChange.callOpenMapFragment(null);
    }

    /**
     * Ignores notifications from other observables and any payload that is not a String key.
     */
    @Override
    public void update(Observable observable, Object data) {
        // Обрабатываем информацию только главного класаа presenter GeneralPresenter
        if (observable instanceof GeneralPresenter){
            if (data instanceof String) {
                // Определение ключа результата для обработки
                String keyResult = (String) data;
                // Выводим список команд транспорта
                if (keyResult.equals("id_get_command_vehicleid_results_commands")) {
                    handleCommandsData();
                }

                else if (keyResult.equals("command_list_results_command_on_commands_post")) {
                    // Сохранить команду в БД
                    Command command = GeneralPresenter.getInstanceGeneralPresenter().getResultApiServiceOnCommandPost();

                    // The posted command is stored first, and only then is its pending start mark
                    // cleared and the list redrawn.
                    writeCommandToDB(command);

                    adapter.removeStartingCommandFromCache(command.type);
                    updateData();
                }
                else if (keyResult.equals("command_list_results_command_on_command_deleted")) {
                    Command command = GeneralPresenter.getInstanceGeneralPresenter().getResultApiServiceOnCommandDeleted();
                    adapter.removeStoppingCommandFromCache(command.type);
                    updateData();
                }
                else if (keyResult.equals("groupvehicle_loadercreatenewupdatedeletegroup")) {
                    if (adapter != null) {
                        updateData();
                    }
                    iCreateLoaders.apiServiceLoadVehiclesChangeGroup(LOAD_VEHICLES_DELAY);
                }
                else if (keyResult.equals("command_list_results_on_connection_failed")) {
                    // The failure message is a string resource id carried in arg1 of the
                    // presenter's message.
                    Toast.makeText(context, getString(GeneralPresenter.getInstanceGeneralPresenter().getKeyApiOnConnectionFailedMessage().arg1), Toast.LENGTH_LONG).show();

                    // Both caches are cleared, so that no row stays marked as starting or stopping
                    // after the request failed.
                    adapter.clearStartingCommandsFromCache();
                    adapter.clearStoppingCommandsFromCache();

                    updateData();

                    iCreateLoaders.apiServiceLoadVehiclesChangeGroup(LOAD_VEHICLES_DELAY);

                }
                
            }
        }
    }
}
