/*
 * Lists device contacts that have phone numbers or emails, depending on the "subscriptionType"
 * extra, and returns the one the user picks as an activity result. A cursor loader, whose id is
 * the selected type, queries the contacts provider, and the adapter shows the cursor. Typing in
 * the action-bar search box restarts that loader with a name filter. The manual-add buttons open
 * SubscriptionContactActivity, and its OK result is passed straight back to this activity's
 * caller.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.pelrano.NikaMonitoring.R;

public class SubscriptionContactListActivity extends BaseActivity implements
        SearchView.OnQueryTextListener,
        MenuItemCompat.OnActionExpandListener, AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * These values serve both as the loader id and as the CONTACT_TYPE returned to the caller, so
     * they must stay in step with the loader switch.
     */
    public static final int PHONES = 0;
    public static final int EMAILS = 1;
    public static final String SUBSCRIPTION_TYPE = "subscriptionType";
    public static final String CONTACT_TYPE = "contactType";
    public static final String CONTACT = "contact";

    private ListView lv;
    private SearchView searchView;
    private SubscriptionContactListAdapter adapter;
    /**
     * The current search text. The loader reads it when creating its query, so any change needs
     * restartLoader to take effect.
     */
    private String lastFilter = null;
    private int selectedType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_subscription_list);
        actionBarWithBackButton(true);
        findViewById(R.id.manual_add_email).setOnClickListener(this);
        findViewById(R.id.manual_add_phone).setOnClickListener(this);
        selectedType = getIntent().getIntExtra(SUBSCRIPTION_TYPE, 0);
        adapter = new SubscriptionContactListAdapter(this, null, selectedType);
        // The loader id equals the selected type, so onCreateLoader can choose the phone or email
        // query from the id alone.
        getLoaderManager().initLoader(selectedType, null, this);
        if (selectedType == 0) {
            getSupportActionBar().setTitle(getString(R.string.add_phone));
            findViewById(R.id.manual_add_phone).setVisibility(View.VISIBLE);
            findViewById(R.id.manual_add_email).setVisibility(View.GONE);
        } else if (selectedType == 1) {
            getSupportActionBar().setTitle(getString(R.string.add_email));
            findViewById(R.id.manual_add_phone).setVisibility(View.GONE);
            findViewById(R.id.manual_add_email).setVisibility(View.VISIBLE);
        }
        lv = (ListView) findViewById(R.id.listView);
        lv.setEmptyView(findViewById(R.id.empty_view));
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The contact string comes from the row view's tag, not from the cursor. The cast expects
        // the tag to be a String.
        String contact = (String) view.getTag();

        // return value
        Intent intent = new Intent();
        intent.putExtra(CONTACT, contact);
        intent.putExtra(CONTACT_TYPE, selectedType);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result that carries data is forwarded unchanged, including CONTACT and
        // CONTACT_TYPE. The request code is not checked, so any launched activity's OK result
        // closes this list.
        if (data != null) {
            switch (resultCode) {
                case RESULT_OK:
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    // LOADER---------------------------------------------------------------------------
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cl = null;
        // Ids other than PHONES and EMAILS fall through and return null.
        switch (id) {
            case PHONES:
                String[] phoneFields = new String[]{
                        BaseColumns._ID,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.Contacts.PHOTO_THUMBNAIL_URI
                };
                // The filter is matched anywhere in the display name through a bound LIKE
                // argument. For example, "an" becomes "%an%" and matches "Ivan". Only numbers
                // longer than 9 characters are listed, sorted by display name.
                if (lastFilter != null && !lastFilter.isEmpty()) {
                    cl = new CursorLoader(this, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            phoneFields, "LENGTH(" + ContactsContract.CommonDataKinds.Phone.NUMBER + ")>9 AND "
                            + ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?",
                            new String[]{"%" + lastFilter + "%"},
                            ContactsContract.Contacts.DISPLAY_NAME);
                } else {
                    cl = new CursorLoader(this, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            phoneFields, "LENGTH(" + ContactsContract.CommonDataKinds.Phone.NUMBER + ")>9 ", null,
                            ContactsContract.Contacts.DISPLAY_NAME);
                }
                // Limits how often content changes reload the cursor to once every 2000 ms.
                cl.setUpdateThrottle(2000);
                break;
            case EMAILS:
                String[] emailFields = new String[]{
                        BaseColumns._ID,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Email.DATA1,
                        ContactsContract.Contacts.PHOTO_THUMBNAIL_URI
                };
                // Same structure as the phone query, but only email data longer than 5 characters
                // is kept.
                if (lastFilter != null && !lastFilter.isEmpty()) {
                    cl = new CursorLoader(this, ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            emailFields, "LENGTH(" + ContactsContract.CommonDataKinds.Email.DATA + ")>5 AND "
                            + ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?",
                            new String[]{"%" + lastFilter + "%"},
                            ContactsContract.Contacts.DISPLAY_NAME);
                } else {
                    cl = new CursorLoader(this, ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            emailFields, "LENGTH(" + ContactsContract.CommonDataKinds.Email.DATA + ")>5 ", null,
                            ContactsContract.Contacts.DISPLAY_NAME);
                }
                cl.setUpdateThrottle(2000);
                break;
        }
        return cl;

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor clears the list, and then the ListView shows its empty view.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }
    // END LOADER---------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_entity_menu, menu);
        MenuItem filter = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(filter);
        // searchView is used here before the null check below.
        searchView.setQueryHint("");

        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }
        MenuItemCompat.setOnActionExpandListener(filter, this);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_search:
                final SearchView searchView = (SearchView) item.getActionView();
                searchView.setOnQueryTextListener(this);
                MenuItemCompat.setOnActionExpandListener(item, this);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newFilter) {
        lastFilter = newFilter;
        // Each keystroke restarts the loader with the new text. An empty string loads the
        // unfiltered query.
        getLoaderManager().restartLoader(selectedType, null, this);
        return false;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_search) {
            SearchView searchView = (SearchView) menuItem.getActionView();
            // If there is query text when the search view collapses, it is cleared and the full
            // list is loaded again. The method returns true so the collapse goes ahead.
            if (!TextUtils.isEmpty(searchView.getQuery())) {
                searchView.setQuery(null, true);
                lastFilter = null;
                getLoaderManager().restartLoader(selectedType, null, this);
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.manual_add_phone:
                // Both buttons use request code 100. The chosen type is passed on, so the manual
                // entry screen opens in the matching mode.
                Intent intent = new Intent(this, SubscriptionContactActivity.class);
                intent.putExtra(SUBSCRIPTION_TYPE, SubscriptionContactListActivity.PHONES);
                startActivityForResult(intent, 100);
                break;
            case R.id.manual_add_email:
                Intent intent2 = new Intent(this, SubscriptionContactActivity.class);
                intent2.putExtra(SUBSCRIPTION_TYPE, SubscriptionContactListActivity.EMAILS);
                startActivityForResult(intent2, 100);
                break;
        }
    }
}
