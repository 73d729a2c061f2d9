/*
 * Shows the details of the tracker being added and lets the user start, stop or repeat its setup,
 * which the host carries out through runSetup and stopSetup. Each detail line is filled from a
 * host getter and hidden when that getter returns null. mSetupStarted and mRunning survive
 * activity recreation because the instance is retained, and they decide whether the running or the
 * stopped controls are shown. prepareViewsWhenRunning, prepareViewsWhenStoped and showException
 * are public, so code outside this class can also update the view.
 */
package ru.pelrano.NikaMonitoring.ui.fragments.newtracker;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.ui.UiUtil;
import ru.pelrano.NikaMonitoring.ui.fragments.NewTrackerListener;

public class StatusFragment extends android.support.v4.app.Fragment implements View.OnClickListener {

    private NewTrackerListener mCallback;

    private TextView trackerType, phone, imei, password;
    private Button close, perform, stop;
    private View bar;
    private TextView mException, mAdvice;
    /**
     * mSetupStarted keeps setup from being started twice; mRunning records which control state was
     * last applied.
     */
    private boolean mSetupStarted, mRunning;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (NewTrackerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NewTrackerListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_new_tracker_status, container, false);
        trackerType = (TextView) v.findViewById(R.id.type);
        phone = (TextView) v.findViewById(R.id.phone);
        imei = (TextView) v.findViewById(R.id.imei);
        password = (TextView) v.findViewById(R.id.password);
        close = (Button) v.findViewById(R.id.close);
        perform = (Button) v.findViewById(R.id.perform);
        stop = (Button) v.findViewById(R.id.stop);
        mException = (TextView) v.findViewById(R.id.exception_tv);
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
        // Retaining keeps both flags across recreation; without it a recreated activity would run
        // setup again.
        setRetainInstance(true);
        if (mCallback.getTrackerType() != null) {
            trackerType.setText(getString(R.string.tracker_type) + ": " + mCallback.getTrackerType().getName());
        } else
            trackerType.setVisibility(View.GONE);

        if (mCallback.getImei() != null)
            imei.setText("IMEI: " + mCallback.getImei());
        else
            imei.setVisibility(View.GONE);

        if (mCallback.getPassword() != null) {
            // An empty password is shown as the default-password string, while null hides the
            // line. For example, "" shows the default label and "1234" shows itself.
            String s = (mCallback.getPassword().length() == 0) ? getString(R.string.default_password) : mCallback.getPassword();
            password.setText(getString(R.string.password) + ": " + s);
        } else
            password.setVisibility(View.GONE);

        if (mCallback.getPhone() != null)
            phone.setText(getString(R.string.phone_number) + ": " + mCallback.getPhone());
        else
            phone.setVisibility(View.GONE);

        // Setup starts only the first time the activity is created; a recreated activity restores
        // the running or stopped views.
        if (!mSetupStarted) {
            mSetupStarted = true;
            // Views switch to the running state as soon as setup is requested, without waiting for
            // the host to report progress.
            mCallback.runSetup();
            prepareViewsWhenRunning();
        } else if (mRunning) {
            prepareViewsWhenRunning();
        } else {
            prepareViewsWhenStoped();
        }
        UiUtil.hideKeyboard(getActivity());
        mCallback.setActionBarTitle(getString(R.string.adding_tracker));
    }

    /**
     * Shows stop and the bar and hides perform. Earlier exception and advice text is hidden with
     * INVISIBLE, so the space it takes stays in the layout.
     */
    public void prepareViewsWhenRunning() {
        mRunning = true;
        perform.setVisibility(View.GONE);
        stop.setVisibility(View.VISIBLE);
        bar.setVisibility(View.VISIBLE);
        mException.setVisibility(View.INVISIBLE);
        mAdvice.setVisibility(View.INVISIBLE);
    }

    /**
     * Leaves the exception and advice text untouched, so a message set by showException stays
     * visible after stopping.
     */
    public void prepareViewsWhenStoped() {
        mRunning = false;
        perform.setVisibility(View.VISIBLE);
        stop.setVisibility(View.GONE);
        bar.setVisibility(View.GONE);
    }

    /**
     * Only the exception line is made visible; the advice text keeps its current visibility.
     */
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
            case R.id.close:
                // Finishes the whole host activity, not just this fragment.
                getActivity().finish();
                break;
            case R.id.perform:
                // Asks the host to run setup but does not itself switch to the running views.
                mCallback.runSetup();
                break;
            case R.id.stop:
                mCallback.stopSetup();
                // Views switch to the stopped state right after asking the host to stop.
                prepareViewsWhenStoped();
                break;
        }
    }
}
