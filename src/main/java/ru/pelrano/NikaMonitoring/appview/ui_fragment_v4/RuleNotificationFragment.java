/*
 * Edits one notification rule for a vehicle and sends it off to be saved. The working rule,
 * mSelectedRule, is chosen only after the presenter reports geozones: a JSON rule passed in the
 * arguments, a JSON copy of a cached rule, or a fresh rule. updateViewScreen then shows one
 * section per condition kind, plus the first subscription's recipients and switches. The condition
 * dialog returns an edited rule as JSON through onActivityResult, and AskSendPhoneEmailFragment
 * gets the rule as JSON under the key that onCreateView reads back into selectRule. Row adapters
 * call the public remove methods to change mSelectedRule in place, and saving runs a loader,
 * reloads the vehicle's rules and returns to the rule list.
 */
package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.adapters.RuleNotificationPackage.RuleNotificationConditionEdit.ItemRuleNotificationDatAbsenceConditionAdapter;
import ru.pelrano.NikaMonitoring.appview.adapters.RuleNotificationPackage.RuleNotificationConditionEdit.ItemRuleNotificationEmailConditionAdapter;
import ru.pelrano.NikaMonitoring.appview.adapters.RuleNotificationPackage.RuleNotificationConditionEdit.ItemRuleNotificationMotionStartConditionAdapter;
import ru.pelrano.NikaMonitoring.appview.adapters.RuleNotificationPackage.RuleNotificationConditionEdit.ItemRuleNotificationPhoneConditionAdapter;
import ru.pelrano.NikaMonitoring.appview.adapters.RuleNotificationPackage.RuleNotificationConditionEdit.ItemRuleNotificationPositionAbsenceConditionAdapter;
import ru.pelrano.NikaMonitoring.appview.adapters.RuleNotificationPackage.RuleNotificationConditionEdit.ItemRuleNotificationSensorConditionAdapter;
import ru.pelrano.NikaMonitoring.appview.adapters.RuleNotificationPackage.RuleNotificationConditionEdit.ItemRuleNotificationSpeedConditionAdapter;
import ru.pelrano.NikaMonitoring.appview.adapters.RuleNotificationPackage.RuleNotificationConditionEdit.ItemRuleNotificationTimeConditionAdapter;
import ru.pelrano.NikaMonitoring.appview.adapters.RuleNotificationPackage.RuleNotificationConditionEdit.ItemRuleNotificationZoneConditionIncomingAdapter;
import ru.pelrano.NikaMonitoring.appview.adapters.RuleNotificationPackage.RuleNotificationConditionEdit.ItemRuleNotificationZoneConditionInzoneAdapter;
import ru.pelrano.NikaMonitoring.appview.adapters.RuleNotificationPackage.RuleNotificationConditionEdit.ItemRuleNotificationZoneConditionOutgoingAdapter;
import ru.pelrano.NikaMonitoring.appview.adapters.RuleNotificationPackage.RuleNotificationConditionEdit.ItemRuleNotificationZoneConditionOutofzoneAdapter;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.register.VariableApplication;
import ru.pelrano.NikaMonitoring.appview.ui.dialogs.AddConditionFragmentDialog;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.GeneralPresenter;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CallAppFragments;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CreateLoaders;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_Show_InformationBlock;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.appview.view.ListViewHelper;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.model_db.Geozone;
import ru.pelrano.NikaMonitoring.model.models.Rule;

/**
 * Observes GeneralPresenter only between onStart and onStop. It is also the click listener for
 * every add button, and the callback target passed to each row adapter so rows can call the remove
 * methods below.
 */
public class RuleNotificationFragment extends BaseCustomFragment implements View.OnClickListener, Observer
{
    /**
     * Found and set to GONE in onCreateView; nothing else in this class changes it afterwards.
     */
    private RelativeLayout rlBlockCommandRuleNotification;
    private I_Show_InformationBlock i_show_informationBlock;
    private ListView lvRuleCondition;
    private ImageView btnClose, btnComplete;
    /**
     * Rule id from the "identificator_rule" argument, or -1 when absent. updateViewUseRuleClass
     * reads a positive value as a cached rule to edit; any other value yields the argument rule or
     * a new one.
     */
    private long identificatorRule;
    /**
     * The fragment arguments, kept from onCreateView. They carry the vehicle id, the caller code,
     * the rule id and, optionally, a rule serialized as JSON.
     */
    private Bundle bundleRuleNotificationListFragment;
    /**
     * Application context from NikaApplication rather than the host activity. It is used for
     * string resources and handed to every row adapter.
     */
    Context context;
    /**
     * Last list returned by the presenter's getRulesVehicle, replaced on every getRuleFromCache
     * lookup.
     */
    private ArrayList<Rule> mRules;
    /**
     * Vehicle id from the "vehicle_id" argument, -1 by default. It becomes the objectId of new
     * rules and is passed back to the rule list and the rules loader.
     */
    private int VehicleId = -1;
    private LinearLayout llStartMotion, llSensorCondition;
    private TextView titleConditionSensor;
    private ListView lvTitleConditionSensor;
    private ItemRuleNotificationSensorConditionAdapter itemRuleNotificationSensorConditionAdapter;
    private ItemRuleNotificationMotionStartConditionAdapter itemRuleNotificationStartMotionConditionAdapter;
    private ItemRuleNotificationPhoneConditionAdapter itemRuleNotificationPhoneConditionAdapter;
    private ItemRuleNotificationEmailConditionAdapter itemRuleNotificationEmailConditionAdapter;
    private LinearLayout llSpeedCondition;
    private ListView lvTitleConditionSpeed;
    private ItemRuleNotificationSpeedConditionAdapter itemRuleNotificationSpeedConditionAdapter;
    private LinearLayout llTimeCondition;
    private ListView lvTitleConditionTime;
    private ItemRuleNotificationTimeConditionAdapter itemRuleNotificationTimeConditionAdapter;
    private ListView lvStartMotion;
    private LinearLayout llZoneConditionIncoming;
    private TextView titleConditionIncomingZone;
    private ListView lvTitleConditionIncomingZone;
    private ItemRuleNotificationZoneConditionIncomingAdapter itemRuleNotificationZoneConditionIncomingAdapter;
    private LinearLayout llZoneConditionOutgoing;
    private TextView titleConditionOutgoingZone;
    private ListView lvTitleConditionOutgoingZone;
    private LinearLayout llZoneConditionInzone;
    private TextView titleConditionOutgoingInzoneZone;
    private ListView lvTitleConditionInzoneZone;
    private ItemRuleNotificationZoneConditionOutgoingAdapter itemRuleNotificationZoneConditionOutgoingAdapter;
    private ItemRuleNotificationZoneConditionInzoneAdapter itemRuleNotificationZoneConditionInzoneAdapter;
    /**
     * Geozones replaced from the presenter on each Geozone notification and passed to the
     * condition dialog and the four zone adapters. It stays empty until the first notification
     * arrives.
     */
    private ArrayList<Geozone> listGeozone;
    private LinearLayout llZoneConditionOutofzone;
    private TextView titleConditionoutofzone_zone;
    private ListView lvTitleConditionOutofzoneZone;
    private ItemRuleNotificationZoneConditionOutofzoneAdapter itemRuleNotificationZoneConditionOutofzoneAdapter;
    private LinearLayout llDataAbsenceCondition;
    private TextView titleConditionDataAbsence;
    private ListView lvTitleConditionDataAbsence;
    private ItemRuleNotificationDatAbsenceConditionAdapter itemRuleNotificationDatAbsenceConditionAdapter;
    private LinearLayout llPositionAbsenceCondition;
    private TextView titleConditionPositionAbsence;
    private ListView lvTitleConditionPositionAbsence;
    private ItemRuleNotificationPositionAbsenceConditionAdapter itemRuleNotificationPositionAbsenceConditionAdapter;
    private Button btnAddCondition;
    private Button btnAddSendToPhone;
    private Button btnAddSendToEmail;
    private ListView lvObjectsToSendPhone;
    private ListView lvObjectsToSendEmail;
    private TextView tvTitlrSendToUserPhone;
    /**
     * Both switches mirror the flags of subscription 0 only: updateViewScreen sets them from the
     * rule, and their listeners write changes back.
     */
    private SwitchCompat swSendToApp, swSendToUserPhone;
    private Button btnAddGeozoneIncoming;
    private Button btnAddGeozoneOutgoing;
    private Button btnAddGeozoneInzone;
    private Button btnAddGeozoneOutofzone;
    /**
     * The host activity cast to I_CallAppFragments; navigation back to the rule list goes through
     * it.
     */
    private I_CallAppFragments appFragmentChange;
    /**
     * Rule parsed from the JSON argument, if one was passed and it parsed; otherwise null. When
     * present it takes priority over the cache for a positive rule id, and over a new rule for a
     * negative id.
     */
    private Rule selectRule = null;
    /**
     * The working rule that every switch, dialog result and remove method changes, and that
     * saveRule serializes. It stays null until the first Geozone notification, and also if a
     * cached rule was not found; the send buttons and saveRule check for this.
     */
    private Rule mSelectedRule;
    private I_CallAppFragments iCallFragmentExceptLeftMenu;
    private I_CreateLoaders i_createLoaders;
    /**
     * Caller code from "bundle_type_fragment_from", -1 if absent, returned unchanged to the rule
     * list fragment.
     */
    private int number_fragment_call_from;

