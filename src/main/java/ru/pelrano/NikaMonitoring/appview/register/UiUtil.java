/*
 * Static helpers for the Android screens: hiding the soft keyboard, converting between dp and
 * pixels, showing toasts and dialog fragments, drawing map-marker bitmaps, loading images from
 * content URIs, sending share intents, normalising phone numbers and measuring distances between
 * coordinates. The class has no mutable state. Each dialog helper first removes any fragment
 * already registered under its tag and then shows a fresh dialog under that tag. The marker path
 * goes from getIconForMapMarker through createCircleBitmap, then draws a direction arrow and an
 * online dot, then trims the result with cropBitmapToBoundingBox. Screen-size and Play Services
 * checks read the application singleton, not a caller's context.
 */
package ru.pelrano.NikaMonitoring.appview.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;
import com.makeramen.RoundedDrawable;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.ui.dialogs.AddChildDialog;
import ru.pelrano.NikaMonitoring.appview.ui.dialogs.CustomDialog;
import ru.pelrano.NikaMonitoring.appview.ui.dialogs.NewEntityDialog;
import ru.pelrano.NikaMonitoring.appview.ui.dialogs.RestorePasswordDialog;
import ru.pelrano.NikaMonitoring.appview.ui.dialogs.ShareAccessLinkDialog;
import ru.pelrano.NikaMonitoring.appview.ui.dialogs.WelcomeDialog;
import ru.pelrano.NikaMonitoring.controller.util.Utils;
import ru.pelrano.NikaMonitoring.model.model_db.Geozone;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;

public class UiUtil {
    /**
     * Tags that dialog fragments are registered under, so a later findFragmentByTag with the same
     * tag can find and remove the old instance before a new one is shown.
     */
    public static final String CUSTOM_DIALOG = "custom_dialog_fragment";
    public static final String START_TRACKER_DIALOG = "start_tracker_dialog_fragment";
    public static final String SIGN_WITH_MTS_DIALOG = "sign_with_mts_dialog_fragment";
    public static final String TRACKED_BY_SOMEBODY_DIALOG = "tracked_by_somebdy_dialog_fragment";
    public static final String ADD_CHILD_DIALOG = "add_child_dialog_fragment";
    public static final String WELCOME_DIALOG = "welcome_dialog_fragment";
    public static final String PROGRESS_DIALOG = "progress_dialog_fragment";
    public static final String ERROR_DIALOG = "error_dialog_fragment";
    public static final String RESTORE_PASSWORD_DIALOG = "restore_password_dialog_fragment";
    public static final String ADD_EMAIL_DIALOG = "add_email_dialog_fragment";
    public static final String NEW_ENTITY_DIALOG = "new_entity_dialog_fragment";
    public static final String ADD_PHONE_DIALOG = "add_phone_dialog_fragment";
    public static final String SHARE_LINK_DIALOG = "share_link_dialog_fragment";
    public static final String SMS_LOGIN_DIALOG = "sms_login_dialog_fragment";


