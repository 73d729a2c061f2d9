/*
 * Collects a support request (name, phone, e-mail, tracker number, question) and sends it through
 * SupportLoader. The fields start from the account data and are then replaced in onResume by a
 * draft kept in AppSettings under the support_* keys; onPause writes the draft back. The done menu
 * item appears only while name, phone, e-mail and question are non-empty. On submit, loader 22
 * snapshots the fields, its result is posted to a Handler, and a success clears the draft and
 * closes the screen.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import org.json.JSONObject;

import ru.pelrano.NikaMonitoring.AppSettings;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.exception.ApiException;
import ru.pelrano.NikaMonitoring.exception.NetworkConnectionException;
import ru.pelrano.NikaMonitoring.util.Account;
import ru.pelrano.NikaMonitoring.util.Utils;

public class SupportActivity extends BaseActivity implements LoaderManager.LoaderCallbacks, TextWatcher {

    @Bind(R.id.name) EditText mName;
    @Bind(R.id.phone) EditText mPhone;
    @Bind(R.id.email) EditText mEmail;
    @Bind(R.id.tracker_number) EditText mTrackerNumber;
    @Bind(R.id.question) EditText mQuestion;

    /**
     * Set to false only after a successful send, so onPause does not write back the draft that
     * handleResponse just cleared.
     */
    private boolean needSaveFields = true;
    /**
     * Null until onCreateOptionsMenu runs, which is why checkSubmitButton checks it first.
     */
    private MenuItem done;

    /**
     * Message what 0 carries the loader result, so handleResponse runs as a later main-thread
     * message rather than inside onLoadFinished.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                   handleResponse(msg.obj);
                   break;
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_support);

        actionBarWithBackButton(true);

        ButterKnife.bind(this);

        // These are set before the listeners are attached, so they trigger no visibility check;
        // onResume overwrites them with the saved draft anyway.
        mName.setText(Account.getDisplayName());
        mPhone.setText(Account.getPhone());
        mEmail.setText(Account.getEmail());

        // The tracker number has no listener because it is optional and plays no part in the done
        // check.
        mName.addTextChangedListener(this);
        mPhone.addTextChangedListener(this);
        mEmail.addTextChangedListener(this);
        mQuestion.addTextChangedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The account values are the fallback, so a missing draft shows the same text as onCreate
        // did.
        mName.setText(AppSettings.getStringKey("support_name", Account.getDisplayName()));
        mPhone.setText(AppSettings.getStringKey("support_phone", Account.getPhone()));
        mEmail.setText(AppSettings.getStringKey("support_email", Account.getEmail()));
        mTrackerNumber.setText(AppSettings.getStringKey("support_tracker_number", ""));
        mQuestion.setText(AppSettings.getStringKey("support_question", ""));

        checkSubmitButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drafts are kept across pauses until a send succeeds.
        if (needSaveFields) {
            AppSettings.setStringKey("support_name", mName.getText().toString());
            AppSettings.setStringKey("support_phone", mPhone.getText().toString());
            AppSettings.setStringKey("support_email", mEmail.getText().toString());
            AppSettings.setStringKey("support_tracker_number", mTrackerNumber.getText().toString());
            AppSettings.setStringKey("support_question", mQuestion.getText().toString());
        }
    }

    @Override
    protected void onDestroy() {
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        switch (id) {
            case 22:
                // The text is read once here, so edits made while the request runs are not sent.
                String name = mName.getText().toString();
                String phone = mPhone.getText().toString();
                String email = mEmail.getText().toString();
                String trackerNumber = mTrackerNumber.getText().toString();
                String question = mQuestion.getText().toString();
                loader = new SupportLoader(this, name, phone, email, trackerNumber, question);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case 22:
                hideProgressDialog();
                // The progress dialog is hidden first, so it closes whether the result is a
                // success or an error.
                Message msg = handler.obtainMessage(0, data);
                handler.sendMessage(msg);
                break;

            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * With both data and exception null, nothing happens and the screen stays open with the draft
     * intact.
     */
    private void handleResponse(Object data) {
        AsyncResult<JSONObject> result = (AsyncResult<JSONObject>) data;
        // A non-null result counts as success; the draft keys are cleared so the next visit starts
        // from account data again.
        if (result.getData() != null) {
            needSaveFields = false;
            Toast.makeText(this, R.string.message_sent_to_support, Toast.LENGTH_SHORT).show();
            AppSettings.clearKey("support_name");
            AppSettings.clearKey("support_phone");
            AppSettings.clearKey("support_email");
            AppSettings.clearKey("support_tracker_number");
            AppSettings.clearKey("support_question");
            finish();
        } else if (result.getApiException() != null) {
            handleException(result.getApiException());
        }
    }

    private void handleException(ApiException e) {
        // The exact class is compared, so a subclass of NetworkConnectionException gets its own
        // message resource instead.
        if (e.getClass().equals(NetworkConnectionException.class)) {
            Toast.makeText(this, getString(R.string.message_not_connected), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(e.getMessageResourceId()), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        checkSubmitButton();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void checkSubmitButton() {
        if (done != null) {
            // Lengths are of the raw text, so a field holding only spaces still counts as filled.
            if (mName.getText().toString().length() > 0 && mPhone.getText().toString().length() > 0 &&
                mEmail.getText().toString().length() > 0 && mQuestion.getText().toString().length() > 0) {
                done.setVisible(true);
            } else {
                done.setVisible(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.support, menu);
        // The item is kept so text changes can show or hide it later; the check right after
        // applies the current field state.
        done = menu.findItem(R.id.done);
        checkSubmitButton();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.done:
                // Only the character count is checked: a 10-character entry is rejected and an
                // 11-character one passes, spaces and signs included.
                if (mPhone.getText().toString().length() < 11) {
                    Toast.makeText(this, R.string.invalid_phone_number, Toast.LENGTH_SHORT).show();
                    break;
                } else if (!Utils.isEmailValid(mEmail.getText().toString())) {
                    Toast.makeText(this, getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
                    break;
                }
                showProgressDialog();
                // restartLoader rather than initLoader, so each tap builds a new SupportLoader
                // from the current fields instead of reusing an earlier result.
                getSupportLoaderManager().restartLoader(22, null, this);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
