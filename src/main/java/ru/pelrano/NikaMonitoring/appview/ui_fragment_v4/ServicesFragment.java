/*
 * Shows the billing services of the vehicle marked as the current user. On attach it keeps the
 * host activity as an I_CallAppFragments for navigation. onCreateView hides the title block,
 * starts a CursorLoader for vehicles with is_current_user = 1, and sets up the toolbar. When the
 * load finishes, a Vehicle is built from the first row, and its billings and name fill the list
 * and the header. A back click asks the host to open the map fragment.
 */
package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.adapters.ServicesVehicleFragmentVehicleAdapter;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CallAppFragments;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.database.DatabaseHelper;
import ru.pelrano.NikaMonitoring.controller.provider.NikaProvider;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;

/**
 * The host activity must implement I_CallAppFragments, or the cast in onAttachToContext throws
 * ClassCastException.
 */
public class ServicesFragment extends BaseCustomFragment implements View.OnClickListener,
LoaderManager.LoaderCallbacks<Cursor> {

    /*** КОНСТАНТЫ и ЕННУМ */
    private final int LOADER_CURRENT_VEHICLES_FROM_DB = 2001;

    /*** VAR *************************/
    private Activity activity;
    /**
     * Host activity used to open the map fragment on back.
     */
    private I_CallAppFragments appFragmentChange;

    /*** VIEW *************************/

    private TextView tvTitleFargmentService;
    private ImageView btnBack;
    private TextView nameCurrentVehicle;
    private ListView lvListServices;
    RelativeLayout rlBlockTitleFragmentServices;

    Context context;

    /**
     * From API 23 on, the framework calls both onAttach overloads; the SDK check in the Activity
     * overload keeps onAttachToContext from running twice there, while older versions call only
     * the Activity overload.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    /**
     * Requires that the context be an Activity; a plain Context makes the cast fail.
     */
    protected void onAttachToContext(Context context) {
        this.context = context;
        activity = (Activity) context;
        appFragmentChange = (I_CallAppFragments) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** ---------- Вызван вначале **/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewFlagmnet = inflater.inflate(R.layout.fragment_services_current_user, container, false);
        // Replaced by the application context, which the list adapter later receives.
        context = activity.getApplicationContext();

        rlBlockTitleFragmentServices = (RelativeLayout) viewFlagmnet.findViewById(R.id.rl_block__title_fragment_services);
        // The title block is hidden for good; nothing shown makes it visible again.
        rlBlockTitleFragmentServices.setVisibility(View.GONE);

        nameCurrentVehicle = (TextView) viewFlagmnet.findViewById(R.id.name_current_vehicle);
        lvListServices = (ListView)  viewFlagmnet.findViewById(R.id.list_services);

        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular() != null) {
            nameCurrentVehicle.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        // Starts the query before the toolbar is set up; the list is filled later, when
        // onLoadFinished runs.
        getVehicleCurrentUserFromDB_Loader();
        ToolbarButtonSettings.getInstance().setToolbarServiceFragment();
        ToolbarButtonSettings.getInstance().setTitleTextSetCenter();

        return viewFlagmnet;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Records this fragment as the last one opened in a shared static field each time it
        // starts.
        UIConstantsVariables.keyLastFragment = UIConstantsVariables.FragmentOpened_ServiceFragment;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }


    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Only btn_back does anything: it opens the map; other view ids are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                goToMap();
                break;
            default:
                break;
        }
    }


        /**
         * Only loader id 2001 is handled. It queries vehicles with sections, filtered by the
         * literal selection is_current_user = 1, with no arguments and no sort order.
         */
        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            switch (id) {
                case LOADER_CURRENT_VEHICLES_FROM_DB:
                    return new CursorLoader(getActivity(),
                            NikaProvider.VEHICLES_WITH_SECTIONS_CONTENT_URI, DatabaseHelper.VEHICLES_PROJECTION,
                            "(is_current_user = 1)", null,
                            null);
                default:
                    return null;
            }
        }

        @Override
        public void onLoadFinished(Loader loader, Cursor cursor) {
            int loader_id = loader.getId();
            if (loader_id == LOADER_CURRENT_VEHICLES_FROM_DB) {
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    Vehicle vehicleCurrentUserInFragmentService = new Vehicle(cursor);
                    handleUICurrentUserServices(vehicleCurrentUserInFragmentService);
                }
            }
        }

    /**
     * Nothing to clear: the cursor is not kept, because the adapter gets the Vehicle's billings
     * rather than the cursor.
     */
    @Override
    public void onLoaderReset(Loader loader) {

    }
/** ---------- Главный метод работы Fragment**/
    private void handleUICurrentUserServices(Vehicle  vehicleCurrentUserInFragmentService) {
        // Built from the billings of the loaded Vehicle; a new adapter replaces the old one on
        // each load.
        ServicesVehicleFragmentVehicleAdapter adapterServises =
                new ServicesVehicleFragmentVehicleAdapter(context, vehicleCurrentUserInFragmentService.getBillings());

        lvListServices.setAdapter(adapterServises);
        // Passes the default_me resource string into getName along with the vehicle.
        String name = vehicleCurrentUserInFragmentService.getName(getResources().getString(R.string.default_me));
        nameCurrentVehicle.setText(name);
    }

    private void getVehicleCurrentUserFromDB_Loader() {
        // restartLoader discards any earlier loader with this id, so each new view runs a fresh
        // query.
        getLoaderManager().restartLoader(LOADER_CURRENT_VEHICLES_FROM_DB, null, this);

    }
    private void goToMap() {
        // Opens the map through the host, passing null as the argument.
        appFragmentChange.callOpenMapFragment(null);
    }

    /**
     * Does the same as the btn_back case in onClick: it opens the map through the host with null.
     */
    View.OnClickListener btnBackListener = new View.OnClickListener()
    {
    @Override
    public void onClick(View v)
    {
        appFragmentChange.callOpenMapFragment(null);
    }};


}
