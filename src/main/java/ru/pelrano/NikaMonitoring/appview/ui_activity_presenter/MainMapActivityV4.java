/*
 * Main map screen activity. On its first resume it opens the map fragment and copies the saved
 * last-fragment index from its private preferences into UIConstantsVariables.keyLastFragment. It
 * receives loader results through the finishLoaders callbacks and passes them on to the
 * GeneralPresenter singleton, to Account or to the current vehicle. It picks the tracking dialog
 * to show from TrackerSettings flags, and it wires the map refresh button to request a fresh
 * position for the selected vehicle. The shared static FRAGMENT_MAP_OPEN is set to 1 on create and
 * reset to 0 in onStop.
 */
package ru.pelrano.NikaMonitoring.appview.ui_activity_presenter;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import org.json.JSONObject;

import java.net.UnknownHostException;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.appview.ui.dialogs.CustomDialog;
import ru.pelrano.NikaMonitoring.appview.ui.dialogs.TrackedBySomebodyDialog;
import ru.pelrano.NikaMonitoring.appview.ui.fragments.StartTrackerDialogFragment;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_CommandVehicleMLPRefreshBtn;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.loader.AsyncResult;
import ru.pelrano.NikaMonitoring.controller.tracker.TrackerSettings;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.model.model_db.Geozone;
import ru.pelrano.NikaMonitoring.model.model_db.TrackerLogEntry;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;

public class MainMapActivityV4 extends BaseActivity implements I_ManageFragments, I_CommandVehicleMLPRefreshBtn, I_DialogFragmentActivity, I_CallAppFragments {

    /**
     * Holds the newest tracker log entry and is replaced each time a non-empty cursor arrives. It
     * stays null until the first such cursor.
     */
    private TrackerLogEntry mLastLogEntry;
    /**
     * Assigned in onStart by casting the inherited activity reference. The schedule dialog's
     * positive button uses it, so that dialog must not be shown before onStart has run.
     */
    private I_CallAppFragments appFragmentChange;
    private SharedPreferences sPref;
    /**
     * Makes onResume open the map and read the last-fragment index only once per activity
     * instance. A recreated instance starts with false again.
     */
    private boolean started = false;
    /**
     * Preferences key for the stored last-fragment index; this class only reads it.
     */
    private final String ID_LAST_FRAGMENT = "id_last_fragment";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_map_v4;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initWidget();
        UIConstantsVariables.FRAGMENT_MAP_OPEN = 1;
        UIConstantsVariables.SWITCH_BUTTON_MAP_ON_MENU_VEHICLE = 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The welcome dialog appears only when the stored flag is true or absent and Play services
        // are available. Because the default is true, a first launch shows it.
        if (AppSettings.getBooleanKey("welcome_dialog_show_next_time", true)
                && UiUtil.isGooglePlayServicesAvailable()) {
            UiUtil.showWelcomeDialog(this);
        }

