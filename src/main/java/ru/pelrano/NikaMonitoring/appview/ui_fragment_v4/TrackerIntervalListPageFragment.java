/*
 * Lists the tracker time intervals kept in settings and sends the user either to an interval
 * editor or back to the screen that opened this page. On attach the host activity is cast to the
 * navigation interfaces. onCreateView inflates the layout, wires the shared toolbar buttons and
 * fills the adapter, and onResume refills it. A row tap or the add button builds a bundle holding
 * the chosen interval as JSON plus the caller type taken from the incoming arguments. Back
 * navigation reads that same caller type to choose between the map and vehicle details.
 */
package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.adapters.TrackerIntervalListAdapter;
import ru.pelrano.NikaMonitoring.appview.menubutton.BackObject;
import ru.pelrano.NikaMonitoring.appview.menubutton.StackBackObject;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CallAppFragments;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CreateLoaders;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.tracker.TrackerSettings;
import ru.pelrano.NikaMonitoring.model.models.TrackerInterval;
import ru.pelrano.NikaMonitoring.model.models.TrackerIntervalList;

/**
 * Acts as its own click listener so the two in-layout image buttons share the switch in onClick.
 */
public class TrackerIntervalListPageFragment extends BaseUtilFragment implements View.OnClickListener {

    private RelativeLayout rlTitleEditVehicleMenu;
    private ListView listView;
    private ImageView btnBackVehicleFragment;
    private ImageView btnAddInterval;

    private TrackerIntervalListAdapter mAdapter;

    /**
     * Taken from getArguments() in onCreateView and may be null; both back navigation and bundle
     * building check for that before reading it.
     */
    private Bundle incomeBundle;
    private I_CreateLoaders iCreateLoaders;
    private I_CallAppFragments appFragmentChange;

