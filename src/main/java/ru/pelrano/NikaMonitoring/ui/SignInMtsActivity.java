/*
 * Runs automatic sign-in by SIM identity for subscribers of one mobile operator and sends the user
 * to the map once signed in. The API service connection is bound in onStart and unbound in onStop.
 * Every onResume starts a sign-in attempt, and the connection's callbacks drive what happens next:
 * the map on success, a retry/exit dialog on connection failure, a delayed retry while the server
 * asks to wait, or the regular sign-in screen when the SIM id cannot be obtained. A sign-in asked
 * for before binding completes is only flagged, and it runs once the service connects.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import ru.pelrano.NikaMonitoring.ApiServiceConnection;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.SimManager;
import ru.pelrano.NikaMonitoring.tracker.TrackerService;
import ru.pelrano.NikaMonitoring.ui.fragments.dialogs.CustomDialog;
import ru.pelrano.NikaMonitoring.util.Account;
import ru.pelrano.NikaMonitoring.util.Helper;
import ru.pelrano.NikaMonitoring.util.NetworkUtils;
import ru.pelrano.NikaMonitoring.util.Utils;

public class SignInMtsActivity extends BaseActivity {
    private ApiServiceConnection mApiServiceConnection;
    /**
     * Set when a sign-in was requested while the service was not yet bound, so onServiceConnected
     * knows to repeat it. Nothing in this class sets it back to false.
     */
    private boolean needSignUp = false;
    private static final int WAIT_CONNECTION_HANDLER = 0;

    /**
     * Receives the delayed message posted by onConnectionWait. It restarts the whole sign-in check
     * and then shows the "registering" progress text over it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case WAIT_CONNECTION_HANDLER:
                    startSigning();
                    showProgressDialog(getString(R.string.wait_registering));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An already signed-in user never sees this screen. The map opens in a fresh task with the
        // back stack cleared, so Back cannot return here.
        if (Account.isSignIn()) {
            finish();
            Intent intent = new Intent(this, MapActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            setContentView(R.layout.a_sign_in_mts);
            // The connection is created only in this branch. The lifecycle methods below depend on
            // it being non-null.
            mApiServiceConnection = createApiServiceConnection();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mApiServiceConnection.bindService();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground starts a new attempt, including the return from the mobile
        // settings screen that showSignWithMtsDialogFragment can open.
        startSigning();
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeMessages(WAIT_CONNECTION_HANDLER);
        mApiServiceConnection.unbindService();
    }

    /**
     * SIM slot 0 is the only one checked. If it does not belong to a matching subscriber, the
     * activity just closes and leaves no result.
     */
    private void startSigning() {
        if (SimManager.getInstance().isMtsSubscriber(this, 0)) {
            signInWithMtsClick();
        } else {
            finish();
        }
    }

    private ApiServiceConnection createApiServiceConnection() {
        return new ApiServiceConnection(this) {
            @Override
            public void onServiceConnected() {
                // Only a request deferred by signIn (needSignUp) is retried here. A normal bind
                // does not start a sign-in by itself.
                if (needSignUp) {
                    signInWithMtsClick();
                }
            }

            @Override
            public void onConnectionFailed(Message msg) {
                // Closes the progress dialog before the retry/exit dialog is shown. Retry runs the
                // whole startSigning check again, and Exit closes the activity.
                hideProgressDialog();
                CustomDialog.OnClickListener connFailedListener = new CustomDialog.OnClickListener() {
                    @Override
                    public void onClick(final CustomDialog dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                startSigning();
                                dialog.dismiss();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                finish();
                                break;
                            default:
                                break;
                        }
                    }
                };
                CustomDialog d = UiUtil.createCustomDialog(SignInMtsActivity.this);
                d.setPositiveButton(getString(R.string.retry),
                        connFailedListener);
                d.setNegativeButton(getString(R.string.exit),
                        connFailedListener);
                d.setNegativeButtonVisible(true);
                // msg.arg1 is read as a string resource id, so the service must put a valid
                // resource id there.
                d.setMessage(getString(msg.arg1));
                d.show(getSupportFragmentManager(), "custom_dialog_fragment");
            }

            @Override
            public void onWrongPassword(Message msg) {
                hideProgressDialog();
                UiUtil.showSimpleDialog(SignInMtsActivity.this,
                        getString(msg.arg1));
            }

            @Override
            public void onSignIn() {
                // The superclass handler runs first. After that, a stored non-empty SIM id is
                // copied to the tracker service before the map is opened in a cleared task.
                super.onSignIn();
                if (!Helper.isNullOrEmpty(Account.getSimId())) {
                    TrackerService.setSimId(SignInMtsActivity.this, Account.getSimId());
                }
                Intent intent = new Intent(SignInMtsActivity.this, MapActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onConnectionWait(Message msg) {
                super.onConnectionWait(msg);
                // Retries after 5000 ms through the handler. Each wait callback queues one more
                // message, so repeated waits cause repeated retries.
                handler.sendEmptyMessageDelayed(WAIT_CONNECTION_HANDLER, 5000);
            }

            @Override
            public void simIdReceivingError(Message msg) {
                super.simIdReceivingError(msg);
                hideProgressDialog();
                // Falls back to the regular sign-in screen. The boolean extra tells that screen
                // why it was opened.
                Intent intent = new Intent(SignInMtsActivity.this, SignInActivity.class);
                intent.putExtra("sim_id_receiving_problem", true);
                startActivity(intent);
                finish();
            }
        };
    }

    private void signIn(Account.SignInMethod signInMethod, String name,
                        String password) {
        // Checks run in order. SignInMethod.None does nothing. LoginPassword with a null or empty
        // name or password shows an error. An unbound service defers the request. Only a bound
        // service gets the progress dialog and the real call.
        if (signInMethod != Account.SignInMethod.None) {
            if (signInMethod == Account.SignInMethod.LoginPassword
                    && (password == null || "".equals(password) || name == null || ""
                    .equals(name))) {
                Utils.createSimpleAlertBuilder(
                        this,
                        getString(R.string.message_wrong_password))
                        .show();
            } else if (!mApiServiceConnection.isBound()) {
                // No call is made yet. onServiceConnected sees this flag and calls
                // signInWithMtsClick again, which repeats the roaming and mobile-data checks.
                needSignUp = true;
            } else {
                showProgressDialog(getString(R.string.message_authorization));
                mApiServiceConnection.signIn(signInMethod, name, password);
            }
        }
    }

    private void signInWithMtsClick() {
        // Roaming blocks SIM sign-in completely and shows an alert. Mobile data turned off shows a
        // dialog instead. Only when neither applies does the SIM-id sign-in run, with a null name
        // and password.
        if (NetworkUtils.getInstance().isRoaming(this)) {
            Utils.createSimpleAlertBuilder(this,
                    getString(R.string.message_you_are_to_roaming))
                    .show();
        } else if (!NetworkUtils.getInstance().isMobileDataEnabled(this)) {
            showSignWithMtsDialogFragment();
        } else {
            signIn(Account.SignInMethod.SimId, null, null);
        }
    }

    /**
     * Positive opens the mobile data settings. Negative switches to the regular sign-in screen and
     * closes this one. If showing the dialog throws IllegalStateException, the activity is closed
     * instead.
     */
    private void showSignWithMtsDialogFragment() {
        try {
            CustomDialog d = UiUtil.createCustomDialog(this);
            CustomDialog.OnClickListener listener = new CustomDialog.OnClickListener() {
                @Override
                public void onClick(CustomDialog dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            NetworkUtils.getInstance().openMobileSettings(
                                    SignInMtsActivity.this);
                            dialog.dismiss();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            startActivity(new Intent(SignInMtsActivity.this, SignInActivity.class));
                            d.setNegativeButton(getString(R.string.skip), null);
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            };
            d.setPositiveButton(getString(R.string.settings), listener);
            d.setNegativeButton(getString(R.string.skip), listener);
            d.setNegativeButtonVisible(true);
            d.setMessage(getString(R.string.sign_in_sim_internet_not_available));
            d.show(getSupportFragmentManager(), "custom_dialog_fragment");
        } catch (IllegalStateException e) {
            finish();
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed, so no options menu opens on this screen. Every other key goes
        // to the default handling.
        if(keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
