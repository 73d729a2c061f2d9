/*
 * Builds and fills the Android views shown over a Google map: marker info windows for plain
 * markers, for a closed order point with its nearest arriving vehicle, and for a geozone arrival
 * order with a drawn ETA graphic. It also fills a vehicle detail panel from sensors, rights and
 * photos, and sets up the map action menu. Every method is static; each either inflates its own
 * layout or takes one already inflated, finds children by resource id, and sets text, fonts, icons
 * and visibility from model objects. Fonts come from the shared FontManagerCustom singleton and
 * are applied only when its regular or bold font is loaded. The only shared state is the static
 * Picasso target used by the vehicle panel's photo load.
 */
package ru.pelrano.NikaMonitoring.appview.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.adapters.SensorInfoViewAdapter;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_CommandVehicleMLP;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.GeneralPresenter;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.appview.view_draw_custom.DrawViewETA_InfoWindow;
import ru.pelrano.NikaMonitoring.appview.view_draw_custom.DrawViewETA_ManageAnimationV2;
import ru.pelrano.NikaMonitoring.appview.view_draw_custom.DrawViewEta_InfoWindowAnimationV2;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;
import ru.pelrano.NikaMonitoring.controller.util.DateHelper;
import ru.pelrano.NikaMonitoring.controller.util.DateParser;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.controller.util.InvalidDateException;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;
import ru.pelrano.NikaMonitoring.model.models.ArriveToPointsVehicles;
import ru.pelrano.NikaMonitoring.model.models.OrderPointVehicleClose;
import ru.pelrano.NikaMonitoring.model.models.RightsVehicle;

/**
 * Static helpers with no instance state; the one static field below is shared by every call of
 * getViewInfoWindowInFragmentV2.
 */
public class UI_Util_Map {
    /**
     * Keeps a strong reference to the current photo target, because Picasso holds targets weakly
     * and a target kept only in a local variable could be collected before the bitmap arrives.
     * Each call that finds a photo replaces it, so only the most recent panel keeps a live target.
     */
    static Target mTarget;

    /**
     * Builds the generic marker window in code, with nothing inflated: a horizontal row wrapping a
     * vertical column of a bold, centred 16sp title over a 12sp snippet, both read from the
     * marker. The row wraps its content on both axes, so the window grows with the text.
     */
    public static View customInfoView(Marker marker, Context context) {
        LinearLayout layoutRow = new LinearLayout(context);
        LinearLayout.LayoutParams paramsLayoutRow = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The outer row holds only the text column; its horizontal orientation leaves room to add
        // views beside the column without changing the text layout.
        layoutRow.setOrientation(LinearLayout.HORIZONTAL);
        layoutRow.setLayoutParams(paramsLayoutRow);

        LinearLayout layoutTextRemark = new LinearLayout(context);
        LinearLayout.LayoutParams paramsLayoutTextRemark = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutTextRemark.setOrientation(LinearLayout.VERTICAL);
        layoutTextRemark.setLayoutParams(paramsLayoutTextRemark);

        // The title gets a fixed colour resource while the snippet keeps the theme's default text
        // colour.
        TextView tvTitle = new TextView(context);
        tvTitle.setTextSize(16);
        tvTitle.setTextColor(ContextCompat.getColor(context, R.color.MTS_BLACK));
        tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView tvSnippet = new TextView(context);
        tvTitle.setText(marker.getTitle());
        tvSnippet.setText(marker.getSnippet());
        tvSnippet.setTextSize(12);
        // Snippets longer than four lines are cut off, which bounds the window height for long
        // marker text.
        tvSnippet.setMaxLines(4);

        // A loaded regular font is taken as the sign that the custom fonts are ready, yet the bold
        // font is applied too; when the regular font is null, both views keep the system default
        // typeface.
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular() != null) {
            tvTitle.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftBold());
            tvSnippet.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        // Title goes first so it sits above the snippet in the vertical column.
        layoutTextRemark.addView(tvTitle);
        layoutTextRemark.addView(tvSnippet);

        layoutRow.addView(layoutTextRemark);

