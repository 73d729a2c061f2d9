/*
 * Edits one notification rule for a vehicle and sends it to the server. The vehicle id and rule id
 * come from the launching intent. Rules, sensor descriptions and server contacts for that vehicle
 * are read from the cache, and the matching rule is picked or a new one is built. Seven needShow*
 * flags decide which condition sections are visible and what each section contributes when the
 * screen is written back into the rule. A JSON snapshot taken in onCreate is compared with the
 * rule's current JSON to detect unsaved changes. Saving validates the input, runs SetRuleLoader,
 * then asks the service connection to reload the rules and closes the screen once that reload
 * arrives.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelrano.NikaMonitoring.ApiServiceConnection;
import ru.pelrano.NikaMonitoring.AppSettings;
import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.Cache;
import ru.pelrano.NikaMonitoring.models.Geozone;
import ru.pelrano.NikaMonitoring.models.Rule;
import ru.pelrano.NikaMonitoring.models.SensorInfo;
import ru.pelrano.NikaMonitoring.models.ServerContact;
import ru.pelrano.NikaMonitoring.ui.adapters.CustomArrayAdapter;
import ru.pelrano.NikaMonitoring.ui.adapters.SensorListAdapter;
import ru.pelrano.NikaMonitoring.ui.fragments.SetRuleLoader;
import ru.pelrano.NikaMonitoring.ui.fragments.dialogs.AddEmailDialog;
import ru.pelrano.NikaMonitoring.ui.fragments.dialogs.AddPhoneDialog;
import ru.pelrano.NikaMonitoring.ui.fragments.dialogs.CustomDialog;
import ru.pelrano.NikaMonitoring.ui.fragments.dialogs.TimePickerFragmentDialog;
import ru.pelrano.NikaMonitoring.util.Account;
import ru.pelrano.NikaMonitoring.util.Utils;

/**
 * One instance is the listener for every view wired in prepareViews, both spinners, the phone and
 * email dialogs, the sensor rows, the time picker and loader 18, so each callback dispatches on
 * the view, loader or type id it receives. All callbacks edit mSelectedRule in place and then
 * redraw the affected section.
 */
