/*
 * Fragment that edits one tracker interval: a start time, a finish time and a set of week-day
 * numbers. getTrackerInterval builds the interval once and caches it in mTrackerInterval. It comes
 * either from a JSON string in the fragment arguments or from TrackerSettings' default. Every
 * handler then changes that same cached object. The time pickers write hours and minutes and call
 * updateFields to redraw, while the day rows toggle their checkbox and add or remove the day
 * number. Saving needs at least one chosen day and goes through
 * TrackerSettings.insertTrackerInterval; deleting goes through removeTrackerInterval. Both then
 * return to the interval list through the host activity, which must implement I_CreateLoaders and
 * I_CallAppFragments.
 */
package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.TreeSet;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CallAppFragments;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CreateLoaders;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.tracker.TrackerSettings;
import ru.pelrano.NikaMonitoring.controller.util.DateHelper;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.models.TrackerInterval;

public class TrackerIntervalFragment extends BaseUtilFragment implements View.OnClickListener {

    /**
     * Application context taken in onCreateView, used for toasts and TrackerSettings calls; it is
     * null until the view is created.
     */
    Context context;
    Activity activity;
    View viewTrackerIntervalFragment;

    Bundle incomeBundle;
    private Button btnDeleteInterval;
    private RelativeLayout blockButtonsInterval;
    /**
     * Cache filled lazily by getTrackerInterval; null until its first call, after which all edits
     * go to this one object.
     */
    TrackerInterval mTrackerInterval;

    /**
     * The host activity, cast in onAttachToContext; used to open the interval list page.
     */
    private I_CallAppFragments appFragmentChange;

    Bundle bundle;
    /**
     * Scratch field reused by updateFields for the day row it is looking at.
     */
    RelativeLayout layout;
    RelativeLayout rl_monday, rl_tuesday, rl_wednesday, rl_thursday, rl_friday, rl_saturday, rl_sunday;
    /**
     * start and finish are found by the same ids as tv_fromTextView and tv_toTextView, so each
     * pair refers to the same view.
     */
    TextView start, finish, durationTextView;
    TextView tv_TitleMain, tvTitleFrom, tv_fromTextView, tv_toTextView, tvToTextView, tvTitleDuration, tvTitleMonday,
            tvTitleTuesday, tvTitlewednesday, tvTitleThursday, tvTitleFriday, tvTitleSaturday, tvTitleSunday;

    private ImageView btnBackVehicleFragment, btnAddInterval;
    private RelativeLayout rlTitleEditVehicleMenu;

    private I_CreateLoaders iCreateLoaders;