        // The caller receives the outer row, not the text column.
        return layoutRow;
    }

    /**
     * Inflates the closed-request window for one order point and fills the order time, point
     * address, first arriving vehicle name, two ETA texts, distance and the vehicle's address. The
     * width is then fitted to the screen and set on the root view's layout params before it is
     * returned. The vehicle map argument is not read in this method.
     */
    public static View customInfoViewVehicleClosed(Marker marker, Context context, OrderPointVehicleClose order, Map<Integer, Vehicle> vehicle) {
        LayoutInflater infalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root has no layout params until they are set at the
        // end of this method.
        View v = infalter.inflate(R.layout.custom_window_info_map_request_close, null);
        final RelativeLayout rl_graphics_for_eta = (RelativeLayout) v.findViewById(R.id.graphics_for_eta);
        RelativeLayout rl_info_window_message = (RelativeLayout) v.findViewById(R.id.rl_info_window_message);
        TextView tv_title_info_window_message = (TextView) v.findViewById(R.id.tv_title_info_window_message);
        RelativeLayout rl_time_to_get_request = (RelativeLayout) v.findViewById(R.id.rl_time_to_get_request);
        TextView tv_time_request = (TextView) v.findViewById(R.id.tv_time_request);
        LinearLayout ll_block_times_time_order = (LinearLayout) v.findViewById(R.id.ll_block_times_time_order);
        TextView tv_block_times_time_order_first = (TextView) v.findViewById(R.id.tv_block_times_time_order_first);
        TextView tv_block_times_time_order_second = (TextView) v.findViewById(R.id.tv_block_times_time_order_second);
        RelativeLayout rl_block_address_position = (RelativeLayout) v.findViewById(R.id.rl_block_address_position);
        TextView tv_address_position = (TextView) v.findViewById(R.id.tv_address_position);
        LinearLayout ll_block_address_position = (LinearLayout) v.findViewById(R.id.ll_block_address_position);
        TextView tv_address_line_1 = (TextView) v.findViewById(R.id.tv_address_line_1);
        TextView tv_address_line_2 = (TextView) v.findViewById(R.id.tv_address_line_2);
        TextView tv_title_second_info_window_message = (TextView) v.findViewById(R.id.tv_title_second_info_window_message);
        RelativeLayout rl_block_object_vehicle = (RelativeLayout) v.findViewById(R.id.rl_block_object_vehicle);
        TextView tv_object_title = (TextView) v.findViewById(R.id.tv_object_title);
        TextView tv_object_name = (TextView) v.findViewById(R.id.tv_object_name);
        RelativeLayout rl_block_time_will_arrive = (RelativeLayout) v.findViewById(R.id.rl_block_time_will_arrive);
        TextView tv_time_arrive = (TextView) v.findViewById(R.id.tv_time_arrive);
        LinearLayout ll_block_time_arrive = (LinearLayout) v.findViewById(R.id.ll_block_time_arrive);
        TextView tv_time_arrive_1 = (TextView) v.findViewById(R.id.tv_time_arrive_1);
        TextView tv_time_arrive_2 = (TextView) v.findViewById(R.id.tv_time_arrive_2);

        RelativeLayout rl_block_distance_to = (RelativeLayout) v.findViewById(R.id.rl_block_distance_to);
        TextView tv_distance_to_title = (TextView) v.findViewById(R.id.tv_distance_to_title);
        TextView tv_distance_to_value = (TextView) v.findViewById(R.id.tv_distance_to_value);

        RelativeLayout rl_block_address_vehicle_closed = (RelativeLayout) v.findViewById(R.id.rl_block_address_vehicle_closed);
        TextView tv_address_vehicle_closed = (TextView) v.findViewById(R.id.tv_address_vehicle_closed);
        LinearLayout ll_block_address_vehicle_closed = (LinearLayout) v.findViewById(R.id.ll_block_address_vehicle_closed);
        TextView tv_address_vehicle_closed_line_1 = (TextView) v.findViewById(R.id.tv_address_vehicle_closed_line_1);
        TextView tv_address_vehicle_closed_line_2 = (TextView) v.findViewById(R.id.tv_address_vehicle_closed_line_2);
        // Alternates bold and regular across titles and values; nothing is changed when the
        // regular font is missing.
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular() != null) {
            tv_title_info_window_message.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftBold());
            tv_time_request.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tv_block_times_time_order_first.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftBold());
            tv_block_times_time_order_second.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tv_address_position.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftBold());
            tv_address_line_1.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tv_address_line_2.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftBold());
            tv_title_second_info_window_message.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tv_object_title.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftBold());
            tv_object_name.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tv_time_arrive.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftBold());
            tv_time_arrive_1.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tv_time_arrive_2.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftBold());

            tv_distance_to_title.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tv_distance_to_value.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftBold());

            tv_address_vehicle_closed.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tv_address_vehicle_closed_line_1.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftBold());
            tv_address_vehicle_closed_line_2.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        // The order is dereferenced here, before the null checks below, so callers must pass a
        // non-null order with a usable order date.
        tv_block_times_time_order_first.setText(DateHelper.formatTimeElapsed(order.getOrderDate()));
        tv_block_times_time_order_second.setText(DateHelper.formatShortDateCustomText(order.getOrderDate()));

        // The address line keeps whatever text the layout supplies when any link of the order,
        // arrival record or point address chain is null.
        if (order != null && order.getArriveToPointsVehicles() != null && order.getArriveToPointsVehicles().getPointAddress() != null) {
            tv_address_line_1.setText(order.getArriveToPointsVehicles().getPointAddress());
        }
        // Vehicle, ETA, distance and vehicle-address fields are filled only when the order has at
        // least one arrival time; otherwise the else branch blanks them.
        if (order != null && order.getArrayArrivalTime() != null && order.getArrayArrivalTime().size() > 0 && !order.getArrayArrivalTime().isEmpty()) {
            // The list indexed below is read from the order held by GeneralPresenter, not from the
            // order parameter, so element 0 comes from the presenter's order even though the guard
            // checked the parameter's list.
            ArrayList<ArriveToPointsVehicles.ArrivalTime> arrivalTime = GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleClose().getArrayArrivalTime();

            // Looks up the arriving vehicle through the application's content resolver by the
            // object id of the order's first arriving vehicle; the result is dereferenced on the
            // next line without a null check.
            Vehicle veh = Vehicle.get(NikaApplication.getInstance().getApplicationContext().getContentResolver(),
                    order.getFirstVehicleArriveToPoint().getObjectId());
            String nameV = veh.getName("Test");
            tv_object_name.setText("" + nameV);
            // Both ETA strings are built from the same traffic-aware estimate in seconds for
            // arrival entry 0; DateHelper decides how each of the two formats splits it.
            String text_time_arrival_1 = DateHelper.getTimeCustomStringToArriveToPointFormat01(arrivalTime.get(0).getEstimatedArrivalTimeInSecondsWithTraffic());
            tv_time_arrive_1.setText("" + text_time_arrival_1);

            String text_time_arrival_2 = DateHelper.getTimeCustomStringToArriveToPointFormat02(arrivalTime.get(0).getEstimatedArrivalTimeInSecondsWithTraffic());
            tv_time_arrive_2.setText(text_time_arrival_2);

            // Distance is an integer number of metres, and the branches below turn it into a
            // metre-only or a kilometre-plus-metre string.
            int distance = arrivalTime.get(0).getDistaseInMeters();

            String finalTextDistance;
            // Under 1000 metres the text is the plain number plus the metre unit string, for
            // example 750 gives " 750 " followed by the unit.
            if (distance < 1000) {
                finalTextDistance = " " + distance + " " + NikaApplication.getInstance().getApplicationContext().getResources().getString(R.string.title_m_distance);
            } else {
                String dist_0 = "" + distance;
                // Splits the decimal digits rather than dividing: the last three digits become
                // metres and the rest kilometres, so 12345 gives "12" km and "345" m, and 1005
                // gives "1" km and "005" m with the leading zeros kept.
                String last_3_sim = dist_0.substring((dist_0.length()) - 3, dist_0.length());
                String dist_km = dist_0.substring(0, (dist_0.length()) - 3);
                finalTextDistance = " " + dist_km + " " + NikaApplication.getInstance().getApplicationContext().getResources().getString(R.string.title_km_distance) + " " + last_3_sim + " "
                        + NikaApplication.getInstance().getApplicationContext().getResources().getString(R.string.title_m_distance);
            }
            tv_distance_to_value.setText(finalTextDistance);

            // The vehicle address comes from entry 0 of the arrival-times list of the order's
            // arrival record, which is a different list from the one indexed above.
            tv_address_vehicle_closed_line_1.setText(order.getArriveToPointsVehicles().getArrivalTimes().get(0).getObjectAddress());
        } else {
            // With no arrival times the vehicle block is shown with empty values rather than
            // hidden.
            tv_object_name.setText("");
            tv_time_arrive_1.setText("");
            tv_time_arrive_2.setText("");
            tv_distance_to_value.setText("");
            tv_address_vehicle_closed_line_1.setText("");
        }
        /**set size inflater window*/
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // Display size is in pixels and reflects the current rotation, so the comparison below
        // tells portrait from landscape.
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // 380 px is the floor for the window width; the screen-based width below is used only when
        // it reaches at least this value.
        int finalSizeWithBigger = 380;

        if (height > width) {
            // Portrait: 80 percent of the width, truncated to whole hundreds first by integer
            // division, so a width of 1080 gives 10 * 80 = 800 and a width of 400 gives 320, which
            // stays at the 380 floor.
            int sizeWithBigger = (width / 100) * 80;
            if (sizeWithBigger >= finalSizeWithBigger) {
                finalSizeWithBigger = sizeWithBigger;
            }
        } else {
            // Landscape: 80 percent of half the width, so a width of 1920 gives 960 / 100 = 9,
            // then 9 * 80 = 720.
            int sizeWithBigger = ((width / 2) / 100) * 80;
            if (sizeWithBigger >= finalSizeWithBigger) {
                finalSizeWithBigger = sizeWithBigger;
            }
        }
        float logicalDensity = Resources.getSystem().getDisplayMetrics().density;
        float dp = finalSizeWithBigger * Resources.getSystem().getDisplayMetrics().density;
        float dpheight = finalSizeWithBigger * Resources.getSystem().getDisplayMetrics().density;
        /**create params to layout
         * You must use LinerLayout.LayoutParams to set size */
        LinearLayout.LayoutParams laparms = new LinearLayout.LayoutParams(finalSizeWithBigger, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The width goes in as a raw pixel count with height wrapping the content; no density
        // factor is applied to it.
        v.setLayoutParams(laparms);
        return v;
    }

    /**
     * Starts an asynchronous Picasso load of the URL into the target; the bitmap arrives later
     * through the target's callbacks, so the caller has to keep the target reachable.
     */
    public static void loadImage(Context context, String url, Target target) {
        Picasso.with(context).load(url).into(target);
    }

    /**
     * Fills an already inflated vehicle panel: refresh and action buttons, online-dependent
     * colours and icons, location age, accuracy radius, address, speed, phone sensor indicators,
     * rights-based buttons, and an optional last photo loaded from the server. The returned view
     * is the view_infowindow child of v, not v itself, and it is left hidden.
     */
    public static View getViewInfoWindowInFragmentV2(Vehicle vehicle, View v, Context context, View.OnClickListener listener, I_CommandVehicleMLP presenter) {
        // A global UI flag decides whether the additional sensor scale message area is shown at
        // all.
        if (!UIConstantsVariables.KEY_SHOW_ADDITIONAL_AREA_SENSOR) {
            v.findViewById(R.id.rl_scale_message_sensor).setVisibility(View.GONE);
        }
        final LinearLayout ll_block_info_window = (LinearLayout) v.findViewById(R.id.main_block_info_window);
        LinearLayout view = (LinearLayout) v.findViewById(R.id.view_infowindow);
        RelativeLayout rl_info_window_block_01 = (RelativeLayout) v.findViewById(R.id.info_window_block_01);
        LinearLayout rl_info_window_block_02 = (LinearLayout) v.findViewById(R.id.info_window_block_02);
        RelativeLayout rl_info_window_block_03 = (RelativeLayout) v.findViewById(R.id.info_window_block_03);
        RelativeLayout rl_info_window_block_04 = (RelativeLayout) v.findViewById(R.id.info_window_block_04);
        RelativeLayout rl_info_window_block_041 = (RelativeLayout) v.findViewById(R.id.info_window_block_041);
        RelativeLayout rl_info_window_block_05 = (RelativeLayout) v.findViewById(R.id.info_window_block_05);
        View sensors_divider_first = v.findViewById(R.id.sensors_divider_first);
        View sensors_divider_second = v.findViewById(R.id.sensors_divider_second);
        // Block 04 is always hidden and 041 shown here; 041 is hidden again near the end when the
        // vehicle has no sensors.
        rl_info_window_block_04.setVisibility(View.GONE);
        rl_info_window_block_041.setVisibility(View.VISIBLE);
        RecyclerView rv_sensor_vehicle = (RecyclerView) v.findViewById(R.id.rv_sensor_vehicle);
        sensors_divider_first.setVisibility(View.VISIBLE);
        sensors_divider_second.setVisibility(View.VISIBLE);
        // Sensors are listed in a horizontal RecyclerView whose adapter is built from the vehicle,
        // so the list reflects the sensor data at the time of this call.
        rv_sensor_vehicle.setHasFixedSize(true);
        // use a linear layout manager
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rv_sensor_vehicle.setLayoutManager(linearLayoutManager);
        // specify an adapter
        RecyclerView.Adapter adapter = new SensorInfoViewAdapter(vehicle);
        rv_sensor_vehicle.setAdapter(adapter);
        final ImageView iv_camera_symbol = (ImageView) v.findViewById(R.id.iv_camera_symbol);
        final TextView tv_info_block_time_picture = (TextView) v.findViewById(R.id.tv_info_block_time_picture);
        final ImageView iv_photo_info_block = (ImageView) v.findViewById(R.id.iv_photo_info_block);
        ImageView iv_position_symbol = (ImageView) v.findViewById(R.id.iv_position_symbol);
        TextView tv_location_time = (TextView) v.findViewById(R.id.tv_location_time);
        ImageView iv_type_position = (ImageView) v.findViewById(R.id.iv_type_position);
        TextView tv_type_position_time = (TextView) v.findViewById(R.id.tv_type_position_time);
        TextView tv_address_line = (TextView) v.findViewById(R.id.tv_address_line);
        /**Button*/
        LinearLayout rl_block_button = (LinearLayout) v.findViewById(R.id.ll_block_button);
        // Refresh-button states: hidden for the current user or when the vehicle cannot be asked
        // for its position, greyed and disabled when asking is possible but not allowed, and
        // active with the click listener only when both checks pass.
        ImageView button_refresh_vehicle = (ImageView) v.findViewById(R.id.button_refresh_vehicle);
        if (vehicle.isCurrentUser) {
            button_refresh_vehicle.setVisibility(View.GONE);
            button_refresh_vehicle.setEnabled(false);
        } else if (!vehicle.canAskPosition()) {
            button_refresh_vehicle.setVisibility(View.GONE);
            button_refresh_vehicle.setEnabled(false);
        } else if (!vehicle.isAllowAskPosition() && vehicle.canAskPosition()) {
            button_refresh_vehicle.setVisibility(View.VISIBLE);
            button_refresh_vehicle.setImageResource(R.drawable.disabled_refresh);
            button_refresh_vehicle.clearAnimation();
            button_refresh_vehicle.setEnabled(false);
        } else if (vehicle.canAskPosition() && vehicle.isAllowAskPosition()) {
            button_refresh_vehicle.setVisibility(View.VISIBLE);
            button_refresh_vehicle.setImageResource(R.drawable.refresh_circle);
            button_refresh_vehicle.clearAnimation();
            button_refresh_vehicle.setEnabled(true);
            button_refresh_vehicle.setOnClickListener(listener);
            // After wiring the listener, UI_Util_Interface checks the vehicle's command result
            // against this same button, so it is called only once the button has its enabled look.
            UI_Util_Interface.checkCommandResult(context, vehicle, button_refresh_vehicle);
        } else {
            button_refresh_vehicle.setVisibility(View.VISIBLE);
            button_refresh_vehicle.setImageResource(R.drawable.disabled_refresh);
            button_refresh_vehicle.clearAnimation();
            button_refresh_vehicle.setEnabled(false);
        }
        // Hands the refresh button to the ToolbarButtonSettings singleton so other code can update
        // this panel's button after the method returns.
        ToolbarButtonSettings.getInstance().setButtonRefreshInformationWindow(button_refresh_vehicle);

        // All action buttons share one click listener, so the listener must tell them apart by
        // view id.
        ImageView button_description_vehicle = (ImageView) v.findViewById(R.id.button_description_vehicle);
        button_description_vehicle.setOnClickListener(listener);

        ImageView button_history_vhicle = (ImageView) v.findViewById(R.id.button_history_vhicle);
        button_history_vhicle.setOnClickListener(listener);

        ImageView button_right_vehicle = (ImageView) v.findViewById(R.id.button_right_vehicle);
        button_right_vehicle.setOnClickListener(listener);

        final ImageView button_to_call_to_vehicle = (ImageView) v.findViewById(R.id.button_to_call_to_vehicle);
        button_to_call_to_vehicle.setOnClickListener(listener);

        ImageView iv_close_info_window = (ImageView) v.findViewById(R.id.iv_close_info_window);
        iv_close_info_window.setOnClickListener(listener);

        ImageView iv_close_info_window_v2 = (ImageView) v.findViewById(R.id.iv_close_info_window_v2);
        iv_close_info_window_v2.setOnClickListener(listener);

        /**Properties of phone state*/
        ImageView im_status_connect = (ImageView) v.findViewById(R.id.im_status_connect);
        TextView tv_online_status = (TextView) v.findViewById(R.id.tv_online_status);
        ImageView iv_tracker_enable = (ImageView) v.findViewById(R.id.iv_tracker_enable);
        ImageView iv_location_arrow = (ImageView) v.findViewById(R.id.iv_location_arrow);
        TextView tv_level_battary = (TextView) v.findViewById(R.id.tv_level_battary);
        ImageView iv_sign_battery = (ImageView) v.findViewById(R.id.iv_sign_battery);
        ImageView iv_sign_charger_battary = (ImageView) v.findViewById(R.id.iv_sign_charger_battary);

        LinearLayout ll_block_type_speed = (LinearLayout) v.findViewById(R.id.ll_block_type_speed);
        ImageView iv_type_speed = (ImageView) v.findViewById(R.id.iv_type_speed);
        TextView tv_type_speed_time = (TextView) v.findViewById(R.id.tv_type_speed_time);

        RelativeLayout rl_need_new_version_panel = (RelativeLayout) v.findViewById(R.id.rl_need_new_version_panel);

        // Two online flags are kept: isOnline() drives the phone status text and sensor icons,
        // while the onlineStatus enum check drives the colours and position icons below; the two
        // can disagree.
        boolean is_online = vehicle.isOnline();
        boolean is_online_int = vehicle.onlineStatus == Vehicle.OnlineStatus.Online ? true : false;

        // Disabled icons are set first so that any position type matching none of the branches
        // below keeps a disabled LBS icon.
        iv_position_symbol.setImageResource(R.drawable.disable_location);
        iv_type_position.setImageResource(R.drawable.disable_lbs);

        if (is_online_int) {
            tv_address_line.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));
            tv_location_time.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));
            tv_type_speed_time.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));
            tv_type_position_time.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));

            iv_position_symbol.setImageResource(R.drawable.location);
            iv_type_speed.setImageResource(R.drawable.speed);

            // Online: "GPS" and "LBS" select their own icons and a null type falls back to the LBS
            // icon; any other string keeps the disabled default.
            if (vehicle.getPositionType() != null) {
                if (vehicle.getPositionType().equals("GPS")) {
                    iv_type_position.setImageResource(R.drawable.position_type_gps);
                } else if (vehicle.getPositionType().equals("LBS")) {
                    iv_type_position.setImageResource(R.drawable.lbs_position);
                }
            } else {
                iv_type_position.setImageResource(R.drawable.lbs_position);
            }
        } else {
            // Offline: text is grey and the speed icon switches to its old-data variant.
            tv_address_line.setTextColor(ContextCompat.getColor(context, R.color.darker_gray));
            tv_location_time.setTextColor(ContextCompat.getColor(context, R.color.darker_gray));
            tv_type_position_time.setTextColor(ContextCompat.getColor(context, R.color.darker_gray));
            tv_type_speed_time.setTextColor(ContextCompat.getColor(context, R.color.darker_gray));

            iv_position_symbol.setImageResource(R.drawable.disable_location);
            iv_type_speed.setImageResource(R.drawable.speed_old);

            // Only "GPS" and "LBS" change the offline position icon; other values keep the
            // disabled LBS icon set above.
            if (vehicle.getPositionType() != null && vehicle.getPositionType() != null && vehicle.getPositionType().equals("GPS")) {
                iv_type_position.setImageResource(R.drawable.disable_gps);
            } else if (vehicle.getPositionType() != null && vehicle.getPositionType() != null && vehicle.getPositionType().equals("LBS")) {
                iv_type_position.setImageResource(R.drawable.disable_lbs);
            }
        }

        /**Time with location*/
        tv_location_time.setText(DateHelper.formatTimeElapsed(vehicle.posDate));
        // An empty elapsed-time string, for a missing or unusable position date, is replaced by
        // the undefined-location text.
        if (tv_location_time.getText().length() == 0) {
            tv_location_time.setText(context.getString(R.string.location_undefined));
        }

        /**Position radius*/
        String timeLocation = "";
        // Accuracy radius: null or negative shows the not-determined text with the unit, 0 to 5 is
        // shown as 5, and anything larger is shown as is, so a radius of 3 reads " 5 " plus the
        // unit and 120 reads " 120 " plus the unit.
        if (vehicle.getRadius() == null || vehicle.getRadius() < 0) {
            timeLocation = context.getString(R.string.not_dedicatet_position_gps_lbs)
                    + context.getResources().getString(R.string.value_measure_distance_raduis_position);
        } else if (vehicle.getRadius() != null && vehicle.getRadius() <= 5) {
            timeLocation = " 5 " + context.getResources().getString(R.string.value_measure_distance_raduis_position);
        } else {
            timeLocation = " " + vehicle.getRadius() + " " + context.getResources().getString(R.string.value_measure_distance_raduis_position);
        }
        tv_type_position_time.setText(timeLocation);
        if (tv_type_position_time.getText().length() == 0) {
            tv_type_position_time.setText(context.getString(R.string.no_location_data));
        }

        /**Address*/
        tv_address_line.setText(vehicle.getAddress());
        // An empty address falls back to the no-location-data text.
        if (tv_address_line.getText().length() == 0) {
            tv_address_line.setText(context.getString(R.string.no_location_data));
        }

        /**Speed*/
        int speed = vehicle.getSpeed();
        // Speeds of zero or below are shown as " 0 " with the km/h unit, so a negative value never
        // appears.
        String speedText = speed > 0 ? Integer.toString(speed) + " " + context.getString(R.string.km_h) : " 0 " + context.getString(R.string.km_h);
        tv_type_speed_time.setText(speedText);

        // Only vehicles of kind "Smartphone" or "MobilePhone" get the status, battery, charger,
        // course, network and tracking indicators; for every other kind only the dividers are
        // shown.
        if (!vehicle.getVehicleKind().equals("Smartphone") && !vehicle.getVehicleKind().equals("MobilePhone")) {
            sensors_divider_first.setVisibility(View.VISIBLE);
            sensors_divider_second.setVisibility(View.VISIBLE);
        } else {
            // дата-время по которой будет определятся статус соединения
            // если данные сенсоров есть - берется из сенсоров
            Date date = new Date();
            // The connection date defaults to now and is replaced by the BatteryLevel sensor's
            // date only when that sensor exists with a positive log time.
            if (vehicle.getSensors().containsKey("BatteryLevel") && vehicle.getSensors().get("BatteryLevel").getLogTime() > 0) {
                if (0 < vehicle.getSensors().get("BatteryLevel").getLogTime()) {
                    long logTime = vehicle.getSensors().get("BatteryLevel").getLogTime();
                    date = vehicle.getSensors().get("BatteryLevel").getDate();
                }
            }
            // Same source as is_online; it gates the coloured or greyed variant of every sensor
            // icon below.
            boolean item_online_status = vehicle.isOnline();
            if (is_online) {
                tv_online_status.setLines(1);
                tv_online_status.setText(context.getResources().getString(R.string.message_status_online));
                tv_online_status.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));
            } else {
                String text_status_connect = "";
                // Offline with no usable date shows the never-sent-data message on one line;
                // otherwise two lines show the time-ago prefix and the elapsed time. Without a
                // BatteryLevel sensor the date is still the now default, so the text measures from
                // the current time.
                if (date == null || date.getTime() == 0) {
                    tv_online_status.setLines(1);
                    text_status_connect = context.getResources().getString(R.string.devices_never_send_data_of_sensors);
                } else {
                    tv_online_status.setLines(2);
                    text_status_connect = context.getResources().getString(R.string.before_message_time_ago) + " " +
                            DateHelper.formatTimeElapsed(date);
                }
                tv_online_status.setText(text_status_connect);
                tv_online_status.setTextColor(ContextCompat.getColor(context, R.color.darker_gray));
            }
            boolean isSensorStatusConect = false;
            // Battery text and icon appear only when a BatteryLevel sensor exists; otherwise both
            // are made invisible but keep their space in the layout.
            if (vehicle.getSensors().containsKey("BatteryLevel")) {
                tv_level_battary.setVisibility(View.VISIBLE);
                iv_sign_battery.setVisibility(View.VISIBLE);
                String batteryLifeText = vehicle.getSensors().get("BatteryLevel").getDisplayedValue();
                // The numeric value drives the icon choice, while the displayed text comes from
                // the sensor's own formatted value.
                int batteryLife = vehicle.getSensors().get("BatteryLevel").getValue().intValue();
                tv_level_battary.setText(batteryLifeText);
                if (item_online_status) {
                    tv_level_battary.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));
                    // Battery buckets: up to 2 shows 0, 3 to 10 shows 10, 11 to 20 shows 20, 21 to
                    // 40 shows 40, 41 to 60 shows 60, 61 to 95 shows 80, and 96 to 100 shows 100;
                    // a value above 100 matches none and keeps the layout's image.
                    if (batteryLife <= 2) {
                        iv_sign_battery.setImageResource(R.drawable.ibattery_0);
                    }
                    if (batteryLife > 2 && batteryLife <= 10) {
                        iv_sign_battery.setImageResource(R.drawable.ibattery_10);
                    }
                    if (batteryLife > 10 && batteryLife <= 20) {
                        iv_sign_battery.setImageResource(R.drawable.ibattery_20);
                    }
                    if (batteryLife > 20 && batteryLife <= 40) {
                        iv_sign_battery.setImageResource(R.drawable.ibattery_40);
                    }
                    if (batteryLife > 40 && batteryLife <= 60) {
                        iv_sign_battery.setImageResource(R.drawable.ibattery_60);
                    }
                    if (batteryLife > 60 && batteryLife <= 95) {
                        iv_sign_battery.setImageResource(R.drawable.ibattery_80);
                    }
                    if (batteryLife > 95 && batteryLife <= 100) {
                        iv_sign_battery.setImageResource(R.drawable.ibattery_100);
                    }
                } else {
                    // Offline uses the same buckets with the disabled icon set and grey text.
                    tv_level_battary.setTextColor(ContextCompat.getColor(context, R.color.darker_gray));
                    if (batteryLife <= 2) {
                        iv_sign_battery.setImageResource(R.drawable.disable_ibattery_0);
                    }
                    if (batteryLife > 2 && batteryLife <= 10) {
                        iv_sign_battery.setImageResource(R.drawable.disable_ibattery_10);
                    }
                    if (batteryLife > 10 && batteryLife <= 20) {
                        iv_sign_battery.setImageResource(R.drawable.disable_ibattery_20);
                    }
                    if (batteryLife > 20 && batteryLife <= 40) {
                        iv_sign_battery.setImageResource(R.drawable.disable_ibattery_40);
                    }
                    if (batteryLife > 40 && batteryLife <= 60) {
                        iv_sign_battery.setImageResource(R.drawable.disable_ibattery_60);
                    }
                    if (batteryLife > 60 && batteryLife <= 95) {
                        iv_sign_battery.setImageResource(R.drawable.disable_ibattery_80);
                    }
                    if (batteryLife > 95 && batteryLife <= 100) {
                        iv_sign_battery.setImageResource(R.drawable.disable_ibattery_100);
                    }
                }
            } else {
                tv_level_battary.setVisibility(View.INVISIBLE);
                iv_sign_battery.setVisibility(View.INVISIBLE);
            }
            // The charger icon is visible only when the IsPlugged sensor exists and equals 1;
            // every other value or a missing sensor leaves it invisible.
            if (vehicle.getSensors().containsKey("IsPlugged")) {
                iv_sign_charger_battary.setVisibility(View.VISIBLE);
                //if true => charger connect to smartphone
                if (vehicle.getSensors().get("IsPlugged").getValue().intValue() == 1) {
                    if (item_online_status) {
                        iv_sign_charger_battary.setImageResource(R.drawable.battery_charging);
                    } else {
                        iv_sign_charger_battary.setImageResource(R.drawable.disable_charging);
                    }
                } else {
                    iv_sign_charger_battary.setVisibility(View.INVISIBLE);
                }
            } else {
                iv_sign_charger_battary.setVisibility(View.INVISIBLE);
            }
            // Course values from 0 to 360 inclusive rotate the arrow by that many degrees;
            // anything outside hides it and sets the disabled arrow.
            if (vehicle.getCourse() >= 0 && vehicle.getCourse() <= 360) {
                iv_location_arrow.setVisibility(View.VISIBLE);
                if (item_online_status) {
                    iv_location_arrow.setImageResource(R.drawable.arrow_position);
                } else {
                    iv_location_arrow.setImageResource(R.drawable.disable_arrow);
                }
                // текущий угол,иконку которого нужно отобразить
                float currentDegrees = vehicle.getCourse();
                iv_location_arrow.setRotation(currentDegrees);
            } else {
                iv_location_arrow.setVisibility(View.INVISIBLE);
                iv_location_arrow.setImageResource(R.drawable.disable_arrow);
            }
            // Cellular is the default network icon, and it is kept unchanged when no WiFi sensor
            // is present.
            im_status_connect.setImageResource(R.drawable.a_cellular_network);
            // if true => WLAN
            if (vehicle.getSensors().containsKey("WiFi")) {
                isSensorStatusConect = true;
                int networkStatus = vehicle.getSensors().get("WiFi").getValue().intValue();
                // A WiFi sensor value of 1 means the WLAN icon; any other value shows the cellular
                // icon in its online or disabled variant.
                if (networkStatus == 1) {
                    if (item_online_status) {
                        im_status_connect.setImageResource(R.drawable.wifi);
                    } else {
                        im_status_connect.setImageResource(R.drawable.disable_wifi);
                    }
                } else {
                    if (item_online_status) {
                        im_status_connect.setImageResource(R.drawable.a_cellular_network);
                    } else {
                        im_status_connect.setImageResource(R.drawable.disable_cell);
                    }
                }
            }
            // определитель трекера на передаче данных о геопозиции объекта
            if (vehicle.getSensors().containsKey("PositionTracking")) {
                // The background is set to a frame animation resource before being cast to
                // AnimationDrawable, so both record_animation resources must be animation lists or
                // the cast fails.
                if (item_online_status) {
                    iv_tracker_enable.setBackgroundResource(R.drawable.record_animation);
                } else {
                    iv_tracker_enable.setBackgroundResource(R.drawable.record_animation_old);
                }
                AnimationDrawable frameAnimation = (AnimationDrawable) iv_tracker_enable.getBackground();
                // Tracking value 1 shows and starts the animation, 0 stops and hides it; other
                // values leave the view's visibility unchanged.
                if (vehicle.getSensors().get("PositionTracking").getValue().intValue() == 1) {
                    iv_tracker_enable.setVisibility(View.VISIBLE);
                    frameAnimation.start();
                } else if (vehicle.getSensors().get("PositionTracking").getValue().intValue() == 0) {
                    frameAnimation.stop();
                    iv_tracker_enable.setVisibility(View.INVISIBLE);
                }
            }
            // With no rights, the history, rights and call buttons are hidden here, but the
            // unconditional button setup after the font block resets their visibility again.
            if (vehicle.getRightsVehicle() == null || vehicle.getRightsVehicle().size() <= 0) {
                button_history_vhicle.setVisibility(View.GONE);
                button_right_vehicle.setVisibility(View.GONE);
                button_to_call_to_vehicle.setVisibility(View.GONE);
            }
            // Both branches show the second divider, so isSensorStatusConect does not change the
            // result.
            if (isSensorStatusConect) {
                sensors_divider_second.setVisibility(View.VISIBLE);
            } else {
                sensors_divider_second.setVisibility(View.VISIBLE);
            }
        }
        // Fonts are applied to the status, location, radius, address and photo-time texts
        // regardless of vehicle kind, once the regular font is loaded.
        if(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular() != null) {
            tv_online_status.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tv_location_time.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tv_type_position_time.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tv_address_line.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tv_info_block_time_picture.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }
        // Resets the buttons for every vehicle kind: description always visible, history and
        // rights hidden until the checks below, call hidden only for the current user.
        button_description_vehicle.setVisibility(View.VISIBLE);
        button_history_vhicle.setVisibility(View.GONE);
        button_right_vehicle.setVisibility(View.GONE);
        if (vehicle.isCurrentUser) {
            button_to_call_to_vehicle.setVisibility(View.GONE);
        } else {
            button_to_call_to_vehicle.setVisibility(View.VISIBLE);
        }
        // History appears only when the rights list contains the PathAccess right's string form.
        if (vehicle.getRightsVehicle() != null && vehicle.getRightsVehicle().size() > 0) {
            if (vehicle.getRightsVehicle().contains(RightsVehicle.PathAccess.toString())) {
                button_history_vhicle.setVisibility(View.VISIBLE);
            }
        }
        // The rights button is shown whenever the vehicle has any command types, independent of
        // the rights list.
        if (vehicle.getCommandTypes() != null && vehicle.getCommandTypes().size() > 0) {
            button_right_vehicle.setVisibility(View.VISIBLE);
        } else {
            button_right_vehicle.setVisibility(View.GONE);
        }
        // With photos, the last photo in the list is loaded and the first close button is used;
        // without them the photo blocks are hidden and the second close button is shown.
        if (vehicle.getPicturePhotoVehicle() != null && vehicle.getPicturePhotoVehicle().size() > 0) {
            // The last list element is treated as the photo to show, so the list order decides
            // which photo appears.
            String timePicture = vehicle.getPicturePhotoVehicle().get(vehicle.getPicturePhotoVehicle().size() - 1).getDateTime();
            Long parameterLogTime = null;
            try {
                // Converts the parsed photo time to whole seconds for the logTime query parameter;
                // on a parse failure the value stays null and no time text is set and no image is
                // requested.
                parameterLogTime = DateParser.parse(timePicture).getTime() / 1000;
            } catch (InvalidDateException e) {
                e.printStackTrace();
            }
            // The photo blocks are shown only when the bitmap actually arrives; failed loads and
            // the prepare callback change nothing, so blocks 01 and 02 keep their layout
            // visibility until then.
            mTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    rl_info_window_block_01.setVisibility(View.VISIBLE);
                    rl_info_window_block_02.setVisibility(View.VISIBLE);
                    iv_photo_info_block.setVisibility(View.VISIBLE);
                    iv_photo_info_block.setImageBitmap(bitmap);
                    iv_photo_info_block.invalidate();
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            // The request URL combines the thumbnail action, the log time in seconds, the vehicle
            // id and a fixed 1000 by 1000 size.
            String parameterObjectId = "&objectId=" + vehicle.id.toString();
            if (parameterLogTime != null) {
                String getLogTime = "&logTime=" + Long.toString(parameterLogTime);
                // Multiplies the seconds back to milliseconds for Date, so the shown age is
                // rounded down to the whole second.
                Date photoDate = new Date(parameterLogTime * 1000);
                String finalTimeDate = DateHelper.formatTimeElapsed(photoDate);
                tv_info_block_time_picture.setText(finalTimeDate);
                loadImage(context, ApiManager.URL_PICTURE_VEHICLE_INFO_WINDOW + "?a=getthumbnail" + getLogTime + parameterObjectId + "&width=1000&height=1000", mTarget);
            }
            // The close-button choice is made here regardless of whether the photo load succeeds.
            iv_close_info_window.setVisibility(View.VISIBLE);
            iv_close_info_window_v2.setVisibility(View.GONE);
        } else {
            rl_info_window_block_01.setVisibility(View.GONE);
            rl_info_window_block_02.setVisibility(View.GONE);
            iv_close_info_window.setVisibility(View.GONE);
            iv_close_info_window_v2.setVisibility(View.VISIBLE);
        }
        // An empty sensor map hides the sensor list, its first divider and block 041; any sensor
        // shows all three again.
        if (vehicle.getSensors().size() == 0) {
            // данных с сенсоров - нет
            rv_sensor_vehicle.setVisibility(View.GONE);
            sensors_divider_first.setVisibility(View.GONE);
            rl_info_window_block_041.setVisibility(View.GONE);
        } else {
            // данные с сенсоров есть
            rv_sensor_vehicle.setVisibility(View.VISIBLE);
            sensors_divider_first.setVisibility(View.VISIBLE);
            rl_info_window_block_041.setVisibility(View.VISIBLE);
        }
        // The panel is left GONE after these two calls, so the caller has to make it visible to
        // show it.
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
        }
        // Returns the inner view_infowindow layout, which is null when v has no such child.
        return view;
    }

    /**
     * Inflates the geozone arrival window, fills the geozone name, point address and order age,
     * adds a 240 by 240 dp ETA drawing fed by the order and the vehicle map, and sizes the root
     * width like the closed-request window.
     */
    public static View customInfoViewGeozoneVehiclesClosed(Marker marker, Context context, OrderPointVehicleClose order, Map<Integer, Vehicle> vehicle) {
        LayoutInflater infalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = infalter.inflate(R.layout.custom_window_info_geozone_vehicle_closed, null);
        RelativeLayout block0_main_window = (RelativeLayout) v.findViewById(R.id.block0_main_window);
        RelativeLayout block01_text_data = (RelativeLayout) v.findViewById(R.id.block01_text_data);
        LinearLayout block01_1_geozone = (LinearLayout) v.findViewById(R.id.block01_1_geozone);
        TextView tv_name_geozone = (TextView) v.findViewById(R.id.tv_name_geozone);
        LinearLayout block01_2_when_request = (LinearLayout) v.findViewById(R.id.block01_2_when_request);
        TextView tv_name_when_request = (TextView) v.findViewById(R.id.tv_name_when_request);
        LinearLayout block01_3_address = (LinearLayout) v.findViewById(R.id.block01_3_address);
        TextView tv_name_address = (TextView) v.findViewById(R.id.tv_name_address);
        RelativeLayout block02_graphics_data = (RelativeLayout) v.findViewById(R.id.block02_graphics_data);
        TextView tv_name_of_graphics = (TextView) v.findViewById(R.id.tv_name_of_graphics);
        // None of these lines check for null, so the order and its arrival record must both be
        // present.
        tv_name_geozone.setText(UIConstantsVariables.GEOZONE_ARRIVE_VEHICLES.getName());
        tv_name_address.setText(order.getArriveToPointsVehicles().getPointAddress());
        tv_name_when_request.setText(DateHelper.formatTimeElapsed(order.getOrderDate()));
        /**set size inflater window*/
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        int finalSizeWithBigger = 380;

        if (height > width) {
            int sizeWithBigger = (width / 100) * 80;
            if (sizeWithBigger >= finalSizeWithBigger) {
                finalSizeWithBigger = sizeWithBigger;
            }
        } else {
            int sizeWithBigger = ((width / 2) / 100) * 80;
            if (sizeWithBigger >= finalSizeWithBigger) {
                finalSizeWithBigger = sizeWithBigger;
            }
        }
        // диапазон, в котором будет создаваться анимация
        int maxWidth = 240;
        // The drawing area is a fixed 240 by 240 dp box, turned into pixels with the system
        // display density.
        int maxHeight = 240;
        // финальная ширина в px
        int finalWidthPixel = (int) (maxWidth * Resources.getSystem().getDisplayMetrics().density);
        // финальная высота в px
        int finalHeightPixel = (int) (maxHeight * Resources.getSystem().getDisplayMetrics().density);
        // The drawing view is created at the pixel size and then given the order and vehicles it
        // draws from.
        DrawViewETA_InfoWindow drawViewInfoWindowAnimation = new DrawViewETA_InfoWindow(context, finalWidthPixel, finalHeightPixel);
        drawViewInfoWindowAnimation.setOrderPointVehicleClose(order, vehicle);
        // The drawing is centred horizontally inside the graphics block at exactly its pixel size.
        RelativeLayout.LayoutParams paramsRoute = new RelativeLayout.LayoutParams(finalWidthPixel, finalHeightPixel);
        paramsRoute.addRule(RelativeLayout.CENTER_HORIZONTAL);
        drawViewInfoWindowAnimation.setLayoutParams(paramsRoute);
        block02_graphics_data.addView(drawViewInfoWindowAnimation);
        /**create params to layout
         * You must use LinerLayout.LayoutParams to set size */
        LinearLayout.LayoutParams laparms = new LinearLayout.LayoutParams(finalSizeWithBigger, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only the root width follows the screen size; the drawing inside stays at its fixed
        // density-based size.
        v.setLayoutParams(laparms);
        return v;
    }

    /**
     * Fills an existing geozone window inside v instead of inflating one, so it can be called
     * again on the same view; the animated ETA drawing and the width are set only when the order
     * and its arrival record are present.
     */
    public static View customInfoViewGeozoneVehiclesClosedCustomView(Context context, OrderPointVehicleClose order, Map<Integer, Vehicle> vehicle, View v) {
        LinearLayout ll_layout_view_infowindow_marker_tag_geozone_fragment_google_map = (LinearLayout) v.findViewById(R.id.ll_layout_view_infowindow_marker_tag_geozone_fragment_google_map);
        RelativeLayout view_infowindow_marker_tag_geozone = (RelativeLayout) v.findViewById(R.id.view_infowindow_marker_tag_geozone);
        TextView tv_name_geozone = (TextView) view_infowindow_marker_tag_geozone.findViewById(R.id.tv_name_geozone);
        TextView tv_name_when_request = (TextView) view_infowindow_marker_tag_geozone.findViewById(R.id.tv_name_when_request);
        TextView tv_name_address = (TextView) view_infowindow_marker_tag_geozone.findViewById(R.id.tv_name_address);
        RelativeLayout block02_graphics_data = (RelativeLayout) view_infowindow_marker_tag_geozone.findViewById(R.id.block02_graphics_data);
        // Without an order or arrival record, the name is still set and the age is computed from
        // now, while the address keeps its previous text.
        if (order != null && order.getArriveToPointsVehicles() != null) {
            tv_name_geozone.setText(UIConstantsVariables.GEOZONE_ARRIVE_VEHICLES.getName());
            tv_name_address.setText(order.getArriveToPointsVehicles().getPointAddress());
            tv_name_when_request.setText(DateHelper.formatTimeElapsed(order.getOrderDate()));
        } else {
            tv_name_geozone.setText(UIConstantsVariables.GEOZONE_ARRIVE_VEHICLES.getName());
            tv_name_when_request.setText(DateHelper.formatTimeElapsed(new Date()));
        }

        /**set size inflater window*/
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        int finalSizeWithBigger = 380;

        if (height > width) {
            int sizeWithBigger = (width / 100) * 80;
            if (sizeWithBigger >= finalSizeWithBigger) {
                finalSizeWithBigger = sizeWithBigger;
            }
        } else {
            int sizeWithBigger = ((width / 2) / 100) * 80;
            if (sizeWithBigger >= finalSizeWithBigger) {
                finalSizeWithBigger = sizeWithBigger;
            }
        }
        // диапазон, в котором будет создаваться анимация
        int maxWidth = 240;
        int maxHeight = 240;
        // финальная ширина в px
        int finalWidthPixel = (int) (maxWidth * Resources.getSystem().getDisplayMetrics().density);
        // финальная высота в px
        int finalHeightPixel = (int) (maxHeight * Resources.getSystem().getDisplayMetrics().density);
        if (order != null && order.getArriveToPointsVehicles() != null) {
            // Clearing the graphics block first keeps repeated calls on the same view from
            // stacking drawings.
            block02_graphics_data.removeAllViews();
            // Uses the animated ETA drawing variant, which is then driven by the animation object
            // created below.
            DrawViewEta_InfoWindowAnimationV2 drawViewInfoWindowAnimation = new DrawViewEta_InfoWindowAnimationV2(context, finalWidthPixel, finalHeightPixel);
            drawViewInfoWindowAnimation.setOrderPointVehicleClose(order, vehicle);
            RelativeLayout.LayoutParams paramsRoute = new RelativeLayout.LayoutParams(finalWidthPixel, finalHeightPixel);
            paramsRoute.addRule(RelativeLayout.CENTER_HORIZONTAL);
            drawViewInfoWindowAnimation.setLayoutParams(paramsRoute);
            block02_graphics_data.addView(drawViewInfoWindowAnimation);
            /**create params to layout
             * You must use LinerLayout.LayoutParams to set size */
            LinearLayout.LayoutParams laparms = new LinearLayout.LayoutParams(finalSizeWithBigger, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The screen-based width goes on the geozone window itself, and only in this branch;
            // otherwise its layout params stay as they were.
            view_infowindow_marker_tag_geozone.setLayoutParams(laparms);
            // The animation gets the drawing view and the value 72, runs for 1000 ms, and starts
            // on that same view.
            DrawViewETA_ManageAnimationV2 animation = new DrawViewETA_ManageAnimationV2(drawViewInfoWindowAnimation, 72);
            animation.setDuration(1000);
            drawViewInfoWindowAnimation.startAnimation(animation);
        }
        // The caller gets the geozone window child, not v.
        return view_infowindow_marker_tag_geozone;
    }

    /**
     * Shows the map menu inside v and sets which geozone and ETA actions are visible for the menu
     * type, then decides whether the third block is shown.
     */
    public static View getMenuMapFragment(Context context, View v, View.OnClickListener listener, int tipeMenu, boolean isLastAqtionBuildMap) {
        LinearLayout menu_map_fragment = (LinearLayout) v.findViewById(R.id.view_map_menu_fragment);
        menu_map_fragment.setVisibility(View.VISIBLE);
        RelativeLayout rl_block001 = (RelativeLayout) v.findViewById(R.id.rl_block001);
        RelativeLayout rl_block002 = (RelativeLayout) v.findViewById(R.id.rl_block002);
        RelativeLayout rl_block003 = (RelativeLayout) v.findViewById(R.id.rl_block003);
        TextView tv_title_block001 = (TextView) menu_map_fragment.findViewById(R.id.tv_title_block001);
        TextView tv_title_block002 = (TextView) menu_map_fragment.findViewById(R.id.tv_title_block002);
        TextView tv_title_block003 = (TextView) menu_map_fragment.findViewById(R.id.tv_title_block003);
        // Here the bold font is the readiness check, but all three titles get the regular font.
        if(FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            tv_title_block001.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tv_title_block002.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tv_title_block003.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }
        ImageView iv_polygone_geozone_create = (ImageView) menu_map_fragment.findViewById(R.id.iv_polygone_geozone_create);
        ImageView iv_circel_geozone_create = (ImageView) menu_map_fragment.findViewById(R.id.iv_circel_geozone_create);
        ImageView iv_edit_geozone = (ImageView) menu_map_fragment.findViewById(R.id.iv_edit_geozone);
        ImageView iv_delete_geozone = (ImageView) menu_map_fragment.findViewById(R.id.iv_delete_geozone);
        ImageView iv_point_eta_on_map = (ImageView) menu_map_fragment.findViewById(R.id.iv_point_eta_on_map);
        ImageView iv_point_eta_on_geozone = (ImageView) menu_map_fragment.findViewById(R.id.iv_point_eta_on_geozone);
        // Type 2 shows every block and action including edit, delete and ETA-on-geozone; type 1
        // and any other value give the same reduced menu without block 002.
        if(tipeMenu == 1){
            rl_block001.setVisibility(View.VISIBLE);
            rl_block002.setVisibility(View.GONE);
            rl_block003.setVisibility(View.VISIBLE);
            iv_polygone_geozone_create.setVisibility(View.VISIBLE);
            iv_circel_geozone_create.setVisibility(View.VISIBLE);
            iv_edit_geozone.setVisibility(View.GONE);
            iv_delete_geozone.setVisibility(View.GONE);
            iv_point_eta_on_map.setVisibility(View.VISIBLE);
            iv_point_eta_on_geozone.setVisibility(View.GONE);
        } else if(tipeMenu == 2) {
            rl_block001.setVisibility(View.VISIBLE);
            rl_block002.setVisibility(View.VISIBLE);
            rl_block003.setVisibility(View.VISIBLE);
            iv_polygone_geozone_create.setVisibility(View.VISIBLE);
            iv_circel_geozone_create.setVisibility(View.VISIBLE);
            iv_edit_geozone.setVisibility(View.VISIBLE);
            iv_delete_geozone.setVisibility(View.VISIBLE);
            iv_point_eta_on_map.setVisibility(View.VISIBLE);
            iv_point_eta_on_geozone.setVisibility(View.VISIBLE);
        } else {
            rl_block001.setVisibility(View.VISIBLE);
            rl_block002.setVisibility(View.GONE);
            rl_block003.setVisibility(View.VISIBLE);
            iv_polygone_geozone_create.setVisibility(View.VISIBLE);
            iv_circel_geozone_create.setVisibility(View.VISIBLE);
            iv_edit_geozone.setVisibility(View.GONE);
            iv_delete_geozone.setVisibility(View.GONE);
            iv_point_eta_on_map.setVisibility(View.VISIBLE);
            iv_point_eta_on_geozone.setVisibility(View.GONE);
        }

        // This flag has the final say over block 003, overriding whatever the menu type set above.
        if(isLastAqtionBuildMap){
            rl_block003.setVisibility(View.VISIBLE);
        } else {
            rl_block003.setVisibility(View.GONE);
        }
        // Returns the menu layout found in v, already made visible.
        return menu_map_fragment;
    }
}
