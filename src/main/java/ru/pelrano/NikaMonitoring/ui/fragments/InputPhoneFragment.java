/*
 * Collects a phone number, submits it through AddPhoneLoader and shows the server's answer. The
 * done menu item appears only while the field has text. Tapping it adjusts the number, tells the
 * host activity through InputPhoneListener, and restarts loader 13, whose result comes back to
 * onLoadFinished. A JSON reply is checked for known codes: failures fill the error TextView, and
 * success posts the seconds left until the reply's end date to a Handler that calls codeReceived.
 * The host must implement InputPhoneListener, and mCallback is set only between onAttach and
 * onDetach.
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

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.exception.ApiException;
import ru.pelrano.NikaMonitoring.ui.AsyncResult;
import ru.pelrano.NikaMonitoring.ui.BaseActivity;
import ru.pelrano.NikaMonitoring.util.DateHelper;

public class InputPhoneFragment extends Fragment implements LoaderManager.LoaderCallbacks, TextWatcher {

    private TextView mException;
    private EditText phoneNumber;
    private InputPhoneListener mCallback;
    private MenuItem done;

    //JSON
    private static final String CODE = "code";
    private static final String END_DATE = "endDate";
    private static final String REMAINING_ATTEMPT_COUNT = "remainingAttemptCount";

    //Status
    private static final String SUCCESS = "Success";
    private static final String FAILED = "Failed";

    //Errors
    private static final String BELONG_TO_ANOTHER_OPERATOR = "BelongsToAnotherOperator";
    private static final String CONFIRMED_CONTACT_ALREADY_EXISTS = "ConfirmedContactAlreadyExists";

    public interface InputPhoneListener {
        public String getPhone();
        public boolean isOldUnregisteredUser();
        public void phoneInserted(String phone);
        public void codeReceived(int codeWaitTime);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The failed cast is rethrown with the activity's name, so a missing implementation is
            // reported at attach time rather than on first use.
            mCallback = (InputPhoneListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement InputPhoneListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_input_phone, container, false);
        phoneNumber = ((EditText) v.findViewById(R.id.phone_number));
        phoneNumber.addTextChangedListener(this);

        mException = (TextView) v.findViewById(R.id.exception_tv);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the textView view unless the host reports an old unregistered user; nothing here
        // makes it visible again.
        if (!mCallback.isOldUnregisteredUser()) {
            getView().findViewById(R.id.textView).setVisibility(View.GONE);
        }
        checkSubmitButton();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps field state across activity recreation; onAttach then binds
        // mCallback to the new activity.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        switch (id) {
            // 13 is the id that onOptionsItemSelected passes to restartLoader and that
            // onLoadFinished matches; any other id returns null.
            case 13:
                loader = new AddPhoneLoader(getActivity(), args.getString("phone"));
                break;
            default:
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case 13:
                ((BaseActivity) getActivity()).hideProgressDialog();
                handleResponse(data);
                break;
        }
    }

    private void handleResponse(Object data) {
        // This is an unchecked cast, since loader 13 delivers AsyncResult<JSONObject>. Data wins
        // over an exception, and a result with neither shows nothing.
        AsyncResult<JSONObject> result = (AsyncResult<JSONObject>) data;
        if (result.getData() != null) {
            handleJsonData(result.getData());
        } else if (result.getApiException() != null) {
            handleException(result.getApiException());
        }
    }

    private void handleException(ApiException e) {
        // This is an exact class match, so subclasses of SecurityException fall through to the
        // resource-id branch. An exception without a resource id leaves the error view untouched.
        if (e.getClass().equals(ru.pelrano.NikaMonitoring.exception.SecurityException.class)) {
            showException(getString(R.string.your_ip_is_banned));
        } else if (e.hasMessageResourceId()) {
            showException(getString(e.getMessageResourceId()));
        }
    }

    private void handleJsonData(JSONObject obj) {
        // The checks are independent ifs on the same code. A code that matches none of them shows
        // no message, and a reply without a code throws JSONException, which is only logged.
        try {
            if (obj.getString(CODE).equals(BELONG_TO_ANOTHER_OPERATOR)) {
                showException(getString(R.string.phone_is_linked_with_another_person));
            }
            if (obj.getString(CODE).equals(CONFIRMED_CONTACT_ALREADY_EXISTS)) {
                showException(getString(R.string.you_have_already_confirmed_phone_number));
            }
            // A failure with an end date shows the used-attempts message plus the time remaining
            // until that date; a failure without one shows nothing.
            if (obj.getString(CODE).equals(FAILED) && obj.has(END_DATE)) {
                long time = DateHelper.utcToUnixtime(obj.getString(END_DATE));
                showException(getString(R.string.message_attempts_has_used) + " "
                        + DateHelper.getDifferenceTimeToCurrentTime(new Date(time)));
            }
            if (obj.getString(CODE).equals(SUCCESS)) {
                long time = DateHelper.utcToUnixtime(obj.getString(END_DATE));
                // Seconds until endDate, truncated to int; for example, an end date 90,500 ms
                // ahead gives 90.
                int differenceTime = (int) ((time - System.currentTimeMillis()) / 1000);
                // Sent through the Handler rather than called directly, so codeReceived runs on a
                // later pass of the Handler's looper, with arg1 carrying the seconds.
                Message msg = handler.obtainMessage(0, differenceTime, 0);
                handler.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The no-argument constructor binds to the looper of the thread that creates the fragment;
     * only what 0 is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mCallback.codeReceived(msg.arg1);
                    break;
            }
        }
    };

    @Override
    public void onLoaderReset(Loader loader) {

    }

    private void showException(String text) {
        mException.setVisibility(View.VISIBLE);
        mException.setText(text);
    }

    private void hideException() {
        mException.setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.base, menu);
        // done stays null until the menu exists, which is why checkSubmitButton checks for null;
        // the call here matches the item's visibility to any text already in the field.
        done = menu.findItem(R.id.done);
        checkSubmitButton();
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.done:
                hideException();
                if (phoneNumber.getText().length() > 0) {
                    hideException();
                    ((BaseActivity) getActivity()).showProgressDialog();
                    String phone = phoneNumber.getText().toString();
                    // Numbers shorter than 11 characters get a leading 8, so a 10-digit entry
                    // becomes 11 digits; longer input passes unchanged.
                    if (phone.length() < 11) {
                        phone = "8" + phone;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("phone", phone);
                    // The host learns the number before the request starts. restartLoader drops
                    // any earlier loader 13, so each tap sends a new request.
                    mCallback.phoneInserted(phone);
                    getActivity().getSupportLoaderManager().restartLoader(13,
                            bundle, this);
                } else {
                    showException(getString(R.string.enter_phone_number));
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    private void checkSubmitButton() {
        if (done != null) {
            if (phoneNumber.getText().length() > 0) {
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
}
