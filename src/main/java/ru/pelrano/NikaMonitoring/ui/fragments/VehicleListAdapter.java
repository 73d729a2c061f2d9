/*
 * Cursor adapter for a vehicle list that mixes vehicle rows and section headers, told apart by the
 * cursor's "type" column. getItemViewType decides which layout newView inflates and which branch
 * bindView fills. Each vehicle row is built from a Vehicle read off the cursor. If the row is the
 * account's own vehicle and the device location is known, that location overrides the vehicle's
 * position. The row then shows the name, the elapsed time, an info button, an avatar and a "where"
 * button whose state follows the AskPosition command. The adapter owns a
 * CurrentUserPositionUpdater whose location updates trigger a rebind. Header rows cannot be
 * clicked.
 */
package ru.pelrano.NikaMonitoring.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.AppSettings;
import ru.pelrano.NikaMonitoring.ContactsManager;
import ru.pelrano.NikaMonitoring.CurrentUserPositionUpdater;
import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.NikaProvider;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.Cache;
import ru.pelrano.NikaMonitoring.models.Command;
import ru.pelrano.NikaMonitoring.models.DeviceContact;
import ru.pelrano.NikaMonitoring.models.Vehicle;
import ru.pelrano.NikaMonitoring.ui.UiUtil;
import ru.pelrano.NikaMonitoring.ui.util.IconUpdater;
import ru.pelrano.NikaMonitoring.util.Account;
import ru.pelrano.NikaMonitoring.util.DateHelper;
import ru.pelrano.NikaMonitoring.util.NetworkUtils;
import ru.pelrano.NikaMonitoring.util.Utils;

public class VehicleListAdapter extends CursorAdapter implements IconUpdater.IconListener {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Read once in the constructor, so a change of account needs a new adapter.
     */
    private int userVehicleId;
    /**
     * Set only when the own vehicle's row is bound. Until then, location updates do not rebind the
     * list.
     */
    private View mCurrentUserVehicleView;
    private Vehicle mCurrentUserVehicle;
    private CurrentUserPositionUpdater mCurrentUserPositionUpdater;
    private View.OnClickListener mButtonClickListener;

    private static final int ITEM_VIEW_TYPE = 0;
    private static final int SECTION_VIEW_TYPE = 1;

