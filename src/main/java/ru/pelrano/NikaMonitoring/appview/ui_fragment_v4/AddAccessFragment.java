/*
 * Lists device contacts to whom the user can grant access to the vehicle given in the arguments,
 * filtered by search text. Contacts are left out when their phone already has access (passed under
 * PHONES) or belongs to one of the user's own vehicles, which a vehicles cursor loader supplies.
 * onCreateView reads the arguments, wires buttons on the shared ToolbarButtonSettings toolbar,
 * fills the list once and starts the loader; onLoadFinished rebuilds the owner phone set and
 * refills. Tapping a row's add button calls FriendsManager.executeAddPersonAccess with the phone
 * tag and vehicleId. FriendsManager results reach update() only between onStart and onStop and are
 * shown as toasts.
 */
package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.adapters.AddAccessAdapter;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CallAppFragments;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CreateLoaders;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.database.DatabaseHelper;
import ru.pelrano.NikaMonitoring.controller.loader.LoadFriendListener;
import ru.pelrano.NikaMonitoring.controller.managers.ContactsManager;
import ru.pelrano.NikaMonitoring.controller.managers.FriendsManager;
import ru.pelrano.NikaMonitoring.controller.provider.NikaProvider;
import ru.pelrano.NikaMonitoring.controller.util.Utils;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;
import ru.pelrano.NikaMonitoring.model.models.DeviceContact;

/**
 * Fragment for adding access for new friends
 */
