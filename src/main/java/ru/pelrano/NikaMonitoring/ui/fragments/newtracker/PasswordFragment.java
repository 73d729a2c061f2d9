/*
 * Sets the tracker's password, saved as the vehicle's Password attribute through
 * EditAttributeLoader. Two radio buttons choose between the default password, which sends an empty
 * string and hides the field, and a typed password. The OK button restarts loader 4 when the field
 * has text or the default option is checked. The description fills the tracker type's name into a
 * placeholder. A successful result goes to setPassword on the activity, and a failure is shown in
 * mException.
 */
package ru.pelrano.NikaMonitoring.ui.fragments.newtracker;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.Attribute;
import ru.pelrano.NikaMonitoring.ui.AsyncResult;
import ru.pelrano.NikaMonitoring.ui.EditAttributeLoader;
import ru.pelrano.NikaMonitoring.ui.fragments.NewTrackerListener;
import ru.pelrano.NikaMonitoring.util.AndroidBug5497Workaround;

public class PasswordFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks {

    private Button mOkBtn;
    private EditText mPasswordEditText;
    private TextView descriptionTV;
    private NewTrackerListener mCallback;
    private TextView mException;
    /**
     * Only this button is consulted when the value is built; the other button only changes the
     * field's visibility through onClick.
     */
    private RadioButton defaultPdwRButton;
    private RadioButton inputPdwRButton;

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
        View v = inflater.inflate(R.layout.f_new_tracker_password, container, false);
        // Button
        mOkBtn = (Button) v.findViewById(R.id.ok);
        mOkBtn.setOnClickListener(this);
        // EditText
        mPasswordEditText = (EditText) v.findViewById(R.id.password);
        descriptionTV = (TextView) v.findViewById(R.id.new_tracker_phone_description);
        mException = (TextView) v.findViewById(R.id.new_vehicle_exception);
        defaultPdwRButton = (RadioButton) v.findViewById(R.id.radio_button_default);
        inputPdwRButton = (RadioButton) v.findViewById(R.id.radio_button_input_pwd);
        // Both buttons route to onClick, which shows or hides the password field.
        defaultPdwRButton.setOnClickListener(this);
        inputPdwRButton.setOnClickListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
        String description = getString(R.string.password_tip_message);
        // The $ signs are escaped because $ is a regex anchor in replaceAll; e.g. text containing
        // "$tracker_name$" gets the type's name in its place.
        description = description.replaceAll("\\$tracker_name\\$", mCallback.getTrackerType().getName());
        descriptionTV.setText(description);
    }

    @Override
    public void onResume() {
        super.onResume();
        AndroidBug5497Workaround.assistActivity(this);
        mCallback.setActionBarTitle(getString(R.string.password_input));
        // Re-derives the field's visibility from the radio state on resume: default checked hides
        // it, otherwise it is shown.
        mPasswordEditText.setVisibility(defaultPdwRButton.isChecked() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok:
                // Non-empty text is tested first, but onCreateOptionsMenu is not what decides the
                // value: with default checked and leftover text, this branch runs and still sends
                // "". In typed mode with an empty field, neither branch runs and no error is
                // shown.
                if (mCallback != null && mPasswordEditText.getText().length() > 0) {
                    getActivity().getSupportLoaderManager().restartLoader(4, null,
                            this);
                    mException.setVisibility(View.GONE);
                } else if (mCallback != null && defaultPdwRButton.isChecked()) {
                    getActivity().getSupportLoaderManager().restartLoader(4, null, this);
                    mException.setVisibility(View.GONE);
                }
                break;
            case R.id.radio_button_default:
                mPasswordEditText.setVisibility(View.GONE);
                break;
            case R.id.radio_button_input_pwd:
                mPasswordEditText.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        Loader loader = null;
        switch (i) {
            case 4:
                mCallback.showProgressDialog();
                Attribute attribute = new Attribute();
                attribute.setVehicleId(mCallback.getVehicleId());
                attribute.setName(Attribute.AttributeType.Password.name());
                // The default option sends an empty string as the password value.
                attribute.setValue(defaultPdwRButton.isChecked() ? "" : mPasswordEditText.getText().toString());
                loader = new EditAttributeLoader(getActivity(), attribute);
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
            case 4: {
                handleChangedAttributeData(o);
                break;
            }
        }
    }

    private void handleChangedAttributeData(Object o) {
        AsyncResult<Attribute> result = (AsyncResult<Attribute>) o;
        if (result.getData() != null) {
            // The activity receives the value returned in the result.
            mCallback.setPassword(result.getData().getValue());
        } else if (result.getApiException() != null) {
            mException.setVisibility(View.VISIBLE);
            mException.setText(getString(result.getApiException().getMessageResourceId()));
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }
}