    public VehicleListAdapter(Context context, Cursor c, View.OnClickListener buttonClickListener) {
        // Passing false turns off automatic requery, so new data has to arrive as a new or changed
        // cursor.
        super(context, c, false);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mButtonClickListener = buttonClickListener;
        userVehicleId = Account.getVehicleId();

        mCurrentUserPositionUpdater = new CurrentUserPositionUpdater(mContext) {
            @Override
            protected void onLocationUpdated() {
                // Re-binds the list so the user's own vehicle row shows the new location; nothing is
                // re-bound until that row has been bound once.
                if (mCurrentUserVehicle != null && mCurrentUserVehicleView != null) {
                    VehicleListAdapter.this.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Exposes the updater so its owner can drive location updates.
     */
    CurrentUserPositionUpdater getLastPositionUpdater() {
        return mCurrentUserPositionUpdater;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view;

        // CursorAdapter moves the cursor to the row before calling newView and bindView.
        // getItemViewType moves it to the same position, so the cursor is left where it was.
        switch (getItemViewType(cursor.getPosition())) {
            case ITEM_VIEW_TYPE:
                view = mLayoutInflater.inflate(R.layout.vehicle_list_item, parent, false);
                break;
            case SECTION_VIEW_TYPE:
                view = mLayoutInflater.inflate(R.layout.section_list_item, parent, false);
                break;
            default:
                throw new IllegalStateException("Unexpected view type " + getItemViewType(cursor.getPosition()));
        }

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        switch (getItemViewType(cursor.getPosition())) {
            case ITEM_VIEW_TYPE:
                Vehicle vehicle = new Vehicle(cursor);

                // The null check guards the unboxing comparison. The override is applied only once
                // a device location exists.
                if (vehicle.id != null && vehicle.id == userVehicleId && mCurrentUserPositionUpdater.getLocation() != null) {
                    // Runs before updateVehicleView so that the row is rendered from the
                    // overridden vehicle.
                    updateVehiclePositionOfCurrentUserAccount(vehicle, view);
                }

                updateVehicleView(view, context, vehicle);
                break;
            case SECTION_VIEW_TYPE:
                TextView textView = (TextView) view.findViewById(R.id.section);
                String section_name = cursor.getString(cursor.getColumnIndex("section_name"));
                // A null or empty section name is shown as the localized "noname" text.
                if (section_name == null || section_name.isEmpty())
                    section_name = context.getString(R.string.noname);
                textView.setText(section_name);
                break;
        }
    }

    private void updateVehicleView(View view, Context context, Vehicle vehicle) {
        TextView titleTV = (TextView) view.findViewById(R.id.title);

        // Passing "" as the default makes a missing name detectable, so it can be replaced by the
        // platform's unknownName string.
        String name = vehicle.getName("");
        if ("".equals(name)) {
            name = mContext.getString(android.R.string.unknownName);
        }

        titleTV.setText(name);

        TextView subtitleTV = (TextView) view.findViewById(R.id.subtitle);
        subtitleTV.setText(DateHelper.formatTimeElapsed(vehicle.posDate));

        // When the elapsed-time formatter returns empty text, the row says the location is
        // undefined instead of showing a blank line.
        if (subtitleTV.getText().length() == 0) {
            subtitleTV.setText(context.getString(R.string.location_undefined));
        }

        View detailInfoButton = view.findViewById(R.id.info_button);
        // The vehicle id in the tag lets the shared click listener tell which vehicle's button was
        // pressed.
        detailInfoButton.setTag(vehicle.id);
        detailInfoButton.setOnClickListener(mButtonClickListener);
        detailInfoButton.setVisibility(View.VISIBLE);

        updateVehicleImageView(vehicle, view);
        updateWhereButtonView(vehicle, view, context);
    }

    private void updateWhereButtonView(final Vehicle vehicle, View view, final Context context) {
        View progressBar = view.findViewById(R.id.progress_bar);
        TextView whereButton = (TextView) view.findViewById(R.id.whereButton);

        // There are three states. If position can't be asked, both views are hidden. If it can be
        // asked but is not allowed, the button is greyed and explains why. Otherwise the button is
        // black and goes to the shared listener.
        if (!vehicle.canAskPosition()) {
            progressBar.setVisibility(View.INVISIBLE);
            whereButton.setVisibility(View.INVISIBLE);
        } else {
            checkCommandResult(vehicle, whereButton, progressBar);

            if (!vehicle.isAllowAskPosition()) {
                whereButton.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
                whereButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NetworkUtils.getInstance().isInternetAvailable()) {
                            UiUtil.showToastWithInternetConnectionProblem(mContext);
                        } else {
                            // Stores the selection before any alert appears.
                            AppSettings.setSelectedVehicleId(context, vehicle.id);

                            // The no-service message takes precedence over the disallowing reason.
                            // If neither applies, the tap shows nothing.
                            if (vehicle.isNoService()) {
                                Utils.createSimpleAlertBuilder(context,
                                        context.getString(R.string.message_istruction_activate_service)).show();
                            } else if (!vehicle.getDisallowingReasonText().isEmpty()) {
                                Utils.createSimpleAlertBuilder(context,
                                        vehicle.getDisallowingReasonText()).show();
                            }
                        }
                    }
                });
            } else {
                whereButton.setTextColor(context.getResources().getColor(android.R.color.black));
                whereButton.setOnClickListener(mButtonClickListener);
                whereButton.setTag(vehicle.id);
            }
        }
    }

