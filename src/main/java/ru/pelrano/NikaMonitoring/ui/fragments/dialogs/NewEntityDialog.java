/*
 * A menu dialog for choosing a kind of entity to add. prepareViews labels four tiles with a text
 * and an icon and routes their clicks to onClick. onClick opens the matching screen or child
 * dialog, reports the choice through EntityListener to the host activity, and then dismisses.
 * onAttach requires the host activity to implement EntityListener. The geozone tile is hidden when
 * the application reports the Mts version.
 */
package ru.pelrano.NikaMonitoring.ui.fragments.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.ui.AskAccessActivity;
import ru.pelrano.NikaMonitoring.ui.MtsNewVehicleActivity;
import ru.pelrano.NikaMonitoring.ui.NewVehicleActivity;
import ru.pelrano.NikaMonitoring.ui.UiUtil;

public class NewEntityDialog extends DialogFragment implements View.OnClickListener {
    private View addFriendView;
    private View addChildView;
    private View addTrackerView;
    private View addGeozoneView;

    /**
     * Set in onAttach and cleared in onDetach; onClick calls it without a null check, so clicks
     * are handled only while attached.
     */
    private EntityListener mCallback;

    public interface EntityListener {
        public void onEntitySelected(Entity entity);
    }

    public enum Entity {
        friend, tracker, child, geozone
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast failure is rethrown with a message naming the host activity, so a host that
            // does not implement the interface fails at attach time rather than at the first
            // click.
            mCallback = (EntityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement EntityListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.d_new_entity, container, false);
        prepareViews(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment object across activity recreation; onDestroyView depends on this
        // flag.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // For a retained dialog the dismiss message is cleared before the view is torn down, so
        // destroying the view does not send a dismiss and the dialog can reappear after
        // recreation.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        Window window = getDialog().getWindow();
        // Width is fixed to a dimension resource, converted to whole pixels, and height wraps the
        // content.
        window.setLayout(getResources().getDimensionPixelOffset(R.dimen.welcome_dialog_default_width), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_child:
                // The add-child dialog is requested before the host is notified and before this
                // dialog closes.
                UiUtil.showAddChildDialog(getActivity());
                mCallback.onEntitySelected(Entity.child);
                dismiss();
                break;

            case R.id.add_friend:
                startActivity(new Intent(getActivity(), AskAccessActivity.class));
                mCallback.onEntitySelected(Entity.friend);
                dismiss();
                break;

            // No screen is started here; acting on a geozone choice is left entirely to the host.
            case R.id.add_geozone:
                mCallback.onEntitySelected(Entity.geozone);
                dismiss();
                break;

            case R.id.add_tracker:
                // The vehicle screen is chosen by isMtsVersion, so the two variants open different
                // activities.
                if (NikaApplication.getInstance().isMtsVersion()) {
                    startActivity(new Intent(getActivity(), MtsNewVehicleActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), NewVehicleActivity.class));
                }
                mCallback.onEntitySelected(Entity.tracker);
                dismiss();
                break;
        }
    }

    /**
     * Every tile has child views with the same ids, textView and imageView, so each prepare method
     * searches only inside its own tile.
     */
    private void prepareViews(View v) {
        prepareAddChildView(v);
        prepareAddFriendView(v);
        prepareAddTrackerView(v);
        prepareAddGeozoneView(v);
    }

    private void prepareAddFriendView(View v) {
        addFriendView = v.findViewById(R.id.add_friend);
        addFriendView.setOnClickListener(this);

        TextView tv = (TextView) addFriendView.findViewById(R.id.textView);
        tv.setText(getActivity().getString(R.string.message_add_friend_title));

        ImageView imageView = (ImageView) addFriendView.findViewById(R.id.imageView);
        imageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_add_friend));
    }

    private void prepareAddChildView(View v) {
        addChildView = v.findViewById(R.id.add_child);
        addChildView.setOnClickListener(this);

        TextView tv = (TextView) addChildView.findViewById(R.id.textView);
        tv.setText(getActivity().getString(R.string.message_add_child_title));

        ImageView imageView = (ImageView) addChildView.findViewById(R.id.imageView);
        imageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_add_child));
    }

    private void prepareAddTrackerView(View v) {
        addTrackerView = v.findViewById(R.id.add_tracker);
        addTrackerView.setOnClickListener(this);

        TextView tv = (TextView) addTrackerView.findViewById(R.id.textView);
        tv.setText(getActivity().getString(R.string.add_tracker));

        ImageView imageView = (ImageView) addTrackerView.findViewById(R.id.imageView);
        imageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_tracker));
    }

    private void prepareAddGeozoneView(View v) {
        addGeozoneView = v.findViewById(R.id.add_geozone);
        addGeozoneView.setOnClickListener(this);

        TextView tv = (TextView) addGeozoneView.findViewById(R.id.textView);
        tv.setText(getActivity().getString(R.string.add_geozone));

        ImageView imageView = (ImageView) addGeozoneView.findViewById(R.id.imageView);
        imageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.geozones));

        // In the Mts version this tile is removed from layout with GONE, so the geozone case in
        // onClick cannot be reached by the user.
        if (NikaApplication.getInstance().isMtsVersion()) {
            addGeozoneView.setVisibility(View.GONE);
        }
    }
}
