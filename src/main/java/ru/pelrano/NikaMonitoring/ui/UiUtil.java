/*
 * Static helpers shared by the UI layer. They hide the soft keyboard, convert between dp and
 * pixels, show toasts, and show dialog fragments under fixed tags. They also check Google Play
 * Services, size a ListView to its rows, build map pin bitmaps, load bitmaps from a content Uri,
 * and share plain text. Every dialog helper follows the same order: it commits a transaction that
 * removes any fragment already registered under the dialog's tag, then shows a new instance under
 * that tag. The pin helpers chain together: photos are scaled to a fixed dp size, drawn centred
 * over a rotated pin, and the result is cropped to its non-transparent bounding box.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.makeramen.RoundedDrawable;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.Vehicle;
import ru.pelrano.NikaMonitoring.ui.fragments.dialogs.AddChildDialog;
import ru.pelrano.NikaMonitoring.ui.fragments.dialogs.CustomDialog;
import ru.pelrano.NikaMonitoring.ui.fragments.dialogs.NewEntityDialog;
import ru.pelrano.NikaMonitoring.ui.fragments.dialogs.RestorePasswordDialog;
import ru.pelrano.NikaMonitoring.ui.fragments.dialogs.ShareAccessLinkDialog;
import ru.pelrano.NikaMonitoring.ui.fragments.dialogs.WelcomeDialog;
import ru.pelrano.NikaMonitoring.util.Utils;

@SuppressWarnings("deprecation")
public class UiUtil {
	/**
	 * Loader ids from 0 to 23, one value per constant with no repeats, so loaders started on the
	 * same manager don't collide.
	 */
	public static final int LOADER_ID_VEHICLES = 0;
	public static final int LOADER_ID_TRACKER_LOGS = 1;
	public static final int LOADER_ID_GET_ATTRIBUTES = 2;;
	public static final int LOADER_ID_TRACKER_TYPES = 3;;
	public static final int LOADER_ID_CHANGED_ATTRIBUTE = 4;;
	public static final int LOADER_ID_ADD_TRACKER = 5;
	public static final int LOADER_ID_GET_COMMANDS = 6;
	public static final int LOADER_ID_DELETE_USER = 7;
	public static final int LOADER_ID_ADDRESS = 8;
	public static final int LOADER_ID_GET_FRIENDS_FOR_VEHICLE = 9;;
	public static final int ADD_ACCESS_LOADER = 10;;
	public static final int DELETE_ACCESS_LOADER = 11;;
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

	/**
	 * Fragment manager tags for dialogs; the show helpers below look up and remove an existing
	 * fragment by these tags before adding a new one.
	 */
	public static final String ADD_CHILD_DIALOG = "add_child_dialog_fragment";
	public static final String NEW_ENTITY_DIALOG = "new_entity_dialog_fragment";
	public static final String CUSTOM_DIALOG = "custom_dialog_fragment";
	public static final String WELCOME_DIALOG = "welcome_dialog_fragment";
	public static final String RESTORE_PASSWORD_DIALOG = "restore_password_dialog_fragment";
	public static final String SHARE_LINK_DIALOG = "share_link_dialog_fragment";
	public static final String SMS_LOGIN_DIALOG = "sms_login_dialog_fragment";
	public static final String TRACKED_BY_SOMEBODY_DIALOG = "tracked_by_somebdy_dialog_fragment";

	/**
	 * Tags under which the different map fragments are registered.
	 */
	public static final String F_GOOGLE_CARD_MAP = "card_google_map_fragment";
	public static final String F_YANDEX_CARD_MAP = "card_yandex_map_fragment";
	public static final String F_YANDEX_MAP = "yandex_map_fragment";
	public static final String F_GOOGLE_AND_OSM_MAP = "osm_and_google_map_fragment";

	/**
	 * Tags for the screen fragments added to a fragment manager.
	 */
	public static final String F_ATTRIBUTES = "attributes_fragment";
	public static final String F_INPUT_PHONE = "input_phone_fragment";
	public static final String F_CONFIRM_PHONE = "confirm_phone_fragment";
	public static final String F_NEW_TRACKER = "new_tracker_fragment";
	public static final String F_NEW_TRACKER_IMEI = "new_tracker_imei_fragment";
	public static final String F_NEW_TRACKER_PASSWORD = "new_tracker_password_fragment";
	public static final String F_NEW_TRACKER_STATUS = "new_tracker_status_fragment";
	public static final String F_NEW_TRACKER_R_BUTTON_ATTRIBUTE = "new_attribute_r_button_fragment";
	public static final String F_EDIT_ATTRIBUTE = "edit_attribute_fragment";
	public static final String F_EDIT_R_BUTTON_ATTRIBUTE = "edit_attribute_r_button_fragment";
	public static final String F_SERVICE_INFO = "service_info_fragment";
	public static final String F_VEHICLE_LIST = "vehicle_list_fragment";
	public static final String F_SMS_SENDER = "sms_sender_fragment";
	
	public static final String START_TRACKER_DIALOG = "start_tracker_dialog_fragment";
	public static final String MAP_FRAGMENT_CREATED = "map_fragment_created";
	public static final String BASE_MAP_FRAGMENT_CREATED = "base_map_fragment_created";
	public static final String BROADCAST_VEHICLE_ID_UPDATED = "vehicle_id_updated";
	public static final String ADD_PHONE_DIALOG = "add_phone_dialog_fragment";
	public static final String ADD_EMAIL_DIALOG = "add_email_dialog_fragment";

	/**
	 * Tags for the error and progress dialog fragments.
	 */
	public static final String ERROR_DIALOG = "error_dialog_fragment";;
	public static final String PROGRESS_DIALOG = "progress_dialog_fragment";
	
	public static final String SIGN_WITH_MTS_DIALOG = "sign_with_mts_dialog_fragment";
	
	/**
	 * Гасит клавиатуру
	 * 
	 * @param activity
	 */
	public static void hideKeyboard(Activity activity) {
		// Same as the two-argument form with no field, so only the focused view's window is used.
		hideKeyboard(activity, null);
	}

	/**
	 * Гасит клавиатуру
	 * 
	 * @param activity
	 */
	public static void hideKeyboard(Activity activity, EditText editText) {
		// If nothing has focus, a throwaway View stands in so getWindowToken has an object to call
		// on. When a field is given, a second hide call also runs with that field's window token.
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = new View(activity);
		}
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		if (editText != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * Scales by densityDpi over 160, the baseline density. For example, at 480 dpi, 10 dp becomes
	 * 10 * 3 = 30 px.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * Inverse of convertDpToPixel: at 480 dpi, 30 px becomes 10 dp.
	 */
	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	public static void showToastWithInternetConnectionProblem(Context context) {
		Toast.makeText(context, context.getString(R.string.message_not_connected), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows nothing for a null vehicle; otherwise shows the vehicle name, or the noname string as
	 * its fallback, followed by the found text.
	 */
	public static void showWhereCommandResult(Context context, Vehicle vehicle) {
		if (vehicle != null) {
			Toast.makeText(context, vehicle.getName(context.getString(R.string.noname)) + " " + context.getString(R.string.found), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The removal is committed before show so the new dialog does not sit beside an older one
	 * under the same tag.
	 */
	public static void showAddChildDialog(FragmentActivity activity) {
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(ADD_CHILD_DIALOG);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.commit();
		AddChildDialog addChildDialog = new AddChildDialog();
		addChildDialog.show(activity.getSupportFragmentManager(), ADD_CHILD_DIALOG);
	}

	/**
	 * The activity must actually be a FragmentActivity, or the cast throws ClassCastException.
	 */
	public static void showAddChildDialog(Activity activity) {
		showAddChildDialog((FragmentActivity)activity);
	}

	public static void showNewEntityDialog(Activity activity) {
		showNewEntityDialog((FragmentActivity)activity);
	}

	/**
	 * Uses the framework FragmentManager rather than the support one, so the lookup and removal
	 * only see framework fragments.
	 */
	public static void showNewEntityDialog(FragmentActivity activity) {
		android.app.FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		android.app.Fragment prev = activity.getFragmentManager().findFragmentByTag(NEW_ENTITY_DIALOG);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.commit();
		NewEntityDialog newEntityDialog = new NewEntityDialog();
		newEntityDialog.show(activity.getFragmentManager(), NEW_ENTITY_DIALOG);
	}

	/**
	 * Sets the list's height to the sum of all row heights plus dividers, so it can sit fully
	 * expanded inside another scrolling container. It returns without change when there is no
	 * adapter or no rows.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
	    ListAdapter listAdapter = listView.getAdapter();
	    if (listAdapter == null || listAdapter.getCount() < 1) return;

	    int totalHeight = 0;
	    // Rows are measured no wider than the list's current width, with unlimited height, so
	    // wrapped rows report their full height.
	    int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
	    View listItem = null;
	    
	    for (int i = 0; i < listAdapter.getCount(); i++) {
	        // The previous row view is passed back in as convertView so the adapter can reuse it
	        // while measuring.
	        listItem = listAdapter.getView(i, listItem, listView);
	        listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
	        totalHeight += listItem.getMeasuredHeight();
	    }

	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    // One divider per gap between rows, and one for a single row. For example, three rows of
	    // 50 px with 2 px dividers give 150 + 2 * 2 = 154.
	    if (listAdapter.getCount() == 1) {
	        params.height = totalHeight + listView.getDividerHeight();
	    }
	    else {
	        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	    }
	    listView.setLayoutParams(params);
	    listView.requestLayout();		
	}
	
	/**
	 * Only clears any previous CUSTOM_DIALOG and returns a new, unshown dialog. The caller must
	 * set it up and show it under CUSTOM_DIALOG, as showSimpleDialog does.
	 */
	public static CustomDialog createCustomDialog(FragmentActivity activity) {
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(CUSTOM_DIALOG);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.commit();
		CustomDialog f = new CustomDialog();
		return f;		
	}
	
	/**
	 * Request code handed to the Play Services error dialog for the resolution it starts.
	 */
	static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	/**
	 * Does nothing when Play Services reports SUCCESS. Otherwise it shows the library's own error
	 * dialog for errors the user can recover from, or a plain device-not-supported alert for the
	 * rest.
	 */
	public static void showGooglePlayServicesErrorDialog(final Activity activity) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		Dialog dialog = null;
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST);
			} else {
				AlertDialog.Builder builder = Utils.createSimpleAlertBuilder(activity, activity.getString(R.string.device_not_supported));
				// The alert title is set to an empty string, so only the message shows.
				builder.setTitle("");
				dialog = builder.create();
			}
			// Dismissing either kind of dialog finishes the calling activity.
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
	 * Uses the application instance as its context, so it can be called without an activity.
	 */
	public static boolean isGooglePlayServicesAvailable() {
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(NikaApplication.getInstance()) == ConnectionResult.SUCCESS;
	}
	
	public static void showSimpleDialog(FragmentActivity activity, String message) {
		UiUtil.showSimpleDialog(activity, message, null);
	}
	

	public static void showSimpleDialog(FragmentActivity activity, String message, String title) {
		UiUtil.showSimpleDialog(activity, message, title, null);
	}
	
	/**
	 * Every simpleDialog overload ends here, with null standing in for a missing title or image
	 * resource.
	 */
	public static void showSimpleDialog(FragmentActivity activity, String message, String title, Integer resId) {
		CustomDialog d = createCustomDialog(activity);
		d.setMessage(message);
		d.setImage(resId);
		d.setTitle(title);
		d.show(activity.getSupportFragmentManager(), CUSTOM_DIALOG);		
	}
	
	/**
	 * The activity must be a FragmentActivity, or the cast throws.
	 */
	public static void showSimpleDialog(Activity activity, String message) {
		UiUtil.showSimpleDialog((FragmentActivity)activity, message);
	}	

	/**
	 * Same remove-commit-show sequence as the other dialog helpers, under WELCOME_DIALOG.
	 */
	public static void showWelcomeDialog(FragmentActivity activity) {
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(WELCOME_DIALOG);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.commit();		
		WelcomeDialog welcomeDialog = new WelcomeDialog();
		welcomeDialog.show(activity.getSupportFragmentManager(), WELCOME_DIALOG);
	}
	
	/**
	 * Same remove-commit-show sequence, under RESTORE_PASSWORD_DIALOG.
	 */
	public static void showRestorePasswordDialog(FragmentActivity activity) {
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(RESTORE_PASSWORD_DIALOG);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.commit();		
		RestorePasswordDialog restorePasswordDialog = new RestorePasswordDialog();
		restorePasswordDialog.show(activity.getSupportFragmentManager(), RESTORE_PASSWORD_DIALOG);
	}
	
	/**
	 * Same remove-commit-show sequence; the given text is passed to the dialog through its factory
	 * method.
	 */
	public static void showShareAccessLinkDialog(FragmentActivity activity, String text) {
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(SHARE_LINK_DIALOG);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.commit();		
		ShareAccessLinkDialog shareAccessLinkDialog = ShareAccessLinkDialog.newInstance(text);
		shareAccessLinkDialog.show(activity.getSupportFragmentManager(), SHARE_LINK_DIALOG);
	}
	
	/**
	 * Adds circle rounded corners
	 * @param source
	 * @return
	 */
	public static Bitmap createCircleBitmap(Context context, Bitmap source) {
		// Delegates with no border.
		return createCircleBitmap(context, source, false, 0);
	}	
	
	private static final int DEFAULT_PHOTO_SIZE_IN_PIN = 37;
	
	/**
	 * Scales the source to a square DEFAULT_PHOTO_SIZE_IN_PIN dp on each side and renders it
	 * through RoundedDrawable set to oval. When withBorder is true it adds a 2 dp border in the
	 * given colour.
	 */
	public static Bitmap createCircleBitmap(Context context, Bitmap source, boolean withBorder, int borderColor) {
		// The dp size is converted for the current screen and then truncated to whole pixels.
		int photoPixelSize = (int) UiUtil.convertDpToPixel(DEFAULT_PHOTO_SIZE_IN_PIN, context);
		Bitmap scaledUserPhoto = Bitmap.createScaledBitmap(source, photoPixelSize, photoPixelSize, true);
		RoundedDrawable roundedDrawable = new RoundedDrawable(scaledUserPhoto);
		roundedDrawable.setScaleType(ImageView.ScaleType.CENTER_CROP);
		roundedDrawable.setCornerRadius(10);
		if (withBorder) {
			roundedDrawable.setBorderColor(borderColor);
			int borderPixelSize = (int) UiUtil.convertDpToPixel(2, context);
			roundedDrawable.setBorderWidth(borderPixelSize);
		}
		roundedDrawable.setOval(true);
		roundedDrawable.setTileModeX(Shader.TileMode.REPEAT);
		roundedDrawable.setTileModeY(Shader.TileMode.REPEAT);
		return roundedDrawable.toBitmap();		
	}

	/**
	 * Draws the pin on a square canvas whose side is the pin's larger dimension, so the pin stays
	 * inside while it rotates. It then draws the scaled photo unrotated at the centre and crops
	 * away the transparent edges. For example, a 60x80 pin gives an 80x80 canvas with the pin
	 * drawn at (10, 0).
	 */
	public static Bitmap combinePinWithPhoto(Context context, Bitmap pinBitmap, Bitmap userPhotoBitmap, int trackDirection) {
		int size = Math.max(pinBitmap.getWidth(), pinBitmap.getHeight());
		Bitmap resultBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas comboImage = new Canvas(resultBitmap);
		comboImage.save();
		// Rotates by trackDirection minus 180 around the canvas centre, so a direction of 180
		// leaves the pin upright and 90 turns it 90 degrees counter-clockwise.
		comboImage.rotate(trackDirection - 180, size / 2, size / 2);
		comboImage.drawBitmap(pinBitmap, (size - pinBitmap.getWidth()) / 2, (size - pinBitmap.getHeight()) / 2, null);
		// Restoring the canvas drops the rotation, so the photo is drawn upright whatever the
		// track direction.
		comboImage.restore();
		int pixelSize = (int) UiUtil.convertDpToPixel(DEFAULT_PHOTO_SIZE_IN_PIN, context);
		Bitmap scaledUserPhoto = Bitmap.createScaledBitmap(userPhotoBitmap, pixelSize, pixelSize, true);
		int iconX = size / 2 - scaledUserPhoto.getWidth() / 2;
		int iconY = size / 2 - scaledUserPhoto.getHeight() / 2;
		comboImage.drawBitmap(scaledUserPhoto, iconX, iconY, null);
		// The transparent colour marks empty space, so the crop keeps only the pin and photo.
		return cropBitmapToBoundingBox(resultBitmap, context.getResources().getColor(android.R.color.transparent));
	}
	
    /**
     * Finds how many rows and columns at each edge consist only of spaceColor, then returns the
     * sub-bitmap inside those margins. If every pixel equals spaceColor, all four margins stay 0
     * and the full bitmap is returned.
     */
    public static Bitmap cropBitmapToBoundingBox(Bitmap picToCrop, int spaceColor){
        int[] pixels = new int[picToCrop.getHeight() * picToCrop.getWidth()];
        int marginTop = 0;
        int marginBottom = 0;
        int marginLeft = 0;
        int marginRight = 0;
        picToCrop.getPixels(pixels, 0, picToCrop.getWidth(), 0, 0, picToCrop.getWidth(), picToCrop.getHeight());

        // Row-major scan; the row of the first non-space pixel is the top margin. For example,
        // with width 100, a first hit at index 250 gives a top margin of 2.
        for(int i = 0; i < pixels.length; i++){
                if(pixels[i] != spaceColor){
                        marginTop = i / picToCrop.getWidth();
                        break;
                }
        }
        // Scans column by column from the left, walking each column top to bottom in steps of the
        // width. The column of the first hit is the left margin.
        for(int i = 0; i < picToCrop.getWidth(); i++){
                for(int j = i; j < pixels.length; j += picToCrop.getWidth()){
                        if(pixels[j] != spaceColor){
                                marginLeft = j % picToCrop.getWidth();
                                // Setting i to the width ends the outer loop as well as the inner
                                // one.
                                i = picToCrop.getWidth();
                                break;
                        }
                }
        }
        for(int i = pixels.length-1; i >= 0; i--){
                if(pixels[i] != spaceColor){
                        // Counts rows below the last content pixel; for example, with length
                        // 10000, width 100 and last hit at 9749, (10000-1-9749)/100 = 2.
                        marginBottom = (pixels.length-1-i) / picToCrop.getWidth();
                        break;
                }
        }
        // Scans columns from the right, each walked bottom to top, starting at the last pixel,
        // which lies in the last column.
        for(int i = pixels.length-1; i >= 0; i--){
                for(int j = i; j >= 0; j -= picToCrop.getWidth()){
                        if(pixels[j] != spaceColor){
                                // Counts the empty columns to the right of the hit. For example,
                                // with width 100, a hit in column 97 gives 100 - 1 - 97 = 2.
                                marginRight = picToCrop.getWidth() - 1 - j % picToCrop.getWidth();
                                // i becomes 0 and the loop's decrement takes it to -1, ending the
                                // outer scan.
                                i = 0;
                                break;
                        }
                }
        }
        // Width and height shrink by the margins on both sides. For example, a 100x100 bitmap with
        // margins 10, 2, 5 and 3 becomes 88 wide and 92 tall.
        picToCrop = Bitmap.createBitmap(picToCrop, marginLeft, marginTop,
                        picToCrop.getWidth()-marginLeft-marginRight, picToCrop.getHeight()-marginTop-marginBottom);
        return picToCrop;        
    }

    /**
     * Returns null for a null Uri, a missing file, a null stream, or a decode that fails or
     * throws; these errors are swallowed rather than reported. Once the stream is opened, the
     * finally block closes it whether or not decoding succeeds.
     */
    public static Bitmap loadBitmap(Uri bitmapUri, ContentResolver contentResolver) {
    	Bitmap result = null;
    	if (bitmapUri != null) {
    		try {
    			InputStream is = contentResolver.openInputStream(bitmapUri);
    			if (is != null) {
    				try {
    					result = BitmapFactory.decodeStream(is);
    				} catch (Exception e) {
    					
    				} finally {
    					try {
    						is.close();
    					} catch (IOException e) {
    						
    					}
    				}
    			}
    		} catch (FileNotFoundException e1) {
    			
    		}    		
    	}
    	return result;
    }	
    
	/**
	 * Opens the system chooser for a plain-text ACTION_SEND with a fixed subject, titled with the
	 * send_message string.
	 */
	public static void shareText(Activity activity, String data) {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Мой Трекер");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, data);
		activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.send_message)));		
	}
	
	/**
	 * Same as the two-argument form, but the caller supplies the chooser title.
	 */
	public static void shareText(Activity activity, String data, String shareMessage) {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Мой Трекер");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, data);
		activity.startActivity(Intent.createChooser(shareIntent, shareMessage));		
	}	
	
}
