/*
 * Runs a dialog in which the user adds one condition to a notification rule and sends the changed
 * rule back to the fragment that opened it. newInstance stores the rule, a private copy of the
 * geozones and a mode key. onCreateView finds the views, and onResume picks the spinner entries
 * for that mode and wires the spinner, whose selection shows one input block.
 * getKeyDependingOnInputKey maps the spinner position and mode key to a panel number 0..9, and
 * both prepareInputCondition and saveInputCondition switch on that number. On the complete button
 * the panel's input is validated and written into the rule, which is serialized to JSON and passed
 * to the target fragment's onActivityResult; dismissing or cancelling then resets the input state.
 */
package ru.pelrano.NikaMonitoring.appview.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.adapters.GeozoneArrayAdapter;
import ru.pelrano.NikaMonitoring.appview.adapters.RuleNotificationPackage.RuleNotificationConditionEdit.ItemRuleNotificationZoneConditionIncomingAdapter;
import ru.pelrano.NikaMonitoring.appview.adapters.RuleNotificationPackage.RuleNotificationConditionEdit.ItemRuleNotificationZoneConditionInzoneAdapter;
import ru.pelrano.NikaMonitoring.appview.adapters.RuleNotificationPackage.RuleNotificationConditionEdit.ItemRuleNotificationZoneConditionOutgoingAdapter;
import ru.pelrano.NikaMonitoring.appview.adapters.RuleNotificationPackage.RuleNotificationConditionEdit.ItemRuleNotificationZoneConditionOutofzoneAdapter;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.view_draw_custom.CheckableSpinnerAdapter;
import ru.pelrano.NikaMonitoring.appview.view_draw_custom.GeozoneActivityListViewItem;
import ru.pelrano.NikaMonitoring.appview.view_draw_custom.GeozoneActivityListViewItemCheckboxBaseAdapter;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.model_db.Geozone;
import ru.pelrano.NikaMonitoring.model.models.Rule;

/**
 * Listens to its own close and complete buttons through onClick; every other listener is an
 * anonymous class. The rule passed in is edited in place, so the caller's Rule object holds the
 * changes even before the JSON result arrives.
 */