    /**
     * Request code passed to GooglePlayServicesUtil.getErrorDialog; the result of the resolution
     * flow comes back to the activity's onActivityResult with this code.
     */
    static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public static final String MAP_FRAGMENT_CREATED = "map_fragment_created";
    public static final String BASE_MAP_FRAGMENT_CREATED = "base_map_fragment_created";
    /**
     * Marker photo diameter in dp, not pixels. Callers pass it through convertDpToPixel, so on a
     * 480 dpi screen it becomes 150 px.
     */
    public static final int DEFAULT_PHOTO_SIZE_IN_PIN = 50;
    /**
     * Loader IDs identify loaders inside a LoaderManager, so two loaders running in the same
     * manager must not share a value. As listed here, the values 0–32, 35–39, 43–48, 140–143 and
     * 4001–4006 are all distinct.
     */
    public static final int LOADER_ID_VEHICLES = 0;
    public static final int LOADER_ID_TRACKER_LOGS = 1;
    public static final int LOADER_ID_GET_ATTRIBUTES = 2;
    public static final int LOADER_ID_TRACKER_TYPES = 3;
    public static final int LOADER_ID_CHANGED_ATTRIBUTE = 4;
    public static final int LOADER_ID_ADD_TRACKER = 5;
    public static final int LOADER_ID_GET_COMMANDS = 6;
    public static final int LOADER_ID_DELETE_USER = 7;
    public static final int LOADER_ID_ADDRESS = 8;
    public static final int LOADER_ID_GET_FRIENDS_FOR_VEHICLE = 9;
    public static final int ADD_ACCESS_LOADER = 10;
    public static final int DELETE_ACCESS_LOADER = 11;
    public static final int GET_NOTIFICATIONS_DATA_LOADER = 12;
    public static final int SET_USER_PHONE_LOADER = 13;
    public static final int LOADER_ID_SET_PASSWORD = 14;
    public static final int ASK_ACCESS_LOADER = 15;
    public static final int ADD_GEOZONE_LOADER = 16;
    public static final int DELETE_GEOZONE_LOADER = 17;
    public static final int LOADER_ID_SET_RULE = 18;
    public static final int LOADER_ID_DELETE_RULE = 19;
    public static final int LOADER_ID_UPDATE_VEHICLE = 20;
    public static final int LOADER_ID_GET_TRACKER_SCENARIO = 21;
    public static final int SUPPORT_QUESTION_LOADER = 22;
    public static final int UPDATE_MY_INFO_LOADER = 23;
    public static final int LOADER_ID_LEFT_MENU = 24;
    public static final int LOADER_VEHICLES_TABLE = 25;
    public static final int LOADER_DELETE_GEOZONE_FROM_TABLE = 26;
    public static final int LOADER_ADD_GEOZONE_FROM_TABLE = 27;
    public static final int LOADER_HISTORY_MOVING_VEHICLE = 28;
    public static final int LOADER_LIST_VEHICLES_GET_TO_POINT = 29;
    public static final int LOADER_SHEDULER_WHERE_VEHICLE_GET = 30;
    public static final int LOADER_SHEDULER_WHERE_VEHICLE_SAVE = 31;
    public static final int LOADER_SHEDULER_WHERE_VEHICLE_DELETE = 32;
    public static final int LOADER_SETTINGS_ID_SET_PASSWORD = 35;
    public static final int LOADER_GET_PICTURE_FROM_VEHICLE = 36;
    public static final int LOADER_GET_MESSAGES_NOTIFGICATION_LIST = 37;
    public static final int LOADER_DELETE_NOTIFICATIONS_FROM_DB = 38;
    public static final int LOADER_GET_ADDRESS_FROM_SERVER = 39;
    public static final int LOADER_VEHICLES_FROM_DB = 4001;
    public static final int LOADER_CREATE_NEW_GROUP = 4002;
    public static final int LOADER_DELETE_GROUP = 4003;
    public static final int LOADER_UPDATE_GROUP = 4004;
    public static final int LOADER_ADD_VEHICLE_TO_GROUP = 4005;
    public static final int LOADER_REMOVE_VEHICLE_FROM_GROUP = 4006;

    public static final int LOADER_GET_ACCESSES_VEHICLE_RIGHTS = 140;
    public static final int LOADER_SET_ACCESSES_VEHICLE_RIGHTS = 141;
    public static final int LOADER_DEL_ACCESSES_VEHICLE_RIGHTS = 142;
    public static final int LOADER_ACCESSESIBLE_RIGHTS_ON_VEHICLE = 143;
    public static final int DOWNLOAD_GEOZONE_LOADER_FROM_SERVER = 43;
    public static final int IS_ALIVE_LOADER = 44;
    public static final int ADD_ACCESS_LOADER_02 = 45;
    public static final int DOWNLOAD_GEOZONE_LOADER = 46;
    public static final int DOWNLOAD_VEHICLE_CLOSE_TO_POINT = 47;
    public static final int DOWNLOAD_VEHICLE_CLOSE_TO_GEOZONE = 48;
    /**
     * Tags for fragments placed by fragment transactions, used to look an existing fragment up
     * again by name.
     */
    public static final String F_VEHICLE_LIST = "vehicle_list_fragment";
    public static final String F_YANDEX_MAP = "yandex_map_fragment";
    public static final String F_GOOGLE_AND_OSM_MAP = "osm_and_google_map_fragment";
    public static final String F_GOOGLE_CARD_MAP = "card_google_map_fragment";
    public static final String F_YANDEX_CARD_MAP = "card_yandex_map_fragment";
    public static final String F_NEW_TRACKER = "new_tracker_fragment";
    public static final String F_NEW_TRACKER_IMEI = "new_tracker_imei_fragment";
    public static final String F_NEW_TRACKER_PASSWORD = "new_tracker_password_fragment";
    public static final String F_NEW_TRACKER_STATUS = "new_tracker_status_fragment";
    public static final String F_NEW_TRACKER_R_BUTTON_ATTRIBUTE = "new_attribute_r_button_fragment";
    public static final String F_EDIT_R_BUTTON_ATTRIBUTE = "edit_attribute_r_button_fragment";
    public static final String F_ATTRIBUTES = "attributes_fragment";
    public static final String F_EDIT_ATTRIBUTE = "edit_attribute_fragment";
    public static final String F_CONFIRM_PHONE = "confirm_phone_fragment";
    public static final String F_INPUT_PHONE = "input_phone_fragment";
    public static final String F_SERVICE_INFO = "service_info_fragment";
    public static final String F_SMS_SENDER = "sms_sender_fragment";
    public static final String BROADCAST_VEHICLE_ID_UPDATED = "vehicle_id_updated";

