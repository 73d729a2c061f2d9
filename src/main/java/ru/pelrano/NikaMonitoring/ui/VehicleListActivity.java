/*
 * Shows the vehicle list screen: when NikaApplication.isMtsVersion() is false, as two action-bar
 * tabs that switch between a vehicle list and a geozone list, and otherwise as a single vehicle
 * list fragment. An ApiServiceConnection is bound from onStart to onStop. It asks for loadFriends
 * at once when the service connects, and again after LOAD_FRIENDS_DELAY when a connection attempt
 * fails. Picking the geozone entity in the new-entity dialog stores Add as the geozone mode and
 * closes the screen.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;

import ru.pelrano.NikaMonitoring.ApiServiceConnection;
import ru.pelrano.NikaMonitoring.AppSettings;
import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.ui.fragments.GeozoneListFragment;
import ru.pelrano.NikaMonitoring.ui.fragments.VehicleListFragment;
import ru.pelrano.NikaMonitoring.ui.fragments.dialogs.NewEntityDialog;
import ru.pelrano.NikaMonitoring.util.Utils;

public class VehicleListActivity extends BaseActivity implements NewEntityDialog.EntityListener, ActionBar.TabListener {

    /**
     * Delay passed to loadFriends after a failed connection: 10 * 1000 = 10000. The first load
     * after connecting passes 0.
     */
    private static final int LOAD_FRIENDS_DELAY = 10 * 1000;

    private static final String SELECTED_TAB = "selected_tab";

    /**
     * Created lazily by getApiServiceConnection and then reused, so onStart and onStop bind and
     * unbind the same instance.
     */
    private ApiServiceConnection mApiServiceConnection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_vehicle_list);
        actionBarWithBackButton(true);

        // In tab mode the fragments are installed by onTabSelected; in the other mode the vehicle
        // list is placed directly.
        if (!NikaApplication.getInstance().isMtsVersion()) {
            prepareTabs();
        } else {
            showVehicleListFragment();
        }
    }

    private void showVehicleListFragment() {
        // An existing fragment is looked up by tag first, so a recreated activity reuses the
        // instance the fragment manager restored instead of creating another.
        VehicleListFragment vehicleListFragment = (VehicleListFragment) getSupportFragmentManager().findFragmentByTag(
                "vehicle_list_fragment");
        if (vehicleListFragment == null)
            vehicleListFragment = new VehicleListFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(android.R.id.content, vehicleListFragment, "vehicle_list_fragment");
        transaction.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding here and unbinding in onStop keeps the service attached only while the screen is
        // visible. The first call also creates the connection.
        getApiServiceConnection().bindService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mApiServiceConnection != null) {
            getApiServiceConnection().unbindService();
        }
    }

    private void prepareTabs() {
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        ActionBar.Tab tab = getSupportActionBar().newTab();
        tab.setText(getString(R.string.vehicles));
        tab.setTabListener(this);
        // Adding the first tab as selected fires onTabSelected for position 0, which shows the
        // vehicle list. Tab positions 0 and 1 must match the switch in onTabSelected.
        getSupportActionBar().addTab(tab, 0, true);

        tab = getSupportActionBar().newTab();
        tab.setText("Геозоны");
        tab.setTabListener(this);
        getSupportActionBar().addTab(tab, 1, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The action bar's home button closes this screen.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private ApiServiceConnection getApiServiceConnection() {
        if (mApiServiceConnection != null)
            return mApiServiceConnection;
        // The overrides call getApiServiceConnection, which returns this same cached instance once
        // it is assigned below.
        mApiServiceConnection = new ApiServiceConnection(this) {
            @Override
            public void onServiceConnected() {
                super.onServiceConnected();
                // Friends are loaded as soon as the service connects, with no delay.
                getApiServiceConnection().loadFriends(0);
            }

            @Override
            public void onConnectionFailed(Message msg) {
                // A failed connection schedules the same load again after LOAD_FRIENDS_DELAY.
                getApiServiceConnection().loadFriends(LOAD_FRIENDS_DELAY);
            }
        };
        return mApiServiceConnection;
    }

    @Override
    public void onEntitySelected(NewEntityDialog.Entity entity) {
        // Only the geozone entity is handled; any other entity leaves the screen open.
        switch (entity) {
            case geozone:
                AppSettings.setGeozoneMode(this, AppSettings.GeozoneMode.Add);
                finish();
                break;
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        Log.d(Utils.getMethodName(), "bar selected " + tab.getText());
        Fragment fragment;
        // A new fragment is created on every selection and put into the transaction the action bar
        // supplies, which the action bar commits. Positions other than 0 and 1 throw
        // IllegalStateException.
        switch (tab.getPosition()) {
            case 0:
                fragment = new VehicleListFragment();
                fragmentTransaction.replace(android.R.id.content, fragment);
                break;
            case 1:
                fragment = new GeozoneListFragment();
                fragmentTransaction.replace(android.R.id.content, fragment);
                break;
            default:
                throw new IllegalStateException("Illegal tab position " + tab.getPosition());
        }

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }
}
