/*
 * Signs in with a login and password through an ApiServiceConnection that is bound in onResume and
 * unbound in onPause. signIn checks the input, shows a progress dialog and asks the bound
 * connection to sign in. The callbacks hide that dialog on failure and show the error. On success
 * they pass the SIM id to TrackerService, clear account data in the local database, and open
 * MapActivity in a fresh task.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.ApiServiceConnection;
import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.database.DatabaseHelper;
import ru.pelrano.NikaMonitoring.tracker.TrackerService;
import ru.pelrano.NikaMonitoring.util.Account;
import ru.pelrano.NikaMonitoring.util.Helper;

public class SignInActivity extends BaseActivity implements View.OnClickListener  {

    public static final String FROM_SIGN_IN_ACTIVITY = "from_sign_in_activity";

	private EditText mNameEditText;
	private EditText mPasswordEditText;
	private ApiServiceConnection mApiServiceConnection;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_sign_in);
        actionBarWithBackButton(true);
		prepareViews();
		mApiServiceConnection = createApiServiceConnection();
        // The another_user extra also turns on the action bar home/up button.
        if (getIntent().getBooleanExtra("another_user", false)) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		mApiServiceConnection.bindService();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mApiServiceConnection.unbindService();
	}
	
	private ApiServiceConnection createApiServiceConnection() {
		return new ApiServiceConnection(this) {
			@Override
			public void onConnectionFailed(Message msg) {
                SignInActivity.this.hideProgressDialog();
                // msg.arg1 is used as a string resource id for the error text, in both failure
                // callbacks.
                UiUtil.showSimpleDialog(SignInActivity.this, SignInActivity.this.getString(msg.arg1));
            }

            @Override
            public void onWrongPassword(Message msg) {
                SignInActivity.this.hideProgressDialog();
                UiUtil.showSimpleDialog(SignInActivity.this, SignInActivity.this.getString(msg.arg1));
            }

            @Override
			public void onSignIn() {
				super.onSignIn();

				// The SIM id goes to TrackerService only when it is non-null and non-empty.
				if (!Helper.isNullOrEmpty(Account.getSimId())) {
					TrackerService.setSimId(SignInActivity.this, Account.getSimId());
				}
                DatabaseHelper mHelper = DatabaseHelper.getInstance(NikaApplication.getInstance().getApplicationContext());
				mHelper.clearAccountData();
				// NEW_TASK|CLEAR_TASK drops the back stack, so Back from the map cannot return to
				// sign-in.
				Intent intent = new Intent(SignInActivity.this, MapActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				SignInActivity.this.startActivity(intent);
				SignInActivity.this.finish();
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sign_in_click:
			onSignInClick();
			break;
		case R.id.forgot_password:
            // The "forgot password" link opens SignUpActivity, flagged so it knows it came from
            // sign-in.
            Intent intent = new Intent(SignInActivity.this, SignUpActivity.class);
            intent.putExtra(FROM_SIGN_IN_ACTIVITY, true);
            startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void onSignInClick() {
		signIn(Account.SignInMethod.LoginPassword,
				mNameEditText.getText().toString(),
                mPasswordEditText.getText().toString());
	}

	/**
	 * None returns at once. An empty or null name or password shows the wrong-password dialog
	 * without contacting the service, e.g. name "a" with password "". If the connection is not
	 * bound yet, nothing happens and no progress dialog is shown.
	 */
	private void signIn(Account.SignInMethod signInMethod, String name, String password) {
		if (signInMethod == Account.SignInMethod.None) {
			return;
		} 
		
		if (signInMethod == Account.SignInMethod.LoginPassword &&
			(password == null || "".equals(password) ||
                    name == null || "".equals(name))) {
            UiUtil.showSimpleDialog(this, getString(R.string.message_wrong_password));
		} else {
			if (mApiServiceConnection.isBound()) {
                showProgressDialog(getString(R.string.message_authorization));
				mApiServiceConnection.signIn(signInMethod, name, password);
			}
		}
	}

	private void prepareViews(){

		findViewById(R.id.sign_in_click).setOnClickListener(this);
        TextView tv = (TextView) findViewById(R.id.forgot_password);
		tv.setOnClickListener(this);
        tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		mNameEditText = (EditText) findViewById(R.id.editTextEmail);
		mPasswordEditText = (EditText) findViewById(R.id.editTextPassword);
        mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only IME_ACTION_DONE submits and is reported as handled; any other action
				// returns false so the default handling still runs.
				boolean ret = actionId == EditorInfo.IME_ACTION_DONE;
				if (ret) {
					onSignInClick();
				}
				return ret;
			}
		});
				
	}

}
