/*
 * Shows the vehicles stored in NikaProvider as a searchable list and keeps them refreshed through
 * a bound API service. A CursorLoader feeds VehicleListAdapter, filtered by the current search
 * text when there is one. The lazily created ApiServiceConnection is bound on resume. It starts a
 * load once connected and schedules another after every success or failure, and onLoadFinished
 * reveals the list once data exists. Clicks on whereButton post an "AskPosition" command,
 * info_button opens the vehicle's details, and a list tap stores the selected vehicle id and
 * closes the host activity.
 */
package ru.pelrano.NikaMonitoring.ui.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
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

import ru.pelrano.NikaMonitoring.ApiServiceConnection;
import ru.pelrano.NikaMonitoring.AppSettings;
import ru.pelrano.NikaMonitoring.NikaProvider;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.Command;
import ru.pelrano.NikaMonitoring.models.Vehicle;
import ru.pelrano.NikaMonitoring.ui.UiUtil;
import ru.pelrano.NikaMonitoring.ui.VehicleActivity;
import ru.pelrano.NikaMonitoring.util.Account;
import ru.pelrano.NikaMonitoring.util.NetworkUtils;
import ru.pelrano.NikaMonitoring.util.Utils;

public class VehicleListFragment extends ListFragment
        implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, MenuItemCompat.OnActionExpandListener {

    /**
     * Delay handed to the connection's loadVehicles after each successful load and after each
     * failure, so loading repeats on a cycle instead of running once.
     */
    private static final int LOAD_VEHICLES_DELAY = 10 * 1000; // 10 секунд

    private static final int LOADER_ID_VEHICLES = 0;

    private VehicleListAdapter mAdapter;

    /**
     * Current search text, or null when no filter applies; empty text is always stored as null so
     * the two "no filter" states compare equal.
     */
    private String mCurFilter;
    /**
     * Set true by the first onVehiclesLoaded callback and never reset; onLoadFinished uses it to
     * reveal the list even when the query returned no rows.
     */
    private boolean isVehiclesLoaded;
    /**
     * Created only by getApiServiceConnection, so it stays null until the first onResume.
     */
    private ApiServiceConnection mApiServiceConnection;
    /**
     * Failure text from the last onConnectionFailed; nothing here clears it, so it remains after
     * later successful loads.
     */
    private String mAlertMessage;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Под данными текстами будет отображаться, как заглушка
        setEmptyText(getActivity().getString(R.string.vehicle_list_empty));

        setHasOptionsMenu(true);

        mAdapter = new VehicleListAdapter(getActivity(), null, this);
        setListAdapter(mAdapter);
        // The list stays behind the progress indicator until onLoadFinished sees rows or a
        // completed server load.
        setListShown(false);

        // initLoader reuses a loader already registered under this id, so onCreateLoader runs only
        // when none exists.
        getLoaderManager().initLoader(LOADER_ID_VEHICLES, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binding here pairs with the unbind in onPause; onServiceConnected then starts the first
        // load.
        getApiServiceConnection().bindService();
        mAdapter.getLastPositionUpdater().start();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAdapter.getLastPositionUpdater().stop();
        // Reads the field instead of the getter so that no connection is built just to be unbound.
        if (mApiServiceConnection != null) {
            getApiServiceConnection().unbindService();
        }
    }

    private ApiServiceConnection getApiServiceConnection() {
        return mApiServiceConnection != null ? mApiServiceConnection : (mApiServiceConnection = new ApiServiceConnection(getActivity()) {

            @Override
            public void onServiceConnected() {
                super.onServiceConnected();
                // The first load is requested immediately, without the delay used for repeats.
                loadVehicles();
            }

            @Override
            public void onVehiclesLoaded(Message msg) {
                isVehiclesLoaded = true;
                // Each completed load queues the next one after LOAD_VEHICLES_DELAY.
                loadVehicles(LOAD_VEHICLES_DELAY);
            }

            @Override
            public void onConnectionFailed(Message msg) {
                // Retries after the same delay and keeps the failure text, whose string resource
                // id arrives in msg.arg1, for the alert menu item; invalidating redraws the rows.
                mApiServiceConnection.loadVehicles(LOAD_VEHICLES_DELAY);
                mAlertMessage = getString(msg.arg1);
                getListView().invalidateViews();
            }

            @Override
            public void onCommandPost(Message msg, Command command) {
                getListView().invalidateViews();
            }

        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.vehicle_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_alert:
                onAlertItemClicked(item);
                break;
            case R.id.action_add:
                UiUtil.showNewEntityDialog(getActivity());
                break;
            case R.id.action_search:
                // The SearchView listeners are attached only when the search item is selected, not
                // when the menu is inflated.
                final SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
                searchView.setQueryHint("");
                searchView.setOnQueryTextListener(this);
                MenuItemCompat.setOnActionExpandListener(item, this);
                break;
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    private void onAlertItemClicked(MenuItem item) {
        // Nothing is shown until a connection failure has stored a message.
        if (mAlertMessage != null && !mAlertMessage.isEmpty()) {
            Utils.createSimpleAlertBuilder(getActivity(), mAlertMessage).show();
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Called when the action bar search text has changed.  Update
        // the search filter, and restart the loader to do a new query
        // with this filter.
        String newFilter = !TextUtils.isEmpty(newText) ? newText : null;
        // Don't do anything if the filter hasn't actually changed.
        // Prevents restarting the loader when restoring state.
        if ((mCurFilter == null && newFilter == null) || (mCurFilter != null && mCurFilter.equals(newFilter))) {
            return true;
        }
        mCurFilter = newFilter;
        // The new filter is recorded even when the fragment is not added, and the next
        // onCreateLoader picks it up.
        if (isAdded()) {
            getLoaderManager().restartLoader(LOADER_ID_VEHICLES, null, this);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Don't care about this.
        return true;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The Vehicle is built from the adapter's cursor moved to the tapped row. A vehicle with a
        // known position becomes the selected one and the host activity closes.
        mAdapter.getCursor().moveToPosition(position);
        Vehicle vehicle = new Vehicle((Cursor) mAdapter.getCursor());
        if (vehicle.getPosition() != null) {
            AppSettings.setSelectedVehicleId(getActivity(), vehicle.id);
            getActivity().finish();
        } else if (vehicle.id == Account.getVehicleId() && mAdapter.getLastPositionUpdater().getLocation() != null) {
            vehicle.overrideLocation(mAdapter.getLastPositionUpdater().getLocation());
            AppSettings.setSelectedVehicleId(getActivity(), vehicle.id);
            getActivity().finish();
        } else {
            UiUtil.showSimpleDialog(getActivity(), getString(R.string.no_location_data));
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_ID_VEHICLES:
                CursorLoader cl;
                // The filter is lowercased and wrapped in wildcards. Typing "Car", for example,
                // queries register_independent_name LIKE "%car%", matching anywhere in the name,
                // with the text passed as a bound argument.
                if (mCurFilter != null && !"".equals(mCurFilter)) {
                    String registerIndependentFilter = mCurFilter.toLowerCase();
                    cl = new CursorLoader(getActivity(), NikaProvider.VEHICLES_WITH_SECTIONS_CONTENT_URI, Vehicle.PROJECTION, "(register_independent_name LIKE ?)", new String[]{"%" + registerIndependentFilter + "%"}, null);
                } else {
                    cl = new CursorLoader(getActivity(), NikaProvider.VEHICLES_WITH_SECTIONS_CONTENT_URI, Vehicle.PROJECTION, null, null, null);
                }
                // Content changes reload the cursor at most once every 2000 ms.
                cl.setUpdateThrottle(2000);
                return cl;
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_ID_VEHICLES:
                mAdapter.swapCursor(data);
                // An empty cursor keeps the progress indicator up until the server has answered at
                // least once; isResumed chooses the animated reveal only for a resumed fragment.
                if ((data != null && data.getCount() > 0) || isVehiclesLoaded) {
                    if (isResumed()) {
                        setListShown(true);
                    } else {
                        setListShownNoAnimation(true);
                    }
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor the loader is releasing.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.whereButton:
                // The clicked view's tag carries the vehicle id as an Integer.
                final Integer vehicleId = (Integer) view.getTag();
                // Without internet, nothing is cached, posted or selected; only a toast appears.
                if (!NetworkUtils.getInstance().isInternetAvailable()) {
                    UiUtil.showToastWithInternetConnectionProblem(getActivity());
                    return;
                }
                // The position command is cached before the post, the vehicle becomes the selected
                // one, and the list is invalidated so rows redraw with that state.
                Command command = Command.createPositionCommandForCache(vehicleId);
                Command.addCommandToCache(command);
                mApiServiceConnection.postCommand(vehicleId, "AskPosition");
                AppSettings.setSelectedVehicleId(getActivity(), vehicleId);
                getListView().invalidateViews();
                break;
            case R.id.info_button:
                // Looks the vehicle up by the tagged id; a missing row or one without an id shows
                // an alert instead of opening VehicleActivity.
                Vehicle vehicle = Vehicle.get(getActivity().getContentResolver(), (Integer) view.getTag());
                if (vehicle == null || vehicle.id == null) {
                    Utils.createSimpleAlertBuilder(getActivity(), getString(R.string.object_not_found)).show();
                } else {
                    Intent intent = new Intent(getActivity(), VehicleActivity.class);
                    intent.putExtra("vehicle_id", vehicle.id);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
            // Only a non-empty query triggers the reset, which clears the search text and reloads
            // the unfiltered list.
            if (!TextUtils.isEmpty(searchView.getQuery())) {
                searchView.setQuery(null, true);
                mCurFilter = null;
                getLoaderManager().restartLoader(LOADER_ID_VEHICLES, null, this);
            }
        }
        return true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Destroying the loader on detach runs onLoaderReset, which clears the adapter's cursor;
        // onActivityCreated sets the loader up again.
        getLoaderManager().destroyLoader(LOADER_ID_VEHICLES);
    }

}
