/*
 * prepareViews wires each first-step option to onClick. Each option except the checkbox opens a
 * screen or dialog, or asks the host, and then dismisses. The checkbox only stores its state in
 * AppSettings and leaves the dialog open. The recording option is hidden when TrackerSettings
 * reports the tracker already switched on. Choosing it casts the host to MapActivity, so the
 * dialog must be shown from that activity.
 */
package ru.pelrano.NikaMonitoring.ui.fragments.dialogs;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.AppSettings;
import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.tracker.TrackerSettings;
import ru.pelrano.NikaMonitoring.ui.AddAccessActivity;
import ru.pelrano.NikaMonitoring.ui.AskAccessActivity;
import ru.pelrano.NikaMonitoring.ui.MapActivity;
import ru.pelrano.NikaMonitoring.ui.MtsNewVehicleActivity;
import ru.pelrano.NikaMonitoring.ui.NewVehicleActivity;
import ru.pelrano.NikaMonitoring.ui.UiUtil;
import ru.pelrano.NikaMonitoring.util.Account;

/**
 * Welcome dialog offering first steps: adding friends, children and trackers, recording and sharing access
 */
public class WelcomeDialog extends DialogFragment implements View.OnClickListener {
    private View addAccessView;
    private View addChildView;
    /**
     * Kept as a field so onClick can read the checked state when the checkbox itself is clicked.
     */
    private CheckBox cb;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.d_welcome, container, false);
        prepareViews(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the fragment object, and with it the view fields, across activity recreation.
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        Window window = getDialog().getWindow();
        window.setLayout(getResources().getDimensionPixelOffset(R.dimen.welcome_dialog_default_width), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            // Unlike the other options, the dialog is dismissed before the add-child dialog is
            // requested.
            case R.id.add_child:
                dismiss();
                UiUtil.showAddChildDialog(getActivity());
                break;

            case R.id.add_access:
                intent = new Intent(getActivity(), AddAccessActivity.class);
                // The account's vehicle id is passed to AddAccessActivity under the "vehicle_id"
                // extra.
                intent.putExtra("vehicle_id", Account.getVehicleId());
                startActivity(intent);
                dismiss();
                break;

            case R.id.welcome_add_vehicle:
                // The vehicle screen is chosen by isMtsVersion, matching NewEntityDialog's tracker
                // option.
                if (NikaApplication.getInstance().isMtsVersion()) {
                    startActivity(new Intent(getActivity(), MtsNewVehicleActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), NewVehicleActivity.class));
                }
                dismiss();
                break;

            case R.id.welcome_add_recording:
                ((MapActivity) getActivity()).checkOnRunningTracker();
                dismiss();
                break;

            case R.id.welcome_add_friend:
                startActivity(new Intent(getActivity(), AskAccessActivity.class));
                dismiss();
                break;

            case R.id.welcome_do_not_show_again:
                // Stores the checkbox's current state under this key on every click and does not
                // dismiss, so the user can toggle it and still pick an option.
                AppSettings.setBooleanKey("welcome_dialog_show_next_time", cb.isChecked());
                break;
        }
    }

    private void prepareViews(View v) {
        cb = (CheckBox) v.findViewById(R.id.welcome_do_not_show_again);
        v.findViewById(R.id.welcome_do_not_show_again).setOnClickListener(this);
        v.findViewById(R.id.welcome_add_friend).setOnClickListener(this);

        // The recording option is clickable only while the tracker is not switched on; otherwise
        // it is removed from layout with GONE.
        if (!TrackerSettings.isTrackerSwitched(getActivity())) {
            v.findViewById(R.id.welcome_add_recording).setOnClickListener(this);
        } else {
            v.findViewById(R.id.welcome_add_recording).setVisibility(View.GONE);
        }

        v.findViewById(R.id.welcome_add_vehicle).setOnClickListener(this);
        prepareAddChildView(v);
        prepareShareTrackView(v);
    }

    /**
     * The child tile shares the textView and imageView ids with other tiles, so lookups are scoped
     * to this tile.
     */
    private void prepareAddChildView(View v) {
        addChildView = v.findViewById(R.id.add_child);
        addChildView.setOnClickListener(this);

        TextView tv = (TextView) addChildView.findViewById(R.id.textView);
        tv.setText(getActivity().getString(R.string.message_add_child_title));

        ImageView imageView = (ImageView) addChildView.findViewById(R.id.imageView);
        imageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_add_child));
    }

    /**
     * Builds the share-access tile, whose click opens AddAccessActivity for the account's vehicle.
     */
    private void prepareShareTrackView(View v) {
        addAccessView = v.findViewById(R.id.add_access);
        addAccessView.setOnClickListener(this);

        TextView tv = (TextView) addAccessView.findViewById(R.id.textView);
        tv.setText(getActivity().getString(R.string.add_access));

        ImageView imageView = (ImageView) addAccessView.findViewById(R.id.imageView);
        imageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.users));
    }
}
