/*
 * Lets the user set three notification flags stored through AppSettings under the keys
 * popup_notification, sound_popup_notification and vibration_popup_notification, each defaulting
 * to true. Clicking a row flips its switch, and each switch's change listener writes the new
 * value. The popup switch also enables or disables the sound and vibration rows through
 * updatePopupViews, and prepareViews applies that state once at startup.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.AppSettings;
import ru.pelrano.NikaMonitoring.R;

public class SettingsNotificationsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Rows and switches are kept in fields because updatePopupViews enables and disables them
     * after setup.
     */
    private View soundPopupNotifications;
    private Switch soundPopupNotificationSwitch;
    private View vibrationPopupNotifications;
    private Switch vibrationPopupNotificationSwitch;
    private Switch popupNotificationSwitch;
    private Switch soundAlertNotificationSwitch;
    private Switch vibrationAlertNotificationSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_settings_notifications);
        actionBarWithBackButton(true);
        prepareViews();
    }

    @Override
    public void onClick(View v) {
        // Only flips the switch; saving happens in that switch's change listener.
        switch (v.getId()) {
            case R.id.notifications:
                popupNotificationSwitch.setChecked(!popupNotificationSwitch.isChecked());
                break;
            case R.id.sound_notifications:
                soundPopupNotificationSwitch.setChecked(!soundPopupNotificationSwitch.isChecked());
                break;
            case R.id.vibration_notifications:
                vibrationPopupNotificationSwitch.setChecked(!vibrationPopupNotificationSwitch.isChecked());
                break;
        }
    }

    private void prepareViews(){
        soundPopupNotifications = findViewById(R.id.sound_notifications);
        TextView soundNotificationsTV1 = (TextView) soundPopupNotifications.findViewById(R.id.first_text_view);
        soundNotificationsTV1.setText(getString(R.string.sound));
        TextView soundNotificationsTV2 = (TextView) soundPopupNotifications.findViewById(R.id.second_text_view);
        soundNotificationsTV2.setVisibility(View.GONE);
        soundPopupNotificationSwitch = (Switch) soundPopupNotifications.findViewById(R.id.switch_btn);
        // All three switches share the id switch_btn inside their rows, and saved instance state
        // is keyed by id. Turning saving off stops a restore from overwriting the values loaded
        // from AppSettings.
        soundPopupNotificationSwitch.setSaveEnabled(false);
        soundPopupNotifications.setOnClickListener(this);
        // The initial value is set before the listener is attached, so loading it does not write
        // it back.
        soundPopupNotificationSwitch.setChecked(AppSettings.getBooleanKey("sound_popup_notification", true));
        soundPopupNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.setBooleanKey("sound_popup_notification", isChecked);
            }
        });

        vibrationPopupNotifications = findViewById(R.id.vibration_notifications);
        TextView vibrationNotificationsTV1 = (TextView) vibrationPopupNotifications.findViewById(R.id.first_text_view);
        vibrationNotificationsTV1.setText(getString(R.string.vibration));
        TextView vibrationNotificationsTV2 = (TextView) vibrationPopupNotifications.findViewById(R.id.second_text_view);
        vibrationNotificationsTV2.setVisibility(View.GONE);
        vibrationPopupNotificationSwitch = (Switch) vibrationPopupNotifications.findViewById(R.id.switch_btn);
        vibrationPopupNotificationSwitch.setSaveEnabled(false);
        vibrationPopupNotifications.setOnClickListener(this);
        vibrationPopupNotificationSwitch.setChecked(AppSettings.getBooleanKey("vibration_popup_notification", true));
        vibrationPopupNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.setBooleanKey("vibration_popup_notification", isChecked);
            }
        });

        View notifications = this.findViewById(R.id.notifications);
        TextView notificationsTV1 = (TextView) notifications.findViewById(R.id.first_text_view);
        TextView notificationsTV2 = (TextView) notifications.findViewById(R.id.second_text_view);
        notificationsTV2.setVisibility(View.GONE);
        popupNotificationSwitch = (Switch) notifications.findViewById(R.id.switch_btn);
        popupNotificationSwitch.setSaveEnabled(false);
        notificationsTV1.setText(getString(R.string.show));
        notifications.setOnClickListener(this);
        // setChecked runs before the listener exists, so updatePopupViews is not triggered here
        // and is called explicitly at the end of prepareViews.
        popupNotificationSwitch.setChecked(AppSettings.getBooleanKey("popup_notification", true));
        popupNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.setBooleanKey("popup_notification", isChecked);
                updatePopupViews(isChecked);
            }
        });

        updatePopupViews(AppSettings.getBooleanKey("popup_notification", true));
    }

    /**
     * Disabling only greys out the sound and vibration rows; their stored values stay as they are.
     * A disabled row does not fire its click listener, so onClick cannot flip those switches while
     * popups are off.
     */
    private void updatePopupViews(boolean isTurnedOn){
        if(isTurnedOn){
            soundPopupNotifications.setEnabled(true);
            soundPopupNotificationSwitch.setEnabled(true);
            vibrationPopupNotifications.setEnabled(true);
            vibrationPopupNotificationSwitch.setEnabled(true);
        }else{
            soundPopupNotifications.setEnabled(false);
            soundPopupNotificationSwitch.setEnabled(false);
            vibrationPopupNotifications.setEnabled(false);
            vibrationPopupNotificationSwitch.setEnabled(false);
        }
    }

}
