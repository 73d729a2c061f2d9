/*
 * Final step: shows a summary of the data gathered by the host activity, starts setup through
 * runSetup and switches the screen between running and stopped states. Each summary line is hidden
 * when the host has no value for it. onActivityCreated fills the summary, calls runSetup and shows
 * the running state; Perform runs setup again, and Stop calls stopSetup and shows the stopped
 * state. prepareViewsWhenRunning, prepareViewsWhenStoped and showException are public; in this
 * class, only onActivityCreated and onClick call the first two.
 */
package ru.pelrano.NikaMonitoring.ui.fragments.mtsnewtracker;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.ui.MtsNewTrackerListener;
import ru.pelrano.NikaMonitoring.ui.UiUtil;

public class StatusFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach; onClick does not check it for null.
     */
    private MtsNewTrackerListener mCallback;

    private TextView trackerType;
    private TextView phone;
    private TextView imei;
    private TextView password;
    private Button close;
    private TextView mException;
    private Button perform;
    private Button stop;
    private View bar;
    private TextView mAdvice;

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mts_f_new_tracker_status, container, false);

        trackerType = (TextView) v.findViewById(R.id.type);
        phone = (TextView) v.findViewById(R.id.phone);
        imei = (TextView) v.findViewById(R.id.imei);
        password = (TextView) v.findViewById(R.id.password);
        close = (Button) v.findViewById(R.id.close);
        perform = (Button) v.findViewById(R.id.perform);
        stop = (Button) v.findViewById(R.id.stop);
        mException = (TextView) v.findViewById(R.id.exception);
        mAdvice = (TextView) v.findViewById(R.id.advice);
        bar = v.findViewById(R.id.bar_layout);

        close.setOnClickListener(this);
        perform.setOnClickListener(this);
        stop.setOnClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this instance across activity recreation; onActivityCreated still runs again on
        // the new activity.
        setRetainInstance(true);

        // A null value hides the line completely rather than showing an empty label.
        if (mCallback.getTrackerType() != null)
            trackerType.setText(getString(R.string.tracker_type) + ": " + mCallback.getTrackerType().getName());
        else
            trackerType.setVisibility(View.GONE);

        if (mCallback.getImei() != null)
            imei.setText("IMEI: " + mCallback.getImei());
        else
            imei.setVisibility(View.GONE);

        if (mCallback.getPassword() != null) {
            // An empty password means the default one, so its label is shown in place of the empty
            // text.
            String s = mCallback.getPassword().length() == 0 ? getString(R.string.default_password)
                    : mCallback.getPassword();

            password.setText(getString(R.string.password) + ": " + s);
        } else
            password.setVisibility(View.GONE);

        if (mCallback.getPhone() != null)
            phone.setText(getString(R.string.phone_number) + ": " + mCallback.getPhone());
        else
            phone.setVisibility(View.GONE);

        // Setup starts as soon as the summary is filled, with no tap needed; because the instance
        // is retained, this also runs again after the activity is recreated.
        mCallback.runSetup();

        prepareViewsWhenRunning();
        UiUtil.hideKeyboard(getActivity());
        mCallback.setActionBarTitle(getString(R.string.adding_tracker));
    }

    public void prepareViewsWhenRunning() {
        perform.setVisibility(View.GONE);
        stop.setVisibility(View.VISIBLE);
        bar.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the layout space, so a later message does not shift the screen.
        mException.setVisibility(View.INVISIBLE);
        mAdvice.setVisibility(View.INVISIBLE);
    }

    /**
     * Leaves the exception and advice views as they are, so a message set through showException
     * stays visible.
     */
    public void prepareViewsWhenStoped() {
        perform.setVisibility(View.VISIBLE);
        stop.setVisibility(View.GONE);
        bar.setVisibility(View.GONE);
    }

    public void showException(String message) {
        mException.setVisibility(View.VISIBLE);
        mException.setText(message);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.perform:
                // Switches views to the running state and runs setup again.
                prepareViewsWhenRunning();
                mCallback.runSetup();
                break;
            case R.id.stop:
                // Stops setup first, then shows Perform again and hides the progress bar.
                mCallback.stopSetup();
                prepareViewsWhenStoped();
                break;
            case R.id.close:
                // Finishing the activity ends the whole tracker flow.
                getActivity().finish();
                break;
        }
    }
}
