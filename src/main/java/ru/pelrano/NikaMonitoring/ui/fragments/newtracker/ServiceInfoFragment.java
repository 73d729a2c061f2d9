/*
 * Shows an info text that switches between two HTML messages as the user taps the personal or car
 * tracker button, and highlights the tapped button. The host activity must implement
 * NewTrackerListener. It is cast once in onAttach and asked on each resume to set the action bar
 * title. The fragment keeps no selection state of its own, so the text and button colours only
 * reflect the last tap on the current view.
 */
package ru.pelrano.NikaMonitoring.ui.fragments.newtracker;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.ui.fragments.NewTrackerListener;

/**
 * Фрагмент показывает сервисную информацию
 * для персональных и автомобильных трекеров
 */
public class ServiceInfoFragment extends android.support.v4.app.Fragment
        implements View.OnClickListener {

    private NewTrackerListener mCallback;

    private Button personal;
    private Button car;
    private TextView info;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting here makes a host without the listener fail at attach time, with the host
            // named in the message, rather than at the first callback.
            mCallback = (NewTrackerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NewTrackerListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_service_info, container, false);
        info = (TextView) v.findViewById(R.id.info);
        // LinkMovementMethod makes links inside the HTML text set on tap clickable.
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
        // Retaining the instance keeps this fragment object and its mCallback across activity
        // recreation, though onCreateView still rebuilds the views.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        mCallback.setActionBarTitle(getString(R.string.tracker_adding));
    }

    @Override
    public void onClick(View v) {
        // Each branch sets the text for its type, then colours the tapped button as checked and
        // the other as unchecked. After any tap, exactly one of the two looks selected.
        switch (v.getId()) {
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
     * Casts to Button to set the text colour, so only Button views may be passed.
     */
    private void styleChecked(View view) {
        view.setBackgroundColor(getResources().getColor(R.color.MTSColor));
        ((Button) view).setTextColor(getResources().getColor(android.R.color.white));
    }

    private void styleUnchecked(View view) {
        view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        ((Button) view).setTextColor(getResources().getColor(android.R.color.black));
    }
}
