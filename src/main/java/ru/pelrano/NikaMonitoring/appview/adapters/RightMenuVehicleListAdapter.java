/*
 * Binds a cursor of mixed rows into a sectioned vehicle list. The row's "type" column decides
 * whether a row is a vehicle row or a non-clickable section header, and newView, bindView and
 * isEnabled all route through getItemViewType. Vehicle rows become Vehicle objects and show a
 * name, the time elapsed since the last position, a circular icon and a refresh button. The
 * button's state depends on whether the vehicle is the current user and whether asking for its
 * position is possible and allowed. A click on the button centres the map on the vehicle, records
 * it as selected, notifies the host activity and checks the command result.
 */
package ru.pelrano.NikaMonitoring.appview.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.appview.ui.UI_Util_Interface;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.GeneralPresenter;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.MainMapActivityV4;
import ru.pelrano.NikaMonitoring.controller.CurrentUserPositionUpdater;
import ru.pelrano.NikaMonitoring.controller.util.DateHelper;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;

public class RightMenuVehicleListAdapter extends CursorAdapter {
    /**
     * These are the two values getItemViewType can return. They must stay within
     * 0..getViewTypeCount()-1 because the list recycles views by type index.
     */
    private static final int ITEM_VIEW_TYPE = 0;
    private static final int SECTION_VIEW_TYPE = 1;
    private Context mContext;
    Animation animationRefreshCircleItem = null;
    private LayoutInflater mLayoutInflater;
    private CurrentUserPositionUpdater mCurrentUserPositionUpdater;
    /**
     * The current user's vehicle and its row view are set together by
     * updateVehiclePositionOfCurrentUserAccount and read by the location callback. While the
     * vehicle is null, location updates are ignored.
     */
    private Vehicle mCurrentUserVehicle;
    private View mCurrentUserVehicleView;
    private int userVehicleId;


    /**
     * Host callback cast from the constructor's context. It stays null when the context does not
     * implement the interface, because the cast failure is swallowed.
     */
    callback_mlp_activity mainMapActivity;

    public RightMenuVehicleListAdapter(final Context context) {
        // Starts with no cursor and with automatic requery off. Rows appear only once a cursor is
        // supplied later.
        super(context, null, false);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        try {
            mainMapActivity = (callback_mlp_activity) context;
        } catch (Exception e) {
        }

        animationRefreshCircleItem = AnimationUtils.loadAnimation(context, R.anim.refresh_circle);
        // A location update only redraws the stored current-user row. The location itself is
        // applied to the vehicle through overrideLocation in
        // updateVehiclePositionOfCurrentUserAccount.
        mCurrentUserPositionUpdater = new CurrentUserPositionUpdater(mContext) {
            @Override
            protected void onLocationUpdated() {
                if (mCurrentUserVehicle == null) {
                    return;
                }

                if (mCurrentUserVehicleView != null) {
                    mCurrentUserVehicleView.invalidate();
                }
            }

            @Override
            public void onConnectionSuspended(int cause) {
                // ignored.
            }
        };
    }


    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        // The layout follows the type of the cursor's current row. An unknown type already throws
        // inside getItemViewType, so in practice the default branch is reached only if a new
        // constant is added without a layout.
        switch (getItemViewType(cursor.getPosition())) {
            case ITEM_VIEW_TYPE:
                return mLayoutInflater.inflate(R.layout.main_vehicle_list_item, parent, false);
            case SECTION_VIEW_TYPE:
                return mLayoutInflater.inflate(R.layout.main_section_list_item, parent, false);
            default:
                throw new IllegalStateException("Unexpected view type " + getItemViewType(cursor.getPosition()));
        }
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        switch (getItemViewType(cursor.getPosition())) {
            case ITEM_VIEW_TYPE:
                // Each bind builds a fresh Vehicle from the current cursor row, so the click
                // listener set below captures that snapshot rather than the moving cursor.
                updateVehicleView(view, context, new Vehicle(cursor));
                break;

            case SECTION_VIEW_TYPE:


                View section = view;
                TextView sectionItemView = (TextView) section.findViewById(R.id.section);
                if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
                    sectionItemView.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
                }
                // A null or empty section_name falls back to the noname string, e.g. "" shows
                // R.string.noname.
                String space = cursor.getString(cursor.getColumnIndex("section_name"));
                sectionItemView.setText((space == null || space.isEmpty()) ? context.getString(R.string.noname) : space);