    /**
     * Hides the keyboard for whatever view currently has focus, with no extra EditText.
     */
    public static void hideKeyboard(Activity activity) {
        hideKeyboard(activity, null);
    }

    /**
     * Makes up to two hide requests: one for the focused view's window and, if et is given, one
     * for et's window, so the keyboard also closes when et is not the focused view.
     */
    public static void hideKeyboard(Activity activity, EditText et) {
        InputMethodManager inputManager = (InputMethodManager)
                activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View v = activity.getCurrentFocus();
        // With nothing focused, a new detached View is used so getWindowToken is still called on a
        // real object instead of on null.
        if (v == null) v = new View(activity);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

        if (et != null) {
            InputMethodManager inputMethodManager;
            inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
    }

    /**
     * Scales by densityDpi/160, where 160 dpi is the baseline density. Example: 50 dp at 480 dpi
     * is 50 × 3 = 150 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Inverse of convertDpToPixel: 150 px at 480 dpi gives 150 / 3 = 50 dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    public static void showToastWithInternetConnectionProblem(Context context) {
        Toast toast = Toast.makeText(context, context.getString(R.string.message_not_connected), Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Shows "<vehicle name> <found>" as a long toast, falling back to the noname string when the
     * vehicle has no name; a null vehicle shows nothing.
     */
    public static void showWhereCommandResult(Context context, Vehicle newVehicle) {
        if (newVehicle == null)
            return;
        Toast.makeText(context, newVehicle.getName(context.getString(R.string.noname)) + " " +
                context.getString(R.string.found), Toast.LENGTH_LONG).show();
    }

    /**
     * Removes any dialog with the same tag before showing a new one, so repeated calls don't stack
     * copies. Both the removal and the show go through the support FragmentManager.
     */
    public static void showAddChildDialog(FragmentActivity activity) {
        android.support.v4.app.FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        android.support.v4.app.Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(ADD_CHILD_DIALOG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.commit();
        AddChildDialog dialog = new AddChildDialog();
        dialog.show(activity.getSupportFragmentManager(), ADD_CHILD_DIALOG);
    }

    /**
     * The cast requires the activity to be a FragmentActivity; any other Activity subclass throws
     * ClassCastException here.
     */
    public static void showAddChildDialog(Activity activity) {
        showAddChildDialog((FragmentActivity) activity);
    }

    /**
     * Same cast precondition as showAddChildDialog(Activity).
     */
    public static void showNewEntityDialog(Activity activity) {
        showNewEntityDialog((FragmentActivity) activity);
    }

    /**
     * This variant works through the framework FragmentManager returned by getFragmentManager, not
     * the support manager, so the old-instance lookup only sees fragments added through that same
     * manager.
     */
    public static void showNewEntityDialog(FragmentActivity activity) {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prev = activity.getFragmentManager().findFragmentByTag(NEW_ENTITY_DIALOG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.commit();
        NewEntityDialog dialog = new NewEntityDialog();
        dialog.show(activity.getFragmentManager(), NEW_ENTITY_DIALOG);
    }

    /**
     * Sets the list height to a fixed per-row estimate rather than measuring the child views. A
     * null adapter or an empty adapter leaves the layout unchanged.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        if (listAdapter.getCount() < 1) {
            return;
        }

        int mCount = listAdapter.getViewTypeCount();
        int count = listAdapter.getCount();
        int viewHeight = listView.getHeight();
        int viewWidth = listView.getWidth();
        // each row is 60dp high, plus a quarter of a row as a margin
        double totalHeight = (60 * UiUtil.getDpScreen()) * count;
        double rowHeight = 60 * UiUtil.getDpScreen();

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: 3 rows at density 2.0 gives rowHeight 120 and totalHeight 360, so the height
        // becomes (int)(360 + 30) = 390 px.
        params.height = (int) (totalHeight + (rowHeight * 0.25));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Removes any old CUSTOM_DIALOG fragment and returns a new dialog that has not been shown; the
     * caller must show it itself, under the CUSTOM_DIALOG tag, so the next call can find and
     * remove it.
     */
    public static CustomDialog createCustomDialog(FragmentActivity activity) {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prev = activity.getFragmentManager().findFragmentByTag(CUSTOM_DIALOG);
        if (prev != null) {
            ft.remove(prev);
        }
        // commit only schedules the removal, but it is queued before the caller's later show
        // transaction, so the old dialog goes first.
        ft.commit();
        CustomDialog customDialog = new CustomDialog();
        return customDialog;
    }

    public static CustomDialog createCustomDialog(Activity activity) {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prev = activity.getFragmentManager().findFragmentByTag(CUSTOM_DIALOG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.commit();
        CustomDialog customDialog = new CustomDialog();
        return customDialog;
    }

    /**
     * Uses the FragmentManager the given fragment is attached to, so the removed and the new
     * dialog live in the same manager as that fragment.
     */
    public static CustomDialog createCustomDialog(Fragment fragment) {
        FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
        Fragment prev = fragment.getFragmentManager().findFragmentByTag(CUSTOM_DIALOG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.commit();
        CustomDialog customDialog = new CustomDialog();
        return customDialog;
    }

    /**
     * Does nothing when Play Services is available. Otherwise it shows either the library's own
     * fix-it dialog or a plain "device not supported" alert, and either way the activity finishes
     * when that dialog is dismissed.
     */
    public static void showGooglePlayServicesErrorDialog(final Activity activity) {
        int resultCode =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            Dialog dialog;
            // Recoverable errors, such as an outdated Play Services, get the library dialog that
            // can start the update flow; all other codes fall to the generic alert with an empty
            // title.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        PLAY_SERVICES_RESOLUTION_REQUEST);
            } else {
                AlertDialog.Builder builder = Utils.createSimpleAlertBuilder(activity, activity.getString(R.string.device_not_supported));
                builder.setTitle("");
                dialog = builder.create();
            }
            // Finishing on dismiss means the screen never stays open without Play Services,
            // whether the user fixes the problem or backs out.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activity.finish();
                }
            });
            dialog.show();
        }
    }

