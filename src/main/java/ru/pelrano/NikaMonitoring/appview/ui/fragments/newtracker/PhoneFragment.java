/*
 * Registers a new tracker by its phone number: the user enters the number, ticks three
 * confirmation check boxes and presses done, which starts loader 5 with the number. The done menu
 * item is visible only while all three boxes are checked; the check runs on every box click, on
 * resume and when the menu is created. The loader returns a JSON body whose code field selects
 * either an error message or success. On success with a vehicle id, the host activity, which must
 * implement I_NewTrackerListener, receives the confirmed phone and the new vehicle id. Errors go
 * to one text view through showException and are cleared through hideException.
 */
package ru.pelrano.NikaMonitoring.appview.ui.fragments.newtracker;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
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
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_NewTrackerListener;
import ru.pelrano.NikaMonitoring.controller.loader.AddTrackerLoader;
import ru.pelrano.NikaMonitoring.controller.loader.AsyncResult;
import ru.pelrano.NikaMonitoring.model.models.TrackerType;

/**
 * Устарело.
 */
@Deprecated
public class PhoneFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks {

    private EditText mPhone;
    private TextView mException;
    private I_NewTrackerListener mCallback;
    private MenuItem done;
    private CheckBox balanceCb;
    private CheckBox internetCb;
    private CheckBox smsCb;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement I_NewTrackerListener; otherwise attaching fails
            // here.
            mCallback = (I_NewTrackerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement I_NewTrackerListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.f_new_tracker_phone, container, false);
        prepareViews(layout);
        setHasOptionsMenu(true);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setRetainInstance(true);
        // The keyboard is hidden when the activity is created, not on every resume.
        UiUtil.hideKeyboard(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        mCallback.setActionBarTitle(getString(R.string.tracker_adding));
        // Runs again on resume so the done item matches the current check box state whenever the
        // screen returns.
        checkSubmitButton();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case UiUtil.LOADER_ID_ADD_TRACKER:
                // The phone text is read when the loader is created, which happens when done is
                // pressed with a changed number.
                return new AddTrackerLoader(getActivity(), mPhone.getText().toString());
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        if (mCallback == null) {
            return;
        }
        switch (loader.getId()) {
            case UiUtil.LOADER_ID_ADD_TRACKER:
                handleAddTracker(data);
                break;
        }
    }

    private void handleAddTracker(Object data) {
        AsyncResult result = (AsyncResult) data;
        // A returned body is parsed for its code; otherwise the loader's exception supplies a
        // message resource. When both are null, the screen stays as it is.
        if (result.getData() != null) {
            showResponseData((String) result.getData());
        } else if (result.getApiException() != null) {
            showException(getString(result.getApiException().getMessageResourceId()));
        }
    }

    /**
     * @param data <code>String</code> JSON body
     */
    private void showResponseData(String data) {
        // -1 marks a missing id. It remains when the body has no vehicleId key or is not valid
        // JSON, and it blocks the success branch below.
        int vehicleId = -1;
        try {
            JSONObject object = new JSONObject(data);
            // The id is read as a string and parsed; for example, a body {"vehicleId":"17"} yields
            // 17.
            vehicleId = object.has("vehicleId") ? Integer.parseInt(object.getString("vehicleId")) : -1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // getResponseId maps the body's code field to a string resource id. The cases below
        // compare against that id, and the default case displays it directly.
        Integer serverResponseId = TrackerType.getResponseId(data, "code");
        switch (serverResponseId) {
            case R.string.message_tracker_insufficient_billing_services:
                // This case shows its own HTML message instead of the resource matched by the
                // code.
                mException.setText(Html.fromHtml(getString(R.string.message_add_tracker_unavailable)));
                mException.setVisibility(View.VISIBLE);
                break;
            case R.string.message_tracker_invalid_number:
                showException(getString(serverResponseId));
                break;
            case R.string.message_tracker_device_id_already_exists:
                showException(getString(serverResponseId));
                break;
            case R.string.message_tracker_success:
                // Success without a vehicle id changes nothing on the host and shows no message.
                if (vehicleId != -1) {
                    mCallback.setConfirmedPhone(mPhone.getText().toString());
                    // The phone is read back from the callback right after it is stored, so phone
                    // and confirmed phone end up as the same string.
                    mCallback.setPhone(mCallback.getConfirmedPhone());
                    mCallback.setVehicleId(vehicleId);
                }
                break;
            default:
                showException(getString(serverResponseId));
                break;
        }
    }

    public void showException(String message) {
        mException.setVisibility(View.VISIBLE);
        mException.setText(message);
    }

    public void hideException() {
        mException.setVisibility(View.GONE);
        mException.setText("");
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
        // done exists only after onCreateOptionsMenu; earlier calls are ignored, and that method
        // runs the check again.
        if (done == null) {
            return;
        }
        // All three boxes must be ticked; clearing any one of them hides done again.
        if (balanceCb.isChecked() && internetCb.isChecked() && smsCb.isChecked()) {
            done.setVisible(true);
        } else {
            done.setVisible(false);
        }
    }

    private void prepareViews(View layout) {
        mPhone = (EditText) layout.findViewById(R.id.new_tracker_phone_text);
        mException = (TextView) layout.findViewById(R.id.exception_tv);
        balanceCb = (CheckBox) layout.findViewById(R.id.balance_cb);
        balanceCb.setOnClickListener(this);
        internetCb = (CheckBox) layout.findViewById(R.id.internet_cb);
        internetCb.setOnClickListener(this);
        smsCb = (CheckBox) layout.findViewById(R.id.sms_cb);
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
        switch (item.getItemId()) {
            case R.id.done:
                // Old errors are cleared before each attempt, so only the outcome of this press is
                // shown.
                hideException();
                if (mPhone.getText().length() > 0) {
                    // Submitting the number already confirmed calls phoneIsNotChanged and sends no
                    // new request. An empty field shows a prompt instead.
                    if (mPhone.getText().toString().equals(mCallback.getConfirmedPhone())) {
                        mCallback.phoneIsNotChanged();
                    } else {
                        // restartLoader drops any earlier result under id 5, so the new number is
                        // always sent.
                        getActivity().getLoaderManager().restartLoader(UiUtil.LOADER_ID_ADD_TRACKER, null, this);
                    }
                } else {
                    showException(getString(R.string.enter_phone_number));
                }
               return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
