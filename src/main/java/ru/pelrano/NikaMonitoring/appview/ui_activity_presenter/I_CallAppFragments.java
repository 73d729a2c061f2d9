/*
 * Declares the navigation calls that an implementing screen host must provide so other code can
 * ask it to open or return to a screen. All but two methods take a Bundle of arguments;
 * callOpenAlarmActivity and callOpenGroupVehiclesFragment take none.
 */
package ru.pelrano.NikaMonitoring.appview.ui_activity_presenter;

import android.os.Bundle;

public interface I_CallAppFragments {

    void openCallSettingNotificationFragment(Bundle bundle);

    void callOpenAlarmActivity();

    void callOpenTrackerIntervalListPageFragment(Bundle bundle);

    void callOpenTrackerTimeIntervalFragment(Bundle bundle);

    void callOpenRuleNotificationFragment(Bundle bundle);

    void callOpenServicesFragment(Bundle  bundle);

    void callOpenSetPasswordFragmentStandard(Bundle bundle);

    void callOpenVehicleDetailsFragment(Bundle bundle);
    void callOpenEditVehicleFragment(Bundle bundle);
    void callOpenHistoryMovingVehicleFragmentV02(Bundle bundle);
    void callOpenNotificationPanelListFragment(Bundle bundle);
    void callOpenRuleNotificationListFragment(Bundle bundle);
    void callOpenGeozoneListRecyclerFragment(Bundle bundle);
    void callOpenCommandVehicleFragment(Bundle bundle);
    void callOpenMapFragment(Bundle bundle);
    /**
     * The two callBackTo methods, for the rule notification list and vehicle details, exist beside
     * the matching callOpen methods, so an implementer can handle returning to a screen
     * differently from opening it.
     */
    void callBackToRuleNotificationListFragment(Bundle bundle);
    void callBackToVehicleDetailsFragment(Bundle bundle);
    void callOpenVehicleListFragment(Bundle  bundle);
    void callOpenSupportFragment(Bundle  bundle);
    void callOpenRightVehicleEditFragment2(Bundle  bundle);
    void callOpenAccessVehicleFragment(Bundle bundle);
    void callOpenGroupVehiclesFragment();
    void callOpenShedulerWhereVehicleFragment(Bundle bundle);
    void callOpenSetPinCodeFragment(Bundle  bundle);
    void callOpenSettingFragment2(Bundle  bundle);
}
