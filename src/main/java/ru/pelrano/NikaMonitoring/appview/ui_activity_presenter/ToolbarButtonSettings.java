/*
 * Keeps one shared registry of toolbar views, keyed by their resource ids, and switches those
 * views between preset screen layouts. The hosting code first stores the toolbar with
 * setToolbarActivity and registers each child view with addItemView. After that, the per-button
 * show/hide/get methods and the setToolbar... presets act on the registered views. Each preset
 * walks the whole map: it makes the listed ids visible and enabled, hides every other id, and
 * sometimes sets the title text. The layout methods at the end rebuild the size and margins of the
 * title and of its container from the display density and
 * UIConstantsVariables.TYPE_SCREEN_MOBILE_DEVICES.
 */
package ru.pelrano.NikaMonitoring.appview.ui_activity_presenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;

/**
 * Класс - синглтон для управления видимостью кнопок на панели инструментов, ее цветом, шириной.
 * */
public class ToolbarButtonSettings {

    /**
     * The single shared object. getInstance builds it on the first call and returns the same one
     * afterwards, so every caller reads and changes one map of toolbar views.
     */
    private static ToolbarButtonSettings instance = null;
    // Tool bar which (an object which is part) current activity
    private Toolbar toolbarActivity;

    /**
     * The close button found inside the search view. getViewSearchViewToolbar and
     * setOnCLickCloseButtonSearchView look it up again on every call and overwrite this field, so
     * it only holds the result of the latest lookup.
     */
    ImageView closeButtonImage = null;
    /**
     * Resource id of the search view's text field. setOnCLickCloseButtonSearchView resolves it by
     * name from the framework resources and keeps it here after the call returns.
     */
    int searchSrcTextId;
    int closeButtonId;
    /**
     * The text field found through searchSrcTextId. It is reassigned and emptied every time a
     * close listener is attached to the search view.
     */
    EditText searchEditText;

    // tool bar layout types
    public int mapFragment = 1;
    /**
     * These values, together with mapFragment (1), are what callers pass as _type to
     * setToolbarVehicleFragment and setToolbarHistoryFragment. Each of those methods compares
     * _type against these fields, so a value that matches none of its branches changes no view.
     */
    public int listVehicles = 2;
    public int vehicleDetails = 3;

    // Button for refresh information window.
    private ImageView ivRefreshInformationWindow = null;

    // Contains buttons on tool bar
    private HashMap<Integer,
            View> buttonsToolbar = null;

    /**
     * constructor
     * */
    private ToolbarButtonSettings() {
        // The map goes from view resource id (R.id constants) to view and starts empty. It is
        // filled only by addItemView, so any accessor below needs its id registered first.
        buttonsToolbar = new HashMap<>();
    }

    /**
     * Getter for singleton - object
     * */
    public static ToolbarButtonSettings getInstance() {
        // The object is created lazily on first use, and the constructor then sets up the empty
        // view map.
        if (instance == null) {
            instance = new ToolbarButtonSettings();
        }
        return instance;
    }

    /**
     * Set (update) current activity tool bar
     * */
    public void setToolbarActivity(Toolbar toolbarActivity) {
        // The toolbar is only stored. A later call replaces it, so show/hide act on whichever
        // toolbar was set last.
        this.toolbarActivity = toolbarActivity;
    }

    /**
     * Getter for current activity tool bar
     * */
    public Toolbar getToolbarActivity() {
        return this.toolbarActivity;
    }

