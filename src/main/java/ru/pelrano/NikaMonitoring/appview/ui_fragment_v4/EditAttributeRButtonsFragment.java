/*
 * Shows the tracker types supplied by the host EditVehicleFragment as a single-choice radio list
 * and sends the chosen type's name back to that host. The host must be set through
 * setFragmnetFromCallCurrentFragmnet before onResume, because onResume reads the attribute's
 * current value and the tracker type list from it. MyAdapter draws each row and checks the radio
 * whose name equals mCurrentTracker. A row click changes mCurrentTracker and redraws the list. OK
 * passes the checked row's name to the host's updateAttribute, and Cancel asks the host to
 * navigate back.
 */
package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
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

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.models.TrackerType;

public class EditAttributeRButtonsFragment extends Fragment implements View.OnClickListener {

    /**
     * Keys that onResume requires in the arguments bundle; EditVehicleFragment.getTechnicalExtras
     * fills both.
     */
    public final static String ATTRIBUTE_TITLE = "attribute_title";
    public final static String ATTRIBUTE_ID = "attribute_id";
    public final static String DATA_NOT_FOUND = "Attribute's data not found. This bundle must consists ATTRIBUTE_ID and ATTRIBUTE_TITLE";

    private String mAttributeId;
    private Button mCancelBtn;
    private Button mOkBtn;
    private ListView mList;
    private ArrayList<TrackerType> mTrackerTypes;
    private String mCurrentTracker;
    private MyAdapter adapter;
    Activity activity;

    EditVehicleFragment editVehicleFragment;

    /**
     * Only a null bundle is rejected here; whether both keys are present is checked later, in
     * onResume.
     */
    public static EditAttributeRButtonsFragment newInstance(Bundle bundle) {
        if (bundle == null)
            throw new NullPointerException(DATA_NOT_FOUND);

        EditAttributeRButtonsFragment editAttributeRButtonsFragment =
                new EditAttributeRButtonsFragment();
        editAttributeRButtonsFragment.setArguments(bundle);
        return editAttributeRButtonsFragment;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /**
     * Before API 23 only this variant is called. From API 23 the framework calls both variants, so
     * the version check makes onAttachToContext run once.
     */
    @SuppressWarnings("deprecation")
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < 23) {
            onAttachToContext(activity);
        }
    }

    protected void onAttachToContext(Context context) {
        activity = (Activity) context;
    }

    /**
     * The cast throws ClassCastException for any other fragment type. The reference is needed from
     * onResume through the button clicks and is cleared in onDetach.
     */
    public void setFragmnetFromCallCurrentFragmnet(Fragment fragment) {
        editVehicleFragment = (EditVehicleFragment) fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_edit_attribute_r_buttons, container, false);

        mOkBtn = (Button) view.findViewById(R.id.edit_attr_ok);
        mOkBtn.setOnClickListener(this);

        mCancelBtn = (Button) view.findViewById(R.id.edit_attr_cancel);
        mCancelBtn.setOnClickListener(this);

        mList = (ListView) view.findViewById(R.id.edit_attr_list);


        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            mCancelBtn.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            mOkBtn.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        ToolbarButtonSettings.getInstance().setTitleTextSetCenter();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The arguments are checked on every resume, and a missing key throws with DATA_NOT_FOUND.
        Bundle technicalExtras = getArguments();
        if (!technicalExtras.containsKey(ATTRIBUTE_ID) || !technicalExtras.containsKey(ATTRIBUTE_TITLE))
            throw new NullPointerException(DATA_NOT_FOUND);

        mAttributeId = technicalExtras.getString(ATTRIBUTE_ID);
        // Requires the host to have loaded this attribute, because getAttribute returns null while
        // the map is missing or has no entry for the id.
        mCurrentTracker = editVehicleFragment.getAttribute(mAttributeId).getValue();
        mTrackerTypes = editVehicleFragment.getTrackerTypes();
        // With a null list or at most one type, no adapter and no choice mode are set. The list
        // then stays empty, and OK finds no checked positions and falls through to Cancel.
        if (mTrackerTypes == null || mTrackerTypes.size() <= 1)
            return;
        adapter = new MyAdapter();
        mList.setAdapter(adapter);
        // Single-choice mode makes the ListView keep the checked position that onClick reads.
        mList.setChoiceMode(android.widget.ListView.CHOICE_MODE_SINGLE);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemClicked, int position,
                                    long id) {
                // Storing the clicked type's name and redrawing moves the visible check to that
                // row in getView.
                mCurrentTracker = ((TrackerType) mList.getItemAtPosition(position)).getName();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        editVehicleFragment = null;
    }

    private class MyAdapter extends BaseAdapter {

        /**
         * The inflater is fetched when the adapter is built in onResume, while the fragment is
         * attached to its activity.
         */
        LayoutInflater lInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        private RadioButton selectedRButton;

        public int getCount() {
            return mTrackerTypes.size();
        }

        public Object getItem(int position) {
            return mTrackerTypes.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row when one is given and inflates a new one otherwise.
            View view = convertView;
            if (view == null) {
                view = lInflater.inflate(R.layout.item_text_rbutton, parent, false);
            }
            // The check is set or cleared on every call because a recycled row may still carry the
            // previous row's state. For example, if mCurrentTracker matches row 2, only row 2 ends
            // up checked.
            if (mCurrentTracker.equals(mTrackerTypes.get(position).getName())) {
                ((RadioButton) view.findViewById(R.id.radioButton)).setChecked(true);
                selectedRButton = (RadioButton) view.findViewById(R.id.radioButton);
            } else {

                ((RadioButton) view.findViewById(R.id.radioButton)).setChecked(false);
            }
            TextView txtViewBrand = (TextView) view.findViewById(R.id.textView);
            // Rows show the user-friendly name, while comparisons and the value sent back use
            // getName.
            txtViewBrand.setText(mTrackerTypes.get(position).getUserFriendlyName());


            return view;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_attr_ok:
                // The first key of the checked-position array is taken as the selection. When
                // nothing is checked, the Cancel button's click path runs, so the host navigates
                // back.
                if (mList.getCheckedItemPositions() != null &&
                        mList.getCheckedItemPositions().size() > 0) {
                    int selectedItemPosition = mList.getCheckedItemPositions().keyAt(0);
                    String selectedTracker = mTrackerTypes.get(selectedItemPosition).getName();
                    // Navigation is left to the host, which starts the change loader and reloads
                    // its attributes when the change succeeds.
                    editVehicleFragment.updateAttribute(mAttributeId, selectedTracker);
                } else {
                    mCancelBtn.performClick();
                }
                break;
            case R.id.edit_attr_cancel:
                editVehicleFragment.onBackFragment();
                break;
        }
    }
}
