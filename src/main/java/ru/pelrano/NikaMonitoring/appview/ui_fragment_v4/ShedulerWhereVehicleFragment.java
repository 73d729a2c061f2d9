/*
 * Shows and edits one vehicle's repeat-every-interval schedule: a daily time window, an interval
 * count and unit, and start and end dates. On start the fragment registers with GeneralPresenter
 * as an observer and asks the host activity's loader interface to fetch the stored schedule. The
 * presenter's string notifications drive update(), which fills the form from the fetched object or
 * from built-in defaults. The toolbar complete button validates the input, builds a
 * WhereSchedulerRepeatEveryTime, turns it into JSON with the app's Gson and starts a save loader;
 * delete starts the same save loader with type None and a null JSON. Date and time dialog
 * callbacks write into shared fields (dateStart, dateEnd and the condition hour and minute fields)
 * that the save check reads later.
 */
package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.GeneralPresenter;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CallAppFragments;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CreateLoaders;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.MessageMethodClass;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.util.DateHelper;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.controller.util.Utils;

/**
 * The host activity must implement both I_CreateLoaders and I_CallAppFragments. The fragment
 * reaches loaders and navigation only through those two interfaces, and through the
 * GeneralPresenter and ToolbarButtonSettings singletons.
 */
public class ShedulerWhereVehicleFragment extends BaseCustomFragment implements View.OnClickListener, Observer {

    private Context context;
    private ImageView btnBack, btnComplete;

    private TextView titleWhereShedulerFragment;

    private RelativeLayout rlBlockMangeTitle;

    private LinearLayout llBlockPeriodRunDuringOfRun;
    private TextView tvTitleBlockPeriodRunDuringOfDay;

    private Spinner spinnerPeriodTime;

    private LinearLayout llBlockFrequencyRequest;
    private TextView tvTitleBlockFrequencyRequest;
    private TextView tvTitleStringBlockFrequencyRequest;
    private EditText etNumberInFrequencyRequest;
    private Spinner spinnerTimeFrequencyRequest;
    /**
     * Unit labels for the frequency spinner, loaded in onCreate. Their order must match the
     * position mapping used when saving and loading: 0 is Minutes, 1 is Hours, 2 is Days.
     */
    private String[] arrayPerTime = null;

    private LinearLayout llBlockPeriodWorking;
    private TextView tvTitleBlockPeriodWorking;
    private TextView tvTitleStartPeriod;
    private TextView tvDateStartPeriod;
    private TextView tvTitleEndPeriod;
    private TextView tvDateEndPeriod;

    private LinearLayout llBlockManageButton;
    private TextView tvTitleBlockMangeButton;
    private Button btnDeleteSheduler;

    private TextView tvTimeSchedulerStart;
    private TextView tvTimeSchedulerEnd;

    // интерфейс загрузики
    private I_CreateLoaders iCreateLoaders;
    /**
     * Used only to return to the vehicle details screen, passing the original arguments back.
     */
    private I_CallAppFragments appFragmentChange;

    /**
     * Kept from attach and used as the context for the time picker dialogs.
     */
    private Activity activity;

    // variables
    private int vehicleId = -1;
    /**
     * Read from the "bundle_type_fragment_from" argument with -1 as the default. It is only
     * stored.
     */
    private int number_fragment_call_from = -1;
    /**
     * Set to the current moment in onCreate, then replaced by the start-date picker or by a
     * fetched schedule. If it becomes null, checkTimePeriodAndDateSheduler returns false and
     * saving is refused.
     */
    private Date dateStart = null;
    /**
     * Null means the schedule has no end date. The date check then accepts any non-null start.
     */
    private Date dateEnd = null;
    /**
     * Parsed from the frequency text field on complete. Only values above zero let the save go
     * ahead.
     */
    private int number_interval_value = 0;
    /**
     * The arguments this fragment was opened with, handed back unchanged to
     * callBackToVehicleDetailsFragment.
     */
    private Bundle incomeBundle;
    /**
     * The same arguments again. vehicleId and number_fragment_call_from are read from this
     * reference in onCreateView.
     */
    private Bundle bundleShedulerWhereVehicleFragment = null;

    /**
     * Root view. It is invalidated after the keyboard is hidden and also catches taps on empty
     * space.
     */
    View viewFragment = null;

    /**
     * Обработчик сообщений
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any other message code is ignored.
            if (msg.what == UIConstantsVariables.VALUE_MSG_HANDLER_CLOSE_SWVF_OPEN_VC) {
                getToVehicelFragment();
            }
        }
    };

    /**
     * On newer API levels this overload drives attachment. The Activity overload below covers
     * older ones.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    // Эта версия onAttach устарела, но используется в версиях Android API ниже 23:
    @SuppressWarnings("deprecation")
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // On API 23 and above, onAttach(Context) has already run onAttachToContext. This check
        // keeps the casts to a single run per attach.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    /**
     * Both casts throw ClassCastException if the host activity lacks either interface, so the
     * fragment fails at attach instead of at its first loader call.
     */
    protected void onAttachToContext(Context context) {
        Activity activity = (Activity) context;
        this.activity = activity;
        iCreateLoaders = (I_CreateLoaders) activity;
        appFragmentChange = (I_CallAppFragments) activity;
    }

    // constructor
    public ShedulerWhereVehicleFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The start date defaults to now and the end date to none. An untouched form therefore
        // passes the date part of the save check.
        dateStart = new Date(System.currentTimeMillis());
        dateEnd = null;
        // Needs an attached activity, because getActivity() is dereferenced here.
        arrayPerTime = getActivity().getResources().getStringArray(R.array.PerTimePeriod);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Stored so the same arguments can be returned on back navigation.
        incomeBundle = getArguments();
        viewFragment = inflater.inflate(R.layout.fragment_vehicle_where_sheduler, container, false);

