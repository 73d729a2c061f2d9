/*
 * Shows the device's phone contacts in a list the user can search, and lets the user ask each
 * contact for location access. Contacts from ContactsManager are filtered by name into
 * filteredData. That list is shown through AskAccessAdapter, which shares it and the owner-vehicle
 * phone set with this activity. A cursor loader reads vehicles to fill that set and then rebuilds
 * the list. The service connection bound in onStart starts a friend load, and the FriendsManager
 * callbacks update and onFriendsLoaded redraw the rows; a user who is not fully signed in is sent
 * to SignUpActivity instead.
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
import android.view.MenuInflater;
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

public class AskAccessActivity extends BaseActivity implements SearchView.OnQueryTextListener, MenuItemCompat.OnActionExpandListener, FriendsManager.FriendsObserver, View.OnClickListener, LoadFriendListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Result data value that showResult compares against, opening a share chooser instead of
     * showing a toast.
     */
    public static final String INVITATION_REGISTERED_AND_WAITING_FOR_APP_ON_FRIEND_DEVICE = "InvitationRegisteredAndWaitingForAppOnFriendDevice";
    /**
     * The only loader id handled by onCreateLoader and onLoadFinished.
     */
    private static final int LOADER_ID_VEHICLES = 0;

    private SearchView searchView;
    private ListView lv;
    private BaseAdapter adapter;
    private List<DeviceContact> filteredData;
    private ApiServiceConnection mApiServiceConnection;
    /**
     * Delay passed to loadFriends after a failed service connection; a successful connection
     * passes 0 instead.
     */
    private static final int LOAD_FRIENDS_DELAY = 10000;

    /**
     * Owner phones of the user's own vehicles, filled by onLoadFinished; this same set instance is
     * given to the adapter, so additions show on the next redraw without a new adapter.
     */
    private Set<String> mOwnerVehiclePhones = new HashSet<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sign-in check runs before setContentView, so a user who is not signed in never gets
        // the layout; finish closes this screen once sign-up has been started.
        if (!Account.isFullSignIn()) {
            startActivity(new Intent(this, SignUpActivity.class));
            finish();
        } else {
            setContentView(R.layout.a_new_friend);
            actionBarWithBackButton(true);
            // Must exist before fillContacts, which clears it and hands it to the adapter.
            filteredData = new ArrayList<DeviceContact>();
            lv = (ListView) findViewById(R.id.listView);
            lv.setEmptyView(findViewById(R.id.empty_view));
            lv.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            // First fill uses the current contacts before vehicle phones are known; onLoadFinished
            // fills again once they are.
            fillContacts(ContactsManager.getInstance().getContactsData(), lastFilter);
            getLoaderManager().initLoader(LOADER_ID_VEHICLES, null, this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Repeats the sign-in check so that observer registration and service binding happen only
        // for a signed-in user.
        if (!Account.isFullSignIn()) {
            startActivity(new Intent(this, SignUpActivity.class));
            finish();
        } else {
            // Receives update callbacks from FriendsManager between onStart and onStop only.
            FriendsManager.registerObserver(this);
            getApiServiceConnection().bindService();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        FriendsManager.unregisterObserver(this);
        // Skips unbinding when onStart never created a connection, since getApiServiceConnection
        // would otherwise create one just to unbind it.
        if (mApiServiceConnection != null) {
            getApiServiceConnection().unbindService();
        }
    }

    @Override
    public void onClick(View v) {
        // The adapter sets button tags to the row's phone number.
        switch (v.getId()) {
            case R.id.ask_access_btn:
                if (v.getTag() != null) {
                    // Starts the request; the redraw lets the row switch to its progress bar
                    // through isAskAccessProcessed.
                    FriendsManager.getInstance().executeAskPersonAccess((String) v.getTag());
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    lv.invalidateViews();
                }
                break;
            case R.id.mts_contact_btn:
                // The toast appears only for phones of the user's own vehicles.
                if (v.getTag() != null && mOwnerVehiclePhones.contains(v.getTag())) {
                    Toast.makeText(this, getString(R.string.access_location), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.request_sent_btn:
                // Shows the stored asking result for this phone again.
                showResult((String) v.getTag());
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any other id returns null.
        CursorLoader loader = null;
        switch (id) {
            case LOADER_ID_VEHICLES: {
                loader = new CursorLoader(this, NikaProvider.VEHICLES_WITH_SECTIONS_CONTENT_URI, Vehicle.PROJECTION, null, null, null);
                break;
            }
        }
        return loader;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_ID_VEHICLES:
                // Walks every row; the set only grows and repeats collapse, so two own vehicles
                // with the same owner phone add one entry, and a vehicle with an empty ownerPhone
                // adds none.
                if (data != null && data.getCount() > 0) {
                    data.moveToPosition(-1);
                    while (data.moveToNext()) {
                        Vehicle vehicle = new Vehicle(data);
                        if (vehicle.isOwnVehicle && vehicle.ownerPhone != null && vehicle.ownerPhone.length() > 0) {
                            mOwnerVehiclePhones.add(vehicle.ownerPhone);
                        }
                    }
                }
                // Rebuilds with the current search filter so owner-phone rows show mts_contact_btn
                // instead of the ask button.
                fillContacts(ContactsManager.getInstance().getContactsData(), lastFilter);
                break;
        }
    }

    /**
     * No cursor is kept, so nothing is released here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Creates the connection once and reuses it for every bind and unbind; the anonymous subclass
     * links connection events to friend loading.
     */
    private ApiServiceConnection getApiServiceConnection() {
        if (mApiServiceConnection == null) {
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
            // Makes this activity the receiver of onFriendsLoaded.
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
    public void update(String phone) {
        showResult(phone);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        lv.invalidateViews();
    }

    private void showResult(String phone) {
        // Nothing is shown when the result carries an API exception; the adapter shows that error
        // text in the row instead.
        if (FriendsManager.getInstance().getAskingResultByPhone(phone).getApiException() == null) {
            AsyncResult<String> result = FriendsManager.getInstance().getAskingResultByPhone(phone);
            // For example, this data value passes the access-request text to UiUtil.shareText,
            // while "InvitationSent" shows the toast text from getAskingResultMessageByPhone.
            if (result.getData().equals(INVITATION_REGISTERED_AND_WAITING_FOR_APP_ON_FRIEND_DEVICE)) {
                String shareText = getString(R.string.message_i_want_get_access_to_you_location);
                UiUtil.shareText(this, shareText, getString(R.string.user_is_not_in_nika));
            } else {
                Toast.makeText(this, FriendsManager.getInstance().getAskingResultMessageByPhone(phone), Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Rebuilds filteredData in place because the adapter holds this same list, so it is cleared
     * and refilled, never replaced. The filter is a case-insensitive substring match on the name,
     * and a null or empty filter keeps everyone: the filter "an" keeps "Anna" and "Ivan" but drops
     * "Petr". Order follows the map's value iteration.
     */
    private synchronized void fillContacts(Map<String, DeviceContact> contactsData, String filterString) {
        filteredData.clear();
        if (contactsData.size() > 0) {

            for (DeviceContact c : contactsData.values()) {

                String name = c.name;

                if (filterString != null && filterString.length() > 0) {
                    if (!name.toUpperCase().contains(filterString.toUpperCase())) {
                        continue;
                    }
                }
                String phoneNo = c.phone;
                String id = c.id;
                String photo = c.photoThumbnailUri;
                // Copies each matching contact into a new DeviceContact holding only id, name,
                // phone and thumbnail URI.
                filteredData.add(new DeviceContact(id, name, phoneNo, photo));

                // The adapter is created on the first matching contact; until then the list has no
                // adapter and shows its empty view.
                if (adapter == null) {
                    adapter = new AskAccessAdapter(this, filteredData, mOwnerVehiclePhones);
                    lv.setAdapter(adapter);
                }
            }
        }
        // Runs even when nothing matched, so an existing adapter shows the emptied list.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        lv.invalidateViews();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.new_entity_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint("");
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }

        // The collapse listener clears the filter when search closes.
        MenuItemCompat.setOnActionExpandListener(searchItem, this);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_search:
                SearchView searchView = (SearchView) item.getActionView();
                searchView.setOnQueryTextListener(this);
                MenuItemCompat.setOnActionExpandListener(item, this);
                break;

            case R.id.home:
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Current search text, reused by the onCreate and loader rebuilds so they keep the same
     * filter; null means no filter.
     */
    private String lastFilter = null;

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returns false so the SearchView applies its default submit handling; filtering already
        // happens on each change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each change filters the whole contact map again.
        lastFilter = newText;
        fillContacts(ContactsManager.getInstance().getContactsData(), lastFilter);
        return false;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Returning true lets the search item expand.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            SearchView v = (SearchView) item.getActionView();
            // Only acts when a query was typed: the text is cleared, lastFilter is reset and all
            // contacts are listed again.
            if (!TextUtils.isEmpty(v.getQuery())) {
                v.setQuery(null, true);
                lastFilter = null;
                fillContacts(ContactsManager.getInstance().getContactsData(), lastFilter);
            }
        }
        // Returning true lets the item collapse.
        return true;
    }

}
