/*
 * Screen for choosing a tracker type from a list that the host activity supplies through
 * NewTrackerListener. onAttach binds the activity as that listener, and onCreateView wires the OK
 * and Cancel buttons and the list. On every resume, onResume fetches the types again and fills a
 * single-choice list. If there is nothing to choose, it leaves the screen. Cancel, and OK with no
 * selection, both end in the activity's onBackPressed.
 */
package ru.pelrano.NikaMonitoring.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.TrackerType;
import ru.pelrano.NikaMonitoring.ui.UiUtil;

public class TrackerTypeFragment extends Fragment implements View.OnClickListener {

    private ListView mList;
    private Button mOkBtn;
    private Button mCancelBtn;
    private NewTrackerListener mCallback;
    private ArrayList<TrackerType> mTrackerTypes;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time with a clear message when the host activity does not implement
            // the listener.
            mCallback = (NewTrackerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement NewTrackerListener");
        }
    }

    @Nullable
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
        UiUtil.hideKeyboard(getActivity());
        mTrackerTypes = mCallback.getTrackerTypes();
        // A null list, or one with zero or one type, offers no real choice, so the screen backs
        // out through the Cancel path.
        if (mTrackerTypes != null && mTrackerTypes.size() > 1) {
            String[] arr = getTrackersStringArray(mTrackerTypes);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice,
                    arr);
            mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            mList.setAdapter(adapter);
        } else {
            // performClick routes through onClick with the Cancel id, which calls onBackPressed.
            mCancelBtn.performClick();
        }

        // The title is set even when the screen is backing out.
        mCallback.setActionBarTitle(getString(R.string.tracker_type));
    }

    /**
     * Keeps the names in list order, so checked position i matches mTrackerTypes.get(i).
     */
    private String[] getTrackersStringArray(ArrayList<TrackerType> trackerTypes) {
        String[] arr = new String[trackerTypes.size()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = trackerTypes.get(i).getName();
        }
        return arr;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the activity reference after detach lets onClick detect a missing callback.
        mCallback = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_attr_cancel: {
                getActivity().onBackPressed();
                break;
            }
            case R.id.edit_attr_ok: {
                // Without a selection, OK behaves like Cancel
                if (mCallback == null || mList.getCheckedItemPositions().size() <= 0) {
                    mCancelBtn.performClick();
                }
                break;
            }
        }
    }
}
