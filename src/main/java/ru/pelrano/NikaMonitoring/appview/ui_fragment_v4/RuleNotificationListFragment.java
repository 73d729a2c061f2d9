/*
 * Shows the notification rules of one vehicle and lets the user add, edit, switch on or off, and
 * delete them. The vehicle id comes from the fragment arguments and is stored in the
 * GeneralPresenter singleton. The list is filled from the presenter's cached rules on start and
 * again whenever the presenter reports that rules were downloaded. Navigation and server work go
 * to the host activity, which must implement I_CallAppFragments and I_CreateLoaders. Results come
 * back through update() while the fragment is observing between onStart and onStop.
 */
package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.adapters.RuleNotificationPackage.RuleNotificationListAdapter;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.GeneralPresenter;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CallAppFragments;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CreateLoaders;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.model_db.Geozone;
import ru.pelrano.NikaMonitoring.model.models.Rule;

/**
 * Acts as its own click listener, presenter observer and card-action listener for the rule
 * adapter.
 */
public class RuleNotificationListFragment extends BaseCustomFragment implements View.OnClickListener,
        Observer, RuleNotificationListAdapter.OnCardClickListner {

    private I_CallAppFragments appFragmentChange;
    private I_CreateLoaders i_createLoaders;

    private Button btnAddRuleNotification;
    private ImageView btnBack;

    /**
     * Номер номер Id ТС для которого открывается фрагмент
     */
    private int VehicleId = -1;
    /**
     * Caller-type number read from the arguments, or -1 when absent; it is passed on unchanged
     * when opening the add-rule screen.
     */
    private int number_fragment_call_from;
    /**
     * The original arguments bundle, handed back as-is when returning to the vehicle details
     * screen.
     */
    private Bundle incomeBundle;
    Activity activity;

    private Bundle bundleFragmentVehicle;
    /**
     * Application context, used for resources and the adapter; dialogs use getActivity() instead,
     * because an alert dialog needs an activity context.
     */
    private Context context;

    /***Relative разметка для кнопок Добавить Правило и управления через botttom меню*/
    private RelativeLayout rlBlockButtons;

    /*** Блок для размещения списка правил*/
    private LinearLayout llBlockListRule;

    /** Переменная для размещения расставников в списке правил*/
    private RecyclerView recycleViewRuleNotification;

    /*** Сообщение об отсутствии данных*/
    private TextView emptyView;

    private RelativeLayout rlBlockManageTitle;

    /**
     * Geozones handed to each new adapter; refreshed when the presenter announces a Geozone
     * change.
     */
    private ArrayList<Geozone> listGeozone;
    /**
     * Rules currently shown; the card callbacks search this list by rule id.
     */
    private ArrayList<Rule> mRules;


    /**
     * Both attach callbacks funnel into onAttachToContext.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        // On API 23 and later the framework attaches through onAttach(Context), which already ran
        // the helper, so this check keeps it from running twice; below 23 only this callback is
        // called.
        if (Build.VERSION.SDK_INT < 23) {
            onAttachToContext(activity);
        }
    }

    /**
     * The casts throw ClassCastException if the host activity does not implement both interfaces.
     */
    protected void onAttachToContext(Context context) {
        activity = (Activity) context;
        appFragmentChange = (I_CallAppFragments) activity;
        i_createLoaders = (I_CreateLoaders) activity;
    }

    /**
     * Builds the view, sets up the toolbar for this screen and reads the vehicle id; it does not
     * fill the list, which happens in onStart.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        /** Заполнение сообщения из Аргументов*/
        incomeBundle = getArguments();

        view = inflater.inflate(R.layout.fragment_rule_list_notification, container, false);
        listGeozone = new ArrayList<>();
        listGeozone = GeneralPresenter.getInstanceGeneralPresenter().getListGeozones();

        prepareWaitModeRelativeLayout(view);

        /** Инициализация ToolbarButtonSettings для данного фрагмента*/
        ToolbarButtonSettings.getInstance().setToolbarRuleNotificationListFragment();

        // The application context outlives the activity, so holding it in a field does not keep
        // the activity alive.
        context = NikaApplication.getInstance().getApplicationContext();
        emptyView = (TextView) view.findViewById(R.id.empty_view);

        btnBack = (ImageView) view.findViewById(R.id.btn_back);
        btnBack.setVisibility(View.GONE);
        rlBlockManageTitle = (RelativeLayout) view.findViewById(R.id.rl_block_manage_title);
        rlBlockManageTitle.setVisibility(View.GONE);

        String title = context.getResources().getString(R.string.title_rule_list_notification);
        ToolbarButtonSettings.getInstance().setToolbarRuleNotificationListFragment();

        ToolbarButtonSettings.getInstance().getTextViewTitleTextToolbar().setText(title);
        // The toolbar back button returns to the vehicle details screen.
        ToolbarButtonSettings.getInstance().getViewBtnBackLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVehicleFragment(VehicleId);
            }
        });
        ToolbarButtonSettings.getInstance().setTitleTextSetCenter();

        recycleViewRuleNotification = (RecyclerView) view.findViewById(R.id.recycleView_rule_notification);

        recycleViewRuleNotification.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recycleViewRuleNotification.setLayoutManager(mLayoutManager);

        btnAddRuleNotification = (Button) view.findViewById(R.id.btn_addRuleNotification);
        btnAddRuleNotification.setOnClickListener(this);

        rlBlockButtons = (RelativeLayout) view.findViewById(R.id.blockButtons);
        llBlockListRule = (LinearLayout) view.findViewById(R.id.ll_block_list_rule);


        bundleFragmentVehicle = getArguments();
        // Without arguments VehicleId stays -1, the map screen is opened instead, and onStart and
        // onStop skip observing.
        if (bundleFragmentVehicle != null) {

            /** Номер номер Id ТС для которого открывается фрагмент*/
            VehicleId = bundleFragmentVehicle.getInt("vehicle_id", -1);
            number_fragment_call_from = bundleFragmentVehicle.getInt("bundle_type_fragment_from", -1);

            // Later calls, such as the reload after a deletion, read the vehicle id back from the
            // presenter.
            GeneralPresenter.getInstanceGeneralPresenter().setSelectedVehicleId(VehicleId);
        } else {
            appFragmentChange.callOpenMapFragment(null);
        }


        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            btnAddRuleNotification.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            emptyView.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }
        return view;
    }

    /**
     * Records this screen as the last one opened, then starts observing and shows the cached rules
     * at once.
     */
    @Override
    public void onStart() {
        super.onStart();
        UIConstantsVariables.keyLastFragment = UIConstantsVariables.FragmentOpened_RuleNotificationListFragment;

        if (VehicleId < 0) {
            return;
        }
        GeneralPresenter.getInstanceGeneralPresenter().addObserver(this);
        fillListViewWithRules();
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
        // Uses the same VehicleId test as onStart, so an observer is removed only if it was added.
        if (VehicleId >= 0) {
            GeneralPresenter.getInstanceGeneralPresenter().deleteObserver(this);
        }

    }

    /**
     * The back case matches the in-layout back button, which is hidden here; the toolbar button
     * has its own listener.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_addRuleNotification: {
                getRuleNotificationFragment(VehicleId);
                break;
            }
            case R.id.btn_back:
                getVehicleFragment(VehicleId);
                break;

        }
    }

    /**
     * Opens the rule editor with only the vehicle id and caller type; unlike the edit path, no
     * rule JSON or rule id is put in the bundle.
     */
    private void getRuleNotificationFragment(int vehicleId) {
        Bundle bundle = new Bundle();
        bundle.putInt("vehicle_id", vehicleId);
        bundle.putInt("bundle_type_fragment_from", number_fragment_call_from);
        appFragmentChange.callOpenRuleNotificationFragment(bundle);
    }

    /**
     * Switches the toolbar back to the vehicle layout before asking the activity to return with
     * the original arguments.
     */
    private void getVehicleFragment(int vehicleId) {
        ToolbarButtonSettings toolbarButtonSettings = ToolbarButtonSettings.getInstance();
        toolbarButtonSettings.setToolbarVehicleFragment(ToolbarButtonSettings.getInstance().mapFragment);
        appFragmentChange.callBackToVehicleDetailsFragment(incomeBundle);
    }

    /**
     * Reads the presenter's current rules and either shows the empty message or binds a new
     * adapter; both branches leave the button block visible and end wait mode.
     */
    private void fillListViewWithRules() {
        mRules = GeneralPresenter.getInstanceGeneralPresenter().getRulesVehicle();

        // A null list is treated the same as an empty one.
        if (mRules == null || mRules.size() == 0) {
            llBlockListRule.setVisibility(View.GONE);
            rlBlockButtons.setVisibility((View.VISIBLE));
            emptyView.setVisibility(View.VISIBLE);
            stopWaitMode();

            return;
        }
        llBlockListRule.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        // A fresh adapter is made on each refill, so it always gets the current rule and geozone
        // lists.
        RuleNotificationListAdapter adapter = new RuleNotificationListAdapter(context, mRules, listGeozone);
        adapter.setOnCardClickListner(this);
        recycleViewRuleNotification.setAdapter(adapter);
        rlBlockButtons.setVisibility((View.VISIBLE));

        // Wait mode is stopped here when rules are shown; the empty branch stops it before
        // returning.
        stopWaitMode();
    }

    /**
     * Finds the rule by id and sends it to the editor as a JSON string together with its id.
     */
    @Override
    public void OnCardClickedEdit(long id, int position) {
        Bundle bundle = new Bundle();

        // Linear search by id; if no rule matches, the bundle carries the id but no rule JSON.
        for (int i = 0; i < mRules.size(); i++) {
            if (mRules.get(i).getId() == id) {
                Rule rule = mRules.get(i);
                String ruleStringFromListTEST = rule.getAsJsonString();
                bundle.putString(UIConstantsVariables.RULE_STRING_FROM_DIALOG_TO_FRAGMNET, ruleStringFromListTEST);
                break;
            }
        }
        bundle.putLong("identificator_rule", id);
        bundle.putInt("vehicle_id", position);
        appFragmentChange.callOpenRuleNotificationFragment(bundle);
    }

    /**
     * Asks for confirmation only when the id is found in the shown list.
     */
    @Override
    public void OnCardClickedDelete(long id, int position) {
        long idRule;
        for (int i = 0; i < mRules.size(); i++) {
            if (mRules.get(i).getId() == id) {
                idRule = mRules.get(i).getId();
                deleteRule(getActivity(), idRule);
                break;
            }
        }
    }

    @Override
    public void OnCardClicked(long id, int position) {
    }

    /**
     * Sends the matching rule, serialized as JSON, to the server through the activity's loader.
     */
    @Override
    public void OnCardSwitchClicked(long idRule, int idVehicle) {
        for (int i = 0; i < mRules.size(); i++) {
            if (mRules.get(i).getId() == idRule) {
                switchOnOffRule(mRules.get(i));
                break;
            }
        }
    }

    private void switchOnOffRule(Rule rule) {
        Bundle bundle = new Bundle();
        bundle.putString(UIConstantsVariables.NUMBER_RULE_FOR_UPDATE, rule.getAsJsonString());
        i_createLoaders.loaderStart_setRuleNotificationToServer(bundle);

    }

    /**
     * Shows a yes/no confirmation; only "yes" starts the deletion.
     */
    private void deleteRule(Context context, final long ruleID) {
        int sdk = Build.VERSION.SDK_INT;
        AlertDialog.Builder builder;
        // The Material alert theme exists only from Lollipop on, so older devices use the default
        // dialog theme.
        if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(context.getResources().getString(R.string.dialog_alert_title_delete_rule))
                .setMessage(context.getResources().getString((R.string.dialog_alert_text_message_rule)))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Wait mode stays on until the list is refilled: the delete result
                        // triggers a rule reload, and the download code then calls
                        // fillListViewWithRules, which stops it.
                        startWaitMode();
                        Bundle bundle = new Bundle();
                        bundle.putLong(UIConstantsVariables.NUMBER_RULE_FOR_DELETE, ruleID);
                        i_createLoaders.loaderStart_deleteRuleNotificationFromServer(bundle);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }

    /**
     * Receives presenter notifications and tells them apart by the type of the data object.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof GeneralPresenter) {
            if (data instanceof Integer) {
                // After a download finishes, the list is rebuilt from the presenter's rules.
                if (((Integer) data).intValue() == UIConstantsVariables.CODE_RULES_DOWNLOAD_FROM_SERVER) {
                    fillListViewWithRules();
                }
            } else if (data instanceof Geozone) {
                // Only the field is updated; the shown adapter keeps its old list until the next
                // refill.
                listGeozone = GeneralPresenter.getInstanceGeneralPresenter().getListGeozones();
            } else if (data instanceof String) {
                // A successful delete result starts a reload of the selected vehicle's rules,
                // which then arrives as the download code above.
                if (((String) data).equals("iddeleteruleresultfromserver")) {
                    i_createLoaders.loadRulesFromServer(GeneralPresenter.getInstanceGeneralPresenter().getSelectedVehicleId());
                }
            }
        }
    }
}