public class AddConditionFragmentDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Both fields are set to the same host object in onAttachToContext: activity serves the input
     * method service and the focused view, context serves resources, adapters and toasts.
     */
    private Activity activity; //(Activity)context
    private Context context;

    //Добавленные условия
    private ArrayList<Rule.ZoneCondition> rule_zone_conditions;

    private RelativeLayout blockIngoingToZoneCondition; // Видимость устанавливается при выборе условия входа (выезда) в геозону
    /**
     * Each of the four geozone blocks has a list of check rows and a pair of select-all and
     * select-none buttons; prepareGeozoneActivityListViewItem wires whichever block the mapped
     * panel needs.
     */
    private ListView galvIngoingListGeozone;
    /**
     * Within this class only removeChoosedGeozone uses these adapter fields, and it refreshes each
     * one only when it is non-null.
     */
    GeozoneArrayAdapter adapterSpinnerIncoming;
    ItemRuleNotificationZoneConditionIncomingAdapter itemIncomingAdapter;
    private Button butSelectAllIngoing;
    private Button butSelectNoneIngoing;

    private RelativeLayout blockSensorOutgoingFromZoneCondition; // Видимость устанавливается при выборе условия датчика выхода (выезда) из геозоны
    private ListView galvOutgoingListGeozone;
    GeozoneArrayAdapter adapterSpinnerOutgoing;
    ItemRuleNotificationZoneConditionOutgoingAdapter itemOutgoingAdapter;
    private Button butSelectAllOutgoing;
    private Button butSelectNoneOutgoing;

    private RelativeLayout blockInZoneCondition; // Видимость устанавливается при выборе условия пребывание внутри геозоны  (выезда) в геозону
    private ListView galvInZoneListGeozone;
    GeozoneArrayAdapter adapterSpinnerInZone;
    ItemRuleNotificationZoneConditionInzoneAdapter itemInZoneAdapter;
    private Button butSelectAllInZone;
    private Button butSelectNoneInZone;

    private RelativeLayout blockOutOfZoneCondition; // Видимость устанавливается при выборе условия пребывания вне геозоны
    private ListView galvOutZoneListGeozone;
    GeozoneArrayAdapter adapterSpinnerOutOfZone;
    ItemRuleNotificationZoneConditionOutofzoneAdapter itemOutOfZoneAdapter;
    private Button butSelectAllOutZone;
    private Button butSelectNoneOutZone;

    private RelativeLayout blockValueOfChargeOfBatteryCondition; // Видимость устанавливается при вводе условий по заряду батареи устройства
    private RelativeLayout blockStartMovingCondition; // Видимость устанавливается при вводе условий начала движения
    private RelativeLayout blockSpeedCondition; // Видимость устанавливается при вводе  условий скорости
    private RelativeLayout blockTimeCondition; // Видимость устанавливается при вводе  условий времени
    private RelativeLayout blockDataAbsenceCondition; // Видимость устанавливается при вводе  условий отсутствия данных
    private RelativeLayout blockPositionAbsenceCondition; // Видимость устанавливается при вводе  условий отсутствия позиции


    private ImageView btnClose;
    private ImageView btnComplete;

    private TextView titleAddCondition;

    /**
     * Found and given its adapter in prepareConditionSpinner, so it stays null until onResume has
     * run once.
     */
    private Spinner spinnerChooseCondition;

    /**
     * Filled in onCreate from R.array.condition_array, the full list of condition names.
     */
    private List<String> myResArrayList;

    //Блок по второму рассматриваемому условию
    private EditText edValueOfBattery;
    private CheckBox cbStartMovingConditionSwitchCheckButton;
    private EditText edValueSpeedCondition;

    /**
     * Its selected item id chooses Less or More for the speed condition, the same way
     * spinnerListEventBattery does for the battery condition.
     */
    private Spinner spinnerListSpeedCondition;

    private TextView tvConditionTimeFrom; // Поле по вводу времени От в условии
    private TextView tvConditionTimeTo; // Поле по вводу времени До в условии
    /**
     * These four values are used only to build the text of the two time labels; saving reads
     * startHour, startMinute, endHour and endMinute instead.
     */
    int conditionTimeStartHour;
    int conditionTimeStartMinute;
    int conditionTimeEndHour;
    int conditionTimeEndMinute;

    private EditText edValueDataAbsenceCondition; // Поле по вводу времени отсутствия данных
    private EditText edValuePositionAbsenceCondition; // Поле по вводу времени отсутствия позиции


    private Spinner spinnerListEventBattery;
    /**
     * Spinner adapter for the condition names that applies the app's regular font to both the
     * closed spinner and its drop-down rows.
     */
    public class conditionAdapter extends ArrayAdapter<String> {
        public conditionAdapter(Context context, String[] projectName){
            super(context, android.R.layout.simple_spinner_item, projectName);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates the platform single-line item only when there is no row to recycle; a
            // recycled row is restyled and refilled below.
            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_item, null);
            }
            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            // scaledDensity is truncated to an int before scaling, so the text size grows by 6 px
            // per whole density step: at a scaled density of 2.75 the factor is 2 and the size 12
            // px, at 3.0 it is 18 px.
            int spTextSize = (int)Resources.getSystem().getDisplayMetrics().scaledDensity;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 6 * spTextSize);
            textView.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));
            String projectName = getItem(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(projectName);
            return convertView;
        }
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The drop-down row comes from the resource set with setDropDownViewResource in
            // prepareConditionSpinner, and the cast requires that layout's root to be a TextView.
            View view = super.getDropDownView(position, convertView, parent );
            ((TextView) view).setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            return view;
        }
    }



    /**
     * The caller's rule object itself; every save edits it in place before it is serialized.
     */
    private Rule dialogSelectRule;
    /**
     * Geozones still offered as rows: setGeozoneArrays and removeChoosedGeozone move entries in
     * and out of it, and defaultDataRules rebuilds it from listGeozones_etalon.
     */
    private ArrayList<Geozone> listGeozones;
    private ArrayList<Geozone> listGeozones_etalon;
    /**
     * Geozones the user has picked, in pick order; saving a zone panel writes one zone condition
     * per entry.
     */
    private ArrayList<Geozone> chooseListGeozones;

    private final List<CheckableSpinnerAdapter.SpinnerItem<Geozone>> spinner_items = new ArrayList<>();
    private final Set<Geozone> selected_items = new HashSet<>();

    /*
     0 спинер
    -1 по пребыванию вне зоны
    -2 по пребыванию внутри зоны
    -3 по датчику выхода (выезда) из зоны
    -4 по входу (выезду) в зону
     */
    private int idPanelInputCondition = -1; // Параметр по выбранной панели для ввода условия

    /**
     * Mode key from UIConstantsVariables. A geozone-only key locks the dialog to one zone panel,
     * and KEY_CREATE_CONDITIONS lets the spinner choose. Any other value uses the full condition
     * list, with spinner positions taken as panel numbers.
     */
    private Integer key_type_input_condition = 0;

    /**
     * The rule, geozones and key are kept only in fields, not in the fragment arguments Bundle.
     * The caller must also call setTargetFragment, since every save reports to
     * getTargetFragment().
     */
    public static AddConditionFragmentDialog newInstance(
            final Rule dialogSelectRule,
            final ArrayList<Geozone> listGeozones, Integer key_type_input_condition) {
        // These setters run before the fragment is attached, so none of them may need a context;
        // setParentFragmentDataGeozone only copies lists.
        final AddConditionFragmentDialog add_condition_fragment_dialog = new AddConditionFragmentDialog();
        add_condition_fragment_dialog.setParentFragmentDataGeozone(listGeozones);
        add_condition_fragment_dialog.setSelectRule(dialogSelectRule);
        add_condition_fragment_dialog.setSelectKey(key_type_input_condition);
        return add_condition_fragment_dialog;
    }

    public void setSelectRule(Rule rule) {
        this.dialogSelectRule = rule;
    }


    public void setSelectKey(Integer key_type_input_condition) {
        this.key_type_input_condition = key_type_input_condition;
    }

    /**
     * Both lists are copies, so removals in setGeozoneArrays do not touch the caller's list.
     * listGeozones_etalon is the baseline that defaultDataRules restores. A null or empty list
     * leaves both fields as empty lists.
     */
    public void setParentFragmentDataGeozone(ArrayList<Geozone> listGeozones_old) {
        if (listGeozones_old != null) {

            if (listGeozones_old.size() > 0) {
                this.listGeozones_etalon = new ArrayList<>(listGeozones_old);
                this.listGeozones = new ArrayList<>(listGeozones_old);
            } else {
                this.listGeozones_etalon = new ArrayList<>();
                this.listGeozones = new ArrayList<>();
            }

        } else {
            this.listGeozones_etalon = new ArrayList<>();
            this.listGeozones = new ArrayList<>();
        }
    }

    /**
     * On API 23 and above the platform calls this overload, and the super call in turn reaches
     * onAttach(Activity), whose version check keeps onAttachToContext from running twice.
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
        // Below API 23 only this overload is called, so here it alone stores the context.
        if (Build.VERSION.SDK_INT < 23) {
            onAttachToContext(activity);
        }
    }

    /**
     * Вызывается при присоединении нового контекста.
     */
    protected void onAttachToContext(Context context) {
        // The cast requires the host to be an Activity; attaching to another Context type would
        // throw ClassCastException.
        this.context = context;
        this.activity = (Activity) context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here because getResources needs the fragment to be attached, which onAttach has
        // already done.
        this.myResArrayList = Arrays.asList(getResources().getStringArray(R.array.condition_array));
        // These lists are created here and not in newInstance, and defaultDataRules clears them
        // without replacing them, so later methods can rely on them being non-null after onCreate.
        this.chooseListGeozones = new ArrayList<>();
        this.rule_zone_conditions = new ArrayList<>();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The plain dialog from the superclass is used; its title is set later in onCreateView.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }


    /**
     * Root of the inflated layout, set in onCreateView. Every find-by-id helper below reads this
     * field, so they must run after inflation.
     */
    View view = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: createConditionBlocks and createFinalConditionButtons fill the
        // view fields that setTypeViewElement and the later spinner callbacks use.
        view = inflater.inflate(R.layout.fragment_dialog_add_condition_to_rule, container, false);

        getDialog().setTitle(context.getResources().getString(R.string.setting_of_conditions));

        titleAddCondition = view.findViewById(R.id.title_add_condition);
        createConditionBlocks();
        createFinalConditionButtons();

        setTypeViewElement();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the spinner adapter and listener are rebuilt each time the
        // dialog returns to the front. In geozone-only modes setGeozoneArrays runs again as well.
        if (view != null)
            prepareViewAddConditionFragmentDialog(view);
    }


    /**
     * Both buttons route to this fragment's onClick, which tells them apart by view id.
     */
    private void createFinalConditionButtons() {
        btnClose = view.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);
        btnComplete = view.findViewById(R.id.btn_complete);
        btnComplete.setOnClickListener(this);
    }

    /**
     * Looks up the ten condition blocks and then the controls inside them; the blocks keep the
     * visibility the layout gives them until hideAllConditionBlocks runs on resume.
     */
    private void createConditionBlocks() {
        blockIngoingToZoneCondition = view.findViewById(R.id.block_ingoing_to_zone_condition);
        blockSensorOutgoingFromZoneCondition = view.findViewById(R.id.block_sensor_outgoing_from_zone_condition);

        blockInZoneCondition = view.findViewById(R.id.block_in_zone_condition);
        blockOutOfZoneCondition = view.findViewById(R.id.block_out_of_zone_condition);
        blockValueOfChargeOfBatteryCondition = view.findViewById(R.id.block_value_of_charge_of_battery_condition);
        blockStartMovingCondition = view.findViewById(R.id.block_start_moving_condition);
        blockSpeedCondition = view.findViewById(R.id.block_speed_condition);
        blockTimeCondition = view.findViewById(R.id.block_time_condition);
        blockDataAbsenceCondition = view.findViewById(R.id.block_data_absence_condition);
        blockPositionAbsenceCondition = view.findViewById(R.id.block_position_absence_condition);

        createGeozoneSpinnersWithButtons();
        createOtherConditionsElements();
        createTimeSetElements();

    }


    /**
     * Only looks the views up; their values are read at save time in saveInputCondition.
     */
    private void createOtherConditionsElements() {
        spinnerListEventBattery = view.findViewById(R.id.spinner_list_event_battery);
        edValueOfBattery = view.findViewById(R.id.ed_value_of_battery);
        cbStartMovingConditionSwitchCheckButton = view.findViewById(R.id.cb_start_moving_condition_switch_checkButton);
        spinnerListSpeedCondition = view.findViewById(R.id.spinner_list_speed_condition);
        edValueSpeedCondition = view.findViewById(R.id.ed_value_speed_condition);

        edValueDataAbsenceCondition = view.findViewById(R.id.ed_value_data_absence_condition);
        edValuePositionAbsenceCondition = view.findViewById(R.id.ed_value_position_absence_condition);
    }


    /**
     * Tapping either time label opens a picker, with 1 for the start time and 2 for the end time,
     * as callInputTimeDialog expects.
     */
    private void createTimeSetElements() {
        tvConditionTimeFrom = view.findViewById(R.id.tv_condition_time_from);
        tvConditionTimeFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                callInputTimeDialog(1);
            }
        });
        tvConditionTimeTo = view.findViewById(R.id.tv_condition_time_to);
        tvConditionTimeTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                callInputTimeDialog(2);
            }
        });
    }

    /**
     * The incoming block uses list_select_all and list_select_none without a prefix; those are
     * also the two buttons that setTypeViewElement restyles.
     */
    private void createGeozoneSpinnersWithButtons() {
        galvIngoingListGeozone = view.findViewById(R.id.ingoing_list_view_with_checkbox);
        butSelectAllIngoing = view.findViewById(R.id.list_select_all);
        butSelectNoneIngoing = view.findViewById(R.id.list_select_none);

        galvOutgoingListGeozone = view.findViewById(R.id.outgoing_list_view_with_checkbox);
        butSelectAllOutgoing = view.findViewById(R.id.outgoing_list_select_all);
        butSelectNoneOutgoing = view.findViewById(R.id.outgoing_list_select_none);

        galvInZoneListGeozone = view.findViewById(R.id.inzone_list_view_with_checkbox);
        butSelectAllInZone = view.findViewById(R.id.inzone_list_select_all);
        butSelectNoneInZone = view.findViewById(R.id.inzone_list_select_none);

        galvOutZoneListGeozone = view.findViewById(R.id.outzone_list_view_with_checkbox);
        butSelectAllOutZone = view.findViewById(R.id.outzone_list_select_all);
        butSelectNoneOutZone = view.findViewById(R.id.outzone_list_select_none);

    }

    /**
     * Moves each geozone already used by the rule's zone conditions from listGeozones to
     * chooseListGeozones, so it counts as picked and is no longer offered as a row. The break
     * stops at the first geozone with a matching id, before the shifted indices are read again.
     * Example: zone ids 5 and 7 with geozones 3, 5, 7 leave listGeozones as 3 and
     * chooseListGeozones as 5, 7. The rule's zone condition list must be non-null here.
     */
    private void setGeozoneArrays() {
        for (int i = 0; i < this.dialogSelectRule.getZoneConditions().size(); i++) {
            for (int j = 0; j < this.listGeozones.size(); j++) {
                if (this.listGeozones.get(j).getId() == dialogSelectRule.getZoneConditions().get(i).getZoneId()) {
                    this.chooseListGeozones.add(this.listGeozones.get(j));
                    this.listGeozones.remove(this.listGeozones.get(j));
                    break;
                }
            }
        }
    }

    /**
     * Setting the adapter makes the spinner report its initial selection once it is laid out, so
     * onItemSelected also runs for position 0 without a user tap.
     */
    private void prepareConditionSpinner(String[] listItems) {
        spinnerChooseCondition = view.findViewById(R.id.spinner_choose_condition);

        conditionAdapter adapter = new conditionAdapter(context, listItems);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinnerChooseCondition.setAdapter(adapter);

        spinnerChooseCondition.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every selection starts from a blank screen. In KEY_CREATE_CONDITIONS mode the
                // picked geozones and typed values are also cleared, so values entered for the
                // previous choice are not saved with the new one.
                hideAllConditionBlocks();
                if (key_type_input_condition == UIConstantsVariables.KEY_CREATE_CONDITIONS) {
                    defaultDataRules();
                }
                // The raw position is stored, and saveInputCondition maps it again through
                // getKeyDependingOnInputKey with the same mode key, so showing and saving agree on
                // the panel.
                idPanelInputCondition = position;
                prepareInputCondition(idPanelInputCondition);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Chooses the spinner entries for the mode key and, in the four geozone-only modes, prepares
     * the zone panel at once. The negative panel argument is not used as is:
     * getKeyDependingOnInputKey replaces it with 0..3 for these keys.
     */
    private void prepareConditionsByKeyInputCondition() {
        // Задаем условие по какому пути задавать условия

        String[] condition_list;

        switch (key_type_input_condition) {
            case UIConstantsVariables.KEY_CREATE_ONLY_GEOZONE_CONDITION_INCOMING:
                condition_list = context.getResources().getStringArray(R.array.condition_array_incoming);
                // For incoming, the rule's zones are moved out before the rows are built, so they
                // are not offered as rows.
                setGeozoneArrays();
                prepareInputCondition(-4);
                break;
            case UIConstantsVariables.KEY_CREATE_ONLY_GEOZONE_CONDITION_OUTCOMING:
                condition_list = context.getResources().getStringArray(R.array.condition_array_outcoming);
                // Here the rows are built first from the whole listGeozones, and setGeozoneArrays
                // runs afterwards; the spinner's selection callback later rebuilds the rows from
                // the reduced list.
                prepareInputCondition(-3);
                setGeozoneArrays();
                break;
            case UIConstantsVariables.KEY_CREATE_ONLY_GEOZONE_CONDITION_INZONE:
                condition_list = context.getResources().getStringArray(R.array.condition_array_inzone);
                prepareInputCondition(-2);
                setGeozoneArrays();
                break;
            case UIConstantsVariables.KEY_CREATE_ONLY_GEOZONE_CONDITION_OUTOFZONE:
                condition_list = context.getResources().getStringArray(R.array.condition_array_outofzone);
                prepareInputCondition(-1);
                setGeozoneArrays();
                break;
            case UIConstantsVariables.KEY_CREATE_CONDITIONS:
                boolean geozoneRules = false;

                // When the rule already has zone conditions, the spinner gets a list without the
                // zone entries, and getKeyDependingOnInputKey shifts positions by four to match.
                if ((dialogSelectRule.getZoneConditions() != null) && (dialogSelectRule.getZoneConditions().size() > 0)) {
                    geozoneRules = true;
                }

                if (geozoneRules) {
                    condition_list = context.getResources().getStringArray(R.array.condition_array_geozone_inputed);
                } else {
                    condition_list = context.getResources().getStringArray(R.array.condition_array);
                }
                break;

            default:
                condition_list = context.getResources().getStringArray(R.array.condition_array);
                break;
        }

        // The listener installed here is what shows a block for the chosen entry after
        // hideAllConditionBlocks has run.
        prepareConditionSpinner(condition_list);
    }


    private void prepareViewAddConditionFragmentDialog(View view) {

        prepareConditionsByKeyInputCondition();

        // Hides every block, including one just shown for a geozone-only key, and resets the panel
        // to -1; the spinner's selection callback then shows the block again.
        hideAllConditionBlocks();
    }

    /**
     * Returns without styling anything when the bold font is not available; otherwise the buttons,
     * title, time labels and number fields get the regular font. It must run after
     * createConditionBlocks, since it uses the fields that method fills.
     */
    private void setTypeViewElement() {

        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() == null) {
            return;
        }

        Button butSelectAllGeozone = view.findViewById(R.id.list_select_all);
        butSelectAllGeozone.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());

        Button butSelectNone = view.findViewById(R.id.list_select_none);
        butSelectNone.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());


        titleAddCondition.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());

        edValueOfBattery.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());

        tvConditionTimeFrom.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        tvConditionTimeTo.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());

        edValueDataAbsenceCondition.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        edValuePositionAbsenceCondition.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
    }

    /**
     * Also sets idPanelInputCondition to -1, so pressing complete before a new selection passes -1
     * to saveInputCondition.
     */
    private void hideAllConditionBlocks() {
        blockIngoingToZoneCondition.setVisibility(View.GONE);
        blockSensorOutgoingFromZoneCondition.setVisibility(View.GONE);
        blockInZoneCondition.setVisibility(View.GONE);
        blockOutOfZoneCondition.setVisibility(View.GONE);
        blockValueOfChargeOfBatteryCondition.setVisibility(View.GONE);
        blockStartMovingCondition.setVisibility(View.GONE);
        blockSpeedCondition.setVisibility(View.GONE);
        blockTimeCondition.setVisibility(View.GONE);
        blockDataAbsenceCondition.setVisibility(View.GONE);
        blockPositionAbsenceCondition.setVisibility(View.GONE);

        idPanelInputCondition = -1;

    }


    /**
     * Complete saves first and then dismisses. Dismissing runs onDismiss, which resets the inputs,
     * so the save must come before it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.btn_complete:
                saveInputCondition(idPanelInputCondition);
                dismiss();
                break;
        }
    }


    /**
     * Builds one unchecked row model per geozone in listGeozones, in list order.
     */
    private List<GeozoneActivityListViewItem> getGeozoneActivityListViewItemList(ArrayList<Geozone> geozone_list) {

        List<GeozoneActivityListViewItem> list = new ArrayList<>();

        for (int i = 0; i < listGeozones.size(); i++) {
            GeozoneActivityListViewItem item_geozone = new GeozoneActivityListViewItem();
            item_geozone.setChecked(false);
            item_geozone.setItemGeozone(listGeozones.get(i));
            list.add(item_geozone);
        }

        return list;
    }

    /**
     * Shows the given zone block and binds its list and two buttons to fresh row models built from
     * listGeozones. The three listeners keep the row flags and chooseListGeozones in step: a tap
     * toggles one row, and the buttons set all rows. Each call replaces the previous adapter and
     * listeners, so earlier check marks are not shown again, while chooseListGeozones keeps its
     * contents.
     */
    private void prepareGeozoneActivityListViewItem(RelativeLayout blockCondition, ListView ingoingListGeozone, Button butSelectAllGeozone, Button butSelectNoneGeozone) {

            blockCondition.setVisibility(View.VISIBLE);

            final List<GeozoneActivityListViewItem> catItemsList = getGeozoneActivityListViewItemList(listGeozones);
            final GeozoneActivityListViewItemCheckboxBaseAdapter listViewDataAdapter = new GeozoneActivityListViewItemCheckboxBaseAdapter(context, catItemsList);
            listViewDataAdapter.notifyDataSetChanged();
            ingoingListGeozone.setAdapter(listViewDataAdapter);

            ingoingListGeozone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // The row's checkbox and the model flag are both set, and the geozone is added
                    // to or removed from chooseListGeozones to match.
                    GeozoneActivityListViewItem dataModel = (GeozoneActivityListViewItem) parent.getAdapter().getItem(position);
                    final CheckBox cb = (CheckBox) view.findViewById(R.id.list_view_item_checkbox);

                    // Example: the first tap on a row adds its geozone to chooseListGeozones, and
                    // a second tap on the same row removes it again.
                    if (dataModel.isChecked()) {

                        cb.setChecked(false);
                        dataModel.setChecked(false);

                        chooseListGeozones.remove(dataModel.getGeozone());

                    } else {

                        cb.setChecked(true);
                        dataModel.setChecked(true);

                        chooseListGeozones.add(dataModel.getGeozone());
                    }
                }
            });

            butSelectAllGeozone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    for (int i = 0; i < catItemsList.size(); i++) {
                        GeozoneActivityListViewItem dataModel = catItemsList.get(i);
                        dataModel.setChecked(true);

                        // Adds only items that are not already there, so pressing "all" twice
                        // or after single taps puts no duplicates into chooseListGeozones.
                        if (!chooseListGeozones.contains(dataModel.getGeozone())) {
                            chooseListGeozones.add(dataModel.getGeozone());
                        }
                    }
                    // The adapter is told to redraw because the flags changed only in the models,
                    // not in the row views.
                    listViewDataAdapter.notifyDataSetChanged();
                }
            });

            butSelectNoneGeozone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    for (int i = 0; i < catItemsList.size(); i++) {
                        GeozoneActivityListViewItem dataModel = catItemsList.get(i);
                        dataModel.setChecked(false);

                        // List.remove removes only the first match of each geozone.
                        chooseListGeozones.remove(dataModel.getGeozone());
                    }
                    listViewDataAdapter.notifyDataSetChanged();
                }
            });


    }

    /**
     * Turns a spinner position, or a negative panel id, into the panel number 0..9 used by
     * prepareInputCondition and saveInputCondition. Geozone-only keys ignore the argument and
     * return 0 for incoming, 1 for outgoing, 2 for in-zone and 3 for out-of-zone.
     * KEY_CREATE_CONDITIONS with existing zone conditions shifts the argument by four, so position
     * 0 becomes 4 (battery) and position 2 becomes 6 (speed). Without zone conditions, and for any
     * other key, the argument is returned unchanged.
     */
    private int getKeyDependingOnInputKey(int _id_panel_input_condition) {
        int ret_key = _id_panel_input_condition;

        switch (key_type_input_condition) {

            case UIConstantsVariables.KEY_CREATE_ONLY_GEOZONE_CONDITION_INCOMING:
                ret_key = 0;
                break;
            case UIConstantsVariables.KEY_CREATE_ONLY_GEOZONE_CONDITION_OUTCOMING:
                ret_key = 1;
                break;
            case UIConstantsVariables.KEY_CREATE_ONLY_GEOZONE_CONDITION_INZONE:
                ret_key = 2;
                break;
            case UIConstantsVariables.KEY_CREATE_ONLY_GEOZONE_CONDITION_OUTOFZONE:
                ret_key = 3;
                break;
            case UIConstantsVariables.KEY_CREATE_CONDITIONS:
                boolean geozoneRules = false;

                // This check must match the one in prepareConditionsByKeyInputCondition, since it
                // decides which string array the spinner positions refer to.
                if ((dialogSelectRule.getZoneConditions() != null) && (dialogSelectRule.getZoneConditions().size() > 0)) {
                    geozoneRules = true;
                }

                if (geozoneRules) {
                    ret_key = _id_panel_input_condition + 4;
                }
                break;

        }

        return ret_key;
    }


    /**
     * Hides the soft keyboard, then shows the block for the mapped panel; panels with a number
     * field also focus that field and open the keyboard. Blocks are only made visible here, never
     * hidden, so switching relies on hideAllConditionBlocks running first, as onItemSelected does.
     * Mapped numbers outside 0..9 match no case and show nothing.
     */
    private void prepareInputCondition(int _id_panel_input_condition) {

        int id_panel_input_condition = getKeyDependingOnInputKey(_id_panel_input_condition);

        hideAllKeyBoards();

        // Example in KEY_CREATE_CONDITIONS without zone conditions: position 7 shows the time
        // block. With zone conditions, position 3 maps to 7 and shows the same block.
        switch (id_panel_input_condition) {
            case 0:
                prepareGeozoneActivityListViewItem(blockIngoingToZoneCondition, galvIngoingListGeozone, butSelectAllIngoing, butSelectNoneIngoing);
                break;
            case 1:
                prepareGeozoneActivityListViewItem(blockSensorOutgoingFromZoneCondition, galvOutgoingListGeozone, butSelectAllOutgoing, butSelectNoneOutgoing);
                break;

            case 2:
                prepareGeozoneActivityListViewItem(blockInZoneCondition, galvInZoneListGeozone, butSelectAllInZone, butSelectNoneInZone);
                break;

            case 3:
                prepareGeozoneActivityListViewItem(blockOutOfZoneCondition, galvOutZoneListGeozone, butSelectAllOutZone, butSelectNoneOutZone);
                break;

            case 4: // Позиция прочих условий
                blockValueOfChargeOfBatteryCondition.setVisibility(View.VISIBLE);
                showKeyBoardForTextView(edValueOfBattery);
                break;
            // Start of motion has only a checkbox, so no keyboard is opened.
            case 5:
                blockStartMovingCondition.setVisibility(View.VISIBLE);
                break;
            case 6:
                blockSpeedCondition.setVisibility(View.VISIBLE);
                showKeyBoardForTextView(edValueSpeedCondition);
                break;
            // Times are entered through pickers opened from the two labels, so no keyboard is
            // opened.
            case 7:
                blockTimeCondition.setVisibility(View.VISIBLE);
                break;
            case 8:
                blockDataAbsenceCondition.setVisibility(View.VISIBLE);
                showKeyBoardForTextView(edValueDataAbsenceCondition);
                break;
            case 9:
                blockPositionAbsenceCondition.setVisibility(View.VISIBLE);
                showKeyBoardForTextView(edValuePositionAbsenceCondition);
                break;
        }

    }

    /**
     * Focuses the field now and asks for the keyboard in a posted runnable, which runs after the
     * current message, once the focus change has been handled.
     */
    private void showKeyBoardForTextView(final EditText editTextView) {
        editTextView.requestFocus();
        editTextView.postDelayed(new Runnable() {
            @Override
            public void run() {

                InputMethodManager keyboard = (InputMethodManager)
                        context.getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(editTextView, 0);


            }
        }, 0);
    }

    /**
     * Hides the keyboard for the window of the focused view, or of a new detached view when
     * nothing has focus. It then hides it once more for each of the four number fields that have
     * been looked up. activity must be set, so this works only after onAttach.
     */
    private void hideAllKeyBoards() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);


        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (edValueOfBattery != null) {
            inputManager.hideSoftInputFromWindow(edValueOfBattery.getWindowToken(), 0);
        }

        if (edValueSpeedCondition != null) {
            inputManager.hideSoftInputFromWindow(edValueSpeedCondition.getWindowToken(), 0);
        }

        if (edValueDataAbsenceCondition != null) {
            inputManager.hideSoftInputFromWindow(edValueDataAbsenceCondition.getWindowToken(), 0);
        }

        if (edValuePositionAbsenceCondition != null) {
            inputManager.hideSoftInputFromWindow(edValuePositionAbsenceCondition.getWindowToken(), 0);
        }

    }

    /**
     * Reads the inputs of the mapped panel, validates them and writes one kind of condition into
     * dialogSelectRule, then reports the rule through sensIntentWithRuleToFragmnet. Invalid input
     * shows a toast or is only logged, and either way the rule is left unchanged for that kind.
     * Mapped numbers outside 0..9 save nothing.
     */
    private void saveInputCondition(int _id_panel_input_condition) {

        int id_panel_input_condition = getKeyDependingOnInputKey(_id_panel_input_condition);

        switch (id_panel_input_condition) {
            case 0:
                // По зоне "Входит (Выезд) в зону"
                // Перебор массива выбранных геозон

                if (chooseListGeozones.size() > 0) {

                    // A non-empty pick replaces all zone conditions of the rule, of any event
                    // type, with one Incoming condition per picked geozone. Example: picked zones
                    // 5 and 7 give two conditions with zone ids 5 and 7.
                    if (dialogSelectRule.getZoneConditions() != null) {
                        dialogSelectRule.getZoneConditions().clear();
                    }


                    for (int i = 0; i < chooseListGeozones.size(); i++) {
                        Rule.ZoneCondition zone_condition = new Rule.ZoneCondition();
                        zone_condition.setEventType("Incoming");
                        zone_condition.setZoneIdType("Zone");
                        zone_condition.setZoneId(chooseListGeozones.get(i).getId());

                        // The list is created when the rule had none, so the add below always has
                        // a target.
                        if (dialogSelectRule.getZoneConditions() == null) {
                            ArrayList<Rule.ZoneCondition> zone_conditions;
                            zone_conditions = new ArrayList<>();
                            dialogSelectRule.setZoneConditions(zone_conditions);
                        }

                        dialogSelectRule.getZoneConditions().add(zone_condition);
                        sensIntentWithRuleToFragmnet(dialogSelectRule);

                    }

                } else {
                    // With no geozone picked, the rule's zone conditions stay as they were and
                    // only a message is shown.
                    Toast.makeText(context, context.getResources().getString(R.string.message_geozone_array_empty), Toast.LENGTH_SHORT).show();
                }

                break;

            case 1:
                // По зоне "Датчик выхода (выезда) из геозоны"

                if (chooseListGeozones.size() > 0) {

                    // Same replacement as the incoming case, with event type Outgoing.
                    if (dialogSelectRule.getZoneConditions() != null) {
                        dialogSelectRule.getZoneConditions().clear();
                    }


                    for (int i = 0; i < chooseListGeozones.size(); i++) {
                        Rule.ZoneCondition zone_condition = new Rule.ZoneCondition();
                        zone_condition.setEventType("Outgoing");
                        zone_condition.setZoneIdType("Zone");
                        zone_condition.setZoneId(chooseListGeozones.get(i).getId());

                        if (dialogSelectRule.getZoneConditions() == null) {
                            ArrayList<Rule.ZoneCondition> zone_conditions;
                            zone_conditions = new ArrayList<>();
                            dialogSelectRule.setZoneConditions(zone_conditions);
                        }

                        dialogSelectRule.getZoneConditions().add(zone_condition);
                        sensIntentWithRuleToFragmnet(dialogSelectRule);

                    }

                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.message_geozone_array_empty), Toast.LENGTH_SHORT).show();
                }


                break;

            case 2:
                // По зоне "Пребывание внутри зоны"

                if (chooseListGeozones.size() > 0) {

                    // Same replacement as the incoming case, with event type InZone.
                    if (dialogSelectRule.getZoneConditions() != null) {
                        dialogSelectRule.getZoneConditions().clear();
                    }

                    for (int i = 0; i < chooseListGeozones.size(); i++) {
                        Rule.ZoneCondition zone_condition = new Rule.ZoneCondition();
                        zone_condition.setEventType("InZone");
                        zone_condition.setZoneIdType("Zone");
                        zone_condition.setZoneId(chooseListGeozones.get(i).getId());

                        if (dialogSelectRule.getZoneConditions() == null) {
                            ArrayList<Rule.ZoneCondition> zone_conditions;
                            zone_conditions = new ArrayList<>();
                            dialogSelectRule.setZoneConditions(zone_conditions);
                        }

                        dialogSelectRule.getZoneConditions().add(zone_condition);
                        sensIntentWithRuleToFragmnet(dialogSelectRule);

                    }

                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.message_geozone_array_empty), Toast.LENGTH_SHORT).show();
                }


                break;

            case 3:
                // По зоне "Пребывание вне зоны"

                if (chooseListGeozones.size() > 0) {

                    // Same replacement as the incoming case, with event type OutOfZone.
                    if (dialogSelectRule.getZoneConditions() != null) {
                        dialogSelectRule.getZoneConditions().clear();
                    }

                    for (int i = 0; i < chooseListGeozones.size(); i++) {
                        Rule.ZoneCondition zone_condition = new Rule.ZoneCondition();
                        zone_condition.setEventType("OutOfZone");
                        zone_condition.setZoneIdType("Zone");
                        zone_condition.setZoneId(chooseListGeozones.get(i).getId());

                        if (dialogSelectRule.getZoneConditions() == null) {
                            ArrayList<Rule.ZoneCondition> zone_conditions;
                            zone_conditions = new ArrayList<>();
                            dialogSelectRule.setZoneConditions(zone_conditions);
                        }

                        dialogSelectRule.getZoneConditions().add(zone_condition);
                        sensIntentWithRuleToFragmnet(dialogSelectRule);

                    }

                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.message_geozone_array_empty), Toast.LENGTH_SHORT).show();
                }


                break;
            case 4:
                // По уровню заряда батареи
                Rule.SensorCondition sensor_condition = new Rule.SensorCondition();
                sensor_condition.setSensor("BatteryLevel");

                try {
                    // Accepts 1..100, and 0, 101 or negative values show the battery message.
                    // Empty or non-numeric text throws NumberFormatException, which the catch
                    // below only logs, so nothing is saved and no message appears.
                    int val_battery = Integer.parseInt(edValueOfBattery.getText().toString());

                    if ((val_battery > 0) && (val_battery <= 100)) {

                        // Selected item id 0 maps to Less and 1 maps to More; any other id leaves
                        // the type unset.
                        int item_selected = (int) spinnerListEventBattery.getSelectedItemId();

                        switch (item_selected) {
                            case 0:
                                sensor_condition.setType("Less");
                                break;
                            case 1:
                                sensor_condition.setType("More");
                                break;
                        }

                        sensor_condition.setValue(val_battery);

                        if (dialogSelectRule.getSensorConditions() == null) {
                            ArrayList<Rule.SensorCondition> sensor_conditions;
                            sensor_conditions = new ArrayList<>();
                            dialogSelectRule.setSensorConditions(sensor_conditions);
                        }

                        // Проверка по dialogSelectRule.getSensorConditions() на наличие условий по Battery и их удаление
                        if ((dialogSelectRule.getSensorConditions() != null) && (dialogSelectRule.getSensorConditions().size() > 0)) {
                            for (int i = 0; i < dialogSelectRule.getSensorConditions().size(); i++) {
                                if (dialogSelectRule.getSensorConditions().get(i).getSensor().equals("BatteryLevel")) {
                                    dialogSelectRule.getSensorConditions().remove(dialogSelectRule.getSensorConditions().get(i));
                                }
                            }
                        }


                        // The new battery condition is added at the end of the sensor condition
                        // list.
                        dialogSelectRule.getSensorConditions().add(sensor_condition);
                        sensIntentWithRuleToFragmnet(dialogSelectRule);

                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.message_incorrect_input_value_of_battery), Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case 5:
                // Начало движения
                boolean start_moving_val = false;
                // The rule's motion-start flag takes the checkbox state as is, so an unchecked box
                // stores false.
                if (cbStartMovingConditionSwitchCheckButton.isChecked()) {
                    start_moving_val = true;
                } else {
                    start_moving_val = false;
                }
                dialogSelectRule.setMotionStart(start_moving_val);
                sensIntentWithRuleToFragmnet(dialogSelectRule);
                break;

            case 6:
                // Скорость
                Rule.SpeedCondition speed_condition = new Rule.SpeedCondition();
                // Empty or non-numeric text shows the same message as an out-of-range value.
                int val;
                try {
                    val = Integer.parseInt(edValueSpeedCondition.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(context, context.getResources().getString(R.string.message_incorrect_input_value_of_battery), Toast.LENGTH_SHORT).show();
                    break;
                }
                // If the value is out of range, the toast reuses the battery message and nothing is stored.
                if ((val < 0) || (val > 1000)) {
                    Toast.makeText(context, context.getResources().getString(R.string.message_incorrect_input_value_of_battery), Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    speed_condition.setValue(val);
                    Log.d("RULE", " spinner.getId()=" + spinnerListSpeedCondition.getSelectedItem());

                    // Item id 0 maps to Less and 1 maps to More; any other id leaves the type
                    // unset.
                    int item_selected = (int) spinnerListSpeedCondition.getSelectedItemId();
                    switch (item_selected) {
                        case 0:
                            speed_condition.setType("Less");
                            break;
                        case 1:
                            speed_condition.setType("More");
                            break;
                    }

                }

                // The speed list is reset to hold only the new condition, so the rule keeps at
                // most one speed condition.
                if (dialogSelectRule.getSpeedConditions() == null) {
                    ArrayList<Rule.SpeedCondition> myArr;
                    myArr = new ArrayList<>();
                    dialogSelectRule.setSpeedConditions(myArr);
                }

                dialogSelectRule.getSpeedConditions().clear();
                dialogSelectRule.getSpeedConditions().add(speed_condition);
                sensIntentWithRuleToFragmnet(dialogSelectRule);
                break;

            case 7:
                // Время
                Rule.TimeCondition time_condition = new Rule.TimeCondition();
                // The values come from startHour, startMinute, endHour and endMinute, which start
                // at 9:00 and 18:00 and are updated by the picker callbacks.
                time_condition.setHoursFrom(this.startHour);
                time_condition.setMinutesFrom(this.startMinute);
                time_condition.setHoursTo(this.endHour);
                time_condition.setMinutesTo(this.endMinute);

                if (dialogSelectRule.getTimeConditions() == null) {
                    ArrayList<Rule.TimeCondition> myArr;
                    myArr = new ArrayList<Rule.TimeCondition>();
                    dialogSelectRule.setTimeConditions(myArr);
                }

                // Any earlier time condition is replaced, as with speed. The times are not
                // compared, so a start later than the end is stored as picked.
                dialogSelectRule.getTimeConditions().clear();
                dialogSelectRule.getTimeConditions().add(time_condition);
                sensIntentWithRuleToFragmnet(dialogSelectRule);

                break;

            case 8:
                Rule.DataAbsenceCondition dataAbsenceCondition = new Rule.DataAbsenceCondition();
                // Accepts 0..1000 minutes. The text is parsed up to three times, and empty text
                // is caught and nothing is saved. When the value is out of range,
                // nothing is saved and no message is shown.
                try {
                if (
                        (Integer.parseInt(edValueDataAbsenceCondition.getText().toString()) >= 0)
                                &&
                                (Integer.parseInt(edValueDataAbsenceCondition.getText().toString()) <= 1000)
                ) {
                    dataAbsenceCondition.setMinutes(Integer.parseInt(edValueDataAbsenceCondition.getText().toString()));

                    if (dialogSelectRule.getDataAbsenceConditions() == null) {
                        ArrayList<Rule.DataAbsenceCondition> myArr;
                        myArr = new ArrayList<Rule.DataAbsenceCondition>();
                        dialogSelectRule.setDataAbsenceConditions(myArr);
                    }

                    dialogSelectRule.getDataAbsenceConditions().clear();
                    dialogSelectRule.getDataAbsenceConditions().add(dataAbsenceCondition);
                    sensIntentWithRuleToFragmnet(dialogSelectRule);

                }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                break;

            case 9:
                Rule.PositionAbsenceCondition positionAbsenceCondition = new Rule.PositionAbsenceCondition();
                // Same rules as the data absence case: 0..1000 minutes are accepted, empty or
                // non-numeric text is caught and logged, and out-of-range values are ignored
                // without a message. A valid value replaces the previous position absence
                // condition.
                try {
                if (
                        (Integer.parseInt(edValuePositionAbsenceCondition.getText().toString()) >= 0)
                                &&
                                (Integer.parseInt(edValuePositionAbsenceCondition.getText().toString()) <= 1000)
                ) {
                    positionAbsenceCondition.setMinutes(Integer.parseInt(edValuePositionAbsenceCondition.getText().toString()));

                    if (dialogSelectRule.getPositionAbsenceConditions() == null) {
                        ArrayList<Rule.PositionAbsenceCondition> myArr;
                        myArr = new ArrayList<Rule.PositionAbsenceCondition>();
                        dialogSelectRule.setPositionAbsenceConditions(myArr);
                    }

                    dialogSelectRule.getPositionAbsenceConditions().clear();
                    dialogSelectRule.getPositionAbsenceConditions().add(positionAbsenceCondition);
                    sensIntentWithRuleToFragmnet(dialogSelectRule);

                }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * Serializes the whole rule with getAsJsonString and hands it to the target fragment under
     * RULE_STRING_FROM_DIALOG_TO_FRAGMNET, with RESULT_OK and the target request code. It calls
     * onActivityResult directly, not through the platform. A target fragment must have been set
     * with setTargetFragment, since getTargetFragment() is dereferenced here.
     */
    private void sensIntentWithRuleToFragmnet(Rule dialogSelectRule) {
        Intent payload = new Intent();
        payload.putExtra(UIConstantsVariables.RULE_STRING_FROM_DIALOG_TO_FRAGMNET, dialogSelectRule.getAsJsonString());
        getTargetFragment().onActivityResult(
                getTargetRequestCode(), Activity.RESULT_OK, payload);
    }


    /**
     * Runs after dismiss() from either button, so on complete it comes after the save and the
     * reset here does not lose saved input.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        defaultDataRules();
    }

    /**
     * Back press or a touch outside cancels the dialog. defaultDataRules only clears fields and
     * rebuilds a list, so running it here and again from onDismiss ends in the same state.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        defaultDataRules();
    }

    /**
     * Restores the offered geozones from the baseline copy and clears picks and typed values. The
     * text fields are dereferenced, so this requires onCreateView to have run. Time fields,
     * spinner selections and the rule itself are left as they are, so the last picked times carry
     * into the next use of this instance.
     */
    private void defaultDataRules() {
        this.listGeozones = new ArrayList<>(this.listGeozones_etalon);
        this.chooseListGeozones.clear();
        this.rule_zone_conditions.clear();
        this.edValueOfBattery.setText("");
        this.cbStartMovingConditionSwitchCheckButton.setChecked(false);
        this.edValueSpeedCondition.setText("");
        this.edValueDataAbsenceCondition.setText("");
        this.edValuePositionAbsenceCondition.setText("");
    }

    /**
     * Moves one geozone from the picked list back to the end of the offered list, then rebuilds
     * rule_zone_conditions from the remaining picks, using the event type for the given block key.
     * Block values other than the four geozone-only keys only move the geozone. dialogSelectRule
     * is not changed here.
     */
    public void removeChoosedGeozone(Geozone geozone, int block) {
        this.chooseListGeozones.remove(geozone);
        this.listGeozones.add(geozone);

        switch (block) {
            case UIConstantsVariables.KEY_CREATE_ONLY_GEOZONE_CONDITION_INCOMING:
                rule_zone_conditions.clear();

                // Example: picks 5, 7 and 9 with 7 removed give two Incoming conditions, for zones
                // 5 and 9.
                for (int i = 0; i < this.chooseListGeozones.size(); i++) {
                    rule_zone_conditions.add(createRuleZoneCondition(this.chooseListGeozones.get(i).getId(), "Incoming", "Zone"));
                }

                if (adapterSpinnerIncoming != null) {
                    adapterSpinnerIncoming.notifyDataSetChanged();
                }

                if (itemIncomingAdapter != null) {
                    itemIncomingAdapter.notifyDataSetChanged();
                }

                break;
            case UIConstantsVariables.KEY_CREATE_ONLY_GEOZONE_CONDITION_OUTCOMING:
                rule_zone_conditions.clear();

                for (int i = 0; i < this.chooseListGeozones.size(); i++) {
                    rule_zone_conditions.add(createRuleZoneCondition(this.chooseListGeozones.get(i).getId(), "Outgoing", "Zone"));
                }

                if (adapterSpinnerOutgoing != null) {
                    adapterSpinnerOutgoing.notifyDataSetChanged();
                }

                if (itemOutgoingAdapter != null) {
                    itemOutgoingAdapter.notifyDataSetChanged();
                }

                break;

            case UIConstantsVariables.KEY_CREATE_ONLY_GEOZONE_CONDITION_INZONE:
                rule_zone_conditions.clear();

                for (int i = 0; i < this.chooseListGeozones.size(); i++) {
                    rule_zone_conditions.add(createRuleZoneCondition(this.chooseListGeozones.get(i).getId(), "InZone", "Zone"));
                }

                if (adapterSpinnerInZone != null) {
                    adapterSpinnerInZone.notifyDataSetChanged();
                }

                if (itemInZoneAdapter != null) {
                    itemInZoneAdapter.notifyDataSetChanged();
                }

                break;

            case UIConstantsVariables.KEY_CREATE_ONLY_GEOZONE_CONDITION_OUTOFZONE:
                rule_zone_conditions.clear();

                for (int i = 0; i < this.chooseListGeozones.size(); i++) {
                    rule_zone_conditions.add(createRuleZoneCondition(this.chooseListGeozones.get(i).getId(), "OutOfZone", "Zone"));
                }

                if (adapterSpinnerOutOfZone != null) {
                    adapterSpinnerOutOfZone.notifyDataSetChanged();
                }

                if (itemOutOfZoneAdapter != null) {
                    itemOutOfZoneAdapter.notifyDataSetChanged();
                }


                break;

        }

    }

    /**
     * Builds a zone condition from its id, event type and id type; the save cases above set the
     * same three fields inline.
     */
    private Rule.ZoneCondition createRuleZoneCondition(int zone_id, String type_event, String type_item) {
        Rule.ZoneCondition zone_condition = new Rule.ZoneCondition();
        zone_condition.setZoneId(zone_id);
        zone_condition.setZoneIdType(type_item);
        zone_condition.setEventType(type_event);
        return zone_condition;
    }

    /**
     * Saving stores these times, and the pickers open at them. They keep their values across
     * dismissals because defaultDataRules does not reset them.
     */
    int startHour = 9;
    int startMinute = 0;
    int endHour = 18;
    int endMinute = 0;

    /**
     * Stores the picked start time in both field pairs and writes it into the From label as plain
     * numbers without zero padding; picking 7:05 puts the hour 7 and the minute 5 between the
     * label words.
     */
    TimePickerDialog.OnTimeSetListener myCallBackStart = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
            conditionTimeStartHour = hourOfDay;
            conditionTimeStartMinute = minuteOfHour;
            startHour = hourOfDay;
            startMinute = minuteOfHour;
            String str_time = context.getResources().getString(R.string.rules_condition_time_start) + " " + conditionTimeStartHour + " " + context.getResources().getString(R.string.rules_condition_time_hour) + " " + conditionTimeStartMinute + " " + context.getResources().getString(R.string.rules_condition_time_min);
            tvConditionTimeFrom.setText(str_time);
        }
    };

    /**
     * Mirror of the start callback for the end time and the To label.
     */
    TimePickerDialog.OnTimeSetListener myCallBackEnd = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
            conditionTimeEndHour = hourOfDay;
            conditionTimeEndMinute = minuteOfHour;
            endHour = hourOfDay;
            endMinute = minuteOfHour;
            String str_time = context.getResources().getString(R.string.rules_condition_time_end) + " " + conditionTimeEndHour + " " + context.getResources().getString(R.string.rules_condition_time_hour) + " " + conditionTimeEndMinute + " " + context.getResources().getString(R.string.rules_condition_time_min);
            tvConditionTimeTo.setText(str_time);
        }
    };

    /**
     * typeExtr 1 opens the start-time picker and 2 opens the end-time picker, both in 24-hour
     * mode. Each picker is seeded from startHour and endHour, which hold the last time picked.
     */
    public void callInputTimeDialog(int typeExtr) {
        // Any other typeExtr opens no picker.
        switch (typeExtr) {
            case 1:
                new TimePickerDialog(context, myCallBackStart, startHour, startMinute, true).show();
                break;
            case 2:
                new TimePickerDialog(context, myCallBackEnd, endHour, endMinute, true).show();
                break;
        }
    }

}
