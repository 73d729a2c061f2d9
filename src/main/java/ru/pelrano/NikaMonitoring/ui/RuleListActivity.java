/*
 * Shows the rules cached for one vehicle in a list and lets the user add, edit, switch on or off,
 * or delete them. A service connection is bound while the activity is in the foreground. Each
 * successful rules load redraws the list from the cache and asks for another load with 30000. A
 * failed connection shows the alert menu item and asks again with 10000. Switching and deleting
 * run through loaders 18 and 19; a true result starts an immediate reload, while false or an API
 * error shows a toast and redraws the cached list.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import ru.pelrano.NikaMonitoring.ApiServiceConnection;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.controller.BaseLoader;
import ru.pelrano.NikaMonitoring.models.Cache;
import ru.pelrano.NikaMonitoring.models.Rule;
import ru.pelrano.NikaMonitoring.models.SensorInfo;
import ru.pelrano.NikaMonitoring.models.ServerContact;
import ru.pelrano.NikaMonitoring.ui.fragments.DeleteRuleLoader;
import ru.pelrano.NikaMonitoring.ui.fragments.SetRuleLoader;
import ru.pelrano.NikaMonitoring.ui.fragments.dialogs.CustomDialog;
import ru.pelrano.NikaMonitoring.util.Utils;

public class RuleListActivity extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks, RuleListAdapter.RuleListListener {

    private ApiServiceConnection mApiServiceConnection;

    /**
     * Taken from the "vehicle_id" extra, or -1 when it is absent. It is both the cache key and the
     * id passed to every loadRules call.
     */
    private int mVehicleId;

    //data
    private List<Rule>                       mRules;
    private Map<String, SensorInfo>          mSensorsInfo;
    /**
     * Read only when the cached rule list is non-empty, and always handed to the adapter together
     * with mRules.
     */
    private Map<Integer, ServerContact>      mServerContacts;

    //view
    private RecyclerView      rv;
    private View              emptyView;
    private RuleListAdapter   ruleListAdapter;
    /**
     * Stays null until onCreateOptionsMenu runs, so the service callbacks check it before changing
     * its visibility.
     */
    private MenuItem          mItemAlert;

    //Messages
    private String mAlertMessage;

    /**
     * Set only when a switch or delete succeeds, so that the next load result is known to follow a
     * user action. A failure in that state also shows the not-connected toast. The first result
     * that sees the flag clears it.
     */
    private boolean needStopProgressBar = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_rule_list);

        actionBarWithBackButton(true);
        prepareViews();

        mVehicleId = getIntent().getIntExtra("vehicle_id", -1);

        mApiServiceConnection = createApiServiceConnection();

        LinearLayoutManager  llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);

        // Reading the cache before any load lets earlier stored rules appear at once; the progress
        // dialog is shown only when nothing is cached.
        updateData();

        if (mRules == null || mRules.size() == 0){
            showProgressDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding here and unbinding in onPause keeps the chain of repeated loads limited to the
        // time the activity is visible.
        mApiServiceConnection.bindService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mApiServiceConnection != null) {
            mApiServiceConnection.unbindService();
        }
    }

    //---------   data
    private void updateData() {
        // An empty or null list shows the empty view and leaves the adapter untouched. Otherwise
        // the adapter is created once and then refilled through setData and notifyDataSetChanged.
        mRules = Cache.getRuleListFromCache(getContentResolver(), mVehicleId);

        if (mRules == null ||  mRules.size() == 0){
            rv.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            rv.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            mSensorsInfo = Cache.getSensorsInfoFromCache(getContentResolver(), mVehicleId);
            mServerContacts = Cache.getServerContactsFromCache(getContentResolver(), mVehicleId);

            if (ruleListAdapter != null) {
                ruleListAdapter.setData((List<Rule>) mRules, mSensorsInfo, mServerContacts, this);
                ruleListAdapter.notifyDataSetChanged();
            } else {
                ruleListAdapter = new RuleListAdapter((List<Rule>) mRules, mSensorsInfo, mServerContacts, this);
                rv.setAdapter(ruleListAdapter);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()){
            case R.id.edit:
                Intent intent = new Intent(this, RuleActivity.class);
                intent.putExtra("vehicle_id", mVehicleId);
                // The clicked view's tag must hold a Long rule id; the cast unboxes it, so a null
                // or non-Long tag throws.
                intent.putExtra(Rule.BUNDLE_RULE_ID, (long)v.getTag());
                startActivity(intent);
                break;
            case R.id.delete_btn:
                CustomDialog.OnClickListener listener = new CustomDialog.OnClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                // The tag is read when the user confirms, through the captured
                                // final view, not when the dialog is built.
                                long ruleId = (long) v.getTag();
                                Bundle bundle = new Bundle();
                                bundle.putLong("ruleId", ruleId);
                                // restartLoader replaces any earlier loader 19, so a second delete
                                // runs with its new rule id instead of reusing the old result.
                                getSupportLoaderManager().restartLoader(19, bundle, RuleListActivity.this);
                                dialog.dismiss();
                                break;
                        }
                    }
                };

                CustomDialog d = UiUtil.createCustomDialog(this);
                d.setPositiveButton(getString(R.string.delete), listener);
                d.setNegativeButton(getString(R.string.cancel), listener);
                d.setNegativeButtonVisible(true);
                d.setMessage(getString(R.string.delete_rule));

                d.show(getSupportFragmentManager(), "custom_dialog_fragment");
                break;
        }
    }

    private ApiServiceConnection createApiServiceConnection() {
        return new ApiServiceConnection(this) {
            public void onServiceConnected() {
                super.onServiceConnected();
                // Requests the first load as soon as the service connects.
                loadRules(0, "Vehicle", mVehicleId);
            }

            public void onConnectionFailed(Message msg) {
                //--------Alert
                hideProgressDialog();
                if (mItemAlert != null)
                    mItemAlert.setVisible(true);
                // msg.arg1 is treated as a string resource id; the text is kept for the alert menu
                // item.
                mAlertMessage = getString(msg.arg1);
                if (needStopProgressBar){
                    needStopProgressBar = false;
                    hideProgressDialog();
                    Toast.makeText(RuleListActivity.this, getString(R.string.message_not_connected), Toast.LENGTH_LONG).show();
                }

                // Every callback requests exactly one further load, so the cycle keeps going while
                // the service is bound.
                loadRules(10000, "Vehicle", mVehicleId);
            }

            public void onRulesLoaded(Message msg) {
                super.onRulesLoaded(msg);
                hideProgressDialog();

                if (mItemAlert != null)
                    mItemAlert.setVisible(false);

                // Redraws from the cache after super.onRulesLoaded has handled the message.
                updateData();
                if (needStopProgressBar){
                    needStopProgressBar = false;
                    hideProgressDialog();
                }

                loadRules(30000, "Vehicle", mVehicleId);
            }
        };
    }

    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        // Returns null for any id other than 18 or 19.
        BaseLoader w = null;
        switch (id) {
            case 18:
                String sRule = bundle.getString("rule");
                w = new SetRuleLoader(this, sRule);
                break;
            case 19:
                long ruleId = bundle.getLong("ruleId");
                // The delete progress dialog is shown here. The switch dialog is shown in
                // onRuleChanged instead.
                showProgressDialog(getString(R.string.deleting_rule_ddd));
                w = new DeleteRuleLoader(this, ruleId);
                break;
            default:
        }
        return w;
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        // Both loaders yield an AsyncResult<Boolean> and are handled the same way.
        switch (loader.getId()) {
            case 18:
                handleRuleResultData(o);
                break;
            case 19:
                handleRuleResultData(o);
                break;
            default:
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * On true, the progress dialog stays up until the reload result hides it. On false or an API
     * error, updateData redraws the cached rules, so the list goes back to the state stored in the
     * cache. If both data and exception are null, nothing happens and the dialog stays shown.
     */
    private void handleRuleResultData(Object o) {
        AsyncResult<Boolean> result = (AsyncResult<Boolean>) o;
        if (result.getData() != null) {
            if (result.getData().booleanValue()) {
                needStopProgressBar = true;
                mApiServiceConnection.loadRules(0, "Vehicle", mVehicleId);
            } else {
                hideProgressDialog();
                Toast.makeText(
                    RuleListActivity.this,
                    "Управление правилами для этого объекта или для текущего пользователя запрещено",
                    Toast.LENGTH_LONG).show();
                updateData();
            }
        } else if (result.getApiException() != null) {
            hideProgressDialog();
            Toast.makeText(RuleListActivity.this, getString(result.getApiException().getMessageResourceId()), Toast.LENGTH_LONG).show();
            updateData();
        }
    }

    private void prepareViews(){
        rv = (RecyclerView) findViewById(R.id.tracker_type_list);
        emptyView = findViewById(R.id.empty_view);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rule_list, menu);

        mItemAlert = menu.findItem(R.id.action_alert);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_alert:
                // The message exists only after a connection failure, so the item does nothing
                // before one.
                if (mAlertMessage != null && !mAlertMessage.isEmpty())
                    Utils.createSimpleAlertBuilder(this, mAlertMessage).show();
                break;
            case R.id.action_add:
                Intent intent = new Intent(this, RuleActivity.class);
                intent.putExtra("vehicle_id", mVehicleId);
                startActivity(intent);
                break;
        }
        // Returns true for every item, including ones not handled above.
        return true;
    }

    @Override
    public void onRuleChanged(Rule rule) {
        Bundle bundle = new Bundle();
        // The rule travels to SetRuleLoader as a JSON string in the bundle under "rule".
        bundle.putString("rule", rule.getAsJsonString());
        showProgressDialog(rule.isEnabled() ? getString(R.string.rule_is_turning_on_ddd) : getString(R.string.rule_is_turning_off_ddd));
        // restartLoader makes each toggle start a fresh loader 18 rather than reuse an earlier
        // result.
        getSupportLoaderManager().restartLoader(18, bundle, this);
    }
}
