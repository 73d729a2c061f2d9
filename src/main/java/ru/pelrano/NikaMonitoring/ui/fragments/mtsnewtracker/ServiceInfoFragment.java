/*
 * Explains the two kinds of tracker: tapping the personal or the car button fills the info text
 * with the matching HTML message, highlights that button and resets the other. Nothing is sent or
 * saved; the host activity is used only to set the action bar title on resume.
 */
package ru.pelrano.NikaMonitoring.ui.fragments.mtsnewtracker;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.ui.MtsNewTrackerListener;

public class ServiceInfoFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach; onResume uses it without a null check.
     */
    private MtsNewTrackerListener mCallback;
    private TextView info;
    private Button personal;
    private Button car;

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

        View v = inflater.inflate(R.layout.mts_f_service_info, container, false);
        info = (TextView) v.findViewById(R.id.info);
        // LinkMovementMethod makes links in the HTML text set by onClick tappable.
        info.setMovementMethod(LinkMovementMethod.getInstance());

        personal = (Button) v.findViewById(R.id.personal_tracker_btn);
        personal.setOnClickListener(this);

        car = (Button) v.findViewById(R.id.car_tracker_btn);
        car.setOnClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this instance across activity recreation.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        mCallback.setActionBarTitle(getString(R.string.tracker_adding));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each branch styles both buttons, so after any tap exactly one button looks selected.
            case R.id.personal_tracker_btn:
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
     * Selected look: background in the app colour with white text; the view must be a Button
     * because of the cast.
     */
    private void styleChecked(View view) {
        view.setBackgroundColor(getResources().getColor(R.color.MTSColor));
        ((Button) view).setTextColor(getResources().getColor(android.R.color.white));
    }

    /**
     * Unselected look: transparent background with black text; this is the reverse of
     * styleChecked.
     */
    private void styleUnchecked(View view) {
        view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        ((Button) view).setTextColor(getResources().getColor(android.R.color.black));
    }
}