    /**
     * Checks against the application instance, so it can be called without an activity at hand.
     */
    public static boolean isGooglePlayServicesAvailable() {
        int resultCode =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(NikaApplication
                        .getInstance());
        return resultCode == ConnectionResult.SUCCESS;
    }

    public static void showSimpleDialog(FragmentActivity activity, String message) {
        showSimpleDialog(activity, message, null);
    }

    public static void showSimpleDialog(FragmentActivity activity, String message, String title) {
        showSimpleDialog(activity, message, title, null);
    }

    /**
     * Builds a CustomDialog with createCustomDialog, which already cleared any previous one, then
     * shows it under CUSTOM_DIALOG. Null title and image are passed straight through to
     * CustomDialog.
     */
    public static void showSimpleDialog(FragmentActivity activity, String message, String title, Integer image) {
        CustomDialog customDialog = createCustomDialog(activity);
        customDialog.setMessage(message);
        customDialog.setImage(image);
        customDialog.setTitle(title);
        customDialog.show(activity.getFragmentManager(), CUSTOM_DIALOG);
    }

    /**
     * Requires a FragmentActivity; any other Activity type fails the cast.
     */
    public static void showSimpleDialog(Activity activity, String message) {
        showSimpleDialog((FragmentActivity) activity, message);
    }

