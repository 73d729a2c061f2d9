/*
 * Presents a menu of entry tiles for a child, a friend, a tracker and a geozone, and routes each
 * tap to the next step. prepareViews fills each tile's textView and imageView children with its
 * own label and icon and registers this fragment as the click handler. onClick then opens another
 * dialog, swaps a fragment into the activity's main container, requests contacts permission, or
 * closes. The fragment is retained across configuration changes and sizes and centres its window
 * in onStart. The geozone tile is hidden under an application-level version check.
 */
package ru.pelrano.NikaMonitoring.appview.ui.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.AskAccessFragment;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.MtsNewVehicleFragment;
import ru.pelrano.NikaMonitoring.controller.managers.ContactsManager;

public class NewEntityDialog extends DialogFragment implements View.OnClickListener {

    private View addChildView;
    private View addFriendView;
    private View addTrackerView;
    private View addGeozoneView;

    public NewEntityDialog() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.d_new_entity, container, false);
        prepareViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The same instance survives activity recreation; onDestroyView keeps that from closing
        // the dialog.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops the retained dialog from closing itself when its view
        // is destroyed.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = getDialog().getWindow();
        // Width comes from a dimension resource and height wraps the content.
        window.setLayout(getResources().getDimensionPixelOffset(R.dimen.welcome_dialog_default_width), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.add_child://new child
                // UiUtil opens the add-child dialog against the activity before this menu
                // dismisses.
                UiUtil.showAddChildDialog(getActivity());
                dismiss();
                break;
            case R.id.add_friend://new friend
                // With contact permission, the access fragment replaces the main container's
                // content with no back-stack entry and the menu closes. Without it, READ_CONTACTS
                // is requested through the activity, whose permission result carries
                // REQUEST_READ_CONTACTS, and this menu stays open.
                if (ContactsManager.getInstance().checkPermissionToContact()) {
                    AskAccessFragment dialogFragment = new AskAccessFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.main_fragment_container, dialogFragment);
                    transaction.commit();
                    dismiss();
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, UIConstantsVariables.REQUEST_READ_CONTACTS);
                }
                break;
            case R.id.add_tracker://new tracker
                // Unlike the friend path, this replacement is added to the back stack, so Back
                // restores the container's previous content.
                MtsNewVehicleFragment dialogFragment = new MtsNewVehicleFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.main_fragment_container, dialogFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                dismiss();
                break;
            case R.id.add_geozone://new geozone
                dismiss();
                break;
        }
    }

    /**
     * Each tile reads strings and drawables through getActivity, so this relies on running from
     * onCreateView after the fragment is attached.
     */
    private void prepareViews(View view) {
        prepareAddChildView(view);
        prepareAddFriendView(view);
        prepareAddTrackerView(view);
        prepareAddGeozoneView(view);
    }

    private void prepareAddFriendView(View view) {
        // Each tile's children share the ids textView and imageView, so the lookups below are
        // scoped to the tile, not the whole dialog.
        addFriendView = view.findViewById(R.id.add_friend);
        addFriendView.setOnClickListener(this);

        ((TextView) addFriendView.findViewById(R.id.textView)).setText(getActivity().getString(R.string.message_add_friend_title));
        ((ImageView) addFriendView.findViewById(R.id.imageView)).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_add_friend));
    }

    private void prepareAddChildView(View view) {
        // Same tile setup as the friend tile, with the child label and icon.
        addChildView = view.findViewById(R.id.add_child);
        addChildView.setOnClickListener(this);

        ((TextView) addChildView.findViewById(R.id.textView)).setText(getActivity().getString(R.string.message_add_child_title));
        ((ImageView) addChildView.findViewById(R.id.imageView)).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_add_child));
    }

    private void prepareAddTrackerView(View view) {
        // Same tile setup, with the tracker label and icon.
        addTrackerView = view.findViewById(R.id.add_tracker);
        addTrackerView.setOnClickListener(this);

        ((TextView) addTrackerView.findViewById(R.id.textView)).setText(getActivity().getString(R.string.add_tracker));
        ((ImageView) addTrackerView.findViewById(R.id.imageView)).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_tracker));
    }

    private void prepareAddGeozoneView(View view) {
        addGeozoneView = view.findViewById(R.id.add_geozone);
        addGeozoneView.setOnClickListener(this);

        ((TextView) addGeozoneView.findViewById(R.id.textView)).setText(getActivity().getString(R.string.add_geozone));
        ((ImageView) addGeozoneView.findViewById(R.id.imageView)).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.geozones));
        // Hidden under the application's version check, so that variant shows only three tiles.
        if (NikaApplication.getInstance().isMtsVersion()) {
            addGeozoneView.setVisibility(View.GONE);
        }
    }
}
