/*
 * Lists geozones in a RecyclerView with a search box, and turns card taps into moves to the map
 * screen. A plain tap selects the zone and opens the map. Edit opens the map and hands the zone to
 * the map fragment. Delete asks for confirmation, then removes the zone locally and starts a
 * server delete. Data arrives as Observer notifications from GeneralPresenter: onStart registers
 * the fragment and asks the host activity to load from the local database. Each Geozone
 * notification then replaces geozonesList from the presenter and redraws it with the current
 * filter. The host activity must implement I_CreateLoaders, I_ManageFragments and
 * I_CallAppFragments.
 */
package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.GeneralPresenter;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CallAppFragments;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CreateLoaders;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_ManageFragments;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.MessageMethodClass;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.model_db.Geozone;

/**
 * Also acts as the adapter's card listener, so all three card actions end up in this class.
 */
public class GeozoneListRecyclerFragment extends BaseCustomFragment implements Observer, GeozoneItemAdapter.OnCardClickListner{
    RecyclerView recyclerViewList;
    /**
     * Null until the first Geozone notification. Filtering and display both treat null as an empty
     * list.
     */
    ArrayList<Geozone> geozonesList = null;

    GeozoneItemAdapter geozoneItemAdapter;
    Context context;
    Activity activity;

    /**
     * Null means no filter. Empty query text is normalised to null before it is compared.
     */
    private String mCurFilter;
    private I_CreateLoaders iCreateLoaders;

    private I_ManageFragments iManageFragments;
    private I_CallAppFragments appFragmentChange;

    private ImageView btnBack;
    private TextView tvTitleGeozone;
    private Button btnAddGeozoneOnMap;
    private RelativeLayout rlTitleMenu;
    SearchView searchViewGeozone;

