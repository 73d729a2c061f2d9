/*
 * Collects the device password for a new tracker and saves it as the vehicle's Password attribute
 * through loader 4. Two radio buttons choose between the default password and a typed one. The
 * password field is shown only for the typed choice, both when a button is clicked and when the
 * screen resumes. The OK button starts the save, onCreateLoader builds the attribute from the
 * current radio and field state, and the result goes to the host's setPassword or appears as error
 * text. The host activity must implement I_NewTrackerListener, which also supplies the tracker
 * type name shown in the tip.
 */
package ru.pelrano.NikaMonitoring.appview.ui.fragments.newtracker;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_NewTrackerListener;
import ru.pelrano.NikaMonitoring.controller.loader.AsyncResult;
import ru.pelrano.NikaMonitoring.controller.loader.EditAttributeLoader;
import ru.pelrano.NikaMonitoring.controller.util.AndroidBug5497Workaround;
import ru.pelrano.NikaMonitoring.model.models.Attribute;

/**
 * Фрагмент ввода пароля устройства.
 * Устарело.
 */
@Deprecated
public class PasswordFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks {

    private EditText mPasswordEditText;
    private TextView mException;
    private Button mOkBtn;
    private I_NewTrackerListener mCallback;
    private TextView descriptionTV;
    private RadioButton inputPdwRButton;
    private RadioButton defaultPdwRButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting at attach makes a host without I_NewTrackerListener fail immediately with a
            // descriptive message.
            mCallback = (I_NewTrackerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement I_NewTrackerListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_new_tracker_password, container, false);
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setRetainInstance(true);
        String str = getString(R.string.password_tip_message);
        // The tip resource carries a $tracker_name$ marker. The dollar signs are escaped because
        // replaceAll takes a regular expression, and every occurrence of the marker is replaced by
        // the tracker type's name.
        String str_new = str.replaceAll("\\$tracker_name\\$", mCallback.getTrackerType().getName());
        descriptionTV.setText(str_new);
    }

    @Override
    public void onResume() {
        super.onResume();
        AndroidBug5497Workaround.assistActivity(this);
        mCallback.setActionBarTitle(getString(R.string.password_input));
        // Field visibility is derived from the radio state rather than stored, so it is applied
        // again on each resume.
        if (defaultPdwRButton.isChecked()) {
            mPasswordEditText.setVisibility(View.GONE);
        } else {
            mPasswordEditText.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // A request goes out when a password is typed, or when the default choice is
                // checked even if the field is empty. With the typed choice and an empty field,
                // the click does nothing.
                if (mCallback != null && mPasswordEditText.getText().length() > 0) {
                    getActivity().getLoaderManager().restartLoader(UiUtil.LOADER_ID_CHANGED_ATTRIBUTE, null,
                            PasswordFragment.this);
                    // The previous error is hidden as soon as a new request starts.
                    mException.setVisibility(View.GONE);
                } else if (mCallback != null && defaultPdwRButton.isChecked()) {
                    getActivity().getLoaderManager().restartLoader(UiUtil.LOADER_ID_CHANGED_ATTRIBUTE, null,
                            PasswordFragment.this);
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
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case UiUtil.LOADER_ID_CHANGED_ATTRIBUTE: {
                Attribute changesTrackerType = new Attribute();
                changesTrackerType.setVehicleId(mCallback.getVehicleId());
                changesTrackerType.setName(Attribute.AttributeType.Password.name());
                // With the default choice an empty value is sent, and any text left in the hidden
                // field is ignored. Otherwise the field's text at loader creation is sent.
                String value = defaultPdwRButton.isChecked() ? ""
                        : mPasswordEditText.getText().toString();
                changesTrackerType.setValue(value);
                return new EditAttributeLoader(getActivity(), changesTrackerType);
            }
        }

        return null;

    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        if (mCallback == null) {
            return;
        }
        switch (loader.getId()) {
            case UiUtil.LOADER_ID_CHANGED_ATTRIBUTE: {
                // Only loader 4 is handled; its result goes through handleChangedAttributeData.
                handleChangedAttributeData(data);
            }
        }
    }

    private void handleChangedAttributeData(Object data) {
        AsyncResult result = (AsyncResult) data;
        if (result.getData() != null) {
            // The callback receives the value returned by the server. If both data and exception
            // are null, the screen stays unchanged.
            mCallback.setPassword(((Attribute) result.getData()).getValue());
        } else if (result.getApiException() != null) {
            mException.setVisibility(View.VISIBLE);
            mException.setText(getString(result.getApiException().getMessageResourceId()));
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
}
