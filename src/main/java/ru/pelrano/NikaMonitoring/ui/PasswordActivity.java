/*
 * Sets the account password, with or without the old password, and the screen's behaviour depends
 * on how it was opened. When it comes from settings, back and success simply close it. Otherwise a
 * skip button is shown, and back, skip and success all open the map as a new task. The done menu
 * item checks the fields and restarts loader 14. That loader runs PasswordLoader off the UI thread
 * and hands its AsyncResult to handleSetPassword, which shows the server's text as a toast.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.util.Account;

public class PasswordActivity extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks {
    private EditText oldPasswordET, newPasswordET;
    private TextView logintTV;
    private TextView passwordMode;
    private View skipBtn;
    private MenuItem done;
    /**
     * Starts true, so the first tap on the toggle masks both fields and the label switches to
     * "show".
     */
    private boolean isShowPassword = true;
    private boolean fromSettingsActivity = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false, so any launch without the extra is treated as the first-run flow that
        // shows skip.
        fromSettingsActivity = getIntent().getBooleanExtra(SettingsActivity.FROM_SETTINGS_ACTIVITY, false);
        actionBarWithBackButton(fromSettingsActivity);
        setContentView(R.layout.a_password);

        newPasswordET = (EditText) findViewById(R.id.new_password_et);
        oldPasswordET = (EditText) findViewById(R.id.old_password_et);
        logintTV = (TextView) findViewById(R.id.login);
        logintTV.setText("Ваш логин: " + Account.getLogin());

        // The old-password field is shown only when the stored phone is empty; isNeededOldPassword
        // is used again when validating.
        if(isNeededOldPassword()) {
            oldPasswordET.setVisibility(View.VISIBLE);
        } else {
            oldPasswordET.setVisibility(View.GONE);
        }

        passwordMode = (TextView) findViewById(R.id.hide_password);
        passwordMode.setOnClickListener(this);

        skipBtn = findViewById(R.id.skip_btn);
        skipBtn.setOnClickListener(this);

        if(fromSettingsActivity) {
            skipBtn.setVisibility(View.GONE);
        } else {
            skipBtn.setVisibility(View.VISIBLE);
        }

        UiUtil.hideKeyboard(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hide_password:
                isShowPassword = !isShowPassword;
                if(isShowPassword) {
                    passwordMode.setText(getText(R.string.hide_caps));
                    // A null transformation method shows the plain text; a
                    // PasswordTransformationMethod masks it.
                    newPasswordET.setTransformationMethod(null);
                    oldPasswordET.setTransformationMethod(null);
                } else {
                    passwordMode.setText(getText(R.string.show_caps));
                    newPasswordET.setTransformationMethod(new PasswordTransformationMethod());
                    oldPasswordET.setTransformationMethod(new PasswordTransformationMethod());
                }
                break;

            case R.id.skip_btn:
                startMapActivity();
                break;
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        switch (id) {
            // Id 14 must match the id used in onOptionsItemSelected and onLoadFinished. The loader
            // captures the field texts at creation, and a progress dialog is shown until
            // onLoadFinished hides it.
            case 14:
                showProgressDialog();
                loader = new PasswordLoader(this, oldPasswordET.getText().toString(), newPasswordET.getText().toString());
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, final Object data) {
        hideProgressDialog();
        switch (loader.getId()) {
            case 14:
                runOnUiThread(new Thread(new Runnable() {

                    @Override
                    public void run() {
                        handleSetPassword(data);
                    }
                }));

                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    private void handleSetPassword(Object data) {
        // Either data or an ApiException is expected. If both are null nothing is shown, and if
        // the JSON lacks "result" or "resultText" the error is only logged.
        AsyncResult<JSONObject> result = (AsyncResult<JSONObject>) data;
        if(result.getData() != null) {
            JSONObject obj = result.getData();
            try {
                String code = obj.getString("result");
                String description = obj.getString("resultText");
                // Only an exact "Success" leaves the screen; any other code keeps the user here
                // with the server's text as a toast.
                if(code.equals("Success")) {
                    Toast.makeText(this, description, Toast.LENGTH_LONG).show();
                    if(fromSettingsActivity) {
                        finish();
                    } else {
                        startMapActivity();
                    }
                } else {
                    Toast.makeText(this, description, Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(result.getApiException() != null) {
            Toast.makeText(this, getString(result.getApiException().getMessageResourceId()), Toast.LENGTH_LONG).show();
        }
    }

    private boolean isNeededOldPassword() {
        // The phone must not be null here, or isEmpty would throw.
        return Account.getPhone().isEmpty();
    }

    private void startMapActivity() {
        Intent intent = new Intent(this, MapActivity.class);
        // CLEAR_TASK with NEW_TASK makes the map the only activity in a fresh task, so back from
        // the map cannot return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if(fromSettingsActivity) {
            super.onBackPressed();
        } else {
            // In the first-run flow, back behaves like skip, and this screen is also finished.
            startMapActivity();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.base, menu);
        done = menu.findItem(R.id.done);
        done.setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isValid = true;
        switch (item.getItemId()) {
            case R.id.done:
                // Old-password emptiness is checked first, so when both fields are blank only that
                // message is shown.
                if(isNeededOldPassword() && oldPasswordET.getText().toString().isEmpty()) {
                    isValid = false;
                    Toast.makeText(this, R.string.old_password_is_not_specified, Toast.LENGTH_SHORT).show();
                } else if(newPasswordET.getText().toString().isEmpty()) {
                    isValid = false;
                    Toast.makeText(this, R.string.new_password_is_not_specified, Toast.LENGTH_SHORT).show();
                }

                if(isValid) {
                    // restartLoader drops any earlier loader with id 14, so every submit sends the
                    // current field texts.
                    getSupportLoaderManager().restartLoader(14, null, this);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
     }
}
