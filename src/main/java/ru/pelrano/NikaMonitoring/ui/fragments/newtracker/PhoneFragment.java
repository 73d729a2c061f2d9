/*
 * Registers a tracker by phone number through AddTrackerLoader (loader 5), gated by three
 * checkboxes. The Done menu item is visible only when all three are checked. Pressing Done clears
 * the error line, then asks for a number if the field is empty. It reports no change when the
 * number equals the confirmed phone, and otherwise restarts loader 5. The JSON response is read
 * for a vehicleId, and its code is mapped by TrackerType.getResponseId to a string resource. A
 * success code that comes with an ID stores the phone and the vehicle ID on the activity; other
 * codes show a message.
 */
package ru.pelrano.NikaMonitoring.ui.fragments.newtracker;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.TrackerType;
import ru.pelrano.NikaMonitoring.ui.AsyncResult;
import ru.pelrano.NikaMonitoring.ui.UiUtil;
import ru.pelrano.NikaMonitoring.ui.fragments.AddTrackerLoader;
import ru.pelrano.NikaMonitoring.ui.fragments.NewTrackerListener;

public class PhoneFragment extends Fragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks {
    private EditText mPhone;
    private NewTrackerListener mCallback;
    private TextView mException;
    /**
     * Null until the options menu is created, so checkSubmitButton skips it before then.
     */
    private MenuItem done;
    /**
     * Together with internetCb and smsCb, all three must be checked for Done to appear.
     */
    private CheckBox balanceCb;
    private CheckBox internetCb;
    private CheckBox smsCb;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (NewTrackerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement NewTrackerListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_new_tracker_phone, container, false);
        prepareViews(v);
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        setRetainInstance(true);
        UiUtil.hideKeyboard(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        mCallback.setActionBarTitle(getString(R.string.tracker_adding));
        // Before the menu exists this does nothing, and onCreateOptionsMenu repeats the check.
        checkSubmitButton();
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        Loader loader = null;
        // Shown for any loader ID, before the switch; hidden in onLoadFinished.
        mCallback.showProgressDialog();
        switch (i) {
            case 5:
                // The number is read from the field when the loader is created.
                loader = new AddTrackerLoader(getActivity(), mPhone.getText().toString());
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        if (mCallback == null) {
            return;
        }
        mCallback.hideProgressDialog();
        switch (loader.getId()) {
            case 5:
                handleAddTracker(o);
                break;
        }
    }

    private void handleAddTracker(Object response) {
        AsyncResult<String> result = (AsyncResult<String>) response;
        if (result.getData() != null) {
            showResponseData(result.getData());
        } else if (result.getApiException() != null) {
            showException(getString(result.getApiException().getMessageResourceId()));
        }
    }

    private void showResponseData(String data) {
        // -1 stands for "no ID in the response" and is tested in the success case.
        int vehicleId = -1;
        try {
            JSONObject obj = new JSONObject(data);
            if (obj.has("vehicleId")) {
                // The ID is read as a string, then parsed; e.g. {"vehicleId":"42"} gives 42.
                vehicleId = Integer.parseInt(obj.getString("vehicleId"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Maps the response's "code" field to a string resource ID, which selects the case below.
        int resource = TrackerType.getResponseId(data, "code");
        switch (resource) {
            case (R.string.message_tracker_success): {
                // A success code without a vehicleId changes nothing and shows nothing.
                if (vehicleId != -1) {
                    mCallback.setConfirmedPhone(mPhone.getText().toString());
                    // The current phone is taken from the value just confirmed.
                    mCallback.setPhone(mCallback.getConfirmedPhone());
                    mCallback.setVehicleId(vehicleId);
                }
                break;
            }
            case (R.string.message_tracker_invalid_number):
                showException(getString(resource));
                break;
            case (R.string.message_tracker_insufficient_billing_services):
                // Shows an HTML-formatted availability message, not the text of the matched
                // resource.
                mException.setText(Html.fromHtml(getString(R.string.message_add_tracker_unavailable)));
                mException.setVisibility(View.VISIBLE);
                break;
            case (R.string.message_tracker_device_id_already_exists):
                showException(getString(resource));
                break;
            // Any other code shows the text of the resource it mapped to.
            default:
                showException(getString(resource));
        }
    }

    public void showException(String sException) {
        mException.setVisibility(View.VISIBLE);
        mException.setText(sException);
    }

    public void hideException() {
        mException.setVisibility(View.GONE);
        // Clears the text as well as hiding it, so a stale message cannot reappear when it is next
        // shown.
        mException.setText("");
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each of the three checkbox clicks re-evaluates the Done item.
            case R.id.balance_cb:
                checkSubmitButton();
                break;
            case R.id.internet_cb:
                checkSubmitButton();
                break;
            case R.id.sms_cb:
                checkSubmitButton();
                break;
        }
    }

    private void checkSubmitButton() {
        if (done != null) {
            // All three must be checked; e.g. two checked and one unchecked hides Done.
            if (balanceCb.isChecked() &&
                    internetCb.isChecked() &&
                    smsCb.isChecked()) {
                done.setVisible(true);
            } else {
                done.setVisible(false);
            }
        }
    }

    private void prepareViews(View v) {
        // Edit text
        mPhone = (EditText) v.findViewById(R.id.new_tracker_phone_text);
        mException = (TextView) v.findViewById(R.id.exception_tv);
        // Checkboxes
        balanceCb = (CheckBox) v.findViewById(R.id.balance_cb);
        balanceCb.setOnClickListener(this);
        internetCb = (CheckBox) v.findViewById(R.id.internet_cb);
        internetCb.setOnClickListener(this);
        smsCb = (CheckBox) v.findViewById(R.id.sms_cb);
        smsCb.setOnClickListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.base, menu);
        done = menu.findItem(R.id.done);
        checkSubmitButton();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.done:
                // Any previous error is cleared before the new checks run.
                hideException();
                if (mPhone.getText().length() > 0) {
                    // Entering the already confirmed number skips the request and calls
                    // phoneIsNotChanged.
                    if (mPhone.getText().toString().equals(mCallback.getConfirmedPhone())) {
                        mCallback.phoneIsNotChanged();
                    } else {
                        // A null bundle is enough, because onCreateLoader reads the phone field
                        // itself.
                        getActivity().getSupportLoaderManager().restartLoader(5, null,
                                this);
                    }
                } else {
                    showException(getString(R.string.enter_phone_number));
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
