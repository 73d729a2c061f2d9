/*
 * Builds the settings screen for a signed-in account. The screen holds map type choice, a
 * notifications entry, password, change user, exit, support and a log panel that is shown only in
 * debug builds. onCreate closes the screen at once when nobody is signed in; otherwise
 * prepareViews wires every row to the single onClick dispatcher and stores the widgets in fields.
 * updateMapType then checks the saved map type, and updateMyAccountInfo refreshes the account
 * header in the background. The map type is kept through AppSettings as an int code from 0 to 3,
 * and picking a map saves the code and closes the activity.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.ApiManager;
import ru.pelrano.NikaMonitoring.AppSettings;
import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.exception.ApiException;
import ru.pelrano.NikaMonitoring.util.Account;
import ru.pelrano.NikaMonitoring.util.Logger;

public class SettingsActivity extends BaseActivity implements
		View.OnClickListener {

    /**
     * Intent extra key, set to true when PasswordActivity is opened from this screen so that
     * screen can tell where it was started from.
     */
    public static String FROM_SETTINGS_ACTIVITY = "fromSettingsActivity";

    private RadioButton mOSMMapRButton;
    private RadioButton mGoogleMapRButton;
    private RadioButton mGoogleSattelitesMapRButton;
    private RadioButton mYandexMapRButton;

    private View logPanel;

    private TextView accountLogin;
    private TextView accountPhone;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Without a sign-in no layout is set and no fields are assigned, so none of the methods
        // below may run in that case.
        if (!Account.isSignIn()) {
            finish();
        } else {
            setContentView(R.layout.settings_activity);
            actionBarWithBackButton(true);
            prepareViews();
            String version = NikaApplication.getInstance().getVersion();
            getSupportActionBar().setSubtitle(this.getString(R.string.version, version));
            // Must follow prepareViews, because updateMapType uses the radio button fields
            // assigned there.
            updateMapType();
            updateMyAccountInfo();
        }
	}

	/**
	 * Checks the radio button matching the stored code, e.g. 2 checks the OpenStreetMap row. Any
	 * other value leaves all four unchecked, since prepareViews cleared them first.
	 */
	private void updateMapType() {
		// 0 - Google, 1 - Google satellites, 2 - OpenStreetMap, 3 - Yandex
		switch (AppSettings.getMapType(this)) {
		case 0:
			mGoogleMapRButton.setChecked(true);
			break;
		case 1:
			mGoogleSattelitesMapRButton.setChecked(true);
			break;
		case 2:
			mOSMMapRButton.setChecked(true);
			break;
		case 3:
			mYandexMapRButton.setChecked(true);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.notifications:
			startActivity(new Intent(this, SettingsNotificationsActivity.class));
			break;
		// Each map row saves its code, sets all four radios by hand so exactly one is checked, and
		// then finishes the activity right after the choice.
		case R.id.googleMap:
			AppSettings.setMapType(0, this);
			mGoogleMapRButton.setChecked(true);
			mOSMMapRButton.setChecked(false);
			mGoogleSattelitesMapRButton.setChecked(false);
			mYandexMapRButton.setChecked(false);
			updateMapType();
			finish();
			break;
		case R.id.satelliteMap:
			AppSettings.setMapType(1, this);
			mGoogleSattelitesMapRButton.setChecked(true);
			mOSMMapRButton.setChecked(false);
			mGoogleMapRButton.setChecked(false);
			mYandexMapRButton.setChecked(false);
			updateMapType();
			finish();
			break;
		case R.id.osm:
			AppSettings.setMapType(2, this);
			mOSMMapRButton.setChecked(true);
			mGoogleMapRButton.setChecked(false);
			mGoogleSattelitesMapRButton.setChecked(false);
			mYandexMapRButton.setChecked(false);
			updateMapType();
			finish();
			break;
				case R.id.yandexMap:
					AppSettings.setMapType(3, this);
					mGoogleSattelitesMapRButton.setChecked(false);
					mOSMMapRButton.setChecked(false);
					mGoogleMapRButton.setChecked(false);
					mYandexMapRButton.setChecked(true);
					updateMapType();
					finish();
					break;
		// The password row only gets this listener when the account has a phone number, so this
		// case is reached only then.
		case R.id.set_password:
			Intent intent = new Intent(this, PasswordActivity.class);
            intent.putExtra(FROM_SETTINGS_ACTIVITY, true);
            startActivity(intent);
			break;
		case R.id.change_user:
			AppSettings.changeUser(this);
			break;
		// Signs out, then starts WelcomeActivity with NEW_TASK|CLEAR_TASK so the whole back stack
		// is dropped and Back cannot return to screens of the signed-out account.
		case R.id.exit:
			AppSettings.signOut(this);
			Intent intent2 = new Intent(this, WelcomeActivity.class);
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent2);
			finish();
			break;
		case R.id.support:
			startActivity(new Intent(this, SupportActivity.class));
			break;
		case R.id.share_log:
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/html");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"log-reports@mail.example"});
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "отправка лога");

			emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + Logger.getFile().getAbsolutePath()));
			
			startActivity(Intent.createChooser(emailIntent, "Отправка лога"));
			break;
		case R.id.open_log:
			startActivity(new Intent(this, LogActivity.class));
			break;
		case R.id.delete_log:
			Logger.getFile().delete();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Every map row is a RelativeLayout containing the same child ids radioButton and textView, so
	 * each lookup is scoped to its row. The other rows reuse a two-line layout with its second
	 * line hidden.
	 */
	private void prepareViews(){
		RelativeLayout mGoogleMap = (RelativeLayout) findViewById(R.id.googleMap);
        RelativeLayout mOpenStreetMap = (RelativeLayout) findViewById(R.id.osm);
		RelativeLayout mSatellitesMap = (RelativeLayout) findViewById(R.id.satelliteMap);
		RelativeLayout mYandexMap = (RelativeLayout) findViewById(R.id.yandexMap);

		mGoogleMap.setOnClickListener(this);
        mOpenStreetMap.setOnClickListener(this);
		mSatellitesMap.setOnClickListener(this);
		mYandexMap.setOnClickListener(this);
		
		mGoogleMapRButton = (RadioButton) mGoogleMap.findViewById(R.id.radioButton);
        mOSMMapRButton = (RadioButton) mOpenStreetMap.findViewById(R.id.radioButton);
		mGoogleSattelitesMapRButton = (RadioButton) mSatellitesMap.findViewById(R.id.radioButton);
		mYandexMapRButton = (RadioButton) mYandexMap.findViewById(R.id.radioButton);
		((TextView) mGoogleMap.findViewById(R.id.textView)).setText(R.string.map_google);
        ((TextView) mOpenStreetMap.findViewById(R.id.textView)).setText(R.string.map_osm);
		((TextView) mSatellitesMap.findViewById(R.id.textView)).setText(R.string.map_satellites);
		((TextView) mYandexMap.findViewById(R.id.textView)).setText(R.string.map_yandex);
		// Clears all four radios so that the single check made later by updateMapType is the only
		// one set.
		mGoogleMapRButton.setChecked(false);
        mOSMMapRButton.setChecked(false);
		mGoogleSattelitesMapRButton.setChecked(false);
		mYandexMapRButton.setChecked(false);
		
		
		RelativeLayout notifications = (RelativeLayout) findViewById(R.id.notifications);
		notifications.setOnClickListener(this);
		((TextView) notifications.findViewById(R.id.first_text_view)).setText(R.string.notifications);
		notifications.findViewById(R.id.second_text_view).setVisibility(View.GONE);


		RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.change_user);
		rl2.setOnClickListener(this);

		TextView tv2 = (TextView) rl2.findViewById(R.id.first_text_view);
		// The same row reads "change user" after a full sign-in and "log in" otherwise; its click
		// always goes to AppSettings.changeUser.
		if (Account.isFullSignIn()) {
			tv2.setText(R.string.menu_item_change_user);
		} else {
			tv2.setText(R.string.login_button_login);
		}
		
		rl2.findViewById(R.id.second_text_view).setVisibility(View.GONE);

        prepareMyAccountViews();

		logPanel = findViewById(R.id.log_panel);
		// Only the panel's visibility depends on the debug flag; its three buttons are wired
		// either way.
		logPanel.setVisibility(NikaApplication.getInstance().isDebug()?View.VISIBLE:View.GONE);
		
		findViewById(R.id.share_log).setOnClickListener(this);
		findViewById(R.id.delete_log).setOnClickListener(this);
		findViewById(R.id.open_log).setOnClickListener(this);
		
		
        View pwdView = findViewById(R.id.set_password);
		TextView textView = (TextView) pwdView.findViewById(R.id.first_text_view);
		pwdView.findViewById(R.id.second_text_view).setVisibility(View.GONE);

		// The password row is shown and made clickable only when the account has a non-empty
		// phone; otherwise it is hidden with no listener.
		if(Account.getPhone().length() > 0 ){
			pwdView.setVisibility(View.VISIBLE);
			pwdView.setOnClickListener(this);
				textView.setText(getString(R.string.set_password));
        }else {
			pwdView.setVisibility(View.GONE);
		}
		
		RelativeLayout exit = (RelativeLayout) findViewById(R.id.exit);
		exit.setOnClickListener(this);
		((TextView) exit.findViewById(R.id.first_text_view)).setText(R.string.exit);
		exit.findViewById(R.id.second_text_view).setVisibility(View.GONE);
		
		
		RelativeLayout support = (RelativeLayout) findViewById(R.id.support);
		support.setOnClickListener(this);
		((TextView) support.findViewById(R.id.first_text_view)).setText(R.string.support);
		support.findViewById(R.id.second_text_view).setVisibility(View.GONE);
	}

    /**
     * Fills the account header. The top line shows the display name when it is non-empty, else the
     * phone. The phone line is visible only when both name and phone are non-empty, e.g. name ""
     * and a phone set gives the phone on top and no second line. Called again after a successful
     * background refresh.
     */
    private void prepareMyAccountViews(){
        accountLogin = (TextView) findViewById(R.id.my_info_login);
        accountLogin.setText(Account.getDisplayName().length()>0?Account.getDisplayName():Account.getPhone());
        accountPhone = (TextView) findViewById(R.id.my_info_phone);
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
     * ApiManager.updateMyInfo runs on a new thread, off the UI thread. Only a true result
     * re-renders the header, posted through runOnUiThread because views may be touched only on the
     * UI thread. A false result or an ApiException leaves the header as it was.
     */
    private void updateMyAccountInfo(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean success = ApiManager.updateMyInfo();
                    if (success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                prepareMyAccountViews();
                            }
                        });
                    }
                } catch (ApiException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