    /**
     * Replaces any welcome dialog already registered in the framework FragmentManager with a new
     * one.
     */
    public static void showWelcomeDialog(FragmentActivity activity) {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prev = activity.getFragmentManager().findFragmentByTag(WELCOME_DIALOG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.commit();
        WelcomeDialog welcomeDialog = new WelcomeDialog();
        welcomeDialog.show(activity.getFragmentManager(), WELCOME_DIALOG);
    }

    /**
     * Same remove-then-show sequence for the password restore dialog, again through the framework
     * FragmentManager.
     */
    public static void showRestorePasswordDialog(FragmentActivity activity) {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prev = activity.getFragmentManager().findFragmentByTag(RESTORE_PASSWORD_DIALOG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.commit();
        RestorePasswordDialog restorePasswordDialog = new RestorePasswordDialog();
        restorePasswordDialog.show(activity.getFragmentManager(), RESTORE_PASSWORD_DIALOG);
    }

    /**
     * Removal and the new dialog both use the support manager under the same tag.
     */
    public static void showShareAccessLinkDialog(FragmentActivity activity, String link) {
        android.support.v4.app.FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        android.support.v4.app.Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(SHARE_LINK_DIALOG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.commit();
        ShareAccessLinkDialog shareAccessLinkDialog = ShareAccessLinkDialog.newInstance(link);
        shareAccessLinkDialog.show(activity.getSupportFragmentManager(), SHARE_LINK_DIALOG);

    }

    /**
     * Plain circle with no border; see the four-argument overload.
     */
    public static Bitmap createCircleBitmap(Context context, Bitmap srcBitmap) {
        return createCircleBitmap(context, srcBitmap, false, 0);
    }

    /**
     * Scales the source to a square of DEFAULT_PHOTO_SIZE_IN_PIN dp and renders it through
     * RoundedDrawable as an oval. A non-square source is stretched, not cropped, by
     * createScaledBitmap. Returns null for a null source.
     */
    public static Bitmap createCircleBitmap(Context context, Bitmap srcBitmap, boolean createBorder, int color) {
        if (srcBitmap == null)
            return null;
        // At density 3 (480 dpi) the size is 150 px, so the output is 150 × 150.
        int size = (int) convertDpToPixel(DEFAULT_PHOTO_SIZE_IN_PIN, context);
        Bitmap destBitmap = Bitmap.createScaledBitmap(srcBitmap, size, size, true);
        RoundedDrawable roundedDrawable = new RoundedDrawable(destBitmap);
        roundedDrawable.setScaleType(ImageView.ScaleType.CENTER_CROP);
        roundedDrawable.setCornerRadius(10);
        if (createBorder) {
            roundedDrawable.setBorderColor(color);
            roundedDrawable.setBorderWidth((int) convertDpToPixel(0, context));
        }
        // setOval makes the clip an ellipse inscribed in the square bitmap, which for a square is
        // a circle; the corner radius set above does not shape this oval.
        roundedDrawable.setOval(true);
        roundedDrawable.setTileModeX(Shader.TileMode.REPEAT);
        roundedDrawable.setTileModeY(Shader.TileMode.REPEAT);
        return roundedDrawable.toBitmap();
    }

    /**
     * Composes a marker bitmap in layers: a white pin background, then a rotated direction pin
     * when the vehicle is moving, then the round photo in the centre, then an online dot at the
     * photo's lower edge. The result is trimmed to its non-transparent area. Returns null for a
     * null vehicle.
     */
    public static Bitmap getIconForMapMarker(final Context context, Vehicle vehicle) {
        if (vehicle == null)
            return null;
        Bitmap mapMarkerBitmap = createCircleBitmap(context, vehicle.icon);
        int add_size = (int) convertDpToPixel(DEFAULT_PHOTO_SIZE_IN_PIN, context);
        // The background is the photo size plus 110 raw pixels. Example: at density 3 the photo is
        // 150 px and the background 260 × 260 px.
        int add_size_position = add_size + 110;
        //создаем белую подложку
        Bitmap backGroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_white);
        backGroundBitmap = Bitmap.createScaledBitmap(backGroundBitmap, add_size_position, add_size_position, true);
        // The canvas is a square whose side is the larger background dimension; since the
        // background was scaled to a square, this is the background size itself (260 in the
        // example).
        Bitmap iconMapBitmap = Bitmap.createBitmap(Math.max(backGroundBitmap.getWidth(), backGroundBitmap.getHeight()), Math.max(backGroundBitmap.getWidth(), backGroundBitmap.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(iconMapBitmap);
        canvas.save();
        canvas.drawBitmap(backGroundBitmap, (iconMapBitmap.getWidth() - backGroundBitmap.getWidth()) / 2,
                (iconMapBitmap.getHeight() - backGroundBitmap.getHeight()) / 2, null);
        canvas.restore();
        // The arrow is drawn only when both course and speed are known and speed is non-zero, so a
        // parked vehicle shows just the plain white pin.
        if (vehicle.course != null) {
            if (vehicle.speed != null && vehicle.speed.intValue() != 0) {
                //направление
                Bitmap directionBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_new);
                directionBitmap = Bitmap.createScaledBitmap(directionBitmap, add_size_position, add_size_position, true);
                Matrix matrix = new Matrix();
                // Rotates by course minus 180 degrees; a course of 90 gives −90. A rotated bitmap
                // has larger bounds, and the centring offsets below may be negative, which places
                // the enlarged image centred over the canvas.
                matrix.postRotate(vehicle.course.intValue() - 180);
                directionBitmap = Bitmap.createBitmap(directionBitmap, 0, 0,
                        directionBitmap.getWidth(),
                        directionBitmap.getHeight(), matrix, true);
                canvas.save();
                canvas.drawBitmap(directionBitmap,
                        (iconMapBitmap.getWidth() - directionBitmap.getWidth()) / 2,
                        (iconMapBitmap.getHeight() - directionBitmap.getHeight()) / 2,
                        null);
                canvas.restore();
                //end направление
            }
        }
        // The circle bitmap is already 50 dp across. This rescale to add_size keeps the photo's
        // size tied to the same dp value used for the background. If vehicle.icon is null,
        // createCircleBitmap returns null and no photo is drawn.
        if (mapMarkerBitmap != null) {
            mapMarkerBitmap = Bitmap.createScaledBitmap(mapMarkerBitmap, add_size, add_size, true);
            canvas.drawBitmap(mapMarkerBitmap, (iconMapBitmap.getWidth() / 2) - (mapMarkerBitmap.getWidth() / 2),
                    (iconMapBitmap.getHeight() / 2) - (mapMarkerBitmap.getHeight() / 2), null);
        }

        //draw online status
        if (vehicle.onlineStatus == Vehicle.OnlineStatus.Online) {
            // The dot centre sits half a photo below the canvas centre, which is on the photo's
            // bottom edge. Example: canvas 260, photo 150 gives y = 130 + 75 = 205. A white outer
            // circle is drawn first and the coloured inner circle over it, which leaves a white
            // ring.
            int indent_y = (iconMapBitmap.getHeight() / 2) + (add_size / 2);
            float convertDpToPixel = UiUtil.convertDpToPixel(UIConstantsVariables.OBJECT_MAP_ICON_ONLINE_OUTER_CIRCLE_DIAMETER, context);
            float radius_out = (float) (convertDpToPixel / 2.0);
            float convertDpToPixel2 = UiUtil.convertDpToPixel(UIConstantsVariables.OBJECT_MAP_ICON_ONLINE_INNER_CIRCLE_DIAMETER, context);
            float radius_in = (float) (convertDpToPixel2 / 2.0);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(ContextCompat.getColor(context, R.color.MTS_White));
            canvas.drawCircle(iconMapBitmap.getWidth() / 2,
                    indent_y, radius_out, paint);
            paint.setColor(ContextCompat.getColor(context, R.color.OnlineColor));
            canvas.drawCircle(iconMapBitmap.getWidth() / 2,
                    indent_y, radius_in, paint);

            animateObjectIcon(vehicle);
        }
        //end draw online status
        iconMapBitmap = cropBitmapToBoundingBox(iconMapBitmap, context.getResources().getColor(android.R.color.transparent));
        // The bitmap returned here has already been trimmed against android.R.color.transparent,
        // which is 0, so its size follows what was drawn rather than the full square canvas.
        return iconMapBitmap;
    }

    /**
     * True only for an online vehicle whose position type is not "LBS" and whose kind is
     * "Smartphone"; the equals calls throw if getPositionType or getVehicleKind returns null.
     */
    private static boolean animateObjectIcon(Vehicle vehicle) {
        return vehicle.onlineStatus == Vehicle.OnlineStatus.Online && !vehicle.getPositionType().equals("LBS")
                && vehicle.getVehicleKind().equals("Smartphone");
    }

    /**
     * Returns the sub-bitmap that bounds all pixels whose ARGB value differs from color. The four
     * scans find the top row, left column, bottom margin and right margin. firstX and firstY are
     * start indices, while lastX and lastY count empty columns and rows from the far edges. If
     * every pixel matches color, all four stay 0 and the full bitmap is returned.
     */
    public static Bitmap cropBitmapToBoundingBox(Bitmap src, int color) {
        int[] pixels = new int[src.getHeight() * src.getWidth()];
        src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());

        int firstY = 0;
        int lastY = 0;
        int firstX = 0;
        int lastX = 0;

        // Row-major scan: the first differing pixel's index divided by the width is the top row
        // with content.
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] != color) {
                firstY = (i / src.getWidth());
                break;
            }
        }

