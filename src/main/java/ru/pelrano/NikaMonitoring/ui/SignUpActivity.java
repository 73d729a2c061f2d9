/*
 * Drives phone-number sign-up or password recovery as a two-step fragment flow. The input-phone
 * fragment reports the entered number through phoneInserted and reports that a code was sent
 * through codeReceived. That swaps in the confirm-phone fragment, which gets the number and the
 * code lifetime as arguments. When the code is confirmed, loader 23 (UserInfoLoader) fetches user
 * info, and its result picks the next screen before this activity closes.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.MenuItem;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.tracker.TrackerService;
import ru.pelrano.NikaMonitoring.ui.fragments.ConfirmPhoneFragment;
import ru.pelrano.NikaMonitoring.ui.fragments.InputPhoneFragment;
import ru.pelrano.NikaMonitoring.util.Account;
import ru.pelrano.NikaMonitoring.util.Helper;

public class SignUpActivity extends BaseActivity implements
        InputPhoneFragment.InputPhoneListener,
        ConfirmPhoneFragment.ConfirmPhoneListener,
        LoaderManager.LoaderCallbacks {

    /**
     * Argument keys read by ConfirmPhoneFragment. This class builds the bundle with them in
     * showConfirmPhoneFragment.
     */
    public static final String ACTIVATION_CODE_TIME = "time";
    public static final String PHONE = "phone";

    private int activationCodeTimeInSecond = 0;
    private String mSelectedPhone;
    /**
     * Taken from the "need_confirm_phone" extra. When it is true the action bar has no back
     * button, and the fragments can query it through isOldUnregisteredUser.
     */
    private boolean isOldUnregisteredUser = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOldUnregisteredUser = getIntent().getBooleanExtra("need_confirm_phone", false);
        actionBarWithBackButton(!isOldUnregisteredUser);
        setContentView(R.layout.a_confirm_phone);
        if (savedInstanceState == null) {
            try {
                showInputPhoneFragment();
            } catch (IllegalStateException e) {
                // Fallback used only when the normal transaction throws IllegalStateException.
                showInputPhoneFragmentWorkaround();
            }
        }
        boolean fromSignIn = getIntent().getBooleanExtra("from_sign_in_activity", false);
        if (fromSignIn) {
            // Opened from the sign-in screen, the same flow is titled as password recovery.
            getSupportActionBar().setTitle(R.string.recover_password);
        }
    }

    @Override
    public void phoneInserted(String phone) {
        // Must be called before codeReceived, because showConfirmPhoneFragment copies
        // mSelectedPhone into the confirm fragment's arguments.
        mSelectedPhone = phone;
    }

    @Override
    public void codeReceived(int aliveCodeTime) {
        activationCodeTimeInSecond = aliveCodeTime;
        showConfirmPhoneFragment();
    }

    @Override
    public boolean isOldUnregisteredUser() {
        return isOldUnregisteredUser;
    }

    @Override
    public String getPhone() {
        return mSelectedPhone;
    }

    @Override
    public void сodeConfirmed() {
        // A non-empty SIM id is passed to the tracker service before the user-info request.
        // restartLoader, unlike initLoader, makes sure a fresh request runs even if loader 23
        // already finished before.
        if (!Helper.isNullOrEmpty(Account.getSimId())) {
            TrackerService.setSimId(SignUpActivity.this, Account.getSimId());
        }
        showProgressDialog();
        getSupportLoaderManager().restartLoader(23, null, this);
    }

    private void showInputPhoneFragment() {
        InputPhoneFragment inputPhoneFragment = (InputPhoneFragment) getSupportFragmentManager()
                .findFragmentByTag("input_phone_fragment");
        if (inputPhoneFragment == null) {
            inputPhoneFragment = new InputPhoneFragment();
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, inputPhoneFragment, "input_phone_fragment");
        fragmentTransaction.commit();
    }

    /**
     * If a fragment with the tag already exists, it is removed and a new instance is added in a
     * separate transaction. Otherwise this does the same replace as showInputPhoneFragment.
     */
    private void showInputPhoneFragmentWorkaround() {
        InputPhoneFragment inputPhoneFragment = (InputPhoneFragment) getSupportFragmentManager()
                .findFragmentByTag("input_phone_fragment");
        if (inputPhoneFragment == null) {
            inputPhoneFragment = new InputPhoneFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction.replace(R.id.container, inputPhoneFragment, "input_phone_fragment");
            fragmentTransaction.commit();
        } else {
            getSupportFragmentManager().beginTransaction().remove(inputPhoneFragment).commit();
            inputPhoneFragment = new InputPhoneFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction.add(R.id.container, inputPhoneFragment, "input_phone_fragment");
            fragmentTransaction.commit();
        }
    }

    private void showConfirmPhoneFragment() {
        ConfirmPhoneFragment fragment = (ConfirmPhoneFragment)
                getSupportFragmentManager().findFragmentByTag("confirm_phone_fragment");
        // The arguments are built only for a new instance. A fragment reused by tag keeps the
        // phone and lifetime it was created with.
        if (fragment == null) {
            Bundle bundle = new Bundle();
            bundle.putInt(ACTIVATION_CODE_TIME, activationCodeTimeInSecond);
            bundle.putString(PHONE, mSelectedPhone);
            fragment = ConfirmPhoneFragment.newInstance(bundle);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment, "confirm_phone_fragment");
        // Added to the back stack, so Back, or the home button through onBackPressed, returns to
        // the phone input step.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // USER INFO LOADER ------------------------------------------------------------------------

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Only id 23 is handled. Any other id returns null.
        Loader loader = null;
        switch (id) {
            case 23:
                loader = new UserInfoLoader(this);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case 23:
                hideProgressDialog();
                handleResponse(data);
                break;
        }
    }

    private void handleResponse(Object data) {
        // The loader's result is cast unchecked to AsyncResult<Boolean>. Non-null data opens the
        // password screen. Otherwise an API error opens the map in a cleared task. If both are
        // null, no screen is started. In every case this activity finishes.
        AsyncResult<Boolean> result = (AsyncResult<Boolean>) data;
        if (result.getData() != null) {
            startActivity(new Intent(this, PasswordActivity.class));
        } else if (result.getApiException() != null) {
            Intent intent = new Intent(this, MapActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
}
