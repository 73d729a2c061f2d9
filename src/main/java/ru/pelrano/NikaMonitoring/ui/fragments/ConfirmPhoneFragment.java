/*
 * Checks a confirmation code for the phone given in the fragment's arguments and completes sign-in
 * once the server accepts it. The done menu item is shown only while the code field is non-empty;
 * pressing it restarts loader 13, whose result is passed through the handler to handleResponse. On
 * success the fragment either signs in again by SIM id, when the server's SIM id differs from the
 * stored one, or refreshes the user's info on a background thread. Both paths end in the
 * activity's ConfirmPhoneListener callback. The ApiServiceConnection is bound in onStart and
 * unbound in onStop, so sign-in needs the fragment to be started.
 */
package ru.pelrano.NikaMonitoring.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelrano.NikaMonitoring.ApiManager;
import ru.pelrano.NikaMonitoring.ApiServiceConnection;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.exception.ApiException;
import ru.pelrano.NikaMonitoring.tracker.TrackerService;
import ru.pelrano.NikaMonitoring.ui.AsyncResult;
import ru.pelrano.NikaMonitoring.ui.BaseActivity;
import ru.pelrano.NikaMonitoring.util.Account;
import ru.pelrano.NikaMonitoring.util.Helper;

public class ConfirmPhoneFragment extends Fragment implements TextWatcher, LoaderManager.LoaderCallbacks {

    /**
     * Values of the "code" field in the server's reply, plus the field carrying the attempts left
     * after a wrong code.
     */
    public static final String INVALID_CONFIRMATION_CODE = "InvalidConfirmationCode";
    public static final String REMAINING_ATTEMPT_COUNT = "remainingAttemptCount";
    public static final String ATTEMPTS_QUANTITY_IS_EXHAUSTED = "AttemptsQuantityIsExhausted";

    private static final String SUCCESS = "Success";
    private static final String FAILED = "Failed";

    private static final String CODE = "code";
    private static final String SIM_ID = "simId";

    private MenuItem done;