        // Asks the presenter singleton to check for a running tracker, passing this activity.
        GeneralPresenter.getInstanceGeneralPresenter().checkOnRunningTracker(this);
        appFragmentChange = (I_CallAppFragments) activity;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Later resumes, such as a return from the background, skip this block, so the fragment
        // the user is on is not replaced by the map.
        if (!started) {
            // Null arguments open the plain map; showSelectedGeozone passes a Bundle instead.
            callOpenMapFragment(null);
            openLastFragmentAfterStart();
            started = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        UIConstantsVariables.FRAGMENT_MAP_OPEN = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads only the first row of the cursor, so an empty cursor leaves mLastLogEntry unchanged.
     * The data must be a Cursor or the cast throws.
     */
    @Override
    public void finishLoadersIdTrackersLogs(Object data) {
        Cursor cursor = (Cursor) data;
        if (cursor.moveToFirst()) {
            TrackerLogEntry logEntry = new TrackerLogEntry(cursor);
            if (mLastLogEntry != null) {
                /* Есть предыдущая запись */
                mLastLogEntry.equals(logEntry);
            }
            /* Кешируем последнюю запись */
            mLastLogEntry = logEntry;
        }
    }

    @Override
    public void finishLoadersVehiclesTable(Object data) {

        if(data == null || ((Cursor) data).getCount() <= 0){

        }
    }

    @Override
    public void finishLoadersIdAddress(Object data) {
        handleAddressData(data);
        GeneralPresenter.getInstanceGeneralPresenter().setAddressStringResult((AsyncResult<String>) data);
    }

    @Override
    public void finishLoadersIdSetPassword(Object data) {
        // Only a "Success" answer makes the temporary password held by Account the stored one.
        JSONObject answer = (JSONObject) ((AsyncResult) data).getData();
        if (answer == null || !"Success".equals(answer.optString("result"))) {
            showMessageErrorOccuredTryLater();
            return;
        }
        Account.setPassword(Account.getTempPasswordAccount());
        Toast.makeText(MainMapActivityV4.this, getResources().getString(R.string.change_password_succesful),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void finishLoadersIdSetRule(Object data) {
        // The result's data must be a String or the cast throws. It is handed to the presenter
        // unchanged.
        AsyncResult asyncResult = (AsyncResult) data;
        String tempData = (String) asyncResult.getData();
        GeneralPresenter.getInstanceGeneralPresenter().setLoaderIdSetRule(tempData);
    }

    private void initWidget() {
        // инициализация текущих переменных
        UIConstantsVariables.FRAGMENT_MAP_OPEN = 1;
        UIConstantsVariables.SWITCH_BUTTON_MAP_ON_MENU_VEHICLE = 0;
    }

    /**
     * First resets needUpdateAddress to false. A non-null result string becomes the current
     * vehicle's address. An error caused by UnknownHostException sets the flag back to true and
     * clears the address to null. Any other error leaves both the address and the false flag as
     * they are. For example, with no DNS the lookup fails with UnknownHostException, so the
     * vehicle keeps no address and the flag records that it is still owed.
     */
    private void handleAddressData(Object data) {
        needUpdateAddress = false;
        AsyncResult result = (AsyncResult) data;
        if (result.getData() != null) {
            String address = (String) result.getData();
            // When the presenter has no current vehicle, the fetched address is dropped.
            if (GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserVehicle() != null)
                GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserVehicle().address = address;
        } else if (result.getApiException() != null) {

            if (result.getApiException().getCause() instanceof UnknownHostException) {

                // Соединение невозможно: помечаем, что адрес нужно обновить повторно
                needUpdateAddress = true;

                if (GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserVehicle() != null)
                    GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserVehicle().address = null;
            }
        }
    }

    @Override
    public void showDialogAboutTrackingInformation() {
        // The flags are checked in priority order: somebody, then schedule, then manually. Only
        // the first true one shows a dialog, and if none is set nothing is shown.
        boolean tracked_by_somebody = TrackerSettings.getTrackingType(activity, "tracked_by_somebody");
        boolean tracked_by_schedule = TrackerSettings.getTrackingType(activity, "tracked_by_schedule");
        boolean tracked_by_manually = TrackerSettings.getTrackingType(activity, "tracked_by_manually");

        if (tracked_by_somebody) {
            showTrackedBySomebodyDialog();
        } else if (tracked_by_schedule) {
            showTrackedByScheduleDialog();
        } else if (tracked_by_manually) {
            showTrackedByManuallyDialog();
        }
    }

    @Override
    public void showStartTrackerDialogFragment() {
        // Any fragment already under this tag is removed and committed first, so at most one
        // start-tracker dialog is attached when the new one is shown.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        final String tag = "start_tracker_dialog_fragment";
        Fragment frg = getSupportFragmentManager().findFragmentByTag(tag);
        if (frg != null) {
            ft.remove(frg);
        }
        ft.commit();

        StartTrackerDialogFragment dialogFragment = new StartTrackerDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), tag);
    }

    private void showTrackedByScheduleDialog() {
        CustomDialog.OnClickListener dialogOnClickListener = new CustomDialog.OnClickListener() {
            public void onClick(CustomDialog dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        Bundle args = new Bundle();
                        args.putInt("bundle_type_fragment_from", UIConstantsVariables.FRAGMENT_TYPE_FROM_CALL_TIME_INTERVAL_FROM_MAP);
                        appFragmentChange.callOpenTrackerIntervalListPageFragment(args);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        CustomDialog builder = UiUtil.createCustomDialog(MainMapActivityV4.this);
        builder.setPositiveButton(getString(R.string.schedule), dialogOnClickListener);
        builder.setNegativeButton(getString(R.string.close), dialogOnClickListener);
        builder.setNegativeButtonVisible(true);
        builder.setMessage(getString(R.string.message_tracker_is_turned_on));
        // Shown through getFragmentManager(), not the support manager that the other dialogs in
        // this class use.
        builder.show(getFragmentManager(), "custom_dialog_fragment");
    }

    private void showTrackedByManuallyDialog() {
        UiUtil.showSimpleDialog(MainMapActivityV4.this, getString(R.string.tracker_is_activated_you),
                null, Integer.valueOf(R.drawable.ic_track_red));

    }

    private void showTrackedBySomebodyDialog() {
        // Uses the same remove-then-show pattern as the start-tracker dialog under its own tag, so
        // repeated calls replace the dialog instead of adding another.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        final String tag = "tracked_by_somebdy_dialog_fragment";
        Fragment frg = getSupportFragmentManager().findFragmentByTag(tag);
        if (frg != null) {
            ft.remove(frg);
        }
        ft.commit();

        TrackedBySomebodyDialog dialogFragment = new TrackedBySomebodyDialog();
        dialogFragment.show(getSupportFragmentManager(), tag);
    }

    @Override
    public void showSelectedGeozone(Geozone geozoneSelected) {
        Bundle args = new Bundle();
        // geozoneSelected must not be null; its id is passed under this key to the map fragment
        // opened below.
        args.putInt("key_map_call_show_geozone_from_fragment_geozones", geozoneSelected.getId());
        callOpenMapFragment(args);
    }

    // Открываем последний фрагмент после перезапуска
    private void openLastFragmentAfterStart() {
        // getPreferences returns a file private to this activity. When no index has been stored,
        // the read falls back to 0.
        sPref = getPreferences(MODE_PRIVATE);
        UIConstantsVariables.keyLastFragment = sPref.getInt(ID_LAST_FRAGMENT, 0);
    }

    /*
        обработчик нажатий на кнопку обновления текущего видимого автомобиля
     */
    @Override
    public synchronized void showRefreshButtonMap() {
        // An id of 0 or less means no vehicle is selected; the button is then neither shown nor
        // given a listener.
        if (GeneralPresenter.getInstanceGeneralPresenter().getSelectedVehicleId() > 0) {
            // получаем модель авто

            final Vehicle vehicle = GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(GeneralPresenter.getInstanceGeneralPresenter().getSelectedVehicleId());

            ToolbarButtonSettings.getInstance().showBtnRefreshButton();


            // нажатие на кнопку обновления автомобиля
            btnRefreshCircle.
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The refresh runs only for a found vehicle that allows asking its
                            // position; otherwise the click does nothing.
                            if (vehicle != null && vehicle.canAskPosition()) {
                                getRefreshPosition(vehicle);
                            }
                        }
                    });
        }
    }


}
