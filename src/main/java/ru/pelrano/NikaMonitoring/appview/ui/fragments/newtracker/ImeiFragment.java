/*
 * Lets the user enter a device identifier for a new tracker and saves it as the vehicle's DeviceId
 * attribute through loader 4. The host activity must implement I_NewTrackerListener: it supplies
 * the tracker type, the vehicle id and the last confirmed value, and it receives the result. The
 * done menu item stays hidden until the field has text; a TextWatcher tracks this, and the check
 * runs again when the menu is built. Pressing done either reports that nothing changed or restarts
 * the loader, whose result updates the callback or shows the server message under the field.
 */
package ru.pelrano.NikaMonitoring.appview.ui.fragments.newtracker;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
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

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_NewTrackerListener;
import ru.pelrano.NikaMonitoring.controller.loader.AsyncResult;
import ru.pelrano.NikaMonitoring.controller.loader.EditAttributeLoader;
import ru.pelrano.NikaMonitoring.model.models.Attribute;

/**
 * Устарело.
 */
@Deprecated
public class ImeiFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    private I_NewTrackerListener mCallback;
    private EditText mImei;
    private TextView tip;
    private TextView mException;
    private MenuItem done;
    private TextWatcher mImeiWatcher;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The activity is the only source of the callback, so a host of the wrong type fails
            // here at attach time with a descriptive message.
            mCallback = (I_NewTrackerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement I_NewTrackerListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.f_new_tracker_imei, container, false);
        mImei = (EditText) layout.findViewById(R.id.imei);
        mException = (TextView) layout.findViewById(R.id.new_vehicle_exception);
        tip = (TextView) layout.findViewById(R.id.tip);
        // Only the hint text depends on the tracker type; the field and the submission work the
        // same for IMEI and for other device ids.
        if (mCallback.getTrackerType().deviceIdIsImei()) {
            tip.setText(R.string.imei_tip_message);
        } else {
            tip.setText(R.string.device_id_tip_message);
        }
        setHasOptionsMenu(true);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        mCallback.setActionBarTitle("IMEI");
        // Prefills the last value the server accepted, so returning to this screen shows it.
        if (mCallback.getConfirmedImei() != null) {
            mImei.setText(mCallback.getConfirmedImei());
        }
        mImei.removeTextChangedListener(mImeiWatcher);
        mImeiWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkSubmitButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        mImei.addTextChangedListener(mImeiWatcher);
        // The prefill above is set before the watcher is added and does not trigger it, so this
        // direct call brings the done item in line with it.
        checkSubmitButton();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retained so the fragment and its fields survive configuration changes.
        this.setRetainInstance(true);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case UiUtil.LOADER_ID_CHANGED_ATTRIBUTE: {
                Attribute changesTrackerType = new Attribute();
                changesTrackerType.setVehicleId(mCallback.getVehicleId());
                changesTrackerType.setName(Attribute.AttributeType.DeviceId.name());
                // The value is read from the field when the loader is created, which happens at
                // the moment done is pressed with a changed identifier.
                changesTrackerType.setValue(mImei.getText().toString());
                return new EditAttributeLoader(getActivity(), changesTrackerType);
            }
        }
        return null;

    }

    private void checkSubmitButton() {
        // done is null until onCreateOptionsMenu runs. Both that method and onResume call this
        // check, so whichever runs last sets the visibility.
        if (done == null) {
            return;
        }
        if (mImei.getText().toString().length() > 0) {
            done.setVisible(true);
        } else {
            done.setVisible(false);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        if (mCallback == null) {
            return;
        }
        switch (loader.getId()) {
            case UiUtil.LOADER_ID_CHANGED_ATTRIBUTE: {
                handleChangedAttributeData(data);
                break;
            }
        }
    }

    private void handleChangedAttributeData(Object data) {
        AsyncResult result = (AsyncResult) data;
        if (result.getData() != null) {
            // Both the confirmed and the current value take the value returned by the server, so a
            // later done with the same text skips the request.
            mCallback.setConfirmedImei(((Attribute) result.getData()).getValue());
            mCallback.setImei(((Attribute) result.getData()).getValue());
        } else if (result.getApiException() != null) {
            mException.setVisibility(View.VISIBLE);
            mException.setText(getString(result.getApiException().getMessageResourceId()));
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.base, menu);
        done = menu.findItem(R.id.done);
        checkSubmitButton();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.done: {
                if (mCallback != null && mImei.getText().length() > 0) {
                    // An identifier still equal to the confirmed value goes straight to
                    // imeiIsNotChanged without a network call.
                    if (mImei.getText().toString().equals(mCallback.getConfirmedImei())) {
                        mCallback.imeiIsNotChanged();
                    } else {

                        getActivity().getLoaderManager().restartLoader(UiUtil.LOADER_ID_CHANGED_ATTRIBUTE, null, this);

                    }
                    // Any previous server error is hidden on every accepted press, whether or not
                    // a request was started.
                    mException.setVisibility(View.GONE);
                }
            }
            // The done item is consumed even when the field is empty or the callback is gone; in
            // that case nothing else happens.
            return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
