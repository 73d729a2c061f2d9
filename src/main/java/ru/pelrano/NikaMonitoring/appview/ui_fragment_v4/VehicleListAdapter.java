/*
 * Binds a cursor of section header rows and vehicle rows into a list with two row layouts, picking
 * each layout from the cursor's type column. For a vehicle row it builds a Vehicle from the cursor
 * and fills in the name, photo, age of the position, accuracy, address and speed. For phone-kind
 * vehicles it also fills a sensor panel, greyed out while the vehicle is offline. Row buttons
 * carry the vehicle id as their tag. A location updater made in the constructor puts the device's
 * live fix on the signed-in account's own vehicle and rebinds the list when that fix changes.
 */
package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.appview.ui.IconUpdater;
import ru.pelrano.NikaMonitoring.appview.ui.UI_Util_Interface;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_CommandVehicleMLP;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.GeneralPresenter;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CreateLoaders;
import ru.pelrano.NikaMonitoring.controller.CurrentUserPositionUpdater;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.controller.util.DateHelper;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.controller.util.NetworkUtils;
import ru.pelrano.NikaMonitoring.controller.util.VehicleRightsCheckService;
import ru.pelrano.NikaMonitoring.model.model_db.Sensor;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;
import ru.pelrano.NikaMonitoring.model.models.Command;

/**
 * Also acts as an IconUpdater.IconListener, but both of its icon callbacks are empty, so icon
 * events do not change any row.
 */
public class VehicleListAdapter extends CursorAdapter implements IconUpdater.IconListener {

    /**
     * Row type codes returned by getItemViewType. They must stay within 0 to getViewTypeCount() -
     * 1, because the list uses them to index its recycled view pools.
     */
    private static final int SECTION_VIEW_TYPE = 1;
    private static final int ITEM_VIEW_TYPE = 0;
    private LayoutInflater mLayoutInflater;
    /**
     * One listener shared by the route, information and position buttons of every row. Each
     * button's tag holds the vehicle id, so the listener can tell which row was tapped.
     */
    private View.OnClickListener mButtonClickListener;
    private Context mContext;
    private long currentTimeSeconds;
    private I_CreateLoaders iCreateLoaders = null;
    private I_CommandVehicleMLP iCommandVehicleMLP = null;

    Animation animationRefreshCircleItem = null;
    /**
     * Read once from Account when the adapter is built. bindView compares each row's vehicle id
     * with it to find the signed-in user's own vehicle.
     */
    private int userVehicleId;