    //bundle that carries the selected interval as JSON to the interval fragment
    Bundle bundleTrackerIntervalFragment;
    /**
     * Set in onAttachToContext, while context is set later in onCreateView to the application
     * context.
     */
    Activity activity;
    Context context;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        //before API 23 onAttach(Context) is not called
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /**
     * Casts the host to both interfaces, so a host that lacks either one throws ClassCastException
     * at attach time rather than at the first navigation.
     */
    protected void onAttachToContext(Context context) {
        activity = (Activity) context;
        iCreateLoaders = (I_CreateLoaders) activity;
        appFragmentChange = (I_CallAppFragments) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance and reused by every bundle build, so each build
        // overwrites the same two keys instead of adding new ones.
        bundleTrackerIntervalFragment = new Bundle();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        incomeBundle = getArguments();
        context = getActivity().getApplicationContext();

        View view = inflater.inflate(R.layout.fragment_tracker_interval_list_page, container, false);

        btnBackVehicleFragment = (ImageView) view.findViewById(R.id.btn_back_vehicle_fragment);
        btnBackVehicleFragment.setOnClickListener(this);
        // The layout buttons keep their listeners but stay hidden; the toolbar buttons wired below
        // run the same actions.
        btnBackVehicleFragment.setVisibility(View.GONE);

        btnAddInterval = (ImageView) view.findViewById(R.id.btn_add_interval_tracker);
        btnAddInterval.setOnClickListener(this);
        btnAddInterval.setVisibility(View.GONE);

        rlTitleEditVehicleMenu = (RelativeLayout) view.findViewById(R.id.rl_title_edit_vehicle_menu);

        // The toolbar is a shared singleton, so its listeners are reassigned every time this view
        // is created, which points them at this fragment instance.
        ToolbarButtonSettings.getInstance().setToolbarTrackerIntervalListPageFragment();
        //Toolbar events for back button
        ToolbarButtonSettings.getInstance().getViewBtnBackLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBackToVehicleFragment();
            }
        });
        //Toolbar events for add button
        ToolbarButtonSettings.getInstance().getViewBtnAddItemButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addInterval();
            }
        });
        //Set the text from the center
        ToolbarButtonSettings.getInstance().setTitleTextSetCenter();

        listView = (ListView) view.findViewById(R.id.lv_tracker_interval);

        // The adapter must exist before updateList, which clears it and refills it.
        mAdapter = new TrackerIntervalListAdapter(getActivity());
        listView.setAdapter(mAdapter);
        updateList();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                appFragmentChange.callOpenTrackerTimeIntervalFragment(getBundleForTrackerIntervalFragment(position));
            }
        });


        return view;
    }

    /**
     * A negative position means a new interval: addInterval passes -1 and gets the default
     * interval from TrackerSettings, while tapping row 2 replaces that default with adapter item
     * 2.
     */
    private Bundle getBundleForTrackerIntervalFragment(int position) {
        TrackerInterval trackerInterval = TrackerSettings.getDefaultTrackerInterval(getActivity());
        if (position >= 0) {
            trackerInterval = mAdapter.getItem(position);
        }

        // The interval travels as a JSON string made by the shared Gson instance and is stored
        // under this key as a Serializable.
        bundleTrackerIntervalFragment.putSerializable("TrackerIntervalBandle", AppSettings.getGson().toJson(trackerInterval));
        // Without arguments, as in getBackToVehicleFragment, or without the key, the type falls
        // back to -1 and is passed on as is.
        int typeFragmentFrom = incomeBundle != null ? incomeBundle.getInt("bundle_type_fragment_from", -1) : -1;
        bundleTrackerIntervalFragment.putInt("bundle_type_fragment_from", typeFragmentFrom);
        return bundleTrackerIntervalFragment;
    }

    /**
     * Pairs whatever fragment now fills the main container with the destination and pushes the
     * pair onto the shared back stack.
     */
    private void save_to_stack_fragment(Fragment fragment_to) {
        BackObject backObject = new BackObject(getFragmentManager().findFragmentById(R.id.main_fragment_container), fragment_to);
        StackBackObject.getInstance().addElement(backObject);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Records this page in a shared static as the last opened fragment.
        UIConstantsVariables.keyLastFragment = UIConstantsVariables.FragmentOpened_TrackerIntervalListPageFragment;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from settings each time the page returns to the foreground, so intervals saved
        // in the editor show up; the check skips the reload when no adapter has been built.
        if (mAdapter != null) {
            updateList();
        }
    }

    public void onPause() {
        super.onPause();
    }


    /**
     * Replaces the adapter contents with every stored interval in stored order; an empty stored
     * list leaves the list view empty.
     */
    public void updateList() {
        TrackerIntervalList trackerIntervalList = TrackerSettings.getTrackerIntervalList(getActivity());

        mAdapter.clear();
        for (TrackerInterval trackerInterval : trackerIntervalList.getItems()) {
            mAdapter.add(trackerInterval);
        }
    }

    /**
     * A page with no arguments goes to the map. The map caller type also goes to the map, and any
     * other type, including the -1 fallback, returns to vehicle details with the incoming bundle
     * unchanged.
     */
    public void getBackToVehicleFragment() {
        if (incomeBundle == null) {
            appFragmentChange.callOpenMapFragment(null);
            return;
        }
        int type_fragment_from = incomeBundle.getInt("bundle_type_fragment_from", -1);

        if (type_fragment_from == UIConstantsVariables.FRAGMENT_TYPE_FROM_CALL_TIME_INTERVAL_FROM_MAP) {//send to map fragment
            appFragmentChange.callOpenMapFragment(null);
        } else {
            appFragmentChange.callBackToVehicleDetailsFragment(incomeBundle);
        }
    }

    public void addInterval() {
        appFragmentChange.callOpenTrackerTimeIntervalFragment(getBundleForTrackerIntervalFragment(-1));
    }

    /**
     * Ids other than the two layout buttons fall through and do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back_vehicle_fragment:
                getBackToVehicleFragment();
                break;
            case R.id.btn_add_interval_tracker:
                addInterval();
                break;
        }
    }


}
