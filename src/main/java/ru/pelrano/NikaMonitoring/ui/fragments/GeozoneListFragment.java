/*
 * Lists stored geozones from the content provider through a CursorLoader, filters them as the user
 * types a search, and passes the chosen geozone on by writing it into AppSettings and finishing
 * the activity. Query changes and collapsing the search update mCurFilter and restart the loader,
 * and onLoadFinished swaps the new cursor into GeozoneListAdapter. While resumed, the fragment
 * binds an ApiServiceConnection and watches network status. Service callbacks request geozone
 * loads, a failed connection shows the alert menu item, and internetStatusChanged hides it again
 * once the network returns. Tapping a row opens a geozone for reading; tapping its editor icon
 * opens it for editing.
 */
package ru.pelrano.NikaMonitoring.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import ru.pelrano.NikaMonitoring.ApiServiceConnection;
import ru.pelrano.NikaMonitoring.AppSettings;
import ru.pelrano.NikaMonitoring.NikaProvider;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.Geozone;
import ru.pelrano.NikaMonitoring.ui.UiUtil;
import ru.pelrano.NikaMonitoring.util.NetworkUtils;

/**
 * Displays the list of geozones
 */
public class GeozoneListFragment extends ListFragment implements SearchView.OnQueryTextListener,
        NetworkUtils.InternetObserver, LoaderManager.LoaderCallbacks<Cursor>,
        MenuItemCompat.OnActionExpandListener, View.OnClickListener {

    /**
     * Passed as the delay to every loadGeozones call made from the service callbacks.
     */
    private static final int LOAD_GEOZONES_DELAY = 10000;
    // This is the Adapter being used to display the list's data.
    private GeozoneListAdapter mAdapter;
    /**
     * Created lazily by getApiServiceConnection and reused across every resume and pause.
     */
    private ApiServiceConnection mApiServiceConnection;
    /**
     * Set in onCreateOptionsMenu and null until the menu exists, which is why each use checks it
     * first.
     */
    private MenuItem mItemAlert;
    private String mAlertMessage;
    /**
     * The current search text, or null when there is no filter; onCreateLoader builds its query
     * from it.
     */
    private String mCurFilter;
    private static final int LOADER_ID_GEOZONES = 0;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Create an empty adapter we will use to display the loaded data.
        mAdapter = new GeozoneListAdapter(getActivity(), null, this);
        setListAdapter(mAdapter);

        // Prepare the loader.  Either re-connect with an existing one,
        // or start a new one.
        getLoaderManager().initLoader(LOADER_ID_GEOZONES, null, this);
        // Retaining the instance keeps the filter, the connection and the adapter across
        // configuration changes.
        setRetainInstance(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Binding here and unbinding in onPause keep the service attached only while the list is
        // visible.
        getApiServiceConnection().bindService();
        NetworkUtils.getInstance().registerObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skips unbinding when the connection was never created.
        if (mApiServiceConnection != null) {
            getApiServiceConnection().unbindService();
        }
        NetworkUtils.getInstance().unregisterObserver(this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The tag is the geozone id set by bindView. The fragment stores Read mode, that id and -1
        // as the selected vehicle id, then finishes so the previous screen can pick up the
        // settings.
        Integer geozoneId = (Integer) v.getTag();
        AppSettings.setGeozoneMode(getActivity(), AppSettings.GeozoneMode.Read);
        AppSettings.setEditableGeozoneId(geozoneId, getActivity());
        AppSettings.setSelectedVehicleId(getActivity(), -1);
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        // Handles only the editor icons that bindView wires to this fragment, doing the same as a
        // row tap but in Edit mode.
        switch (v.getId()) {
            case R.id.geozone_editor_icon:
                Integer geozoneId = (Integer) v.getTag();

                AppSettings.setGeozoneMode(getActivity(), AppSettings.GeozoneMode.Edit);
                AppSettings.setEditableGeozoneId(geozoneId, getActivity());
                AppSettings.setSelectedVehicleId(getActivity(), -1);
                getActivity().finish();
                break;
        }
    }

    private ApiServiceConnection getApiServiceConnection() {
        if (mApiServiceConnection != null) {
            return mApiServiceConnection;
        } else {
            // The anonymous subclass makes both a new connection and each batch of loaded geozones
            // request another load, so loading repeats while the service is connected.
            mApiServiceConnection = new ApiServiceConnection(getActivity()){

                @Override
                public void onServiceConnected() {
                    super.onServiceConnected();
                    loadGeozones(LOAD_GEOZONES_DELAY);
                }

                @Override
                public void onGeozonesLoaded(Message msg) {
                    loadGeozones(LOAD_GEOZONES_DELAY);
                }

                @Override
                public void onConnectionFailed(Message msg) {
                    // Even after a failure another load is requested. The alert item is then
                    // shown, the message is looked up from the string resource id in msg.arg1 and
                    // shown as a toast, and the list is redrawn.
                    GeozoneListFragment.this.mApiServiceConnection.loadGeozones(LOAD_GEOZONES_DELAY);
                    if (mItemAlert != null) {
                        mItemAlert.setVisible(true);
                    }
                    mAlertMessage = GeozoneListFragment.this.getString(msg.arg1);
                    Toast.makeText(GeozoneListFragment.this.getActivity(), mAlertMessage, Toast.LENGTH_LONG).show();
                    getListView().invalidateViews();
                }

            };
            return mApiServiceConnection;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.geozone_list, menu);
        // Kept so the connection-failure and network callbacks can show or hide the alert.
        mItemAlert = menu.findItem(R.id.action_alert);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add :
                UiUtil.showNewEntityDialog(getActivity());
                break;
            case R.id.action_search:
                // The search listeners are attached only when the search item is selected, so
                // filtering starts from that point.
                SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
                searchView.setQueryHint("");
                searchView.setOnQueryTextListener(this);
                MenuItemCompat.setOnActionExpandListener(item, this);
                break;
        }
        // Returns true for every item, so every menu selection counts as handled here.
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // This is called when a new Loader needs to be created.
        // Now create and return a CursorLoader that will take care of
        // creating a Cursor for the data being displayed.
        CursorLoader cl;
        switch(id) {
            case LOADER_ID_GEOZONES:
                // The filter is lowercased and wrapped in % for a substring LIKE match; for
                // example "Park" becomes "%park%" against register_independent_name.
                if (mCurFilter != null && !"".equals(mCurFilter)) {
                    String registerIndependentFilter = mCurFilter.toLowerCase();
                    cl =  new CursorLoader(getActivity(),
                            NikaProvider.GEOZONES_CONTENT_URI, Geozone.PROJECTION,
                        "(register_independent_name LIKE ?)",
                            new String[] {"%" + registerIndependentFilter + "%"}, null);
                } else {
                    cl =  new CursorLoader(getActivity(),
                            NikaProvider.GEOZONES_CONTENT_URI, Geozone.PROJECTION,
                            null, null, null);
                }
                // The loader delivers at most one reload per 2000 ms when the data changes.
                cl.setUpdateThrottle(2000);
                break;
            default:
                cl = null;
                break;
        }
        return  cl;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Swap the new cursor in.  (The framework will take care of closing the
        // old cursor once we return.)
        switch (loader.getId()) {
            case LOADER_ID_GEOZONES:
                mAdapter.swapCursor(cursor);
                // A null or empty cursor sets the empty-list text instead of showing the list.
                if (cursor != null && cursor.getCount() > 0) {
                    if (isResumed()) {
                        setListShown(true);
                    } else {
                        setListShownNoAnimation(true);
                    }
                } else {
                    setEmptyText(getString(R.string.geozones_not_found));
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor so the loader can close it.
        mAdapter.swapCursor(null);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Called when the action bar search text has changed.
        String newFilter = !TextUtils.isEmpty(newText) ? newText : null;

        // Don't do anything if the filter hasn't actually changed.
        // Prevents restarting the loader when restoring state.
        if (mCurFilter == null && newFilter == null) {
            return true;
        }
        if (mCurFilter != null && mCurFilter.equals(newFilter)) {
            return true;
        }
        mCurFilter = newFilter;
        // The restart happens only while the fragment is added, because the loader manager needs
        // an attached fragment.
        if (isAdded()) {
            getLoaderManager().restartLoader(LOADER_ID_GEOZONES, null, this);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Don't care about this.
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
            if (!TextUtils.isEmpty(searchView.getQuery())) {
                // Clears the query and reloads the unfiltered list, but only when search text was
                // actually entered.
                searchView.setQuery(null, true);
                mCurFilter = null;
                getLoaderManager().restartLoader(LOADER_ID_GEOZONES, null, this);
            }
        }
        return true;
    }

    @Override
    public void internetStatusChanged() {
        // Only a restored connection is handled: the alert is hidden and the rows redrawn. Losing
        // the network changes nothing here.
        if (NetworkUtils.getInstance().isInternetAvailable()) {
            if (mItemAlert != null) {
                mItemAlert.setVisible(false);
            }
            getListView().invalidateViews();
        }
    }
}
