/*
 * Shows the tracker types supplied by the host callback as a single-choice list and saves the
 * picked type to the server as a vehicle attribute. The callback must be handed in through
 * setCallbackFragment before the fragment resumes, because onResume reads the type list from it
 * and onCreateLoader reads the vehicle id from it. A row click puts the row position in a bundle
 * and restarts loader 4 on the activity's LoaderManager. onCreateLoader turns that position back
 * into a type name, and onLoadFinished either passes the saved value to the callback or shows the
 * server error as a toast.
 */
package ru.pelrano.NikaMonitoring.appview.ui.fragments.mtsnewtracker;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_MtsNewTrackerListener;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.MtsNewVehicleFragment;
import ru.pelrano.NikaMonitoring.controller.loader.AsyncResult;
import ru.pelrano.NikaMonitoring.controller.loader.EditAttributeLoader;
import ru.pelrano.NikaMonitoring.model.models.Attribute;
import ru.pelrano.NikaMonitoring.model.models.TrackerType;

/**
 * Устарело.
 */
@Deprecated
public class TrackerTypeFragment extends Fragment implements LoaderManager.LoaderCallbacks,
        AdapterView.OnItemClickListener {

    private I_MtsNewTrackerListener mCallback;
    private ListView mList;
    private ArrayList<TrackerType> mTrackerTypes;
    private int mSelectedPosition = -1;

    /**
     * The argument must be a MtsNewVehicleFragment; any other fragment fails the cast with
     * ClassCastException.
     */
    public void setCallbackFragment(Fragment fragment) {
        this.mCallback = ((MtsNewVehicleFragment) fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mts_f_new_tracker_types, container, false);
        mList = (ListView) view.findViewById(R.id.list);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Retaining the instance keeps mCallback and mTrackerTypes across configuration changes
        // instead of rebuilding the fragment.
        this.setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        UiUtil.hideKeyboard(getActivity());
        // The list is read again on every resume, so the adapter always shows the callback's
        // current list.
        mTrackerTypes = mCallback.getTrackerTypes();
        // A choice needs at least two entries. With null, zero or one type the host activity is
        // closed instead of showing the list.
        if (mTrackerTypes != null && mTrackerTypes.size() > 1) {
            MyAdapter adapter = new MyAdapter();
            mList.setAdapter(adapter);
            mList.setOnItemClickListener(this);
        } else {
            getActivity().finish();
        }
        mCallback.setActionBarTitle(getString(R.string.tracker_type));
    }

    /**
     * Reads mTrackerTypes on every call rather than copying it, so the positions here match the
     * positions later passed to the loader.
     */
    private class MyAdapter extends BaseAdapter {

        LayoutInflater lInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            return mTrackerTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return mTrackerTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Rows are recycled through convertView, so the layout is inflated once per visible
            // row and only the text and the checked state are bound again.
            if (view == null) {
                view = lInflater.inflate(R.layout.item_text_rbutton, parent, false);
            }
            ((TextView) view.findViewById(R.id.textView)).setText(mTrackerTypes.get(position).getName());
            ((RadioButton) view.findViewById(R.id.radioButton)).setChecked(position == mSelectedPosition);
            return view;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a detached fragment holds no reference to its host.
        mCallback = null;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case UiUtil.LOADER_ID_CHANGED_ATTRIBUTE: {
                Attribute changesTrackerType = new Attribute();
                changesTrackerType.setVehicleId(mCallback.getVehicleId());
                changesTrackerType.setName(Attribute.AttributeType.TrackerType.name());
                // The bundle's position indexes the same list the adapter showed. For example,
                // clicking the third row sends the name of mTrackerTypes.get(2).
                changesTrackerType.setValue(mTrackerTypes.get(args.getInt("position")).getName());
                return new EditAttributeLoader(getActivity(), changesTrackerType);
            }

        }

        // Any id other than 4 yields no loader.
        return null;

    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        if (mCallback == null) {
            return;
        }
        switch (loader.getId()) {
            case UiUtil.LOADER_ID_CHANGED_ATTRIBUTE:
                handleChangedAttributeData(data);
                break;
            default:
                break;
        }

    }

    private void handleChangedAttributeData(Object data) {
        AsyncResult result = (AsyncResult) data;
        // The callback receives the value returned by the server, not the clicked row. When both
        // data and exception are null, nothing happens.
        if (result.getData() != null) {
            mCallback.setTrackerType(((Attribute) result.getData()).getValue());
        } else if (result.getApiException() != null) {
            Toast.makeText(getActivity(),
                    getString(result.getApiException().getMessageResourceId()),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RadioButton rbutton = (RadioButton) view.findViewById(R.id.radioButton);
        rbutton.setChecked(true);
        mSelectedPosition = position;
        ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        // restartLoader discards any earlier request under id 4, so a second click replaces a
        // pending save with the newly chosen row.
        getActivity().getLoaderManager().restartLoader(UiUtil.LOADER_ID_CHANGED_ATTRIBUTE, bundle, this);
    }
}
