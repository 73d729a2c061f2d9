/*
 * Lets the user pick the tracker type for the current vehicle from a radio list. It loads the
 * types through TrackerTypeLoader when the host holds fewer than two. Picking a type other than
 * the confirmed one runs EditAttributeLoader to save the TrackerType attribute. On success the
 * host stores the returned value as both the confirmed and the current type. Picking the confirmed
 * type only tells the host that nothing changed. The list is shared with the host through
 * getTrackerTypes and setTrackerTypes, and the adapter, the click handler and onCreateLoader all
 * index into it by position.
 */
package ru.pelrano.NikaMonitoring.appview.ui.fragments.newtracker;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_NewTrackerListener;
import ru.pelrano.NikaMonitoring.controller.loader.AsyncResult;
import ru.pelrano.NikaMonitoring.controller.loader.EditAttributeLoader;
import ru.pelrano.NikaMonitoring.controller.loader.TrackerTypeLoader;
import ru.pelrano.NikaMonitoring.model.models.Attribute;
import ru.pelrano.NikaMonitoring.model.models.TrackerType;

@Deprecated
public class TrackerTypeFragment extends Fragment implements LoaderManager.LoaderCallbacks, ListView.OnItemClickListener, View.OnClickListener {

    private I_NewTrackerListener mCallback;

    private ListView mList;
    private Button retryButton;
    private TextView mException;
    /**
     * Either comes from the host in onResume or is replaced by a loader result. List positions
     * index straight into it.
     */
    private ArrayList<TrackerType> mTrackerTypes;

