/*
 * Shows a welcome dialog offering first steps: adding a friend, starting recording, adding a
 * vehicle, adding a child, sharing access, plus a close button and a do-not-show-again box.
 * prepareViews routes these controls to the single onClick handler. The friend, vehicle and access
 * actions swap the host activity's main_fragment_container content and then dismiss the dialog.
 * The friend and access actions first need contacts permission; without it they only show a toast
 * and leave the dialog open. Unlike the tracked-by-somebody dialog, it uses the platform
 * DialogFragment and FragmentManager rather than the support ones.
 */
package ru.pelrano.NikaMonitoring.appview.ui.dialogs;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.GeneralPresenter;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.AddAccessFragment;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.AskAccessFragment;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.MtsNewVehicleFragment;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.managers.ContactsManager;
import ru.pelrano.NikaMonitoring.controller.tracker.TrackerSettings;
import ru.pelrano.NikaMonitoring.controller.util.Account;

public class WelcomeDialog extends DialogFragment implements View.OnClickListener {
    private ImageView btn_close;
    private CheckBox cb;
    private View addChildView;
    private View addAccessView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.d_welcome, container, false);
        prepareViews(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment instance across configuration changes once the host activity exists.
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Transparent window background, then a fixed width from a dimension resource with wrapped
        // height, centred; done in onStart because the dialog's window exists by then.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        Window window = getDialog().getWindow();
        window.setLayout(getResources().getDimensionPixelOffset(R.dimen.welcome_dialog_default_width),
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.welcome_add_friend:
                // Without contacts permission the dialog stays open and only a toast explains why;
                // the toast uses the application context rather than this fragment's.
                if(ContactsManager.getInstance().checkPermissionToContact()){
                    AskAccessFragment fragment = new AskAccessFragment();
                    // Replaces the main content without a back-stack entry, so Back does not undo
                    // this transaction.
                    getFragmentManager().beginTransaction().replace(
                            R.id.main_fragment_container, fragment).commit();
                    dismiss();
                }else{
                    Context context = NikaApplication.getInstance().getApplicationContext();
                    int duration = Toast.LENGTH_SHORT;
                    String textToast = NikaApplication.getInstance().getResources().
                            getString(R.string.message_not_permission_to_contact);
                    Toast.makeText(context, textToast, duration).show();
                }
                break;
            case R.id.welcome_add_recording:
                // Passes the host activity to the presenter's running-tracker check; the dialog
                // closes whatever that check does.
                GeneralPresenter.getInstanceGeneralPresenter()
                        .checkOnRunningTracker(getActivity());
                dismiss();
                break;
            case R.id.welcome_add_vehicle:
                // Only the Mts build opens the new-vehicle screen, and adds it to the back stack;
                // in other builds this button just closes the dialog.
                if (NikaApplication.getInstance().isMtsVersion()) {
                    MtsNewVehicleFragment fragment = new MtsNewVehicleFragment();
                    android.app.FragmentManager manager =
                            getFragmentManager();
                    manager.beginTransaction().replace(
                            R.id.main_fragment_container, fragment).addToBackStack(null)
                            .commit();
                }
                dismiss();
                break;
            case R.id.btn_close_dialog:
                dismiss();
                break;
            case R.id.add_child:
                // The dialog is dismissed first, then the add-child dialog is shown from the host
                // activity.
                dismiss();
                UiUtil.showAddChildDialog(getActivity());
                break;
            case R.id.add_access:
                if(ContactsManager.getInstance().checkPermissionToContact()){
                    AddAccessFragment fa = new AddAccessFragment();
                    FragmentTransaction trans = getFragmentManager().beginTransaction();
                    Bundle b = new Bundle();
                    // AddAccessFragment receives the current account's vehicle id under the
                    // "vehicle_id" argument key.
                    b.putInt("vehicle_id", Account.getVehicleId());
                    fa.setArguments(b);
                    trans.replace(R.id.main_fragment_container, fa).commit();
                    dismiss();
                }else{
                    Context context = NikaApplication.getInstance().getApplicationContext();
                    int duration = Toast.LENGTH_SHORT;
                    String textToast = NikaApplication.getInstance().getResources().
                            getString(R.string.message_not_permission_to_contact);
                    Toast.makeText(context, textToast, duration).show();
                }
                break;
            case R.id.welcome_do_not_show_again:
                // A checked "do not show again" box writes false to "welcome_dialog_show_next_time".
                if(cb.isChecked())
                    AppSettings.setBooleanKey("welcome_dialog_show_next_time", false);
                else AppSettings.setBooleanKey("welcome_dialog_show_next_time", true);
                break;
        }
    }

    /**
     * Binds the checkbox, action items and close button to onClick; the recording item gets a
     * listener only while the tracker is off, otherwise it is removed from the layout with GONE.
     */
    private void prepareViews(View v) {
        cb = (CheckBox) v.findViewById(R.id.welcome_do_not_show_again);
        v.findViewById(R.id.welcome_do_not_show_again).setOnClickListener(this);
        v.findViewById(R.id.welcome_add_friend).setOnClickListener(this);
        if (!TrackerSettings.isTrackerSwitched(getActivity())) {
            v.findViewById(R.id.welcome_add_recording).setOnClickListener(this);
        } else {
            v.findViewById(R.id.welcome_add_recording).setVisibility(View.GONE);
        }
        v.findViewById(R.id.welcome_add_vehicle).setOnClickListener(this);
        btn_close = (ImageView) v.findViewById(R.id.btn_close_dialog);
        btn_close.setOnClickListener(this);
        prepareAddChildView(v);
        prepareShareTrackView(v);
    }

    /**
     * The add-child and add-access items share one item layout with textView and imageView
     * children, so each is filled here with its own title and icon.
     */
    private void prepareAddChildView(View v) {
        addChildView = v.findViewById(R.id.add_child);
        addChildView.setOnClickListener(this);
        ((TextView) addChildView.findViewById(R.id.textView))
                .setText(getActivity().getString(R.string.message_add_child_title));
        ((ImageView) addChildView.findViewById(R.id.imageView))
                .setImageDrawable(getActivity().getResources()
                        .getDrawable(R.drawable.ic_add_child));
    }

    /**
     * Same item layout as the add-child entry, filled with the share-access title and the users
     * icon.
     */
    private void prepareShareTrackView(View v) {
        addAccessView = v.findViewById(R.id.add_access);
        addAccessView.setOnClickListener(this);
        ((TextView) addAccessView.findViewById(R.id.textView))
                .setText(getActivity().getString(R.string.add_access));
        ((ImageView) addAccessView.findViewById(R.id.imageView))
                .setImageDrawable(getActivity().getResources()
                        .getDrawable(R.drawable.users));
    }
}
