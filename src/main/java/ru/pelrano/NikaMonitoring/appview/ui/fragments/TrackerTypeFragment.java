/*
 * Lets the user pick a tracker type from a single-choice list whose items come from the host
 * activity, which must implement I_NewTrackerListener. Each onResume refreshes the list and sets
 * the action bar title. With fewer than two types there is nothing to choose, so the cancel path
 * runs and leaves via Back. The callback is dropped on detach.
 */
package ru.pelrano.NikaMonitoring.appview.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_NewTrackerListener;
import ru.pelrano.NikaMonitoring.model.models.TrackerType;

public class TrackerTypeFragment extends Fragment implements View.OnClickListener {
	private Button mOkBtn;
	private Button mCancelBtn;
	private ListView mList;
	private ArrayList<TrackerType> mTrackerTypes;
	private I_NewTrackerListener mCallback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The failed cast is rethrown with the activity's name so a wrong host is reported at
			// attach time.
			mCallback = (I_NewTrackerListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement I_NewTrackerListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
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
		// Example: one type, or null, skips the list and clicks cancel, which calls onBackPressed;
		// two or more types get a single-choice adapter of their names.
		if(mTrackerTypes != null && mTrackerTypes.size() > 1) {
			String[] trackersName = getTrackersStringArray(mTrackerTypes);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
	        		android.R.layout.simple_list_item_single_choice, trackersName);
			mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			mList.setAdapter(adapter);
		} else {
			mCancelBtn.performClick();
		}
		mCallback.setActionBarTitle(getString(R.string.tracker_type));
	}
	
	/**
	 * Names are built in list order, so adapter row i matches mTrackerTypes index i.
	 */
	private String[] getTrackersStringArray(ArrayList<TrackerType> trackerList) {
		int size = trackerList.size();
		String[] result = new String[size];
		for(int i = 0; i < size; i++) {
			result[i] = trackerList.get(i).getName();
		}
		return result;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		mCallback = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_attr_ok:
			// With no callback or no checked row, OK takes the same path as cancel.
			if(mCallback == null || mList.getCheckedItemPositions().size() <= 0) {
				mCancelBtn.performClick();
			}
			break;
		case R.id.edit_attr_cancel:
			getActivity().onBackPressed();
			break;
		}
	}

}