public class AddAccessFragment extends BaseUtilFragment implements  SearchView.OnQueryTextListener,  FriendsManager.FriendsObserver , View.OnClickListener , LoadFriendListener,

        LoaderManager.LoaderCallbacks<Cursor>{

    /**
     * event result to display
     */
    public static final String ACCESS_GRANTED_AND_WAITING_FOR_APP_ON_FRIEND_DEVICE = "AccessGrantedAndWaitingForAppOnFriendDevice";
    /**
     * The identifier for the task loader data to load.
     */
    private static final int LOADER_ID_VEHICLES = 0;
    /**
     * Created lazily by fillContacts when the first contact passes every check, so it stays null
     * while the list is empty and every caller null-checks it.
     */
    private BaseAdapter adapter;

    /**
     * Argument key for the phones that already have access; they are cleaned with
     * Utils.getCleanedPhoneNumber before being stored, so comparisons always use the cleaned form.
     */
    public static final String PHONES = "phones";
    /**
     * view content
     */
    private ListView lv;
    private SearchView searchView;
    private ImageView ivBtnBack;
    private ImageView ivBtnMap;
    private RelativeLayout rlBlockManageTitle;

    /**
     * Both callbacks are the host activity itself, cast in onAttachToContext.
     */
    private  I_CreateLoaders iCreateLoaders;
    private I_CallAppFragments appFragmentChange;

    /**
     * Set in onCreateView to the application context, which is used for toasts, color lookup and
     * the CursorLoader.
     */
    Context context;
    Activity activity;

    /**
     *   Filtered data
     */
    private List<DeviceContact> filteredData;

    /**
     *   Owner contact set
     */
    private Set<String> mOwnerVehiclePhones = new HashSet<String>();

    /**
     *   Access contact set
     */
    private Set<String> mPhonesWithAccess;

    /**
     * vehicle id
     */
    private int vehicleId  = -1;
    /**
     * Read from the "bundle_type_fragment_from" argument; -1 when the argument is absent.
     */
    private  int  number_fragment_call_from = -1;

    /**
     * Kept unchanged so the back action can hand the same arguments to the vehicle details screen.
     */
    private Bundle incomeBundle;

    /**
     * Delay in milliseconds for reloading friends.
     */
    private static final int LOAD_FRIENDS_DELAY = 10 * 1000;

    /**
     *
     * constructor
     */
    public AddAccessFragment() {
    }
    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        // Both attach overloads funnel into onAttachToContext so the activity and callbacks are
        // set however the framework attaches.
        onAttachToContext(context);
    }

    /**
     * Fix for the API < M.
     */
    @Override
    public final void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Only below API M does this overload set up the fields; from M on the Context overload
        // does it, which keeps onAttachToContext from running twice where both overloads are
        // called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    /**
     * Convert the parent activity context to the appropriate one.
     *
     * @param context
     *            The parent activity context.
     */
    protected void onAttachToContext(final Context context) {
        // The host activity must implement I_CreateLoaders and I_CallAppFragments, or these casts
        // throw ClassCastException.
        activity = (Activity) context;
        iCreateLoaders = (I_CreateLoaders) activity;
        appFragmentChange = (I_CallAppFragments) activity;

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        incomeBundle = this.getArguments();
        View view = inflater.inflate(R.layout.fragment_new_friend,
                container, false);
        // The application context outlives this fragment's view.
        context = getActivity().getApplicationContext();

        // The toolbar is a shared singleton; this screen reconfigures it here and
        // getVehicleFragment restores the vehicle layout when leaving.
        ToolbarButtonSettings.getInstance().setToolbarAddAccessFragment();
        ToolbarButtonSettings.getInstance().setTitleTextSetCenter();

        rlBlockManageTitle = (RelativeLayout) view.findViewById(R.id.rl_block_manage_title);
        rlBlockManageTitle.setVisibility(View.GONE);

        ivBtnBack = (ImageView) view.findViewById(R.id.btn_back);
        ivBtnBack.setVisibility(View.GONE);

        ivBtnMap = (ImageView) view.findViewById(R.id.btn_map);
        ivBtnMap.setVisibility(View.GONE);


        // need this to go back to the vehicle details
        ToolbarButtonSettings.getInstance().getViewBtnBackLeftButton();
        // setOnClickListener replaces any listener an earlier screen put on this shared button.
        ToolbarButtonSettings.getInstance().getViewBtnBackLeftButton().setOnClickListener(new  View.OnClickListener(){

            @Override
            public void onClick(final View v) {
                getVehicleFragment(vehicleId);
            }
        });

        // The search view lives in the toolbar, not in this layout; its text is made black by
        // walking its child views.
        searchView = ToolbarButtonSettings.getInstance().getViewSearchViewToolbar();
        changeSearchViewTextColor(searchView);
        searchView.setOnQueryTextListener(this);

        // need this  when close button search view pressed
        View.OnClickListener closeSearchListener = new  View.OnClickListener(){
            @Override
            public void onClick(final View v) {
               searchView.setIconified(true);
               searchView.clearFocus();
               searchView.invalidate();

               // hide keyboard
                Utils.hideKeyboardV4( activity);
            }
        };

        ToolbarButtonSettings.getInstance().setOnCLickCloseButtonSearchView(closeSearchListener);


        // open the map
        ToolbarButtonSettings.getInstance().getViewRightMapButton();
        ToolbarButtonSettings.getInstance().getViewRightMapButton().setOnClickListener(new  View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                appFragmentChange.callOpenMapFragment(null);
             }
        });


        Bundle  bundle = getArguments();
        if (bundle != null) {
            // vehicleId stays -1 when no vehicle is passed, and that value is sent with every
            // add-access request.
            vehicleId = bundle.getInt("vehicle_id", -1);
            number_fragment_call_from = bundle.getInt("bundle_type_fragment_from", -1);
        }


        // An absent or empty list leaves mPhonesWithAccess null, which fillContacts treats as
        // "exclude nothing".
        if (bundle != null && bundle.containsKey(PHONES)) {
            final List<String> phones = bundle.getStringArrayList(PHONES);
            if (phones != null && phones.size() > 0) {
                mPhonesWithAccess = new HashSet<>(phones.size());
                for (final String phone : phones) {
                    mPhonesWithAccess.add(Utils.getCleanedPhoneNumber(phone));
                }
            }
        }
        // The adapter is built around this exact list, so fillContacts clears and refills it in
        // place instead of replacing it.
        filteredData = new ArrayList<>();
        lv = (ListView) view.findViewById(R.id.listView);
        lv.setEmptyView(view.findViewById(R.id.empty_view));

        lv.setBackgroundColor(ContextCompat.getColor(context,
                android.R.color.transparent));

        // This first fill runs before the loader delivers, so mOwnerVehiclePhones is still empty
        // and own-vehicle phones are only dropped once onLoadFinished refills.
        fillContacts(ContactsManager.getInstance().getContactsData(), lastFilter);

        // initLoader reuses a loader already registered under this id and redelivers its last
        // cursor instead of querying again.
        getLoaderManager().initLoader(LOADER_ID_VEHICLES, null, this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so update() runs only while the fragment is
        // started.
        FriendsManager.registerObserver(this);
        // reread friends
        iCreateLoaders.loadFriensaApiServiceConnection(0);

        UIConstantsVariables.keyLastFragment =  UIConstantsVariables.FragmentOpened_AddAccessFragment;

    }

    @Override
    public void onStop() {
        super.onStop();
        FriendsManager.unregisterObserver(this);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        final String projection[] = DatabaseHelper.VEHICLES_PROJECTION;
        CursorLoader loader = null;
        // Only LOADER_ID_VEHICLES is known; any other id returns a null loader.
        switch (loaderId) {
            case LOADER_ID_VEHICLES:
                loader = new CursorLoader(context, NikaProvider.VEHICLES_WITH_SECTIONS_CONTENT_URI, projection, null, null, null);
                break;

            default:
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {

            case LOADER_ID_VEHICLES:
                // Cleared first so a vehicle that is no longer the user's own drops out on each
                // reload.
                mOwnerVehiclePhones.clear();
                if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                    // A redelivered cursor may already sit past its last row; rewinding to -1 lets
                    // moveToNext start at the first row again.
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        final Vehicle vehicle = new Vehicle(cursor);
                        // Only own vehicles with a non-empty owner phone count; the phone is
                        // cleaned to match the form used in fillContacts.
                        if (vehicle.isOwnVehicle && vehicle.ownerPhone != null && vehicle.ownerPhone.length() > 0) {
                            mOwnerVehiclePhones.add(Utils.getCleanedPhoneNumber(vehicle.ownerPhone));
                        }

                    }
                }
                // Refill so contacts whose phone just joined mOwnerVehiclePhones disappear from
                // the list.
                fillContacts(ContactsManager.getInstance().getContactsData(), lastFilter);
                break;

            default:
                break;
        }

    }



    /**
     * The cursor is read fully in onLoadFinished and not held, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * On click method for all elements in the view
     */
    @Override
    public void onClick(final View v) {
        // The adapter receives this fragment as its click listener; each button's tag is read as a
        // phone string.
        switch (v.getId()) {
            case R.id.request_sent_btn:
               // Shows the stored result for the tapped phone again.
               showResult((String) v.getTag());
                break;

            case R.id.mts_contact_btn:
                if (v.getTag() != null) {
                    mOwnerVehiclePhones.contains(v.getTag());
                }
                break;

            case R.id.add_access_btn:
                if (v.getTag() != null) {
                    // The request carries the tapped phone and this screen's vehicleId; the rows
                    // are redrawn right after it is issued.
                    FriendsManager.getInstance().executeAddPersonAccess((String) v.getTag(), vehicleId );
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();

                    }
                    lv.invalidateViews();
                }
                break;

            case R.id.btn_back:

                getVehicleFragment(vehicleId);
                break;

            case R.id.btn_map:
                appFragmentChange.callOpenMapFragment(null);
                break;

            default:
            break;
        }

    }

    @Override
    public void update(final String phone) {
        // Called by FriendsManager with the phone whose request changed; shows its result, then
        // redraws the rows.
        showResult(phone);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        lv.invalidateViews();
    }

    @Override
    public void onFriendsLoaded(Message resultMsg) {
        // Refreshes FriendsManager's friend data, then redraws so rows reflect it.
        FriendsManager.getInstance().updateFriendsData(context);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        lv.invalidateViews();
    }


    /**
     * Depth-first walk: a TextView gets black text and stops there, a ViewGroup recurses into each
     * child, and any other view is ignored.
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
     *  Shows the result of adding access for the phone.
     * @param phone
     */
    private void showResult(String phone) {
        // Nothing is shown when the result holds an API exception; otherwise the known
        // waiting-for-app value gets a fixed string and any other value gets FriendsManager's
        // message. A result must exist for the phone.
        if (FriendsManager.getInstance().getAddingResultByPhone(phone).getApiException() == null) {
            if (FriendsManager.getInstance().getAddingResultByPhone(phone).getData()
                    .equals(ACCESS_GRANTED_AND_WAITING_FOR_APP_ON_FRIEND_DEVICE)) {
                Toast.makeText(context, getString(R.string.message_access_granted_and_waiting_for_app_on_friend_device),    Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, FriendsManager.getInstance().getAddingResultMessageByPhone(phone),    Toast.LENGTH_LONG).show();
            }
        }
    }




    /**
     * Filter and put data into the list.
     *
     * @param contactsData
     *            The contacts to add from.
     * @param filter
     *            The filter to apply.
     */
    private synchronized void fillContacts(final Map<String, DeviceContact> contactsData, final String filter) {
        // Returns when called before onCreateView has created the list.
        if (filteredData == null) {
            return;
        }
        filteredData.clear();

        if (contactsData.size() > 0) {
            for (final DeviceContact deviceContact : contactsData.values()) {
                String displayName = deviceContact.name;

                // Case-insensitive substring match on the name; filter "an" keeps "Anna" and
                // "Ivan", and a null or empty filter keeps every name.
                if (filter != null && filter.length() > 0 && !displayName.toUpperCase().contains(filter.toUpperCase())) {
                    continue;
                }
                String phone = deviceContact.phone;
                // Both sides are cleaned numbers, so formatting differences do not hide an
                // existing grant.
                if (mPhonesWithAccess != null && mPhonesWithAccess.contains(Utils.getCleanedPhoneNumber(phone))) {
                    // We already have access of this phone number
                    continue;
                }
                if (phone != null && mOwnerVehiclePhones.contains(Utils.getCleanedPhoneNumber(phone))) {
                    // This phone belongs to one of the user's own vehicles
                    continue;
                }

                String id = deviceContact.id;
                String thumbUriString = deviceContact.photoThumbnailUri;
                // The list gets a new DeviceContact holding the same id, name, phone and
                // thumbnail.
                filteredData.add(new DeviceContact(id, displayName,  phone, thumbUriString));

                // Built once, bound to filteredData; later fills only mutate that list and notify.
                if (adapter == null) {
                    adapter = new AddAccessAdapter(getActivity(), filteredData, this);
                    lv.setAdapter(adapter);
                }
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();

        }

        // Also redraws the empty view case, where the adapter may still be null.
        lv.invalidateViews();

    }

    /**
     * Last text from the search view, reused when the loader refills so the active filter survives
     * a reload.
     */
    private String lastFilter = null;

    @Override
    public boolean onQueryTextSubmit(String arg0) {
      // Returning false leaves submit handling to the SearchView's default behaviour.
      return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each text change refilters the whole contact map from ContactsManager.
        lastFilter = newText;

        fillContacts(ContactsManager.getInstance().getContactsData(), lastFilter);
        return false;
    }


    private void getVehicleFragment(int  vehicle_id){

        //need to restoring this Toolbar according to vehicle
        ToolbarButtonSettings.getInstance().setToolbarVehicleFragment(ToolbarButtonSettings.getInstance().mapFragment);
        // Goes back with the arguments this screen received after restoring the vehicle toolbar.
        appFragmentChange.callBackToVehicleDetailsFragment(incomeBundle);
    }

}