        // Walks the columns from the left, stepping down each column by the width; the first
        // column with any differing pixel gives firstX.
        outerloop:
        for (int x = 0; x < src.getWidth(); x++) {
            for (int y = x; y < pixels.length; y += src.getWidth()) {
                if (pixels[y] != color) {
                    firstX = (y % src.getWidth());
                    break outerloop;
                }
            }
        }


        // Reverse scan: (length − 1 − i) / width is how many full rows below the last differing
        // pixel match color, which is a bottom margin, not a row index.
        for (int i = pixels.length - 1; i >= 0; i--) {
            if (pixels[i] != color) {
                lastY = (pixels.length - 1 - i) / src.getWidth();
                break;
            }
        }


        // Starting from the last index and stepping up by the width, the first width iterations
        // cover the columns from right to left, so the first hit is in the rightmost column with
        // content; its distance from the right edge is lastX.
        outerloop:
        for (int x = pixels.length - 1; x >= 0; x--) {
            for (int y = x; y >= 0; y -= src.getWidth()) {
                if (pixels[y] != color) {
                    lastX = src.getWidth() - 1 - (y % src.getWidth());
                    break outerloop;
                }
            }
        }

        // Worked example: on a 10 × 10 bitmap with content in rows 2–6 and columns 3–7, firstY =
        // 2, lastY = (99 − 67) / 10 = 3, firstX = 3 and lastX = 10 − 1 − 7 = 2, so the result is 5
        // × 5 starting at (3, 2).
        return Bitmap.createBitmap(src, firstX, firstY, src.getWidth() - firstX - lastX, src.getHeight() - firstY - lastY);
    }

    /**
     * Returns null for a null URI, a missing file, a null stream or any exception thrown while
     * decoding; otherwise returns whatever BitmapFactory.decodeStream gives, which can also be
     * null for data it cannot decode.
     */
    public static Bitmap loadBitmap(Uri url, ContentResolver contentResolver) {
        if (url == null)
            return null;
        Bitmap bitmap;
        InputStream input;
        try {
            input = contentResolver.openInputStream(url);
        } catch (FileNotFoundException e) {
            return null;
        }
        // openInputStream can return null for some providers, and that is treated the same as a
        // missing file.
        if (input == null)
            return null;
        try {
            bitmap = BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            bitmap = null;
        } finally {
            // The stream is closed on both the success path and the failure path.
            try {
                input.close();
            } catch (IOException e) {
                // closing failure does not affect the decoded result
            }
        }
        return bitmap;
    }

    /**
     * Opens the system chooser for a plain-text ACTION_SEND with a fixed subject and the
     * send_message string as the chooser title.
     */
    public static void shareText(Activity activity, String text) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Демо Трекер");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.send_message)));
    }

    /**
     * Same intent as the two-argument version, but the caller supplies the chooser title.
     */
    public static void shareText(Activity activity, String text, String shareString) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Демо Трекер");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(sendIntent, shareString));
    }

    /**
     * Integer division truncates, so 1999 ms past a second still counts as the earlier second.
     */
    public static long getCurrentTimeSecond() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Keeps only the ASCII digits 0–9, drops every other character, keeps at most the last ten
     * digits and prefixes "7". Example: "+7 (912) 345-67-89" gives digits 79123456789, which trims
     * to 9123456789 and returns "79123456789". An empty input returns "7".
     */
    public static String convertPhoneText(String phone, Context context) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < phone.length(); i++) {
            char ch = phone.charAt(i);
            switch (ch) {
                case '+':
                case '(':
                case ')':
                case '-':
                    break;
                default:
                    switch (ch) {
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                        case '0':
                            sb.append(phone.charAt(i));
                            break;
                    }
                    break;
            }
        }
        // Deleting from the front keeps the last ten digits, dropping any country code or leading
        // 8 on an 11-digit number.
        while (sb.length() > 10) {
            sb.deleteCharAt(0);
        }
        return "7" + sb.toString();
    }

    /**
     * Looks up the dialling code for the SIM's country in the CountryCodes string array, where
     * each entry is read as "code,ISO". Returns the code part untrimmed, or an empty string when
     * no entry matches.
     */
    public static String GetCountryZipCode(Context context) {
        String CountryID = "";
        String CountryZipCode = "";

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Upper-cased because the array is compared against upper-case ISO codes; an empty ISO
        // from a device without a SIM matches nothing.
        CountryID = manager.getSimCountryIso().toUpperCase();
        String[] arrContryCode = context.getResources().getStringArray(R.array.CountryCodes);
        for (int i = 0; i < arrContryCode.length; i++) {
            String[] arrDial = arrContryCode[i].split(",");
            // Each array entry must contain a comma; an entry without one makes arrDial[1] throw
            // ArrayIndexOutOfBoundsException.
            if (arrDial[1].trim().equals(CountryID.trim())) {
                CountryZipCode = arrDial[0];
                break;
            }
        }
        return CountryZipCode;
    }

    /**
     * Parses both points' string coordinates as doubles, so a malformed value throws
     * NumberFormatException, and delegates to getDistanceKM, whose result is in metres.
     */
    public static double getDistance(Geozone.Point startPoint, Geozone.Point endPoint) {
        double lat1 = Double.parseDouble(startPoint.getLat());
        double lng1 = Double.parseDouble(startPoint.getLng());
        double lat2 = Double.parseDouble(endPoint.getLat());
        double lng2 = Double.parseDouble(endPoint.getLng());
        LatLng startLatLng = new LatLng(lat1, lng1);
        LatLng endLatLng = new LatLng(lat2, lng2);
        return getDistanceKM(startLatLng, endLatLng);
    }

    /**
     * Haversine formula on a sphere of radius 6,371,000 m; the result is in metres and is narrowed
     * to float before being returned as a double. Example: one degree of latitude at the same
     * longitude gives about 111,195 m.
     */
    public static double getDistance(LatLng LatLng1, LatLng LatLng2) {
        double latDistance = Math.toRadians(LatLng2.latitude - LatLng1.latitude);
        double lonDistance = Math.toRadians(LatLng2.longitude - LatLng1.longitude);
        double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(Math.toRadians(LatLng1.latitude)) * Math.cos(Math.toRadians(LatLng2.latitude))
                * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distance = (6371.0 * 1000) * c;
        return (float) distance;
    }

    /**
     * Great-circle distance using the atan2 form of the central angle, which stays accurate for
     * both very small and nearly antipodal separations. The radius 6,372,795 is in metres, so the
     * result is in metres, not kilometres. Example: one degree of latitude gives 0.0174533 ×
     * 6,372,795 ≈ 111,226 m.
     */
    static public double getDistanceKM(LatLng LatLng1, LatLng LatLng2) {
        double lat2 = LatLng2.latitude * Math.PI / 180.0;
        double lat1 = LatLng1.latitude * Math.PI / 180.0;
        double lon2 = LatLng2.longitude * Math.PI / 180.0;
        double lon1 = LatLng1.longitude * Math.PI / 180.0;

        double cos_lat1 = Math.cos(lat1);
        double cos_lat2 = Math.cos(lat2);
        double sin_lat1 = Math.sin(lat1);
        double sin_lat2 = Math.sin(lat2);

        double delta_long = lon2 - lon1;
        double cos_delta_long = Math.cos(delta_long);
        double sin_delta_long = Math.sin(delta_long);

        double top = Math.sqrt(Math.pow((cos_lat2 * sin_delta_long), 2)
                + Math.pow((cos_lat1 * sin_lat2 - sin_lat1 * cos_lat2 * cos_delta_long), 2));
        double bottom = sin_lat1 * sin_lat2 + cos_lat1 * cos_lat2 * cos_delta_long;

        double delta_sigma = Math.atan2(top, bottom);

        // This radius is larger than the 6,371,000 in getDistance(LatLng, LatLng), so the two
        // methods differ by about 0.03% for the same pair of points.
        double distance = delta_sigma * 6372795;

        return distance;
    }

    /**
     * Same formula and radius as getDistanceKM, step for step, so both return the same value in
     * metres for the same inputs.
     */
    static public double getDistanceKMSimpleDecart(LatLng latlng1, LatLng latlng2) {
        double lat2 = latlng2.latitude * Math.PI / 180.0;
        double lat1 = latlng1.latitude * Math.PI / 180.0;
        double lon2 = latlng2.longitude * Math.PI / 180.0;
        double lon1 = latlng1.longitude * Math.PI / 180.0;

        double cos_lat1 = Math.cos(lat1);
        double cos_lat2 = Math.cos(lat2);
        double sin_lat1 = Math.sin(lat1);
        double sin_lat2 = Math.sin(lat2);

        double delta_long = lon2 - lon1;
        double cos_delta_long = Math.cos(delta_long);
        double sin_delta_long = Math.sin(delta_long);

        double top = Math.sqrt(Math.pow((cos_lat2 * sin_delta_long), 2)
                + Math.pow((cos_lat1 * sin_lat2 - sin_lat1 * cos_lat2 * cos_delta_long), 2));
        double bottom = sin_lat1 * sin_lat2 + cos_lat1 * cos_lat2 * cos_delta_long;

        double delta_sigma = Math.atan2(top, bottom);

        double distance = delta_sigma * 6372795;
        return distance;
    }

    /**
     * Normalises to a leading 7 in these cases: "+89123456789" becomes "79123456789",
     * "89123456789" becomes "79123456789", "9123456789" (ten characters or fewer) becomes
     * "79123456789", and "+79123456789" only loses the plus. Other 11-plus-character strings are
     * returned unchanged. An empty string, or a lone "+", throws StringIndexOutOfBoundsException
     * at charAt(0).
     */
    public static String checkPreparePhoneNumber(String phone) {
        if (phone.charAt(0) == '+') {
            phone = phone.substring(1, phone.length());
            if (phone.charAt(0) == '8' && phone.length() == 11) {
                return "7" + phone.substring(1, phone.length());
            } else {
                return phone;
            }
        } else if (phone.charAt(0) == '8' && phone.length() == 11) {
            return "7" + phone.substring(1, phone.length());
        } else {
            // Short numbers are taken as local ones without a country code, so "7" is prepended
            // regardless of their content.
            if (phone.length() <= 10) {
                return "7" + phone;
            } else {
                return phone;
            }
        }
    }

    /**
     * Returns {width, height} in pixels for the default display, read through the application
     * instance.
     */
    public static int[] getWidthHeightScreen() {
        int[] dimention = new int[2];
        Display display = ((WindowManager) NikaApplication.getInstance()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        dimention[0] = size.x;
        dimention[1] = size.y;
        return dimention;
    }

    /**
     * Unlike getWidthHeightScreen, this list holds height first and width second.
     */
    public static ArrayList<Integer> getScreenSize() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        Display display = ((WindowManager) NikaApplication.getInstance().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        list.add(height);
        list.add(width);
        return list;
    }

    /**
     * Uses Resources.getSystem(), so it returns the system display density factor (for example 2.0
     * on a 320 dpi screen) and ignores any context-specific configuration.
     */
    public static float getDpScreen() {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return density;
    }
}
