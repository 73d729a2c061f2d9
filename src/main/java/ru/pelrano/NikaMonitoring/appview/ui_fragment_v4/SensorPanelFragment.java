/*
 * Fills a phone's sensor panel from a Vehicle record. The record is loaded by the id in the
 * fragment arguments, and all the work runs once in onCreateView through prepareView. Vehicles of
 * the Smartphone or MobilePhone kind get an online status line with the time since the freshest
 * sensor reading, a battery level and icon, a charging mark, a rotated course arrow, a Wi-Fi or
 * cellular icon and a tracking animation. Each icon has an active and a disabled variant, picked
 * by whether the vehicle is online. A missing BatteryLevel, IsPlugged or WiFi sensor, or an
 * out-of-range course, swaps the sensor panel for an update message; any other vehicle kind hides
 * both panels.
 */
package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.controller.util.DateHelper;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.model_db.Sensor;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;

/** Панель сенсоров смартфона: статус связи, батарея, зарядка, курс и трекинг.
 */


public class SensorPanelFragment extends Fragment
{

    /*** VAR *************************/
    private View viewVehicleFragmnet;

    /**
     * Holds the arguments read in onCreateView; the vehicle id is taken from its "vehicle_id" key.
     */
    private Bundle bundleSensorPanelFragment;

    /**
     * Set to -1 when the arguments have no "vehicle_id" key, and passed as is to Vehicle.get.
     */
    private int vehicleId;
    private Vehicle mVehicle = null;
    /**
     * Copied from mVehicle.isOnline() in prepareView; it chooses between the online text and the
     * "time ago" or "never sent data" text.
     */
    private boolean vehicle_online = false;
    /**
     * Also copied from isOnline(); it picks the colored icon drawables when true and the
     * disabled_* variants when false.
     */
    private boolean sensor_show = false;
    /**
     * True only when onlineStatus equals Vehicle.OnlineStatus.Online, which can differ from
     * isOnline().
     */
    private boolean vehicle_pos_date = false;
    /**
     * Minutes used to derive the millisecond field below: 5 * 60 * 1000 = 300000.
     */
    private int MinutesPositionFromCurrent=5;
    /**
     * Computed in int arithmetic at construction, so a later change to MinutesPositionFromCurrent
     * does not update it.
     */
    private long millisecondsMinutesPositionFromCurrent = MinutesPositionFromCurrent*60*1000;
    /**
     * Captured once, when the fragment instance is constructed, not when the view is built.
     */
    private long currentTimeSeconds = UiUtil.getCurrentTimeSecond();

    /*** VIEW *************************/
    private RelativeLayout pl_panel_sensors;private View vDevider;
    /**
     * Online status text: one line when online or when no data was ever sent, two lines for the
     * "time ago" text.
     */
    private TextView tvOnlineStatusVehicle, tvLevelBattaryVehicle;
    /**
     * Connection type, tracking indicator, course arrow, battery icon and charging mark.
     */
    private ImageView ivStatusConnect, ivTrackerOnOff, ivCourse, ivSignBattery, ivSignChargerBattery;
    // позиция
  private TextView tvTimeGetPositionVehicle, tvPositionVehicle;
    /**
     * Application context taken in onCreateView, used for string and color lookups.
     */
    private Context context;
    /**
     * Set true for phone kinds, then cleared by each missing required sensor or an invalid course;
     * the final value picks the sensor panel (true) or the update message panel (false).
     */
    private boolean showMessageToDoUpdate;
    /**
     * Panel that asks for a newer version, shown in place of the sensor panel when a required
     * sensor is missing.
     */
    RelativeLayout rlShowMessage;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment framework adds the returned view to the
        // container.
        viewVehicleFragmnet = inflater.inflate(R.layout.fragment_sensor_panel, container, false);
        // Application context, so resource lookups don't hold on to the activity.
        context = getActivity().getApplicationContext();

        pl_panel_sensors = (RelativeLayout) viewVehicleFragmnet.findViewById(R.id.rl_sensor_panel);

        vDevider = viewVehicleFragmnet.findViewById(R.id.vDevider);
        rlShowMessage = (RelativeLayout) viewVehicleFragmnet.findViewById(R.id.rl_need_new_version_panel);