                break;
        }
    }

    @Override
    public int getViewTypeCount() {
        // This count must match the number of distinct values getItemViewType returns,
        // ITEM_VIEW_TYPE and SECTION_VIEW_TYPE.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        // getItem moves the adapter's cursor to the given position and returns it. In newView and
        // bindView the position is the cursor's own, so the row does not change.
        Cursor cursor = (Cursor) getItem(position);
        String type = cursor.getString(cursor.getColumnIndex("type"));
        // Only the exact strings "_item" and "__section" are accepted. Any other value, including
        // a null column, throws.
        if ("_item".equals(type)) {
            return ITEM_VIEW_TYPE;
        } else if ("__section".equals(type)) {
            return SECTION_VIEW_TYPE;
        }
        throw new IllegalStateException("Unexpected item type" + type);
    }

    @Override
    public boolean isEnabled(int position) {
        // Section headers are reported as disabled, so they cannot be clicked or selected.
        return getItemViewType(position) != SECTION_VIEW_TYPE;
    }

    private void updateVehicleView(final View view, final Context context, final Vehicle vehicle) {
        final TextView labelView = (TextView) view.findViewById(R.id.title);
        // Uses an empty fallback name so that the next step can replace an empty label with the
        // platform unknownName string.
        final String label = vehicle.getName("");

        final ImageView whereButtonWhite = (ImageView) view.findViewById(R.id.whereButton_white);

        labelView.setText("".equals(label)?
                mContext.getString(android.R.string.unknownName) : label);

        final TextView subtitleView = (TextView) view.findViewById(R.id.subtitle);
        subtitleView.setText(DateHelper.formatTimeElapsed(vehicle.posDate));


        // When formatTimeElapsed produces empty text, location_undefined is shown instead.
        if (0 == subtitleView.getText().length()) {
            subtitleView.setText(context.getString(R.string.location_undefined));
        }

        // The button is hidden for the current user and for vehicles that cannot be asked for a
        // position. If asking is possible but not allowed, the button is shown disabled. Only when
        // it is both possible and allowed does it get the enabled icon and a click listener.
        if (whereButtonWhite != null) {
            if (vehicle.isCurrentUser){
                whereButtonWhite.setVisibility(View.GONE);
            }  else if (vehicle.canAskPosition()) {
                if (!vehicle.isAllowAskPosition() && vehicle.canAskPosition()) {
                    whereButtonWhite.setVisibility(View.VISIBLE);
                    whereButtonWhite.setImageResource(R.drawable.disabled_refresh);
                    // Clearing the animation stops a spin left on a recycled row from an earlier
                    // click.
                    whereButtonWhite.clearAnimation();
                    whereButtonWhite.setEnabled(false);
                } else if(vehicle.canAskPosition() && vehicle.isAllowAskPosition()) {
                    whereButtonWhite.setVisibility(View.VISIBLE);
                    whereButtonWhite.setImageResource(R.drawable.refresh_white);
                    whereButtonWhite.clearAnimation();
                    whereButtonWhite.setEnabled(true);

                    whereButtonWhite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            // The map is centred and the selected id stored only when the
                            // activity's map methods exist. The callback and the animation below
                            // run regardless.
                            if (context != null && vehicle != null && (MainMapActivityV4) context != null) {
                                if (((MainMapActivityV4) context).getMapMethods() != null) {
                                    ((MainMapActivityV4) context).getMapMethods().showSelectedVehicleOnMap(vehicle.id);
                                    GeneralPresenter.getInstanceGeneralPresenter().setSelectedVehicleId(vehicle.id);
                                }
                            }

                            mainMapActivity.onMlpPositionClickedByVehicle(vehicle, UIConstantsVariables.Callback_MainMapVehicleAdapterRightMenu);

                            // Starts spinning the button, then hands the same button to the result
                            // check for this vehicle.
                            UI_Util_Interface.startAnimationImageView(whereButtonWhite, context);
                            UI_Util_Interface.checkCommandResult(context, vehicle, whereButtonWhite);

                        }
                    });

                } else {
                    whereButtonWhite.setVisibility(View.VISIBLE);
                    whereButtonWhite.setImageResource(R.drawable.disabled_refresh);
                    whereButtonWhite.clearAnimation();
                    whereButtonWhite.setEnabled(false);
                }
            } else {
                whereButtonWhite.setVisibility(View.GONE);
            }
        }

        updateVehicleImageView(vehicle, view);
    }

    private void updateVehicleImageView(final Vehicle vehicle, final View view) {
        final ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
        // The icon is turned into a circular bitmap on every bind.
        imageView.setImageBitmap(UiUtil.createCircleBitmap(mContext, vehicle.icon));
    }

    /**
     * Remembers the current user's vehicle and row view for the location callback, and replaces
     * the vehicle's location with the updater's latest fix.
     */
    private void updateVehiclePositionOfCurrentUserAccount(Vehicle mCurrentUserVehicle, View mCurrentUserVehicleView) {
        this.mCurrentUserVehicle = mCurrentUserVehicle;
        mCurrentUserVehicle.overrideLocation(mCurrentUserPositionUpdater.getLocation());
        this.mCurrentUserVehicleView = mCurrentUserVehicleView;
    }


    /**
     * Implemented by the host activity. The second argument is a UIConstantsVariables code that
     * identifies this adapter as the caller.
     */
    public interface callback_mlp_activity {
        void onMlpPositionClickedByVehicle(Vehicle vehicle, int method);
    }


}