    public VehicleListAdapter(Context context, Cursor c, View.OnClickListener btnListener, I_CreateLoaders iCreateLoaders, I_CommandVehicleMLP iCommandVehicleMLP) {
        // The false argument turns off automatic requery, so the adapter only shows new data when
        // it is given a new cursor.
        super(context, c, false);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mButtonClickListener = btnListener;
        userVehicleId = Account.getVehicleId();
        this.iCreateLoaders = iCreateLoaders;
        this.iCommandVehicleMLP = iCommandVehicleMLP;

        animationRefreshCircleItem = AnimationUtils.loadAnimation(context, R.anim.refresh_circle);
        // Location updates rebind the list so the current-user row shows the new fix, once
        // bindView has recorded that row.
        mCurrentUserPositionUpdater = new CurrentUserPositionUpdater(mContext) {
            @Override
            protected void onLocationUpdated() {
                // Nothing has been bound for the current user yet, so there is no row to update.
                if (mCurrentUserVehicle == null)
                    return;

                // The saved view is only a marker that a current-user row exists. A full
                // notifyDataSetChanged makes bindView run again, and that call reads the latest
                // fix from the updater.
                if (mCurrentUserVehicleView != null)
                    VehicleListAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onConnectionSuspended(int i) {

            }
        };
    }

    /**
     * Created in the constructor and never replaced. bindView reads its last location, and
     * onLocationUpdated triggers a rebind.
     */
    private CurrentUserPositionUpdater mCurrentUserPositionUpdater;

    /**
     * Package-private access to the same updater instance, so code in this package can work with
     * it directly.
     */
    CurrentUserPositionUpdater getLastPositionUpdater() {
        return mCurrentUserPositionUpdater;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // getItemViewType moves the cursor to the position it is given. Passing the cursor's own
        // position keeps it on the row being inflated.
        int viewType = getItemViewType(cursor.getPosition());
        int layoutRes;

        switch (viewType) {
            case ITEM_VIEW_TYPE:
                layoutRes = R.layout.vehicle_list_item_iphone;
                // Rows are inflated without attaching to parent (false), because the ListView
                // attaches the returned view itself.
                return mLayoutInflater.inflate(layoutRes, parent, false);
            case SECTION_VIEW_TYPE:
                layoutRes = R.layout.section_list_item;
                return mLayoutInflater.inflate(layoutRes, parent, false);

            default:
                throw new IllegalStateException("Unexpected view type " + getItemViewType(cursor.getPosition()));
        }

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int viewType = getItemViewType(cursor.getPosition());

        switch (viewType) {
            case ITEM_VIEW_TYPE:

                // A new Vehicle is built from the current cursor row on every bind, so changes
                // made to it, such as the location override, last only for this bind.
                Vehicle vehicle = new Vehicle(cursor);

                // A vehicle row whose id is zero or negative is bound as GONE, so the list has no
                // visible entry for it. Setting VISIBLE in the other branch is needed because a
                // recycled view may have been hidden earlier.
                if (vehicle.id == 0 || vehicle.id <= 0) {
                    view.setVisibility(View.GONE);

                } else {
                    view.setVisibility(View.VISIBLE);

                    // The vehicle's location is replaced with the device's live fix only when a
                    // fix exists. The row is also remembered so onLocationUpdated can rebind the
                    // list.
                    if (vehicle.id != null && vehicle.id == userVehicleId && mCurrentUserPositionUpdater.getLocation() != null)
                        updateVehiclePositionOfCurrentUserAccount(vehicle, view);

                    updateVehicleView(view, context, vehicle);

                }

                break;

            case SECTION_VIEW_TYPE:

                TextView sectionTitleView = (TextView) view.findViewById(R.id.section);
                // Section rows read only the section_name column. A null or empty name falls back
                // to the noname string, so a header never shows blank.
                String sectionName = cursor.getString(cursor.getColumnIndex("section_name"));

                if (sectionName == null || sectionName.isEmpty())
                    sectionName = context.getString(R.string.noname);

                sectionTitleView.setText(sectionName);

                break;
        }
    }

    /**
     * Updates vehicle's view
     *
     * @param view    view to update
     * @param context context
     * @param vehicle vehicle
     */
    private void updateVehicleView(View view, Context context, Vehicle vehicle) {
        // Two separate online checks follow. onlineMobilLastData, from onlineStatus, styles the
        // position fields. onlineVehicle, from isOnline(), drives the status text and the sensor
        // panel colours.
        currentTimeSeconds = UiUtil.getCurrentTimeSecond();

        RelativeLayout rl_need_new_version_panel = (RelativeLayout) view.findViewById(R.id.rl_need_new_version_panel);

        //проверяем онлайн телефона
        boolean onlineVehicle = vehicle.isOnline();


        //Проверяем актуальность данный мобильных данных если не актуальны то ставим сигнал оффлайн

        boolean onlineMobilLastData = false;

        if (vehicle.onlineStatus == Vehicle.OnlineStatus.Online) {
            onlineMobilLastData = true;
        }

        TextView tv_name_user = (TextView) view.findViewById(R.id.tv_name_user);
        ImageView im_sign_time = (ImageView) view.findViewById(R.id.im_sign_time);
        TextView tv_time_get_position = (TextView) view.findViewById(R.id.tv_time_get_position);

        ImageView im_sign_position = (ImageView) view.findViewById(R.id.im_sign_position);

        TextView tv_position = (TextView) view.findViewById(R.id.tv_position);

        TextView tv_user_address = (TextView) view.findViewById(R.id.tv_user_address);
        ImageView iv_type_speed = (ImageView) view.findViewById(R.id.iv_type_speed);
        TextView tv_type_speed_time = (TextView) view.findViewById(R.id.tv_type_speed_time);

        TextView tv_online_status = (TextView) view.findViewById(R.id.tv_online_status);

        TextView tv_level_battary = (TextView) view.findViewById(R.id.tv_level_battary);
        ImageView iv_sign_battery = (ImageView) view.findViewById(R.id.iv_sign_battery);
        ImageView iv_sign_charger_battary = (ImageView) view.findViewById(R.id.iv_sign_charger_battary);

        ImageView iv_location_arrow = (ImageView) view.findViewById(R.id.iv_location_arrow);

        ImageView im_status_connect = (ImageView) view.findViewById(R.id.im_status_connect);

        ImageView iv_tracker_enable = (ImageView) view.findViewById(R.id.iv_tracker_enable);

        // Defaults set before the online branch. If the position type is neither GPS nor LBS, or
        // is null, the position icon keeps disable_lbs even when the vehicle is online, because
        // neither inner branch replaces it.
        im_sign_time.setImageResource(R.drawable.disable_location);
        im_sign_position.setImageResource(R.drawable.disable_lbs);

        if (onlineMobilLastData) {
            //меняем цвета TextView
            tv_user_address.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));
            tv_time_get_position.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));
            tv_position.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));
            tv_type_speed_time.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));
            im_sign_time.setImageResource(R.drawable.location);
            iv_type_speed.setImageResource(R.drawable.speed);
            if (vehicle.getPositionType() != null) {
                if (vehicle.getPositionType().equals("GPS")) {
                    im_sign_position.setImageResource(R.drawable.position_type_gps);
                } else if (vehicle.getPositionType().equals("LBS")) {
                    im_sign_position.setImageResource(R.drawable.lbs_position);
                }
            }
        } else {

            //меняем цвета TextView
            tv_user_address.setTextColor(ContextCompat.getColor(context, R.color.darker_gray));
            tv_time_get_position.setTextColor(ContextCompat.getColor(context, R.color.darker_gray));
            tv_position.setTextColor(ContextCompat.getColor(context, R.color.darker_gray));
            tv_type_speed_time.setTextColor(ContextCompat.getColor(context, R.color.darker_gray));
            im_sign_time.setImageResource(R.drawable.disable_location);
            iv_type_speed.setImageResource(R.drawable.speed_old);
            if (vehicle.getPositionType() != null) {
                if (vehicle.getPositionType() != null && vehicle.getPositionType().equals("GPS")) {
                    im_sign_position.setImageResource(R.drawable.disable_gps);
                } else if (vehicle.getPositionType() != null && vehicle.getPositionType().equals("LBS")) {
                    im_sign_position.setImageResource(R.drawable.disable_lbs);
                }
            }

        }

        // formatTimeElapsed may return an empty string, for example when there is no position
        // date. The length check below then shows location_undefined instead of a blank field.
        tv_time_get_position.setText(DateHelper.formatTimeElapsed(vehicle.posDate));

        if (tv_time_get_position.getText().length() == 0)
            tv_time_get_position.setText(context.getString(R.string.location_undefined));

        // Picks the accuracy text from the radius. Null or negative gives
        // not_dedicatet_position_gps_lbs followed by the unit. A value of 0 to 5 is shown as " 5 "
        // plus the unit, so a radius of 3 reads as 5. A larger value is shown as is, so 120 gives
        // " 120 " plus the unit.
        tv_position.setText(vehicle.getRadius() != null && vehicle.getRadius() >= 0 ? vehicle.getRadius() <= 5 ? " 5 " + context.getResources().getString(R.string.value_measure_distance_raduis_position) : " " + vehicle.getRadius() + " " + context.getResources().getString(R.string.value_measure_distance_raduis_position) : context.getString(R.string.not_dedicatet_position_gps_lbs) + context.getResources().getString(R.string.value_measure_distance_raduis_position));

        if (tv_position.getText().length() == 0)
            tv_position.setText(context.getString(R.string.no_location_data));

        tv_user_address.setText(vehicle.getAddress());

        if (tv_user_address.getText().length() == 0) {
            tv_user_address.setText(context.getString(R.string.no_location_data));
        }

        int showSpeed = vehicle.getSpeed();
        // Any speed of zero or below is shown as " 0 " with the km/h label, so a reading of -1
        // never appears as a negative speed.
        if (showSpeed > 0) {
            tv_type_speed_time.setText(Integer.toString(showSpeed) + " " + context.getString(R.string.km_h));
        } else {
            tv_type_speed_time.setText(" 0 " + context.getString(R.string.km_h));
        }

        // getName is called with "" as its argument. An empty result is swapped for the platform's
        // unknownName string so the title is never blank.
        String strName = vehicle.getName("");
        if ("".equals(strName))
            strName = mContext.getString(android.R.string.unknownName);
        tv_name_user.setText(strName);

        updateVehicleImageView(vehicle, view);


        RelativeLayout rl_sensor_panel = (RelativeLayout) view.findViewById(R.id.rl_sensor_panel);
        View vDevider = view.findViewById(R.id.vDevider);

        // Only the Smartphone and MobilePhone kinds get the sensor panel. Every other kind hides
        // both the panel and the divider, and skips all the sensor logic below.
        if (!vehicle.getVehicleKind().equals("Smartphone") && !vehicle.getVehicleKind().equals("MobilePhone")) {
            rl_sensor_panel.setVisibility(View.GONE);
            vDevider.setVisibility(View.GONE);

            //todo сделать панель с сообщением что не подходящий тип устройства
        } else {

            rl_sensor_panel.setVisibility(View.VISIBLE);
            vDevider.setVisibility(View.VISIBLE);
            // проверка
            Date onlineSensorsDate = null;
            // Starts at 0, so the comparison below takes the BatteryLevel sensor's date whenever
            // its log time is positive. That date is the only source for the "time ago" text shown
            // when the phone is offline.
            long onlineMobilLongDate = 0;

            if
                    (vehicle.getSensors().containsKey("BatteryLevel")) {
                if (vehicle.getSensors().get("BatteryLevel").getLogTime() > 0) {
                    if (onlineMobilLongDate < vehicle.getSensors().get("BatteryLevel").getLogTime()) {
                        onlineMobilLongDate = vehicle.getSensors().get("BatteryLevel").getLogTime();

                        onlineSensorsDate = vehicle.getSensors().get("BatteryLevel").getDate();
                    }
                }
            }


            // Set from isOnline(), the same test as onlineVehicle. It decides whether the battery,
            // charging, arrow, network and tracking icons use their active or their disabled
            // drawables.
            boolean onlineVisible = false;


            //Проверяем что телефон онлайн
            if 
                    (vehicle.isOnline()) {
                onlineVisible = true;
            }

            if (onlineVehicle) {
                tv_online_status.setLines(1);
                tv_online_status.setText(context.getResources().getString(R.string.message_status_online));
                tv_online_status.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));

            } else {

                String message = "";

                // An offline phone with a known battery log date gets a two-line status: the
                // before_message_time_ago prefix and then the elapsed time. Without such a date it
                // gets the one-line devices_never_send_data_of_sensors message.
                if (onlineSensorsDate != null && onlineSensorsDate.getTime() != 0) {
                    tv_online_status.setLines(2);
                    message = context.getResources().getString(R.string.before_message_time_ago) + " " + DateHelper.formatTimeElapsed(onlineSensorsDate);
                } else {
                    tv_online_status.setLines(1);
                    message = context.getResources().getString(R.string.devices_never_send_data_of_sensors);
                }

                tv_online_status.setText(message);
                tv_online_status.setTextColor(ContextCompat.getColor(context, R.color.darker_gray));
            }



            // Becomes true only if BatteryLevel exists. The IsPlugged, course and WiFi checks
            // below each reset it to false when their data is missing. So the sensor panel stays
            // visible only when all four are present, and PositionTracking is not required.
            boolean onlineSensorsVisible = false;
            if ( vehicle.getSensors().containsKey("BatteryLevel")) {
                tv_level_battary.setVisibility(View.VISIBLE);
                iv_sign_battery.setVisibility(View.VISIBLE);
                onlineSensorsVisible = true;
                // The label uses the sensor's displayed value, while the icon bucket uses the
                // numeric value cut to an int.
                String levelBattery = vehicle.getSensors().get("BatteryLevel").getDisplayedValue();
                int levelBatttery = Integer.valueOf(vehicle.getSensors().get("BatteryLevel").getValue().intValue());
                tv_level_battary.setText(levelBattery);

                if (onlineVisible) {
                    tv_level_battary.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));
                    // Buckets for the icon: up to 2 gives 0, 3 to 10 gives 10, 11 to 20 gives 20,
                    // 21 to 40 gives 40, 41 to 60 gives 60, 61 to 95 gives 80, and 96 to 100 gives
                    // 100. For example, a level of 50 falls in the 41 to 60 bucket and shows
                    // ibattery_60. A level above 100 matches no branch.
                    if (levelBatttery <= 2) {
                        iv_sign_battery.setImageResource(R.drawable.ibattery_0);
                    }
                    if (levelBatttery > 2 && levelBatttery <= 10) {
                        iv_sign_battery.setImageResource(R.drawable.ibattery_10);
                    }
                    if (levelBatttery > 10 && levelBatttery <= 20) {
                        iv_sign_battery.setImageResource(R.drawable.ibattery_20);
                    }
                    if (levelBatttery > 20 && levelBatttery <= 40) {
                        iv_sign_battery.setImageResource(R.drawable.ibattery_40);
                    }
                    if (levelBatttery > 40 && levelBatttery <= 60) {
                        iv_sign_battery.setImageResource(R.drawable.ibattery_60);
                    }
                    if (levelBatttery > 60 && levelBatttery <= 95) {
                        iv_sign_battery.setImageResource(R.drawable.ibattery_80);
                    }
                    if (levelBatttery > 95 && levelBatttery <= 100) {
                        iv_sign_battery.setImageResource(R.drawable.ibattery_100);
                    }
                } else {
                    tv_level_battary.setTextColor(ContextCompat.getColor(context, R.color.darker_gray));
                    // Same buckets as the online case, using the disabled_ drawables. A level of
                    // 50 therefore shows disable_ibattery_60.
                    if (levelBatttery <= 2) {
                        iv_sign_battery.setImageResource(R.drawable.disable_ibattery_0);
                    }
                    if (levelBatttery > 2 && levelBatttery <= 10) {
                        iv_sign_battery.setImageResource(R.drawable.disable_ibattery_10);
                    }
                    if (levelBatttery > 10 && levelBatttery <= 20) {
                        iv_sign_battery.setImageResource(R.drawable.disable_ibattery_20);
                    }
                    if (levelBatttery > 20 && levelBatttery <= 40) {
                        iv_sign_battery.setImageResource(R.drawable.disable_ibattery_40);
                    }
                    if (levelBatttery > 40 && levelBatttery <= 60) {
                        iv_sign_battery.setImageResource(R.drawable.disable_ibattery_60);
                    }
                    if (levelBatttery > 60 && levelBatttery <= 95) {
                        iv_sign_battery.setImageResource(R.drawable.disable_ibattery_80);
                    }
                    if (levelBatttery > 95 && levelBatttery <= 100) {
                        iv_sign_battery.setImageResource(R.drawable.disable_ibattery_100);
                    }
                }
            } else {
                tv_level_battary.setVisibility(View.INVISIBLE);
                iv_sign_battery.setVisibility(View.INVISIBLE);
                onlineSensorsVisible = false;
            }


            //Отображем состояние зарядки телефона


            if
                    (vehicle.getSensors().containsKey("IsPlugged")) {
                iv_sign_charger_battary.setVisibility(View.VISIBLE);
                // The charging icon is shown only when IsPlugged equals 1. Any other value hides
                // it, but only a missing sensor clears onlineSensorsVisible.
                if (vehicle.getSensors().get("IsPlugged").getValue().intValue() == 1) {
                    if (onlineVisible) {
                        iv_sign_charger_battary.setImageResource(R.drawable.battery_charging);
                    } else {
                        iv_sign_charger_battary.setImageResource(R.drawable.disable_charging);
                    }
                } else {
                    iv_sign_charger_battary.setVisibility(View.INVISIBLE);
                }
            } else {
                iv_sign_charger_battary.setVisibility(View.INVISIBLE);
                onlineSensorsVisible = false;
            }


            //Отображаем направление вектора по
            if (vehicle.getCourse() != null && vehicle.getCourse().intValue() >= 0 && vehicle.getCourse().intValue() <= 360) {
                iv_location_arrow.setVisibility(View.VISIBLE);
                if (onlineVisible) {
                    iv_location_arrow.setImageResource(R.drawable.arrow_position);
                } else {
                    iv_location_arrow.setImageResource(R.drawable.disable_arrow);
                }

                iv_location_arrow.setRotation(vehicle.getCourse());
            } else {
                iv_location_arrow.setVisibility(View.INVISIBLE);
                iv_location_arrow.setImageResource(R.drawable.disable_arrow);
                onlineSensorsVisible = false;
            }

            // Default network icon set before the WiFi check. It stays when the WiFi sensor is
            // missing, whatever the online state, and the panel is then hidden by the flag.
            im_status_connect.setImageResource(R.drawable.a_cellular_network);
            //Отображаем изображение сети

            if 
                    (vehicle.getSensors().containsKey("WiFi")) {
                if (vehicle.getSensors().get("WiFi").getValue().intValue() == 1) {
                    if (onlineVisible) {
                        im_status_connect.setImageResource(R.drawable.wifi);
                    } else {
                        im_status_connect.setImageResource(R.drawable.disable_wifi);
                    }
                } else {
                    if (onlineVisible) {
                        im_status_connect.setImageResource(R.drawable.a_cellular_network);
                    } else {
                        im_status_connect.setImageResource(R.drawable.disable_cell);
                    }

                }
            } else {
                onlineSensorsVisible = false;
            }


            //проверяем видимость значка отслеживания
            if 
                    (vehicle.getSensors().containsKey("PositionTracking")) {
                // The background has to be set to the frame animation before getBackground() is
                // cast to AnimationDrawable. Otherwise the cast would apply to whatever background
                // the view had before.
                if (onlineVisible) {
                    iv_tracker_enable.setBackgroundResource(R.drawable.record_animation);
                } else {
                    iv_tracker_enable.setBackgroundResource(R.drawable.record_animation_old);
                }
                AnimationDrawable frameAnimationRecord = (AnimationDrawable) iv_tracker_enable.getBackground();
                // A value of 1 shows the icon and runs the animation, and 0 stops it and hides the
                // icon. Any other value, or a missing PositionTracking sensor, leaves the view as
                // it was.
                if (vehicle.getSensors().get("PositionTracking").getValue().intValue() == 1) {
                    iv_tracker_enable.setVisibility(View.VISIBLE);
                    frameAnimationRecord.start();

                } else if (vehicle.getSensors().get("PositionTracking").getValue().intValue() == 0) {
                    frameAnimationRecord.stop();
                    iv_tracker_enable.setVisibility(View.INVISIBLE);
                }
            }

            // When any of the four required sensors is missing, the sensor panel is swapped for
            // rl_need_new_version_panel. The divider stays visible in both cases.
            if (onlineSensorsVisible) {
                rl_need_new_version_panel.setVisibility(View.GONE);
                RelativeLayout rl_sensor_panelish = (RelativeLayout) view.findViewById(R.id.rl_sensor_panel);
                rl_sensor_panelish.setVisibility(View.VISIBLE);
                vDevider.setVisibility(View.VISIBLE);
            } else {
                RelativeLayout rl_sensor_panelish = (RelativeLayout) view.findViewById(R.id.rl_sensor_panel);
                rl_sensor_panelish.setVisibility(View.GONE);
                vDevider.setVisibility(View.VISIBLE);
                rl_need_new_version_panel.setVisibility(View.VISIBLE);
            }
        }
        //установка шрифтов

        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular() != null) {
            tv_name_user.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tv_time_get_position.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tv_position.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tv_user_address.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tv_online_status.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tv_level_battary.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }





        ImageView whereButton = (ImageView) view.findViewById(R.id.btn_refresh_circle);
        // The shared listener is attached here. updateWhereButtonView may then hide the button, or
        // replace this listener with its own.
        whereButton.setTag(vehicle.id);
        whereButton.setOnClickListener(mButtonClickListener);
        whereButton.setVisibility(View.VISIBLE);

        updateWhereButtonView(vehicle, view, context, whereButton);

        View btnCourse = view.findViewById(R.id.btn_get_course);
        btnCourse.setTag(vehicle.id);
        btnCourse.setOnClickListener(mButtonClickListener);
        // The history button gets the shared listener, and its final state is left to
        // VehicleRightsCheckService, which is given the button and the vehicle.
        VehicleRightsCheckService.checkRightForHistory(btnCourse, vehicle);

        View btnInformation = view.findViewById(R.id.btn_information_vehicle);
        btnInformation.setTag(vehicle.id);
        btnInformation.setOnClickListener(mButtonClickListener);
        btnInformation.setVisibility(View.VISIBLE);

    }


    /**
     * update vehicle location request button
     *
     * @param vehicle      vehicle
     * @param view         vehicle's view
     * @param context      context
     * @param whereButton  where button
     */
    private void updateWhereButtonView(final Vehicle vehicle, View view, final Context context, final ImageView whereButton) {



        // The signed-in user's own vehicle never gets a position request button. It returns early,
        // so none of the checks below run for it.
        if (vehicle.isCurrentUser) {
            //hide request button for current user's vehicle
            //TODO: what to show as current user's position?
            whereButton.setVisibility(View.GONE);
            whereButton.setEnabled(false);
            return;
        }


        // Three outcomes from canAskPosition and isAllowAskPosition. If asking is not possible,
        // the button is hidden. If possible but not allowed now, a disabled icon is shown and any
        // running animation is cleared. If both hold, an active button is shown with its own click
        // handler.
        if (!vehicle.canAskPosition()) {
            //position cannot be requested for this vehicle

            //hide position request button
            whereButton.setVisibility(View.GONE);
            whereButton.setEnabled(false);

        } else if (!vehicle.isAllowAskPosition() && vehicle.canAskPosition()) {
            //position request is not allowed now: show disabled icon
            whereButton.setImageResource(R.drawable.disabled_refresh);
            whereButton.clearAnimation();
            whereButton.setEnabled(false);

        } else if (vehicle.isAllowAskPosition() && vehicle.canAskPosition()) {
            //position request is possible and allowed

            //set active image button
            whereButton.setImageResource(R.drawable.refresh_circle);
            whereButton.setTag(vehicle.id);
            whereButton.setEnabled(true);
            // This listener replaces the shared mButtonClickListener set in updateVehicleView, so
            // a tap on an active position button is handled only here.
            whereButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click checks the vehicle again from GeneralPresenter's map rather than
                    // the snapshot bound to the row. This way a permission change since the bind
                    // is honoured. The vehicle is marked selected before that check.
                    if (GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles() != null) {

                        GeneralPresenter.getInstanceGeneralPresenter().setSelectedVehicleId(vehicle.id);
                        Vehicle vehicleS = GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(vehicle.id);

                        if (vehicleS != null && vehicleS.isAllowAskPosition() && vehicleS.canAskPosition()) {

                            //start animation button
                            UI_Util_Interface.startAnimationImageView(whereButton, context);

                            NetworkUtils networkConnect = NetworkUtils.getInstance();

                            //checking network connection.
                            if (!networkConnect.isInternetAvailable()) {
                                UiUtil.showToastWithInternetConnectionProblem(context);
                                return;
                            }

                            // The position command is put in the command cache before the refresh
                            // request is sent, using the fresh map vehicle. This lets
                            // checkCommandResult find it on later binds.
                            Command mCommands = Command.createPositionCommandForCache(vehicle.id);
                            Command.addCommandToCache(mCommands);

                            iCommandVehicleMLP.getRefreshPosition(vehicleS);

                        }
                    }
                }
            });

            //show the result of the position request command
            UI_Util_Interface.checkCommandResult(context, vehicle, whereButton);


        } else {
            //this is all other reasons to set icon and icon logic
            whereButton.setImageResource(R.drawable.disabled_refresh);
            whereButton.clearAnimation();
            whereButton.setEnabled(false);

        }



    }

   /**
    * Leaves the drawing of the row photo to UI_Util_Interface, which is passed the image view, the
    * vehicle and the adapter's context.
    */
   private void updateVehicleImageView(Vehicle vehicle, View view) {

        ImageView imView = (ImageView) view.findViewById(R.id.im_image_user);

        UI_Util_Interface.drawPhotoPictureVehicle(imView, vehicle, mContext);

    }

    /**
     * Set only by updateVehiclePositionOfCurrentUserAccount and never cleared in this class. Once
     * set, onLocationUpdated rebinds the list on each new fix.
     */
    private Vehicle mCurrentUserVehicle;
    private View mCurrentUserVehicleView;

    /**
     * updating current user position from the current location
     * and remembering the vehicle and its view
     *
     * @param vehicle current user vehicle
     * @param view    current user vehicle's view
     */
    private void updateVehiclePositionOfCurrentUserAccount(Vehicle vehicle, View view) {

        // Called from bindView only when a live fix exists, so overrideLocation always receives
        // the updater's non-null location.
        mCurrentUserVehicle = vehicle;
        // This changes the Vehicle object built for this bind only, and keeps the row's view so
        // that later location updates rebind the list.
        mCurrentUserVehicle.overrideLocation(mCurrentUserPositionUpdater.getLocation());
        mCurrentUserVehicleView = view;
    }

    @Override
    public int getItemViewType(int position) {
        int result = -1;
        // For a CursorAdapter, getItem moves the shared cursor to the position and returns it.
        // Calling this moves the cursor that newView and bindView are reading.
        final Cursor cursor = (Cursor) getItem(position);
        String type = cursor.getString(cursor.getColumnIndex("type"));
        // The type column must hold "_item" or "__section". Any other value, including null,
        // throws, so a bad row stops binding instead of being shown with the wrong layout.
        if ("_item".equals(type))
            result = ITEM_VIEW_TYPE;
        else if ("__section".equals(type))
            result = SECTION_VIEW_TYPE;
        else
            throw new IllegalStateException("Unexpected item type" + type);

        return result;
    }

    @Override
    public boolean isEnabled(int position) {
        // Section headers are reported as disabled, so the list neither highlights nor clicks
        // them. Vehicle rows, including the hidden ones, stay enabled.
        int itemViewType = getItemViewType(position);
        return itemViewType != SECTION_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct codes returned by getItemViewType, here one item type
        // and one section type. A lower count would break the list's view recycling.
        return 2;
    }

    @Override
    public void setDefaultMarkerIcon(Vehicle vehicle) {

    }

    @Override
    public void setSpecificMarkerIcon(Vehicle vehicle, Bitmap bitmap) {

    }
}
