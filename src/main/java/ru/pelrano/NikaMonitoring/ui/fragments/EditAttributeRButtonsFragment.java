/*
 * Lets the user pick one tracker type for an attribute from a list of radio buttons. onResume
 * reads the attribute id and title from the arguments, then gets the current value and the
 * TrackerType list from the host's AttributeHandlerListener. It installs MyAdapter only when there
 * are at least two types. mCurrentTracker is shared state: item clicks set it by name, and
 * MyAdapter checks whichever row's name matches it. OK sends the name at the first checked list
 * position through updateAttribute; otherwise OK behaves like Cancel and goes back.
 */
package ru.pelrano.NikaMonitoring.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.TrackerType;
import ru.pelrano.NikaMonitoring.ui.AttributeHandlerListener;

/**
 * Fragment listing the tracker types to choose from.
 */
public class EditAttributeRButtonsFragment extends Fragment implements View.OnClickListener {
    /**
     * These are the same key strings EditAttributeFragment uses, so a bundle built for either one
     * carries the id and title for both.
     */
    public static final String ATTRIBUTE_ID = "attribute_id";
    public static final String ATTRIBUTE_TITLE = "attribute_title";

    public static final String DATA_NOT_FOUND = "Attribute's data not found. This bundle must consists " +
            "ATTRIBUTE_ID and ATTRIBUTE_TITLE";

    private String mAttributeId;
    private AttributeHandlerListener mCallback;

    private MyAdapter adapter;
    /**
     * Name of the tracker whose radio button is drawn as checked. It starts as the attribute's
     * stored value and changes on each item click.
     */
    private String mCurrentTracker;
    private ArrayList<TrackerType> mTrackerTypes;

    private Button mCancelBtn;
    private Button mOkBtn;
    private ListView mList;


    /**
     * Rejects a null bundle at once; the key checks wait until onResume.
     */
    public static EditAttributeRButtonsFragment newInstance(Bundle attributeData) {
        if (attributeData == null) {
            throw new NullPointerException(DATA_NOT_FOUND);
        }
        EditAttributeRButtonsFragment fragment = new EditAttributeRButtonsFragment();
        fragment.setArguments(attributeData);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast with a clear message if the host does not implement the listener, which
            // every later step relies on.
            mCallback = (AttributeHandlerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement AttributeHandlerListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_edit_attribute_r_buttons, container, false);
        mOkBtn = (Button) v.findViewById(R.id.edit_attr_ok);
        mOkBtn.setOnClickListener(this);
        mCancelBtn = (Button) v.findViewById(R.id.edit_attr_cancel);
        mCancelBtn.setOnClickListener(this);
        mList = (ListView) v.findViewById(R.id.edit_attr_list);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // These checks run in onResume, so they repeat every time the fragment returns to the
        // foreground. The current value is reloaded from the listener each time, which discards a
        // choice the user has not yet confirmed.
        if (!getArguments().containsKey(ATTRIBUTE_ID) || !getArguments().containsKey(ATTRIBUTE_TITLE)) {
            throw new NullPointerException(DATA_NOT_FOUND);
        }
        mAttributeId = getArguments().getString(ATTRIBUTE_ID);
        mCallback.setActionBarTitle(getArguments().getString(ATTRIBUTE_TITLE));
        mCurrentTracker = mCallback.getAttribute(mAttributeId).getValue();
        mTrackerTypes = mCallback.getTrackerTypes();
        // With a null list or only one type, no adapter is set and the list stays empty. OK then
        // finds no checked position and falls through to Cancel.
        if (mTrackerTypes != null && mTrackerTypes.size() > 1) {
            adapter = new MyAdapter();
            mList.setAdapter(adapter);
            mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row is remembered by its name. notifyDataSetChanged redraws every
                    // visible row so that only the matching radio button stays checked.
                    mCurrentTracker = ((TrackerType) mList.getItemAtPosition(position)).getName();
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_attr_ok:
                // Reads the ListView's own single-choice state and takes keyAt(0), the first key
                // in its checked array, as the chosen position. That index goes into
                // mTrackerTypes, which is in the same order as the adapter because getItem reads
                // the same list.
                if (mList.getCheckedItemPositions() != null && mList.getCheckedItemPositions().size() > 0) {
                    String newTracker = mTrackerTypes.get(mList.getCheckedItemPositions().keyAt(0)).getName();
                    mCallback.updateAttribute(
                            mAttributeId, newTracker);
                    break;
                }
                // With nothing checked, OK sends no update and goes back the same way Cancel does.
                mCancelBtn.performClick();
                break;
            case R.id.edit_attr_cancel:
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * MyAdapter reads mTrackerTypes and mCurrentTracker straight from the fragment, so it must be
     * created only after onResume has set both.
     */
    private class MyAdapter extends BaseAdapter {
        /**
         * This field is initialised when the adapter is constructed, using the activity the
         * fragment is attached to at that moment.
         */
        LayoutInflater lInflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        private RadioButton selectedRButton;

        MyAdapter() {

        }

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
            // The position doubles as the row id because the list has no ids of its own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled rows are reused. The branches below set both the checked state and the
            // label every time, so a reused row never keeps its old values.
            if (view == null)
                view = lInflater.inflate(R.layout.item_text_rbutton,
                        parent, false);

            // A row is checked when its tracker name equals mCurrentTracker; the label shows the
            // user-friendly name instead.
            if (mCurrentTracker.equals(mTrackerTypes.get(position).getName())) {
                ((RadioButton) view.findViewById(R.id.radioButton)).setChecked(true);
                selectedRButton = ((RadioButton) view.findViewById(R.id.radioButton));
            } else {
                ((RadioButton) view.findViewById(R.id.radioButton)).setChecked(false);
            }
            ((TextView) view.findViewById(R.id.textView)).setText(
                mTrackerTypes.get(position).getUserFriendlyName());
            return view;
        }

    }
}
