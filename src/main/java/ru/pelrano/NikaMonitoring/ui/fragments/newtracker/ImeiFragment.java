/*
 * Collects a device identifier and saves it as the vehicle's DeviceId attribute through
 * EditAttributeLoader. The tip text depends on whether the tracker type's device ID is an IMEI. A
 * text watcher and checkSubmitButton keep the Done menu item visible only while the field has
 * text. Pressing Done reports no change to the activity when the text equals the confirmed value,
 * and otherwise restarts loader 4. On success the activity receives the returned value as both the
 * confirmed and the current IMEI. On failure the error is shown inline in mException.
 */
package ru.pelrano.NikaMonitoring.ui.fragments.newtracker;

import android.app.Activity;
import android.os.Bundle;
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

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.Attribute;
import ru.pelrano.NikaMonitoring.ui.AsyncResult;
import ru.pelrano.NikaMonitoring.ui.EditAttributeLoader;
import ru.pelrano.NikaMonitoring.ui.fragments.NewTrackerListener;

public class ImeiFragment extends Fragment implements LoaderManager.LoaderCallbacks {
    private NewTrackerListener mCallback;
    /**
     * Error line, shown after a failed save and hidden again on the next Done press.
     */
    private TextView mException;
    private EditText mImei;
    private TextView tip;
    /**
     * Null until onCreateOptionsMenu runs, which is why checkSubmitButton checks it first.
     */
    private MenuItem done;
    /**
     * Kept so onResume can remove the previous watcher before adding a new one.
     */
    private TextWatcher mImeiWatcher;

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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.f_new_tracker_imei, container, false);
        mImei = (EditText)v.findViewById(R.id.imei);
        mException = (TextView) v.findViewById(R.id.new_vehicle_exception);
        tip = (TextView) v.findViewById(R.id.tip);
        // Chooses the tip from the tracker type held by the activity; the callback must already be
        // attached here.
        if (mCallback.getTrackerType().deviceIdIsImei()) {
            tip.setText(R.string.imei_tip_message);
        } else {
            tip.setText(R.string.device_id_tip_message);
        }
        // Without this, onCreateOptionsMenu is never called and the Done item never exists.
        setHasOptionsMenu(true);
        return  v;
    }

    @Override
    public void onResume() {
        super.onResume();
        mCallback.setActionBarTitle("IMEI");
        if (mCallback.getConfirmedImei() != null) {
            // Refills the field with the value last confirmed through the callback.
            mImei.setText(mCallback.getConfirmedImei());
        }
        // Replaced on every resume, so the field keeps one watcher; it only re-evaluates the menu
        // item.
        mImei.removeTextChangedListener(mImeiWatcher);
        mImeiWatcher = new TextWatcher() {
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
        };
        mImei.addTextChangedListener(mImeiWatcher);
        // Syncs the Done item once, since the text may already be set before any edit fires the
        // watcher.
        checkSubmitButton();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        Loader loader = null;
        switch( i ) {
            case 4:
                mCallback.showProgressDialog();
                Attribute attribute = new Attribute();
                attribute.setVehicleId(mCallback.getVehicleId());
                attribute.setName(Attribute.AttributeType.DeviceId.name());
                // The value is read from the field when the loader is created, not when Done was
                // pressed.
                attribute.setValue(mImei.getText().toString());
                loader = new EditAttributeLoader(getActivity(), attribute);
                break;
        }
        return loader;
    }

    /**
     * Visible exactly when the field is non-empty; e.g. "" hides the item and "1" shows it.
     */
    private void checkSubmitButton() {
        if( done != null ) {
            if (mImei.getText().toString().length() > 0) {
                done.setVisible(true);
            } else {
                done.setVisible(false);
            }
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        if (mCallback == null) {
            return;
        }
        mCallback.hideProgressDialog();
        switch (loader.getId()) {
            case 4: {
                handleChangedAttributeData(o);
                break;
            }
        }
    }

    private void handleChangedAttributeData(Object o) {
        AsyncResult<Attribute> result = (AsyncResult<Attribute>) o;
        if (result.getData() != null) {
            // The value returned in the result becomes both the confirmed and the current IMEI.
            mCallback.setConfirmedImei(result.getData().getValue());
            mCallback.setImei(result.getData().getValue());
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
        // Applies the current text to the new item, so the first menu draw already matches the
        // field.
        checkSubmitButton();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.done:
                // If detached or empty, nothing is sent, yet the press still counts as handled.
                if (mCallback == null || mImei.getText().length() <= 0) {
                    break;
                }
                // Entering the already confirmed value skips the request, and the activity is told
                // through imeiIsNotChanged.
                if (mImei.getText().toString().equals(mCallback.getConfirmedImei())) {
                    mCallback.imeiIsNotChanged();
                } else {
                    // A null bundle is enough, because onCreateLoader reads the field itself.
                    getActivity().getSupportLoaderManager().restartLoader(4, null, this);
                }
                // Clears the old error on both paths, before any new result arrives.
                mException.setVisibility(View.GONE);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
