/*
 * Shows the user's vehicles in a list that can be narrowed by a search text and by an All / Online
 * / Offline filter, and routes taps to the map, history, details, group and new-entity screens of
 * the host activity. Each filter change restarts one cursor loader, whose query combines the
 * current search text (mCurFilter) with the current status choice (onlinestatus). When that cursor
 * arrives it is swapped into the adapter, and then three count loaders run one after another: all,
 * online, offline. The last of them writes the three totals into the filter button labels. The
 * host activity must implement several callback interfaces, and the fragment registers with the
 * shared presenter and the toolbar singletons while it is visible.
 */
package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import java.util.Observable;
import java.util.Observer;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.GlobalValuesParametrs;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.appview.ui.UI_Util_Interface;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_CommandVehicleMLP;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_CommandVehicleMLPRefreshBtn;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.GeneralPresenter;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CallAppFragments;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CreateLoaders;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.database.DatabaseHelper;
import ru.pelrano.NikaMonitoring.controller.loader.AsyncResult;
import ru.pelrano.NikaMonitoring.controller.loader.GetCountVehicleStatus;
import ru.pelrano.NikaMonitoring.controller.provider.NikaProvider;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.controller.util.NetworkUtils;
import ru.pelrano.NikaMonitoring.controller.util.Utils;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;
import ru.pelrano.NikaMonitoring.model.models.Command;

/**
 * A loader callback for two kinds of result: cursors for the list, and AsyncResult counts for the
 * labels. It also serves as the click listener for its own buttons and for the row buttons,
 * because the adapter is given this instance. onLoadFinished and onCreateLoader dispatch on the
 * loader id.
 */
@SuppressWarnings("deprecation")
public class VehicleListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Object>,View.OnClickListener, Observer {

    /**
     * Has no cursor until the first filter load finishes, and is cleared again in onLoaderReset.
     */
    private VehicleListAdapter mAdapter;
    /**
     * Current search text, lowercased only when the selection is built; null means no text filter,
     * and an empty query is stored as null.
     */
    private String mCurFilter;
    private Context mContext;
    View viewVehicleList = null;
    private I_CreateLoaders iCreateLoaders;
    private I_CallAppFragments appFragmentChange;
    private LinearLayout llFilterVehiclesStatus;
    private Button btnAll;
    private Button btnOnline;
    private Button btnOffline;
    /**
     * null selects all vehicles; Online or Offline adds an onlineStatus clause to the filter
     * query.
     */
    private Vehicle.OnlineStatus onlinestatus;
    private I_CallAppFragments iCallFragmentExceptLeftMenu;
    private ImageView btnAddNewVehicle;
    private ImageView btnGoToMap;
    private ImageView btnEditGroup;
    private ListView listView;
    Activity activity;
    /**
     * Loader ids, one per query kind; the list loaders return cursors and the three count loaders
     * return AsyncResult values.
     */
    private static final int LOADER_ID_VEHICLES = 0;
    private static final int LOADER_ID_VEHICLES_FILTER = 2001;

    /**
     * Totals from the three count loaders, held here until the offline count finishes and all
     * three are written into the button labels.
     */
    private int allVehicle = 0;
    private int onlineVehicle = 0;
    private int offlineVehicle = 0;
    private static final int LOADER_COUNT_VEHICLES_ALL = 2002;
    private static final int LOADER_COUNT_VEHICLES_ONLINE = 2003;
    private static final int LOADER_COUNT_VEHICLES_OFFLINE = 2004;
    private I_CommandVehicleMLPRefreshBtn iCommandVehicleMLPRefreshBtn;
    private I_CommandVehicleMLP iCommandVehicleMLP;
    boolean commandGetFromServer = false;