    /**
     * Calls onAttachToContext on every attach through this overload.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        if (Build.VERSION.SDK_INT < 23) {
            onAttachToContext(activity);
        }
    }

    protected void onAttachToContext(Context context) {
        // The casts throw ClassCastException if the host activity does not implement both
        // interfaces.
        activity = (Activity) context;

        iCreateLoaders = (I_CreateLoaders) activity;
        appFragmentChange = (I_CallAppFragments) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        incomeBundle = getArguments();
        // The application context outlives this fragment, so toasts shown just before navigating
        // away still have a valid context.
        context = getActivity().getApplicationContext();
        viewTrackerIntervalFragment = inflater.inflate(R.layout.fragment_tracker_interval, container, false);

        blockButtonsInterval = viewTrackerIntervalFragment.findViewById(R.id.block_buttons_interval);

        btnDeleteInterval = viewTrackerIntervalFragment.findViewById(R.id.btn_delete_interval);
        btnDeleteInterval.setOnClickListener(this);

        btnBackVehicleFragment = viewTrackerIntervalFragment.findViewById(R.id.btn_back_interval_list);
        btnBackVehicleFragment.setOnClickListener(this);
        // The in-layout back and add buttons and the title bar are hidden; navigation and saving
        // go through the shared toolbar instead.
        btnBackVehicleFragment.setVisibility(View.GONE);

        btnAddInterval = viewTrackerIntervalFragment.findViewById(R.id.btn_add_interval_tracker);
        btnAddInterval.setOnClickListener(this);
        btnAddInterval.setVisibility(View.GONE);

        rlTitleEditVehicleMenu =  viewTrackerIntervalFragment.findViewById(R.id.rl_title_edit_vehicle_menu);
        rlTitleEditVehicleMenu.setVisibility(View.GONE);

        // The toolbar is a singleton shared between fragments, so its listeners are set again on
        // each view creation to point at this instance.
        ToolbarButtonSettings.getInstance().setToolbarTrackerIntervalFragment();
        ToolbarButtonSettings.getInstance().getViewBtnBackLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                go_to_previous_fragment();
            }
        });
        ToolbarButtonSettings.getInstance().getViewBtnCompleteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving is refused with a toast while no week day is chosen; otherwise the cached
                // interval is stored and the list page reopens.
                if (getTrackerInterval().getWeekDays().size() > 0) {
                    TrackerSettings.insertTrackerInterval(context, getTrackerInterval());
                    Toast.makeText(context, getString(R.string.tracking_interval_accepted), Toast.LENGTH_SHORT).show();
                    go_to_previous_fragment();
                } else {
                    Toast.makeText(context, getResources().getString(R.string.tracker_interval_day_not_choose), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        });

        ToolbarButtonSettings.getInstance().setTitleTextSetCenter();

        tv_fromTextView = viewTrackerIntervalFragment.findViewById(R.id.fromTextView);
        // Both time fields share pickTime, which tells them apart by view id.
        tv_fromTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickTime(view);
            }
        });

        tv_toTextView = viewTrackerIntervalFragment.findViewById(R.id.toTextView);
        tv_toTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickTime(view);
            }
        });

        // Each day row carries a tag holding its day number, which onDayOfWeekClicked uses to find
        // the checkbox and the set element.
        rl_monday = (RelativeLayout) viewTrackerIntervalFragment.findViewById(R.id.monday);
        rl_monday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDayOfWeekClicked(v);
            }
        });

        rl_tuesday = (RelativeLayout) viewTrackerIntervalFragment.findViewById(R.id.tuesday);
        rl_tuesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDayOfWeekClicked(v);
            }
        });
        rl_wednesday = (RelativeLayout) viewTrackerIntervalFragment.findViewById(R.id.wednesday);
        rl_wednesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDayOfWeekClicked(v);
            }
        });
        rl_thursday = (RelativeLayout) viewTrackerIntervalFragment.findViewById(R.id.thursday);
        rl_thursday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDayOfWeekClicked(v);
            }
        });
        rl_friday = (RelativeLayout) viewTrackerIntervalFragment.findViewById(R.id.friday);
        rl_friday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDayOfWeekClicked(v);
            }
        });
        rl_saturday = (RelativeLayout) viewTrackerIntervalFragment.findViewById(R.id.saturday);
        rl_saturday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDayOfWeekClicked(v);
            }
        });
        rl_sunday = (RelativeLayout) viewTrackerIntervalFragment.findViewById(R.id.sunday);
        rl_sunday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDayOfWeekClicked(v);
            }
        });

        start = (TextView) viewTrackerIntervalFragment.findViewById(R.id.fromTextView);
        finish = (TextView) viewTrackerIntervalFragment.findViewById(R.id.toTextView);
        durationTextView = (TextView) viewTrackerIntervalFragment.findViewById(R.id.durationTextView);

        tv_TitleMain = (TextView) viewTrackerIntervalFragment.findViewById(R.id.title);
        tvTitleFrom = (TextView) viewTrackerIntervalFragment.findViewById(R.id.tv_title_from);
        tvToTextView = (TextView) viewTrackerIntervalFragment.findViewById(R.id.toTextView);
        tvTitleDuration = (TextView) viewTrackerIntervalFragment.findViewById(R.id.tv_title_duration);
        tvTitleMonday = (TextView) viewTrackerIntervalFragment.findViewById(R.id.tv_title_monday);
        tvTitleTuesday = (TextView) viewTrackerIntervalFragment.findViewById(R.id.tv_title_tuesday);
        tvTitlewednesday = (TextView) viewTrackerIntervalFragment.findViewById(R.id.tv_title_wednesday);
        tvTitleThursday = (TextView) viewTrackerIntervalFragment.findViewById(R.id.tv_title_thursday);
        tvTitleFriday = (TextView) viewTrackerIntervalFragment.findViewById(R.id.tv_title_friday);
        tvTitleSaturday = (TextView) viewTrackerIntervalFragment.findViewById(R.id.tv_title_saturday);
        tvTitleSunday = (TextView) viewTrackerIntervalFragment.findViewById(R.id.tv_title_sunday);

        // Typefaces are applied only when the font manager has its bold face loaded; otherwise the
        // layout's default fonts stay.
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold()!= null){
            start.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            finish.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            durationTextView.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tv_fromTextView.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tv_toTextView.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvTitleFrom.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvToTextView.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvTitleDuration.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvTitleMonday.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvTitleTuesday.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvTitlewednesday.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvTitleThursday.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvTitleFriday.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvTitleSaturday.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvTitleSunday.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnDeleteInterval.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        // Must run after all findViewById calls above, since updateFields writes into start,
        // finish and durationTextView.
        updateFields();

        // An interval without a uuid gets its delete block hidden and disabled; one with a uuid
        // shows it.
        if (getTrackerInterval().uuid == null) {
            blockButtonsInterval.setVisibility(View.GONE);
            blockButtonsInterval.setEnabled(false);
        } else {
            blockButtonsInterval.setVisibility(View.VISIBLE);
            blockButtonsInterval.setEnabled(true);
        }

        return viewTrackerIntervalFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Records this fragment in a static field as the last one opened.
        UIConstantsVariables.keyLastFragment = UIConstantsVariables.FragmentOpened_TrackerIntervalFragment;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returns the cached interval if it exists. Otherwise it uses the default when there are no
     * arguments, or when the "TrackerIntervalBandle" entry is missing. If that entry is present,
     * it parses the JSON string with Gson. Because the result is cached, later calls see the edits
     * made by the pickers and day rows.
     */
    public TrackerInterval getTrackerInterval() {
        if (mTrackerInterval != null) {
            return mTrackerInterval;
        }

        Bundle args = getArguments();
        if (args == null) {
            mTrackerInterval = TrackerSettings
                    .getDefaultTrackerInterval(getActivity());
        } else {
            // The entry is read with getSerializable and cast to String, so it must have been
            // stored as a String.
            String tIntervalAsJson = (String) args.getSerializable("TrackerIntervalBandle");
            if (tIntervalAsJson == null) {
                mTrackerInterval = TrackerSettings
                        .getDefaultTrackerInterval(getActivity());
            } else {
                Gson gson = new Gson();
                mTrackerInterval = gson.fromJson(tIntervalAsJson, TrackerInterval.class);
            }
        }

        return mTrackerInterval;
    }