        tvOnlineStatusVehicle = (TextView) viewVehicleFragmnet.findViewById(R.id.tv_online_status_vehicle);
        tvLevelBattaryVehicle = (TextView) viewVehicleFragmnet.findViewById(R.id.tv_level_battary_vehicle);
        ivStatusConnect = (ImageView) viewVehicleFragmnet.findViewById(R.id.im_status_connect_vehicle);
        ivTrackerOnOff = (ImageView) viewVehicleFragmnet.findViewById(R.id.iv_tracker_enable_vehicle);
        ivCourse = (ImageView) viewVehicleFragmnet.findViewById(R.id.iv_location_arrow_vehicle);
        ivSignBattery = (ImageView) viewVehicleFragmnet.findViewById(R.id.iv_sign_battery_vehicle);
        ivSignChargerBattery = (ImageView) viewVehicleFragmnet.findViewById(R.id.iv_sign_charger_battary_vehicle);


//получеам переданные данные
        bundleSensorPanelFragment = getArguments();
        // Vehicle.get reads the vehicle from the content resolver by id; without arguments
        // mVehicle stays null.
        if (bundleSensorPanelFragment != null) {
            vehicleId = bundleSensorPanelFragment.getInt("vehicle_id", -1);
            mVehicle = Vehicle.get(getActivity().getContentResolver(), vehicleId);
        }
        // Both text views get the regular soft font, applied only when the font manager has a bold
        // soft font loaded.
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            tvOnlineStatusVehicle.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvLevelBattaryVehicle.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        // All views are filled here before the view is returned, so the panel shows a snapshot of
        // the vehicle as read at creation.
        prepareView(viewVehicleFragmnet);


        return  viewVehicleFragmnet;
    }

    /**
     * The lifecycle callbacks only delegate to the superclass; nothing refreshes the panel after
     * onCreateView, so showing newer data takes a new view.
     */
    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }


    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

