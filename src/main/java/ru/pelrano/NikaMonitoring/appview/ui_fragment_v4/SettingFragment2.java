package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.BaseActivity;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CallAppFragments;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_ManageApiConnectionFromFragment;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.exception.ApiException;
import ru.pelrano.NikaMonitoring.controller.exception.UnauthorizedException;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.controller.util.Logger;

/**
 * Settings screen for a signed-in account: map type, notifications, password, PIN code, support,
 * sign out and a debug-only log panel.
 */
public class SettingFragment2 extends BaseUtilFragment implements
		View.OnClickListener {

	private static final String MAP_TAG = "map";

	Activity activity;

	private I_CallAppFragments appFragmentChange;
	private I_ManageApiConnectionFromFragment manageApiConnection;

    private RadioButton mOSMMapRButton;
    private RadioButton mGoogleMapRButton;
    private RadioButton mGoogleSattelitesMapRButton;

    private View logPanel;
	private View settingsContent;
	private View logContainer;

    private TextView accountLogin;
    private TextView accountPhone;
    private View passwordRow;

	@SuppressWarnings("deprecation")
	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		onAttachToContext(context);
	}

	/**
	 * From API 23 onAttach(Context) also reaches this overload, which then returns early.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return;
		}
		onAttachToContext(activity);
	}

	protected void onAttachToContext(Context context) {
		this.activity = (Activity) context;
		appFragmentChange = (I_CallAppFragments) activity;
		manageApiConnection = (I_ManageApiConnectionFromFragment) activity;
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_settings, container, false);
		prepareViews(v);
		setToolbar();
		updateMapType();
		updateMyAccountInfo();
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		UIConstantsVariables.keyLastFragment = UIConstantsVariables.FragmentOpened_SettingFragment2;
	}

	/**
	 * The activity keeps this screen and only hides and shows it, so coming back goes through
	 * here: the log is closed and the toolbar's map button points here again.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			closeLog();
		} else {
			setToolbar();
			updateMapType();
			prepareMyAccountViews();
			UIConstantsVariables.keyLastFragment = UIConstantsVariables.FragmentOpened_SettingFragment2;
		}
	}

	private void setToolbar() {
		ToolbarButtonSettings.getInstance().getViewMapRightButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						appFragmentChange.callOpenMapFragment(null);
					}
				}
		);
	}

	/**
	 * Checks the radio button that matches the stored map type; an unknown value leaves every
	 * button unchecked.
	 */
	private void updateMapType() {
		// 0 - Google, 1 - Google satellites, 2 - OpenStreetMap
		int mapType = AppSettings.getMapType(activity);
		mGoogleMapRButton.setChecked(mapType == 0);
		mGoogleSattelitesMapRButton.setChecked(mapType == 1);
		mOSMMapRButton.setChecked(mapType == 2);
	}

	/**
	 * Stores the map type and puts the map built by the activity for it in place of the old one,
	 * then shows it.
	 */
	private void setMapType(int mapType) {
		AppSettings.setMapType(mapType, activity);
		updateMapType();

		Fragment map = ((BaseActivity) activity).setMapSource(mapType);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment oldMap = fragmentManager.findFragmentByTag(MAP_TAG);
		if (oldMap != null) {
			transaction.remove(oldMap);
		}
		transaction.hide(this);
		transaction.add(R.id.main_fragment_container, map, MAP_TAG);
		transaction.addToBackStack(MAP_TAG);
		transaction.commit();

		ToolbarButtonSettings.getInstance().setToolbarFragmentGoogleMap();
		ToolbarButtonSettings.getInstance().setTitleTextSetCenter();
		activity.sendBroadcast(UIConstantsVariables.mapFragmentVisible);
	}

	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.notifications:
			appFragmentChange.openCallSettingNotificationFragment(null);
			break;
		case R.id.googleMap:
			setMapType(0);
			break;
		case R.id.satelliteMap:
			setMapType(1);
			break;
		case R.id.osm:
			setMapType(2);
			break;
		case R.id.set_password:
			Bundle passwordBundle = new Bundle();
			passwordBundle.putInt(UIConstantsVariables.BUNDLE_SET_PASSWORD, UIConstantsVariables.VALUE_ACTIVITY_MAIN_MAP_ACTIVITY);
			passwordBundle.putInt(UIConstantsVariables.BUNDLE_SET_PASSWORD_MODE, UIConstantsVariables.VALUE_SET_PASSWORD_MODE_CHANGE_PASSWORD);
			appFragmentChange.callOpenSetPasswordFragmentStandard(passwordBundle);
			break;
		case R.id.set_pin_code:
			Bundle pinBundle = new Bundle();
			pinBundle.putInt(UIConstantsVariables.BUNDLE_SET_PIN_CODE, UIConstantsVariables.VALUE_ACTIVITY_MAIN_MAP_ACTIVITY);
			appFragmentChange.callOpenSetPinCodeFragment(pinBundle);
			break;
		case R.id.exit:
			manageApiConnection.signOutApiConnection();
			// Clears the account and opens the registration screen as a new task.
			AppSettings.signOut(activity);
			break;
		case R.id.support:
			appFragmentChange.callOpenSupportFragment(null);
			break;
		case R.id.share_log:
			String log = Logger.getLogAsString();
			UiUtil.shareText(activity, log != null ? log : "", "Отправка лога");
			break;
		case R.id.open_log:
			openLog();
			break;
		case R.id.delete_log:
			// The result of delete() is ignored, so a missing or locked file fails silently.
			Logger.getFile().delete();
			break;
		default:
			break;
		}
	}

	/**
	 * The log is shown inside this screen, so leaving the screen by the menu or the map button
	 * takes the log with it.
	 */
	private void openLog() {
		getChildFragmentManager().beginTransaction()
				.replace(R.id.log_container, new LogFragment())
				.commit();
		settingsContent.setVisibility(View.GONE);
		logContainer.setVisibility(View.VISIBLE);
		ToolbarButtonSettings.getInstance().setToolbarLogFragment();
	}

	private void closeLog() {
		Fragment log = getChildFragmentManager().findFragmentById(R.id.log_container);
		if (log != null) {
			getChildFragmentManager().beginTransaction().remove(log).commit();
		}
		logContainer.setVisibility(View.GONE);
		settingsContent.setVisibility(View.VISIBLE);
	}

	private void prepareViews(View view){
		settingsContent = view.findViewById(R.id.settings_content);
		logContainer = view.findViewById(R.id.log_container);

		View mGoogleMap = view.findViewById(R.id.googleMap);
        View mOpenStreetMap = view.findViewById(R.id.osm);
		View mSatellitesMap = view.findViewById(R.id.satelliteMap);

		mGoogleMap.setOnClickListener(this);
        mOpenStreetMap.setOnClickListener(this);
		mSatellitesMap.setOnClickListener(this);

		// Each map row includes the same layout, so the ids radioButton and textView are looked up
		// inside that row.
		mGoogleMapRButton = (RadioButton) mGoogleMap.findViewById(R.id.radioButton);
        mOSMMapRButton = (RadioButton) mOpenStreetMap.findViewById(R.id.radioButton);
		mGoogleSattelitesMapRButton = (RadioButton) mSatellitesMap.findViewById(R.id.radioButton);
		((TextView) mGoogleMap.findViewById(R.id.textView)).setText(R.string.map_google);
        ((TextView) mOpenStreetMap.findViewById(R.id.textView)).setText(R.string.map_osm);
		((TextView) mSatellitesMap.findViewById(R.id.textView)).setText(R.string.map_satellites);

		view.findViewById(R.id.notifications).setOnClickListener(this);

        prepareMyAccountViews(view);

		logPanel = view.findViewById(R.id.log_panel);
		// The log panel, and with it the share, open and delete actions, is visible only in debug
		// builds.
		logPanel.setVisibility(NikaApplication.getInstance().isDebug()?View.VISIBLE:View.GONE);

		view.findViewById(R.id.share_log).setOnClickListener(this);
		view.findViewById(R.id.delete_log).setOnClickListener(this);
		view.findViewById(R.id.open_log).setOnClickListener(this);

		passwordRow.setOnClickListener(this);

		view.findViewById(R.id.set_pin_code).setOnClickListener(this);
		view.findViewById(R.id.exit).setOnClickListener(this);
		view.findViewById(R.id.support).setOnClickListener(this);
	}

	private void prepareMyAccountViews(View view) {
		accountLogin = (TextView) view.findViewById(R.id.my_info_login);
		accountPhone = (TextView) view.findViewById(R.id.my_info_phone);
		passwordRow = view.findViewById(R.id.set_password);
		prepareMyAccountViews();
	}

    /**
     * Shows the display name in the main field and the phone below it; with no display name the
     * phone moves to the main field and the second field hides. The password row is shown only when the
     * account has a phone. Called again after a refresh, so it must stay safe to repeat.
     */
    private void prepareMyAccountViews(){
        passwordRow.setVisibility(Account.getPhone().length() > 0 ? View.VISIBLE : View.GONE);
        if(Account.getDisplayName().length()>0){
            accountLogin.setText(Account.getDisplayName());
            accountPhone.setVisibility(View.VISIBLE);
            if(Account.getPhone().length()>0){
                accountPhone.setText(Account.getPhone());
            }else{
                accountPhone.setVisibility(View.GONE);
            }
        }else{
            accountLogin.setText(Account.getPhone());
            accountPhone.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches account info off the main thread and redraws the account views on the UI thread only
     * if the call reports success; an ApiException or UnauthorizedException only prints a stack
     * trace.
     */
    private void updateMyAccountInfo(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean success = ApiManager.updateMyInfo();
                    if (success) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                prepareMyAccountViews();
                            }
                        });
                    }
                } catch (ApiException e) {
                    e.printStackTrace();
                } catch (UnauthorizedException e) {
                    // A plain thread must not let this runtime exception end the process.
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
