/*
 * Lets the user enter the tracker's device identifier and saves it as the vehicle's DeviceId
 * attribute through a loader. The host activity, held in mCallback, supplies the tracker type, the
 * vehicle id and the progress dialog, and it receives the saved value through setImei. A tap on OK
 * checks the text and restarts loader 4. onCreateLoader then builds the attribute from the field,
 * and onLoadFinished passes the result to handleChangedAttributeData, which either forwards the
 * value or shows the error text.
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
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.Attribute;
import ru.pelrano.NikaMonitoring.ui.AsyncResult;
import ru.pelrano.NikaMonitoring.ui.EditAttributeLoader;
import ru.pelrano.NikaMonitoring.ui.MtsNewTrackerListener;

public class ImeiFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks {

    /**
     * Required length, checked only when the tracker type reports that its device id is an IMEI;
     * for example, 14 characters show the wrong-length message and nothing is sent.
     */
    private static final int IMEI_LENGTH = 15;
    /**
     * Host activity, set in onAttach and cleared in onDetach; onClick and onLoadFinished check it
     * for null because a loader can finish after the fragment is detached.
     */
    private MtsNewTrackerListener mCallback;
    private EditText mImei;
    private Button mOkBtn;
    private TextView mException;
    private TextView tip;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at attach time with a readable message if the host activity cannot act as the
        // listener that every later step calls.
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

        View v = inflater.inflate(R.layout.mts_f_new_tracker_imei, container, false);
        mOkBtn = (Button) v.findViewById(R.id.ok);
        mOkBtn.setOnClickListener(this);
        mImei = (EditText) v.findViewById(R.id.imei);
        mException = (TextView) v.findViewById(R.id.new_vehicle_exception);
        tip = (TextView) v.findViewById(R.id.tip);

        // The tip follows the tracker type; onAttach has already run, so mCallback is set here.
        if (mCallback.getTrackerType().deviceIdIsImei())
            tip.setText(R.string.imei_tip_message);
        else
            tip.setText(R.string.device_id_tip_message);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        mCallback.setActionBarTitle("IMEI");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this instance across activity recreation, so the fields survive and onAttach sets
        // mCallback again on the new activity.
        setRetainInstance(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok:
                // Empty input, or a detached fragment, makes the tap do nothing and show no
                // message.
                if (mCallback != null && mImei.getText().length() > 0) {
                    if (mCallback.getTrackerType().deviceIdIsImei() && mImei.getText().length() != IMEI_LENGTH) {
                        mException.setVisibility(View.VISIBLE);
                        mException.setText(getString(R.string.imei_has_wrong_length));
                        // Leaves the switch before the loader starts, so a wrong-length IMEI never
                        // reaches the server.
                        break;
                    }
                    // restartLoader discards any earlier loader with id 4, so each tap sends the
                    // current text; the activity's loader manager is used, so the id belongs to
                    // the activity rather than to this fragment.
                    getActivity().getSupportLoaderManager().restartLoader(4, null, this);
                    mException.setVisibility(View.GONE);
                }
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
                attribute.setName(Attribute.AttributeType.DeviceId.name());
                attribute.setValue(mImei.getText().toString());
                loader = new EditAttributeLoader(getActivity(), attribute);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // A result that arrives after onDetach is dropped without touching the dialog or the
        // views.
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
        // Data takes precedence over an exception; if both are null, nothing changes on screen.
        if (ar.getData() != null) {
            a = (Attribute) ar.getData();
            // Stores the value returned in the result, not the text still in the field.
            mCallback.setImei(a.getValue());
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