    /**
     * Set tool bar visible true
     * */
    public void showToolBarActivity() {
        // The null check lets this run before any toolbar has been set. The per-button methods
        // further down have no such guard.
        if (toolbarActivity != null) {
            this.toolbarActivity.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set tool bar visible false (GONE)
     * */
    public void hideToolBarActivity() {
        // GONE takes the toolbar out of the layout entirely, so the space it used goes to the
        // content below it.
        if (toolbarActivity != null) {
            this.toolbarActivity.setVisibility(View.GONE);
        }
    }

    /**
     * Add new (or update)
     * */
    public void addItemView(Integer id, View buttonsToolbar) {
        // put replaces any earlier view stored under the same id. Registering the views of a newly
        // inflated layout therefore points every accessor and preset at the new views.
        this.buttonsToolbar.put(id, buttonsToolbar);
    }

    /**
     * Clear current values(map)
     * */
    public void clearMapView() {
        // After this, the get... methods return null, and the show/hide/set methods throw
        // NullPointerException until views are added again. The setToolbar... presets only do
        // nothing over an empty map.
        this.buttonsToolbar.clear();
    }


    // ------------------------- Button on tool bar manipulation ---------------------------------
    public TextView getTextViewTitleTextToolbar() {
        // The cast throws ClassCastException if the view registered under R.id.title is not a
        // TextView. getTVTitle returns this same view.
        return (TextView) buttonsToolbar.get(R.id.title);
    }

    /**
     * This, like each show/hide pair below, only looks up the id and changes visibility. The
     * view's enabled state and click listener stay as they were.
     */
    public void showTextViewTitleTextToolbar() {
        ((TextView)buttonsToolbar.get(R.id.title)).setVisibility(View.VISIBLE);
    }

    public void hideTextViewTitleTextToolbar() {
        ((TextView)buttonsToolbar.get(R.id.title)).setVisibility(View.GONE);
    }


    public void showBtnAddItemButton() {
        // HashMap.get returns null for an id that was never added, so this throws
        // NullPointerException unless btn_add_item was registered first.
        buttonsToolbar.get(R.id.btn_add_item).setVisibility(View.VISIBLE);
    }

    public void hideBtnAddItemButton() {
        buttonsToolbar.get(R.id.btn_add_item).setVisibility(View.GONE);
    }

    public View getViewBtnAddItemButton() {
        return buttonsToolbar.get(R.id.btn_add_item);
    }


    public void showBtnCompleteButton() {
        buttonsToolbar.get(R.id.btn_complete).setVisibility(View.VISIBLE);
    }

    public void hideBtnCompleteButton() {
        buttonsToolbar.get(R.id.btn_complete).setVisibility(View.GONE);
    }

    public View getViewBtnCompleteButton() {
        return buttonsToolbar.get(R.id.btn_complete);
    }

    /**
     * A view holds one click listener, so this replaces any listener set earlier on btn_complete.
     */
    public void setBtnCompletetButtonClick(View.OnClickListener onClickListener) {
        buttonsToolbar.get(R.id.btn_complete).setOnClickListener(onClickListener);
    }

    public void showMapRightButton() {
        // The same btn_map view is also driven by showRightMapButton, hideRightMapButton and
        // getViewRightMapButton further down, so both groups of methods change one registered
        // view.
        buttonsToolbar.get(R.id.btn_map).setVisibility(View.VISIBLE);
    }

    public void hideMapRightButton() {
        buttonsToolbar.get(R.id.btn_map).setVisibility(View.GONE);
    }

    public void setMapRightButtonClick(View.OnClickListener onClickListener) {
        buttonsToolbar.get(R.id.btn_map).setOnClickListener(onClickListener);
    }

    public View getViewMapRightButton() {
        return buttonsToolbar.get(R.id.btn_map);
    }

    public void showBtnBackLeftButton() {
        buttonsToolbar.get(R.id.btn_back).setVisibility(View.VISIBLE);
    }

    public void hideBtnBackLeftButton() {
        buttonsToolbar.get(R.id.btn_back).setVisibility(View.GONE);
    }

    public View getViewBtnBackLeftButton() {
        return buttonsToolbar.get(R.id.btn_back);
    }


    public void showBtnCloseOperationButton() {
        buttonsToolbar.get(R.id.btn_close_operation).setVisibility(View.VISIBLE);
    }

    public void hideBtnCloseOperationButton() {
        buttonsToolbar.get(R.id.btn_close_operation).setVisibility(View.GONE);
    }

    public View getViewBtnCloseOperationButton() {
        return buttonsToolbar.get(R.id.btn_close_operation);
    }

    /**
     * btn_hide_buttons has only this getter here. Its visibility is set by
     * setToolbarHistoryFragment, which shows it for each of its three types.
     */
    public View getViewBtnHidePeriodPanelnButton() {
        return buttonsToolbar.get(R.id.btn_hide_buttons);
    }

    public void showBtnMapFragmentFromButton() {
        buttonsToolbar.get(R.id.btn_map_fragment_from).setVisibility(View.VISIBLE);
    }

    public void hideBtnMapFragmentFromButton() {
        buttonsToolbar.get(R.id.btn_map_fragment_from).setVisibility(View.GONE);
    }

    public View getViewBtnMapFragmentFromButton() {
        return buttonsToolbar.get(R.id.btn_map_fragment_from);
    }


    public void showBtnListVehiclesFromButton() {
        buttonsToolbar.get(R.id.btn_list_vehicles_from).setVisibility(View.VISIBLE);
    }

    public void hideBtnListVehiclesFromButton() {
        buttonsToolbar.get(R.id.btn_list_vehicles_from).setVisibility(View.GONE);
    }

    public View getViewBtnListVehiclesFromButton() {
        return buttonsToolbar.get(R.id.btn_list_vehicles_from);
    }

    public void showBtnRefreshButton() {
        // btnRefreshCircleOn and btnRefreshCircleOff also act on this btn_refresh view. They add
        // enabled state and animation clearing to the plain visibility change done here.
        buttonsToolbar.get(R.id.btn_refresh).setVisibility(View.VISIBLE);
    }

    public void hideBtnRefreshButton() {
        buttonsToolbar.get(R.id.btn_refresh).setVisibility(View.GONE);
    }

    public View getViewBtnRefresButton() {
        return buttonsToolbar.get(R.id.btn_refresh);
    }



    public void showBtnRefreshButtonRightTab() {
        // btn_refresh_right is a separate id from btn_refresh, so these methods do not affect the
        // button handled by btnRefreshCircleOn/Off.
        buttonsToolbar.get(R.id.btn_refresh_right).setVisibility(View.VISIBLE);
    }

    public void hideBtnRefreshButtonRightTab() {
        buttonsToolbar.get(R.id.btn_refresh_right).setVisibility(View.GONE);
    }

    public ImageView getViewBtnRefreshButtonRightTab() {
        // The cast throws ClassCastException if the view under btn_refresh_right is not an
        // ImageView.
        return (ImageView)buttonsToolbar.get(R.id.btn_refresh_right);
    }

    public void showMainTheme() {
        buttonsToolbar.get(R.id.main_theme).setVisibility(View.VISIBLE);
    }

    public void hideMainTheme() {
        buttonsToolbar.get(R.id.main_theme).setVisibility(View.GONE);
    }

    public RelativeLayout getViewMainTheme() {
        // This returns the same main_theme view as getRLMainTheme. setTitleTextMargin and
        // setTitleTextSetCenter replace its layout params.
        return (RelativeLayout)buttonsToolbar.get(R.id.main_theme);
    }

    public void showMainThemeThemeSearch() {
        buttonsToolbar.get(R.id.main_theme_search).setVisibility(View.VISIBLE);
    }

    public void hideMainThemeThemeSearch() {
        buttonsToolbar.get(R.id.main_theme_search).setVisibility(View.GONE);
    }

    public View getViewMainThemeSearch() {
        return buttonsToolbar.get(R.id.main_theme_search);
    }

    public void showSearchViewToolbarButton() {
        // The sv_toolbar view is also fetched and restyled by getViewSearchViewToolbar. The
        // presets setToolbarVehicleListFragment, setToolbarAskAccessFragment and
        // setToolbarAddAccessFragment show it.
        buttonsToolbar.get(R.id.sv_toolbar).setVisibility(View.VISIBLE);
    }

    public void hideSearchViewToolbarButton() {
        buttonsToolbar.get(R.id.sv_toolbar).setVisibility(View.GONE);
    }


    public SearchView getViewSearchViewToolbar() {
        // The cast requires an android.widget.SearchView under sv_toolbar. Every call also
        // restyles that view's close button before returning it, so calling this repeatedly
        // repeats the restyling.
        SearchView sw = ((SearchView)buttonsToolbar.get(R.id.sv_toolbar));

        // Set icon for back button search view
        closeButtonImage = (ImageView) sw.findViewById(NikaApplication.getInstance().getApplicationContext().getResources()
                .getIdentifier("android:id/search_close_btn", null, null));
        // The close button was found with getIdentifier, using the framework's full resource name
        // and null type and package. Its icon is then replaced with the app's arrow_back drawable.
        closeButtonImage.setImageResource(R.drawable.arrow_back);

        // Height and width come from dimension resources, truncated to whole pixels. They are
        // written into the button's existing layout params object, which is not replaced.
        closeButtonImage.getLayoutParams().height = (int)NikaApplication.getInstance().getApplicationContext().getResources()
                .getDimension(R.dimen.searchView_height);
        closeButtonImage.getLayoutParams().width = (int)NikaApplication.getInstance().getApplicationContext().getResources()
                .getDimension(R.dimen.searchView_width);

        // This turns off the search view's submit button, so no submit button is shown next to the
        // query field.
        sw.setSubmitButtonEnabled(false);
        return sw;
    }

    public void setOnCLickCloseButtonSearchView(View.OnClickListener cls) {
        SearchView sw = (SearchView)buttonsToolbar.get(R.id.sv_toolbar);
        // The text field id is resolved by name from the framework resources each call and stored
        // in searchSrcTextId.
        searchSrcTextId = NikaApplication.getInstance().getApplicationContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        searchEditText = (EditText) sw.findViewById(searchSrcTextId);
        // The query is emptied before the listener is attached, so each call also resets the
        // search field.
        searchEditText.setText("");

        closeButtonImage = (ImageView) sw.findViewById(NikaApplication.getInstance().getApplicationContext().getResources()
                .getIdentifier("android:id/search_close_btn", null, null));
        // setOnClickListener replaces the click handling that SearchView had set on its close
        // button. Whatever the close button should do is then left to cls.
        closeButtonImage.setOnClickListener(cls);
    }


    public void showSearchButton() {
        buttonsToolbar.get(R.id.btn_search).setVisibility(View.VISIBLE);
    }

    public void hideSearchButton() {
        buttonsToolbar.get(R.id.btn_search).setVisibility(View.GONE);
    }

    public ImageView getSearchButton() {
        // The cast throws ClassCastException if btn_search is registered as a view other than
        // ImageView.
        return (ImageView)buttonsToolbar.get(R.id.btn_search);
    }


    public void showRightMapButton() {
        // This acts on the same btn_map id as showMapRightButton, so the two methods are
        // interchangeable.
        buttonsToolbar.get(R.id.btn_map).setVisibility(View.VISIBLE);
    }

    public void hideRightMapButton() {
        buttonsToolbar.get(R.id.btn_map).setVisibility(View.GONE);
    }

    public View getViewRightMapButton() {
        return buttonsToolbar.get(R.id.btn_map);
    }


    public void showBlockForRefreshButton() {
        // rl_block_refresh_btn is the container that setBtnRefreshSetRightBorder places against
        // the parent edge. setToolbarVehicleFragment shows it for listVehicles.
        buttonsToolbar.get(R.id.rl_block_refresh_btn).setVisibility(View.VISIBLE);
    }

    public void hideBlockForRefreshButton() {
        buttonsToolbar.get(R.id.rl_block_refresh_btn).setVisibility(View.GONE);
    }

    public RelativeLayout getViewBlockForRefreshButton() {
        return (RelativeLayout)buttonsToolbar.get(R.id.rl_block_refresh_btn);
    }

    /**
     * This returns the same view as getViewMainTheme, cast to RelativeLayout.
     */
    public RelativeLayout getRLMainTheme() {return (RelativeLayout) buttonsToolbar.get(R.id.main_theme);}

    /**
     * This returns the same view as getTextViewTitleTextToolbar.
     */
    public TextView getTVTitle() {return (TextView) buttonsToolbar.get(R.id.title);}

    // ------------------------------- Controlling visibility of button on tool bar --------------

    public void setToolbarGroupVehiclesFragment() {
        // This preset, like each one below, visits every registered entry. Listed ids become
        // VISIBLE and enabled, and all others become GONE, so the result does not depend on what
        // an earlier preset showed. Hidden views keep whatever enabled state they had.
        Iterator it = buttonsToolbar.entrySet().iterator();
        while (it.hasNext()) {
            // The iterator is raw, so each entry is cast back to HashMap.Entry<Integer, View>.
            // This holds because the map is declared with those types and filled only through
            // addItemView.
            HashMap.Entry<Integer, View> search = (HashMap.Entry)it.next();
            Integer key = search.getKey();
            View view = search.getValue();
            // key is an Integer and the R.id values are ints, so == unboxes key and compares the
            // values, not the object references.
            if (key == R.id.btn_back || key == R.id.title || key == R.id.main_theme) {
                view.setVisibility(View.VISIBLE);
                view.setEnabled(true);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This shows the search row (main_theme_search and sv_toolbar) together with menu_icon, title
     * and main_theme. An id such as menu_icon only has an effect if it was registered, since only
     * entries in the map are visited.
     */
    public void setToolbarVehicleListFragment() {
        Iterator it = buttonsToolbar.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry<Integer, View> search = (HashMap.Entry)it.next();
            Integer key = search.getKey();
            View view = search.getValue();
            if (key == R.id.menu_icon || key == R.id.title || key == R.id.main_theme || key == R.id.main_theme_search
                    || key == R.id.sv_toolbar) {
                view.setVisibility(View.VISIBLE);
                view.setEnabled(true);

            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * _type selects one of two sets. mapFragment (1) shows btn_map_fragment_from, and listVehicles
     * (2) shows btn_list_vehicles_from plus rl_block_refresh_btn. Any other value, vehicleDetails
     * (3) included, leaves every view unchanged.
     */
    public void setToolbarVehicleFragment(int _type) {
        Iterator it = buttonsToolbar.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry<Integer, View> search = (HashMap.Entry)it.next();
            Integer key = search.getKey();
            View view = search.getValue();
            // _type is checked again for every entry but never changes during the loop, so all
            // entries take the same branch.
            if (_type == mapFragment) {
                if (key == R.id.btn_map_fragment_from ||
                        key == R.id.title || key == R.id.main_theme) {
                    view.setVisibility(View.VISIBLE);
                    view.setEnabled(true);
                } else {
                    view.setVisibility(View.GONE);
                }

            } else if (_type == listVehicles) {
                if (key == R.id.btn_list_vehicles_from
                        || key == R.id.main_theme || key == R.id.title
                        || key == R.id.rl_block_refresh_btn) {
                    view.setVisibility(View.VISIBLE);
                    view.setEnabled(true);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }



    /**
     * This shows back, title, main_theme and complete, and sets the title to
     * title_fragment_where_sheduler_vehicle. setToolbarShedulerWhereVehicleFragment produces
     * exactly the same state.
     */
    public void setToolbarRightVehicleFragment2() {
        Iterator it = buttonsToolbar.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry<Integer, View> search = (HashMap.Entry)it.next();
            Integer key = search.getKey();
            View view = search.getValue();
            if (key == R.id.btn_back || key == R.id.title || key == R.id.main_theme
                    || key == R.id.btn_complete) {
                view.setVisibility(View.VISIBLE);
                view.setEnabled(true);
                // The title text is only written while the title entry is being visited. If
                // R.id.title is not registered, no text is set and nothing throws.
                if(key == R.id.title){
                    TextView textView = (TextView)view;
                    textView.setText(
                            NikaApplication.getInstance().getApplicationContext().getResources()
                                    .getString(R.string.title_fragment_where_sheduler_vehicle)
                    );
                }
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    public void setToolbarRightVehicleEditFragment2(){

    }

    /**
     * This matches setToolbarRightVehicleFragment2 except that btn_add_item replaces btn_complete
     * and the title comes from title_tracker_interval_list.
     */
    public void setToolbarTrackerIntervalListPageFragment(){
        Iterator it = buttonsToolbar.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry<Integer, View> search = (HashMap.Entry)it.next();
            Integer key = search.getKey();
            View view = search.getValue();
            if (key == R.id.btn_back || key == R.id.title || key == R.id.main_theme
                    || key == R.id.btn_add_item) {
                view.setVisibility(View.VISIBLE);
                view.setEnabled(true);
                if(key == R.id.title){
                    TextView textView = (TextView)view;
                    textView.setText(
                            NikaApplication.getInstance().getApplicationContext().getResources()
                                    .getString(R.string.title_tracker_interval_list)
                    );
                }
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * main_theme is not in this set, so it ends up GONE while the title stays visible with its
     * text set to an empty string.
     */
    public void setToolbarTrackerIntervalFragment() {
        Iterator it = buttonsToolbar.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry<Integer, View> search = (HashMap.Entry)it.next();
            Integer key = search.getKey();
            View view = search.getValue();
            if (key == R.id.btn_back || key == R.id.title || key == R.id.btn_complete) {
                view.setVisibility(View.VISIBLE);
                view.setEnabled(true);
                if(key == R.id.title){
                    TextView textView = (TextView)view;
                    textView.setText(
                            ""
                    );
                }
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This produces the same visible set and title string as setToolbarRightVehicleFragment2.
     */
    public void setToolbarShedulerWhereVehicleFragment() {
        Iterator it = buttonsToolbar.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry<Integer, View> search = (HashMap.Entry)it.next();
            Integer key = search.getKey();
            View view = search.getValue();
            if (key == R.id.btn_back || key == R.id.title || key == R.id.main_theme
                    || key == R.id.btn_complete) {
                view.setVisibility(View.VISIBLE);
                view.setEnabled(true);
                if(key == R.id.title){
                    TextView textView = (TextView)view;
                    textView.setText(
                            NikaApplication.getInstance().getApplicationContext().getResources()
                                    .getString(R.string.title_fragment_where_sheduler_vehicle)
                    );
                }
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This shows back, main_theme and title but leaves the title text alone. The title keeps
     * whatever an earlier preset or caller wrote there.
     */
    public void setToolbarCommandListFragment() {
        Iterator it = buttonsToolbar.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry<Integer, View> search = (HashMap.Entry)it.next();
            Integer key = search.getKey();
            View view = search.getValue();
            if (key == R.id.btn_back || key == R.id.main_theme || key == R.id.title){
                view.setVisibility(View.VISIBLE);
                view.setEnabled(true);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This is the same visible set as setToolbarCommandListFragment,
     * setToolbarGroupVehiclesFragment, setToolbarRuleNotificationListFragment,
     * setToolbarMtsNewVehicleFragment and setToolbarAskSendPhoneEmailFragment, none of which
     * changes the title text.
     */
    public void setToolbarEditVehicleFragment() {
        Iterator it = buttonsToolbar.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry<Integer, View> search = (HashMap.Entry) it.next();
            Integer key = search.getKey();
            View view = search.getValue();
            if (key == R.id.btn_back || key == R.id.main_theme || key == R.id.title) {
                view.setVisibility(View.VISIBLE);
                view.setEnabled(true);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This shows back, title and complete and empties the title. main_theme is not listed, so it
     * is hidden.
     */
    public void setToolbarAttributesFragment(){
        Iterator it = buttonsToolbar.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry<Integer, View> search = (HashMap.Entry)it.next();
            Integer key = search.getKey();
            View view = search.getValue();
            if (key == R.id.btn_back || key == R.id.title
                    || key == R.id.btn_complete){
                view.setVisibility(View.VISIBLE);
                view.setEnabled(true);
                if(key == R.id.title){
                    TextView textView = (TextView)view;
                    textView.setText(
                            ""
                    );

                }

            } else {
                view.setVisibility(View.GONE);
            }
        }

    }

    public void setToolbarEditAttributeFragment(){
    }

    public void setToolbarEditAttributeRButtonFragment(){
    }

    /**
     * btn_close_operation takes the place of btn_back here, next to complete and main_theme. The
     * title text is not changed.
     */
    public void setToolbarRuleNotificationFragment(){
        Iterator it = buttonsToolbar.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry<Integer, View> search = (HashMap.Entry)it.next();
            Integer key = search.getKey();
            View view = search.getValue();
            if (key == R.id.btn_close_operation || key == R.id.title
                    || key == R.id.btn_complete || key == R.id.main_theme){
                view.setVisibility(View.VISIBLE);
                view.setEnabled(true);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    public void setToolbarRuleNotificationListFragment(){
        Iterator it = buttonsToolbar.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry<Integer, View> search = (HashMap.Entry)it.next();
            Integer key = search.getKey();
            View view = search.getValue();
            if (key == R.id.btn_back || key == R.id.main_theme
                    || key == R.id.title){
                view.setVisibility(View.VISIBLE);
                view.setEnabled(true);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * R.id.map is a different id from btn_map, so this preset hides btn_map while showing the map
     * entry, if one is registered.
     */
    public void setToolbarGeozoneListRecyclerFragment() {
        Iterator it = buttonsToolbar.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry<Integer, View> search = (HashMap.Entry)it.next();
            Integer key = search.getKey();
            View view = search.getValue();
            if (key == R.id.menu_icon || key == R.id.main_theme || key == R.id.title
                    || key == R.id.map) {
                view.setVisibility(View.VISIBLE);
                view.setEnabled(true);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Neither title nor main_theme is in this set, so both are hidden. btn_list_vehicles_from
     * appears with the search row and btn_map.
     */
    public void setToolbarAskAccessFragment() {
        Iterator it = buttonsToolbar.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry<Integer, View> search = (HashMap.Entry)it.next();
            Integer key = search.getKey();
            View view = search.getValue();

            if (key == R.id.btn_list_vehicles_from || key == R.id.main_theme_search
                    || key == R.id.sv_toolbar || key == R.id.btn_map) {
                view.setVisibility(View.VISIBLE);
                view.setEnabled(true);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This is the same set as setToolbarAskAccessFragment, except that btn_back replaces
     * btn_list_vehicles_from.
     */
    public void setToolbarAddAccessFragment(){
        Iterator it = buttonsToolbar.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry<Integer, View> search = (HashMap.Entry)it.next();
            Integer key = search.getKey();
            View view = search.getValue();
            if (key == R.id.btn_back || key == R.id.main_theme_search
                    || key == R.id.sv_toolbar || key == R.id.btn_map) {
                view.setVisibility(View.VISIBLE);
                view.setEnabled(true);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This shows close_operation, title and complete and empties the title. main_theme is not
     * listed and ends up GONE.
     */
    public void setToolbarFragmentGoogleMapAddEditGeozone() {
        Iterator it = buttonsToolbar.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry<Integer, View> search = (HashMap.Entry)it.next();
            Integer key = search.getKey();
            View view = search.getValue();
            if (key == R.id.btn_close_operation || key == R.id.title
                    || key == R.id.btn_complete) {
                view.setVisibility(View.VISIBLE);
                view.setEnabled(true);
                if(key == R.id.title){
                    TextView textView = (TextView)view;
                    textView.setText(
                            ""
                    );
                }
            } else {
                view.setVisibility(View.GONE);
            }
        }


    }

    /**
     * This shows back, title, main_theme and complete without touching the title text.
     */
    public void setToolbarPasswordChangeFragment() {
        Iterator it = buttonsToolbar.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry<Integer, View> search = (HashMap.Entry)it.next();
            Integer key = search.getKey();
            View view = search.getValue();
            if (key == R.id.btn_back || key == R.id.title || key == R.id.main_theme
                   || key == R.id.btn_complete) {
                view.setVisibility(View.VISIBLE);
                view.setEnabled(true);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }



    /**
     * Both branches show menu_icon, main_theme, title and map and empty the title. They differ
     * only for menu_right_icon, which is shown and enabled when TYPE_SCREEN_MOBILE_DEVICES is 1
     * and set GONE for any other value.
     */
    public void setToolbarFragmentGoogleMap() {
        Iterator it = buttonsToolbar.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry<Integer, View> search = (HashMap.Entry)it.next();
            Integer key = search.getKey();
            View view = search.getValue();
            if (UIConstantsVariables.TYPE_SCREEN_MOBILE_DEVICES == 1) {
                if (key == R.id.menu_icon || key == R.id.main_theme || key == R.id.title
                    || key == R.id.map) {
                    view.setVisibility(View.VISIBLE);
                    view.setEnabled(true);
                    if (key == R.id.title) {
                        TextView textView = (TextView) view;
                        textView.setText("");
                    }
                } else if (key == R.id.menu_right_icon) {
                    view.setVisibility(View.VISIBLE);
                    view.setEnabled(true);
                } else {
                    view.setVisibility(View.GONE);
                }
            } else {
                if (key == R.id.menu_icon || key == R.id.main_theme || key == R.id.title
                        || key == R.id.map) {
                    view.setVisibility(View.VISIBLE);
                    view.setEnabled(true);
                    if (key == R.id.title) {
                        TextView textView = (TextView) view;
                        textView.setText("");
                    }
                } else if (key == R.id.menu_right_icon) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * This is the same visible set as setToolbarEditVehicleFragment, and the title text is left as
     * it was.
     */
    public void setToolbarMtsNewVehicleFragment() {
        Iterator it = buttonsToolbar.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry<Integer, View> search = (HashMap.Entry)it.next();
            Integer key = search.getKey();
            View view = search.getValue();
            if (key == R.id.btn_back || key == R.id.main_theme || key == R.id.title) {
                view.setVisibility(View.VISIBLE);
                view.setEnabled(true);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This shows menu_icon, title and main_theme and sets the title from screen_notification.
     */
    public void setToolbarNotificationPanelListFragment() {
        Iterator it = buttonsToolbar.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry<Integer, View> search = (HashMap.Entry)it.next();
            Integer key = search.getKey();
            View view = search.getValue();
            if (key == R.id.menu_icon  || key == R.id.title || key == R.id.main_theme) {
                view.setVisibility(View.VISIBLE);
                view.setEnabled(true);
                if(key == R.id.title){
                    TextView textView = (TextView)view;
                    textView.setText(
                            NikaApplication.getInstance().getApplicationContext().getResources()
                                    .getString(R.string.screen_notification)
                    );
                }
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This shows menu_icon, title, main_theme and btn_map with the screen_settings title.
     * setToolbarServiceFragment and setToolbarSupportFragment show the same four ids and differ
     * only in the title string.
     */
    public void setToolbarSettingFragment2() {
        Iterator it = buttonsToolbar.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry<Integer, View> search = (HashMap.Entry)it.next();
            Integer key = search.getKey();
            View view = search.getValue();
            if (key == R.id.menu_icon  || key == R.id.title
                    || key == R.id.main_theme || key == R.id.btn_map) {
                view.setVisibility(View.VISIBLE);
                view.setEnabled(true);
                if(key == R.id.title){
                    TextView textView = (TextView)view;
                    textView.setText(
                            NikaApplication.getInstance().getApplicationContext().getResources()
                                    .getString(R.string.screen_settings)
                    );
                }
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This is the back-button set with the title taken from screen_set_notification.
     */
    public void setToolbarSettingNotificationFragment() {
        Iterator it = buttonsToolbar.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry<Integer, View> search = (HashMap.Entry)it.next();
            Integer key = search.getKey();
            View view = search.getValue();
            if (key == R.id.btn_back  || key == R.id.title || key == R.id.main_theme) {
                view.setVisibility(View.VISIBLE);
                view.setEnabled(true);
                if(key == R.id.title){
                    TextView textView = (TextView)view;
                    textView.setText(
                            NikaApplication.getInstance().getApplicationContext().getResources()
                                    .getString(R.string.screen_set_notification)
                    );
                }
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This shows the same three ids as setToolbarEditVehicleFragment and leaves the title text
     * unchanged.
     */
    public void setToolbarAskSendPhoneEmailFragment() {
        Iterator it = buttonsToolbar.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry<Integer, View> search = (HashMap.Entry)it.next();
            Integer key = search.getKey();
            View view = search.getValue();
            if (key == R.id.btn_back  || key == R.id.title || key == R.id.main_theme) {
                view.setVisibility(View.VISIBLE);
                view.setEnabled(true);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    public void setToolbarLogFragment() {
    }

    /**
     * The visible set is the same as setToolbarSettingFragment2, with the title from
     * title_services_list.
     */
    public void setToolbarServiceFragment() {
        Iterator it = buttonsToolbar.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry<Integer, View> search = (HashMap.Entry)it.next();
            Integer key = search.getKey();
            View view = search.getValue();
            if (key == R.id.menu_icon  || key == R.id.title
                    || key == R.id.main_theme || key == R.id.btn_map) {
                view.setVisibility(View.VISIBLE);
                view.setEnabled(true);
                if(key == R.id.title){
                    TextView textView = (TextView)view;
                    textView.setText(
                            NikaApplication.getInstance().getApplicationContext().getResources()
                                    .getString(R.string.title_services_list)
                    );
                }
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The visible set is the same as setToolbarSettingFragment2, with the title from
     * screen_support.
     */
    public void setToolbarSupportFragment() {
        Iterator it = buttonsToolbar.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry<Integer, View> search = (HashMap.Entry)it.next();
            Integer key = search.getKey();
            View view = search.getValue();
            if (key == R.id.menu_icon  || key == R.id.title
                    || key == R.id.main_theme || key == R.id.btn_map) {
                view.setVisibility(View.VISIBLE);
                view.setEnabled(true);
                if(key == R.id.title){
                    TextView textView = (TextView)view;
                    textView.setText(
                            NikaApplication.getInstance().getApplicationContext().getResources()
                                    .getString(R.string.screen_support)
                    );
                }
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * main_theme, title and btn_hide_buttons are shown for all three types. Only the left-hand
     * button changes: btn_map_fragment_from for 1, btn_list_vehicles_from for 2 and btn_back for
     * 3. Any other _type leaves every view as it was.
     */
    public void setToolbarHistoryFragment(int _type) {
        Iterator it = buttonsToolbar.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry<Integer, View> search = (HashMap.Entry)it.next();
            Integer key = search.getKey();
            View view = search.getValue();
           if (_type == mapFragment) {
                if (key == R.id.btn_map_fragment_from ||
                        key == R.id.main_theme || key == R.id.title ||
                        key == R.id.btn_hide_buttons) {
                    view.setVisibility(View.VISIBLE);
                    view.setEnabled(true);
                } else {
                    view.setVisibility(View.GONE);
                }

            } else if (_type == listVehicles) {
                if (key == R.id.btn_list_vehicles_from ||
                        key == R.id.main_theme || key == R.id.title ||
                        key == R.id.btn_hide_buttons) {
                    view.setVisibility(View.VISIBLE);
                    view.setEnabled(true);
                }
                else {
                    view.setVisibility(View.GONE);
                }

            } else if (_type == vehicleDetails) {
                if (key == R.id.btn_back ||
                        key == R.id.main_theme || key == R.id.title ||
                        key == R.id.btn_hide_buttons) {
                    view.setVisibility(View.VISIBLE);
                    view.setEnabled(true);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * This makes btn_refresh visible and clickable again. It does not restart any animation that
     * btnRefreshCircleOff cleared, so a caller wanting motion has to start it separately.
     */
    public void btnRefreshCircleOn() {
        ((ImageView)buttonsToolbar.get(R.id.btn_refresh)).setVisibility(View.VISIBLE);
        ((ImageView)buttonsToolbar.get(R.id.btn_refresh)).setEnabled(true);
    }

    /**
     * INVISIBLE keeps the button's space in the layout, unlike the GONE used by the presets, so
     * neighbouring views do not shift. The button is also disabled, and any animation running on
     * it is cleared.
     */
    public void btnRefreshCircleOff() {
        ((ImageView)buttonsToolbar.get(R.id.btn_refresh)).setVisibility(View.INVISIBLE);
        ((ImageView)buttonsToolbar.get(R.id.btn_refresh)).setEnabled(false);
        ((ImageView)buttonsToolbar.get(R.id.btn_refresh)).clearAnimation();
    }

    /**
     * Установка расстояния от края до заголовка
     * */
    public void setMarginForTitle(int margin) {
        // density turns dp values into pixels. For example, at density 2.0 with margin 16,
        // marginPx is 32, and width is 300 (150 × 2) or 680 (340 × 2) depending on the flag.
        final float scale = NikaApplication.getInstance().getApplicationContext().getResources()
                .getDisplayMetrics().density;
        // the scaled margin is truncated to a whole number of pixels
        int marginPx = (int) (scale * margin);
        int defaultTextWidhMobilePhones = 150;
        int defaultTextWidhTablet = 340;
        int width;

        // The 340 width is chosen when TYPE_SCREEN_MOBILE_DEVICES is 1, and the 150 width for any
        // other value. This same choice is repeated in the three title layout methods below.
        if (UIConstantsVariables.TYPE_SCREEN_MOBILE_DEVICES == 1) {
            width = (int) (defaultTextWidhTablet * scale);
        } else {
            width = (int) (defaultTextWidhMobilePhones * scale);
        }

        // A new params object is built on each call. Rules set earlier by setDefaultTitleCentre,
        // such as horizontal centering, are dropped, and the title sits marginPx from the left
        // edge, centered vertically.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                width, RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(marginPx, 0, 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Every call makes the title background transparent, in addition to its layout change.
        getTextViewTitleTextToolbar().setBackgroundColor(Color.TRANSPARENT);
        getTextViewTitleTextToolbar().setLayoutParams(layoutParams);
    }
    /**
     * title text set default
     */
    public void setDefaultTitleCentre(){
        // This uses the same width choice as setMarginForTitle, but places the title at the
        // horizontal and vertical center with no margin.
        final float scale = NikaApplication.getInstance().getApplicationContext().getResources()
                .getDisplayMetrics().density;
        int defaultTextWidhMobilePhones = 150;
        int defaultTextWidhTablet = 340;
        int width;
        if (UIConstantsVariables.TYPE_SCREEN_MOBILE_DEVICES == 1) {
            width = (int) (defaultTextWidhTablet * scale);
        } else {
            width = (int) (defaultTextWidhMobilePhones * scale);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                width, RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Same transparent background as setMarginForTitle; both methods leave the title transparent.
        getTextViewTitleTextToolbar().setBackgroundColor(Color.TRANSPARENT);
        getTextViewTitleTextToolbar().setLayoutParams(layoutParams);
        // Gravity centers the text inside the fixed-width box, in addition to the box itself being
        // centered in its parent.
        getTextViewTitleTextToolbar().setGravity(Gravity.CENTER);
    }

    /**
     * Поместить подпись в центр с учетом отступа
     * */
    public void setTitleTextMargin(int margin) {
        // Unlike the two methods above, this moves the main_theme container, not the title, and
        // computes its left margin from the screen width.
        final float scale = NikaApplication.getInstance().getApplicationContext().getResources()
                .getDisplayMetrics().density;

        // get screen size
        Display display = ((WindowManager)NikaApplication.getInstance().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point outSize = new Point();
        // getSize fills outSize with the display size in pixels, the same unit as width and the
        // scaled margin used below.
        display.getSize(outSize);
        int screenWidth = outSize.x;

        int defaultTextWidhMobilePhones = 150;
        int defaultTextWidhTablet = 340;
        int width;

        if (UIConstantsVariables.TYPE_SCREEN_MOBILE_DEVICES == 1) {
            width = (int) (defaultTextWidhTablet * scale);
        } else {
            width = (int) (defaultTextWidhMobilePhones * scale);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                width, RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        // This places the box so its center sits margin dp left of the screen center. For example,
        // a screen 1080 px wide at density 2.0 with the flag not 1 gives width 300, and margin 20
        // gives 540 − 150 − 40 = 350 px. A large enough margin makes the result negative.
        int marginFromLeft = (int) ((screenWidth / 2) - (width / 2) - (margin * scale));
        layoutParams.setMargins(marginFromLeft, 0, 0, 0);

        // The new params replace main_theme's own params. The title only gets centered text
        // gravity and keeps its own layout params.
        getRLMainTheme().setLayoutParams(layoutParams);
        getTVTitle().setGravity(Gravity.CENTER);
    }

    /**
     * This replaces the left-margin placement of setTitleTextMargin by centering main_theme on
     * both axes, with the same density-based width and no margin.
     */
    public void setTitleTextSetCenter() {
        final float scale = NikaApplication.getInstance().getApplicationContext().getResources()
                .getDisplayMetrics().density;

        int defaultTextWidhMobilePhones = 150;
        int defaultTextWidhTablet = 340;
        int width;
        if (UIConstantsVariables.TYPE_SCREEN_MOBILE_DEVICES == 1) {
            width = (int) (defaultTextWidhTablet * scale);
        } else {
            width = (int) (defaultTextWidhMobilePhones * scale);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                width, RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        getRLMainTheme().setLayoutParams(layoutParams);
        getTVTitle().setGravity(Gravity.CENTER);
    }

    /**
     * The refresh block is rebuilt with wrap-content size, attached to the parent's end and right
     * edges, and kept 20 dp away from the end edge.
     */
    public void setBtnRefreshSetRightBorder() {
        final float scale = NikaApplication.getInstance().getApplicationContext().getResources()
                .getDisplayMetrics().density;

        // getViewBlockForRefreshButton returns null if rl_block_refresh_btn was not registered,
        // and the later setLayoutParams call would then throw NullPointerException.
        RelativeLayout rl = getViewBlockForRefreshButton();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The product is truncated, so density 2.625 gives 52 px.
        layoutParams.setMarginEnd((int) (scale * 20));
        rl.setLayoutParams(layoutParams);

    }

    /**
     * This button is held in its own field, outside the map, so clearMapView and the setToolbar...
     * presets never change it.
     */
    public void setButtonRefreshInformationWindow(ImageView btnRefreshInformationWindow) {
        this.ivRefreshInformationWindow = btnRefreshInformationWindow;
    }
    /**
     * This returns null until setButtonRefreshInformationWindow has been called, and afterwards
     * returns whatever was passed last.
     */
    public ImageView getButtonRefreshInformationWindow() {
        return this.ivRefreshInformationWindow;
    }

}
