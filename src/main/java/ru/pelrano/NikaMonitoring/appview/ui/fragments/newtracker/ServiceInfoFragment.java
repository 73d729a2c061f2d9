/*
 * Shows tracker service information, with two buttons that switch the text between a
 * personal-tracker message and a car-tracker message. Each click replaces the text with an HTML
 * string resource and restyles both buttons, highlighting the pressed one and resetting the other.
 * The host activity must implement I_NewTrackerListener, which is used only to set the action bar
 * title on resume.
 */
package ru.pelrano.NikaMonitoring.appview.ui.fragments.newtracker;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_NewTrackerListener;

/**
 * Информация о сервисах для трекеров.
 * Устарело.
 */
@Deprecated
public class ServiceInfoFragment extends Fragment implements View.OnClickListener {

    private Button personal;
    private Button car;
    private TextView info;
    private I_NewTrackerListener mCallback;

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
        View layout = inflater.inflate(R.layout.f_service_info, container, false);
        info = (TextView) layout.findViewById(R.id.info);
        // LinkMovementMethod makes links inside the HTML text respond to taps.
        info.setMovementMethod(LinkMovementMethod.getInstance());
        personal = (Button) layout.findViewById(R.id.personal_tracker_btn);
        personal.setOnClickListener(this);
        car = (Button) layout.findViewById(R.id.car_tracker_btn);
        car.setOnClickListener(this);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        mCallback.setActionBarTitle(getString(R.string.tracker_adding));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.personal_tracker_btn:
                // Html.fromHtml turns the resource markup into styled text, and its links stay
                // clickable through the movement method set in onCreateView.
                info.setText(Html.fromHtml(getString(R.string.message_personal_tracker)));
                styleChecked(personal);
                styleUnchecked(car);
                break;
            case R.id.car_tracker_btn:
                info.setText(Html.fromHtml(getString(R.string.message_car_tracker)));
                styleChecked(car);
                styleUnchecked(personal);
                break;
        }
    }

    /**
     * Highlighted style: colored background with white text. The view must be a Button for the
     * cast below.
     */
    private void styleChecked(View view) {
        view.setBackgroundColor(getResources().getColor(R.color.MTSColor));
        ((Button) view).setTextColor(getResources().getColor(android.R.color.white));
    }
    
    /**
     * Reset style: transparent background with black text, applied to the button that was not
     * pressed.
     */
    private void styleUnchecked(View view) {
        view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        ((Button) view).setTextColor(getResources().getColor(android.R.color.black));
    }
}