    private View exceptionLayout;
    private View listLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (I_NewTrackerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement I_NewTrackerListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_new_tracker_types, container, false);
        listLayout = view.findViewById(R.id.list_layout);
        exceptionLayout = view.findViewById(R.id.exception_layout);
        mList = (ListView) view.findViewById(R.id.tracker_type_list);
        mException = (TextView) view.findViewById(R.id.exception_tv);
        retryButton = (Button) view.findViewById(R.id.retry);
        retryButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps mTrackerTypes across activity recreation, while the views are rebuilt in
        // onCreateView.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        UiUtil.hideKeyboard(getActivity());
        mTrackerTypes = mCallback.getTrackerTypes();
        // A null list, or one with zero or one entries, is loaded again. With two or more entries
        // the list is shown at once.
        if (mTrackerTypes == null || mTrackerTypes.size() <= 1) {
            // Uses the activity's LoaderManager rather than the fragment's, and for that reason
            // onLoadFinished checks mCallback for null.
            getActivity().getLoaderManager().restartLoader(UiUtil.LOADER_ID_TRACKER_TYPES, null, this);
        } else {
            updateTrackerTypes();
            showListLayout();
        }
        mCallback.setActionBarTitle(getString(R.string.tracker_type));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        Loader loader = null;
        switch (id) {
            case UiUtil.LOADER_ID_TRACKER_TYPES:
                loader = new TrackerTypeLoader(getActivity());
                break;
            case UiUtil.LOADER_ID_CHANGED_ATTRIBUTE:
                Attribute attribute = new Attribute();
                attribute.setVehicleId(mCallback.getVehicleId());
                attribute.setName(Attribute.AttributeType.TrackerType.name());
                // For this id the bundle comes from onItemClick and carries the clicked position,
                // which must still be valid in mTrackerTypes.
                int position = bundle.getInt("position");
                attribute.setValue(mTrackerTypes.get(position).getName());
                loader = new EditAttributeLoader(getActivity(), attribute);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // A result that arrives after onDetach finds no host and is dropped.
        if (mCallback == null) {
            return;
        }
        switch (loader.getId()) {
            case UiUtil.LOADER_ID_TRACKER_TYPES:
                handleTrackerTypesData(data);
                break;
            case UiUtil.LOADER_ID_CHANGED_ATTRIBUTE:
                handleChangedAttributeData(data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    private void handleTrackerTypesData(Object data) {
        AsyncResult result = (AsyncResult) data;
        if (result.getData() != null) {
            // Casts the result to ArrayList<TrackerType> and passes it to the host even when it is
            // too short to show.
            mTrackerTypes = (ArrayList<TrackerType>) result.getData();
            mCallback.setTrackerTypes(mTrackerTypes);
            // With one type or none, neither layout is switched and the screen stays as it was.
            if (mTrackerTypes != null && mTrackerTypes.size() > 1) {
                updateTrackerTypes();
                showListLayout();
            }
        } else if (result.getApiException() != null) {
            mException.setText(getString(result.getApiException().getMessageResourceId()));
            showExceptionLayout();
        }
    }

    private void handleChangedAttributeData(Object data) {
        AsyncResult result = (AsyncResult) data;
        if (result.getData() != null) {
            // The value in the saved attribute, not the clicked row's name, becomes both the
            // confirmed and the current type.
            mCallback.setConfirmedTrackerType(((Attribute) result.getData()).getValue());
            mCallback.setTrackerType(((Attribute) result.getData()).getValue());
        } else if (result.getApiException() != null) {
            Toast.makeText(getActivity(), getString(result.getApiException().getMessageResourceId()), Toast.LENGTH_LONG).show();
        }
    }

    private void showListLayout() {
        exceptionLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.VISIBLE);
    }

    private void showExceptionLayout() {
        exceptionLayout.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows on screen are children of the parent, so only they are unchecked here. Rows
        // scrolled out of view get their checked state from getView when they are bound again.
        for (int i = 0; i < parent.getChildCount(); i++) {
            RadioButton other = (RadioButton) parent.getChildAt(i).findViewById(R.id.radioButton);
            if (other != null) {
                other.setChecked(false);
            }
        }
        RadioButton rb = (RadioButton) view.findViewById(R.id.radioButton);
        rb.setChecked(true);

        // Compares the internal name, not the user-friendly label shown in the row.
        if (mTrackerTypes.get(position).getName().equals(mCallback.getConfirmedTrackerType())) {
            mCallback.trackerTypeIsNotChanged();
        } else {
            Bundle bundle = new Bundle();
            // The position goes through the bundle to onCreateLoader, which reads it back to build
            // the attribute value.
            bundle.putInt("position", position);
            getActivity().getLoaderManager().restartLoader(UiUtil.LOADER_ID_CHANGED_ATTRIBUTE, bundle, this);
        }

    }

    private void updateTrackerTypes() {
        // Builds a new adapter each time. It reads mTrackerTypes directly, so it always shows the
        // current contents of that field.
        TrackerTypeAdapter adapter = new TrackerTypeAdapter();
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(this);
    }

    private class TrackerTypeAdapter extends BaseAdapter {
        /**
         * Gets the inflater when the adapter is built, so it must be built while getActivity
         * returns the host.
         */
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
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row keeps its old text and radio state, so both are set again below.
            if (view == null) {
                view = lInflater.inflate(R.layout.item_text_rbutton, parent, false);
            }

            TextView tv = (TextView) view.findViewById(R.id.textView);
            tv.setText(mTrackerTypes.get(position).getUserFriendlyName());

            // Recycled rows are checked for the confirmed type and unchecked otherwise.
            if (mTrackerTypes.get(position).getName().equals(mCallback.getConfirmedTrackerType())) {
                RadioButton rb = (RadioButton) view.findViewById(R.id.radioButton);
                rb.setChecked(true);
            } else {
                RadioButton rb = (RadioButton) view.findViewById(R.id.radioButton);
                rb.setChecked(false);
            }
            return view;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.retry:
                // Retry restarts the type loader, and a good result switches back to the list
                // layout.
                getActivity().getLoaderManager().restartLoader(UiUtil.LOADER_ID_TRACKER_TYPES, null, this);
                break;
        }
    }
}
