/*
 * Asks for the tracker's password, either the default one or a typed one chosen with two radio
 * buttons, and saves it as the vehicle's Password attribute through loader 4. The host activity
 * supplies the tracker type, the vehicle id and the progress dialog, and it receives the saved
 * value through setPassword. The radio buttons only toggle the password field; OK starts the
 * loader, onCreateLoader decides which value to send, and onLoadFinished passes the result on or
 * shows the error text.
 */
package ru.pelrano.NikaMonitoring.ui.fragments.mtsnewtracker;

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
import ru.pelrano.NikaMonitoring.ui.MtsNewTrackerListener;
import ru.pelrano.NikaMonitoring.util.AndroidBug5497Workaround;

public class PasswordFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks {

    /**
     * Set in onAttach and cleared in onDetach; onClick and onLoadFinished check it for null before
     * use.
     */
    private MtsNewTrackerListener mCallback;
    private EditText mPasswordEditText;
    private Button mOkBtn;
    private TextView mException;
    private TextView descriptionTV;
    private RadioButton defaultPdwRButton;
    private RadioButton inputPdwRButton;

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

        View v = inflater.inflate(R.layout.mts_f_new_tracker_password, container, false);

        mOkBtn = (Button) v.findViewById(R.id.ok);
        mOkBtn.setOnClickListener(this);
        mPasswordEditText = (EditText) v.findViewById(R.id.password);
        descriptionTV = (TextView) v.findViewById(R.id.new_tracker_phone_description);
        mException = (TextView) v.findViewById(R.id.new_vehicle_exception);

        defaultPdwRButton = (RadioButton) v.findViewById(R.id.radio_button_default);
        inputPdwRButton = (RadioButton) v.findViewById(R.id.radio_button_input_pwd);

        defaultPdwRButton.setOnClickListener(this);
        inputPdwRButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);

        String description = getString(R.string.password_tip_message);
        // replaceAll takes a regular expression, so the dollar signs are escaped to match the
        // literal marker; for example, "set $tracker_name$" becomes "set " followed by the type
        // name.
        description = description.replaceAll("\\$tracker_name\\$", mCallback.getTrackerType().getName());
        descriptionTV.setText(description);
    }

    @Override
    public void onResume() {
        super.onResume();
        AndroidBug5497Workaround.assistActivity(this);
        mCallback.setActionBarTitle(getString(R.string.password_input));
        // Re-derives the field's visibility from the radio state on every resume; for example,
        // with Default still checked, the field stays hidden after returning to the screen.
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
                // Any non-empty text starts the save, even with Default checked; in that case
                // onCreateLoader still sends an empty value because it looks only at the radio
                // button.
                if (mCallback != null && mPasswordEditText.getText().length() > 0) {
                    getActivity().getSupportLoaderManager().restartLoader(4, null, this);
                    mException.setVisibility(View.GONE);
                } else if (mCallback != null && defaultPdwRButton.isChecked()) {
                    getActivity().getSupportLoaderManager().restartLoader(4, null, this);
                    mException.setVisibility(View.GONE);
                }
                break;
            case R.id.radio_button_default:
                // Only visibility changes; text typed earlier stays in the field and is used again
                // if the other button is chosen.
                mPasswordEditText.setVisibility(View.GONE);
                break;
            case R.id.radio_button_input_pwd:
                mPasswordEditText.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        switch (id) {
            case 4:
                // The dialog opened here is closed in onLoadFinished.
                mCallback.showProgressDialog();
                Attribute attribute = new Attribute();
                attribute.setVehicleId(mCallback.getVehicleId());

                attribute.setName(Attribute.AttributeType.Password.name());
                attribute
                        .setValue(defaultPdwRButton.isChecked() ? "" : mPasswordEditText.getText().toString());

                loader = new EditAttributeLoader(getActivity(), attribute);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // A result that arrives after onDetach is dropped before the dialog or views are touched.
        if (mCallback == null) {
            return;
        }
        mCallback.hideProgressDialog();
        switch (loader.getId()) {
            case 4:
                handleChangedAttributeData(data);
                break;
        }
    }

    private void handleChangedAttributeData(Object data) {
        Attribute a;
        AsyncResult ar = (AsyncResult<Attribute>) data;
        // Data takes precedence over an exception; if both are null, nothing is shown.
        if (ar.getData() != null) {
            a = (Attribute) ar.getData();
            // Passes on the value returned in the result, which is "" when the default password
            // was chosen.
            mCallback.setPassword(a.getValue());
        } else if (ar.getApiException() != null) {
            mException.setVisibility(View.VISIBLE);
            mException.setText(getString(ar.getApiException().getMessageResourceId()));
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // required by loader
    }
}