    /**
     * Zone conditions of mSelectedRule split by event type, holding the same condition objects.
     * They are created lazily and cleared and refilled on each redraw, so the zone adapters and
     * the zone remove methods share them.
     */
    ArrayList<Rule.ZoneCondition> incomingZoneArrayList, outgoingZoneArrayList, inZoneArrayList, outofZoneArrayList;

    /**
     * Host activity saved on attach; the interface fields below are casts of this same object.
     */
    Activity activity;
    /**
     * Casts the host to the four callback interfaces. A host that does not implement all of them
     * fails here with ClassCastException.
     */
    protected void onAttachToContext(Context context)
    {
        activity = (Activity)context;
        i_show_informationBlock = (I_Show_InformationBlock)activity;
        i_createLoaders = (I_CreateLoaders)activity;
        appFragmentChange = (I_CallAppFragments)activity;
        iCallFragmentExceptLeftMenu = (I_CallAppFragments)activity;
    }
    /**
     * Runs on API 23 and above, where the framework passes a Context.
     */
    @Override
    public final void onAttach(Context context)
    {
        super.onAttach(context);
        this.onAttachToContext(context);
    }
    @SuppressWarnings("deprecation")
    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // On API 23+ the framework's onAttach(Context) also calls this deprecated overload, so the
        // check stops onAttachToContext from running twice. Below 23 only this overload exists, so
        // it does the setup.
        if(Build.VERSION.SDK_INT < 23){
            this.onAttachToContext(activity);
        }
    }

    /**
     * Inflates the layout, wires the shared toolbar, binds all section views, then reads the
     * arguments. The rule itself is not shown here; that waits for the Geozone notification
     * handled in update().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_rule_notification, container, false);
        // The application context outlives the fragment, so the adapters built later never hold
        // the activity.
        context = NikaApplication.getInstance().getApplicationContext();
        prepareWaitModeRelativeLayout(rootView);
        listGeozone = new ArrayList<>();

        // The in-layout close and complete icons are hidden; the toolbar buttons set up below do
        // the same jobs.
        btnClose = (ImageView) rootView.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);
        btnClose.setVisibility(View.GONE);
        btnComplete = (ImageView) rootView.findViewById(R.id.btn_complete);
        btnComplete.setOnClickListener(this);
        btnComplete.setVisibility(View.GONE);

        // The toolbar is a shared singleton, so each view creation reconfigures it and replaces
        // the listeners that an earlier screen set.
        ToolbarButtonSettings.getInstance().setToolbarRuleNotificationFragment();

        String textTitle = context.getResources().getString(R.string.tv_notification_title);
        ToolbarButtonSettings.getInstance().getTextViewTitleTextToolbar().setText(textTitle);
        ToolbarButtonSettings.getInstance().getViewBtnCloseOperationButton();
        // Leaves without saving: the list fragment is reopened for VehicleId, and the edits in
        // mSelectedRule are dropped.
        ToolbarButtonSettings.getInstance().getViewBtnCloseOperationButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBackRuleNotificationListFragment(VehicleId);
            }
        });

        // Wait mode starts before saveRule, which ends it right away when there is no rule.
        // Otherwise it ends in getBackToListRules after the server round trip.
        ToolbarButtonSettings.getInstance().getViewBtnCompleteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWaitMode();
                saveRule();
            }
        });
        ToolbarButtonSettings.getInstance().setTitleTextSetCenter();
        llStartMotion = (LinearLayout) rootView.findViewById(R.id.ll_start_motion_condition);
        lvStartMotion = (ListView) rootView.findViewById(R.id.lv_start_motion_condition);
        rlBlockCommandRuleNotification = (RelativeLayout)rootView.findViewById(R.id.rl_block_command_rule_notification);
        rlBlockCommandRuleNotification.setVisibility(View.GONE);
        llSensorCondition = (LinearLayout) rootView.findViewById(R.id.ll_sensor_condition);
        titleConditionSensor = (TextView) rootView.findViewById(R.id.title_condition_sensor);
        lvTitleConditionSensor = (ListView) rootView.findViewById(R.id.lv_title_condition_sensor);
        llSpeedCondition = (LinearLayout) rootView.findViewById(R.id.ll_speed_condition);
        lvTitleConditionSpeed = (ListView) rootView.findViewById(R.id.lv_title_condition_speed);
        llTimeCondition = (LinearLayout) rootView.findViewById(R.id.ll_time_condition);
        lvTitleConditionTime = (ListView) rootView.findViewById(R.id.lv_title_condition_time);
        llZoneConditionIncoming = (LinearLayout) rootView.findViewById(R.id.ll_zone_condition_incoming);
        titleConditionIncomingZone = (TextView) rootView.findViewById(R.id.title_condition_incoming_zone);
        lvTitleConditionIncomingZone = (ListView) rootView.findViewById(R.id.lv_title_condition_incoming_zone);
        btnAddGeozoneIncoming = (Button) rootView.findViewById(R.id.btn_add_geozone_incoming);
        btnAddGeozoneIncoming.setOnClickListener(this);
        llZoneConditionOutgoing = (LinearLayout) rootView.findViewById(R.id.ll_zone_condition_outgoing);
        titleConditionOutgoingZone = (TextView) rootView.findViewById(R.id.title_condition_outgoing_zone);
        lvTitleConditionOutgoingZone = (ListView) rootView.findViewById(R.id.lv_title_condition_outgoing_zone);
        btnAddGeozoneOutgoing = (Button) rootView.findViewById(R.id.btn_add_geozone_outgoing);
        btnAddGeozoneOutgoing.setOnClickListener(this);
        llZoneConditionInzone = (LinearLayout) rootView.findViewById(R.id.ll_zone_condition_inzone);
        titleConditionOutgoingInzoneZone = (TextView) rootView.findViewById(R.id.title_condition_inzone_zone);
        lvTitleConditionInzoneZone = (ListView) rootView.findViewById(R.id.lv_title_condition_inzone_zone);
        btnAddGeozoneInzone = (Button) rootView.findViewById(R.id.btn_add_geozone_inzone);
        btnAddGeozoneInzone.setOnClickListener(this);
        llZoneConditionOutofzone = (LinearLayout) rootView.findViewById(R.id.ll_zone_condition_outofzone);
        titleConditionoutofzone_zone = (TextView) rootView.findViewById(R.id.title_condition_outofzone_zone);
        lvTitleConditionOutofzoneZone = (ListView) rootView.findViewById(R.id.lv_title_condition_outofzone_zone);
        btnAddGeozoneOutofzone = (Button) rootView.findViewById(R.id.btn_add_geozone_outofzone);
        btnAddGeozoneOutofzone.setOnClickListener(this);
        llDataAbsenceCondition = (LinearLayout) rootView.findViewById(R.id.ll_data_absence_condition);
        titleConditionDataAbsence = (TextView) rootView.findViewById(R.id.title_condition_data_absence);
        lvTitleConditionDataAbsence = (ListView) rootView.findViewById(R.id.lv_title_condition_data_absence);
        llPositionAbsenceCondition = (LinearLayout) rootView.findViewById(R.id.ll_position_absence_condition);
        titleConditionPositionAbsence = (TextView) rootView.findViewById(R.id.title_condition_position_absence);
        lvTitleConditionPositionAbsence = (ListView) rootView.findViewById(R.id.lv_title_condition_position_absence);
        btnAddCondition = (Button) rootView.findViewById(R.id.btn_add_condition);
        btnAddCondition.setOnClickListener(this);
        tvTitlrSendToUserPhone = (TextView) rootView.findViewById(R.id.tv_title_send_to_user_phone);
        lvObjectsToSendPhone = (ListView) rootView.findViewById(R.id.lv_objects_to_send_phone);
        lvObjectsToSendEmail = (ListView) rootView.findViewById(R.id.lv_objects_to_send_email);
        btnAddSendToPhone = (Button) rootView.findViewById(R.id.btn_add_send_to_phone);
        btnAddSendToPhone.setOnClickListener(this);
        btnAddSendToEmail = (Button) rootView.findViewById(R.id.btn_add_send_to_email);
        btnAddSendToEmail.setOnClickListener(this);
        bundleRuleNotificationListFragment = this.getArguments();
        if(bundleRuleNotificationListFragment != null) {
            // Missing keys fall back to -1, which updateViewUseRuleClass reads as a new rule for
            // no particular vehicle.
            this.VehicleId = bundleRuleNotificationListFragment.getInt("vehicle_id", -1);
            this.number_fragment_call_from = bundleRuleNotificationListFragment.getInt("bundle_type_fragment_from", -1);
            this.identificatorRule = bundleRuleNotificationListFragment.getLong("identificator_rule", -1L);

            // A rule comes back here as JSON when this screen is recreated from another screen
            // holding in-progress edits, such as AskSendPhoneEmailFragment.
            if (bundleRuleNotificationListFragment.containsKey(UIConstantsVariables.RULE_STRING_FROM_DIALOG_TO_FRAGMNET))
            {
                String ruleJson = bundleRuleNotificationListFragment.getString(UIConstantsVariables.RULE_STRING_FROM_DIALOG_TO_FRAGMNET);
                try {
                    // If the JSON does not parse, selectRule stays null and the rule is taken from
                    // the cache or created fresh instead.
                    selectRule = Rule.jsonToRule(new JSONObject(ruleJson));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        // Shows the signed-in user's phone as the label of the own-phone switch; when objectMe is
        // null the layout's text stays.
        if(VariableApplication.objectMe != null){
            tvTitlrSendToUserPhone.setText(VariableApplication.objectMe.getPhone());
        }
        // These listeners are attached before any rule exists, so their first firings are ignored
        // by hasFirstSubscription.
        swSendToApp = (SwitchCompat) rootView.findViewById(R.id.sw_send_to_app);
        swSendToUserPhone = (SwitchCompat) rootView.findViewById(R.id.sw_send_to_user_phone);
        // updateViewScreen calls setChecked, which also fires this listener and writes the same
        // value back. Both listeners do nothing until mSelectedRule is set and has at least
        // one subscription; a new rule has exactly one.
        swSendToApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(!hasFirstSubscription()) return;
                if(isChecked){
                    // Only subscription 0 is written; any further subscriptions in the rule keep
                    // their own flags.
                    mSelectedRule.getSubscriptions().get(0).setToAppClient(true);
                }else{
                    mSelectedRule.getSubscriptions().get(0).setToAppClient(false);
                }
            }
        });

        swSendToUserPhone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(!hasFirstSubscription()) return;
                if(isChecked)
                {
                    // Same pattern as the app switch, for the send-to-own-phone flag of
                    // subscription 0.
                    mSelectedRule.getSubscriptions().get(0).setToOwnPhone(true);
                }else{
                    mSelectedRule.getSubscriptions().get(0).setToOwnPhone(false);
                }

            }
        });


        // Title views are only needed here to set their typeface, so they are not kept as fields.
        final TextView titleRuleNotificationFragment = (TextView) rootView.findViewById(R.id.titleRuleNotificationFragment);
        final TextView tv_title_condition = (TextView) rootView.findViewById(R.id.tv_title_condition);
        final TextView tvTitlrSendNotification = (TextView) rootView.findViewById(R.id.tv_title_send_notification);
        // Custom typefaces are applied only when getFontSoftBold returns non-null; otherwise every
        // view keeps the layout's default font.
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            titleRuleNotificationFragment.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tv_title_condition.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvTitlrSendNotification.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnAddSendToPhone.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnAddSendToEmail.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnAddCondition.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnAddGeozoneInzone.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            titleConditionOutgoingZone.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnAddGeozoneOutofzone.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnAddGeozoneIncoming.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvTitlrSendToUserPhone.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            titleConditionPositionAbsence.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            titleConditionDataAbsence.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            titleConditionoutofzone_zone.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            titleConditionOutgoingInzoneZone.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            titleConditionIncomingZone.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnAddGeozoneOutgoing.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            titleConditionSensor.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }
        return rootView;
    }

    /**
     * Registers with the presenter before starting the geozone loader, so update() is already
     * listening when geozones are reported. That report is what builds mSelectedRule and draws the
     * screen.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        GeneralPresenter.getInstanceGeneralPresenter().addObserver(this);
        // Records this screen as the last opened fragment in shared state.
        UIConstantsVariables.keyLastFragment = UIConstantsVariables.FragmentOpened_RuleNotificationFragment;

        loaderGeozone();
    }
    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    /**
     * Unregisters, so presenter notifications sent while the fragment is stopped are not received,
     * including the ones that finish a save.
     */
    @Override
    public void onStop() {
        super.onStop();
        GeneralPresenter.getInstanceGeneralPresenter().deleteObserver(this);
    }

    /**
     * Reacts to three presenter notifications: a Geozone starts or refreshes the editor, the
     * string "idsetruleresultfromserver" means the rule was stored, and the Integer
     * CODE_RULES_DOWNLOAD_FROM_SERVER means the vehicle's rules were reloaded. Notifications from
     * any other Observable, or of other types or values, are ignored.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        if (observable instanceof GeneralPresenter)
        {
            if (data instanceof Geozone)
            {
                // Each Geozone notification also reruns the rule selection in
                // updateViewUseRuleClass, with the geozone list fresh for the zone adapters.
                listGeozone = GeneralPresenter.getInstanceGeneralPresenter().getListGeozones();
                updateViewUseRuleClass(identificatorRule, VehicleId);

            } else if (data instanceof String)
            {
                String codeNotification = (String) data;
                // The reload is sent through the handler rather than started here, so it runs in
                // the handler's message loop after this notification returns.
                if (codeNotification.equals("idsetruleresultfromserver")) {

                    handler.sendEmptyMessage(UIConstantsVariables.VALUE_MSG_HANDLER_CLOSE_RNF_OPEN_RNLF);

                }
            } else if (data instanceof Integer){
                int intResultFromServer = (int) data;
                // Second and last step of saving: the rules were reloaded, so wait mode ends and
                // the rule list opens.
                if(intResultFromServer == UIConstantsVariables.CODE_RULES_DOWNLOAD_FROM_SERVER){

                    getBackToListRules();

                }
            }
        }
    }

    /**
     * Routes the add buttons. The general add opens the condition dialog in full mode, each zone
     * add opens it limited to one zone event, and the phone and e-mail adds replace this screen
     * with the recipient picker.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {

            case R.id.btn_add_condition:
                showDialogInputData();
            break;
            case R.id.btn_add_geozone_incoming:
                showDialogInputDataOnlyGeozone(UIConstantsVariables.KEY_CREATE_ONLY_GEOZONE_CONDITION_INCOMING);
                break;
            case R.id.btn_add_geozone_outgoing:
                showDialogInputDataOnlyGeozone(UIConstantsVariables.KEY_CREATE_ONLY_GEOZONE_CONDITION_OUTCOMING);
                break;
            case R.id.btn_add_geozone_inzone:
                showDialogInputDataOnlyGeozone(UIConstantsVariables.KEY_CREATE_ONLY_GEOZONE_CONDITION_INZONE);
                break;
            case R.id.btn_add_geozone_outofzone:
                showDialogInputDataOnlyGeozone(UIConstantsVariables.KEY_CREATE_ONLY_GEOZONE_CONDITION_OUTOFZONE);
                break;
            case R.id.btn_add_send_to_phone:
            {
                // Without a working rule there is nothing to pass on, so the click is ignored.
                if(mSelectedRule == null) break;
                Bundle bundle = new Bundle();
                    // The whole rule, with unsaved edits, travels as JSON together with the id and
                    // vehicle, so this screen can rebuild the same state when it is opened again
                    // with these arguments.
                    bundle.putString(UIConstantsVariables.RULE_STRING_FROM_DIALOG_TO_FRAGMNET, mSelectedRule.getAsJsonString());
                    bundle.putLong("identificator_rule", identificatorRule);
                    bundle.putInt("vehicle_id", VehicleId);
                    // 0 - phone, 1 - e-mail
                    bundle.putInt("subscriptionType", AskSendPhoneEmailFragment.PHONES);
                    Fragment sendMethodFragment = new AskSendPhoneEmailFragment();
                    sendMethodFragment.setArguments(bundle);
                    // Replaces this fragment in main_fragment_container. From this point the edits
                    // exist only inside the JSON argument.
                    getFragmentManager().beginTransaction().replace(R.id.main_fragment_container, sendMethodFragment).commit();
                }
            break;
            case R.id.btn_add_send_to_email:
            {
                if(mSelectedRule == null) break;
                Bundle bundle = new Bundle();
                bundle.putString(UIConstantsVariables.RULE_STRING_FROM_DIALOG_TO_FRAGMNET, mSelectedRule.getAsJsonString());
                bundle.putLong("identificator_rule", identificatorRule);
                bundle.putInt("vehicle_id", VehicleId);
                // Same as the phone case, except the picker is told to work on e-mails.
                bundle.putInt("subscriptionType", AskSendPhoneEmailFragment.EMAILS);
                Fragment sendMethodFragment = new AskSendPhoneEmailFragment();
                sendMethodFragment.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.main_fragment_container,sendMethodFragment).commit();
            }
            break;



        }

    }


    // Message 100: the rule was saved, reload the vehicle's rules
    private Handler handler = new Handler()
    {
        // The handler is created with the fragment, so it runs on the looper of the thread that
        // constructed the fragment.
        @Override
        public void handleMessage(Message msg)
        {
           if(msg.what == UIConstantsVariables.VALUE_MSG_HANDLER_CLOSE_RNF_OPEN_RNLF){
                // Asks the activity to reload this vehicle's rules; update() closes the screen
                // once the presenter reports CODE_RULES_DOWNLOAD_FROM_SERVER.
                i_createLoaders.loadRulesFromServer(VehicleId);
            }
        }
    };


    /**
     * Opens the condition dialog in full mode, KEY_CREATE_CONDITIONS, with the current rule and
     * geozones.
     */
    private void showDialogInputData() {

        FragmentManager fm = getFragmentManager();

        FragmentTransaction fmTransaction = fm.beginTransaction();

        Fragment prev = getFragmentManager().findFragmentByTag("dialog_condition");
        if (prev != null) {
            fmTransaction.remove(prev);
        }
        fmTransaction.addToBackStack(null);


            // mSelectedRule may still be null here if no Geozone notification has arrived yet; the
            // dialog gets whatever value it holds.
            DialogFragment dialogSelectGroup = AddConditionFragmentDialog.newInstance(mSelectedRule, listGeozone, UIConstantsVariables.KEY_CREATE_CONDITIONS);
            // Setting this fragment as target with CODE_REQUEST_DIALOG_FRAGMENT is what sends the
            // dialog's result to onActivityResult below.
            dialogSelectGroup.setTargetFragment(this, UIConstantsVariables.CODE_REQUEST_DIALOG_FRAGMENT);
            dialogSelectGroup.show(fm, "dialog_condition");
    }

    /**
     * Same as showDialogInputData, but the key passed in, one of the four
     * KEY_CREATE_ONLY_GEOZONE_CONDITION_* values, limits the dialog to one zone event type.
     */
    private void showDialogInputDataOnlyGeozone(int addconditionincomingretone) {

        FragmentManager fm = getFragmentManager();

        FragmentTransaction fmTransaction = fm.beginTransaction();

        Fragment prev = getFragmentManager().findFragmentByTag("dialog_condition");
        if (prev != null) {
            fmTransaction.remove(prev);
        }
        fmTransaction.addToBackStack(null);


        // The mode key is forwarded unchanged; which zone section it fills depends on the event
        // type the dialog writes into the rule.
        DialogFragment dialogSelectGroup = AddConditionFragmentDialog.newInstance(mSelectedRule, listGeozone, addconditionincomingretone);
        dialogSelectGroup.setTargetFragment(this, UIConstantsVariables.CODE_REQUEST_DIALOG_FRAGMENT);
        dialogSelectGroup.show(fm, "dialog_condition");
    }

    /**
     * Only RESULT_OK from the condition dialog is handled; a RESULT_OK result must carry an Intent
     * whose extras hold the rule JSON.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == UIConstantsVariables.CODE_REQUEST_DIALOG_FRAGMENT) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                String ruleJson = bundle.getString(UIConstantsVariables.RULE_STRING_FROM_DIALOG_TO_FRAGMNET);
                try {
                    // The returned rule replaces the working rule as a whole. On a parse error the
                    // old mSelectedRule is kept and simply redrawn.
                    mSelectedRule = Rule.jsonToRule(new JSONObject(ruleJson));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A full redraw is needed because a dialog may add conditions to any section, not
                // just one.
                updateViewScreen(mSelectedRule);
            }
        }

    }

    /**
     * Reopens the rule list for the given vehicle and returns the caller code unchanged, so the
     * list fragment gets back the same origin it was opened with.
     */
    private void getBackRuleNotificationListFragment(int vehicleId) {
            Bundle bundle = new Bundle();
            bundle.putInt("vehicle_id", vehicleId);
            bundle.putInt("bundle_type_fragment_from", number_fragment_call_from);
            appFragmentChange.callOpenRuleNotificationListFragment(bundle);
    }

    /**
     * Chooses the working rule and draws it. For example, id 15 with vehicle 7 and no JSON
     * argument gives a JSON copy of cached rule 15, or null if it is not cached. With a JSON
     * argument the parsed rule is used. Id -1 gives the JSON argument rule if there is one, else a
     * new rule. Id 0, or id 15 with vehicle -1, gives a new rule.
     */
    private void updateViewUseRuleClass(long identificatorRule, int idVehicle){
        if(identificatorRule > 0 && idVehicle > 0)
        {
            // The rule from the arguments wins over the cache, because it may hold edits made
            // before leaving for the recipient picker.
            if(selectRule == null)
            mSelectedRule = copyRule(getRuleFromCache(identificatorRule, idVehicle));
            else
                mSelectedRule = selectRule;

        }else
        {
            // A negative id means a rule that has not been saved yet.
            if(identificatorRule < 0 && selectRule == null)
            {
            mSelectedRule = createNewRule();

            }else if(identificatorRule < 0)
            {
                if(selectRule != null){

                    mSelectedRule = selectRule;
                }else{
                    mSelectedRule = createNewRule();
                }
            }else
            {
                // Reached when the id is 0, or when the id is positive but the vehicle id is not.
                mSelectedRule = createNewRule();
            }
        }
        updateViewScreen(mSelectedRule);
    }

    /**
     * Builds an enabled rule for VehicleId with exactly one subscription, for the current user,
     * that sends to the app client. A new rule therefore opens with the app switch on, and the
     * switch listeners have a subscription to write to.
     */
    private Rule createNewRule()
    {
        Rule rule = new Rule();
        rule.setObjectIdType(Rule.OBJECT_ID_TYPE_VEHICLE);
        rule.setObjectId(VehicleId);
        rule.setEnabled(true);
        ArrayList<Rule.Subscription> subscriptionsList = new ArrayList<>();
        rule.setSubscriptions(subscriptionsList);

            // Recipients, phones and e-mails are left unset, so updateViewScreen shows no
            // recipient lists for a new rule.
            Rule.Subscription subscription = new Rule.Subscription();
            subscription.setToAppClient(true);
            subscription.setOperatorId(Account.getUserId());
            rule.getSubscriptions().add(subscription);



        return rule;
    }

    /**
     * Makes a deep copy by a JSON round trip, so edits to the working rule do not change the rule
     * object held in the presenter's list. A null input gives null.
     */
    private Rule copyRule(Rule rule)
    {
        if(rule == null) return null;
        try {
            return Rule.jsonToRule(new JSONObject(rule.getAsJsonString()));
        } catch (JSONException e) {
            e.printStackTrace();
            // If the round trip fails, the original object is returned, so later edits then act on
            // the cached rule itself.
            return rule;
        }
    }

    /**
     * True when there is a working rule whose subscription list is non-null and non-empty, meaning
     * index 0 can be read safely.
     */
    private boolean hasFirstSubscription()
    {
        return mSelectedRule != null && mSelectedRule.getSubscriptions() != null && !mSelectedRule.getSubscriptions().isEmpty();
    }

    /**
     * Linear search of the presenter's vehicle rules for the first rule whose id matches. It
     * returns null when the list is null, the id is not positive, or no rule matches.
     */
    private Rule getRuleFromCache( long identificatorRule, int idVehicle)
    {
        Rule rule1 = null;
        mRules = GeneralPresenter.getInstanceGeneralPresenter().getRulesVehicle();
        if (mRules != null)
        {
                if (identificatorRule > 0) {
                    for (int i = 0; i < mRules.size(); i++)
                    {
                        if (mRules.get(i).getId() == identificatorRule)
                        {
                            rule1 = mRules.get(i);
                            break;
                        }

                    }
                }
            }
        return rule1;
    }

    /**
     * Shows or hides each condition section from the rule. A section whose list is null is left as
     * it was, and an empty list hides it. Each shown section gets a new adapter, and
     * ListViewHelper.getListViewSize is run after each adapter is set. A null rule leaves the
     * whole screen unchanged.
     */
    private void updateViewScreen(Rule rule){
        if(rule == null)return;
        if(rule.getSensorConditions() != null) {
            if (rule.getSensorConditions().size() > 0) {
                llSensorCondition.setVisibility(View.VISIBLE);
                lvTitleConditionSensor.setVisibility(View.VISIBLE);
                // The cast requires getSensorConditions to return an ArrayList at runtime; the
                // other condition casts below share this requirement.
                itemRuleNotificationSensorConditionAdapter = new ItemRuleNotificationSensorConditionAdapter(context, (ArrayList<Rule.SensorCondition>) rule.getSensorConditions(), this);
                lvTitleConditionSensor.setAdapter(itemRuleNotificationSensorConditionAdapter);
                ListViewHelper.getListViewSize(lvTitleConditionSensor);
            } else {
                llSensorCondition.setVisibility(View.GONE);
                lvTitleConditionSensor.setVisibility(View.GONE);
            }
        }
        // Start of motion is a single flag rather than a list, so its adapter gets no data and
        // only the fragment as callback.
        if(rule.isMotionStart()){
            llStartMotion.setVisibility(View.VISIBLE);
            lvStartMotion.setVisibility(View.VISIBLE);
            itemRuleNotificationStartMotionConditionAdapter = new ItemRuleNotificationMotionStartConditionAdapter(context,this);
            lvStartMotion.setAdapter(itemRuleNotificationStartMotionConditionAdapter);
            ListViewHelper.getListViewSize(lvStartMotion);
        }else{
            llStartMotion.setVisibility(View.GONE);
        }

        if(rule.getSpeedConditions() != null) {
            if (rule.getSpeedConditions().size() > 0) {
                llSpeedCondition.setVisibility(View.VISIBLE);
                lvTitleConditionSpeed.setVisibility(View.VISIBLE);
                itemRuleNotificationSpeedConditionAdapter = new ItemRuleNotificationSpeedConditionAdapter(context, (ArrayList<Rule.SpeedCondition>) rule.getSpeedConditions(), this);
                lvTitleConditionSpeed.setAdapter(itemRuleNotificationSpeedConditionAdapter);
                ListViewHelper.getListViewSize(lvTitleConditionSpeed);
            } else {
                llSpeedCondition.setVisibility(View.GONE);
                lvTitleConditionSpeed.setVisibility(View.GONE);
            }
        }


        if(rule.getTimeConditions() != null) {
            if (rule.getTimeConditions().size() > 0) {
                llTimeCondition.setVisibility(View.VISIBLE);
                lvTitleConditionTime.setVisibility(View.VISIBLE);
                itemRuleNotificationTimeConditionAdapter = new ItemRuleNotificationTimeConditionAdapter(context, (ArrayList<Rule.TimeCondition>) rule.getTimeConditions(), this);
                lvTitleConditionTime.setAdapter(itemRuleNotificationTimeConditionAdapter);
                ListViewHelper.getListViewSize(lvTitleConditionTime);
            } else {
                llTimeCondition.setVisibility(View.GONE);
                lvTitleConditionTime.setVisibility(View.GONE);
            }
        }

        // Zone conditions share one list in the rule but are shown in four sections, so they are
        // split by event type first.
        if(rule.getZoneConditions() != null)
            {
                 if(rule.getZoneConditions().size() > 0)
                 {
                     // The split lists are reused and cleared rather than replaced, so existing
                     // zone adapters still hold the same list objects.
                     if(incomingZoneArrayList == null) {
                         incomingZoneArrayList = new ArrayList<>();
                     }else {
                         incomingZoneArrayList.clear();
                     }
                     if(outgoingZoneArrayList == null) {
                         outgoingZoneArrayList = new ArrayList<>();
                     }else {
                         outgoingZoneArrayList.clear();
                     }
                     if(inZoneArrayList == null) {
                         inZoneArrayList = new ArrayList<>();
                     }else {
                         inZoneArrayList.clear();
                     }
                     if(outofZoneArrayList == null) {
                         outofZoneArrayList = new ArrayList<>();
                     }else {
                         outofZoneArrayList.clear();
                     }

                     // Every zone condition needs a non-null event type here. A condition whose
                     // type is none of the four constants is kept in the rule but shown in no
                     // section. For example, [INCOMING a, IN_ZONE b, INCOMING c] gives incoming
                     // [a, c], in-zone [b] and the other two sections hidden.
                     for(int i = 0; i< rule.getZoneConditions().size(); i++){
                         if(rule.getZoneConditions().get(i).getEventType().equals(Rule.ZoneCondition.INCOMING)) {
                             incomingZoneArrayList.add(rule.getZoneConditions().get(i));
                         }else if(rule.getZoneConditions().get(i).getEventType().equals(Rule.ZoneCondition.OUTGOING)) {
                             outgoingZoneArrayList.add(rule.getZoneConditions().get(i));
                         }else if(rule.getZoneConditions().get(i).getEventType().equals(Rule.ZoneCondition.IN_ZONE)) {
                             inZoneArrayList.add(rule.getZoneConditions().get(i));
                         }else if(rule.getZoneConditions().get(i).getEventType().equals(Rule.ZoneCondition.OUT_OF_ZONE)) {
                             outofZoneArrayList.add(rule.getZoneConditions().get(i));
                         }
                     }

                     if(incomingZoneArrayList.size() > 0)
                     {
                         llZoneConditionIncoming.setVisibility(View.VISIBLE);
                         lvTitleConditionIncomingZone.setVisibility(View.VISIBLE);
                         // The zone adapters also get the geozone list, so they have it at hand
                         // when drawing each condition row.
                         itemRuleNotificationZoneConditionIncomingAdapter = new ItemRuleNotificationZoneConditionIncomingAdapter(context, incomingZoneArrayList, this, listGeozone);
                         lvTitleConditionIncomingZone.setAdapter(itemRuleNotificationZoneConditionIncomingAdapter);
                         ListViewHelper.getListViewSize(lvTitleConditionIncomingZone);

                     }else{
                         llZoneConditionIncoming.setVisibility(View.GONE);
                         lvTitleConditionIncomingZone.setVisibility(View.GONE);
                     }
                     if(outgoingZoneArrayList.size() > 0)
                     {
                         llZoneConditionOutgoing.setVisibility(View.VISIBLE);
                         lvTitleConditionOutgoingZone.setVisibility(View.VISIBLE);
                         itemRuleNotificationZoneConditionOutgoingAdapter = new ItemRuleNotificationZoneConditionOutgoingAdapter(context, outgoingZoneArrayList, this, listGeozone);
                         lvTitleConditionOutgoingZone.setAdapter(itemRuleNotificationZoneConditionOutgoingAdapter);
                         ListViewHelper.getListViewSize(lvTitleConditionOutgoingZone);
                     }else{
                         llZoneConditionOutgoing.setVisibility(View.GONE);
                         lvTitleConditionOutgoingZone.setVisibility(View.GONE);
                     }
                     if(inZoneArrayList.size() > 0){
                         llZoneConditionInzone.setVisibility(View.VISIBLE);
                         lvTitleConditionInzoneZone.setVisibility(View.VISIBLE);
                         itemRuleNotificationZoneConditionInzoneAdapter = new ItemRuleNotificationZoneConditionInzoneAdapter(context, inZoneArrayList, this, listGeozone);
                         lvTitleConditionInzoneZone.setAdapter(itemRuleNotificationZoneConditionInzoneAdapter);
                         ListViewHelper.getListViewSize(lvTitleConditionInzoneZone);
                     }else{
                         llZoneConditionInzone.setVisibility(View.GONE);
                         lvTitleConditionInzoneZone.setVisibility(View.GONE);
                     }
                     if(outofZoneArrayList.size() > 0){
                         llZoneConditionOutofzone.setVisibility(View.VISIBLE);
                         lvTitleConditionOutofzoneZone.setVisibility(View.VISIBLE);
                         itemRuleNotificationZoneConditionOutofzoneAdapter = new ItemRuleNotificationZoneConditionOutofzoneAdapter(context, outofZoneArrayList, this, listGeozone);
                         lvTitleConditionOutofzoneZone.setAdapter(itemRuleNotificationZoneConditionOutofzoneAdapter);
                         ListViewHelper.getListViewSize(lvTitleConditionOutofzoneZone);
                     }else{
                         llZoneConditionOutofzone.setVisibility(View.GONE);
                         lvTitleConditionOutofzoneZone.setVisibility(View.GONE);
                     }


            }else{
                // With no zone conditions at all, the section titles are hidden as well as the
                // lists and containers.
                llZoneConditionIncoming.setVisibility(View.GONE);
                titleConditionIncomingZone.setVisibility(View.GONE);
                lvTitleConditionIncomingZone.setVisibility(View.GONE);
                llZoneConditionOutgoing.setVisibility(View.GONE);
                titleConditionOutgoingZone.setVisibility(View.GONE);
                lvTitleConditionOutgoingZone.setVisibility(View.GONE);
                llZoneConditionInzone.setVisibility(View.GONE);
                titleConditionOutgoingInzoneZone.setVisibility(View.GONE);
                lvTitleConditionInzoneZone.setVisibility(View.GONE);
                llZoneConditionOutofzone.setVisibility(View.GONE);
                titleConditionoutofzone_zone.setVisibility(View.GONE);
                lvTitleConditionOutofzoneZone.setVisibility(View.GONE);
            }
        }
        if(rule.getDataAbsenceConditions() != null) {
            if ( rule.getDataAbsenceConditions().size() > 0) {
                llDataAbsenceCondition.setVisibility(View.VISIBLE);
                lvTitleConditionDataAbsence.setVisibility(View.VISIBLE);
                itemRuleNotificationDatAbsenceConditionAdapter = new ItemRuleNotificationDatAbsenceConditionAdapter(context, (ArrayList<Rule.DataAbsenceCondition>) rule.getDataAbsenceConditions(), this);
                lvTitleConditionDataAbsence.setAdapter(itemRuleNotificationDatAbsenceConditionAdapter);
                ListViewHelper.getListViewSize(lvTitleConditionDataAbsence);
            } else {
                llDataAbsenceCondition.setVisibility(View.GONE);
                lvTitleConditionDataAbsence.setVisibility(View.GONE);
            }
        }
        if( rule.getPositionAbsenceConditions() != null) {
            if ( rule.getPositionAbsenceConditions().size() > 0) {
                lvTitleConditionPositionAbsence.setVisibility(View.VISIBLE);
                llPositionAbsenceCondition.setVisibility(View.VISIBLE);
                itemRuleNotificationPositionAbsenceConditionAdapter = new ItemRuleNotificationPositionAbsenceConditionAdapter(context, (ArrayList<Rule.PositionAbsenceCondition>) rule.getPositionAbsenceConditions(), this);
                lvTitleConditionPositionAbsence.setAdapter(itemRuleNotificationPositionAbsenceConditionAdapter);
                ListViewHelper.getListViewSize(lvTitleConditionPositionAbsence);
            } else {
                lvTitleConditionPositionAbsence.setVisibility(View.GONE);
                llPositionAbsenceCondition.setVisibility(View.GONE);
            }
        }
        // Only subscription 0 drives the recipient lists and both switches; any later
        // subscriptions are not shown.
        if(rule.getSubscriptions() != null){
            if(rule.getSubscriptions().size() > 0){
                if(rule.getSubscriptions().get(0).getPhones() != null) {
                    if (rule.getSubscriptions().get(0).getPhones().size() > 0) {
                        lvObjectsToSendPhone.setVisibility(View.VISIBLE);
                        // The phone and e-mail adapters receive the whole subscription list, not
                        // just the phone or e-mail strings.
                        itemRuleNotificationPhoneConditionAdapter = new ItemRuleNotificationPhoneConditionAdapter(context, (ArrayList<Rule.Subscription>) rule.getSubscriptions(), this);
                        lvObjectsToSendPhone.setAdapter(itemRuleNotificationPhoneConditionAdapter);
                        ListViewHelper.getListViewSize(lvObjectsToSendPhone);
                    } else {
                        lvObjectsToSendPhone.setVisibility(View.GONE);
                    }
                }

                if(rule.getSubscriptions().get(0).getEmails() != null) {
                    if (rule.getSubscriptions().get(0).getEmails().size() > 0) {
                        lvObjectsToSendEmail.setVisibility(View.VISIBLE);
                        itemRuleNotificationEmailConditionAdapter = new ItemRuleNotificationEmailConditionAdapter(context, (ArrayList<Rule.Subscription>) rule.getSubscriptions(), this);
                        lvObjectsToSendEmail.setAdapter(itemRuleNotificationEmailConditionAdapter);
                        ListViewHelper.getListViewSize(lvObjectsToSendEmail);
                    } else {
                        lvObjectsToSendEmail.setVisibility(View.GONE);
                    }
                }
                // Setting the switches fires their listeners, which write the same value back to
                // subscription 0 of mSelectedRule.
                if(rule.getSubscriptions().get(0).isToAppClient()){
                    swSendToApp.setChecked(true);
                }else{
                    swSendToApp.setChecked(false);
                }

                if(rule.getSubscriptions().get(0).isToOwnPhone()){
                    swSendToUserPhone.setChecked(true);
                }else{
                    swSendToUserPhone.setChecked(false);
                }


            }
        }
    }

    /**
     * Final step after a save: ends wait mode, hides the activity's information message and opens
     * the rule list for this vehicle.
     */
    private void getBackToListRules(){
        stopWaitMode();
        i_show_informationBlock.hideMessage();
        getBackRuleNotificationListFragment(VehicleId);

    }

    /**
     * Starts loading geozones from the local database through the activity; the presenter's
     * Geozone notification in update() follows.
     */
    private void loaderGeozone(){
        i_createLoaders.loaderStart_downloadFromLocalDbGeozone();
    }

    /**
     * First step of saving: the full rule JSON goes to the activity's loader under
     * NUMBER_RULE_FOR_UPDATE. The screen then waits for the presenter's
     * "idsetruleresultfromserver" notification.
     */
    private void saveRule()
    {
        // Without a rule no notification will come to end the wait mode begun by the toolbar's
        // complete button, so it is ended here.
        if(mSelectedRule == null) { stopWaitMode(); return; }
        Bundle bundle = new Bundle();

            bundle.putString(UIConstantsVariables.NUMBER_RULE_FOR_UPDATE, mSelectedRule.getAsJsonString());
            i_createLoaders.loaderStart_setRuleNotificationToServer(bundle);

    }

    /**
     * Called by the sensor row adapter with the condition of the tapped row. The adapter was given
     * the list from getSensorConditions, and the item is removed from the list that same getter
     * returns before the adapter is told to redraw. An empty list hides the section. The adapter
     * must already exist, so updateViewScreen must have shown this section first.
     */
    public void removeItemSensorCondition(Rule.SensorCondition sensorCondition){
        mSelectedRule.getSensorConditions().remove(sensorCondition);
        itemRuleNotificationSensorConditionAdapter.notifyDataSetChanged();

        if(mSelectedRule.getSensorConditions().size() <= 0){
            llSensorCondition.setVisibility(View.GONE);
        }else{
            ListViewHelper.getListViewSize(lvTitleConditionSensor);
        }

    }

    /**
     * Clears the start-of-motion flag in the rule and hides its list; the flag is a single value,
     * so nothing else needs removing.
     */
    public void removeItemStartMotionCondition(){
        mSelectedRule.setMotionStart(false);
        itemRuleNotificationStartMotionConditionAdapter.notifyDataSetChanged();
        lvStartMotion.setVisibility(View.GONE);
    }

    /**
     * Same pattern as sensor removal, for speed conditions.
     */
    public void removeItemSpeedCondition(Rule.SpeedCondition speedCondition){
        mSelectedRule.getSpeedConditions().remove(speedCondition);
        itemRuleNotificationSpeedConditionAdapter.notifyDataSetChanged();

        if(mSelectedRule.getSpeedConditions().size() <= 0){
            llSpeedCondition.setVisibility(View.GONE);
        }else{
            ListViewHelper.getListViewSize(lvTitleConditionSpeed);
        }
    }

    /**
     * Same pattern as sensor removal, for time conditions.
     */
    public void  removeItemTimeCondition(Rule.TimeCondition timeCondition){
        mSelectedRule.getTimeConditions().remove(timeCondition);
        itemRuleNotificationTimeConditionAdapter.notifyDataSetChanged();
        if(mSelectedRule.getTimeConditions().size() <= 0){
            llTimeCondition.setVisibility(View.GONE);
        }else{
            ListViewHelper.getListViewSize(lvTitleConditionTime);
        }
    }

    /**
     * Zone adapters hold the split list, not the rule's list, so after removing from the rule the
     * incoming list is rebuilt and a new adapter is set. For example, [INCOMING a, OUTGOING b,
     * INCOMING c] minus a leaves [b, c], and the incoming list becomes [c]. If the rebuilt list is
     * empty, the section container is hidden.
     */
    public void removeItemZoneIncomingCondition(Rule.ZoneCondition zoneCondition) {
        mSelectedRule.getZoneConditions().remove(zoneCondition);
        incomingZoneArrayList.clear();
        for(int i=0; i< mSelectedRule.getZoneConditions().size(); i++){
            if(mSelectedRule.getZoneConditions().get(i).getEventType().equals(Rule.ZoneCondition.INCOMING)) {
                incomingZoneArrayList.add(mSelectedRule.getZoneConditions().get(i));
            }
        }
        if(incomingZoneArrayList.size() > 0) {
            itemRuleNotificationZoneConditionIncomingAdapter = new ItemRuleNotificationZoneConditionIncomingAdapter(context, incomingZoneArrayList, this, listGeozone);
            lvTitleConditionIncomingZone.setAdapter(itemRuleNotificationZoneConditionIncomingAdapter);
            ListViewHelper.getListViewSize(lvTitleConditionIncomingZone);
        }else{
            llZoneConditionIncoming.setVisibility(View.GONE);
        }
    }

    /**
     * Same rebuild as the incoming case, keeping only IN_ZONE conditions.
     */
    public void removeItemZoneInzoneCondition(Rule.ZoneCondition zoneCondition){
        mSelectedRule.getZoneConditions().remove(zoneCondition);
        inZoneArrayList.clear();
        for(int i=0; i< mSelectedRule.getZoneConditions().size(); i++){
            if(mSelectedRule.getZoneConditions().get(i).getEventType().equals(Rule.ZoneCondition.IN_ZONE)) {
                inZoneArrayList.add(mSelectedRule.getZoneConditions().get(i));
            }
        }
        if(inZoneArrayList.size() > 0) {
            itemRuleNotificationZoneConditionInzoneAdapter = new ItemRuleNotificationZoneConditionInzoneAdapter(context, inZoneArrayList, this, listGeozone);
            lvTitleConditionInzoneZone.setAdapter(itemRuleNotificationZoneConditionInzoneAdapter);
            ListViewHelper.getListViewSize(lvTitleConditionInzoneZone);
        }else{
            llZoneConditionInzone.setVisibility(View.GONE);
        }

    }

    /**
     * Same rebuild as the incoming case, keeping only OUTGOING conditions.
     */
    public void removeItemZoneOutgoingCondition(Rule.ZoneCondition zoneCondition){
        mSelectedRule.getZoneConditions().remove(zoneCondition);
        outgoingZoneArrayList.clear();
        for(int i=0; i< mSelectedRule.getZoneConditions().size(); i++){
            if(mSelectedRule.getZoneConditions().get(i).getEventType().equals(Rule.ZoneCondition.OUTGOING)) {
                outgoingZoneArrayList.add(mSelectedRule.getZoneConditions().get(i));
            }
        }
        if(outgoingZoneArrayList.size() > 0) {
            itemRuleNotificationZoneConditionOutgoingAdapter = new ItemRuleNotificationZoneConditionOutgoingAdapter(context, outgoingZoneArrayList, this, listGeozone);
            lvTitleConditionOutgoingZone.setAdapter(itemRuleNotificationZoneConditionOutgoingAdapter);
            ListViewHelper.getListViewSize(lvTitleConditionOutgoingZone);
        }else{
            llZoneConditionOutgoing.setVisibility(View.GONE);
        }
    }

    /**
     * Same rebuild as the incoming case, keeping only OUT_OF_ZONE conditions.
     */
    public void removeItemZoneOutofzoneCondition(Rule.ZoneCondition zoneCondition){
        mSelectedRule.getZoneConditions().remove(zoneCondition);
        outofZoneArrayList.clear();
        for(int i=0; i< mSelectedRule.getZoneConditions().size(); i++){
            if(mSelectedRule.getZoneConditions().get(i).getEventType().equals(Rule.ZoneCondition.OUT_OF_ZONE)) {
                outofZoneArrayList.add(mSelectedRule.getZoneConditions().get(i));
            }
        }
        if(outofZoneArrayList.size() > 0) {
            itemRuleNotificationZoneConditionOutofzoneAdapter = new ItemRuleNotificationZoneConditionOutofzoneAdapter(context, outofZoneArrayList, this, listGeozone);
            lvTitleConditionOutofzoneZone.setAdapter(itemRuleNotificationZoneConditionOutofzoneAdapter);
            ListViewHelper.getListViewSize(lvTitleConditionOutofzoneZone);
        }else{
            llZoneConditionOutofzone.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as sensor removal, for data-absence conditions.
     */
    public void removeItemDataAbsenceCondition(Rule.DataAbsenceCondition dataAbsenceCondition){
        mSelectedRule.getDataAbsenceConditions().remove(dataAbsenceCondition);
        itemRuleNotificationDatAbsenceConditionAdapter.notifyDataSetChanged();
        if(mSelectedRule.getDataAbsenceConditions().size() <= 0){
            llDataAbsenceCondition.setVisibility(View.GONE);
        }else{
            ListViewHelper.getListViewSize(lvTitleConditionDataAbsence);
        }

    }

    /**
     * Same pattern as sensor removal, for position-absence conditions.
     */
    public void removeItemPositionAbsenceCondition(Rule.PositionAbsenceCondition positionAbsenceCondition){
        mSelectedRule.getPositionAbsenceConditions().remove(positionAbsenceCondition);
        itemRuleNotificationPositionAbsenceConditionAdapter.notifyDataSetChanged();
        if(mSelectedRule.getPositionAbsenceConditions().size() <= 0){
            llPositionAbsenceCondition.setVisibility(View.GONE);
        }else{
            ListViewHelper.getListViewSize(lvTitleConditionPositionAbsence);
        }
    }

    /**
     * Removes the first phone equal to the given string from subscription 0; for example, ["a",
     * "b", "a"] minus "a" leaves ["b", "a"]. An empty list hides the phone list, otherwise the
     * adapter redraws.
     */
    public void removePhoneFromRule(String phone){
        mSelectedRule.getSubscriptions().get(0).getPhones().remove(phone);
        if(mSelectedRule.getSubscriptions().get(0).getPhones().size() < 1){
            lvObjectsToSendPhone.setVisibility(View.GONE);
        }else{
            itemRuleNotificationPhoneConditionAdapter.notifyDataSetChanged();
            ListViewHelper.getListViewSize(lvObjectsToSendPhone);
        }
    }

    /**
     * Same as phone removal, for the e-mail list of subscription 0.
     */
    public void removeEmailFromRule(String email){
        mSelectedRule.getSubscriptions().get(0).getEmails().remove(email);
        if(mSelectedRule.getSubscriptions().get(0).getEmails().size() < 1){
            lvObjectsToSendEmail.setVisibility(View.GONE);
        }else{
            itemRuleNotificationEmailConditionAdapter.notifyDataSetChanged();
            ListViewHelper.getListViewSize(lvObjectsToSendEmail);
        }
    }
}
