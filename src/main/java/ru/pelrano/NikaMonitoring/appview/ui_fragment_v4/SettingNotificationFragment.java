/*
 * Builds the notification settings screen from three rows that share one row layout: a title, a
 * hidden description and a switch. Each switch is bound to a boolean key in AppSettings that
 * defaults to true. The popup switch gates the sound and vibration rows; updatePopupViews enables
 * or disables them once after loading and again whenever popup notifications are toggled.
 * Attaching resolves the title and the host's navigation interface, onCreateView configures the
 * shared toolbar singleton, and onStart records this screen as the last one opened.
 */
package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CallAppFragments;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;

/**
 * Фрагмент управления уведомлениями
 */
public class SettingNotificationFragment extends BaseUtilFragment {

    /**
     * Application context taken in onCreateView; activity is the host saved during attach.
     */
    Context context;
    Activity activity;

    /**
     * Screen title read from resources during attach and pushed into the toolbar in onCreateView,
     * so attach must run first; it stays empty until then.
     */
    private String NAME_OF_FRAGMENT = "";
    /**
     * Host activity cast to I_CallAppFragments; the back button navigates through it, and the cast
     * throws if the host does not implement the interface.
     */
    private I_CallAppFragments appFragmentChange;

    private Switch popupNotificationSwitch;

    /**
     * Whole sound and vibration rows are kept so updatePopupViews can disable both a row and its
     * switch; prepareViews must assign them before the first updatePopupViews call or that call
     * dereferences null.
     */
    private View soundPopupNotifications;
    private View vibrationPopupNotifications;

    private Switch soundPopupNotificationSwitch;
    private Switch vibrationPopupNotificationSwitch;