    private SearchView.OnQueryTextListener searchGeozoneList = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Both "" and null become null, so clearing an already empty box does nothing. Typing
            // "ab" and then "abc" filters again, while the same text twice does not.
            String newFilter = !TextUtils.isEmpty(newText) ? newText : null;
            // Don't do anything if the filter hasn't actually changed.
            if (mCurFilter == null && newFilter == null) {
                return true;
            }
            if (mCurFilter != null && mCurFilter.equals(newFilter)) {
                return true;
            }
            mCurFilter = newFilter;
            setFilterAndShowFilteredGeozoned(mCurFilter);
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Filtering already runs on every change. Returning true marks the submit as handled,
            // so SearchView takes no default action.
            return true;
        }
    };

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 the context is set up from here instead
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    protected void onAttachToContext(Context context) {
        // Each cast throws ClassCastException if the host activity lacks that interface.
        activity = (Activity) context;
        this.context = context;
        iCreateLoaders = (I_CreateLoaders)activity;
        iManageFragments = (I_ManageFragments)activity;
        appFragmentChange = (I_CallAppFragments)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is already set here, because attach runs before onCreate.
        ToolbarButtonSettings.getInstance().getTextViewTitleTextToolbar().setText(context.getResources().getString(R.string.screen_geozones));
        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_geozones_list, container, false);

        prepareProgressDialog(context);

        rlTitleMenu = (RelativeLayout) view.findViewById(R.id.rl_title_menu_geozone);
        btnBack = (ImageView) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBackToMap();
            }
        });

        tvTitleGeozone = (TextView) view.findViewById(R.id.tv_title_geozone);
        tvTitleGeozone.setText(context.getResources().getString(R.string.screen_geozones));
        rlTitleMenu.setVisibility(View.GONE);

        recyclerViewList = (RecyclerView) view.findViewById(R.id.lv_geozone_list);

        // Changes to the content never resize the RecyclerView, so it can skip measuring itself
        // again.
        recyclerViewList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerViewList.setLayoutManager(layoutManager);

        searchViewGeozone = (SearchView) view.findViewById(R.id.sw_search_list_geozone);
        searchViewGeozone.setVisibility(View.VISIBLE);
        searchViewGeozone.setOnQueryTextListener(searchGeozoneList);
        changeSearchViewTextColor(searchViewGeozone);
        // Clears any query left from an earlier view. The listener is already attached, so the
        // clear also passes through onQueryTextChange.
        if (!TextUtils.isEmpty(searchViewGeozone.getQuery())) {
            searchViewGeozone.setQuery(null, true);
            mCurFilter = null;
        }

        // Like the back button, the add button only opens the map fragment.
        btnAddGeozoneOnMap = (Button) view.findViewById(R.id.btn_addGeozoneOnMap);
        btnAddGeozoneOnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBackToMap();
            }
        });

        if(FontManagerCustom.instanceFontManagerCustom().getFontSoftBold()!=null){
            tvTitleGeozone.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnAddGeozoneOnMap.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        // ToolbarButtonSettings is a shared singleton, so each screen sets up the toolbar for
        // itself when its view is created.
        ToolbarButtonSettings.getInstance().setToolbarGeozoneListRecyclerFragment();
        ToolbarButtonSettings.getInstance().setTitleTextMargin(5);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Records this screen as the last fragment opened.
        UIConstantsVariables.keyLastFragment = UIConstantsVariables.FragmentOpened_GeozoneListRecyclerFragment;
        // Registered in onStart and removed in onStop, so updates keep arriving across a pause and
        // resume.
        GeneralPresenter.getInstanceGeneralPresenter().addObserver(this);
        // The list fills only when update receives a Geozone notification. Until then the
        // RecyclerView has no adapter.
        loaderGeozone();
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
    public void onStop() {
        super.onStop();
        // Paired with addObserver in onStart, so a stopped fragment gets no notifications.
        GeneralPresenter.getInstanceGeneralPresenter().deleteObserver(this);
    }

    /**
     * Null or empty shows the full list. Otherwise names are matched case-insensitively by prefix:
     * "Ba" matches "base" and "BAY" but not "Abba".
     */
    public void setFilterAndShowFilteredGeozoned(String filter) {
        if (filter == null || filter.equals("")) {
            showListGeozones(geozonesList);
        } else {
            int filterLength = filter.length();
            ArrayList<Geozone> filterGeozonesList = new ArrayList<>();
            // Before the first load completes geozonesList is null and the result is empty.
            for (Geozone geozone : geozonesList != null ? geozonesList : new ArrayList<Geozone>()) {
                Boolean flagMach = false;
                String geozoneName = geozone.getName().toLowerCase();
                String geozoneNameFilter = filter.toLowerCase();
                if (geozoneName.startsWith(geozoneNameFilter)) {
                    flagMach = true;
                }

                if (flagMach == true) {
                    filterGeozonesList.add(geozone);
                }
            }
            showListGeozones(filterGeozonesList);
        }
    }

    /**
     * Set after a confirmed delete. The next Geozone notification reads it and clears it.
     */
    boolean delGeozoneProccess = false;
    private void loaderGeozone() {
        // The result comes back later through update, not as a return value.
        iCreateLoaders.loaderStart_downloadFromLocalDbGeozone();
    }

    public void delGeozone(Geozone geozone) {
        deleteGeozone(context, geozone);
    }

    public void editGeozone(Geozone geozone) {
        // No selection: the map's highlight would look for the zone that the edit takes off the list.
        GeneralPresenter.getInstanceGeneralPresenter().setSelectedGeozoneId(-1);
        // The map fragment is looked up by the tag "map" right after this call.
        // callOpenMapFragment must leave it findable under that tag before it returns.
        appFragmentChange.callOpenMapFragment(null);
        ((FragmentGoogleMapV4) getFragmentManager().findFragmentByTag("map")).editGeozone(geozone);
    }

    public void getBackToMap() {
        appFragmentChange.callOpenMapFragment(null);
    }

    /**
     * Walks the SearchView tree depth-first and makes every TextView black, including the query
     * field. A TextView ends the recursion because it has no children.
     */
    private void changeSearchViewTextColor(View view) {
        if (view != null) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(Color.BLACK);
                return;
            } else if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    changeSearchViewTextColor(viewGroup.getChildAt(i));
                }
            }
        }
    }

    /**
     * Uses the Material alert theme on API 21 and later, and the default dialog style on older
     * versions.
     */
    private void deleteGeozone(Context context, final Geozone geozone) {
        AlertDialog.Builder alert;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alert = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            alert = new AlertDialog.Builder(context);
        }

        alert.setTitle(context.getResources().getString(R.string.dialog_alert_title_delete_geozone))
                .setMessage(context.getResources().getString(R.string.dialog_alert_text_message_geozone))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    // Removes the zone locally and starts the server delete, then sends the update
                    // notice. The flag makes the next notification hide the message block.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        loaderDeleteGeozone(geozone);
                        MessageMethodClass.intentSendInformUpdatingData();
                        delGeozoneProccess = true;
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    // Cancelling only closes the dialog. The list stays unchanged.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // close dialog
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private void loaderDeleteGeozone(Geozone geozone){
        // ArrayList.remove(Object) drops the first equal element and does nothing if there is
        // none. The list is then published to the shared constant before the server delete starts.
        geozonesList.remove(geozone);
        UIConstantsVariables.GEOZONES_ARRAY_LIST = geozonesList;
        iCreateLoaders.loaderStart_deleteGeozoneFromServer(geozone);
    }

    /**
     * Builds a new adapter each time instead of updating the old one. Null becomes an empty list,
     * so the adapter always gets a list.
     */
    private void showListGeozones(ArrayList<Geozone> geozonesList) {
        if (geozonesList != null) {
            geozoneItemAdapter = new GeozoneItemAdapter(context, geozonesList, activity);
            geozoneItemAdapter.setOnCardClickListner(this);
            recyclerViewList.setAdapter(geozoneItemAdapter);
        } else {
            ArrayList<Geozone> geozones = new ArrayList<Geozone>();
            geozoneItemAdapter = new GeozoneItemAdapter(context, geozones, activity);
            geozoneItemAdapter.setOnCardClickListner(this);
            recyclerViewList.setAdapter(geozoneItemAdapter);
        }

    }

    public void showGeozoneOnMapFromGLF(Geozone geozone) {
        // Selects the zone's id so the map can highlight it. This contrasts with the -1 set before
        // an edit.
        GeneralPresenter.getInstanceGeneralPresenter().setSelectedGeozoneId(geozone.getId());
        appFragmentChange.callOpenMapFragment(null);
    }

    /**
     * The card callbacks ignore position and act only on the geozone passed in.
     */
    @Override
    public void OnCardClicked(int position, Geozone geozone) {
        showGeozoneOnMapFromGLF(geozone);
    }

    @Override
    public void OnCardClickedEdit(int position, Geozone geozone) {
        editGeozone(geozone);
    }

    @Override
    public void OnCardClickedDelete(int position, Geozone geozone) {
        delGeozone(geozone);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.geozones_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_back) {
            getBackToMap();
        }

        // Returns true for every item, so no menu selection goes on to other handlers.
        return true;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only Geozone payloads from GeneralPresenter refresh the list; the list is reloaded from
        // the presenter and the active search filter is reapplied.
        if (observable instanceof GeneralPresenter) {
            if (data instanceof Geozone) {
                // The first Geozone notification after a confirmed delete hides the message block
                // and clears the flag.
                if(delGeozoneProccess == true) {
                    MessageMethodClass.intentSendInformHideMessageBlock();
                    delGeozoneProccess = false;
                }
                // Replaces the list with the presenter's copy. The filter then redraws it, or
                // shows this list as is when no filter is active.
                geozonesList = GeneralPresenter.getInstanceGeneralPresenter().getListGeozones();
                setFilterAndShowFilteredGeozoned(mCurFilter);
            }
        }
    }
}
