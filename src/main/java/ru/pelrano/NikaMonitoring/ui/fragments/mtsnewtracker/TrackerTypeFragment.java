/*
 * Lets the user pick a tracker type from a list supplied by the host activity and saves the pick
 * as the vehicle's TrackerType attribute through EditAttributeLoader. onAttach binds the activity
 * as MtsNewTrackerListener, and onResume pulls the type list from it and fills the list view. A
 * row tap records mSelectedPosition, redraws the rows and restarts loader 4 with the tapped
 * position in a bundle. onCreateLoader builds the attribute from that position. onLoadFinished
 * hides the progress dialog and passes the saved value back to the activity, or shows the error as
 * a toast.
 */
package ru.pelrano.NikaMonitoring.ui.fragments.mtsnewtracker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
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
import ru.pelrano.NikaMonitoring.models.Attribute;
import ru.pelrano.NikaMonitoring.models.TrackerType;
import ru.pelrano.NikaMonitoring.ui.AsyncResult;
import ru.pelrano.NikaMonitoring.ui.EditAttributeLoader;
import ru.pelrano.NikaMonitoring.ui.MtsNewTrackerListener;
import ru.pelrano.NikaMonitoring.ui.UiUtil;

/**
 * MTS Integration
 */

public class TrackerTypeFragment extends Fragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {
    /**
     * Set in onAttach and cleared in onDetach, so a loader result that arrives after detach is
     * dropped by onLoadFinished.
     */
    private MtsNewTrackerListener mCallback;
    private ListView mList;
    /**
     * Re-read from the callback on every resume; the adapter and onCreateLoader both index into it
     * by list position.
     */
    private ArrayList<TrackerType> mTrackerTypes;
    /**
     * -1 means no row is checked; getView compares every row position against this value.
     */
    private int mSelectedPosition = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (MtsNewTrackerListener) activity;
        } catch (ClassCastException e) {
            // A host that does not implement the listener fails here, with a message naming the
            // activity.
            throw new ClassCastException(activity.toString()
                    + " must implement MtsNewTrackerListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mts_f_new_tracker_types, container, false);
        mList = (ListView) v.findViewById(R.id.list);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        UiUtil.hideKeyboard(getActivity());
        mTrackerTypes = mCallback.getTrackerTypes();
        // Fewer than two types (null, empty or exactly one) closes the host activity instead of
        // showing the list; with a single type there is no list to show.
        if (mTrackerTypes != null && mTrackerTypes.size() > 1) {
            MyAdapter adapter = new MyAdapter();
            mList.setAdapter(adapter);
            mList.setOnItemClickListener(this);
        } else {
            getActivity().finish();
        }
        // Runs on both branches, including the one that has just finished the activity.
        mCallback.setActionBarTitle(getString(R.string.tracker_type));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        Loader loader = null;
        switch( i ) {
            // ID 4 must match the restartLoader call in onItemClick and the case in
            // onLoadFinished.
            case 4:
                // Shown when the loader is created and hidden in onLoadFinished.
                mCallback.showProgressDialog();
                Attribute typeAttr = new Attribute();
                typeAttr.setVehicleId(mCallback.getVehicleId());
                typeAttr.setName(Attribute.AttributeType.TrackerType.name());
                // Reads the "position" that onItemClick put in the bundle; e.g. tapping the third
                // row stores 2 and sends mTrackerTypes.get(2).getName() as the value.
                typeAttr.setValue(mTrackerTypes.get(bundle.getInt("position")).getName());
                loader = new EditAttributeLoader(getActivity(), typeAttr);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        // After onDetach the result is ignored, and the progress dialog is not hidden from here.
        if (mCallback == null) {
            return;
        }
        mCallback.hideProgressDialog();
        switch (loader.getId()) {
            case 4: {
                handleChangedAttributeData(o);
                break;
            }
        }
    }

    private void handleChangedAttributeData(Object o) {
        // Relies on the loader for ID 4 delivering an AsyncResult of Attribute; any other object
        // fails this cast.
        AsyncResult<Attribute> result = (AsyncResult<Attribute>) o;
        if (result.getData() != null) {
            // Passes on the value echoed back in the result, not the name from the local list.
            mCallback.setTrackerType(result.getData().getValue());
        } else if (result.getApiException() != null) {
            Toast.makeText(getActivity(), getString(result.getApiException().getMessageResourceId()), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Marks the tapped row's radio button right away; getView then unchecks the other rows.
        RadioButton rb = (RadioButton) view.findViewById(R.id.radioButton);
        rb.setChecked(true);
        // Stored before notifyDataSetChanged so that the redraw checks only this row.
        mSelectedPosition = position;
        ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        // restartLoader discards any earlier loader 4, so each tap sends a new save with the new
        // position.
        getActivity().getSupportLoaderManager().restartLoader(4, bundle, this);
    }

    /**
     * Reads the outer fragment's mTrackerTypes and mSelectedPosition directly, one row per type.
     */
    private class MyAdapter extends BaseAdapter {

        /**
         * Taken from the activity when the adapter is built in onResume, so getActivity() is
         * non-null at that point.
         */
        LayoutInflater lInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            return mTrackerTypes.size();
        }

        @Override
        public Object getItem(int i) {
            return mTrackerTypes.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item ID.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = view;
            // просмотр списка
            if (v == null) {
                // Inflates only when the list hands over no recycled row to reuse.
                v = lInflater.inflate(R.layout.item_text_rbutton, viewGroup, false);
            }
            TextView textView = (TextView) v.findViewById(R.id.textView);
            textView.setText(mTrackerTypes.get(i).getName());
            ((RadioButton) v.findViewById(R.id.radioButton)).setChecked(i == mSelectedPosition);
            return v;
        }
    }
}
