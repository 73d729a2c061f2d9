/*
 * Lists device contacts, filtered by search text, and sends an access request to a contact's phone
 * through FriendsManager.executeAskPersonAccess. A vehicles cursor loader collects the owner
 * phones of the user's own vehicles; unlike the add-access screen they are not filtered out but
 * handed to AskAccessAdapter and checked when the contact button is tapped. FriendsManager results
 * reach update() only between onStart and onStop and appear as toasts, and leaving the screen
 * schedules a friends reload 10 seconds later. Toolbar buttons on the shared ToolbarButtonSettings
 * lead back to the vehicle list or to the map.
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
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.adapters.AskAccessAdapter;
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
 * Fragment for sending access requests to friends
 */
public class AskAccessFragment extends BaseUtilFragment implements  SearchView.OnQueryTextListener,  FriendsManager.FriendsObserver , View.OnClickListener , LoadFriendListener,

        LoaderManager.LoaderCallbacks<Cursor> {


    /**
     * event result to display
     */
    public static final String INVITATION_REGISTERED_AND_WAITING_FOR_APP_ON_FRIEND_DEVICE = "InvitationRegisteredAndWaitingForAppOnFriendDevice";

    /**
     * The only id this fragment's onCreateLoader handles.
     */
    private static final int LOADER_ID_VEHICLES = 1500;


    /**
     * Set in onCreateView to the application context, used for toasts, color lookup and the
     * CursorLoader.
     */
    Context context;
    Activity activity;

    private SearchView searchView;
    private I_CallAppFragments appFragmentChange;
    private  I_CreateLoaders iCreateLoaders;

    private BaseAdapter adapter;
    /**
     * view content
     */
    private ListView lv;

    /**
     *   Filtered data
     */
    private List<DeviceContact> filteredData;


    /**
     *   Owner contact set
     */
    private Set<String> mOwnerVehiclePhones = new HashSet<String>();

    /**
     * Delay in milliseconds for reloading friends after leaving the screen.
     */
    private static final int LOAD_FRIENDS_DELAY = 10 * 1000;

    /**
     * Last search text, reused whenever the list is refilled so the filter survives a loader
     * reload.
     */
    private String lastFilter = null;


    /**
     * constructor
     */
    public AskAccessFragment() {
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
        // does it, which keeps onAttachToContext from running twice.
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
        // The host activity must implement I_CallAppFragments and I_CreateLoaders, or these casts
        // throw ClassCastException.
        activity = (Activity) context;
        appFragmentChange = (I_CallAppFragments) activity;
        iCreateLoaders = (I_CreateLoaders) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity().getApplicationContext();
        View myView = inflater.inflate(R.layout.fragment_new_friend, container, false);

        // The toolbar is a shared singleton, so this screen reconfigures its buttons for itself
        // each time its view is created.
        ToolbarButtonSettings.getInstance().setToolbarAskAccessFragment();
        ToolbarButtonSettings.getInstance().setTitleTextSetCenter();

        filteredData = new ArrayList<>();
        lv = (ListView) myView.findViewById(R.id.listView);
        lv.setEmptyView(myView.findViewById(R.id.empty_view));

        lv.setBackgroundColor(ContextCompat.getColor(context,
                android.R.color.transparent));

        // need this  for search view
        searchView = ToolbarButtonSettings.getInstance().getViewSearchViewToolbar();
        // The search view belongs to the toolbar; its text is made black by walking its child
        // views.
        changeSearchViewTextColor(searchView);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint("Search Here");

        // need this when close button in search view pressed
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
        // The close button collapses the search view, drops focus and hides the keyboard.
        ToolbarButtonSettings.getInstance().setOnCLickCloseButtonSearchView(closeSearchListener);

        // need this to go back to list of vehicle
        ToolbarButtonSettings.getInstance().getViewBtnListVehiclesFromButton().setOnClickListener(new  View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                // Opens the vehicle list with no arguments.
                goToBackListObject();
            }
        });

        // open the map
        ToolbarButtonSettings.getInstance().getViewRightMapButton().setOnClickListener(new  View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                appFragmentChange.callOpenMapFragment(null);
            }
        });


        // refresh friends data
        FriendsManager.getInstance().updateFriendsData(context);

        // The first fill runs before the loader delivers, so the owner phone set handed to the
        // adapter is still empty at this point.
        fillContacts(ContactsManager.getInstance().getContactsData(), lastFilter);

   // restartLoader drops any loader already under this id and queries again, so each new view sees
   // fresh vehicle data.
   getLoaderManager().restartLoader(LOADER_ID_VEHICLES, null, this);

    return myView;

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so update() runs only while the fragment is
        // started.
        FriendsManager.registerObserver(this);

        UIConstantsVariables.keyLastFragment =  UIConstantsVariables.FragmentOpened_AskAccessFragment;

    }

    @Override
    public void onStop() {
        super.onStop();
        FriendsManager.unregisterObserver(this);

        // Leaving the screen asks the activity to reload friends after LOAD_FRIENDS_DELAY, 10 *
        // 1000 = 10000 ms.
        iCreateLoaders.loadFriensaApiServiceConnection(LOAD_FRIENDS_DELAY);


    }


    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        final String projection[] = DatabaseHelper.VEHICLES_PROJECTION;
        CursorLoader loader = null;
        switch (loaderId) {
            case LOADER_ID_VEHICLES:
                // Queries all vehicle rows with sections, no selection and no sort order.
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

                // The set is only cleared and refilled, never replaced, so the instance given to
                // the adapter keeps receiving the current phones.
                mOwnerVehiclePhones.clear();
                if (cursor != null  && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        final Vehicle vehicle = new Vehicle(cursor);
                        if (vehicle.isOwnVehicle && vehicle.ownerPhone != null && vehicle.ownerPhone.length() > 0) {
                            // Owner phones are stored as the cursor returns them, without
                            // cleaning, so later lookups need the exact same string.
                            mOwnerVehiclePhones.add(vehicle.ownerPhone);
                        }
                    }
                }
                // Refill so the adapter redraws with the updated owner phone set.
                fillContacts(ContactsManager.getInstance().getContactsData(), lastFilter);
                break;

            default:
                break;
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView's default behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        lastFilter = newText;

        // A null text leaves the list as it is; an empty string still refills and shows every
        // contact.
        if (lastFilter != null)   fillContacts(ContactsManager.getInstance().getContactsData(), lastFilter);
        return false;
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
                showResult((String) v.getTag());
                break;

            case R.id.mts_contact_btn:
                if (v.getTag() != null) {
                    // Exact string match against the stored owner phones; a toast appears only
                    // when the tapped phone belongs to one of the user's own vehicles.
                    if (mOwnerVehiclePhones.contains(v.getTag())) {
                        Toast.makeText(context, getString(R.string.access_location), Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case R.id.ask_access_btn:
                if (v.getTag() != null) {
                    String phone = (String) v.getTag();
                    // The request carries only the phone; no vehicle is involved, unlike the
                    // add-access screen.
                    FriendsManager.getInstance().executeAskPersonAccess(phone);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    lv.invalidateViews();
                }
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
     * Nothing is shown when the asking result holds an API exception; the known waiting value gets
     * a fixed string and any other value gets FriendsManager's message. A result must exist for
     * the phone.
     */
    private void showResult(String phone) {
        if (FriendsManager.getInstance().getAskingResultByPhone(phone).getApiException() == null) {
            if (FriendsManager.getInstance().getAskingResultByPhone(phone).getData()
                    .equals(INVITATION_REGISTERED_AND_WAITING_FOR_APP_ON_FRIEND_DEVICE)) {
                Toast.makeText(context, getString(R.string.message_access_granted_and_waiting_for_app_on_friend_device),
                        Toast.LENGTH_LONG).show();
            } else {
                final String resultMessage = FriendsManager.getInstance().getAskingResultMessageByPhone(phone);
                Toast.makeText(context, resultMessage, Toast.LENGTH_LONG).show();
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
        // Unlike AddAccessFragment there is no null guard: onCreateView creates filteredData and lv before the
        // search view can call back.
        filteredData.clear();
        // Every contact whose name matches the filter is kept; no phone is excluded here.
        if (contactsData.size() > 0) {
            for (final DeviceContact deviceContact : contactsData.values()) {
                String displayName = deviceContact.name;
                // Case-insensitive substring match; "an" keeps "Anna" and "Ivan", and a null or
                // empty filter keeps all.
                if (filter != null && filter.length() > 0 && !displayName.toUpperCase().contains(filter.toUpperCase())) {
                    continue;
                }
                String phone = deviceContact.phone;
                String id = deviceContact.id;
                String thumbUriString = deviceContact.photoThumbnailUri;
                filteredData.add(new DeviceContact(id, displayName,  phone, thumbUriString));

                // Built once around filteredData and the owner phone set; later fills only mutate
                // the list and notify.
                if (adapter == null) {
                    adapter = new AskAccessAdapter(getActivity(), filteredData,mOwnerVehiclePhones, this);
                    lv.setAdapter(adapter);
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Also redraws when the adapter is still null and only the empty view shows.
        lv.invalidateViews();
    }

    /**
     * Depth-first walk: a TextView gets black text and stops there, a ViewGroup recurses into each
     * child, and other views are ignored.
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


    private void goToBackListObject() {
        // Opens the vehicle list with no arguments.
        appFragmentChange.callOpenVehicleListFragment(null);
    }

}