/** ---------- Вызван вначале **/
    private void prepareView(View viewFlagmnet)
    {
        // prepareView works in one pass: it sets the state flags, finds the freshest sensor time,
        // writes the status text, then sets each sensor view and finally picks which panel is
        // visible.
        if (mVehicle.isOnline())
            { vehicle_online = true;
            } else
                {vehicle_online = false;};
        // Compared against the Online enum constant, separately from isOnline() above.
        if (mVehicle.onlineStatus==Vehicle.OnlineStatus.Online)
        {
                vehicle_pos_date = true;
        } else {vehicle_pos_date = false;};

            // Only these two kind strings get the sensor panel; every other kind goes to the final
            // else branch, which hides it.
            if ((mVehicle.getVehicleKind().equals("Smartphone")) || (mVehicle.getVehicleKind().equals("MobilePhone")))
            {
                // Starts true; any missing required sensor below clears it.
                showMessageToDoUpdate = true;
                // дата самого свежего показания сенсоров
                Date dateWiFi = null;
                // timeWiFi keeps the largest positive log time over a fixed list of sensor keys,
                // and dateWiFi keeps that sensor's date. A key is taken only if its time beats the
                // current maximum, so on a tie the earlier key wins. Example: BatteryLevel 100,
                // WiFi 250 and Alarm 200 give 250 from WiFi.
                long timeWiFi=0;
                // BatteryLevel is checked first, so any positive log time sets the starting
                // maximum.
                if (mVehicle.getSensors().containsKey("BatteryLevel"))
                {
                    if (mVehicle.getSensors().get("BatteryLevel").getLogTime() > 0)
                    {
                        if (0 < mVehicle.getSensors().get("BatteryLevel").getLogTime() )
                        {
                            timeWiFi = mVehicle.getSensors().get("BatteryLevel").getLogTime();
                            dateWiFi = mVehicle.getSensors().get("BatteryLevel").getDate();
                        }
                    }
                }
                // Each following key repeats the same steps: skip it if absent or its time is not
                // positive, and replace the maximum only when its time is strictly larger.
                if (mVehicle.getSensors().containsKey("IsPlugged"))
                {if (mVehicle.getSensors().get("IsPlugged").getLogTime() > 0)
                {
                    if (timeWiFi < mVehicle.getSensors().get("IsPlugged").getLogTime() )
                    {
                        timeWiFi = mVehicle.getSensors().get("IsPlugged").getLogTime();
                        dateWiFi = mVehicle.getSensors().get("IsPlugged").getDate();
                    }
                }
                }
                if (mVehicle.getSensors().containsKey("WiFi"))
                {
                    if (mVehicle.getSensors().get("WiFi").getLogTime() > 0)
                    {
                        if (timeWiFi < mVehicle.getSensors().get("WiFi").getLogTime() )
                        {
                            timeWiFi = mVehicle.getSensors().get("WiFi").getLogTime();
                            dateWiFi = mVehicle.getSensors().get("WiFi").getDate();
                        }
                    }
                }

                if (mVehicle.getSensors().containsKey("PositionTracking"))
                {if (mVehicle.getSensors().get("PositionTracking").getLogTime() > 0)
                    {
                        if (timeWiFi < mVehicle.getSensors().get("PositionTracking").getLogTime() )
                        {
                            timeWiFi = mVehicle.getSensors().get("PositionTracking").getLogTime();
                            dateWiFi = mVehicle.getSensors().get("PositionTracking").getDate();
                        }
                    }
                }

                if (mVehicle.getSensors().containsKey("Alarm"))
                {if (mVehicle.getSensors().get("Alarm").getLogTime() > 0)
                {
                    if (timeWiFi < mVehicle.getSensors().get("Alarm").getLogTime() )
                    {
                        timeWiFi = mVehicle.getSensors().get("Alarm").getLogTime();
                        dateWiFi = mVehicle.getSensors().get("Alarm").getDate();
                    }
                }
                }

                if (mVehicle.getSensors().containsKey("NetworkConnected"))
                {if (mVehicle.getSensors().get("NetworkConnected").getLogTime() > 0)
                {
                    if (timeWiFi < mVehicle.getSensors().get("NetworkConnected").getLogTime() )
                    {
                        timeWiFi = mVehicle.getSensors().get("NetworkConnected").getLogTime();
                        dateWiFi = mVehicle.getSensors().get("NetworkConnected").getDate();
                    }
                }
                }

                if (mVehicle.getSensors().containsKey("GPSLocationProvider"))
                {if (mVehicle.getSensors().get("GPSLocationProvider").getLogTime() > 0)
                {
                    if (timeWiFi < mVehicle.getSensors().get("GPSLocationProvider").getLogTime() )
                    {
                        timeWiFi = mVehicle.getSensors().get("GPSLocationProvider").getLogTime();
                        dateWiFi = mVehicle.getSensors().get("GPSLocationProvider").getDate();
                    }
                }
                }
                if (mVehicle.getSensors().containsKey("NetworkLocationProvider"))
                {if (mVehicle.getSensors().get("NetworkLocationProvider").getLogTime() > 0)
                {
                    if (timeWiFi < mVehicle.getSensors().get("NetworkLocationProvider").getLogTime() )
                    {
                        timeWiFi = mVehicle.getSensors().get("NetworkLocationProvider").getLogTime();
                        dateWiFi = mVehicle.getSensors().get("NetworkLocationProvider").getDate();
                    }
                }
                }
                if (mVehicle.getSensors().containsKey("AirplaneMode"))
                {if (mVehicle.getSensors().get("AirplaneMode").getLogTime() > 0)
                {
                    if (timeWiFi < mVehicle.getSensors().get("AirplaneMode").getLogTime() )
                    {
                        timeWiFi = mVehicle.getSensors().get("AirplaneMode").getLogTime();
                        dateWiFi = mVehicle.getSensors().get("AirplaneMode").getDate();
                    }
                }
                }
                if (mVehicle.getSensors().containsKey("LocationService"))
                {if (mVehicle.getSensors().get("LocationService").getLogTime() > 0)
                {
                    if (timeWiFi < mVehicle.getSensors().get("LocationService").getLogTime() )
                    {
                        timeWiFi = mVehicle.getSensors().get("LocationService").getLogTime();
                        dateWiFi = mVehicle.getSensors().get("LocationService").getDate();
                    }
                }
                }

                // Evaluates the same isOnline() as vehicle_online, so icon colors match the status
                // text.
                if (mVehicle.isOnline()){sensor_show=true;} else {sensor_show=false;};

            // Online: one line with the online message in the MTS color; offline text uses dark
            // gray.
            if (vehicle_online)
            {
                tvOnlineStatusVehicle.setLines(1);
                String onlineStatusText = context.getResources().getString (R.string.message_status_online);
                tvOnlineStatusVehicle.setText (onlineStatusText);
                tvOnlineStatusVehicle.setTextColor (ContextCompat.getColor (context, R.color.MTSColor));;
            } else
            {

                String onlineStatusText;
                // The null test matches when no sensor had a positive log time; the zero-time test
                // only triggers if Sensor.getDate() returns it.
                if (dateWiFi == null || dateWiFi.getTime() == 0) {
                    tvOnlineStatusVehicle.setLines(1);
                    onlineStatusText = context.getResources().getString (R.string.devices_never_send_data_of_sensors);
                } else {
                    // Two lines fit the prefix string followed by the elapsed time that
                    // DateHelper.formatTimeElapsed builds from the freshest date.
                    tvOnlineStatusVehicle.setLines(2);
                    onlineStatusText = context.getResources().getString (R.string.before_message_time_ago)+" "+DateHelper.formatTimeElapsed (dateWiFi);
                }
                tvOnlineStatusVehicle.setText (onlineStatusText);
                tvOnlineStatusVehicle.setTextColor (ContextCompat.getColor (context, R.color.darker_gray));

            }

        // A missing BatteryLevel sensor hides the text and icon and clears showMessageToDoUpdate.
        if ((mVehicle.getSensors().containsKey("BatteryLevel")))
        {
            tvLevelBattaryVehicle.setVisibility(View.VISIBLE);
            ivSignBattery.setVisibility(View.VISIBLE);
            String displayedLevel = mVehicle.getSensors().get("BatteryLevel").getDisplayedValue();
            // Truncated to int for the icon buckets, while the text shows the sensor's own
            // displayed value.
            int displayedLevelInt = mVehicle.getSensors().get("BatteryLevel").getValue().intValue();
            tvLevelBattaryVehicle.setText(displayedLevel);
            if (sensor_show){
                tvLevelBattaryVehicle.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));;
                // Buckets: up to 2 gives 0, 3 to 10 gives 10, 11 to 20 gives 20, 21 to 40 gives
                // 40, 41 to 60 gives 60, 61 to 95 gives 80, and 96 to 100 gives 100. For example,
                // 73 shows ibattery_80. A value above 100 matches no branch and keeps the layout's
                // image.
                if (displayedLevelInt <= 2){ivSignBattery.setImageResource(R.drawable.ibattery_0);}
                if ((displayedLevelInt > 2) && (displayedLevelInt <= 10)){ivSignBattery.setImageResource(R.drawable.ibattery_10);}
                if ((displayedLevelInt > 10) && (displayedLevelInt <= 20)){ivSignBattery.setImageResource(R.drawable.ibattery_20);}
                if ((displayedLevelInt > 20) && (displayedLevelInt <= 40)){ivSignBattery.setImageResource(R.drawable.ibattery_40);}
                if ((displayedLevelInt > 40) && (displayedLevelInt <= 60)){ivSignBattery.setImageResource(R.drawable.ibattery_60);}
                if ((displayedLevelInt > 60) && (displayedLevelInt <= 95)){ivSignBattery.setImageResource(R.drawable.ibattery_80);}
                if ((displayedLevelInt > 95) && (displayedLevelInt <= 100)){ivSignBattery.setImageResource(R.drawable.ibattery_100);}
            }
            else{
                // Offline: the same buckets, using the disabled_ drawables and gray text.
                tvLevelBattaryVehicle.setTextColor(ContextCompat.getColor(context, R.color.darker_gray));
                if (displayedLevelInt <= 2){ivSignBattery.setImageResource(R.drawable.disable_ibattery_0);}
                if ((displayedLevelInt > 2) && (displayedLevelInt <= 10)){ivSignBattery.setImageResource(R.drawable.disable_ibattery_10);}
                if ((displayedLevelInt > 10) && (displayedLevelInt <= 20)){ivSignBattery.setImageResource(R.drawable.disable_ibattery_20);}
                if ((displayedLevelInt > 20) && (displayedLevelInt <= 40)){ivSignBattery.setImageResource(R.drawable.disable_ibattery_40);}
                if ((displayedLevelInt > 40) && (displayedLevelInt <= 60)){ivSignBattery.setImageResource(R.drawable.disable_ibattery_60);}
                if ((displayedLevelInt > 60) && (displayedLevelInt <= 95)){ivSignBattery.setImageResource(R.drawable.disable_ibattery_80);}
                if ((displayedLevelInt > 95) && (displayedLevelInt <= 100)){ivSignBattery.setImageResource(R.drawable.disable_ibattery_100);}
            }
        } else { tvLevelBattaryVehicle.setVisibility(View.INVISIBLE); ivSignBattery.setVisibility(View.INVISIBLE); showMessageToDoUpdate = false;}

        // Only the value 1 shows the charging mark; any other value hides it, and a missing
        // IsPlugged sensor also clears showMessageToDoUpdate.
        if ((mVehicle.getSensors().containsKey("IsPlugged")))
        {  ivSignChargerBattery.setVisibility(View.VISIBLE);
            int plugged = mVehicle.getSensors().get("IsPlugged").getValue().intValue();
            if (plugged == 1){
                if (sensor_show){ivSignChargerBattery.setImageResource(R.drawable.battery_charging);}
                else{ivSignChargerBattery.setImageResource(R.drawable.disable_charging);}
            } else {ivSignChargerBattery.setVisibility(View.INVISIBLE);}
        } else {ivSignChargerBattery.setVisibility(View.INVISIBLE); showMessageToDoUpdate = false;}

        // A course from 0 to 360 inclusive is treated as valid; anything else hides the arrow and
        // clears showMessageToDoUpdate.
        if (((mVehicle.getCourse()>=0) && (mVehicle.getCourse()<=360) ))
        {  ivCourse.setVisibility(View.VISIBLE);
            if (sensor_show){ivCourse.setImageResource(R.drawable.arrow_position);}
            else{ivCourse.setImageResource(R.drawable.disable_arrow);};
            // The arrow is rotated clockwise by the course in degrees, so a course of 90 points it
            // a quarter turn from its drawn direction.
            ivCourse.setRotation(mVehicle.getCourse());
        } else {ivCourse.setVisibility(View.INVISIBLE);ivCourse.setImageResource(R.drawable.disable_arrow); showMessageToDoUpdate = false;}

        // The cellular icon is set first, so it stays when no WiFi sensor exists.
        ivStatusConnect.setImageResource(R.drawable.a_cellular_network);
        if ((mVehicle.getSensors().containsKey("WiFi")))
            {
                // A WiFi value of 1 shows the Wi-Fi icon; any other value shows the cellular icon,
                // each in an active or disabled variant.
                if ((mVehicle.getSensors().get("WiFi").getValue().intValue()) == 1)
                {
                    if (sensor_show){ivStatusConnect.setImageResource(R.drawable.wifi);}
                    else{ivStatusConnect.setImageResource(R.drawable.disable_wifi);};
                } else
                { if (sensor_show){ivStatusConnect.setImageResource(R.drawable.a_cellular_network);}
                    else{ivStatusConnect.setImageResource(R.drawable.disable_cell);};
                }
            } else {/*Если нет сенсоров об интернет соединении*/ showMessageToDoUpdate = false;};

        // The background must be set before the cast, because getBackground has to return an
        // AnimationDrawable. Tracking values other than 0 or 1 leave the visibility as it was, and
        // a missing PositionTracking sensor does not clear showMessageToDoUpdate.
        if ((mVehicle.getSensors().containsKey("PositionTracking")))
        {
            if (sensor_show){ivTrackerOnOff.setBackgroundResource(R.drawable.record_animation);}
            else {ivTrackerOnOff.setBackgroundResource(R.drawable.record_animation_old);};

            AnimationDrawable frameAnimation = (AnimationDrawable) ivTrackerOnOff.getBackground();

            int trackingStatus = mVehicle.getSensors().get("PositionTracking").getValue().intValue();
            if (trackingStatus==1)
            {
                ivTrackerOnOff.setVisibility(View.VISIBLE);
                frameAnimation.start();
            }
            else if (trackingStatus==0)
            {
                frameAnimation.stop();
                ivTrackerOnOff.setVisibility(View.INVISIBLE);
            }

        }



        // The divider is shown for every phone kind, whichever panel ends up visible.
        vDevider.setVisibility(View.VISIBLE);

        // Exactly one of the two panels is shown: the sensors when every required sensor was
        // found, otherwise the update message.
        if (showMessageToDoUpdate)
        {
            rlShowMessage.setVisibility(View.GONE);
            pl_panel_sensors.setVisibility(View.VISIBLE);
        }
       else
        {
            pl_panel_sensors.setVisibility(View.GONE);
            rlShowMessage.setVisibility(View.VISIBLE);
        }

        } else// Если тип не смартфон
            {pl_panel_sensors.setVisibility(View.GONE);
             // For other kinds, both panels and the divider are hidden, so nothing of the sensor
             // area stays visible.
             rlShowMessage.setVisibility(View.GONE);
             vDevider.setVisibility(View.GONE);
            };
    }
}