    /**
     * Shows the cached interval's times and formatted duration, and ticks the checkbox for each
     * stored day. For example, days {0, 4} find the rows tagged "0" and "4" inside
     * R.id.linearLayout and check checkBox_0 and checkBox_4. It only ever checks boxes, so
     * unticking relies on onDayOfWeekClicked flipping the box itself.
     */
    public void updateFields() {
        CheckBox cb = null;

        start.setText(getTrackerInterval().getStartTime());
        finish.setText(getTrackerInterval().getFinishTime());


        for (Integer weekDay: getTrackerInterval().getWeekDays()) {
            // Each stored day number needs a row tagged with it; otherwise layout is null and the
            // next line throws.
            layout = (RelativeLayout) viewTrackerIntervalFragment.findViewById(R.id.linearLayout).findViewWithTag(weekDay.toString());
            cb = layout.findViewById(getResourceId(getActivity(), weekDay));
            if (!cb.isChecked()) {
                cb = layout.findViewById(getResourceId(getActivity(), weekDay));
                cb.setChecked(true);
            }
        }

        start.setText(getTrackerInterval().getStartTime());
        finish.setText(getTrackerInterval().getFinishTime());
        // The duration comes from the interval model and is turned into display text by
        // DateHelper.getLocalizedInterval.
        int duration = getTrackerInterval().getDuration();
        String durationFormatted = DateHelper.getLocalizedInterval(duration);
        durationTextView.setText(durationFormatted);
    }

    /**
     * Clears all seven day checkboxes and shows the times and duration of a fresh interval. Only
     * the display is reset; mTrackerInterval is not replaced, so a later save uses the cached
     * interval.
     */
    public void updateFieldsAddNew() {
        CheckBox cb = null;

        cb = (CheckBox) rl_monday.findViewById(R.id.checkBox_0);
        cb.setChecked(false);
        cb = (CheckBox) rl_tuesday.findViewById(R.id.checkBox_1);
        cb.setChecked(false);
        cb = (CheckBox) rl_wednesday.findViewById(R.id.checkBox_2);
        cb.setChecked(false);
        cb = (CheckBox) rl_thursday.findViewById(R.id.checkBox_3);
        cb.setChecked(false);
        cb = (CheckBox) rl_friday.findViewById(R.id.checkBox_4);
        cb.setChecked(false);
        cb = (CheckBox) rl_saturday.findViewById(R.id.checkBox_5);
        cb.setChecked(false);
        cb = (CheckBox) rl_sunday.findViewById(R.id.checkBox_6);
        cb.setChecked(false);

        // Hour and minute arguments give a start of 9:00 and a finish of 18:00, with an empty day
        // set.
        TrackerInterval trackerInterval = new TrackerInterval(9, 0, 18, 0, new TreeSet<Integer>());

        start.setText(trackerInterval.getStartTime());
        finish.setText(trackerInterval.getFinishTime());
        int duration = trackerInterval.getDuration();
        String durationFormatted = DateHelper.getLocalizedInterval(duration);
        durationTextView.setText(durationFormatted);
    }

