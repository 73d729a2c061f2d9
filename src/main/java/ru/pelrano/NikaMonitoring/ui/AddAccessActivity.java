/*
 * Shows the device's contacts as a filterable list from which the signed-in user grants access to
 * a phone number. onCreate builds the list from ContactsManager, leaving out numbers that already
 * have access according to the intent. It also starts a cursor loader, and the loaded vehicles
 * cause the list to be filled again. The search view refilters the list by name through
 * fillContacts and lastFilter. Button taps go to FriendsManager. Its observer callback update and
 * the API service's friend-load callback both redraw rows so the adapter can show progress,
 * results or errors. The observer and the service binding are active only between onStart and
 * onStop.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelrano.NikaMonitoring.ApiServiceConnection;
import ru.pelrano.NikaMonitoring.ContactsManager;
import ru.pelrano.NikaMonitoring.FriendsManager;
import ru.pelrano.NikaMonitoring.LoadFriendListener;
import ru.pelrano.NikaMonitoring.NikaProvider;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.DeviceContact;
import ru.pelrano.NikaMonitoring.models.Vehicle;
import ru.pelrano.NikaMonitoring.util.Account;
import ru.pelrano.NikaMonitoring.util.Utils;

public class AddAccessActivity extends BaseActivity implements SearchView.OnQueryTextListener,
        MenuItemCompat.OnActionExpandListener, FriendsManager.FriendsObserver, View.OnClickListener, LoadFriendListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Result data from FriendsManager meaning access was granted but the friend's device lacks the
     * app; showResult then opens a share dialog instead of a toast.
     */
    public static final String ACCESS_GRANTED_AND_WAITING_FOR_APP_ON_FRIEND_DEVICE = "AccessGrantedAndWaitingForAppOnFriendDevice";
    private ListView lv;
    private List<DeviceContact> filteredData;
    private BaseAdapter adapter;
    private SearchView searchView;
    private ApiServiceConnection mApiServiceConnection;
    /**
     * Intent extra key for a string list of phones that already have access; each is cleaned with
     * Utils.getCleanedPhoneNumber and hidden from the list.
     */
    public static final String PHONES = "phones";
    /**
     * Номера телефонов владельцев ТС
     */
    private Set<String> mOwnerVehiclePhones = new HashSet<>();
    /**
     * Read from the "vehicle_id" extra and passed with every add request; stays -1 when the extra
     * is absent.
     */
    private int vehicleId = -1;
    /**
     * Milliseconds (10 s) to wait before loading friends again after the API service connection
     * fails.
     */
    private static final int LOAD_FRIENDS_DELAY = 10 * 1000;
    /**
     * Stays null when the PHONES extra is missing or empty, and then fillContacts hides no
     * contact.
     */
    private Set<String> mPhonesWithAccess;

    /**
     * Current search text, kept so that the refill after the vehicle loader finishes uses the same
     * filter; null means no filter.
     */
    private String lastFilter = null;

    /**
     * Id запущенного лоадера
     */
    private static final int LOADER_ID_VEHICLES = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a full sign-in the user is sent to SignUpActivity and this screen closes before
        // any view or loader is set up.
        if (!Account.isFullSignIn()) {
            startActivity(new Intent(this, SignUpActivity.class));
            finish();
        } else {

            setContentView(R.layout.a_new_friend);
            actionBarWithBackButton(true);

            vehicleId = getIntent().getIntExtra("vehicle_id", -1);

            getSupportActionBar().setTitle(getString(R.string.add_access));

            // Clears FriendsManager's per-phone adding results so rows start without progress or
            // results from an earlier visit.
            FriendsManager.getInstance().clearAddingAccessCache();

            if (getIntent().hasExtra(PHONES)) {
                List<String> listPhonesWithAccess = getIntent().getStringArrayListExtra(PHONES);
                if (listPhonesWithAccess != null && listPhonesWithAccess.size() > 0) {
                    mPhonesWithAccess = new HashSet<>(listPhonesWithAccess.size());
                    for (String phone : listPhonesWithAccess) {
                        mPhonesWithAccess.add(Utils.getCleanedPhoneNumber(phone));
                    }
                }
            }

            filteredData = new ArrayList<>();
            lv = (ListView) findViewById(R.id.listView);

            lv.setEmptyView(findViewById(R.id.empty_view));
            lv.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            // This first fill runs before vehicles load; onLoadFinished fills again once owner
            // phones are known.
            fillContacts(ContactsManager.getInstance().getContactsData(), lastFilter);

            getLoaderManager().initLoader(LOADER_ID_VEHICLES, null, this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked again because onStart runs on every return to the screen, not only after
        // onCreate.
        if (!Account.isFullSignIn()) {
            startActivity(new Intent(this, SignUpActivity.class));
            finish();
        } else {
            FriendsManager.registerObserver(this);
            // Binding leads to onServiceConnected in getApiServiceConnection, which loads friends
            // at once.
            getApiServiceConnection().bindService();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        FriendsManager.unregisterObserver(this);
        // The null check avoids creating a connection only to unbind it when onStart stopped at
        // the sign-in check.
        if (mApiServiceConnection != null) {
            getApiServiceConnection().unbindService();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_access_btn:
                // The tag is the row's phone number, set in AddAccessAdapter.getView. Once the
                // request starts, the redraw lets the adapter ask FriendsManager whether the phone
                // is in progress and show the progress bar instead of the add button.
                if (v.getTag() != null) {
                    FriendsManager.getInstance().executeAddPersonAccess((String) v.getTag(), vehicleId);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    lv.invalidateViews();
                }
                break;
            case R.id.mts_contact_btn:
                // Shows the toast only for phones of owners of the user's own vehicles, which are
                // collected in onLoadFinished.
                if (v.getTag() != null && mOwnerVehiclePhones.contains(v.getTag())) {
                    Toast.makeText(this, getString(R.string.access_location), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.request_sent_btn:
                // The adapter tags request_sent_btn with the phone only after a result exists, so
                // the same result can be shown again.
                showResult((String) v.getTag());
                break;

            default:
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        CursorLoader cl = null;
        switch (i) {
            case LOADER_ID_VEHICLES:
                cl = new CursorLoader(this, NikaProvider.VEHICLES_WITH_SECTIONS_CONTENT_URI, Vehicle.PROJECTION, null, null, null);
                break;
        }
        return cl;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        switch (cursorLoader.getId()) {
            case LOADER_ID_VEHICLES:
                // Only own vehicles with a non-empty owner phone add to mOwnerVehiclePhones. The
                // set is only ever added to, so a reload keeps earlier numbers.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        Vehicle vehicle = new Vehicle(cursor);
                        if (vehicle.isOwnVehicle && vehicle.ownerPhone != null && vehicle.ownerPhone.length() > 0) {
                            mOwnerVehiclePhones.add(vehicle.ownerPhone);
                        }
                    }
                }
                fillContacts(ContactsManager.getInstance().getContactsData(), lastFilter);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // do nothing
    }

    /**
     * Creates one connection lazily and reuses it across onStart and onStop. The anonymous
     * subclass loads friends at once on connect, and after LOAD_FRIENDS_DELAY when the connection
     * fails.
     */
    private ApiServiceConnection getApiServiceConnection() {
        if (mApiServiceConnection != null) {
            return mApiServiceConnection;
        } else {
            mApiServiceConnection = new ApiServiceConnection(this) {
                @Override
                public void onServiceConnected() {
                    super.onServiceConnected();
                    loadFriends(0);
                }

                @Override
                public void onConnectionFailed(Message msg) {
                    loadFriends(LOAD_FRIENDS_DELAY);
                }
            };
            mApiServiceConnection.setLoadFriendsListener(this);
        }
        return mApiServiceConnection;
    }


    @Override
    public void onFriendsLoaded(Message msg) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        lv.invalidateViews();
    }

    @Override
    public void update(String phoneNumber) {
        showResult(phoneNumber);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        lv.invalidateViews();
    }

    /**
     * Does nothing when the result holds an API exception, because the adapter shows that error
     * inside the row. A successful result holding the waiting marker opens an invitation to share;
     * any other data shows FriendsManager's message as a toast.
     */
    private void showResult(String phoneNumber) {

        if (FriendsManager.getInstance().getAddingResultByPhone(phoneNumber).getApiException() == null) {
            AsyncResult<String> result = FriendsManager.getInstance().getAddingResultByPhone(phoneNumber);
            if (result.getData().equals(ACCESS_GRANTED_AND_WAITING_FOR_APP_ON_FRIEND_DEVICE)) {
                UiUtil.shareText(this, getString(R.string.message_i_want_share_my_location_for_you), getString(R.string.user_is_not_in_nika));
            } else {
                Toast.makeText(this, FriendsManager.getInstance().getAddingResultMessageByPhone(phoneNumber), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Rebuilds filteredData in place, because the adapter holds this same list object. A contact
     * is kept when its name contains the filter ignoring case (filter "an" keeps "Anna") and its
     * cleaned phone is not in mPhonesWithAccess. The adapter is created on the first kept contact,
     * so while nothing matches the list shows its empty view.
     */
    private synchronized void fillContacts(Map<String, DeviceContact> contactsData, String filter) {
        filteredData.clear();
        if (contactsData.size() > 0) {

            for (DeviceContact contactInfo : contactsData.values()) {
                String name = contactInfo.name;

                if (filter != null && filter.length() > 0) {
                    if (!name.toUpperCase().contains(filter.toUpperCase())) {
                        continue;
                    }
                }

                String phoneNo = contactInfo.phone;

                if (mPhonesWithAccess != null && mPhonesWithAccess.contains(Utils.getCleanedPhoneNumber(phoneNo))) {
                    continue;
                }

                String id = contactInfo.id;
                String photo = contactInfo.photoThumbnailUri;

                filteredData.add(new DeviceContact(id, name, phoneNo, photo));

                if (adapter == null) {
                    adapter = new AddAccessAdapter(this, filteredData);
                    lv.setAdapter(adapter);
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        lv.invalidateViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_entity_menu, menu);

        final MenuItem filter = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(filter);
        // An empty hint leaves the search field without placeholder text.
        searchView.setQueryHint("");

        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }

        MenuItemCompat.setOnActionExpandListener(filter, this);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        switch (item.getItemId()) {
            case R.id.home:
                finish();
                break;
            case R.id.action_search:
                SearchView searchView = (SearchView) item.getActionView();
                searchView.setOnQueryTextListener(this);
                MenuItemCompat.setOnActionExpandListener(item, this);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    /**
     * Each keystroke refilters the whole contact map with the new text; returning false leaves
     * default handling to the SearchView.
     */
    @Override
    public boolean onQueryTextChange(String newFilter) {
        lastFilter = newFilter;
        fillContacts(ContactsManager.getInstance().getContactsData(), lastFilter);
        return false;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        // Returning true lets the search item expand.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        // On collapse with text present, this clears the query and the filter and refills the list
        // so every contact returns; returning true allows the collapse.
        if (menuItem.getItemId() == R.id.action_search) {
            SearchView searchView = (SearchView) menuItem.getActionView();
            if (!TextUtils.isEmpty(searchView.getQuery())) {
                searchView.setQuery(null, true);
                lastFilter = null;
                fillContacts(ContactsManager.getInstance().getContactsData(), lastFilter);
            }
        }
        return true;
    }
}