    /**
     * The framework calls this overload on API 23 and later; super.onAttach(Context) there also
     * dispatches to onAttach(Activity), which is why that overload checks the SDK level.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < 23) {
            onAttachToContext(activity);
        }
    }

    /**
     * The host activity must implement all five interfaces, or the casts throw ClassCastException
     * during attach. appFragmentChange and iCallFragmentExceptLeftMenu hold the same activity
     * through the same interface.
     */
    protected void onAttachToContext(Context context) {
        mContext = context;
        activity = (Activity) context;
        iCreateLoaders = (I_CreateLoaders) activity;
        appFragmentChange = (I_CallAppFragments) activity;
        iCallFragmentExceptLeftMenu = (I_CallAppFragments) activity;
        iCommandVehicleMLPRefreshBtn = (I_CommandVehicleMLPRefreshBtn) activity;
        iCommandVehicleMLP = (I_CommandVehicleMLP) activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied to the
        // root view.
        viewVehicleList = inflater.inflate(R.layout.fragment_vehicle_list_fragment, null, false);
        setUIElements();
        return viewVehicleList;
    }

    /**
     * Needs mContext to be set already (onAttach runs before onCreateView), because btnAll() does
     * nothing when mContext is null.
     */
    private void setUIElements() {

        listView = (ListView) viewVehicleList.findViewById(R.id.lv_vehicleList);
        // The adapter starts with no cursor. Rows appear only after the filter loader started by
        // btnAll() below delivers its result.
        mAdapter = new VehicleListAdapter(getActivity(), null, this, iCreateLoaders, iCommandVehicleMLP);
        listView.setAdapter(mAdapter);
        listView.setClickable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int pos, long id) {
                // Builds the vehicle from the adapter's cursor moved to the tapped row.
                mAdapter.getCursor().moveToPosition(pos);
                Vehicle v = new Vehicle(mAdapter.getCursor());
                // A vehicle with a stored position becomes the presenter's selection, and the map
                // opens for it.
                if (v.getPosition() != null) {
                    GeneralPresenter.getInstanceGeneralPresenter().setSelectedVehicleId(v.id);
                    appFragmentChange.callOpenMapFragment(null);
                } else if (v.id.intValue() == Account.getVehicleId() && mAdapter.getLastPositionUpdater().getLocation() != null) {
                    // если координат нет, но НИКА контролирует машину, то берется координата телефона
                    Location l = GlobalValuesParametrs.newInstance().getSynchonizedLocation();
                    // The synchronized location is preferred, with the adapter updater's location
                    // as the fallback. In this branch the selection is only written to
                    // AppSettings, and no fragment is opened.
                    v.overrideLocation(l == null ? mAdapter.getLastPositionUpdater().getLocation() : l);
                    AppSettings.setSelectedVehicleId(getActivity(), v.id);
                } else {
                    // Neither a stored position nor a phone location for the account's own vehicle
                    // is available.
                    UiUtil.showSimpleDialog(getActivity(), getString(R.string.no_location_data));
                }

            }
        });

        llFilterVehiclesStatus = (LinearLayout)viewVehicleList.findViewById(R.id.ll_filter_vehicles_status);
        btnAll = (Button)viewVehicleList.findViewById(R.id.btn_all);
        btnAll.setOnClickListener(this);
        btnOnline = (Button)viewVehicleList.findViewById(R.id.btn_online);
        btnOnline.setOnClickListener(this);
        btnOffline = (Button)viewVehicleList.findViewById(R.id.btn_offline);
        btnOffline.setOnClickListener(this);
        // Runs after the three filter buttons are looked up, so it can style them, and it starts
        // the first filter load with status null (all vehicles).
        btnAll();

        btnAddNewVehicle = (ImageView) viewVehicleList.findViewById(R.id.btn_addNewVehicle);
        btnAddNewVehicle.setOnClickListener(this);

        btnGoToMap = (ImageView) viewVehicleList.findViewById(R.id.btn_goToMap);
        btnGoToMap.setOnClickListener(this);

        btnEditGroup = (ImageView) viewVehicleList.findViewById(R.id.btn_edit_group);
        btnEditGroup.setOnClickListener(this);

        //custom font
        if(FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            // Fonts are applied only when the manager returns a bold face; the toolbar title and
            // the three filter buttons then get the regular face.
            ToolbarButtonSettings.getInstance().getTextViewTitleTextToolbar().setTypeface(
                    FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnAll.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnOnline.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnOffline.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }


        //регестрация listener поиск транспортных средств
        ToolbarButtonSettings.getInstance().showSearchButton();
        // The toolbar's shared SearchView is stored in a field so both click listeners below and
        // the query listener act on the same widget.
        searchView = ToolbarButtonSettings.getInstance().getViewSearchViewToolbar();
        searchView.clearFocus();

        // при нажатии на кнопку поиска в ToolBar
        ToolbarButtonSettings.getInstance().getSearchButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ToolbarButtonSettings.getInstance().showMainThemeThemeSearch();
                ToolbarButtonSettings.getInstance().showSearchViewToolbarButton();
                ToolbarButtonSettings.getInstance().hideTextViewTitleTextToolbar();

                // Expands the search field after the toolbar switches to its search look; the
                // search button is hidden until the close listener brings it back.
                searchView.setIconified(false);
                ToolbarButtonSettings.getInstance().hideSearchButton();
            }
        });

        //закрытие на полоску поиска
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses each step of the open listener, collapses and unfocuses the field, and
                // hides the soft keyboard.
                ToolbarButtonSettings.getInstance().hideMainThemeThemeSearch();
                ToolbarButtonSettings.getInstance().hideSearchViewToolbarButton();
                searchView.setIconified(true);
                ToolbarButtonSettings.getInstance().showTextViewTitleTextToolbar();
                ToolbarButtonSettings.getInstance().showSearchButton();
                searchView.clearFocus();
                searchView.invalidate();
                Utils.hideKeyboardV4(activity);
            }
        };

        // The toolbar singleton keeps this listener, so the close button affects this fragment's
        // searchView instance.
        ToolbarButtonSettings.getInstance().setOnCLickCloseButtonSearchView(onClickListener);
        searchView.setOnQueryTextListener(searchVihecleList);
    }

    SearchView searchView;

    /**
     * Shared by the toolbar SearchView and the options-menu SearchView, so text typed in either
     * one updates mCurFilter and reloads the list.
     */
    private SearchView.OnQueryTextListener searchVihecleList = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Called when the action bar search text has changed.  Update
            // the search filter, and restart the loader to do a new query
            // with this filter.
            String newFilter = !TextUtils.isEmpty(newText) ? newText : null;
            // Don't do anything if the filter has not changed.
            if (mCurFilter == null && newFilter == null) {
                return true;
            }
            if (mCurFilter != null && mCurFilter.equals(newFilter)) {
                return true;
            }
            // Reached only on a real change. For example, typing "ab" after "a" stores "ab" and
            // restarts the loader, while clearing an already empty field returns earlier with no
            // reload.
            mCurFilter = newFilter;
            // The restart reuses the current onlinestatus, so the text filter and the status
            // filter always act together.
            getNewLoader_Vehicles();
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Don't care about this.
            return true;
        }
    };


    @Override
    public void onStart() {
        super.onStart();
        // Records this screen as the last opened fragment in the shared UI constants.
        UIConstantsVariables.keyLastFragment = UIConstantsVariables.FragmentOpened_VehicleListFragment;
        // Registered here and removed in onPause.
        GeneralPresenter.getInstanceGeneralPresenter().addObserver(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The adapter's position updater runs only between onResume and onPause; the item-click
        // handler reads its location.
        mAdapter.getLastPositionUpdater().start();
        Utils.hideKeyboardV4(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the updater before the fragment leaves the foreground and unregisters from the
        // presenter.
        mAdapter.getLastPositionUpdater().stop();
        GeneralPresenter.getInstanceGeneralPresenter().deleteObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.vehicle_list, menu);

        // Get the SearchView and set the searchable configuration
        MenuItem searchItem = menu.findItem(R.id.action_filter);
        SearchManager searchManager =
                (SearchManager) mContext.getSystemService(Context.SEARCH_SERVICE);
        // This local SearchView is the menu's action view, not the toolbar one in the field, but
        // it gets the same query listener.
        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(activity.getComponentName()));
        // Do not iconify the widget; expand it by default
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);

        searchView.setOnQueryTextListener(searchVihecleList);

        searchView.setSubmitButtonEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return true;
    }

    /**
     * Skipped when the fragment is not attached, since getLoaderManager needs an attached host.
     */
    private void getNewLoader_Vehicles() {
        if (isAdded()) {
            getLoaderManager().restartLoader(LOADER_ID_VEHICLES_FILTER, null, this);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Builds a loader by id; an unknown id returns null.
        switch(id) {

            case LOADER_ID_VEHICLES: {
                CursorLoader loader = null;
                String baseSelection = null;

                if (mCurFilter != null && !"".equals(mCurFilter)) {
                    // одинарные кавычки экранируются для SQL-литерала
                    String s = mCurFilter.toLowerCase().replace("'", "''");
                    baseSelection = "(register_independent_name LIKE '%" + s + "%')";

                }
                loader = new CursorLoader(getActivity(),
                        NikaProvider.VEHICLES_WITH_SECTIONS_CONTENT_URI, DatabaseHelper.VEHICLES_PROJECTION, baseSelection, null,
                        null);
                // After one load, further content-change reloads are delayed until 2000 ms have
                // passed.
                loader.setUpdateThrottle(2 * 1000);
                return loader;
            }
            case LOADER_ID_VEHICLES_FILTER: {
                CursorLoader loader = null;
                String s = "";

                if (mCurFilter != null && !"".equals(mCurFilter)) {
                    // одинарные кавычки экранируются для SQL-литерала
                    s = mCurFilter.toLowerCase().replace("'", "''");
                }
                // With no text, s is empty and the clause is LIKE '%%', which SQLite matches for
                // every non-null name, so the status clause alone narrows the rows.
                String baseSelection = "(register_independent_name LIKE '%" + s + "%')";

                // A null status queries with the text clause only.
                if (onlinestatus == null){
                    loader = new CursorLoader(getActivity(),
                            NikaProvider.VEHICLES_WITH_SECTIONS_CONTENT_URI, DatabaseHelper.VEHICLES_PROJECTION, baseSelection, null, null);
                } else if (onlinestatus.equals(Vehicle.OnlineStatus.Offline)) {
                    // Offline wraps the text clause with onlineStatus!=6. For example, filter "ab"
                    // gives "((register_independent_name LIKE '%ab%') AND (onlineStatus!=6))".
                    baseSelection = "(" + baseSelection + " AND (onlineStatus!=6))";
                    loader = new CursorLoader(getActivity(),
                            NikaProvider.VEHICLES_WITH_SECTIONS_CONTENT_URI, DatabaseHelper.VEHICLES_PROJECTION, baseSelection, null, null);
                } else if (onlinestatus.equals(Vehicle.OnlineStatus.Online)) {
                    // Online is the opposite of the Offline clause and keeps only rows with
                    // onlineStatus=6.
                    baseSelection = "(" + baseSelection + " AND (onlineStatus=6))";
                    loader = new CursorLoader(getActivity(),
                            NikaProvider.VEHICLES_WITH_SECTIONS_CONTENT_URI, DatabaseHelper.VEHICLES_PROJECTION, baseSelection, null, null);
                }else{
                    // Any other status value queries with no selection, so the search text is
                    // ignored as well.
                    loader = new CursorLoader(getActivity(),
                            NikaProvider.VEHICLES_WITH_SECTIONS_CONTENT_URI, DatabaseHelper.VEHICLES_PROJECTION, null, null, null);
                }

                loader.setUpdateThrottle(2 * 1000);
                return loader;
            }
            case LOADER_COUNT_VEHICLES_ALL:{
                // The three count loaders differ only in the status they pass: null for all
                // vehicles, Online, or Offline.
                GetCountVehicleStatus getCountVehicleStatus = new GetCountVehicleStatus(mContext, null);
                return getCountVehicleStatus;
            }
            case LOADER_COUNT_VEHICLES_ONLINE:{
                GetCountVehicleStatus getCountVehicleStatus = new GetCountVehicleStatus(mContext, Vehicle.OnlineStatus.Online);
                return getCountVehicleStatus;
            }
            case LOADER_COUNT_VEHICLES_OFFLINE:{
                GetCountVehicleStatus getCountVehicleStatus = new GetCountVehicleStatus(mContext, Vehicle.OnlineStatus.Offline);
                return getCountVehicleStatus;
            }
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Object> cursorLoader, Object object) {

        // Dispatches on the loader's id. The two list cases swap the cursor into the adapter and
        // then start the count chain, and each count case stores its number and starts the next
        // loader.
        switch (cursorLoader.getId()) {

            case LOADER_ID_VEHICLES: {
                // The list should now be shown.
                if(object instanceof Cursor) {
                    Cursor cursor = (Cursor) object;
                    // Unlike the filter case, an empty cursor here is neither swapped in nor
                    // followed by a count refresh.
                    if (cursor != null && cursor.getCount() > 0) {
                        if (isResumed()) {
                            listView.setVisibility(View.VISIBLE);
                        }
                        mAdapter.swapCursor(cursor);

                        //авто Обновление
                        getLoaderManager().restartLoader(LOADER_COUNT_VEHICLES_ALL, null, this);
                    }
                }
                break;
            }
            case LOADER_ID_VEHICLES_FILTER: {
                // The list should now be shown.
                if(object instanceof Cursor) {
                    Cursor cursor = (Cursor) object;
                    if (cursor != null) {
                        if (isResumed()) {
                            listView.setVisibility(View.VISIBLE);
                        }
                        // A cursor with zero rows is still swapped in, so a filter that matches
                        // nothing empties the list.
                        mAdapter.notifyDataSetChanged();
                        mAdapter.swapCursor(cursor);
                        // Restarting the counts after every list load keeps the label totals up to
                        // date as the provider data changes.
                        getLoaderManager().restartLoader(LOADER_COUNT_VEHICLES_ALL, null, this);
                    }
                }
                break;
            }
            case LOADER_COUNT_VEHICLES_ALL:{
                if (object != null) {
                    AsyncResult result = (AsyncResult) object;
                    if (result != null && result.getData() != null) {
                        // Runs only when the result carries data; the online count is started only
                        // after the total has been stored.
                        allVehicle = (Integer) result.getData();
                        getLoaderManager().restartLoader(LOADER_COUNT_VEHICLES_ONLINE, null, this);
                    }
                }
                break;
            }

            case LOADER_COUNT_VEHICLES_ONLINE:{
                if (object != null) {
                    AsyncResult result = (AsyncResult) object;
                    onlineVehicle = (Integer) result.getData();

                    // The offline count starts only after the online count arrives, so the three
                    // counts never run in parallel.
                    getLoaderManager().restartLoader(LOADER_COUNT_VEHICLES_OFFLINE, null, this);
                }
                break;
            }

            case LOADER_COUNT_VEHICLES_OFFLINE:{
                if (object != null) {
                    AsyncResult result = (AsyncResult) object;
                    offlineVehicle = (Integer) result.getData();

                    // Runs when all three totals have arrived, so the labels change together once
                    // per list load.
                    getStatusCountVehicles();
                }
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader cursorLoader) {
        // Detaches the cursor from the adapter before the loader closes it, so the list no longer
        // reads from it.
        mAdapter.swapCursor(null);
    }

    /**
     * Passes the vehicle id and a marker for the calling screen; the host activity opens the
     * movement-history fragment with them.
     */
    private void openFragmentRoute(int vehicle_id){

        Bundle b = new Bundle();
        b.putInt("vehicle_id", vehicle_id);
        b.putInt(UIConstantsVariables.WHICH_FRAGMENT_CALL_HISTORY,
                UIConstantsVariables.ID_CALL_FROM_LIST_VEHICLES_FRAGMENT_TO_HISTORY);
        appFragmentChange.callOpenHistoryMovingVehicleFragmentV02(b);
    }


    @Override
    public void onClick(View v) {
        Vehicle vehicle = null;
        ImageView btnRefresh;

        // The row buttons (course, information, refresh) carry their vehicle id as an Integer tag
        // on the clicked view.
        switch (v.getId()){
            case R.id.btn_all:
                btnAll();
                break;
            case R.id.btn_online:
                btnOnline();
                break;
            case R.id.btn_offline:
                btnOffline();
                break;
            case R.id.btn_get_course:
                Integer vehicle_id = (Integer) v.getTag();
                openFragmentRoute(vehicle_id);

                break;

            case R.id.btn_addNewVehicle:
                UiUtil.showNewEntityDialog(getActivity());
                break;

            case R.id.btn_information_vehicle:
                // Loads the vehicle from the content resolver by the tagged id; a missing row or
                // null id shows an alert instead.
                vehicle = Vehicle.get(getActivity().getContentResolver(), (Integer)v.getTag());
                if(vehicle != null && vehicle.id != null) {
                    // обновления для полей selectedItem
                    AppSettings.setSelectedVehicleId(mContext, vehicle.id);
                    GeneralPresenter.getInstanceGeneralPresenter().setSelectedVehicleId(vehicle.id);

                    Bundle b = new Bundle();
                    b.putInt("vehicle_id", vehicle.id);
                    b.putInt("bundle_type_fragment_from", UIConstantsVariables.FRAGMENT_TYPE_FROM_CALL_VEHICLE_FRAGMENT_LIST_VEHICLES);
                    appFragmentChange.callOpenVehicleDetailsFragment(b);

                    // Cleared each time details are opened from this list.
                    UIConstantsVariables.SWITCH_BUTTON_MAP_ON_MENU_VEHICLE = 0;

                }else {
                    Utils.createSimpleAlertBuilder(getActivity(), getString(R.string.object_not_found));
                }
                break;
            case R.id.btn_refresh_circle:

                Vehicle vehicle2 = null;
                Integer selectedVehicleIdNEW = (Integer)v.getTag();
                // Works only when the presenter holds its vehicle map. The selection switches to
                // the tapped id even when that id is not in the map.
                if(GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles() != null) {
                    // переключения на выбранный объект
                    GeneralPresenter.getInstanceGeneralPresenter().setSelectedVehicleId(selectedVehicleIdNEW);
                    vehicle2 = GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(selectedVehicleIdNEW);
                    if(vehicle2 != null) {
                        if (NetworkUtils.getInstance().isInternetAvailable()) {
                            // A position command is cached and the host is asked to refresh. The
                            // button then spins while checkCommandResult follows the command for
                            // this vehicle.
                            Command command = Command.createPositionCommandForCache(selectedVehicleIdNEW);
                            Command.addCommandToCache(command);
                            iCommandVehicleMLP.getRefreshPosition(vehicle2);

                            btnRefresh = (ImageView) v;
                            UI_Util_Interface.startAnimationImageView(btnRefresh, activity);
                            UI_Util_Interface.checkCommandResult(activity, vehicle2, btnRefresh);
                        } else {
                            UiUtil.showToastWithInternetConnectionProblem(getActivity());
                            // Returns without invalidateViews, so the rows are not redrawn when
                            // there is no connection.
                            return;
                        }
                    }
                }
                // Redraws the visible rows so they show the new selection or refresh state without
                // a new query.
                listView.invalidateViews();
                break;

                case R.id.btn_goToMap:
                    appFragmentChange.callOpenMapFragment(null);
                    break;
                case R.id.btn_edit_group:
                    appFragmentChange.callOpenGroupVehiclesFragment();
                    break;

            }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Destroys only the unfiltered list loader; the filter and count loaders are left to the
        // LoaderManager.
        getLoaderManager().destroyLoader(LOADER_ID_VEHICLES);
    }


    /**
     * Shows All as the chosen segment (white text, filled left drawable) and the other two as
     * unselected, then reloads with no status clause. It does nothing before attach, when mContext
     * is null.
     */
    public void btnAll(){
        if(mContext !=null) {

            if (btnAll != null) {
                btnAll.setTextColor(ContextCompat.getColor(mContext, R.color.MTS_White));
            }
            if (btnOnline != null) {
                btnOnline.setTextColor(ContextCompat.getColor(mContext, R.color.MTSColor));
            }
            if (btnOffline != null) {
                btnOffline.setTextColor(ContextCompat.getColor(mContext, R.color.MTSColor));
            }

            // Context.getDrawable exists from API 21. API 16 to 20 use ContextCompat with
            // setBackground, and older systems need setBackgroundDrawable because setBackground
            // was added in API 16.
            if (Build.VERSION.SDK_INT >= 21) {
                btnAll.setBackground(
                        mContext.getDrawable(R.drawable.round_custom_corner_button_left_fill));
                btnOnline.setBackground(
                        mContext.getDrawable(R.drawable.round_custom_button));
                btnOffline.setBackground(
                        mContext.getDrawable(R.drawable.round_custom_corner_button_right));
            } else if (Build.VERSION.SDK_INT >= 16) {
                btnAll.setBackground(
                        ContextCompat.getDrawable(mContext, R.drawable.round_custom_corner_button_left_fill));
                btnOnline.setBackground(
                        ContextCompat.getDrawable(mContext, R.drawable.round_custom_button));
                btnOffline.setBackground(
                        ContextCompat.getDrawable(mContext, R.drawable.round_custom_corner_button_right));

            } else {
                btnAll.setBackgroundDrawable(
                        ContextCompat.getDrawable(mContext, R.drawable.round_custom_corner_button_left_fill));
                btnOnline.setBackgroundDrawable(
                        ContextCompat.getDrawable(mContext, R.drawable.round_custom_button));
                btnOffline.setBackgroundDrawable(
                        ContextCompat.getDrawable(mContext, R.drawable.round_custom_corner_button_right));
            }

            // The status is set before the restart because onCreateLoader reads it when it builds
            // the selection.
            onlinestatus = null;
            getLoaderManager().restartLoader(LOADER_ID_VEHICLES_FILTER, null, this);
        }
    }

    /**
     * The same steps as btnAll, except Online gets the white text and the filled middle drawable.
     */
    public void btnOnline(){
        if(mContext !=null) {

            if (btnAll != null) {
                btnAll.setTextColor(ContextCompat.getColor(mContext, R.color.MTSColor));
            }
            if (btnOnline != null) {
                btnOnline.setTextColor(ContextCompat.getColor(mContext, R.color.MTS_White));
            }
            if (btnOffline != null) {
                btnOffline.setTextColor(ContextCompat.getColor(mContext, R.color.MTSColor));
            }

            if (Build.VERSION.SDK_INT >= 21) {
                btnAll.setBackground(
                        mContext.getDrawable(R.drawable.round_custom_corner_button_left));
                btnOnline.setBackground(
                        mContext.getDrawable(R.drawable.round_custom_button_fill));
                btnOffline.setBackground(
                        mContext.getDrawable(R.drawable.round_custom_corner_button_right));
            } else if (Build.VERSION.SDK_INT >= 16) {
                btnAll.setBackground(
                        ContextCompat.getDrawable(mContext, R.drawable.round_custom_corner_button_left));
                btnOnline.setBackground(
                        ContextCompat.getDrawable(mContext, R.drawable.round_custom_button_fill));
                btnOffline.setBackground(
                        ContextCompat.getDrawable(mContext, R.drawable.round_custom_corner_button_right));

            } else {
                btnAll.setBackgroundDrawable(
                        ContextCompat.getDrawable(mContext, R.drawable.round_custom_corner_button_left));
                btnOnline.setBackgroundDrawable(
                        ContextCompat.getDrawable(mContext, R.drawable.round_custom_button_fill));
                btnOffline.setBackgroundDrawable(
                        ContextCompat.getDrawable(mContext, R.drawable.round_custom_corner_button_right));
            }

            // Makes the next filter query keep only rows with onlineStatus=6.
            onlinestatus = Vehicle.OnlineStatus.Online;
            getLoaderManager().restartLoader(LOADER_ID_VEHICLES_FILTER, null, this);
        }
    }

    /**
     * The same steps as btnAll, except Offline gets the white text and the filled right drawable.
     */
    public void btnOffline(){
        if(mContext !=null) {

            if (btnAll != null) {
                btnAll.setTextColor(ContextCompat.getColor(mContext, R.color.MTSColor));
            }
            if (btnOnline != null) {
                btnOnline.setTextColor(ContextCompat.getColor(mContext, R.color.MTSColor));
            }
            if (btnOffline != null) {
                btnOffline.setTextColor(ContextCompat.getColor(mContext, R.color.MTS_White));
            }

            if (Build.VERSION.SDK_INT >= 21) {
                btnAll.setBackground(
                        mContext.getDrawable(R.drawable.round_custom_corner_button_left));
                btnOnline.setBackground(
                        mContext.getDrawable(R.drawable.round_custom_button));
                btnOffline.setBackground(
                        mContext.getDrawable(R.drawable.round_custom_corner_button_right_fill));
            } else if (Build.VERSION.SDK_INT >= 16) {
                btnAll.setBackground(
                        ContextCompat.getDrawable(mContext, R.drawable.round_custom_corner_button_left));
                btnOnline.setBackground(
                        ContextCompat.getDrawable(mContext, R.drawable.round_custom_button));
                btnOffline.setBackground(
                        ContextCompat.getDrawable(mContext, R.drawable.round_custom_corner_button_right_fill));

            } else {
                btnAll.setBackgroundDrawable(
                        ContextCompat.getDrawable(mContext, R.drawable.round_custom_corner_button_left));
                btnOnline.setBackgroundDrawable(
                        ContextCompat.getDrawable(mContext, R.drawable.round_custom_button));
                btnOffline.setBackgroundDrawable(
                        ContextCompat.getDrawable(mContext, R.drawable.round_custom_corner_button_right_fill));
            }

            // Makes the next filter query keep only rows with onlineStatus!=6.
            onlinestatus = Vehicle.OnlineStatus.Offline;
            getLoaderManager().restartLoader(LOADER_ID_VEHICLES_FILTER, null, this);
        }
    }


    /**
     * Appends each total in parentheses to its label. For example, with counts 10, 4 and 6, the
     * online button reads its label followed by "(4)".
     */
    private void getStatusCountVehicles(){

        String text_all = mContext.getResources().getString(R.string.btn_vehicles_all) + "(" + allVehicle + ")";
        String text_online = mContext.getResources().getString(R.string.btn_vehicles_online) + "(" + onlineVehicle + ")";
        String text_offline = mContext.getResources().getString(R.string.btn_vehicles_offline) + "(" + offlineVehicle + ")";

        btnAll.setText(text_all);
        btnOnline.setText(text_online);
        btnOffline.setText(text_offline);
    }

    @Override
    public void update(Observable o, Object arg) {
    }
}