    // Resolves the id of the "checkBox_N" view for the given week day
    private static int getResourceId(Context context, int id) {
        // For id 3 the name is "checkBox_3", resolved by name at runtime; getIdentifier returns 0
        // when no such id exists.
        String ref = "checkBox_" + id;
        return context.getResources().getIdentifier(ref, "id",
                context.getPackageName());
    }

    /**
     * TAB BACK BUTTON
     */
    private void go_to_previous_fragment() {
        // The incoming arguments are handed back so the list page gets the same bundle it opened
        // this fragment with.
        appFragmentChange.callOpenTrackerIntervalListPageFragment(incomeBundle);
    }

    /**
     * Opens a 24-hour TimePickerDialog pre-filled with the interval's current start or finish
     * time, chosen by the view id. On confirm it writes the picked hour and minute into the cached
     * interval and calls updateFields to refresh the text and duration. Other view ids open
     * nothing.
     */
    public void pickTime(View v) {
        TimePickerDialog mTimePicker = null;

        switch (v.getId()) {
            case R.id.fromTextView:
                mTimePicker = new TimePickerDialog(getActivity(),
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                getTrackerInterval().startHour = selectedHour;
                                getTrackerInterval().startMinute = selectedMinute;
                                updateFields();
                            }
                        }, getTrackerInterval().startHour,
                        getTrackerInterval().startMinute, true);
                mTimePicker.setTitle(R.string.start_time);
                mTimePicker.show();
                break;
            case R.id.toTextView:
                mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        getTrackerInterval().finishHour = selectedHour;
                        getTrackerInterval().finishMinute = selectedMinute;
                        updateFields();
                    }
                }, getTrackerInterval().finishHour,
                        getTrackerInterval().finishMinute, true);
                mTimePicker.setTitle(R.string.finish_time);
                mTimePicker.show();
        }
    }

    /**
     * Flips the checkbox inside the tapped day row and mirrors the new state in the interval's day
     * set. For a row tagged "2", checkBox_2 is toggled; then 2 is added if it is now checked, or
     * removed if not.
     */
    public void onDayOfWeekClicked(View v) {
        RelativeLayout layout = (RelativeLayout) v;
        CheckBox cb = null;
        String pw = v.getTag().toString();

        // Uses the field context, so this needs onCreateView to have run first.
        cb = (CheckBox) layout.findViewById(getResourceId(context, Integer.parseInt(pw)));
        cb.setChecked(!cb.isChecked());

        Integer weekDay = Integer.valueOf(layout.getTag().toString());

        if (cb.isChecked()) {
            getTrackerInterval().getWeekDays().add(weekDay);
        } else {
            // Passing the boxed Integer removes by element value.
            getTrackerInterval().getWeekDays().remove(weekDay);
        }
    }

    /**
     * Handles the in-layout buttons; their listeners are set in onCreateView even though the back
     * and add buttons are hidden there.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_interval_list: {
                go_to_previous_fragment();
                break;
            }
            case R.id.btn_delete_interval: {
                // Removes the cached interval through TrackerSettings without asking for
                // confirmation, then returns to the list.
                TrackerSettings.removeTrackerInterval(context, getTrackerInterval());
                Toast.makeText(context, getString(R.string.tracking_interval_deleted), Toast.LENGTH_SHORT).show();
                go_to_previous_fragment();
                break;
            }
            case R.id.btn_add_interval_tracker: { //Hidden in onCreateView
                // Same rule as the toolbar's complete button: at least one week day must be
                // chosen, and the interval is also written to the debug log before it is stored.
                if (getTrackerInterval().getWeekDays().size() > 0) {
                    Log.d("TRACKERSHECULER", "Interval=" + getTrackerInterval().toString());
                    TrackerSettings.insertTrackerInterval(context, getTrackerInterval());
                    Toast.makeText(context, getString(R.string.tracking_interval_accepted), Toast.LENGTH_SHORT).show();
                    go_to_previous_fragment();
                } else {
                    Toast.makeText(context, getResources().getString(R.string.tracker_interval_day_not_choose), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            }
            default:{
                break;
            }
        }
    }
}