    private void updateVehicleImageView(Vehicle vehicle, View view) {
        ImageView imageView = (ImageView) view.findViewById(R.id.image_view);

        // The alarm icon wins, then the contact photo, then the vehicle's own icon. The sensor
        // value is cut from double to int, so 0.5 counts as no alarm and 1.0 counts as an alarm.
        if (vehicle.getSensors() != null && vehicle.getSensors().containsKey("Alarm")
                && vehicle.getSensors().get("Alarm").getValue() != null
                && (int) (double) vehicle.getSensors().get("Alarm").getValue() != 0) {
            Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.alert);
            imageView.setImageBitmap(UiUtil.createCircleBitmap(mContext, icon));
        } else if (ContactsManager.getInstance().hasContact(vehicle.phone)
                && ContactsManager.getInstance().getContactByPhone(vehicle.phone).photoThumbnailUri != null) {
            DeviceContact contactInfo = ContactsManager.getInstance().getContactByPhone(vehicle.phone);
            // The thumbnail is decoded from the content resolver on the calling thread each time
            // the row is bound.
            Bitmap photo = UiUtil.loadBitmap(Uri.parse(contactInfo.photoThumbnailUri), mContext.getContentResolver());
            imageView.setImageBitmap(UiUtil.createCircleBitmap(mContext, photo));
        } else {
            Bitmap icon = vehicle.getVehicleIconBitmap(mContext.getResources());

            imageView.setImageBitmap(UiUtil.createCircleBitmap(mContext, icon));
        }
    }

    private void updateVehiclePositionOfCurrentUserAccount(Vehicle newVehicle, View view) {
        // Remembering the vehicle and its view is what onLocationUpdated uses to know the own row
        // has been bound.
        mCurrentUserVehicle = newVehicle;
        newVehicle.overrideLocation(mCurrentUserPositionUpdater.getLocation());
        mCurrentUserVehicleView = view;
    }

    private void checkCommandResult(Vehicle vehicle, View whereButton, View progressBar) {
        // Command status comes from two sources: the cached AskPosition entry and the vehicle's
        // own MLP position command.
        Command cachedCommand = Cache.getCommandFromCache(mContext.getContentResolver(), vehicle.id, "AskPosition");
        Command command = vehicle.getMlpPositionCommand(mContext);

        // && binds tighter than ||, so the row shows progress if either command exists and is not
        // Completed. For example, a cached Completed command with a null vehicle command falls
        // through to the last branch.
        if (cachedCommand != null && !cachedCommand.status.equals("Completed") || command != null && !command.status.equals("Completed")) {
            whereButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else if (cachedCommand != null && cachedCommand.status.equals("Completed") && command != null && command.status.equals("Completed")) {
            // Fires only when both commands are Completed. The cache row is then deleted, so the
            // next bind finds no cached command and the result is not shown twice.
            UiUtil.showWhereCommandResult(mContext, vehicle);
            whereButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);

            String[] id = {Command.getCommandCacheId(vehicle.id, "AskPosition")};
            NikaApplication.getInstance().getContentResolver().delete(NikaProvider.CACHE_CONTENT_ID_URI_BASE, "_id=?", id);
        } else {
            whereButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setSpecificMarkerIcon(Vehicle vehicle, Bitmap bitmap) {
    }

    @Override
    public void setDefaultMarkerIcon(Vehicle vehicle) {
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two constants 0 and 1, since getItemViewType may only return values below
        // this count.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // getItem moves the adapter's shared cursor to the given position, which is why newView
        // and bindView can read the current position.
        Cursor cur = (Cursor) getItem(position);
        String type = cur.getString(cur.getColumnIndex("type"));
        // Only the exact strings "_item" and "__section" are accepted. Any other value, including
        // null, throws.
        if ("_item".equals(type)) {
            return ITEM_VIEW_TYPE;
        } else if ("__section".equals(type)) {
            return SECTION_VIEW_TYPE;
        } else {
            throw new IllegalStateException("Unexpected item type" + type);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Section headers cannot be clicked or selected; only vehicle rows can.
        return getItemViewType(position) != SECTION_VIEW_TYPE;
    }
}