public class RuleActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        AddPhoneDialog.AddPhoneListener, AddEmailDialog.AddEmailListener, SensorListAdapter.SensorCallback,
        TimePickerFragmentDialog.TimePickerCallback, LoaderManager.LoaderCallbacks {

    /**
     * Set from the Rule.BUNDLE_RULE_ID extra. The value -1 means no rule was passed, and onCreate
     * then builds a new rule instead of searching the cached list.
     */
    private long ruleId;
    /**
     * Cached rules for mVehicleId. The list is only searched once, in onCreate, for the rule whose
     * id equals ruleId.
     */
    private List<Rule> mRules;
    /**
     * The rule under edit. When editing, this is the element taken from mRules itself rather than
     * a copy, so every setter call changes that list element directly.
     */
    private Rule mSelectedRule;
    /**
     * Read from the "vehicle_id" extra, or -1 when the extra is absent. It becomes the object id
     * of a new rule and is the id passed to every loadRules call.
     */
    private int mVehicleId;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why the connection callbacks check it
     * before toggling its visibility.
     */
    private MenuItem mItemAlert;
    /**
     * Text resolved from msg.arg1 when the connection fails. The alert menu item shows it only
     * when it is non-null and non-empty.
     */
    private String mAlertMessage;
    /**
     * JSON of the rule taken right after the first initDataMask call in onCreate.
     * hasUnsavedChanges compares the current JSON against this baseline.
     */
    private String ruleCache;
    /**
     * Built once in onCreate and shared by all fields that fail validation in the init* methods.
     */
    private Animation shakeAnimation;
    private ApiServiceConnection mApiServiceConnection;
    /**
     * Keyed by contact id. It turns the phone and email ids of the subscription into the text
     * shown in the lists.
     */
    private Map<Integer, ServerContact> mServerContacts;
    /**
     * Keyed by sensor number, the same string stored in Rule.SensorCondition.getSensor(). It is
     * copied before filtering, so the map itself is never shrunk.
     */
    private Map<String, SensorInfo> mSensorsInfo;
    /**
     * Becomes true the first time onGeozonesLoaded fires. From then on, an unknown zone id in
     * fillZones no longer triggers another loadGeozones request.
     */
    private boolean geozonesLoaded = false;

    private View deleteMotionStart;
    /**
     * Same meaning as the other needShow flags below: true means the motion start section is shown
     * and counted as part of the rule.
     */
    private Boolean needShowMotionStartCondition = true;

    private TextView addSensor;
    private TextView addGeozone;
    private View deleteSpeed;
    private View deleteDayPeriod;
    private View deleteNoData;
    private View deleteNoCoordinate;
    private View deleteGeozone;
    private EditText selectedSpeedET;
    private Spinner speedCondition;
    private EditText noDataET;
    private EditText noPositionET;
    private ListView geozoneLV;
    /**
     * Labels in the order incoming, outgoing, in zone, out of zone. Spinner positions index
     * Rule.ZoneCondition.zoneEventTypeKeys, and the add-condition dialog selects indexes 0 to 3,
     * so all three orders must stay the same.
     */
    private String[] zoneEventTypes;
    private Spinner zoneEventType;
    private View deleteSensors;
    private ListView sensorsLV;

    private TextView addCondition;

    /**
     * A true flag means the section is visible and its data is written into the rule when the
     * screen is saved. A false flag means it is hidden, offered again in the add-condition dialog,
     * and replaced by an empty list in the init* methods. The show* methods set the flags to true,
     * while onClick and the first fill pass set them to false.
     */
    private Boolean needShowSpeedCondition = true;
    private Boolean needShowDayPeriodCondition = true;
    private Boolean needShowDataAbsenceCondition = true;
    private Boolean needShowPositionAbsenceCondition = true;
    private Boolean needShowZoneCondition = true;
    private Boolean needShowSensorsCondition = true;
    /**
     * True only during the first fillData call in onCreate. While it is true, a fill method that
     * finds no data for a condition clears that condition's flag and hides the section. Later
     * refills, for example after removing the last zone, leave the flags alone, so a section the
     * user added stays visible while it is still empty.
     */
    private boolean needUpdateFlagsInFillMethods = true;

    /**
     * The zone spinner adapter is set only on the first fillZones call. fillZones runs again after
     * every add and remove, and setting a new adapter each time would lose the selected event
     * type.
     */
    private boolean firstZoneStart = true;
    /**
     * Pre-decremented counters that give new conditions temporary ids. Starting from -1, the first
     * sensor added gets -2 and the next gets -3. Sensor rows are removed by matching this id, so
     * new conditions need ids that differ from each other.
     */
    private int mSensorId = -1;
    private int mGeozoneId = -1;

    private Switch toMyApp;
    private Switch toMyPhone;
    private Switch toMyEmail;
    private TextView addPhone;
    private TextView addEmail;
    private TextView fromTime;
    private TextView toTime;
    private ListView phoneIdsLV;
    private ListView phonesLV;
    private ListView emailIdsLV;
    private ListView emailsLV;

    /**
     * Set to true only after the server accepts a save and a rule reload has been requested. The
     * next onRulesLoaded or onConnectionFailed clears it and hides the progress dialog, and only
     * onRulesLoaded then closes the screen.
     */
    private boolean needStopProgressBar = false;

    {
        // The instance initializer runs before the constructor body. The two fields below are
        // declared without initializers, so the -1 set here is kept and the first new speed
        // condition gets id -2.
        speedCounterId = -1;
        dataAbsenceCounter = -1;
    }

    private int speedCounterId;
    private int dataAbsenceCounter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_rule);
        actionBarWithBackButton(true);
        prepareViews();
        // The animation moves the view 10 px to the right, and CycleInterpolator(10) repeats that
        // swing ten times within 1000 ms, so each swing lasts 100 ms.
        shakeAnimation = new TranslateAnimation(0, 10, 0, 0);
        shakeAnimation.setInterpolator(new CycleInterpolator(10));
        shakeAnimation.setDuration(1000);
        zoneEventTypes = new String[]{getString(R.string.incoming), getString(R.string.outgoing),
                getString(R.string.in_zone), getString(R.string.out_of_zone)};
        mApiServiceConnection = createApiServiceConnection();
        // When the extra is missing, -1 is also the vehicle id used for the cache lookups below.
        mVehicleId = getIntent().getIntExtra("vehicle_id", -1);
        mRules = Cache.getRuleListFromCache(getContentResolver(), mVehicleId);
        mSensorsInfo = Cache.getSensorsInfoFromCache(getContentResolver(), mVehicleId);
        mServerContacts = Cache.getServerContactsFromCache(getContentResolver(), mVehicleId);
        ruleId = getIntent().getLongExtra(Rule.BUNDLE_RULE_ID, -1);
        if (ruleId != -1) {
            // Linear search for the first rule whose id equals ruleId.
            for (int i = 0; i < mRules.size(); i++) {
                if (mRules.get(i).getId() == ruleId) {
                    mSelectedRule = mRules.get(i);
                    break;
                }
            }
        } else {
            // A new rule starts with every condition flag cleared and one subscription, so
            // fillSubscriptions can always read index 0.
            createNewRule();
        }

        fillData();
        // initDataMask writes the edit fields into the rule and replaces hidden conditions with
        // empty lists before producing JSON. Because hasUnsavedChanges applies the same steps
        // before comparing, this normalisation on its own never counts as a change.
        ruleCache = initDataMask();
        needUpdateFlagsInFillMethods = false;
        checkAddConditionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding here and unbinding in onPause keep the two calls paired across every resume and
        // pause.
        mApiServiceConnection.bindService();
        // The speed field is passed as the view whose window the keyboard is hidden from.
        UiUtil.hideKeyboard(this, selectedSpeedET);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mApiServiceConnection != null) {
            mApiServiceConnection.unbindService();
        }
    }

    /**
     * Every click first hides the keyboard and finally refreshes the add-condition button. A
     * delete clears a flag, and that flag being false is what makes the button usable again. The
     * three switches are also registered here but have no case, so their state is handled by the
     * checked-change listeners in fillSubscriptions.
     */
    public void onClick(View v) {
        UiUtil.hideKeyboard(this);
        switch (v.getId()) {
            case R.id.delete_motion_start_condition:
                needShowMotionStartCondition = false;
                // The rule's own motion start flag is cleared at once. The speed, time, absence,
                // zone and sensor lists are set to null in the cases below.
                mSelectedRule.setMotionStart(false);
                hideMotionStartCondition();
                break;

            case R.id.delete_speed:
                needShowSpeedCondition = false;
                mSelectedRule.setSpeedConditions(null);
                // The field is the only input initSpeedCondition reads. Clearing it means a speed
                // condition added again starts empty and must be filled in before the save passes.
                selectedSpeedET.getText().clear();
                hideSpeedCondition();
                break;
            case R.id.delete_day_period:
                needShowDayPeriodCondition = false;
                mSelectedRule.setTimeConditions(null);
                hideDayPeriodCondition();
                break;
            case R.id.from_time:
                // The text is always "HH:mm", written by fillDayPeriodData, onTimeSelected or
                // hideDayPeriodCondition. For example, "09:00" splits into 9 and 0, which open the
                // picker at that time. Type 0 marks the start time, matching case 0 in
                // onTimeSelected.
                String[] parts = fromTime.getText().toString().split(":");
                int fromHours = Integer.parseInt(parts[0]);
                int fromMinutes = Integer.parseInt(parts[1]);
                TimePickerFragmentDialog fromTimeFragment = TimePickerFragmentDialog.newInstance(0, fromHours, fromMinutes);
                fromTimeFragment.show(getSupportFragmentManager(), "TimePicker");
                break;
            case R.id.to_time:
                String[] parts2 = toTime.getText().toString().split(":");
                int toHours = Integer.parseInt(parts2[0]);
                int toMinutes = Integer.parseInt(parts2[1]);
                // Type 1 makes onTimeSelected update the end of the period.
                TimePickerFragmentDialog toTimeFragment = TimePickerFragmentDialog.newInstance(1, toHours, toMinutes);
                toTimeFragment.show(getSupportFragmentManager(), "TimePicker");
                break;
            case R.id.delete_no_data:
                needShowDataAbsenceCondition = false;
                mSelectedRule.setDataAbsenceConditions(null);
                noDataET.getText().clear();
                hideDataAbsenceCondition();
                break;
            case R.id.delete_no_coordinate:
                needShowPositionAbsenceCondition = false;
                mSelectedRule.setPositionAbsenceConditions(null);
                noPositionET.getText().clear();
                hidePositionAbsenceCondition();
                break;
            case R.id.delete_condition_geozone:
                needShowZoneCondition = false;
                mSelectedRule.setZoneConditions(null);
                hideZoneCondition();
                break;
            case R.id.add_geozone:
                showAddGeozoneDialog();
                break;
            case R.id.delete_condition_sensors:
                needShowSensorsCondition = false;
                mSelectedRule.setSensorConditions(null);
                hideSensorCondition();
                break;
            case R.id.add_sensor:
                showAddSensorDialog();
                break;
            case R.id.add_condition:
                showAddConditionDialog();
                break;
            case R.id.add_phone:
                Intent intent = new Intent(this, SubscriptionContactListActivity.class);
                // 0 - phone
                intent.putExtra("subscriptionType", 0);
                // Both contact pickers use request code 100. onActivityResult ignores the request
                // code and tells them apart by the returned contactType extra.
                startActivityForResult(intent, 100);
                break;
            case R.id.add_email:
                Intent intent2 = new Intent(this, SubscriptionContactListActivity.class);
                // 1 - email
                intent2.putExtra("subscriptionType", 1);
                startActivityForResult(intent2, 100);
                break;
        }
        checkAddConditionButton();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            String contact = data.getStringExtra("contact");
            int selectedType = data.getIntExtra("contactType", -1);
            switch (resultCode) {
                case RESULT_OK:
                    if (selectedType == 0) {
                        onPhoneAdded(contact);
                    } else if (selectedType == 1) {
                        onEmailAdded(contact);
                    }
                    break;
            }
        }
    }

    /**
     * Handles all three spinners. Each one's visible child 0 is recoloured and set to 14 sp. Only
     * the zone spinner and the sensor spinners change the rule here; the speed spinner is read
     * later by initSpeedCondition.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        UiUtil.hideKeyboard(this);
        ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.MTSColor));
        ((TextView) parent.getChildAt(0)).setTextSize(14);
        switch (parent.getId()) {
            case R.id.zone_event_type:
                // Every zone condition gets the selected key, so all zones in one rule always
                // share a single event type. Programmatic setSelection calls in fillZones and in
                // the add-condition dialog reach this code as well.
                if (mSelectedRule.getZoneConditions() != null && mSelectedRule.getZoneConditions().size() != 0) {
                    for (int i = 0; i < mSelectedRule.getZoneConditions().size(); i++) {
                        ((Rule.ZoneCondition) mSelectedRule.getZoneConditions().get(i)).setEventType(Rule.ZoneCondition.zoneEventTypeKeys[position]);
                    }
                }
                break;
            case R.id.sensor_spinner:
                // The spinner's tag holds the sensor number of its row. The position indexes
                // Rule.SensorCondition.sensorKeys, so the spinner items must follow that array's
                // order. Only the first condition for that sensor changes, and the add-sensor
                // dialog never lets the same sensor be added twice.
                String sensorId = (String) parent.getTag();
                for (int i = 0; i < mSelectedRule.getSensorConditions().size(); i++) {
                    if (mSelectedRule.getSensorConditions().get(i).getSensor().equals(sensorId)) {
                        mSelectedRule.getSensorConditions().get(i).setType(Rule.SensorCondition.sensorKeys[position]);
                        break;
                    }
                }
                break;
        }
    }

    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * fillSubscriptions reads getSubscriptions().get(0), so the rule must already hold at least
     * one subscription. Both loaded rules and createNewRule are expected to provide one.
     */
    private void fillData() {
        fillMotionStartData();
        fillSpeedData();
        fillDayPeriodData();
        fillDataAbsence();
        fillPositionAbsence();
        fillZones();
        fillSensors();
        fillSubscriptions();
    }

    /**
     * With every flag false, no condition section is shown and the add-condition dialog offers all
     * of them. The one subscription delivers to the app client of the current user, which also
     * makes hasSubscribers true until the user turns that switch off.
     */
    private void createNewRule() {
        needShowMotionStartCondition = false;
        needShowSpeedCondition = false;
        needShowDayPeriodCondition = false;
        needShowDataAbsenceCondition = false;
        needShowPositionAbsenceCondition = false;
        needShowZoneCondition = false;
        needShowSensorsCondition = false;
        mSelectedRule = new Rule();
        mSelectedRule.setObjectIdType(Rule.OBJECT_ID_TYPE_VEHICLE);
        mSelectedRule.setObjectId(mVehicleId);
        mSelectedRule.setEnabled(true);
        mSelectedRule.setSubscriptions(new ArrayList<Rule.Subscription>());
        Rule.Subscription subscription = new Rule.Subscription();
        subscription.setToAppClient(true);
        subscription.setOperatorId(Account.getUserId());
        mSelectedRule.getSubscriptions().add(subscription);
    }

    /**
     * The section is visible only when the rule itself has motion start set. On the first pass a
     * rule without it also gets its flag cleared.
     */
    private void fillMotionStartData() {
        if (!mSelectedRule.isMotionStart()) {
            findViewById(R.id.motion_start).setVisibility(View.GONE);
            if (needUpdateFlagsInFillMethods) {
                needShowMotionStartCondition = false;
                hideMotionStartCondition();
            }
        } else {
            findViewById(R.id.motion_start).setVisibility(View.VISIBLE);
        }
    }

    private void fillSpeedData() {
        // Items are ordered "more", then "less". initSpeedCondition maps the spinner's item id,
        // which for an ArrayAdapter equals its position, through Rule.SpeedCondition.speedKeys, so
        // that array must use the same order.
        String[] speedData = {getString(R.string.speed_type_more), getString(R.string.speed_type_less)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, speedData);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        speedCondition.setAdapter(adapter);
        List<Rule.SpeedCondition> speedConditions = mSelectedRule.getSpeedConditions();
        if (speedConditions != null && speedConditions.size() != 0) {
            findViewById(R.id.speed).setVisibility(View.VISIBLE);
            // Only the first speed condition is shown and edited. Its type is turned into a label
            // and compared with item 0, so any type other than "more" selects "less", including a
            // key getSpeedTypeString does not recognise.
            String selectedValue = getSpeedTypeString(speedConditions.get(0).getType());
            if (speedData[0].equals(selectedValue)) {
                speedCondition.setSelection(0);
            } else {
                speedCondition.setSelection(1);
            }
            speedCondition.setPrompt(selectedValue);
            selectedSpeedET.setText(String.valueOf(speedConditions.get(0).getValue()));
        } else {
            findViewById(R.id.speed).setVisibility(View.GONE);
            if (needUpdateFlagsInFillMethods) {
                needShowSpeedCondition = false;
                hideSpeedCondition();
            }
        }
    }

    /**
     * Only the first time condition is shown. Each part is zero-padded, so hours 9 and minutes 5
     * appear as "09:05".
     */
    private void fillDayPeriodData() {
        if (mSelectedRule.getTimeConditions() != null && mSelectedRule.getTimeConditions().size() > 0) {
            findViewById(R.id.day_period).setVisibility(View.VISIBLE);
            Rule.TimeCondition timeCondition = mSelectedRule.getTimeConditions().get(0);
            String hoursFrom = getTimeValueAsString(timeCondition.getHoursFrom());
            String minutesFrom = getTimeValueAsString(timeCondition.getMinutesFrom());
            fromTime.setText(hoursFrom + ":" + minutesFrom);
            String hoursTo = getTimeValueAsString(timeCondition.getHoursTo());
            String minutesTo = getTimeValueAsString(timeCondition.getMinutesTo());
            toTime.setText(hoursTo + ":" + minutesTo);
        } else {
            findViewById(R.id.day_period).setVisibility(View.GONE);
            if (needUpdateFlagsInFillMethods) {
                hideDayPeriodCondition();
                needShowDayPeriodCondition = false;
            }
            // Default period
            fromTime.setText("09:00");
            toTime.setText("18:00");
        }
    }

    @Override
    public void onTimeSelected(int timeType, int hours, int minutes) {
        if (mSelectedRule.getTimeConditions() == null) {
            mSelectedRule.setTimeConditions(new ArrayList<Rule.TimeCondition>());
            // A list created here holds one condition whose fields are set only for the half the
            // user just picked.
            Rule.TimeCondition timeCondition = new Rule.TimeCondition();
            mSelectedRule.getTimeConditions().add(timeCondition);
        }
        Rule.TimeCondition timeCondition = mSelectedRule.getTimeConditions().get(0);
        switch (timeType) {
            case 0:
                timeCondition.setHoursFrom(hours);
                timeCondition.setMinutesFrom(minutes);
                fromTime.setText(getTimeValueAsString(hours) + ":" + getTimeValueAsString(minutes));
                break;
            case 1:
                timeCondition.setHoursTo(hours);
                timeCondition.setMinutesTo(minutes);
                toTime.setText(getTimeValueAsString(hours) + ":" + getTimeValueAsString(minutes));
                break;
        }
    }

    /**
     * Pads a single-digit value with a leading zero: 7 gives "07", 15 stays "15". It is used for
     * minutes as well as hours.
     */
    private String getTimeValueAsString(int hours) {
        String sHours = String.valueOf(hours);
        if (hours < 10) {
            sHours = "0" + hours;
        }
        return sHours;
    }

    /**
     * Copies the first data-absence condition's minutes into the edit field. The field, not the
     * rule, is what initDataAbsenceCondition reads when saving.
     */
    private void fillDataAbsence() {
        if (mSelectedRule.getDataAbsenceConditions() != null && mSelectedRule.getDataAbsenceConditions().size() > 0) {
            findViewById(R.id.no_data).setVisibility(View.VISIBLE);
            Rule.DataAbsenceCondition absenceCondition = mSelectedRule.getDataAbsenceConditions().get(0);
            noDataET.setText(String.valueOf(absenceCondition.getMinutes()));
        } else {
            findViewById(R.id.no_data).setVisibility(View.GONE);
            if (needUpdateFlagsInFillMethods) {
                hideDataAbsenceCondition();
                needShowDataAbsenceCondition = false;
            }
        }
    }

    /**
     * Works the same way as fillDataAbsence, for the position-absence condition and its field.
     */
    private void fillPositionAbsence() {
        if (mSelectedRule.getPositionAbsenceConditions() != null && mSelectedRule.getPositionAbsenceConditions().size() > 0) {
            findViewById(R.id.no_position).setVisibility(View.VISIBLE);
            Rule.PositionAbsenceCondition absenceCondition = mSelectedRule.getPositionAbsenceConditions().get(0);
            noPositionET.setText(String.valueOf(absenceCondition.getMinutes()));
        } else {
            findViewById(R.id.no_position).setVisibility(View.GONE);
            if (needUpdateFlagsInFillMethods) {
                hidePositionAbsenceCondition();
                needShowPositionAbsenceCondition = false;
            }
        }
    }

    /**
     * Called on start, after every zone is added or removed, when a zone condition type is chosen,
     * and after geozones arrive from the server. Zone names come from the locally stored geozones.
     * If any zone id in the rule is unknown locally, the section stays hidden until
     * onGeozonesLoaded calls this method again.
     */
    private void fillZones() {
        // Read again on each call, so zones stored by a finished loadGeozones show up on the next
        // refill.
        final Map<Integer, Geozone> geozones = Geozone.getGeozonesAsMap(getContentResolver());
        if (firstZoneStart) {
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, zoneEventTypes);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            zoneEventType.setAdapter(spinnerAdapter);
            firstZoneStart = false;
        }
        if (mSelectedRule.getZoneConditions() != null && mSelectedRule.getZoneConditions().size() > 0) {
            geozoneLV.setVisibility(View.VISIBLE);
            findViewById(R.id.condition_geozone).setVisibility(View.VISIBLE);
            List<Geozone> data = new ArrayList<Geozone>();
            for (int i = 0; i < mSelectedRule.getZoneConditions().size(); i++) {
                Rule.ZoneCondition zoneCondition = mSelectedRule.getZoneConditions().get(i);
                // One unknown zone hides the whole section, even if the other zones are known.
                if (geozones.containsKey(zoneCondition.getZoneId())) {
                    Geozone geozone = geozones.get(zoneCondition.getZoneId());
                    data.add(geozone);
                } else {
                    // Загружаем геозоны, только если они ещё не загружались
                    if (!geozonesLoaded) {
                        // The return below also skips checkAddZoneButtonOnEnabled, so the add
                        // button keeps its previous state until the refill after loading.
                        mApiServiceConnection.loadGeozones(0);
                    }
                    findViewById(R.id.condition_geozone).setVisibility(View.GONE);
                    geozoneLV.setVisibility(View.GONE);
                    return;
                }
            }
            if (data.size() == 0) {
                geozoneLV.setVisibility(View.GONE);
                return;
            } else {
                geozoneLV.setVisibility(View.VISIBLE);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's tag is the Geozone shown in it. Its Integer id is compared by
                        // intValue, and only the first matching condition is removed before the
                        // list is rebuilt.
                        Geozone geozone = (Geozone) v.getTag();
                        for (int i = 0; i < mSelectedRule.getZoneConditions().size(); i++) {
                            if (mSelectedRule.getZoneConditions().get(i).getZoneId() == geozone.getId().intValue()) {
                                mSelectedRule.getZoneConditions().remove(i);
                                fillZones();
                                break;
                            }
                        }
                    }
                };
                List<String> values = new ArrayList<String>(data.size());
                for (int i = 0; i < data.size(); i++) {
                    values.add(data.get(i).getDisplayName());
                }
                // Labels and tags are parallel lists, so row i shows values[i] and carries
                // data[i]. The double cast through List<?> only gets past generic invariance and
                // does not copy the list.
                CustomArrayAdapter adapter = new CustomArrayAdapter(values, (List<Object>) ((List<?>) data),
                        listener, getLayoutInflater(), R.layout.view_textview_with_imageview);
                geozoneLV.setAdapter(adapter);
                UiUtil.setListViewHeightBasedOnChildren(geozoneLV);
                // Keys in the same order as zoneEventTypes. The spinner is set from the first zone
                // condition's event type, which onItemSelected keeps equal for all zones.
                String[] zoneKeys = new String[]{Rule.ZoneCondition.INCOMING, Rule.ZoneCondition.OUTGOING,
                        Rule.ZoneCondition.IN_ZONE, Rule.ZoneCondition.OUT_OF_ZONE};
                for (int i = 0; i < zoneEventTypes.length; i++) {
                    if (zoneKeys[i].equals(mSelectedRule.getZoneConditions().get(0).getEventType())) {
                        zoneEventType.setSelection(i);
                        break;
                    }
                }
            }
        } else {
            // No zone conditions. On later refills the flag is not changed, so a section the user
            // has just added (flag true) stays visible with an empty list.
            geozoneLV.setVisibility(View.GONE);
            if (needUpdateFlagsInFillMethods) {
                needShowZoneCondition = false;
                hideZoneCondition();
            }
            if (needShowZoneCondition) {
                findViewById(R.id.condition_geozone).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.condition_geozone).setVisibility(View.GONE);
            }
        }
        checkAddZoneButtonOnEnabled();
    }

    /**
     * Offered when no geozones are stored locally. "Create" switches the map into geozone add mode
     * with no selected vehicle and opens MapActivity in a cleared task. This finishes this screen
     * without the unsaved-changes prompt.
     */
    private void createGeozoneDialog() {
        CustomDialog.OnClickListener listener = new CustomDialog.OnClickListener() {
            @Override
            public void onClick(CustomDialog dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        AppSettings.setGeozoneMode(RuleActivity.this, AppSettings.GeozoneMode.Add);
                        AppSettings.setSelectedVehicleId(RuleActivity.this, -1);
                        Intent intent = new Intent(RuleActivity.this, MapActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        CustomDialog d = UiUtil.createCustomDialog(this);
        d.setPositiveButton(getString(R.string.create), listener);
        d.setNegativeButton(getString(R.string.cancel), listener);
        d.setNegativeButtonVisible(true);
        d.setMessage(getString(R.string.you_have_not_geozone));
        d.show(getSupportFragmentManager(), "custom_dialog_fragment");
    }

    /**
     * Shows every sensor condition through SensorListAdapter, which reports value edits back
     * through onSensorChanged. Row removal matches by condition id, which is negative for
     * conditions added in this session.
     */
    private void fillSensors() {
        if (mSelectedRule.getSensorConditions() != null && mSelectedRule.getSensorConditions().size() > 0) {
            findViewById(R.id.condition_sensors).setVisibility(View.VISIBLE);

            sensorsLV.setVisibility(View.VISIBLE);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Rule.SensorCondition sensorCondition = (Rule.SensorCondition) v.getTag();
                    for (int i = 0; i < mSelectedRule.getSensorConditions().size(); i++) {
                        if (mSelectedRule.getSensorConditions().get(i).getId() == sensorCondition.getId()) {
                            mSelectedRule.getSensorConditions().remove(i);
                            fillSensors();
                            break;
                        }
                    }
                }
            };
            // The adapter gets the rule's own list, so removals done through the listener are
            // visible once the adapter is rebuilt by the recursive fillSensors call.
            SensorListAdapter adapter = new SensorListAdapter(mSelectedRule.getSensorConditions(), mSensorsInfo, this, listener);
            sensorsLV.setAdapter(adapter);
            UiUtil.setListViewHeightBasedOnChildren(sensorsLV);
        } else {
            if (needUpdateFlagsInFillMethods) {
                hideSensorCondition();
                needShowSensorsCondition = false;
            }
            // Same rule as for zones: after the first pass an empty section stays visible whenever
            // its flag is true.
            if (needShowSensorsCondition) {
                findViewById(R.id.condition_sensors).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.condition_sensors).setVisibility(View.GONE);
            }
            sensorsLV.setVisibility(View.GONE);
        }
        checkAddSensorButtonOnEnabled();
    }

    @Override
    public void onSensorChanged(String sensorId, boolean value) {
        for (int i = 0; i < mSelectedRule.getSensorConditions().size(); i++) {
            if (mSelectedRule.getSensorConditions().get(i).getSensor().equals(sensorId)) {
                mSelectedRule.getSensorConditions().get(i).setValue(value ? 1 : 0);
                break;
            }
        }
    }

    @Override
    public void onSensorChanged(String sensorId, long value) {
        for (int i = 0; i < mSelectedRule.getSensorConditions().size(); i++) {
            if (mSelectedRule.getSensorConditions().get(i).getSensor().equals(sensorId)) {
                mSelectedRule.getSensorConditions().get(i).setValue(value);
                break;
            }
        }
    }

    /**
     * Only subscription 0 is shown and edited. The listeners capture that object, so a switch
     * toggle writes straight into the rule. Each switch's state is set before its listener is
     * attached, so restoring the saved state does not fire the new listener.
     */
    private void fillSubscriptions() {
        final Rule.Subscription subscription = mSelectedRule.getSubscriptions().get(0);

        toMyApp.setChecked(subscription.isToAppClient());
        toMyApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                subscription.setToAppClient(isChecked);
            }
        });

        toMyPhone.setChecked(subscription.isToOwnPhone());
        toMyPhone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                subscription.setToOwnPhone(isChecked);
            }
        });

        toMyEmail.setChecked(subscription.isToOwnEmail());
        toMyEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                subscription.setToOwnEmail(isChecked);
            }
        });
        fillPhoneIdsSubscriptions();
        fillPhonesSubscriptions();
        fillEmailIdsSubscriptions();
        fillEmailsSubscriptions();
    }

    /**
     * Phone ids are shown by their contact value from mServerContacts. Ids missing from that map
     * get no row but stay in the subscription and are still saved. For example, ids [5, 7] with
     * only 5 known show one row, and 7 is kept.
     */
    private void fillPhoneIdsSubscriptions() {
        final Rule.Subscription subscription = mSelectedRule.getSubscriptions().get(0);
        List<String> values = new ArrayList<String>();
        List<Integer> knownPhoneIds = new ArrayList<Integer>();
        if (subscription.getPhoneIds() != null && subscription.getPhoneIds().size() > 0) {
            phoneIdsLV.setVisibility(View.VISIBLE);
            for (int i = 0; i < subscription.getPhoneIds().size(); i++) {
                if (mServerContacts.containsKey(subscription.getPhoneIds().get(i))) {
                    values.add(mServerContacts.get(subscription.getPhoneIds().get(i)).getValue());
                    knownPhoneIds.add(subscription.getPhoneIds().get(i));
                }
            }
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the Integer id of the row. Both sides are compared by intValue,
                    // because == on two Integer objects compares references.
                    Integer phoneId = (Integer) v.getTag();
                    for (int i = 0; i < subscription.getPhoneIds().size(); i++) {
                        if (subscription.getPhoneIds().get(i).intValue() == phoneId.intValue()) {
                            subscription.getPhoneIds().remove(i);
                            fillPhoneIdsSubscriptions();
                            break;
                        }
                    }
                }
            };
            if (values.size() == 0) {
                phoneIdsLV.setVisibility(View.GONE);
            } else {
                phoneIdsLV.setVisibility(View.VISIBLE);
                CustomArrayAdapter adapter = new CustomArrayAdapter(values, (List<Object>) ((List<?>) knownPhoneIds),
                        listener, getLayoutInflater(), R.layout.view_subscription);
                phoneIdsLV.setAdapter(adapter);
                UiUtil.setListViewHeightBasedOnChildren(phoneIdsLV);
            }
        } else {
            phoneIdsLV.setVisibility(View.GONE);
        }
    }

    /**
     * Free-form phone numbers typed or picked by the user. The same list serves as labels and
     * tags. A click removes the first equal entry, so duplicates go away one at a time.
     */
    private void fillPhonesSubscriptions() {
        final Rule.Subscription subscription = mSelectedRule.getSubscriptions().get(0);
        if (subscription.getPhones() != null && subscription.getPhones().size() > 0) {
            phonesLV.setVisibility(View.VISIBLE);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phone = (String) v.getTag();
                    for (int i = 0; i < subscription.getPhones().size(); i++) {
                        if (subscription.getPhones().get(i).equals(phone)) {
                            subscription.getPhones().remove(i);
                            fillPhonesSubscriptions();
                            break;
                        }
                    }
                }
            };
            if (subscription.getPhones().size() == 0) {
                phonesLV.setVisibility(View.GONE);
            } else {
                phonesLV.setVisibility(View.VISIBLE);
                CustomArrayAdapter adapter = new CustomArrayAdapter(subscription.getPhones(),
                        (List<Object>) ((List<?>) subscription.getPhones()), listener,
                        getLayoutInflater(), R.layout.view_subscription);
                phonesLV.setAdapter(adapter);
                UiUtil.setListViewHeightBasedOnChildren(phonesLV);
            }
        } else {
            phonesLV.setVisibility(View.GONE);
        }
    }

    /**
     * Works like fillPhoneIdsSubscriptions for email contact ids. Unknown ids stay in the rule but
     * are not shown.
     */
    private void fillEmailIdsSubscriptions() {
        final Rule.Subscription subscription = mSelectedRule.getSubscriptions().get(0);
        List<String> values = new ArrayList<String>();
        List<Integer> knownEmailIds = new ArrayList<Integer>();
        if (subscription.getEmailIds() != null && subscription.getEmailIds().size() > 0) {
            emailIdsLV.setVisibility(View.VISIBLE);
            for (int i = 0; i < subscription.getEmailIds().size(); i++) {
                if (mServerContacts.containsKey(subscription.getEmailIds().get(i))) {
                    values.add(mServerContacts.get(subscription.getEmailIds().get(i)).getValue());
                    knownEmailIds.add(subscription.getEmailIds().get(i));
                }
            }
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer emailId = (Integer) v.getTag();
                    for (int i = 0; i < subscription.getEmailIds().size(); i++) {
                        if (subscription.getEmailIds().get(i).intValue() == emailId.intValue()) {
                            subscription.getEmailIds().remove(i);
                            fillEmailIdsSubscriptions();
                            break;
                        }
                    }
                }
            };
            if (values.size() == 0) {
                emailIdsLV.setVisibility(View.GONE);
            } else {
                emailIdsLV.setVisibility(View.VISIBLE);
                CustomArrayAdapter adapter = new CustomArrayAdapter(values, (List<Object>) ((List<?>) knownEmailIds),
                        listener, getLayoutInflater(), R.layout.view_subscription);
                emailIdsLV.setAdapter(adapter);
                UiUtil.setListViewHeightBasedOnChildren(emailIdsLV);
            }
        } else {
            emailIdsLV.setVisibility(View.GONE);
        }
    }

    /**
     * Works like fillPhonesSubscriptions for free-form email addresses.
     */
    private void fillEmailsSubscriptions() {
        final Rule.Subscription subscription = mSelectedRule.getSubscriptions().get(0);
        if (subscription.getEmails() != null && subscription.getEmails().size() > 0) {
            emailsLV.setVisibility(View.VISIBLE);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String email = (String) v.getTag();
                    for (int i = 0; i < subscription.getEmails().size(); i++) {
                        if (subscription.getEmails().get(i).equals(email)) {
                            subscription.getEmails().remove(i);
                            fillEmailsSubscriptions();
                            break;
                        }
                    }
                }
            };
            if (subscription.getEmails().size() == 0) {
                emailsLV.setVisibility(View.GONE);
            } else {
                emailsLV.setVisibility(View.VISIBLE);
                CustomArrayAdapter adapter = new CustomArrayAdapter(subscription.getEmails(), (List<Object>) ((List<?>) subscription.getEmails()),
                        listener, getLayoutInflater(), R.layout.view_subscription);
                emailsLV.setAdapter(adapter);
                UiUtil.setListViewHeightBasedOnChildren(emailsLV);
            }
        } else {
            emailsLV.setVisibility(View.GONE);
        }
    }

    /**
     * Turns a speed type key into its label through the application context. An unknown key is
     * returned unchanged.
     */
    private String getSpeedTypeString(String speedType) {
        if (speedType.equals(Rule.SpeedCondition.SPEED_TYPE_LESS)) {
            return NikaApplication.getInstance().getString(R.string.speed_type_less);
        } else if (speedType.equals(Rule.SpeedCondition.SPEED_TYPE_MORE)) {
            return NikaApplication.getInstance().getString(R.string.speed_type_more);
        }
        return speedType;
    }

    /**
     * Connection callbacks finish the save flow. onRulesLoaded closes the screen after a
     * successful save, and onConnectionFailed reports the failure and keeps the screen open. Both
     * hide the progress dialog only while needStopProgressBar is set.
     */
    private ApiServiceConnection createApiServiceConnection() {
        return new ApiServiceConnection(this) {
            @Override
            public void onServiceConnected() {
                super.onServiceConnected();
            }

            @Override
            public void onConnectionFailed(Message msg) {
                if (mItemAlert != null) {
                    mItemAlert.setVisible(true);
                }
                // msg.arg1 carries a string resource id, resolved here so the alert menu item can
                // show the text later.
                mAlertMessage = RuleActivity.this.getString(msg.arg1);
                if (needStopProgressBar) {
                    needStopProgressBar = false;
                    hideProgressDialog();
                    Toast.makeText(RuleActivity.this, RuleActivity.this.getString(R.string.message_not_connected), Toast.LENGTH_LONG).show();
                }
                // Asks for the rules again with 1000 * 10 as the first argument, whereas the
                // reload after a save passes 0.
                loadRules(1000 * 10, "Vehicle", mVehicleId);
            }

            @Override
            public void onRulesLoaded(Message msg) {
                super.onRulesLoaded(msg);
                // Only the reload requested after a successful save reaches this branch, so it is
                // the point where the saved rule is confirmed and the screen closes.
                if (needStopProgressBar) {
                    Toast.makeText(RuleActivity.this, RuleActivity.this.getString(R.string.success), Toast.LENGTH_SHORT).show();
                    needStopProgressBar = false;
                    hideProgressDialog();
                    finish();
                }
                if (mItemAlert != null) {
                    mItemAlert.setVisible(false);
                }
            }

            @Override
            public void onGeozonesLoaded(Message msg) {
                super.onGeozonesLoaded(msg);
                // The flag is set before the refill, so a zone id that is still unknown does not
                // cause another load.
                geozonesLoaded = true;
                fillZones();
            }
        };
    }

    /**
     * A new condition starts with value -1 and type "equal or less". A digital sensor is changed
     * to value 1 with type "equal". Ids come from mSensorId: -2, -3 and so on.
     */
    private Rule.SensorCondition createSensorCondition(SensorInfo sensorInfo) {
        Rule.SensorCondition sensorCondition = new Rule.SensorCondition();
        sensorCondition.setSensor(sensorInfo.getNumber());
        sensorCondition.setId(--mSensorId);
        sensorCondition.setValue(-1);
        sensorCondition.setType(Rule.SensorCondition.SENSOR_TYPE_EQUAL_OR_LESS);
        if (sensorInfo.getType().equals(Rule.SensorCondition.SENSOR_CONDITION_TYPE_DIGITAL)) {
            sensorCondition.setValue(1);
            sensorCondition.setType(Rule.SensorCondition.SENSOR_TYPE_EQUAL);
        }
        return sensorCondition;
    }

    /**
     * The event type comes from the zone spinner's current position, so a new zone gets the type
     * already shown for the existing zones.
     */
    private Rule.ZoneCondition createZoneCondition(Geozone geozone) {
        Rule.ZoneCondition zoneCondition = new Rule.ZoneCondition();
        zoneCondition.setId(--mGeozoneId);
        zoneCondition.setZoneIdType("Zone");
        zoneCondition.setZoneId(geozone.getId());
        zoneCondition.setEventType(Rule.ZoneCondition.zoneEventTypeKeys[zoneEventType.getSelectedItemPosition()]);
        return zoneCondition;
    }

    /**
     * Any earlier fragment with the same tag is removed in a separate committed transaction before
     * the new dialog is shown, so at most one copy exists.
     */
    private void showAddPhoneDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("add_phone_dialog_fragment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.commit();
        AddPhoneDialog addPhoneDialog = new AddPhoneDialog();
        addPhoneDialog.show(getSupportFragmentManager(), "add_phone_dialog_fragment");
    }

    @Override
    public void onPhoneAdded(String phoneNumber) {
        if (mSelectedRule.getSubscriptions().get(0).getPhones() == null) {
            mSelectedRule.getSubscriptions().get(0).setPhones(new ArrayList<String>());
        }
        mSelectedRule.getSubscriptions().get(0).getPhones().add(phoneNumber);
        fillPhonesSubscriptions();
    }

    /**
     * Works the same way as showAddPhoneDialog, under the email dialog tag.
     */
    private void showAddEmailDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("add_email_dialog_fragment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.commit();
        AddEmailDialog addEmailDialog = new AddEmailDialog();
        addEmailDialog.show(getSupportFragmentManager(), "add_email_dialog_fragment");
    }

    @Override
    public void onEmailAdded(String email) {
        if (mSelectedRule.getSubscriptions().get(0).getEmails() == null) {
            mSelectedRule.getSubscriptions().get(0).setEmails(new ArrayList<String>());
        }
        mSelectedRule.getSubscriptions().get(0).getEmails().add(email);
        fillEmailsSubscriptions();
    }

    /**
     * With no stored geozones the user is offered the option to create one instead. Otherwise the
     * list holds only zones not yet used by the rule, and the values list is parallel to the
     * adapter, so the clicked index picks its Geozone.
     */
    private void showAddGeozoneDialog() {
        UiUtil.hideKeyboard(this);
        final Map<Integer, Geozone> geozones = Geozone.getGeozonesAsMap(getContentResolver());
        if (geozones == null || geozones.size() == 0) {
            createGeozoneDialog();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_geozone));
        if (mSelectedRule.getZoneConditions() != null && mSelectedRule.getZoneConditions().size() > 0) {
            for (int i = 0; i < mSelectedRule.getZoneConditions().size(); i++) {
                if (geozones.containsKey(mSelectedRule.getZoneConditions().get(i).getZoneId())) {
                    // Entries are removed from the map this call got back from getGeozonesAsMap.
                    geozones.remove(mSelectedRule.getZoneConditions().get(i).getZoneId());
                }
            }
        }
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        final List<Geozone> values = new ArrayList<Geozone>();
        for (Map.Entry<Integer, Geozone> entry : geozones.entrySet()) {
            arrayAdapter.add(entry.getValue().getDisplayName());
            values.add(entry.getValue());
        }
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Geozone geozone = values.get(which);
                if (mSelectedRule.getZoneConditions() == null) {
                    mSelectedRule.setZoneConditions(new ArrayList<Rule.ZoneCondition>());
                }
                // The new condition takes its event type from the spinner, and the refill redraws
                // the list with the new zone.
                mSelectedRule.getZoneConditions().add(createZoneCondition(geozone));
                fillZones();
                checkAddZoneButtonOnEnabled();
            }
        });
        builder.show();
    }

    /**
     * mSensorsInfo is copied into a LinkedHashMap, so filtering out used sensors leaves the field
     * untouched and keeps its iteration order in the list.
     */
    private void showAddSensorDialog() {
        UiUtil.hideKeyboard(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_sensor));
        Map<String, SensorInfo> availableSensors = new LinkedHashMap<String, SensorInfo>(mSensorsInfo);
        if (mSelectedRule.getSensorConditions() != null && mSelectedRule.getSensorConditions().size() > 0) {
            for (int i = 0; i < mSelectedRule.getSensorConditions().size(); i++) {
                if (availableSensors.containsKey(mSelectedRule.getSensorConditions().get(i).getSensor())) {
                    availableSensors.remove(mSelectedRule.getSensorConditions().get(i).getSensor());
                }
            }
        }
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        final List<SensorInfo> values = new ArrayList<SensorInfo>();
        for (Map.Entry<String, SensorInfo> entry : availableSensors.entrySet()) {
            arrayAdapter.add(entry.getValue().getName());
            values.add(entry.getValue());
        }
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SensorInfo sInfo = values.get(which);
                if (mSelectedRule.getSensorConditions() == null) {
                    mSelectedRule.setSensorConditions(new ArrayList<Rule.SensorCondition>());
                }
                // The refill rebuilds the sensor adapter, and the button check disables adding
                // once every sensor is in use.
                mSelectedRule.getSensorConditions().add(createSensorCondition(sInfo));
                fillSensors();
                checkAddSensorButtonOnEnabled();
            }
        });
        builder.show();
    }

    /**
     * Lists only conditions whose flag is false, and matches the tapped label against the same
     * string resources. A hidden zone condition appears as four entries, one per event type.
     * Choosing one sets the spinner to that index, 0 to 3, in zoneEventTypes order.
     */
    private void showAddConditionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_condition));
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        final Map<String, Boolean> values = new HashMap<String, Boolean>();
        if (!needShowMotionStartCondition) {
            arrayAdapter.add(getString(R.string.motion_detected));
            values.put(getString(R.string.motion_detected), needShowMotionStartCondition);
        }
        if (!needShowSpeedCondition) {
            arrayAdapter.add(getString(R.string.speed));
            values.put(getString(R.string.speed), needShowSpeedCondition);
        }
        if (!needShowDayPeriodCondition) {
            arrayAdapter.add(getString(R.string.day_period));
            values.put(getString(R.string.day_period), needShowDayPeriodCondition);
        }
        if (!needShowDataAbsenceCondition) {
            arrayAdapter.add(getString(R.string.data_absence));
            values.put(getString(R.string.data_absence), needShowDataAbsenceCondition);
        }
        if (!needShowPositionAbsenceCondition) {
            arrayAdapter.add(getString(R.string.position_absence));
            values.put(getString(R.string.position_absence), needShowPositionAbsenceCondition);
        }
        if (!needShowZoneCondition) {
            arrayAdapter.add(getString(R.string.incoming));
            arrayAdapter.add(getString(R.string.outgoing));
            arrayAdapter.add(getString(R.string.in_zone));
            arrayAdapter.add(getString(R.string.out_of_zone));
            values.put(getString(R.string.incoming), needShowZoneCondition);
            values.put(getString(R.string.outgoing), needShowZoneCondition);
            values.put(getString(R.string.in_zone), needShowZoneCondition);
            values.put(getString(R.string.out_of_zone), needShowZoneCondition);
        }
        if (!needShowSensorsCondition) {
            arrayAdapter.add(getString(R.string.sensors));
            values.put(getString(R.string.sensors), needShowSensorsCondition);
        }
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                if (strName.equals(getString(R.string.motion_detected))) {
                    // Motion start has no section data, so the rule flag is set right away
                    // alongside the section.
                    mSelectedRule.setMotionStart(true);
                    showMotionStartCondition();
                }
                if (strName.equals(getString(R.string.speed))) {
                    showSpeedCondition();
                }
                if (strName.equals(getString(R.string.day_period))) {
                    showDayPeriodCondition();
                }
                if (strName.equals(getString(R.string.data_absence))) {
                    showDataAbsenceCondition();
                }
                if (strName.equals(getString(R.string.position_absence))) {
                    showPositionAbsenceCondition();
                }
                if (strName.equals(getString(R.string.incoming)) || strName.equals(getString(R.string.outgoing))
                        || strName.equals(getString(R.string.in_zone)) || strName.equals(getString(R.string.out_of_zone))) {
                    if (strName.equals(getString(R.string.incoming))) {
                        zoneEventType.setSelection(0);
                    } else if (strName.equals(getString(R.string.outgoing))) {
                        zoneEventType.setSelection(1);
                    } else if (strName.equals(getString(R.string.in_zone))) {
                        zoneEventType.setSelection(2);
                    } else if (strName.equals(getString(R.string.out_of_zone))) {
                        zoneEventType.setSelection(3);
                    }
                    // fillZones runs while needShowZoneCondition is still false, so with no zones
                    // it hides the section. showZoneCondition then makes it visible, and the order
                    // of these two calls matters.
                    fillZones();
                    showZoneCondition();
                }
                if (strName.equals(getString(R.string.sensors))) {
                    // The same order as for zones: refill first, then show, so the section ends up
                    // visible.
                    fillSensors();
                    showSensorCondition();
                }
                // Adding a condition may leave every flag true, which disables the button.
                checkAddConditionButton();
            }
        });
        builder.show();
    }

    /**
     * Enabled when at least one sensor in mSensorsInfo is not yet used by a condition. With three
     * sensors all in use, the button is disabled and drawn in the disabled colour.
     */
    private void checkAddSensorButtonOnEnabled() {
        Map<String, SensorInfo> availableSensors = new LinkedHashMap<String, SensorInfo>(mSensorsInfo);
        if (mSelectedRule.getSensorConditions() != null && mSelectedRule.getSensorConditions().size() > 0) {
            for (int i = 0; i < mSelectedRule.getSensorConditions().size(); i++) {
                if (availableSensors.containsKey(mSelectedRule.getSensorConditions().get(i).getSensor())) {
                    availableSensors.remove(mSelectedRule.getSensorConditions().get(i).getSensor());
                }
            }
        }
        if (availableSensors.size() > 0) {
            addSensor.setEnabled(true);
            addSensor.setTextColor(getResources().getColor(R.color.MTSColor));
        } else {
            addSensor.setEnabled(false);
            addSensor.setTextColor(getResources().getColor(R.color.common_signin_btn_dark_text_disabled));
        }
    }

    /**
     * Enabled when no zones are stored and the rule has none, because a click then leads to the
     * dialog for creating a geozone. Otherwise it is enabled only while some stored zone is
     * unused: three stored zones all in the rule disable it.
     */
    private void checkAddZoneButtonOnEnabled() {
        Map<Integer, Geozone> availableZones = Geozone.getGeozonesAsMap(getContentResolver());
        if ((availableZones == null || availableZones.size() == 0)
                && (mSelectedRule.getZoneConditions() == null || mSelectedRule.getZoneConditions().size() == 0)) {
            addGeozone.setEnabled(true);
            addGeozone.setTextColor(getResources().getColor(R.color.MTSColor));
        } else {
            if (mSelectedRule.getZoneConditions() != null && mSelectedRule.getZoneConditions().size() > 0) {
                for (int i = 0; i < mSelectedRule.getZoneConditions().size(); i++) {
                    if (availableZones.containsKey(mSelectedRule.getZoneConditions().get(i).getZoneId())) {
                        availableZones.remove(mSelectedRule.getZoneConditions().get(i).getZoneId());
                    }
                }
            }
            if (availableZones != null && availableZones.size() > 0) {
                addGeozone.setEnabled(true);
                addGeozone.setTextColor(getResources().getColor(R.color.MTSColor));
            } else {
                addGeozone.setEnabled(false);
                addGeozone.setTextColor(getResources().getColor(R.color.common_signin_btn_dark_text_disabled));
            }
        }
    }

    /**
     * Disabled only when all seven flags are true, meaning every condition is already on screen.
     */
    private void checkAddConditionButton() {
        if (needShowMotionStartCondition && needShowSpeedCondition && needShowDayPeriodCondition && needShowDataAbsenceCondition
                && needShowPositionAbsenceCondition && needShowZoneCondition && needShowSensorsCondition) {
            addCondition.setEnabled(false);
            addCondition.setTextColor(getResources().getColor(R.color.common_signin_btn_dark_text_disabled));
        } else {
            addCondition.setEnabled(true);
            addCondition.setTextColor(getResources().getColor(R.color.MTSColor));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rule, menu);
        mItemAlert = menu.findItem(R.id.action_alert);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home, back and save all run hasUnsavedChanges first. Save with no changes just
                // closes without sending anything.
                if (hasUnsavedChanges()) {
                    showUnsavedDataWarningDialog();
                } else {
                    finish();
                }
                break;
            case R.id.action_alert:
                if (mAlertMessage != null && !mAlertMessage.isEmpty()) {
                    Utils.createSimpleAlertBuilder(this, mAlertMessage).show();
                }
                break;
            case R.id.action_save:
                if (hasUnsavedChanges()) {
                    saveRule();
                } else {
                    finish();
                }
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Leaving with changes always asks first. Without changes, default back handling runs.
        if (hasUnsavedChanges()) {
            showUnsavedDataWarningDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Asks whether to close without saving. The positive button discards the edits by finishing,
     * and the negative one only closes the dialog.
     */
    private void showUnsavedDataWarningDialog() {
        CustomDialog.OnClickListener listener = new CustomDialog.OnClickListener() {
            @Override
            public void onClick(CustomDialog dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        finish();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        CustomDialog d = UiUtil.createCustomDialog(this);
        d.setPositiveButton(getString(R.string.close), listener);
        d.setNegativeButton(getString(R.string.cancel), listener);
        d.setNegativeButtonVisible(true);
        d.setMessage("Закрыть без сохранения?");
        d.show(getSupportFragmentManager(), "custom_dialog_fragment");
    }

    /**
     * Writes the current screen state into mSelectedRule and returns its JSON. Empty fields are
     * tolerated here (false), so the edits made so far are kept in the rule. initSensorCondition
     * is the step that copies the motion start flag. Each call changes the rule itself, not a
     * copy.
     */
    private String initDataMask() {
        initSensorCondition();
        initSpeedCondition(false);
        initDayPeriodCondition();
        initDataAbsenceCondition(false);
        initPositionAbsenceCondition(false);
        initZoneCondition();
        initSensorsCondition();
        return mSelectedRule.getAsJsonString();
    }

    private boolean hasUnsavedChanges() {
        // The return value is discarded: this call only brings the rule up to date with the screen
        // before the JSON comparison.
        initDataMask();
        return ruleCache != null && !ruleCache.equals(mSelectedRule.getAsJsonString());
    }

    /**
     * First requires at least one shown condition (toast: no condition set), then at least one
     * recipient (toast: no recipient set). The && chain stops at the first empty required field,
     * which has already shown its toast and shake. Only when everything passes is loader 18
     * restarted with the rule's JSON.
     */
    private void saveRule() {
        UiUtil.hideKeyboard(this);
        if (!needShowMotionStartCondition && !needShowSpeedCondition && !needShowDayPeriodCondition
                && !needShowDataAbsenceCondition && !needShowPositionAbsenceCondition && !needShowZoneCondition
                && !needShowSensorsCondition) {
            Toast.makeText(this, "Не указано условие", Toast.LENGTH_SHORT).show();
        } else if (!hasSubscribers()) {
            Toast.makeText(this, "Не указан получатель", Toast.LENGTH_SHORT).show();
        } else {
            initSensorCondition();
            if (initSpeedCondition(true) && (initDayPeriodCondition()) && initDataAbsenceCondition(true)
                    && initPositionAbsenceCondition(true) && initZoneCondition() && initSensorsCondition()) {
                showProgressDialog(getString(R.string.saving_rule_ddd));
                // restartLoader discards any earlier loader 18, so every save sends the JSON as it
                // is at this moment.
                getSupportLoaderManager().restartLoader(18, null, this);
            }
        }
    }

    /**
     * True if any delivery channel of subscription 0 is active: the app, own phone, own email, or
     * a non-empty phone id, phone, email id or email list. The else-if chain is equal to an OR of
     * all these tests.
     */
    private boolean hasSubscribers() {
        boolean hasSubscribers = false;
        if (mSelectedRule.getSubscriptions() != null) {
            Rule.Subscription subscriptions = mSelectedRule.getSubscriptions().get(0);
            if (subscriptions.isToAppClient()) {
                hasSubscribers = true;
            } else if (subscriptions.isToOwnPhone()) {
                hasSubscribers = true;
            } else if (subscriptions.isToOwnEmail()) {
                hasSubscribers = true;
            } else if (subscriptions.getPhoneIds() != null && subscriptions.getPhoneIds().size() > 0) {
                hasSubscribers = true;
            } else if (subscriptions.getPhones() != null && subscriptions.getPhones().size() > 0) {
                hasSubscribers = true;
            } else if (subscriptions.getEmailIds() != null && subscriptions.getEmailIds().size() > 0) {
                hasSubscribers = true;
            } else if (subscriptions.getEmails() != null && subscriptions.getEmails().size() > 0) {
                hasSubscribers = true;
            }
        }
        return hasSubscribers;
    }

    @Override
    public Loader onCreateLoader(int loaderId, Bundle bundle) {
        Loader loader = null;
        switch (loaderId) {
            case 18:
                loader = new SetRuleLoader(this, mSelectedRule.getAsJsonString());
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case 18:
                handleRuleResultData(data);
                break;
        }
    }

    /**
     * A true result keeps the progress dialog up and reloads the rules with needStopProgressBar
     * set, so closing happens in onRulesLoaded. A false result means the server refused, and the
     * toast says rule management is forbidden for this object or user. An API exception shows its
     * message resource.
     */
    private void handleRuleResultData(Object data) {
        AsyncResult<Boolean> result = (AsyncResult) data;
        if (result.getData() != null) {
            if (result.getData().booleanValue()) {
                needStopProgressBar = true;
                mApiServiceConnection.loadRules(0, "Vehicle", mVehicleId);
            } else {
                hideProgressDialog();
                Toast.makeText(this, "Управление правилами для этого объекта или для текущего пользователя запрещено", Toast.LENGTH_LONG).show();
            }
        } else if (result.getApiException() != null) {
            hideProgressDialog();
            Toast.makeText(this, getString(result.getApiException().getMessageResourceId()), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Copies the motion start flag into the rule. It cannot fail and always returns true.
     */
    private boolean initSensorCondition() {
        if (needShowMotionStartCondition) {
            mSelectedRule.setMotionStart(true);
        } else {
            mSelectedRule.setMotionStart(false);
        }
        return true;
    }

    /**
     * For a shown section with a non-empty field, it reuses the first speed condition or creates
     * one with the next negative id from speedCounterId, then sets its type from the spinner and
     * its value from the field. With an empty field, the check mode warns, shakes and returns
     * false, while the snapshot mode leaves the rule as it is. A hidden section becomes an empty
     * list.
     */
    private boolean initSpeedCondition(boolean withCheckingOnEmptyField) {
        if (needShowSpeedCondition) {
            if (selectedSpeedET.getText().toString().length() > 0) {
                Rule.SpeedCondition newSpeedCondition;
                if (mSelectedRule.getSpeedConditions() == null || mSelectedRule.getSpeedConditions().size() == 0) {
                    mSelectedRule.setSpeedConditions(new ArrayList<Rule.SpeedCondition>());
                    newSpeedCondition = new Rule.SpeedCondition();
                    newSpeedCondition.setId(--speedCounterId);
                    mSelectedRule.getSpeedConditions().add(newSpeedCondition);
                } else {
                    newSpeedCondition = mSelectedRule.getSpeedConditions().get(0);
                }
                newSpeedCondition.setType(Rule.SpeedCondition.speedKeys[(int) speedCondition.getSelectedItemId()]);
                newSpeedCondition.setValue(Long.parseLong(selectedSpeedET.getText().toString()));
            } else {
                if (withCheckingOnEmptyField) {
                    Toast.makeText(this, "Вы не указали скорость", Toast.LENGTH_SHORT).show();
                    findViewById(R.id.speed).startAnimation(shakeAnimation);
                    return false;
                }
            }
        } else {
            mSelectedRule.setSpeedConditions(new ArrayList<Rule.SpeedCondition>());
        }
        return true;
    }

    /**
     * Time values were already written by onTimeSelected and showDayPeriodCondition, so only a
     * hidden section needs handling: it becomes an empty list.
     */
    private boolean initDayPeriodCondition() {
        if (!needShowDayPeriodCondition) {
            mSelectedRule.setTimeConditions(new ArrayList<Rule.TimeCondition>());
        }
        return true;
    }

    /**
     * Works like initSpeedCondition for the data-absence minutes, except that a newly created
     * condition gets no id. The field text is parsed as an int number of minutes.
     */
    private boolean initDataAbsenceCondition(boolean withCheckingOnEmptyField) {
        if (needShowDataAbsenceCondition) {
            if (noDataET.getText().toString().length() > 0) {
                Rule.DataAbsenceCondition dataAbsenceCondition;
                if (mSelectedRule.getDataAbsenceConditions() == null || mSelectedRule.getDataAbsenceConditions().size() == 0) {
                    mSelectedRule.setDataAbsenceConditions(new ArrayList<Rule.DataAbsenceCondition>());
                    dataAbsenceCondition = new Rule.DataAbsenceCondition();
                    mSelectedRule.getDataAbsenceConditions().add(dataAbsenceCondition);
                } else {
                    dataAbsenceCondition = mSelectedRule.getDataAbsenceConditions().get(0);
                }
                dataAbsenceCondition.setMinutes(Integer.parseInt(noDataET.getText().toString()));
            } else {
                if (withCheckingOnEmptyField) {
                    Toast.makeText(this, "Вы не указали время для условия 'отсутствие данных'", Toast.LENGTH_SHORT).show();
                    findViewById(R.id.no_data).startAnimation(shakeAnimation);
                    return false;
                }
            }
        } else {
            mSelectedRule.setDataAbsenceConditions(new ArrayList<Rule.DataAbsenceCondition>());
        }
        return true;
    }

    /**
     * The same logic applied to the position-absence minutes field.
     */
    private boolean initPositionAbsenceCondition(boolean withCheckingOnEmptyField) {
        if (needShowPositionAbsenceCondition) {
            if (noPositionET.getText().toString().length() > 0) {
                Rule.PositionAbsenceCondition positionAbsenceCondition;
                if (mSelectedRule.getPositionAbsenceConditions() == null || mSelectedRule.getPositionAbsenceConditions().size() == 0) {
                    mSelectedRule.setPositionAbsenceConditions(new ArrayList<Rule.PositionAbsenceCondition>());
                    positionAbsenceCondition = new Rule.PositionAbsenceCondition();
                    mSelectedRule.getPositionAbsenceConditions().add(positionAbsenceCondition);
                } else {
                    positionAbsenceCondition = mSelectedRule.getPositionAbsenceConditions().get(0);
                }
                positionAbsenceCondition.setMinutes(Integer.parseInt(noPositionET.getText().toString()));
            } else {
                if (withCheckingOnEmptyField) {
                    Toast.makeText(this, "Вы не указали время для условия 'отсутствие координат'", Toast.LENGTH_SHORT).show();
                    findViewById(R.id.no_position).startAnimation(shakeAnimation);
                    return false;
                }
            }
        } else {
            mSelectedRule.setPositionAbsenceConditions(new ArrayList<Rule.PositionAbsenceCondition>());
        }
        return true;
    }

    /**
     * Zone conditions are edited in place as the user works, so only a hidden section is reset to
     * an empty list.
     */
    private boolean initZoneCondition() {
        if (!needShowZoneCondition) {
            mSelectedRule.setZoneConditions(new ArrayList<Rule.ZoneCondition>());
        }
        return true;
    }

    /**
     * Sensor conditions are edited in place as well, so only a hidden section is reset to an empty
     * list.
     */
    private boolean initSensorsCondition() {
        if (!needShowSensorsCondition) {
            mSelectedRule.setSensorConditions(new ArrayList<Rule.SensorCondition>());
        }
        return true;
    }

    /**
     * The hide methods only change visibility. Callers clear the matching flag themselves, while
     * every show method sets its flag.
     */
    private void hideMotionStartCondition() {
        findViewById(R.id.motion_start).setVisibility(View.GONE);
        findViewById(R.id.divider_layout_1).setVisibility(View.GONE);
    }

    private void showMotionStartCondition() {
        needShowMotionStartCondition = true;
        findViewById(R.id.motion_start).setVisibility(View.VISIBLE);
        findViewById(R.id.divider_layout_1).setVisibility(View.VISIBLE);
    }

    private void hideSpeedCondition() {
        findViewById(R.id.speed).setVisibility(View.GONE);
        findViewById(R.id.divider_layout_2).setVisibility(View.GONE);
    }

    private void showSpeedCondition() {
        needShowSpeedCondition = true;
        findViewById(R.id.speed).setVisibility(View.VISIBLE);
        findViewById(R.id.divider_layout_2).setVisibility(View.VISIBLE);
    }

    /**
     * Besides hiding the section, it resets the texts to 09:00–18:00 so the section shows the
     * defaults if it is added again.
     */
    private void hideDayPeriodCondition() {
        findViewById(R.id.day_period).setVisibility(View.GONE);
        findViewById(R.id.divider_layout_3).setVisibility(View.GONE);
        // Default period
        fromTime.setText("09:00");
        toTime.setText("18:00");
    }

    /**
     * When no time condition exists, a 09:00–18:00 one is created to match the default texts, so
     * saving right after adding sends what the screen shows.
     */
    private void showDayPeriodCondition() {
        needShowDayPeriodCondition = true;
        if (mSelectedRule.getTimeConditions() == null || mSelectedRule.getTimeConditions().isEmpty()) {
            mSelectedRule.setTimeConditions(new ArrayList<Rule.TimeCondition>());
            Rule.TimeCondition timeCondition = new Rule.TimeCondition();
            timeCondition.setHoursFrom(9);
            timeCondition.setMinutesFrom(0);
            timeCondition.setHoursTo(18);
            timeCondition.setMinutesTo(0);
            mSelectedRule.getTimeConditions().add(timeCondition);
        }
        findViewById(R.id.day_period).setVisibility(View.VISIBLE);
        findViewById(R.id.divider_layout_3).setVisibility(View.VISIBLE);
    }

    private void hideDataAbsenceCondition() {
        findViewById(R.id.no_data).setVisibility(View.GONE);
        findViewById(R.id.divider_layout_4).setVisibility(View.GONE);
    }

    private void showDataAbsenceCondition() {
        needShowDataAbsenceCondition = true;
        findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        findViewById(R.id.divider_layout_4).setVisibility(View.VISIBLE);
    }

    private void hidePositionAbsenceCondition() {
        findViewById(R.id.no_position).setVisibility(View.GONE);
        findViewById(R.id.divider_layout_5).setVisibility(View.GONE);
    }

    private void showPositionAbsenceCondition() {
        needShowPositionAbsenceCondition = true;
        findViewById(R.id.no_position).setVisibility(View.VISIBLE);
        findViewById(R.id.divider_layout_5).setVisibility(View.VISIBLE);
    }

    /**
     * The zone list is hidden together with its section and divider.
     */
    private void hideZoneCondition() {
        geozoneLV.setVisibility(View.GONE);
        findViewById(R.id.condition_geozone).setVisibility(View.GONE);
        findViewById(R.id.divider_layout_6).setVisibility(View.GONE);
    }

    private void showZoneCondition() {
        needShowZoneCondition = true;
        findViewById(R.id.condition_geozone).setVisibility(View.VISIBLE);
        findViewById(R.id.divider_layout_6).setVisibility(View.VISIBLE);
    }

    /**
     * The sensor list is hidden together with its section and divider.
     */
    private void hideSensorCondition() {
        sensorsLV.setVisibility(View.GONE);
        findViewById(R.id.condition_sensors).setVisibility(View.GONE);
        findViewById(R.id.divider_layout_7).setVisibility(View.GONE);
    }

    private void showSensorCondition() {
        needShowSensorsCondition = true;
        findViewById(R.id.condition_sensors).setVisibility(View.VISIBLE);
        findViewById(R.id.divider_layout_7).setVisibility(View.VISIBLE);
    }

    /**
     * Must run after setContentView and before any fill method, because it looks up every view
     * those methods use. The switches get this as a click listener, but their state is tracked by
     * the listeners set in fillSubscriptions. The four subscription lists get their row handlers
     * from the adapters built in the fill methods.
     */
    private void prepareViews() {
        deleteMotionStart = findViewById(R.id.delete_motion_start_condition);
        deleteMotionStart.setOnClickListener(this);
        deleteSpeed = findViewById(R.id.delete_speed);
        deleteSpeed.setOnClickListener(this);
        deleteDayPeriod = findViewById(R.id.delete_day_period);
        deleteDayPeriod.setOnClickListener(this);
        deleteNoData = findViewById(R.id.delete_no_data);
        deleteNoData.setOnClickListener(this);
        deleteNoCoordinate = findViewById(R.id.delete_no_coordinate);
        deleteNoCoordinate.setOnClickListener(this);
        deleteGeozone = findViewById(R.id.delete_condition_geozone);
        deleteGeozone.setOnClickListener(this);
        deleteSensors = findViewById(R.id.delete_condition_sensors);
        deleteSensors.setOnClickListener(this);
        speedCondition = (Spinner) findViewById(R.id.speed_condition);
        speedCondition.setOnItemSelectedListener(this);
        fromTime = (TextView) findViewById(R.id.from_time);
        fromTime.setOnClickListener(this);
        toTime = (TextView) findViewById(R.id.to_time);
        toTime.setOnClickListener(this);
        addGeozone = (TextView) findViewById(R.id.add_geozone);
        addGeozone.setOnClickListener(this);
        addSensor = (TextView) findViewById(R.id.add_sensor);
        addSensor.setOnClickListener(this);
        selectedSpeedET = (EditText) findViewById(R.id.speed_et);
        noDataET = (EditText) findViewById(R.id.no_data_et);
        noPositionET = (EditText) findViewById(R.id.no_coordinate_et);
        geozoneLV = (ListView) findViewById(R.id.geozone_lv);
        zoneEventType = (Spinner) findViewById(R.id.zone_event_type);
        zoneEventType.setOnItemSelectedListener(this);
        sensorsLV = (ListView) findViewById(R.id.sensors_lv);
        addCondition = (TextView) findViewById(R.id.add_condition);
        addCondition.setOnClickListener(this);
        toMyApp = (Switch) findViewById(R.id.switch_to_my_app);
        toMyApp.setOnClickListener(this);
        toMyPhone = (Switch) findViewById(R.id.switch_to_my_phone);
        toMyPhone.setOnClickListener(this);
        toMyEmail = (Switch) findViewById(R.id.switch_to_my_email);
        toMyEmail.setOnClickListener(this);
        addPhone = (TextView) findViewById(R.id.add_phone);
        addPhone.setOnClickListener(this);
        addEmail = (TextView) findViewById(R.id.add_email);
        addEmail.setOnClickListener(this);
        phoneIdsLV = (ListView) findViewById(R.id.phone_ids);
        phonesLV = (ListView) findViewById(R.id.phones);
        emailIdsLV = (ListView) findViewById(R.id.email_ids);
        emailsLV = (ListView) findViewById(R.id.emails);
    }
}