    @SuppressWarnings("deprecation")
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /**
     * From API 23 the framework calls onAttach(Context), whose super call also reaches this
     * overload. Returning early keeps onAttachToContext to a single run, while older versions only
     * call this overload and attach here.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        onAttachToContext(activity);
    }

    protected void onAttachToContext(Context context) {
        // The cast assumes the context is the host activity, which both onAttach paths pass.
        this.activity = (Activity) context;
        NAME_OF_FRAGMENT = context.getResources().getString(R.string.screen_set_notification);

        // справочники
        appFragmentChange = (I_CallAppFragments) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // справочники
        context = getActivity().getApplicationContext();

        // Inflated without attaching to the container, since the fragment manager adds the
        // returned view itself.
        View v = inflater.inflate(R.layout.fragment_settings_notifications, container, false);

        // установка шапки и заголовков
        ToolbarButtonSettings.getInstance().setToolbarSettingNotificationFragment();
        // The toolbar is a shared singleton, so each screen resets its layout, title and back
        // action when its view is created.
        ToolbarButtonSettings.getInstance().getTextViewTitleTextToolbar().setText(NAME_OF_FRAGMENT);

        // клики
        ToolbarButtonSettings.getInstance().getViewBtnBackLeftButton().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // переход на предыдущий фрагмент
                        appFragmentChange.callOpenSettingFragment2(null);
                    }
                }
        );

        ToolbarButtonSettings.getInstance().setTitleTextSetCenter();

        prepareViews(v);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stores this screen's marker in the shared keyLastFragment static each time the fragment
        // becomes visible.
        UIConstantsVariables.keyLastFragment = UIConstantsVariables.FragmentOpened_SettingNotificationFragment;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void prepareViews(View v) {
        View soundView = v.findViewById(R.id.sound_notifications);
        soundPopupNotifications = soundView;
        TextView tvSound = (TextView) soundView.findViewById(R.id.first_text_view);
        tvSound.setText(getString(R.string.sound));
        TextView tvSoundDescription = (TextView) soundView.findViewById(R.id.second_text_view);
        tvSoundDescription.setVisibility(View.GONE);
        Switch soundSwitch = (Switch) soundView.findViewById(R.id.switch_btn);
        soundPopupNotificationSwitch = soundSwitch;
        soundPopupNotificationSwitch.setSaveEnabled(false);
        soundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row flips the switch; the change listener below then
                // persists the value, so row taps and direct switch taps take the same path.
                soundPopupNotificationSwitch.setChecked(!soundPopupNotificationSwitch.isChecked());
            }
        });
        // The initial state is set before the listener is attached, so loading the stored value
        // does not write it straight back; a missing key reads as true.
        soundPopupNotificationSwitch.setChecked(AppSettings.getBooleanKey(
                "sound_popup_notification", true));
        soundPopupNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.setBooleanKey("sound_popup_notification", isChecked);
            }
        });

        View vibrationView = v.findViewById(R.id.vibration_notifications);
        vibrationPopupNotifications = vibrationView;
        TextView tvVibration = (TextView) vibrationView.findViewById(R.id.first_text_view);
        tvVibration.setText(getString(R.string.vibration));
        TextView tvVibrationDescription = (TextView) vibrationView.findViewById(R.id.second_text_view);
        tvVibrationDescription.setVisibility(View.GONE);
        Switch vibrationSwitch = (Switch) vibrationView.findViewById(R.id.switch_btn);
        vibrationPopupNotificationSwitch = vibrationSwitch;
        vibrationPopupNotificationSwitch.setSaveEnabled(false);
        vibrationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrationPopupNotificationSwitch.setChecked(!vibrationPopupNotificationSwitch.isChecked());
            }
        });
        vibrationPopupNotificationSwitch.setChecked(AppSettings.getBooleanKey(
                "vibration_popup_notification", true
        ));
        vibrationPopupNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.setBooleanKey("vibration_popup_notification", isChecked);
            }
        });

        // Master row, whose switch decides whether the sound and vibration rows can be used; only
        // its switch is kept in a field.
        View popupView = v.findViewById(R.id.notifications);
        TextView tvPopupNotification = (TextView) popupView.findViewById(R.id.first_text_view);
        TextView tvPopupNotificationDescription = (TextView) popupView.findViewById(R.id.second_text_view);
        tvPopupNotificationDescription.setVisibility(View.GONE);
        popupNotificationSwitch = (Switch) popupView.findViewById(R.id.switch_btn);
        popupNotificationSwitch.setSaveEnabled(false);
        tvPopupNotification.setText(getString(R.string.show));
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupNotificationSwitch.setChecked(!popupNotificationSwitch.isChecked());
            }
        });
        popupNotificationSwitch.setChecked(AppSettings.getBooleanKey(
                "popup_notification", true));
        popupNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves first, then refreshes the dependent rows. For example, switching off
                // stores false and disables the sound and vibration rows and switches, while their
                // own stored values stay unchanged.
                AppSettings.setBooleanKey("popup_notification", isChecked);
                updatePopupViews(isChecked);
            }
        });
        // Applies the stored master value once at build time, because setChecked above ran before
        // the listener existed and so did not reach updatePopupViews.
        updatePopupViews(AppSettings.getBooleanKey("popup_notification", true));

        // Custom typefaces are applied only when getFontSoftBold returns non-null; otherwise the
        // layout's fonts remain.
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            tvSound.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvSoundDescription.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvVibration.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvVibrationDescription.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvPopupNotification.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvPopupNotificationDescription.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }
    }

    /**
     * Disabling leaves the child switches' checked state and stored keys alone; it only blocks
     * taps on the rows and switches.
     */
    private void updatePopupViews(boolean enabled) {
        if (enabled) {
            soundPopupNotifications.setEnabled(true);
            soundPopupNotificationSwitch.setEnabled(true);

            vibrationPopupNotifications.setEnabled(true);
            vibrationPopupNotificationSwitch.setEnabled(true);
        } else {
            soundPopupNotifications.setEnabled(false);
            soundPopupNotificationSwitch.setEnabled(false);

            vibrationPopupNotifications.setEnabled(false);
            vibrationPopupNotificationSwitch.setEnabled(false);
        }
    }
}
