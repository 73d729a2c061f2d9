/*
 * Lets the user pick a tracker type from a list and saves the choice as an attribute of the
 * vehicle. On each resume it reuses the host's cached types when more than one is cached.
 * Otherwise loader 3 fetches them and stores them back in the host, and a failure shows an error
 * panel whose retry restarts loader 3. Tapping a row either tells the host nothing changed or, for
 * a different type, starts loader 4 to write the TrackerType attribute. On success the host
 * records the returned value as both the confirmed and the current type.
 */
package ru.pelrano.NikaMonitoring.ui.fragments.newtracker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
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
import java.util.List;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.controller.BaseLoader;
import ru.pelrano.NikaMonitoring.models.Attribute;
import ru.pelrano.NikaMonitoring.models.TrackerType;
import ru.pelrano.NikaMonitoring.ui.AsyncResult;
import ru.pelrano.NikaMonitoring.ui.EditAttributeLoader;
import ru.pelrano.NikaMonitoring.ui.TrackerTypeLoader;
import ru.pelrano.NikaMonitoring.ui.UiUtil;
import ru.pelrano.NikaMonitoring.ui.fragments.NewTrackerListener;

public class TrackerTypeFragment extends android.support.v4.app.Fragment
        implements android.support.v4.app.LoaderManager.LoaderCallbacks,
        AdapterView.OnItemClickListener, View.OnClickListener {

    private NewTrackerListener mCallback;

    private View listLayout, exceptionLayout;
    private TextView mException;
    private Button retryButton;
    private ListView mList;
    /**
     * Shared by the adapter, the click handler and loader 4. It is replaced from the host on each
     * resume and by each successful load.
     */
    private ArrayList<TrackerType> mTrackerTypes;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (NewTrackerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NewTrackerListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_new_tracker_types, container, false);
        listLayout = v.findViewById(R.id.list_layout);
        exceptionLayout = v.findViewById(R.id.exception_layout);
        mList = (ListView) v.findViewById(R.id.tracker_type_list);
        mException = (TextView) v.findViewById(R.id.exception_tv);
        retryButton = (Button) v.findViewById(R.id.retry);
        retryButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps mTrackerTypes and the callback across activity recreation.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        UiUtil.hideKeyboard(getActivity());
        mTrackerTypes = mCallback.getTrackerTypes();
        // A cached list of zero or one types is not shown and triggers a fresh load instead; e.g.
        // a cache holding one type still goes to loader 3.
        if (mTrackerTypes != null && mTrackerTypes.size() > 1) {
            updateTrackerTypes();
            showListLayout();
        } else {
            // The activity's loader manager is used here, not the fragment's, so ids 3 and 4 live
            // in the activity's loader space.
            getActivity().getSupportLoaderManager().restartLoader(3, null, this);
        }
        mCallback.setActionBarTitle(getString(R.string.tracker_type));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public Loader onCreateLoader(int loaderId, Bundle bundle) {
        // The dialog is shown for either loader id and hidden in onLoadFinished.
        mCallback.showProgressDialog();
        BaseLoader loader;
        switch (loaderId) {
            case 3:
                loader = new TrackerTypeLoader(getActivity());
                break;

            case 4:
                Attribute attribute = new Attribute();
                attribute.setVehicleId(mCallback.getVehicleId());
                attribute.setName(Attribute.AttributeType.TrackerType.name());
                // The position comes from the bundle built in onItemClick and indexes
                // mTrackerTypes, so it must be the same list the tapped row was drawn from.
                attribute.setValue(mTrackerTypes.get(bundle.getInt("position")).getName());
                loader = new EditAttributeLoader(getActivity(), attribute);
                break;
            default:
                loader = null;
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Guards against results delivered after onDetach cleared mCallback.
        if (mCallback == null) {
            return;
        }
        mCallback.hideProgressDialog();
        switch (loader.getId()) {
            case 3:
                handleTrackerTypesData(data);
                break;

            case 4:
                handleChangedAttributeData(data);
                break;
        }
    }

    private void handleTrackerTypesData(Object data) {
        AsyncResult<List<TrackerType>> result = (AsyncResult<List<TrackerType>>) data;
        if (result.getData() != null) {
            // The cast requires the loader to deliver an ArrayList. The host is updated even when
            // the list is too short to show; in that case neither panel is switched here.
            mTrackerTypes = (ArrayList<TrackerType>) result.getData();
            mCallback.setTrackerTypes(mTrackerTypes);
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
        AsyncResult<Attribute> result = (AsyncResult<Attribute>) data;
        if (result.getData() != null) {
            // The value returned in the result, not the tapped row's name, becomes both the
            // confirmed and the current type.
            mCallback.setConfirmedTrackerType(result.getData().getValue());
            mCallback.setTrackerType(result.getData().getValue());
        } else if (result.getApiException() != null) {
            // On failure only a toast appears; the radio button checked in onItemClick stays
            // checked.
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
    public void onLoaderReset(Loader loader) {
    }

    /**
     * As an inner class it reads mTrackerTypes and mCallback directly, so it must only be created
     * once mTrackerTypes is non-null.
     */
    private class TrackerTypeAdapter extends BaseAdapter {

        /**
         * Initialized when the adapter is constructed, which needs the fragment to be attached to
         * an activity.
         */
        LayoutInflater lInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = lInflater.inflate(R.layout.item_text_rbutton, parent, false);
            }
            ((TextView) view.findViewById(R.id.textView)).setText(mTrackerTypes.get(position).getUserFriendlyName());
            // Checks the confirmed type and unchecks the others, so a recycled row keeps no
            // earlier check.
            ((RadioButton) view.findViewById(R.id.radioButton)).setChecked(mTrackerTypes.get(position).getName().equals(mCallback.getConfirmedTrackerType()));
            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clears only the rows currently laid out as children, then checks the tapped one. One
        // button stays checked until the rows rebind from the confirmed type in getView.
        for (int i = 0; i < parent.getChildCount(); i++) {
            ((RadioButton) parent.getChildAt(i).findViewById(R.id.radioButton)).setChecked(false);
        }
        ((RadioButton) view.findViewById(R.id.radioButton)).setChecked(true);
        // Tapping the already confirmed type skips the attribute write.
        if (mTrackerTypes.get(position).getName().equals(mCallback.getConfirmedTrackerType())) {
            mCallback.trackerTypeIsNotChanged();
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            getActivity().getSupportLoaderManager().restartLoader(4, bundle, this);
        }
    }

    /**
     * A new adapter is set on each call, so the rows are rebuilt from the current mTrackerTypes.
     */
    private void updateTrackerTypes() {
        TrackerTypeAdapter adapter = new TrackerTypeAdapter();
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.retry:
                // Reruns the type fetch with the same id on the activity's loader manager.
                getActivity().getSupportLoaderManager().restartLoader(3, null, this);
                break;
        }
    }
}
