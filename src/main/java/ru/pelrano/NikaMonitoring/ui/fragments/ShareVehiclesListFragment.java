/*
 * Lists the vehicles whose access can be shared with one friend and flips that friend's
 * "VehicleAccess" right when a row is tapped. The friend id goes into the arguments bundle in
 * newInstance and is read back in onCreate. The loader and every toggle then use that id.
 * onActivityCreated installs the adapter and starts loader 0, and onLoadFinished replaces the
 * adapter contents. A tap marks the row as processing and sends the inverted right on a background
 * thread. The local copy is flipped only after the call succeeds.
 */
package ru.pelrano.NikaMonitoring.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import ru.pelrano.NikaMonitoring.ApiManager;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.exception.ApiException;
import ru.pelrano.NikaMonitoring.exception.UnauthorizedException;
import ru.pelrano.NikaMonitoring.models.VehicleRights;

public class ShareVehiclesListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<VehicleRights>> {

    private static final String FRIEND_ID = "friend_id";

    private VehicleRightsAdapter mAdapter;
    private Integer mFriendId;

    /**
     * putInt takes an int, so the Integer is unboxed here and a null id throws
     * NullPointerException.
     */
    public static ShareVehiclesListFragment newInstance(Integer id) {
        ShareVehiclesListFragment myFragment = new ShareVehiclesListFragment();

        Bundle args = new Bundle();
        args.putInt(FRIEND_ID, id);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getActivity().getString(R.string.friends_list_empty));

        setHasOptionsMenu(true);

        mAdapter = new VehicleRightsAdapter(getActivity(), R.layout.vehicle_rights_list_item);
        setListAdapter(mAdapter);

        // Shows the progress indicator instead of the list until onLoadFinished calls
        // setListShown(true).
        setListShown(false);

        LoaderManager lm = getLoaderManager();
        // initLoader reuses a loader already registered under id 0, for example after a
        // configuration change, instead of loading again.
        lm.initLoader(0, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onActivityCreated, so mFriendId is set before onCreateLoader needs
        // it. getInt returns 0 if the key is absent.
        mFriendId = getArguments().getInt(FRIEND_ID);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Captures the friend id at tap time so the background task uses this value.
        final Integer friendId = mFriendId;
        final VehicleRights vehicleRights = mAdapter.getItem(position);
        vehicleRights.isProcessing = true;

        // Redraws the visible rows so they pick up the changed isProcessing flag.
        getListView().invalidateViews();

        new AsyncTask<Void, Void, Void>() {

            private ApiException mApiException;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Sends the opposite of the current right. The local right is not changed
                    // until onPostExecute, so the later hasRight call there still reads the same
                    // value.
                    ApiManager.setVehicleRight(friendId, vehicleRights.id, "VehicleAccess",
                            !vehicleRights.hasRight("VehicleAccess"));
                } catch (ApiException e) {
                    mApiException = e;
                } catch (UnauthorizedException e) {
                    mApiException = new ApiException(e, R.string.message_not_authorized);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                vehicleRights.isProcessing = false;
                if (mApiException == null) {
                    // Only a successful call flips the local right; on failure the row keeps its
                    // old state and just stops processing.
                    vehicleRights.updateRight("VehicleAccess", !vehicleRights.hasRight("VehicleAccess"));
                }
                // The task can finish after the fragment is detached or its view is destroyed,
                // when getListView() is no longer usable.
                if (isAdded() && getView() != null) {
                    getListView().invalidateViews();
                }
            }
        }.execute();
    }

    @Override
    public Loader<List<VehicleRights>> onCreateLoader(int id, Bundle args) {
        return new VehicleRightsLoader(getActivity(), mFriendId);
    }

    @Override
    public void onLoadFinished(Loader<List<VehicleRights>> loader, List<VehicleRights> data) {
        // Clearing first avoids duplicates on reload. A null result leaves the list empty, so the
        // empty text appears.
        mAdapter.clear();
        if (data != null) {
            for (VehicleRights VehicleRights : data) {
                mAdapter.add(VehicleRights);
            }
        }
        setListShown(true);
    }

    @Override
    public void onLoaderReset(Loader<List<VehicleRights>> loader) {
        // Drops the adapter's references to the old data when the loader is reset.
        mAdapter.clear();
    }
}
