/*
 * First step of adding a tracker: sends the entered phone number through AddTrackerLoader as
 * loader 5 and reads the JSON reply. On success with a vehicle id, it hands the phone and the id
 * to the host activity. Otherwise it shows a message chosen from the reply's code in the exception
 * view. onClick validates and starts the loader, onCreateLoader opens the progress dialog, and
 * onLoadFinished closes it and routes the reply through handleAddTracker and showResponseData.
 */
package ru.pelrano.NikaMonitoring.ui.fragments.mtsnewtracker;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.TrackerType;
import ru.pelrano.NikaMonitoring.ui.AsyncResult;
import ru.pelrano.NikaMonitoring.ui.MtsNewTrackerListener;
import ru.pelrano.NikaMonitoring.ui.fragments.AddTrackerLoader;

public class PhoneFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks {

    private Button mAddBtn;
    private MtsNewTrackerListener mCallback;
    private EditText mPhone;
    private TextView mException;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mCallback = (MtsNewTrackerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement MtsNewTrackerListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.mts_f_new_tracker_phone, container, false);
        prepareViews(v);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        mCallback.setActionBarTitle(getString(R.string.tracker_adding));
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The dialog is shown for any id, before the switch; onLoadFinished hides it when the
        // loader delivers a result.
        mCallback.showProgressDialog();
        Loader loader = null;
        switch (id) {
            case 5:
                loader = new AddTrackerLoader(getActivity(), mPhone.getText().toString());
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // A result arriving after onDetach is ignored, so a dead host is never called.
        if (mCallback == null) {
            return;
        }
        mCallback.hideProgressDialog();
        switch (loader.getId()) {
            case 5:
                handleAddTracker(data);
                break;
        }
    }

    private void handleAddTracker(Object data) {
        String r;
        AsyncResult ar = (AsyncResult<String>) data;
        // Data takes precedence; if both the data and the exception are null, nothing is shown.
        if (ar.getData() != null) {
            r = (String) ar.getData();
            showResponseData(r);
        } else if (ar.getApiException() != null) {
            showException(getString(ar.getApiException().getMessageResourceId()));
        }
    }

    private void showResponseData(String data) {
        // -1 means that no id was found; it stays -1 when the reply has no vehicleId key or is not
        // valid JSON, because JSONException is caught and only printed.
        int vehicleId = -1;
        try {
            JSONObject obj = new JSONObject(data);
            if (obj.has("vehicleId")) {
                // The id is read as a string and then parsed; for example, {"vehicleId":"42"}
                // gives 42.
                vehicleId = Integer.parseInt(obj.getString("vehicleId"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The returned value is matched against string resource ids and passed to getString, so
        // each case picks its message from it.
        int resource = TrackerType.getResponseId(data, "code");
        switch (resource) {
            case R.string.message_tracker_success:
                // Success without a parsed id leaves the screen unchanged, with no message and no
                // move to the next step.
                if (vehicleId != -1) {
                    // The phone is taken from the field as it is now, not as it was when the
                    // request was sent.
                    mCallback.setPhone(mPhone.getText().toString());
                    mCallback.setVehicleId(vehicleId);
                }
                break;
            case R.string.message_tracker_device_id_already_exists:
                showException(getString(resource));
                break;
            case R.string.message_tracker_invalid_number:
                showException(getString(resource));
                break;
            case R.string.message_tracker_insufficient_billing_services:
                // This code gets its own HTML-formatted message instead of the text that the code
                // maps to.
                mException.setText(Html.fromHtml(getString(R.string.message_add_tracker_unavailable)));
                mException.setVisibility(View.VISIBLE);
                break;
            // Any other code shows its mapped string through showException.
            default:
                showException(getString(resource));
        }
    }

    public void showException(String sException) {
        mException.setVisibility(View.VISIBLE);
        mException.setText(sException);
    }

    /**
     * Hides the message and also clears its text, so an old message cannot reappear if the view is
     * later made visible.
     */
    public void hideException() {
        mException.setVisibility(View.GONE);
        mException.setText("");
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // required by loader
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.new_tracker_phone_add:
                // Clears the previous message before each attempt.
                hideException();
                // An empty number shows a prompt instead of contacting the server; restartLoader
                // replaces any earlier loader 5, so each tap sends the current number.
                if (mPhone.getText().length() > 0) {
                    getActivity().getSupportLoaderManager().restartLoader(5, null, this);
                } else
                    showException(getString(R.string.enter_phone_number));
                break;
            default:
                break;
        }
    }

    private void prepareViews(View v) {
        mPhone = (EditText) v.findViewById(R.id.new_tracker_phone_text);

        mAddBtn = (Button) v.findViewById(R.id.new_tracker_phone_add);
        mAddBtn.setOnClickListener(this);

        mException = (TextView) v.findViewById(R.id.exception);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }
}
