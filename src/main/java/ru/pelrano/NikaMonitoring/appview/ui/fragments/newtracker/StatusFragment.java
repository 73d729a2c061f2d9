/*
 * Shows the details of the tracker being added (type, IMEI, password, phone) together with buttons
 * that start, stop and close the setup, which the host activity performs through
 * I_NewTrackerListener. Each detail is hidden when the host returns null for it. Two retained
 * flags, mSetupStarted and mRunning, decide in each onActivityCreated whether to start setup for
 * the first time or just restore the running or stopped views. prepareViewsWhenRunning,
 * prepareViewsWhenStoped and showException are public, so callers outside this class can switch
 * the views as setup moves on.
 */
package ru.pelrano.NikaMonitoring.appview.ui.fragments.newtracker;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_NewTrackerListener;

@Deprecated
public class StatusFragment extends Fragment implements View.OnClickListener {

    private I_NewTrackerListener mCallback;

    private TextView trackerType;
    private TextView phone;
    private TextView imei;
    private TextView password;
    private TextView mException;
    private TextView mAdvice;

    private Button perform;
    private Button stop;
    private Button close;

    private View bar;

    /**
     * Set to true just before the first runSetup call, so setup is started by onActivityCreated at
     * most once per retained instance.
     */
    private boolean mSetupStarted;
    /**
     * Records which of the two prepare methods ran last, so that recreated views show the same
     * state.
     */
    private boolean mRunning;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (I_NewTrackerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement I_NewTrackerListener");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_new_tracker_status, container, false);

        trackerType = (TextView) view.findViewById(R.id.type);
        phone = (TextView) view.findViewById(R.id.phone);
        imei = (TextView) view.findViewById(R.id.imei);
        password = (TextView) view.findViewById(R.id.password);
        close = (Button) view.findViewById(R.id.close);
        perform = (Button) view.findViewById(R.id.perform);
        stop = (Button) view.findViewById(R.id.stop);
        mException = (TextView) view.findViewById(R.id.exception_tv);
        mAdvice = (TextView) view.findViewById(R.id.advice);
        bar = view.findViewById(R.id.bar_layout);

        close.setOnClickListener(this);
        perform.setOnClickListener(this);
        stop.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps mSetupStarted and mRunning. Without it, a rotation would
        // reset them and call runSetup again.
        setRetainInstance(true);

        if (mCallback.getTrackerType() != null) {
            trackerType.setText(getString(R.string.tracker_type) + ": " + mCallback.getTrackerType().getName());
        } else {
            trackerType.setVisibility(View.GONE);
        }

        if (mCallback.getImei() != null) {
            imei.setText("IMEI: " + mCallback.getImei());
        } else {
            imei.setVisibility(View.GONE);
        }

        if (mCallback.getPassword() != null) {
            // An empty password is shown as the default_password string, while a value such as
            // "1234" is shown as it is.
            String pass = mCallback.getPassword().length() == 0 ? getString(R.string.default_password) : mCallback.getPassword();
            password.setText(getString(R.string.password) + ": " + pass);
        } else {
            password.setVisibility(View.GONE);
        }

        if (mCallback.getPhone() != null) {
            phone.setText(getString(R.string.phone_number) + ": " + mCallback.getPhone());
        } else {
            phone.setVisibility(View.GONE);
        }

        // Setup starts only the first time; a recreated activity restores the running or stopped views.
        if (!mSetupStarted) {
            mSetupStarted = true;
            mCallback.runSetup();
            // Right after setup starts, the stop button and progress bar are shown and the perform
            // button is hidden.
            prepareViewsWhenRunning();
        } else if (mRunning) {
            prepareViewsWhenRunning();
        } else {
            prepareViewsWhenStoped();
        }

        UiUtil.hideKeyboard(getActivity());
        mCallback.setActionBarTitle(getString(R.string.adding_tracker));

    }

    public void prepareViewsWhenRunning() {
        mRunning = true;
        perform.setVisibility(View.GONE);
        stop.setVisibility(View.VISIBLE);
        bar.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the space these texts take, so the layout does not
        // shift when they are hidden.
        mException.setVisibility(View.INVISIBLE);
        mAdvice.setVisibility(View.INVISIBLE);
    }

    /**
     * Leaves the exception and advice texts as they are, so a message set by showException stays
     * visible in the stopped state.
     */
    public void prepareViewsWhenStoped() {
        mRunning = false;
        perform.setVisibility(View.VISIBLE);
        stop.setVisibility(View.GONE);
        bar.setVisibility(View.GONE);
    }

    public void showException(String exceptionText) {
        mException.setVisibility(View.VISIBLE);
        mException.setText(exceptionText);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                getActivity().finish();
                break;
            case R.id.perform:
                mCallback.runSetup();
                break;
            case R.id.stop:
                // Asks the host to stop, then shows the perform button again and hides the bar.
                mCallback.stopSetup();
                prepareViewsWhenStoped();
                break;
        }
    }
}