    /**
     * Created without a Looper argument, the handler runs on the thread that builds the fragment;
     * message 0 carries a loader result to handleResponse.
     */
    private Handler handler  =  new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    handleResponse(msg.obj);
                    break;
            }
        }
    };

    private ApiServiceConnection mApiServiceConnection;
    private EditText mCodeTextView;
    private TextView mTimerLeft, mException;
    private String mPhone;
    /**
     * Set in onAttach and cleared in onDetach, so work posted later to the handler checks it for
     * null.
     */
    private ConfirmPhoneListener mCallback;

    public static ConfirmPhoneFragment newInstance(Bundle bundle) {
        ConfirmPhoneFragment fragment = new ConfirmPhoneFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // An activity that does not implement ConfirmPhoneListener fails at attach time with a
            // ClassCastException naming the activity.
            this.mCallback = (ConfirmPhoneListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ConfirmPhoneListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_confirm_phone, container, false);
        mCodeTextView = (EditText) v.findViewById(R.id.code);
        mCodeTextView.addTextChangedListener(this);
        mTimerLeft = (TextView) v.findViewById(R.id.timer_left);
        mException = (TextView) v.findViewById(R.id.exception_tv);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The instance is retained across configuration changes, but each call here still builds a
        // new service connection for the current activity.
        setRetainInstance(true);
        // The arguments must contain "phone"; the loader sends it together with the entered code.
        mPhone = getArguments().getString("phone");
        mApiServiceConnection = createApiServiceConnection();
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        mApiServiceConnection.bindService();
    }

    @Override
    public void onStop() {
        super.onStop();
        mApiServiceConnection.unbindService();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mCallback = null;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        // Only id 13 is handled. The code is read from the field when the loader is created, which
        // is why the done item restarts the loader instead of reusing it.
        switch (id) {
            case 13:
                loader = new ConfirmPhoneLoader(getActivity(), mPhone, mCodeTextView.getText().toString());
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {

        switch (loader.getId()) {
            case 13:
                ((BaseActivity)getActivity()).hideProgressDialog();
                // The result is posted to the handler, so it is processed in a later message-loop
                // pass rather than inside this loader callback.
                Message msg = handler.obtainMessage(0, data);
                handler.sendMessage(msg);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    private void handleResponse(Object data) {
        // The loader must deliver an AsyncResult of JSONObject; data takes priority over an
        // exception, and a result with neither is ignored.
        AsyncResult<JSONObject> result = (AsyncResult<JSONObject>) data;
        if (result.getData() != null)
            handleJsonData(result.getData());
        else if (result.getApiException() != null)
            handleException(result.getApiException());

    }

    private void handleJsonData(JSONObject obj) {
        try {

            // An exhausted-attempts code shows the ban message and matches none of the later
            // branches.
            if (obj.getString(CODE).equals(ATTEMPTS_QUANTITY_IS_EXHAUSTED)){
                showException(getString(R.string.your_ip_is_banned));
            }

            if (obj.getString(CODE).equals(INVALID_CONFIRMATION_CODE)) {
                // The count arrives as a string; for example "2" selects the plural form for 2,
                // which is appended to the incorrect-code message.
                int remainingAttemptCount = Integer.parseInt(obj.getString(REMAINING_ATTEMPT_COUNT));
                String pluralAttempts = getResources().getQuantityString(R.plurals.attempt, remainingAttemptCount, remainingAttemptCount);
                showException(getString(R.string.message_incorrect_code)  + " " + pluralAttempts);
            } else {

                if (obj.getString(CODE).equals(FAILED)) {
                    // A failed result leaves this screen through the activity's back handling.
                    getActivity().onBackPressed();
                }

                if (obj.getString(CODE).equals(SUCCESS)) {
                    ((BaseActivity)getActivity()).showProgressDialog();
                    // A SIM id that differs from the stored one is saved as temporary and a SIM-id
                    // sign-in is started, and onSignIn then finishes the flow. A matching id only
                    // needs the user info refreshed.
                    if (!obj.getString(SIM_ID).equals(Account.getSimId())) {
                        Account.setTempSimId(obj.getString(SIM_ID));
                        mApiServiceConnection.signIn(Account.SignInMethod.SimId, null, null);
                    } else {
                        updateMyInfo();
                    }
                }

            }
        } catch (JSONException e) {
            // A reply without the expected fields is only logged, and no message is shown.
            e.printStackTrace();
        }
    }

    private void handleException(ApiException e) {
        // The class is compared exactly, so only the app's own SecurityException shows the ban
        // message, and a subclass does not. Other exceptions show their message resource if they
        // have one and nothing otherwise.
        if (e.getClass().equals(ru.pelrano.NikaMonitoring.exception.SecurityException.class )) {
            showException(getString(R.string.your_ip_is_banned));
        } else if (e.hasMessageResourceId()) {
            showException(getString(e.getMessageResourceId()));
        }
    }

    private ApiServiceConnection createApiServiceConnection() {
        return new ApiServiceConnection(getActivity()) {
            @Override
            public void onServiceConnected() {

            }

            @Override
            public void onConnectionFailed(Message msgError) {
                // A failed connection is answered by starting a SIM-id sign-in.
                mApiServiceConnection.signIn(Account.SignInMethod.SimId, null, null);
            }

            @Override
            public void onSignIn() {
                super.onSignIn();

                // The tracker service gets the SIM id only when the account holds a non-empty one;
                // the listener is then told the code is confirmed.
                if (!Helper.isNullOrEmpty(Account.getSimId())) {
                    TrackerService.setSimId(getActivity(), Account.getSimId());
                }

                mCallback.сodeConfirmed();
            }
        };
    }

    /**
     * The update runs off the UI thread. If it fails, the progress dialog is hidden and the error
     * is shown; codeConfirmed is not called.
     */
    private void updateMyInfo(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiManager.updateMyInfo();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have been detached while the update ran, so the
                            // callback is checked before use.
                            if (mCallback != null) {
                                mCallback.сodeConfirmed();
                            }
                        }
                    });
                } catch (final ApiException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A detached fragment has no activity, so the error is dropped.
                            if (getActivity() == null) {
                                return;
                            }
                            ((BaseActivity) getActivity()).hideProgressDialog();
                            handleException(e);
                        }
                    });
                }
            }
        }).start();
    }

    private void showException(String text){
        mException.setVisibility(View.VISIBLE);
        mException.setText(text);
    }

    private void hideException(){
        mException.setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Visibility of done is set at once so it matches any text already in the field.
        inflater.inflate(R.menu.base, menu);
        done = menu.findItem(R.id.done);
        checkSubmitButton();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.done:
                hideException();
                // Nothing is sent for an empty code. restartLoader on the activity's loader
                // manager discards any previous loader 13, so a fresh one is built from the
                // current text.
                if (mCodeTextView.getText().length() > 0){
                    hideException();
                    ((BaseActivity) getActivity()).showProgressDialog();
                    getActivity().getSupportLoaderManager().restartLoader(13, null, this);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void checkSubmitButton(){

        // done is null until the options menu is created, and this also runs from afterTextChanged
        // on every edit, so it can be called before the menu exists.
        if (done != null) {
            //show/hide done button in action bar
            if (mCodeTextView.getText().length() > 0) {
                done.setVisible(true);
            } else {
                done.setVisible(false);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        checkSubmitButton();
    }

    public interface ConfirmPhoneListener{
        /**
         * getPhone is part of the contract, but this fragment takes the phone from its arguments
         * instead.
         */
        String getPhone();
        void сodeConfirmed();
    }
}