        // The application context supplies the spinner adapter, toast messages and resource
        // strings throughout the fragment.
        context = getActivity().getApplicationContext();

        prepareWaitModeRelativeLayout(viewFragment);

        rlBlockMangeTitle = (RelativeLayout) viewFragment.findViewById(R.id.rl_block_manage_title);
        // The in-layout title block and its buttons are hidden. The shared activity toolbar
        // configured below serves instead, although the hidden buttons stay wired to onClick.
        rlBlockMangeTitle.setVisibility(View.GONE);

        btnBack = (ImageView) viewFragment.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnBack.setVisibility(View.GONE);

        titleWhereShedulerFragment = (TextView) viewFragment.findViewById(R.id.title_where_sheduler_fragment);
        titleWhereShedulerFragment.setVisibility(View.GONE);

        btnComplete = (ImageView) viewFragment.findViewById(R.id.btn_complete);
        btnComplete.setOnClickListener(this);
        btnComplete.setVisibility(View.GONE);

        // установить необходимые настройки для тулбара этого фрагмента
        ToolbarButtonSettings.getInstance().setToolbarShedulerWhereVehicleFragment();
        ToolbarButtonSettings.getInstance().getViewBtnBackLeftButton();

        // The toolbar back button leads to the same navigation that the save message triggers
        // through the handler.
        ToolbarButtonSettings.getInstance().getViewBtnBackLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getToVehicelFragment();
            }
        });

        // Save flow for the toolbar: non-empty interval text, parse, value above zero, then the
        // time-window and date check, then the save loader. Each failed step after the empty check
        // shows its own toast. An empty field does nothing.
        ToolbarButtonSettings.getInstance().getViewBtnCompleteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (etNumberInFrequencyRequest.getText().toString() != null && !etNumberInFrequencyRequest.getText().toString().equals("")) {
                    closeKeyboardandCustomKeyboard();
                    try {
                        // For example, "15" gives 15. Non-numeric or out-of-range text falls to 0
                        // and produces the interval message below.
                        number_interval_value = Integer.valueOf(etNumberInFrequencyRequest.getText().toString());
                    } catch (NumberFormatException e) {
                        number_interval_value = 0;
                    }
                    // Zero or a negative value shows the interval message instead of saving.
                    if (number_interval_value > 0) {
                        // Uses the condition hour and minute fields and the dateStart and dateEnd
                        // fields, not the label texts.
                        if (checkTimePeriodAndDateSheduler()) {
                            saveShedulerLoaderRepeatEveryTime();
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.where_sheduler_vehicle_message_time_date_incorrect), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.where_sheduler_vehicle_message_interval_value), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        ToolbarButtonSettings.getInstance().setTitleTextSetCenter();

        llBlockPeriodRunDuringOfRun = (LinearLayout) viewFragment.findViewById(R.id.ll_block_period_run_during_of_day);
        tvTitleBlockPeriodRunDuringOfDay = (TextView) viewFragment.findViewById(R.id.tv_title_block_period_run_during_of_day);
        // не используется
        spinnerPeriodTime = (Spinner) viewFragment.findViewById(R.id.spinner_period_time);

        llBlockFrequencyRequest = (LinearLayout) viewFragment.findViewById(R.id.ll_block_frequency_request);
        tvTitleBlockFrequencyRequest = (TextView) viewFragment.findViewById(R.id.tv_title_block_frequency_request);
        tvTitleStringBlockFrequencyRequest = (TextView) viewFragment.findViewById(R.id.tv_title_string_block_frequency_request);
        etNumberInFrequencyRequest = (EditText) viewFragment.findViewById(R.id.et_number_in_frequency_request);
        // Cleared here. The real value arrives when update() fills the form from the fetched
        // schedule or from the defaults.
        etNumberInFrequencyRequest.setText("");
        spinnerTimeFrequencyRequest = (Spinner) viewFragment.findViewById(R.id.spinner_time_frequency_request);
        // With an ArrayAdapter an item id equals its position, so getSelectedItemId later returns
        // 0, 1 or 2.
        ArrayAdapter<String> arrayAdapterTimeSpinner = new ArrayAdapter<String>(context, R.layout.spinner_item_scheduler_where, arrayPerTime);
        spinnerTimeFrequencyRequest.setAdapter(arrayAdapterTimeSpinner);

        llBlockPeriodWorking = (LinearLayout) viewFragment.findViewById(R.id.ll_block_period_working);
        tvTitleBlockPeriodWorking = (TextView) viewFragment.findViewById(R.id.tv_title_block_period_working);
        tvTitleStartPeriod = (TextView) viewFragment.findViewById(R.id.tv_title_start_period);
        tvDateStartPeriod = (TextView) viewFragment.findViewById(R.id.tv_date_start_period);
        // Tapping a date label opens a date picker: index 1 sets the start date and index 2 the
        // end date.
        tvDateStartPeriod.setOnClickListener(this);
        tvTitleEndPeriod = (TextView) viewFragment.findViewById(R.id.tv_title_end_period);
        tvDateEndPeriod = (TextView) viewFragment.findViewById(R.id.tv_date_end_period);
        tvDateEndPeriod.setOnClickListener(this);

        llBlockManageButton = (LinearLayout) viewFragment.findViewById(R.id.ll_block_manage_button);
        tvTitleBlockMangeButton = (TextView) viewFragment.findViewById(R.id.tv_title_block_manage_button);
        btnDeleteSheduler = (Button) viewFragment.findViewById(R.id.btn_delete_sheduler);
        // The in-layout delete button is the only path to deleteShedulerLoader.
        btnDeleteSheduler.setOnClickListener(this);

        tvTimeSchedulerStart = (TextView) viewFragment.findViewById(R.id.tv_time_scheduler_start);
        // Tapping a time label opens a 24-hour time picker for the window start (1) or end (2).
        tvTimeSchedulerStart.setOnClickListener(this);
        tvTimeSchedulerEnd = (TextView) viewFragment.findViewById(R.id.tv_time_scheduler_end);
        tvTimeSchedulerEnd.setOnClickListener(this);

        // Выделенные заранее данные на которые ссылаемся
        bundleShedulerWhereVehicleFragment = getArguments();
        // Without arguments vehicleId stays -1, and that value is sent as the string "-1" in every
        // loader bundle.
        if (bundleShedulerWhereVehicleFragment != null) {
            vehicleId = bundleShedulerWhereVehicleFragment.getInt("vehicle_id", -1);
            number_fragment_call_from = bundleShedulerWhereVehicleFragment.getInt("bundle_type_fragment_from", -1);
        }

        // Custom fonts are applied only when the manager has its bold font loaded. Every listed
        // view then gets the regular font, and otherwise all views keep their default typefaces.
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            titleWhereShedulerFragment.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvTitleBlockPeriodRunDuringOfDay.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvTitleBlockFrequencyRequest.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvTitleStringBlockFrequencyRequest.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            etNumberInFrequencyRequest.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvTitleBlockPeriodWorking.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvTitleStartPeriod.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvDateStartPeriod.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvTitleEndPeriod.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvTitleBlockMangeButton.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnDeleteSheduler.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvTimeSchedulerStart.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvTimeSchedulerEnd.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        // A tap on the background hides the soft keyboard if it is showing.
        viewFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboardandCustomKeyboard();
            }
        });

        return viewFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering before the fetch is started means the result notification has a listener
        // when it arrives. The observer is removed in onStop.
        GeneralPresenter.getInstanceGeneralPresenter().addObserver(this);

        // Starts the fetch each time the fragment starts, so coming back to it reloads the stored
        // schedule.
        getSheduleLoader();

        // Records this screen in a shared static as the last opened fragment.
        UIConstantsVariables.keyLastFragment = UIConstantsVariables.FragmentOpened_ShedulerWhereVehicleFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // While stopped, loader results are not handled here. The buttons disabled by a pending
        // load stay disabled until a later notification re-enables them.
        GeneralPresenter.getInstanceGeneralPresenter().deleteObserver(this);
    }

    /**
     * Handles the views wired to this listener. The complete branch repeats the toolbar save flow.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                getToVehicelFragment();
                break;
            case R.id.btn_complete:
                if (etNumberInFrequencyRequest.getText().toString() != null && !etNumberInFrequencyRequest.getText().toString().equals("")) {
                    closeKeyboardandCustomKeyboard();
                    number_interval_value = Integer.valueOf(etNumberInFrequencyRequest.getText().toString());
                    if (number_interval_value > 0) {
                        if (checkTimePeriodAndDateSheduler()) {
                            saveShedulerLoaderRepeatEveryTime();
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.where_sheduler_vehicle_message_time_date_incorrect), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.where_sheduler_vehicle_message_interval_value), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btn_delete_sheduler:
                // The delete request is started first, then the keyboard is hidden.
                deleteShedulerLoader();
                closeKeyboardandCustomKeyboard();
                break;
            case R.id.tv_date_start_period:
                // The int argument selects which date field and label the chosen date goes to.
                callInputDateDialog(1);
                break;
            case R.id.tv_date_end_period:
                callInputDateDialog(2);
                break;
            case R.id.tv_time_scheduler_start:
                callInputTimeDialog(1);
                break;
            case R.id.tv_time_scheduler_end:
                callInputTimeDialog(2);
                break;
        }
    }

    // скрываем клавиши
    private void closeKeyboardandCustomKeyboard() {
        // Acts only when the keyboard is showing. The invalidate redraws the layout once it is
        // gone.
        if (Utils.isKeyboardVisible(getActivity())) {
            Utils.hideKeyboard(getActivity());
            viewFragment.invalidate();
        }
    }

    // вернуться на предыдущий фрагмент к подробной информации о транспортном средстве
    private void getToVehicelFragment() {
        // Resets the shared toolbar to the vehicle screen's setup before switching, so this
        // fragment's toolbar listeners do not stay on the next screen.
        ToolbarButtonSettings.getInstance().setToolbarVehicleFragment(ToolbarButtonSettings.getInstance().mapFragment);
        appFragmentChange.callBackToVehicleDetailsFragment(incomeBundle);
    }

    private void getSheduleLoader() {
        // Shows the updating message and disables complete until update() receives the fetch
        // result and enables it again.
        MessageMethodClass.intentSendInformUpdatingData();
        ToolbarButtonSettings.getInstance().getViewBtnCompleteButton().setEnabled(false);

        Bundle bundleLoaderSheduleWhereVehicleGet = new Bundle();
        String vehicle_ID = String.valueOf(vehicleId);
        // The enum name "Vehicle" is sent as text, as the loader bundles carry only strings.
        String typeVehicleString = TypeVehicle.Vehicle.toString();
        bundleLoaderSheduleWhereVehicleGet.putString("scheduler_where_vehicle_bundle_id", vehicle_ID);
        bundleLoaderSheduleWhereVehicleGet.putString("scheduler_where_vehicle_bundle_id_type_vehicle", typeVehicleString);

        // The fetched object is not returned here. It is read back later in
        // handleShedulerWhereVehicleGet through the presenter.
        iCreateLoaders.loaderStart_shedulerWhereVehicleGet(bundleLoaderSheduleWhereVehicleGet);
    }

    private void saveShedulerLoaderRepeatEveryTime() {
        // Both toolbar buttons stay disabled until update() handles the save result. This blocks a
        // second save or leaving the screen mid-request.
        MessageMethodClass.intentSendInformSavingChanges();
        ToolbarButtonSettings.getInstance().getViewBtnCompleteButton().setEnabled(false);
        ToolbarButtonSettings.getInstance().getViewBtnBackLeftButton().setEnabled(false);

        Bundle bundleLoaderSheduleWhereVehicleSave = new Bundle();
        String vehicle_ID = String.valueOf(vehicleId);
        String typeVehicleString = TypeVehicle.Vehicle.toString();
        // The schedule type is sent as the name "RepeatEveryTime" next to its JSON.
        String typeShedulerString = TypeScheduler.RepeatEveryTime.toString();
        String json_scheduler = prepareWhereSchedulerRepeatEveryTime();
        bundleLoaderSheduleWhereVehicleSave.putString("scheduler_where_vehicle_bundle_id", vehicle_ID);
        bundleLoaderSheduleWhereVehicleSave.putString("scheduler_where_vehicle_bundle_id_type_vehicle", typeVehicleString);
        bundleLoaderSheduleWhereVehicleSave.putString("scheduler_where_vehicle_bundle_id_type_sheduler", typeShedulerString);
        bundleLoaderSheduleWhereVehicleSave.putString("scheduler_where_vehicle_bundle_id_json_scheduler", json_scheduler);

        iCreateLoaders.loaderStart_shedulerWhereVehicleSave(bundleLoaderSheduleWhereVehicleSave);
    }

    /**
     * Deleting reuses the save loader with TypeScheduler.None and a null JSON. update() answers a
     * delete result by reloading the form from the presenter.
     */
    private void deleteShedulerLoader() {
        MessageMethodClass.intentSendInformUpdatingData();
        ToolbarButtonSettings.getInstance().getViewBtnCompleteButton().setEnabled(false);
        ToolbarButtonSettings.getInstance().getViewBtnBackLeftButton().setEnabled(false);

        Bundle bundleLoaderSheduleWhereVehicleSave = new Bundle();
        String vehicle_ID = String.valueOf(vehicleId);
        String typeVehicleString = TypeVehicle.Vehicle.toString();
        String typeShedulerString = TypeScheduler.None.toString();
        bundleLoaderSheduleWhereVehicleSave.putString("scheduler_where_vehicle_bundle_id", vehicle_ID);
        bundleLoaderSheduleWhereVehicleSave.putString("scheduler_where_vehicle_bundle_id_type_vehicle", typeVehicleString);
        bundleLoaderSheduleWhereVehicleSave.putString("scheduler_where_vehicle_bundle_id_type_sheduler", typeShedulerString);
        bundleLoaderSheduleWhereVehicleSave.putString("scheduler_where_vehicle_bundle_id_json_scheduler", null);

        iCreateLoaders.loaderStart_shedulerWhereVehicleSave(bundleLoaderSheduleWhereVehicleSave);
    }

    /**
     * Serialises the schedule built from the form with the app-wide Gson instance. It returns null
     * only if the builder gives null.
     */
    private String prepareWhereSchedulerRepeatEveryTime() {
        String json = null;
        WhereSchedulerRepeatEveryTime whereSchedulerRepeatEveryTime = setWhereSchedulerRepeatEveryTimeFromInputData();
        if (whereSchedulerRepeatEveryTime != null) {
            json = AppSettings.getGson().toJson(whereSchedulerRepeatEveryTime);
        }
        return json;
    }

    /**
     * Reads the whole form into a new object. The times are copied as the label texts in HH:mm
     * form, the unit comes from the spinner position and the value from the text field. For
     * example, position 1 with text "2" gives Hours and 2. A position outside 0 to 2 leaves the
     * unit null.
     */
    private WhereSchedulerRepeatEveryTime setWhereSchedulerRepeatEveryTimeFromInputData() {
        WhereSchedulerRepeatEveryTime whereSchedulerRepeatEveryTime = new WhereSchedulerRepeatEveryTime();
        whereSchedulerRepeatEveryTime.setFromTime(tvTimeSchedulerStart.getText().toString());
        whereSchedulerRepeatEveryTime.setToTime(tvTimeSchedulerEnd.getText().toString());
        int idSelect = (int) spinnerTimeFrequencyRequest.getSelectedItemId();
        if (idSelect == 0) {
            // minut
            whereSchedulerRepeatEveryTime.setIntervalUnit(IntervalUnit.Minutes);
        } else if (idSelect == 1) {
            // hour
            whereSchedulerRepeatEveryTime.setIntervalUnit(IntervalUnit.Hours);
        } else if (idSelect == 2) {
            // day
            whereSchedulerRepeatEveryTime.setIntervalUnit(IntervalUnit.Days);
        }
        // Parsed again from the text. The callers reach this only after the same text parsed to a
        // value above zero.
        whereSchedulerRepeatEveryTime.setIntervalValue(Integer.valueOf(etNumberInFrequencyRequest.getText().toString()));

        whereSchedulerRepeatEveryTime.setStartDate(dateStart);
        whereSchedulerRepeatEveryTime.setEndDate(dateEnd);
        return whereSchedulerRepeatEveryTime;
    }

    // расстановка параметров на фрагменте
    public void prepareVisualElementsFragment(ShedulerWhereVehicle whereSchedulerRepeatEveryTime) {
        // A null schedule leaves the form as it is.
        if (whereSchedulerRepeatEveryTime != null) {
            if (whereSchedulerRepeatEveryTime instanceof WhereSchedulerRepeatEveryTime) {
                WhereSchedulerRepeatEveryTime whereSchedulerRepeatEveryTimeObject = (WhereSchedulerRepeatEveryTime)whereSchedulerRepeatEveryTime;

                String fromTime = whereSchedulerRepeatEveryTimeObject.getFromTime();
                String toTime = whereSchedulerRepeatEveryTimeObject.getToTime();
                tvTimeSchedulerStart.setText(fromTime);
                tvTimeSchedulerEnd.setText(toTime);
                // Each time must be two numeric parts around ':', as in "09:30", which gives 9 and
                // 30. Fewer parts make nextToken throw and non-numeric parts make valueOf throw.
                StringTokenizer stringTokenizerStart = new StringTokenizer(fromTime,":");
                StringTokenizer stringTokenizerEnd = new StringTokenizer(toTime,":");
                // не забываем, что устанавливаю время по умолчанию start = 9:00 end = 18:00
                conditionTimeStartHour = Integer.valueOf(stringTokenizerStart.nextToken());
                conditionTimeStartMinute = Integer.valueOf(stringTokenizerStart.nextToken());
                conditionTimeEndHour = Integer.valueOf(stringTokenizerEnd.nextToken());
                conditionTimeEndMinute = Integer.valueOf(stringTokenizerEnd.nextToken());

                // The interval shows as plain digits, so a default schedule with value 0 shows
                // "0".
                etNumberInFrequencyRequest.setText(String.valueOf(whereSchedulerRepeatEveryTimeObject.getIntervalValue()));
                // The unit must be non-null, because equals is called on it.
                IntervalUnit intervalUnit = whereSchedulerRepeatEveryTimeObject.getIntervalUnit();
                // так получилось что Minutes дублируется
                if (intervalUnit.equals(IntervalUnit.Seconds)) {
                    spinnerTimeFrequencyRequest.setSelection(0);
                } else if (intervalUnit.equals(IntervalUnit.Minutes)) {
                    spinnerTimeFrequencyRequest.setSelection(0);
                } else if (intervalUnit.equals(IntervalUnit.Hours)) {
                    spinnerTimeFrequencyRequest.setSelection(1);
                } else if (intervalUnit.equals(IntervalUnit.Days)) {
                    spinnerTimeFrequencyRequest.setSelection(2);
                }

                String stringDateStart = null;
                String stringDateEnd = null;

                // This local shadows the field. handleShedulerWhereVehicleGet copies the dates
                // into the fields before calling here.
                Date dateStart = whereSchedulerRepeatEveryTimeObject.getStartDate();
                if (dateStart != null) {
                    // обработка даты
                    stringDateStart = DateHelper.formatSchedulerWhereVehicleDate(whereSchedulerRepeatEveryTimeObject.getStartDate());
                }
                if (whereSchedulerRepeatEveryTimeObject.getEndDate() != null) {
                    // обработка даты
                    stringDateEnd = DateHelper.formatSchedulerWhereVehicleDate(whereSchedulerRepeatEveryTimeObject.getEndDate());
                }
                // A missing date shows a placeholder string instead of an empty label.
                if (stringDateStart != null) {
                    tvDateStartPeriod.setText(stringDateStart);
                } else {
                    tvDateStartPeriod.setText(context.getResources().getString(R.string.str_sate_start_period_null));
                }
                if (stringDateEnd != null) {
                    tvDateEndPeriod.setText(stringDateEnd);
                } else {
                    tvDateEndPeriod.setText(context.getResources().getString(R.string.str_sate_end_period_null));
                }
            } else if (whereSchedulerRepeatEveryTime instanceof WhereSchedulerRepeatEveryTime) {
                // тут общий фрагмент раставить, которого нету
                defaulVisualElementFrgament();
            } else if (whereSchedulerRepeatEveryTime instanceof WhereSchedulerRepeatCustomWeekDayCustomTime){
                // тут общий фрагмент раставить, которого нету
                defaulVisualElementFrgament();
            }
        }
    }

    /**
     * Builds the fallback form: 09:00 to 18:00, Hours, the current start field and no end date.
     * The interval value is left at 0, so the user must enter a positive number before saving.
     */
    public void defaulVisualElementFrgament() {
        WhereSchedulerRepeatEveryTime whereSchedulerRepeatEveryTime = new WhereSchedulerRepeatEveryTime();
        whereSchedulerRepeatEveryTime.setTypeScheduler(TypeScheduler.RepeatEveryTime);
        whereSchedulerRepeatEveryTime.setIntervalUnit(IntervalUnit.Hours);
        whereSchedulerRepeatEveryTime.setFromTime("09:00");
        whereSchedulerRepeatEveryTime.setToTime("18:00");
        // вот тут нужно выделить текущую дату; для конечной дату нет нечего не выделяем
        whereSchedulerRepeatEveryTime.setStartDate(dateStart);
        whereSchedulerRepeatEveryTime.setEndDate(null);
        prepareVisualElementsFragment(whereSchedulerRepeatEveryTime);
    }

    /**
     * Both pickers open at today's date, whatever was chosen before. The startYear, startMounth
     * and startDayOfMounth fields are overwritten with today even when the end date is being
     * picked.
     */
    public void callInputDateDialog(int index) {
        // нужно проверку поставить, чтобы datePickdialog показывался только один раз
        Date date = new Date(System.currentTimeMillis());
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        startYear = c.get(Calendar.YEAR);
        startMounth = c.get(Calendar.MONTH);
        startDayOfMounth = c.get(Calendar.DAY_OF_MONTH);
        switch (index) {
            case 1:
                // Дата включения
                new DatePickerDialog(this.getActivity(), dataStartCallBack, startYear, startMounth, startDayOfMounth).show();
                break;
            case 2:
                // Дата выключения
                new DatePickerDialog(this.getActivity(), dataEndCallBack, startYear, startMounth, startDayOfMounth).show();
                break;
        }
    }

    /**
     * The pickers start from the fixed startHour and endHour values in 24-hour mode, not from the
     * times currently shown.
     */
    public void callInputTimeDialog(int index) {
        switch (index) {
            case 1:
                new TimePickerDialog(activity, myCallBackStart, startHour, startMinute, true).show();
                break;
            case 2:
                new TimePickerDialog(activity, myCallBackEnd, endHour, endMinute, true).show();
                break;
        }
    }

    /**
     * scheduler repeat every time
     */
    private boolean checkTimePeriodAndDateSheduler() {
        // Returns true only when DateHelper.compareTimesStartEnd accepts the window and a start
        // date exists that is either open-ended or strictly before the end date. Picked dates keep
        // the time of day at which they were chosen, as the date callbacks show.
        boolean result = false;
        // The condition fields come from the loaded schedule, the defaults or the last time pick.
        if (DateHelper.compareTimesStartEnd(conditionTimeStartHour, conditionTimeStartMinute, conditionTimeEndHour, conditionTimeEndMinute)) {
            if (dateEnd != null && dateStart != null) {
                result = dateStart.before(dateEnd);
            } else if (dateEnd == null && dateStart != null) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Класс для хранения данных
     */
    public interface ShedulerWhereVehicle {};

    /**
     * The payload for the RepeatEveryTime type. This object is what
     * prepareWhereSchedulerRepeatEveryTime turns into JSON and what the form is filled from.
     */
    public static class WhereSchedulerRepeatEveryTime implements ShedulerWhereVehicle {

        private IntervalUnit intervalUnit; // период (минуты, часы и т.п.)
        private int intervalValue; // значение интервала в единицах intervalUnit
        /**
         * Window start as HH:mm text, copied from the label and split on ':' when loaded.
         */
        private String fromTime;
        /**
         * Window end in the same HH:mm form as fromTime.
         */
        private String toTime;
        /**
         * The form shows a placeholder when this is null, and the save check refuses a null start.
         */
        private Date startDate;
        /**
         * Null leaves the schedule open-ended and shows the end-date placeholder.
         */
        private Date endDate;
        private TypeScheduler typeScheduler = TypeScheduler.RepeatEveryTime; // type scheduler

        public IntervalUnit getIntervalUnit() {
            return intervalUnit;
        }

        public void setIntervalUnit(IntervalUnit intervalUnit) {
            this.intervalUnit = intervalUnit;
        }

        public int getIntervalValue() {
            return intervalValue;
        }

        public void setIntervalValue(int intervalValue) {
            this.intervalValue = intervalValue;
        }

        public String getFromTime() {
            return fromTime;
        }

        public void setFromTime(String fromTime) {
            this.fromTime = fromTime;
        }

        public String getToTime() {
            return toTime;
        }

        public void setToTime(String toTime) {
            this.toTime = toTime;
        }

        public Date getStartDate() {
            return startDate;
        }

        public void setStartDate(Date startDate) {
            this.startDate = startDate;
        }

        public Date getEndDate() {
            return endDate;
        }

        public void setEndDate(Date endDate) {
            this.endDate = endDate;
        }

        public TypeScheduler getTypeScheduler() {
            return typeScheduler;
        }

        public void setTypeScheduler(TypeScheduler typeScheduler) {
            this.typeScheduler = typeScheduler;
        }

        @Override
        public String toString() {
            return "WhereSchedulerRepeatEveryTime{" +
                    "intervalUnit=" + intervalUnit +
                    ", intervalValue=" + intervalValue +
                    ", fromTime='" + fromTime + '\'' +
                    ", toTime='" + toTime + '\'' +
                    ", startDate=" + startDate +
                    ", endDate=" + endDate +
                    ", typeScheduler=" + typeScheduler +
                    '}';
        }
    }

    /**
     * A weekly variant: a weekday-to-enabled map plus one shared list of times. The form-filling
     * and saving code in this fragment builds only the RepeatEveryTime variant.
     */
    public static class WhereSchedilerRepeatEveryWeekGivenTimes implements ShedulerWhereVehicle {

        private HashMap<String, Boolean> isWeekDayEnabled = new HashMap<>(); // день недели, если да в нужном поле true
        private ArrayList<String> arrayListTimes = new ArrayList<>(); // массив всех времен в формате ЧЧ:мм
        private Date startDate;
        private Date endDate;
        /**
         * Fixed to this variant's type when the object is created. The setter allows overriding
         * it.
         */
        private TypeScheduler typeScheduler = TypeScheduler.RepeatEveryWeekGivenTimes; // type scheduler

        public HashMap<String, Boolean> getIsWeekDayEnabled() {
            return isWeekDayEnabled;
        }

        public void setIsWeekDayEnabled(HashMap<String, Boolean> isWeekDayEnabled) {
            this.isWeekDayEnabled = isWeekDayEnabled;
        }

        public ArrayList<String> getArrayListTimes() {
            return arrayListTimes;
        }

        public void setArrayListTimes(ArrayList<String> arrayListTimes) {
            this.arrayListTimes = arrayListTimes;
        }

        public Date getStartDate() {
            return startDate;
        }

        public void setStartDate(Date startDate) {
            this.startDate = startDate;
        }

        public Date getEndDate() {
            return endDate;
        }

        public void setEndDate(Date endDate) {
            this.endDate = endDate;
        }

        public TypeScheduler getTypeScheduler() {
            return typeScheduler;
        }

        public void setTypeScheduler(TypeScheduler typeScheduler) {
            this.typeScheduler = typeScheduler;
        }
    }

    /**
     * A variant keyed by weekday, where each day has its own list of times.
     * prepareVisualElementsFragment shows the default form when handed this type.
     */
    public static class WhereSchedulerRepeatCustomWeekDayCustomTime implements ShedulerWhereVehicle {
        private HashMap<String, ArrayList<String>> scheduler = new HashMap<>(); // день недели, массив времени в формате ЧЧ:мм
        private Date startDate;
        private Date endDate;
        /**
         * Preset to this variant's type when the object is created.
         */
        private TypeScheduler typeScheduler = TypeScheduler.RepeatCustomWeekDayCustomTime; // type scheduler

        public WhereSchedulerRepeatCustomWeekDayCustomTime(){}

        public HashMap<String, ArrayList<String>> getScheduler() {
            return scheduler;
        }

        public void setScheduler(HashMap<String, ArrayList<String>> scheduler) {
            this.scheduler = scheduler;
        }

        public Date getStartDate() {
            return startDate;
        }

        public void setStartDate(Date startDate) {
            this.startDate = startDate;
        }

        public Date getEndDate() {
            return endDate;
        }

        public void setEndDate(Date endDate) {
            this.endDate = endDate;
        }

        public TypeScheduler getTypeScheduler() {
            return typeScheduler;
        }

        public void setTypeScheduler(TypeScheduler typeScheduler) {
            this.typeScheduler = typeScheduler;
        }
    }

    /**
     * Типы для ShedulerWhereVehicle
     */
    public enum TypeVehicle {
        /**
         * Sent by name in the loader bundles. This fragment always sends Vehicle.
         */
        Vehicle,
        VehicleGroup
    }

    /**
     * Sent by name as the schedule type. None marks a delete request.
     */
    public enum TypeScheduler {
        RepeatEveryTime,
        RepeatEveryWeekGivenTimes,
        RepeatCustomWeekDayCustomTime,
        None;
    }

    /**
     * The spinner covers Minutes, Hours and Days. Seconds is only mapped when loading.
     */
    public enum IntervalUnit {
        Seconds,
        Minutes,
        Hours,
        Days;
    }


    // Переменные для выбора даты начала и окончания период работы за сутки
    int startYear, startMounth, startDayOfMounth;
    /**
     * Written only by the end-date callback. They hold the last picked end date's parts.
     */
    int endYear, endMounth,endDayOfMounth;

    // Переменные для установки начального и конечного времени периода работы
    int startHour  = 9, startMinute = 0;
    /**
     * Nothing in this class assigns these, so the time pickers always open at 09:00 and 18:00.
     */
    int endHour = 18, endMinute = 0;
    // Переменные для сравнения времени
    int conditionTimeStartHour  = 9, conditionTimeStartMinute = 0;
    /**
     * Validation state for the daily window. The defaults match the 09:00 to 18:00 default form,
     * and the loaded schedule and both time callbacks overwrite them.
     */
    int conditionTimeEndHour = 18, conditionTimeEndMinute = 0;


    /**
     * dialog set date
     */
    // Обработчик calendar date_start_vehicle
    DatePickerDialog.OnDateSetListener dataStartCallBack = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            // DatePickerDialog gives a zero-based month, which Calendar.MONTH also expects.
            startYear = year;
            startMounth = month;
            startDayOfMounth = dayOfMonth;

            // Для одинакового формата при сравнении
            Calendar calendar = Calendar.getInstance();
            // Calendar.getInstance() keeps the current time of day and time zone, and only the
            // date parts are replaced. A pick made at 14:20 gives 14:20 on the chosen day.
            calendar.set(Calendar.YEAR, startYear);
            calendar.set(Calendar.MONTH, startMounth);
            calendar.set(Calendar.DAY_OF_MONTH, startDayOfMounth);
            // The start is not compared with the end here. That comparison happens only in the
            // save check.
            dateStart = calendar.getTime();

            String stringDateStart = DateHelper.formatSchedulerWhereVehicleDate(dateStart);
            tvDateStartPeriod.setText(stringDateStart);
        }
    };

    // Обработчик calendar date_end_vehicle
    DatePickerDialog.OnDateSetListener dataEndCallBack = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            endYear = year;
            endMounth = month;
            endDayOfMounth = dayOfMonth;
            // Для одинакового формата при сравнении
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, endYear);
            calendar.set(Calendar.MONTH, endMounth);
            calendar.set(Calendar.DAY_OF_MONTH, endDayOfMounth);
            // The field takes the new end date even if the check below rejects it. The label keeps
            // its old text, and a save then fails the date check.
            dateEnd = calendar.getTime();
            // Сравнение периода между датами
            if (dateStart == null || dateStart.before(dateEnd)) {
                String stringDateEnd = DateHelper.formatSchedulerWhereVehicleDate(dateEnd);
                tvDateEndPeriod.setText(stringDateEnd);
            } else {
                Toast.makeText(context, context.getResources()
                        .getString(R.string.message_incorrect_data_shedulerWhere), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Время старта и окончания работы ТС за сутки
     */
    // Обработчик time_start_vehicle
    TimePickerDialog.OnTimeSetListener myCallBackStart = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
            // Stored before formatting, so the save check sees the new start even though no
            // comparison with the end happens here.
            conditionTimeStartHour = hourOfDay;
            conditionTimeStartMinute = minuteOfHour;

            String minute = "";
            String hour = "";
            // Pads to two digits. Hour 7 and minute 5 become "07:05", the same format the loader
            // splits on ':'.
            if (conditionTimeStartMinute < 10) {
                // то проставляем в начале 0
                minute = "0" + String.valueOf(conditionTimeStartMinute);
            } else {
                minute = String.valueOf(conditionTimeStartMinute);
            }
            if (conditionTimeStartHour < 10) {
                // то проставляем в начале 0
                hour = "0"  + String.valueOf(conditionTimeStartHour);
            } else {
                hour = String.valueOf(conditionTimeStartHour);
            }
            String time = "" + hour + ":" + minute;
            tvTimeSchedulerStart.setText(time);
        }
    };

    // Обработчик time_end_vehicle
    TimePickerDialog.OnTimeSetListener myCallBackEnd = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
            // The condition fields change even when the new end is rejected. The label then
            // differs from the values that the save check uses.
            conditionTimeEndHour = hourOfDay;
            conditionTimeEndMinute = minuteOfHour;
            String minute = "";
            String hour = "";
            // The same two-digit padding as the start callback. 18 and 0 give "18:00".
            if (conditionTimeEndMinute < 10) {
                // то проставляем в начале 0
                minute = "0" + String.valueOf(conditionTimeEndMinute);
            } else {
                minute = String.valueOf(conditionTimeEndMinute);
            }
            if (conditionTimeEndHour < 10) {
                // то проставляем в начале 0
                hour = "0"  + String.valueOf(conditionTimeEndHour);
            } else {
                hour = String.valueOf(conditionTimeEndHour);
            }

            // Сравнение двух значений
            boolean resultTimeStartEnd = DateHelper.compareTimesStartEnd(
                    conditionTimeStartHour, conditionTimeStartMinute,
                    conditionTimeEndHour, conditionTimeEndMinute);
            // Время окончания работы не должно совпадать со временем старта или быть меньше
            if (resultTimeStartEnd) {
                // Reached only when DateHelper.compareTimesStartEnd accepts the start and end
                // pair. Otherwise a toast is shown and the label stays unchanged.
                String time = "" + hour + ":" + minute;
                tvTimeSchedulerEnd.setText(time);
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.message_incorrect_data_shedulerWhere), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Reacts only to string messages from GeneralPresenter. Each of the three handled results
     * hides the progress message and enables both toolbar buttons again.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof GeneralPresenter) {
            if (data instanceof String) {
                String message = (String) data;
                if (message.equals("ResultLoaderShedulerWhereVehicleGet")) {
                    // The fetched schedule is read from the presenter, not from the notification
                    // data.
                    handleShedulerWhereVehicleGet();
                    // информируем что обновление данных закончено, убираем сообщение
                    MessageMethodClass.intentSendInformHideMessageBlock();
                    ToolbarButtonSettings.getInstance().getViewBtnCompleteButton().setEnabled(true);
                    ToolbarButtonSettings.getInstance().getViewBtnBackLeftButton().setEnabled(true);
                } else if (message.equals("ResultLoaderShedulerWhereSave")) {
                    GeneralPresenter.getInstanceGeneralPresenter().getLoaderIdSetRule();
                    // Leaves the screen through the handler instead of navigating inside this
                    // notification.
                    handler.sendEmptyMessage(UIConstantsVariables.VALUE_MSG_HANDLER_CLOSE_SWVF_OPEN_VC);
                    // информируем что обновление данных закончено, убираем сообщение
                    MessageMethodClass.intentSendInformHideMessageBlock();
                    ToolbarButtonSettings.getInstance().getViewBtnCompleteButton().setEnabled(true);
                    ToolbarButtonSettings.getInstance().getViewBtnBackLeftButton().setEnabled(true);
                } else if (message.equals("ResultLoaderShedulerWhereDelete")) {
                    GeneralPresenter.getInstanceGeneralPresenter().getLoaderIdDeleteRule();
                    // After a delete the form is refilled from whatever schedule the presenter now
                    // holds, or from the defaults if it holds none.
                    handleShedulerWhereVehicleGet();
                    // информируем что обновление данных закончено, убираем сообщение
                    MessageMethodClass.intentSendInformHideMessageBlock();
                    ToolbarButtonSettings.getInstance().getViewBtnCompleteButton().setEnabled(true);
                    ToolbarButtonSettings.getInstance().getViewBtnBackLeftButton().setEnabled(true);
                }
            }
        }
    }

    /**
     * Copies the fetched dates into the fields before filling the form, so the save check uses
     * them. With no stored schedule the form shows defaults, while dateStart and dateEnd keep
     * their current values.
     */
    public void handleShedulerWhereVehicleGet() {
        WhereSchedulerRepeatEveryTime whereSchedulerRepeatEveryTime = GeneralPresenter.getInstanceGeneralPresenter().getShedulerWhereVehicleFragmentWhereSchedulerRepeatEveryTimeString();
        if (whereSchedulerRepeatEveryTime != null) {
            dateStart = whereSchedulerRepeatEveryTime.getStartDate();
            dateEnd = whereSchedulerRepeatEveryTime.getEndDate();
            prepareVisualElementsFragment(whereSchedulerRepeatEveryTime);
        } else {
            defaulVisualElementFrgament();
        }
    }
}
