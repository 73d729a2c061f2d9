/*
 * Abstract base activity for the main monitoring screen. It builds the toolbar, the left and right
 * drawers and the top message strip, binds the API service connection, and is the one
 * LoaderCallbacks host for its fragments. Fragments call the loaderStart_* methods, which restart
 * a loader by id. onCreateLoader builds that loader from the Bundle, and onLoadFinished sends the
 * result to a handler that writes it into the GeneralPresenter singleton for fragments to read.
 * Fragments share one container and are swapped by addFragment or addWithRemoveFragment, with
 * ToolbarButtonSettings set up again for each screen. onCreate wires the views in a set order,
 * onStart binds the service and registers the receiver, and onStop unbinds and starts a countdown
 * that closes the activity.
 */
package ru.pelrano.NikaMonitoring.appview.ui_activity_presenter;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.adapters.RightMenuVehicleListAdapter;
import ru.pelrano.NikaMonitoring.appview.menu.LeftSlideMenuAdapter;
import ru.pelrano.NikaMonitoring.appview.menu.LeftSlideMenuItem;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.appview.register.VariableApplication;
import ru.pelrano.NikaMonitoring.appview.struct_map.VehiclesOnlyLoader;
import ru.pelrano.NikaMonitoring.appview.ui.UI_Util_Interface;
import ru.pelrano.NikaMonitoring.appview.ui.fragments.StartTrackerDialogFragment;
import ru.pelrano.NikaMonitoring.appview.ui_activity.AlarmActivity;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_CommandVehicleMLP;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_MapMethods;
import ru.pelrano.NikaMonitoring.appview.ui_app_activity_fragment_rxjava.SetPasswordFragmentStandard;
import ru.pelrano.NikaMonitoring.appview.ui_app_activity_fragment_rxjava.SetPinCodeFragment;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.AddAccessFragment;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.CommandListFragment;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.EditVehicleFragment;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.FragmentGoogleMapV4;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.GeozoneListRecyclerFragment;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.GroupVehiclesFragment;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.HistoryMovingVehicleFragmentV02;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.NotificationPanelListFragment;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.RightVehicleEditFragment2;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.RuleNotificationFragment;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.RuleNotificationListFragment;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.ServicesFragment;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.SettingFragment2;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.SettingNotificationFragment;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.ShedulerWhereVehicleFragment;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.SupportFragment;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.TrackerIntervalFragment;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.TrackerIntervalListPageFragment;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.VehicleFragment;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.VehicleListFragment;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.database.DatabaseHelper;
import ru.pelrano.NikaMonitoring.controller.loader.AccessesVehicleEditLoader;
import ru.pelrano.NikaMonitoring.controller.loader.AccessesVehicleLoader;
import ru.pelrano.NikaMonitoring.controller.loader.AccessesibleVehicleLoader;
import ru.pelrano.NikaMonitoring.controller.loader.AddressLatLngLoader;
import ru.pelrano.NikaMonitoring.controller.loader.AddressLoader;
import ru.pelrano.NikaMonitoring.controller.loader.ArriveToPointsVehiclesLoader;
import ru.pelrano.NikaMonitoring.controller.loader.AsyncResult;
import ru.pelrano.NikaMonitoring.controller.loader.CommandListLoader;
import ru.pelrano.NikaMonitoring.controller.loader.DeleteAccessLoader;
import ru.pelrano.NikaMonitoring.controller.loader.DeleteRuleLoaderV4;
import ru.pelrano.NikaMonitoring.controller.loader.DeleteUserLoader;
import ru.pelrano.NikaMonitoring.controller.loader.FriendsLoader;
import ru.pelrano.NikaMonitoring.controller.loader.GeozoneAddFromDBLoader;
import ru.pelrano.NikaMonitoring.controller.loader.GeozoneDeleteFromDBLoader;
import ru.pelrano.NikaMonitoring.controller.loader.GeozoneFromDbLoader;
import ru.pelrano.NikaMonitoring.controller.loader.GeozoneLoader;
import ru.pelrano.NikaMonitoring.controller.loader.GroupOfVehiclesActionAddVehicleToGroupLoader;
import ru.pelrano.NikaMonitoring.controller.loader.GroupOfVehiclesActionRemoveVehicleFromGroupLoader;
import ru.pelrano.NikaMonitoring.controller.loader.GroupOfVehiclesLoader;
import ru.pelrano.NikaMonitoring.controller.loader.HistorySensorMovingVehicleLoader;
import ru.pelrano.NikaMonitoring.controller.loader.PasswordLoader;
import ru.pelrano.NikaMonitoring.controller.loader.SchedulerWhereVehicleLoader;
import ru.pelrano.NikaMonitoring.controller.loader.SetRuleLoaderV4;
import ru.pelrano.NikaMonitoring.controller.managers.ContactsManager;
import ru.pelrano.NikaMonitoring.controller.provider.NikaProvider;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiServiceConnection;
import ru.pelrano.NikaMonitoring.controller.tracker.LocationServicesCustom;
import ru.pelrano.NikaMonitoring.controller.tracker.TrackerServiceCollectDataV2;
import ru.pelrano.NikaMonitoring.controller.tracker.TrackerServiceV2;
import ru.pelrano.NikaMonitoring.controller.tracker.TrackerSettings;
import ru.pelrano.NikaMonitoring.controller.tracker.models.ApiMessages;
import ru.pelrano.NikaMonitoring.controller.tracker.models.ServerManager;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.controller.util.NetworkUtils;
import ru.pelrano.NikaMonitoring.controller.util.Utils;
import ru.pelrano.NikaMonitoring.model.model_db.Cache;
import ru.pelrano.NikaMonitoring.model.model_db.Geozone;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;
import ru.pelrano.NikaMonitoring.model.models.ArriveToPointsVehicles;
import ru.pelrano.NikaMonitoring.model.models.Command;
import ru.pelrano.NikaMonitoring.model.models.HistorySensorMovingVehicle;
import ru.pelrano.NikaMonitoring.model.models.OrderPointVehicleClose;
import ru.pelrano.NikaMonitoring.model.models.SchedulerWhereVehicleRepeatEveryTimeJsonParser;

/**
 * Subclasses must supply getLayoutId and the four abstract finish handlers (vehicles table,
 * tracker logs, set password, set rule). The activity passes itself as the callback for every
 * loader it restarts, so each loader id must be handled in both onCreateLoader and onLoadFinished.
 */
public abstract class BaseActivity extends AppCompatActivity
        implements I_CommandVehicleMLP, I_ManageApiConnectionFromFragment, StartTrackerDialogFragment.StartTrackerListener,
        LoaderManager.LoaderCallbacks, SearchView.OnQueryTextListener,
        NetworkUtils.InternetObserver, I_Show_InformationBlock, View.OnClickListener, I_CreateLoaders,
        I_Vehicle_Work_Activity, DrawerLayout.DrawerListener, I_ManageToolbarActivity, I_CallAppFragments, RightMenuVehicleListAdapter.callback_mlp_activity {

    /**
     * onCreate requests all four permissions in one call with
     * UIConstantsVariables.REQUEST_MULTI_PERMISSION. Code that reads contacts still checks the
     * permission through ContactsManager before each use, so it never relies on this request
     * having been granted.
     */
    private static String[] PERMISSIONS_NECESSARY = {

            Manifest.permission.READ_CONTACTS,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.INTERNET};

    /**
     * Filled by constructMenuItemList and passed to createdLeftViewMenu. The list order is the
     * order shown in the drawer, and each item's id record selects the action on click.
     */
    protected ArrayList<LeftSlideMenuItem> arrayItem;

    /**
     * Stays -1 until setMapSource runs. setMapSource then stores whatever value it was given, even
     * one that produces no fragment.
     */
    protected int TypeMap = -1;

    protected boolean needUpdateAddress = false;
    /**
     * Set to this in onCreate. The close countdown built by timeDown calls finish through this
     * reference, and it skips the call while the field is still null.
     */
    protected Activity activity;
    protected ProgressBar pbWaitingMessageStringRed;
    protected LinearLayout llMessageString;
    protected FragmentManager fragmentManager;
    protected FragmentTransaction fragmentTransaction;

    /**
     * The scheduler fields hold the values read from the Bundle of the most recent scheduler get,
     * save or delete loader. onCreateLoader overwrites them on every such request.
     */
    private String str_id = null;
    private String str_typeVehicle = null;
    ShedulerWhereVehicleFragment.TypeScheduler typeScheduler = null;
    String str_json_sheduler = null;
    /**
     * These fields hold the arguments of the latest vehicle rights set or delete request.
     * onCreateLoader writes them and passes them to AccessesVehicleEditLoader.
     */
    String vehicleIdBundle = null;
    String operatorIdBundle = null;
    String rightBundle = null;
    String allowedBundle = null;
    String requestMessageIdBundle = null;

    /**
     * Countdown length in milliseconds, used by timeDown: 60000 ms with a 1000 ms tick means the
     * activity finishes 60 s after onStop unless onStart or onDestroy cancels the timer first.
     */
    protected int perioTime = 60000;
    protected CountDownTimer countDownTimer;
    /**
     * Two expiry timers that clear the close-to-point results in GeneralPresenter. Each timer is
     * cancelled and replaced every time a new result arrives, so at most one expiry per slot is
     * pending.
     */
    protected CountDownTimer countDownTimerOrderPointCloseVehicle = null;
    protected CountDownTimer countDownTimerOrderPointCloseGeozone = null;

    /**
     * Created lazily by getApiServiceConnection, which onStart calls. Methods such as
     * loadRulesFromServer, sendCommandToServer and refreshGeozone use this field directly, so they
     * need onStart to have run at least once.
     */
    protected ApiServiceConnection mApiServiceConnection;
    /**
     * Holds the registration task started by registerTracker. onResume cancels it if it is still
     * running.
     */
    private AsyncTask<Void, Void, ServerManager.ConnectionException> mRegisterTrackerAsyncTask;
    protected Toolbar toolbar;
    protected ImageView btnMenuHunburger;
    protected DrawerLayout drawerLayout;
    protected ImageView btnRightMenu;
    protected ListView leftMenuItems;
    protected ListView listRightMenu;
    protected TextView tvNameUser;
    protected NavigationView mleftNavigationView; //левое навигационное меню
    protected NavigationView mrightNavigationView; //правое навигационное меню
    protected Animation animationRefreshCircle = null; //анимация обновления позиции объекта
    protected TextView tvStringMessage;
    protected LinearLayout llRightMenu; //правое меню целиком
    protected LinearLayout llRightSecindMenu;
    protected ImageView btnBack;
    protected ImageView btnCloseOperation;
    protected ImageView btnMapFragmentFrom;
    protected ImageView btnListVehiclesFrom;
    protected ImageView btnRefreshCircle;
    protected ImageView btnSearch;
    protected ImageView btnHideButtons;
    protected ImageView btnMap;
    /**
     * Created only in onStart, and only when TYPE_SCREEN_MOBILE_DEVICES is 1.
     * finishLoadersVehiclesMainMap and onLoaderReset call into it, so they depend on that branch
     * having run.
     */
    private RightMenuVehicleListAdapter rightMenuVehicleListAdapter;
    protected TextView title;
    protected ImageView btnComplete;
    protected ImageView btnAddItem;
    protected SearchView searchViewRightMenu; //правое меню
    protected LinearLayout llMainThemeSearch;
    protected SearchView svToolbar;
    ImageView btnRefershRight;
    RelativeLayout rlBlockRefreshBtn;
    RelativeLayout rlMainTheme;
    protected ImageView imgMenuMe;
    RelativeLayout rlMainMapToolbar;

    /**
     * Registered in onStart by createRecieverMessageException and unregistered in onStop. A new
     * receiver object is built on each onStart.
     */
    private BroadcastReceiver recieverMessageException;

    protected Fragment reservedMapFragment;
    protected Fragment reservedVehicleListFragment;

    /**
     * If Account reports no sign-in, stored settings are signed out and finish is requested.
     * finish does not return early, so the rest of onCreate still runs after this call.
     */
    protected void checkIsSignIn() {
        if (!Account.isSignIn()) {
            AppSettings.signOut(this);
            finish();
        }
    }

    /**
     * Cases 0, 1 and 2 each return a new FragmentGoogleMapV4. Any other value, such as 5, returns
     * null, but TypeMap is still set to 5 first. The method is synchronized, so concurrent callers
     * see TypeMap and the returned fragment match.
     */
    public synchronized Fragment setMapSource(int typeMap) {

        Fragment fragment =  null;

        TypeMap = typeMap;

        switch (typeMap) {
            case 0:
                fragment = new FragmentGoogleMapV4();
                break;
            case 1:
                fragment = new FragmentGoogleMapV4();
                break;
            case 2:
                fragment = new FragmentGoogleMapV4();
                break;
        }

        return fragment;
    }

    /**
     * Applies the regular font to the title, user name and message text only when
     * FontManagerCustom has loaded the bold font. It reads views found by setToolbarBlock,
     * setMenuLeftRight and setMessageInformationBlock, which is why onCreate calls it after those
     * three.
     */
    protected void setTypeCustom() {
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            title.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvNameUser.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvStringMessage.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }
    }

    //информационная строка сообщений
    protected void setMessageInformationBlock() {
        // These three views must exist in the layout from getLayoutId. Every showMessage*,
        // hideMessage and hideMessageWindow call writes to them.
        llMessageString = (LinearLayout) findViewById(R.id.ll_message_string);
        pbWaitingMessageStringRed = (ProgressBar) findViewById(R.id.progress_bar_waiting_message_string_red);
        tvStringMessage = (TextView) findViewById(R.id.tv_string_message);
    }

    protected void setToolbarBlock() {
        // The toolbar becomes the support action bar and its built-in title is blanked, so only
        // the custom title TextView shows text.
        toolbar = (Toolbar) findViewById(R.id.toolbar_activity_main_v4);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");

        //animation
        animationRefreshCircle =
                AnimationUtils.loadAnimation(this, R.anim.refresh_circle);

        title = (TextView) findViewById(R.id.title);
        title.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        btnMenuHunburger = (ImageView) findViewById(R.id.menu_icon);

        btnCloseOperation = (ImageView) findViewById(R.id.btn_close_operation);

        btnBack = (ImageView) findViewById(R.id.btn_back);
        btnMapFragmentFrom = (ImageView) findViewById(R.id.btn_map_fragment_from);
        btnListVehiclesFrom = (ImageView) findViewById(R.id.btn_list_vehicles_from);

        btnRefreshCircle = (ImageView) findViewById(R.id.btn_refresh);
        btnRightMenu = (ImageView) findViewById(R.id.menu_right_icon);
        btnSearch = (ImageView) findViewById(R.id.btn_search);
        btnMap = (ImageView) findViewById(R.id.btn_map);
        btnHideButtons = (ImageView) findViewById(R.id.btn_hide_buttons);
        btnComplete = (ImageView) findViewById(R.id.btn_complete);
        btnAddItem = (ImageView) findViewById(R.id.btn_add_item);
        llMainThemeSearch = (LinearLayout)  findViewById(R.id.main_theme_search);
        svToolbar = (SearchView) findViewById(R.id.sv_toolbar);
        btnRefershRight = (ImageView) findViewById(R.id.btn_refresh_right);
        rlBlockRefreshBtn = (RelativeLayout) findViewById(R.id.rl_block_refresh_btn);
        rlMainTheme = (RelativeLayout) findViewById(R.id.main_theme);

        ToolbarButtonSettings.getInstance().setToolbarActivity(toolbar);


        ToolbarButtonSettings.getInstance().addItemView(R.id.rl_block_refresh_btn, rlBlockRefreshBtn);
        ToolbarButtonSettings.getInstance().addItemView(R.id.main_theme, rlMainTheme);
        ToolbarButtonSettings.getInstance().addItemView(R.id.menu_icon, btnMenuHunburger);
        ToolbarButtonSettings.getInstance().addItemView(R.id.btn_close_operation, btnCloseOperation);

        ToolbarButtonSettings.getInstance().addItemView(R.id.btn_back, btnBack);
        ToolbarButtonSettings.getInstance().addItemView(R.id.btn_refresh, btnRefreshCircle);
        ToolbarButtonSettings.getInstance().addItemView(R.id.menu_right_icon, btnRightMenu);
        ToolbarButtonSettings.getInstance().addItemView(R.id.btn_search, btnSearch);
        ToolbarButtonSettings.getInstance().addItemView(R.id.btn_map, btnMap);
        ToolbarButtonSettings.getInstance().addItemView(R.id.btn_hide_buttons, btnHideButtons);
        ToolbarButtonSettings.getInstance().addItemView(R.id.btn_complete, btnComplete);
        ToolbarButtonSettings.getInstance().addItemView(R.id.title, title);
        ToolbarButtonSettings.getInstance().addItemView(R.id.main_theme_search, llMainThemeSearch);
        ToolbarButtonSettings.getInstance().addItemView(R.id.sv_toolbar, svToolbar);
        ToolbarButtonSettings.getInstance().addItemView(R.id.btn_add_item, btnAddItem);
        ToolbarButtonSettings.getInstance().addItemView(R.id.btn_map_fragment_from, btnMapFragmentFrom);
        ToolbarButtonSettings.getInstance().addItemView(R.id.btn_list_vehicles_from, btnListVehiclesFrom);
        ToolbarButtonSettings.getInstance().addItemView(R.id.btn_refresh_right, btnRefershRight);

        // The same bold-font check as setTypeCustom guards applying the regular font to the title
        // view held by ToolbarButtonSettings.
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            ToolbarButtonSettings.getInstance().getTextViewTitleTextToolbar().setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }


        //слушатели на кнопки
        btnMenuHunburger.setOnClickListener(this);

        btnRightMenu.setOnClickListener(this);

    }

    protected void setMenuLeftRight() {
        leftMenuItems = (ListView) findViewById(R.id.left_menu_items);
        mleftNavigationView = (NavigationView)  findViewById(R.id.nav_view_left);
        // drawerLayout is used by onClick, onBackPressed and the left menu item clicks, so this
        // lookup must come before any of them can fire.
        drawerLayout = (DrawerLayout)  findViewById(R.id.drawer_layout);
        tvNameUser = (TextView)  findViewById(R.id.tv_name_user);
        imgMenuMe = (ImageView) findViewById(R.id.img_menu_me);
        mrightNavigationView = (NavigationView)  findViewById(R.id.nav_view_right);
        listRightMenu = (ListView)  findViewById(R.id.right_sliding_main_menu_listview);
        llRightMenu = (LinearLayout)  findViewById(R.id.ll_right_menu);
        llRightSecindMenu = (LinearLayout) findViewById(R.id.ll_contain_for_searchview);

    }

    /**
     * Пункты левого меню: id записи, видимость, имя рисунка и ключ строки
     */
    protected void constructMenuItemList() {
        // Builds eight items in drawer order. Only the map item has show flag 0; the rest have 1.
        // The image and name fields are string keys given to LeftSlideMenuAdapter, and the id
        // record is the value createdLeftViewMenu switches on.
        arrayItem = new ArrayList<>();
        LeftSlideMenuItem lsmItem = new LeftSlideMenuItem();
        lsmItem.setId_record(UIConstantsVariables.LOCAL_LMMI_MAP);
        lsmItem.setShow_item_menu(0);
        lsmItem.setImage_refer_item_menu("mapwhite");
        lsmItem.setName_item_menu("lmmi_map");
        arrayItem.add(lsmItem);

        LeftSlideMenuItem lsmItem2 = new LeftSlideMenuItem();
        lsmItem2.setId_record(UIConstantsVariables.LOCAL_LMMI_VEHICLES);
        lsmItem2.setShow_item_menu(1);
        lsmItem2.setImage_refer_item_menu("objectsinv");
        lsmItem2.setName_item_menu("lmmi_vehicles");
        arrayItem.add(lsmItem2);

        LeftSlideMenuItem lsmItem3 = new LeftSlideMenuItem();
        lsmItem3.setId_record(UIConstantsVariables.LOCAL_LMMI_NOTIFICATION);
        lsmItem3.setShow_item_menu(1);
        lsmItem3.setImage_refer_item_menu("bell_white");
        lsmItem3.setName_item_menu("lmmi_notification");
        arrayItem.add(lsmItem3);

        LeftSlideMenuItem lsmItem4 = new LeftSlideMenuItem();
        lsmItem4.setId_record(UIConstantsVariables.LOCAL_LMMI_GEOZONES);
        lsmItem4.setShow_item_menu(1);
        lsmItem4.setImage_refer_item_menu("geozones_menu");
        lsmItem4.setName_item_menu("lmmi_geozones");
        arrayItem.add(lsmItem4);

        LeftSlideMenuItem lsmItem5 = new LeftSlideMenuItem();
        lsmItem5.setId_record(UIConstantsVariables.LOCAL_LMMI_SERVICES);
        lsmItem5.setShow_item_menu(1);
        lsmItem5.setImage_refer_item_menu("walletinv");
        lsmItem5.setName_item_menu("lmmi_services");
        arrayItem.add(lsmItem5);

        LeftSlideMenuItem lsmItem6 = new LeftSlideMenuItem();
        lsmItem6.setId_record(UIConstantsVariables.LOCAL_LMMI_SETTING);
        lsmItem6.setShow_item_menu(1);
        lsmItem6.setImage_refer_item_menu("settingsinv");
        lsmItem6.setName_item_menu("lmmi_settings");
        arrayItem.add(lsmItem6);

        LeftSlideMenuItem lsmItem7 = new LeftSlideMenuItem();
        lsmItem7.setId_record(UIConstantsVariables.LOCAL_LMMI_SUPPORT);
        lsmItem7.setShow_item_menu(1);
        lsmItem7.setImage_refer_item_menu("sendinv");
        lsmItem7.setName_item_menu("lmmi_support");
        arrayItem.add(lsmItem7);

        LeftSlideMenuItem lsmItem8 = new LeftSlideMenuItem();
        lsmItem8.setId_record(UIConstantsVariables.LOCAL_LMMI_SOS);
        lsmItem8.setShow_item_menu(1);
        lsmItem8.setImage_refer_item_menu("sos_circle");
        lsmItem8.setName_item_menu("lmmi_sos");
        arrayItem.add(lsmItem8);

    }

    /**
     * адаптер и слушатель для левого меню
     */
    protected void createdLeftViewMenu(final ArrayList<LeftSlideMenuItem> currentArrayItem) {

        // The adapter gets the application context and the list passed in, not necessarily the
        // arrayItem field.
        LeftSlideMenuAdapter arrayAdapter = new LeftSlideMenuAdapter(getApplicationContext(),
                currentArrayItem);
        leftMenuItems.setAdapter(arrayAdapter);
        leftMenuItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long idlong) {
                // The action is chosen by the item's id record, not by its position, so reordering
                // constructMenuItemList changes only the layout. Every entry except SOS opens its
                // screen with a null Bundle and closes the left drawer. SOS starts AlarmActivity
                // and leaves the drawer open.
                int id = currentArrayItem.get(position).getId_record();
                switch (id) {
                    case UIConstantsVariables.LOCAL_LMMI_MAP://открыть карту
                        callOpenMapFragment(null);
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        break;
                    case UIConstantsVariables.LOCAL_LMMI_VEHICLES://транспорт
                        callOpenVehicleListFragment(null);
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        break;
                    case UIConstantsVariables.LOCAL_LMMI_GEOZONES://геозоны
                        callOpenGeozoneListRecyclerFragment(null);
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        break;
                    case UIConstantsVariables.LOCAL_LMMI_NOTIFICATION://уведомления
                        callOpenNotificationPanelListFragment(null);
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        break;
                    case UIConstantsVariables.LOCAL_LMMI_SERVICES://сервисы
                        callOpenServicesFragment(null);
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        break;
                    case UIConstantsVariables.LOCAL_LMMI_SETTING://settings
                        callOpenSettingFragment2(null);
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        break;
                    case UIConstantsVariables.LOCAL_LMMI_SUPPORT://support
                        callOpenSupportFragment(null);
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        break;
                    case UIConstantsVariables.LOCAL_LMMI_SOS://sos
                        callOpenAlarmActivity();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * показать свой объект ME
     */
    protected void showObjectMe() {
        // The default name and placeholder image are set before anything is read. Without contact
        // permission, or without a profile row, the drawer header still shows these defaults.
        String default_me = getResources().getString(R.string.default_me);

        // The photo stream is opened through the application context's ContentResolver, while the
        // profile query below uses the activity's resolver.
        ContentResolver cr = NikaApplication.getInstance().getApplicationContext().getContentResolver();
        tvNameUser.setText(default_me);
        imgMenuMe.setImageDrawable(getResources().getDrawable(R.drawable.placeholder_i));

        if (ContactsManager.getInstance().checkPermissionToContact()) {
            String numberProjection[] = new String[]{
                    ContactsContract.Profile._ID,
                    ContactsContract.Profile.DISPLAY_NAME_PRIMARY,
                    ContactsContract.Profile.DISPLAY_NAME,
                    ContactsContract.Profile.LOOKUP_KEY,
                    ContactsContract.Profile.PHOTO_THUMBNAIL_URI,
                    ContactsContract.Profile.PHOTO_URI,
                    ContactsContract.Profile.PHOTO_ID
            };

            // Reads the device owner's profile row. The query can return null, which the
            // moveToNext check and the close at the end both handle.
            Cursor phoneContactCursor = getContentResolver().query(ContactsContract.Profile.CONTENT_URI, numberProjection, null, null, null);
            if (phoneContactCursor != null && phoneContactCursor.moveToNext()) {
                // The first moveToNext already placed the cursor on the first row; moveToFirst
                // keeps reading from that row. The cursor is closed after this block in every case.
                phoneContactCursor.moveToFirst();

                String photoPhoneStr = phoneContactCursor.getString(phoneContactCursor.getColumnIndexOrThrow(ContactsContract.Profile.PHOTO_URI));
                String displayNamePhonePrimary = phoneContactCursor.getString(phoneContactCursor.getColumnIndexOrThrow(ContactsContract.Profile.DISPLAY_NAME));
                String displayNamePhone = phoneContactCursor.getString(phoneContactCursor.getColumnIndexOrThrow(ContactsContract.Profile.DISPLAY_NAME));

                // Image fallback order: no PHOTO_URI, a null parsed Uri, or a stream that failed
                // to open all end in the placeholder. Only a decoded stream replaces it.
                if (photoPhoneStr == null) {
                    imgMenuMe.setImageDrawable(getResources().getDrawable(R.drawable.placeholder_i));
                } else {
                    Uri uri = Uri.parse(photoPhoneStr);
                    if (uri != null) {
                        InputStream input = null;
                        try {
                            input = cr.openInputStream(uri);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                        // If opening the photo fails, input is null and the placeholder is shown.
                        if (input != null) {
                            // decodeStream can return null for undecodable data. The result is
                            // passed to the ImageView as it is, and the stream is closed
                            // afterwards.
                            Bitmap photo = BitmapFactory.decodeStream(input);
                            imgMenuMe.setImageBitmap(photo);
                            try {
                                input.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            imgMenuMe.setImageDrawable(getResources().getDrawable(R.drawable.placeholder_i));
                        }

                    } else {
                        imgMenuMe.setImageDrawable(getResources().getDrawable(R.drawable.placeholder_i));
                    }
                }
                // The name is chosen as displayNamePhone first, then displayNamePhonePrimary, then
                // the default string. The default is set again here so a null name never clears
                // the text.
                if (displayNamePhone != null) {
                    tvNameUser.setText(displayNamePhone);
                } else if (displayNamePhonePrimary != null) {
                    tvNameUser.setText(displayNamePhonePrimary);
                } else {
                    tvNameUser.setText(default_me);
                }
            }
            if (phoneContactCursor != null) {
                phoneContactCursor.close();
            }
        }
    }

    private void showRightMenu(){

        // Shows the whole right menu block, search container and list, then attaches the adapter
        // that onStart created just before calling this method.
        llRightMenu.setVisibility(View.VISIBLE);
        llRightSecindMenu.setVisibility(View.VISIBLE);
        listRightMenu.setVisibility(View.VISIBLE);

        listRightMenu.setAdapter(rightMenuVehicleListAdapter);
        listRightMenu.setClickable(true);
        listRightMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,final View view, int position, long id) {
                // The adapter row id is cast to int and used as the key into the presenter's
                // vehicle map. The click does nothing when that id is missing from the map, or
                // when getMapMethods returns null because the map is not the current fragment.
                Vehicle v = GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get((int) id);

                if (v != null && getMapMethods()!=null) {
                    getMapMethods().showSelectedVehicleOnMap(v.id);
                    setSelectedVehicleId(v.id);
                }
            }
        });
        // This activity listens to the search view, so typing reaches onQueryTextChange, which
        // updates the shared filter.
        searchViewRightMenu = (SearchView) findViewById(R.id.sw_search);
        searchViewRightMenu.setVisibility(View.VISIBLE);
        searchViewRightMenu.setOnQueryTextListener(this);
        changeSearchViewTextColor(searchViewRightMenu);
        // A query left over from earlier is cleared by setQuery(null, true). The shared filter is
        // reset to null and the main map loader is restarted, so the list starts unfiltered again.
        if (!TextUtils.isEmpty(searchViewRightMenu.getQuery())) {
            searchViewRightMenu.setQuery(null, true);
            UIConstantsVariables.mCurFilter = null;
            getLoaderManager().restartLoader(UIConstantsVariables.LOADER_VEHICLES_MAIN_MAP, null, BaseActivity.this);
        }

        btnRightMenu.setVisibility(View.VISIBLE);
    }

    /**
     * слушатели на кнопки сверху
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Opens the matching drawer and hides the soft keyboard so it does not cover the drawer.
        // Other view ids fall through with no effect.
        switch (v.getId()) {
            case R.id.menu_icon:
                drawerLayout.openDrawer(Gravity.LEFT);
                Utils.hideKeyboard(BaseActivity.this);
                break;
            case R.id.menu_right_icon:
                drawerLayout.openDrawer(Gravity.RIGHT);
                Utils.hideKeyboard(BaseActivity.this);
                break;
        }
    }

    protected void startTrackerService() {

        Intent startServiceIntent = new Intent(this, TrackerServiceCollectDataV2.class);

        // The collector's running flag is set through onIsRunning before startService is called.
        // onDestroy clears the same flag with offIsRunning when tracking is off.
        TrackerServiceCollectDataV2.onIsRunning();
        startService(startServiceIntent);
    }


    protected ApiServiceConnection getApiServiceConnection() {

        // Returns the same connection once it has been built, so onStart and onStop bind and
        // unbind one shared instance.
        if (mApiServiceConnection != null) {
            return mApiServiceConnection;
        }
        final DatabaseHelper mHelper = DatabaseHelper.getInstance(NikaApplication.getInstance().getApplicationContext());

        // The anonymous subclass turns service callbacks into loader restarts, rescheduled loads
        // and presenter updates.
        mApiServiceConnection = new ApiServiceConnection(this) {

            @Override
            public void onServiceConnected() {
                // On connect, the updating strip is shown, then vehicles, geozones and friends are
                // requested with zero delay. loadFriends(0) runs once more when the database
                // helper reports friends need updating, and the Firebase ID update comes last.
                super.onServiceConnected();

                MessageMethodClass.intentSendInformUpdatingData();

                // Load latest vehicles and geozones:
                loadVehicles(0, true);
                loadGeozones(0);
                loadFriends(0);

                // needUpdateFriends is given the base context, while mHelper itself was obtained
                // with the application context.
                if (mHelper.needUpdateFriends(getBaseContext())) {
                    loadFriends(0);
                }

                mApiServiceConnection.onUpdateFirebaseID();
            }

            @Override
            public void onVehiclesLoaded(Message message) {

                // Restarting the vehicles cursor loader makes GeneralPresenter's vehicle map
                // reload from the provider after the service has stored new rows. The delayed
                // loadVehicles that follows keeps polling going.
                getLoaderManager().restartLoader(UiUtil.LOADER_ID_VEHICLES, null, BaseActivity.this);

                //повторная загрузка через 15 секунд
                loadVehicles(UIConstantsVariables.LOAD_VEHICLES_DELAY);

                MessageMethodClass.intentSendInformHideMessageBlock();
            }

            @Override
            public void onConnectionFailed(Message message) {

                // All three loads are rescheduled with their delays even after a failure, so
                // polling resumes by itself once the network or server is back.
                loadVehicles(UIConstantsVariables.LOAD_VEHICLES_DELAY);
                loadFriends(UIConstantsVariables.LOAD_FRIENDS_DELAY);
                loadGeozones(UIConstantsVariables.LOAD_GEOZONES_DELAY);

                // The message depends on the device's own connectivity: offline shows no internet,
                // otherwise the generic try later error. The failure message is then passed to the
                // presenter.
                if (!NetworkUtils.getInstance().isInternetAvailable()) {
                    MessageMethodClass.intentSendInformInternetUnavailable();
                } else {
                    MessageMethodClass.intentSendInformErrorOccuredTryLater();
                }

                GeneralPresenter.getInstanceGeneralPresenter().setKeyApiOnConnectionFailed(message);
            }

            @Override
            public void onGeozonesLoaded(Message message) {
                super.onGeozonesLoaded(message);
                // Geozones are re-requested every 60000 ms (1 min), and the database geozone
                // loader is restarted so the presenter list reflects the rows just stored.
                loadGeozones(60000);

                getLoaderManager().restartLoader(UiUtil.DOWNLOAD_GEOZONE_LOADER, null, BaseActivity.this);
            }

            @Override
            public void onRulesLoaded(Message message) {
                // Rules are read from the local cache for the currently selected vehicle, not
                // taken from the message.
                GeneralPresenter.getInstanceGeneralPresenter().setRulesVehicle(Cache.getRuleListFromCache(getContentResolver(),GeneralPresenter.getInstanceGeneralPresenter().getSelectedVehicleId()));
            }


            @Override
            public void onCommandPost(Message message, Command com) {
                Log.d(Utils.getMethodName(), "command created " + com.resultText);

                // After a command is posted, vehicle groups are reloaded from the server before
                // the command result is given to the presenter.
                loadVehiclesChangeGroupFromServer();

                GeneralPresenter.getInstanceGeneralPresenter().setResultApiServiceOnCommandPost(com);
            }

            @Override
            public void onCommandDeleted(Message message, Command com) {
                GeneralPresenter.getInstanceGeneralPresenter().setResultApiServiceOnCommandDeleted(com);
            }

            @Override
            public void onVehiclesChangeGroupLoaded(Message message) {
                // The presenter's update flag is set to 1 when groups finish loading. Group edits
                // and command posts both end up here through loadVehiclesChangeGroupFromServer.
                GeneralPresenter.getInstanceGeneralPresenter().setUpdateHappendVehicleLoaded(1);
            }


        };
        return mApiServiceConnection;
    }


    /*******************************************
     * I_CreateLoaders
     ***************************************/

    @Override
    public void loaderStart_GetVehiclesFromDb() {
        // All loaderStart_* methods use restartLoader, not initLoader. A second call with the same
        // id drops the running loader and builds a new one in onCreateLoader from the new Bundle.
        // This method restarts the vehicles cursor and the tracker log cursor together.
        getLoaderManager().restartLoader(UiUtil.LOADER_ID_VEHICLES, null, this);
        getLoaderManager().restartLoader(UiUtil.LOADER_ID_TRACKER_LOGS, null, this);
    }

    @Override
    public void loaderStart_getOnlyVehiclesFromDb() {
    }

    @Override
    public void loaderStart_downloadFromLocalDbGeozone() {
        getLoaderManager().restartLoader(UiUtil.DOWNLOAD_GEOZONE_LOADER, null, this);
    }

    @Override
    public void loaderStart_addGeozoneToServer(Geozone geozone) {
        // The key must match the one ADD_GEOZONE_LOADER reads in onCreateLoader.
        // LOADER_ADD_GEOZONE_FROM_TABLE reads the same key.
        Bundle bundle = new Bundle();
        bundle.putSerializable("add_geozone_to_server", geozone);
        getLoaderManager().restartLoader(UiUtil.ADD_GEOZONE_LOADER, bundle, this);
    }

    @Override
    public void loaderStart_deleteGeozoneFromServer(Geozone geozone) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("delete_geozone_to_server", geozone);
        getLoaderManager().restartLoader(UiUtil.DELETE_GEOZONE_LOADER, bundle, this);
    }

    @Override
    public void loaderStart_addGeozoneFromTable() {
    }

    @Override
    public void loaderStart_deleteGeozoneFromTable() {
    }

    @Override
    public void loaderStart_IdAddress(Bundle bundle) {
        getLoaderManager().restartLoader(UiUtil.LOADER_ID_ADDRESS, bundle, this);
    }

    @Override
    public void loaderStart_getVehicles() {
        getLoaderManager().restartLoader(UIConstantsVariables.LOADER_VEHICLES_MAIN_MAP, null, this);
    }

    @Override
    public void loaderStart_idTrackerLog() {
    }

    @Override
    public void loaderStart_downloadFromServerCloseVehicle(LatLng latLng) {
        // Latitude and longitude go in as doubles under the order-point keys, and the
        // DOWNLOAD_VEHICLE_CLOSE_TO_POINT case reads them back.
        Bundle bundle = new Bundle();
        bundle.putDouble(UIConstantsVariables.ORDER_POINT_VEHICLE_CLOSE_ASK_LAT, latLng.latitude);
        bundle.putDouble(UIConstantsVariables.ORDER_POINT_VEHICLE_CLOSE_ASK_LNG, latLng.longitude);

        getLoaderManager().restartLoader(UiUtil.DOWNLOAD_VEHICLE_CLOSE_TO_POINT, bundle, this);

    }

    @Override
    public void loaderStart_downloadFromServerCloseVehicleToGeozone(LatLng latLng) {
        Bundle bundle = new Bundle();
        bundle.putDouble(UIConstantsVariables.ORDER_POINT_VEHICLE_CLOSE_ASK_LAT, latLng.latitude);
        bundle.putDouble(UIConstantsVariables.ORDER_POINT_VEHICLE_CLOSE_ASK_LNG, latLng.longitude);

        // Same keys as the point request but a different loader id. The two requests can therefore
        // run side by side, and their results land in separate presenter slots.
        getLoaderManager().restartLoader(UiUtil.DOWNLOAD_VEHICLE_CLOSE_TO_GEOZONE, bundle, this);

    }

    @Override
    public void loaderStart_setPassword(String str_password) {
        Bundle bundle = new Bundle();
        // The password goes in under "password_user_bundle", the key the LOADER_ID_SET_PASSWORD
        // case reads.
        bundle.putString("password_user_bundle", str_password);
        getLoaderManager().restartLoader(UiUtil.LOADER_ID_SET_PASSWORD, bundle, this);
    }

    @Override
    public void loaderStart_downloadListGeozoneFromServer() {
        getLoaderManager().restartLoader(UiUtil.DOWNLOAD_GEOZONE_LOADER_FROM_SERVER, null, this);
    }

    @Override
    public void loaderStart_downloadAddressVehicleFromServer(Bundle bundle) {
        getLoaderManager().restartLoader(UiUtil.LOADER_GET_ADDRESS_FROM_SERVER, bundle, this);
    }

    @Override
    public void loaderStart_downloadHistoryVehicleromServer(Bundle bundle) {
        getLoaderManager().restartLoader(UiUtil.LOADER_HISTORY_MOVING_VEHICLE, bundle, this);
    }

    @Override
    public void loaderStart_setRuleNotificationToServer(Bundle bundle) {
        getLoaderManager().restartLoader(UiUtil.LOADER_ID_SET_RULE, bundle, this);
    }

    @Override
    public void loaderStart_deleteRuleNotificationFromServer(Bundle bundle) {
        getLoaderManager().restartLoader(UiUtil.LOADER_ID_DELETE_RULE, bundle, this);
    }

    @Override
    public void loadRulesFromServer(int id) {
        // Calls the service directly with zero delay and type "Vehicle". The result arrives later
        // through onRulesLoaded, which reads the cache for the selected vehicle.
        mApiServiceConnection.loadRules(0, "Vehicle", id);
    }


    @Override
    public void loaderStart_shedulerWhereVehicleGet(Bundle bundle) {
        getLoaderManager().restartLoader(UiUtil.LOADER_SHEDULER_WHERE_VEHICLE_GET, bundle, this);
    }

    @Override
    public void loaderStart_shedulerWhereVehicleSave(Bundle bundle) {
        getLoaderManager().restartLoader(UiUtil.LOADER_SHEDULER_WHERE_VEHICLE_SAVE, bundle, this);
    }

    @Override
    public void loaderStart_shedulerWhereVehicleDelete(Bundle bundle) {
        getLoaderManager().restartLoader(UiUtil.LOADER_SHEDULER_WHERE_VEHICLE_DELETE, bundle, this);
    }

    @Override
    public void sendCommandToServer(int vehicle_id, String command) {
        // Posts straight through the service connection. Success comes back in onCommandPost and
        // deletion in onCommandDeleted.
        mApiServiceConnection.postCommand(vehicle_id, command);
    }

    @Override
    public void loaderStart_IdGetCommands(Bundle bundle) {
        getLoaderManager().restartLoader(UiUtil.LOADER_ID_GET_COMMANDS, bundle, this);
    }

    @Override
    public void loaderStart_IdGetFriendsForVehicle(Bundle bundle) {
        getLoaderManager().restartLoader(UiUtil.LOADER_ID_GET_FRIENDS_FOR_VEHICLE, bundle, this);
    }

    @Override
    public void loaderStart_IdDeleteUser(Bundle bundle) {
        getLoaderManager().restartLoader(UiUtil.LOADER_ID_DELETE_USER, bundle, this);

        // The updating strip is shown as the delete starts. handleDeletingUserData hides it when
        // the loader finishes.
        MessageMethodClass.intentSendInformUpdatingData();
    }

    @Override
    public void loaderStart_DeleteAccess(Bundle bundle) {
        // Pairs with handleAccessData, which hides the updating strip shown here.
        getLoaderManager().restartLoader(UiUtil.DELETE_ACCESS_LOADER, bundle, this);

        MessageMethodClass.intentSendInformUpdatingData();
    }

    @Override
    public void loaderStart_GetAccessesVehicleRights(Bundle bundle) {
        // Uses the same loader id as loaderStart_loaderGetAccessesVehicleRights, so calling either
        // one replaces a request made by the other.
        getLoaderManager().restartLoader(UiUtil.LOADER_GET_ACCESSES_VEHICLE_RIGHTS, bundle, this);
    }

    @Override
    public void loaderStart_loaderVehiclesFromDb(Bundle bundle) {
        getLoaderManager().restartLoader(UiUtil.LOADER_VEHICLES_FROM_DB, bundle, this);
    }

    @Override
    public void loaderStart_loaderCreateNewGroup(Bundle bundle) {
        getLoaderManager().restartLoader(UiUtil.LOADER_CREATE_NEW_GROUP, bundle, this);
    }

    @Override
    public void loaderStart_loaderDeleteGroup(Bundle bundle) {
        getLoaderManager().restartLoader(UiUtil.LOADER_DELETE_GROUP, bundle, this);
    }

    @Override
    public void loaderStart_loaderUpdateGroup(Bundle bundle) {
        getLoaderManager().restartLoader(UiUtil.LOADER_UPDATE_GROUP, bundle, this);
    }

    @Override
    public void loaderStart_loaderAddVehicleToGroup(Bundle bundle) {
        getLoaderManager().restartLoader(UiUtil.LOADER_ADD_VEHICLE_TO_GROUP, bundle, this);
    }

    @Override
    public void loaderStart_loaderRemoveVehicleFromGroup(Bundle bundle) {
        getLoaderManager().restartLoader(UiUtil.LOADER_REMOVE_VEHICLE_FROM_GROUP, bundle, this);
    }

    @Override
    public void loadVehiclesChangeGroupFromServer() {
        // Group reloads are started after group create, delete or update finishes and after a
        // command post. The result reaches onVehiclesChangeGroupLoaded.
        mApiServiceConnection.loadVehiclesChangeGroup(0, true);
    }

    @Override
    public void destroyLoadersHistoryMovingFragment() {
        // Destroys the history and address loaders so their results stop being delivered once the
        // history screen is closed.
        getLoaderManager().destroyLoader(UiUtil.LOADER_HISTORY_MOVING_VEHICLE);
        getLoaderManager().destroyLoader(UiUtil.LOADER_GET_ADDRESS_FROM_SERVER);
    }

    @Override
    public void apiServiceStartCommand_PostCommand(Integer idSelectedVehicle, String commandType) {
        mApiServiceConnection.postCommand(idSelectedVehicle, commandType);
    }

    @Override
    public void apiServiceDeleteCommand(Command com) {
        mApiServiceConnection.deleteCommand(com);
    }

    @Override
    public void apiServiceLoadVehiclesChangeGroup(Integer idSelectedVehicle) {
        // The same request as loadVehiclesChangeGroupFromServer, but with the caller's vehicle id
        // instead of 0.
        mApiServiceConnection.loadVehiclesChangeGroup(idSelectedVehicle, true);
    }

    @Override
    public void loaderStart_loaderAccessesibleRightsOnVehicle(Bundle bundle) {
        getLoaderManager().restartLoader(UiUtil.LOADER_ACCESSESIBLE_RIGHTS_ON_VEHICLE, bundle, this);
    }

    @Override
    public void loaderStart_loaderGetAccessesVehicleRights(Bundle bundle) {
        getLoaderManager().restartLoader(UiUtil.LOADER_GET_ACCESSES_VEHICLE_RIGHTS, bundle, this);
    }

    @Override
    public void loaderStart_loaderSetAccessesVehicleRights(Bundle bundle) {
        getLoaderManager().restartLoader(UiUtil.LOADER_SET_ACCESSES_VEHICLE_RIGHTS, bundle, this);
    }

    @Override
    public void loaderStart_loaderDelAccessesVehicleRights(Bundle bundle) {
        getLoaderManager().restartLoader(UiUtil.LOADER_DEL_ACCESSES_VEHICLE_RIGHTS, bundle, this);
    }

    @Override
    public void loadFriensaApiServiceConnection(int idSelectedVehicle) {
        // Friends are loaded through the service for the given vehicle id. This path does not use
        // the LOADER_ID_GET_FRIENDS_FOR_VEHICLE loader.
        mApiServiceConnection.loadFriends(idSelectedVehicle);
    }

    //******************************************************************************

    /**
     * создание загрузчика по его id
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        // Many cases read args without a null check, so callers of those loaderStart_* methods
        // must pass a Bundle with the listed keys. Ids that are not listed return null.
        switch (id) {

            case UiUtil.LOADER_ID_VEHICLES: {
                CursorLoader cl =  new CursorLoader(this,
                        NikaProvider.VEHICLE_CONTENT_URI, DatabaseHelper.VEHICLES_PROJECTION,
                        null, null, null);
                // With a 5000 ms throttle, provider change notifications trigger a redelivery at
                // most once every 5 s.
                cl.setUpdateThrottle(5000);
                return cl;

            }
            case UIConstantsVariables.LOADER_VEHICLES_MAIN_MAP:{

                CursorLoader cl;
                // The main map loader is built only once the screen type has been set (not -1).
                // Otherwise null is returned and no loader runs for this id.
                if(UIConstantsVariables.TYPE_SCREEN_MOBILE_DEVICES != -1) {
                    if (UIConstantsVariables.mCurFilter != null && !"".equals(UIConstantsVariables.mCurFilter)) {
                        // The filter is lowercased and each single quote is doubled so it stays
                        // inside the SQL literal. For example, O'Ne becomes o''ne, giving
                        // (register_independent_name LIKE '%o''ne%').
                        String mCurFilterLower =  UIConstantsVariables.mCurFilter.toLowerCase().replace("'", "''");
                        String where = "(register_independent_name LIKE '%" +
                                mCurFilterLower +
                                "%')";
                       cl  = (new CursorLoader(this, NikaProvider.VEHICLES_WITH_SECTIONS_CONTENT_URI,
                                DatabaseHelper.VEHICLES_PROJECTION, where, null, null));
                    } else {

                       cl = (new CursorLoader(this, NikaProvider.VEHICLES_WITH_SECTIONS_CONTENT_URI,
                                DatabaseHelper.VEHICLES_PROJECTION, null, null, null));
                    }
                    cl.setUpdateThrottle(2000);
                    return cl;
                }
                return null;
            }
            case UiUtil.LOADER_ID_TRACKER_LOGS: {
                return new CursorLoader(this,
                        NikaProvider.LOG_CONTENT_URI, DatabaseHelper.LOGS_PROJECTION_READ,
                        null, null, null);
            }


            case UiUtil.LOADER_ID_DELETE_USER: {
                // The vehicle to delete is always the presenter's selected vehicle. The Bundle
                // passed to loaderStart_IdDeleteUser is not read here.
                return new DeleteUserLoader(this, GeneralPresenter.getInstanceGeneralPresenter().getSelectedVehicleId());
            }

            case UiUtil.DELETE_ACCESS_LOADER: {

                // args must hold an int "operatorId". The vehicle comes from the presenter's
                // selected id.
                return new DeleteAccessLoader(this, args.getInt("operatorId"), GeneralPresenter.getInstanceGeneralPresenter().getSelectedVehicleId());
            }

            case UiUtil.LOADER_ID_SET_PASSWORD: {
                String str_password = args.getString("password_user_bundle");
                return new PasswordLoader(this, str_password);
            }

            case UiUtil.ADD_GEOZONE_LOADER: {
                Geozone geozone = null;
                geozone = (Geozone) args.getSerializable("add_geozone_to_server");
                // The same GeozoneLoader class serves both server operations, chosen by the action
                // string "actionAdd" or "actionDelete".
                return new GeozoneLoader(this, geozone, "actionAdd");
            }

            case UiUtil.DELETE_GEOZONE_LOADER: {
                Geozone geozone = null;
                geozone = (Geozone) args.getSerializable("delete_geozone_to_server");
                return new GeozoneLoader(this, geozone, "actionDelete");

            }
            case UiUtil.DOWNLOAD_GEOZONE_LOADER: {
                // The database geozone loader uses the application context and a 2000 ms throttle.
                // Its result is turned into presenter geozones by
                // finishLoadersDownloadGeozoneLoader.
                CursorLoader loader = new GeozoneFromDbLoader(NikaApplication.getInstance().getApplicationContext());
                loader.setUpdateThrottle(2000);
                return loader;
            }

            case UiUtil.DOWNLOAD_GEOZONE_LOADER_FROM_SERVER: {
                // The same loader class with the activity context and no throttle. Its result goes
                // through finishDownloadGeozoneLoaderFromServer instead.
                return new GeozoneFromDbLoader(this);
            }

            case UiUtil.LOADER_VEHICLES_TABLE: {
                return new VehiclesOnlyLoader(NikaApplication.getInstance().getApplicationContext());
            }

            case UiUtil.LOADER_DELETE_GEOZONE_FROM_TABLE: {
                Geozone geozone = null;
                geozone = (Geozone) args.getSerializable("delete_geozone_to_server");
                return new GeozoneDeleteFromDBLoader(this, geozone);

            }
            case UiUtil.LOADER_ADD_GEOZONE_FROM_TABLE: {
                Geozone geozone = null;
                geozone = (Geozone) args.getSerializable("add_geozone_to_server");
                return new GeozoneAddFromDBLoader(this, geozone);

            }

            case UiUtil.LOADER_ID_GET_COMMANDS: {
                // Without args, commands are loaded for the selected vehicle. With args, the int
                // under "id_get_command_vehicleid" is used, and 0 if that key is missing.
                Integer vehicle_id = 0;
                if (args == null) {
                    vehicle_id = GeneralPresenter.getInstanceGeneralPresenter().getSelectedVehicleId();
                    return new CommandListLoader(this, vehicle_id);
                } else {
                    vehicle_id = args.getInt("id_get_command_vehicleid");
                    return new CommandListLoader(this, vehicle_id);
                }
            }
            case UiUtil.LOADER_ID_GET_FRIENDS_FOR_VEHICLE: {
                Map params = new HashMap<>();
                // The request map carries only the selected vehicle id; the Bundle is not read.
                params.put("vehicle_id", GeneralPresenter.getInstanceGeneralPresenter().getSelectedVehicleId());
                return new FriendsLoader(this, params, FriendsLoader.GET_FRIENDS_FOR_OBJECT);
            }


            case UiUtil.LOADER_GET_ACCESSES_VEHICLE_RIGHTS: {
                String str_vehicle_id = args.getString("loader_vehicle_rights_accesses_vehicle");
                return new AccessesVehicleLoader(this, str_vehicle_id);

            }


            case UiUtil.LOADER_SET_ACCESSES_VEHICLE_RIGHTS: {

                // Reads five strings under the rights keys, keeps them in the fields, and passes
                // mode 2 to the edit loader.
                vehicleIdBundle = args.getString("loader_vehicle_rights_accesses_vehicle");
                operatorIdBundle = args.getString("loader_operator_rights_accesses_vehicle");
                rightBundle = args.getString("loader_right_rights_accesses_vehicle");
                allowedBundle = args.getString("loader_allowed_rights_accesses_vehicle");
                requestMessageIdBundle = args.getString("loader_request_message_id_rights_accesses_vehicle");
                return new AccessesVehicleEditLoader(this, vehicleIdBundle, operatorIdBundle, rightBundle, allowedBundle, requestMessageIdBundle, 2); //2 - установка, 1 - удаление


            }

            case UiUtil.LOADER_DEL_ACCESSES_VEHICLE_RIGHTS: {
                // The delete branch reads the vehicle, operator, right and request-message keys
                // and passes mode 1.
                vehicleIdBundle = args.getString("loader_vehicle_rights_accesses_vehicle");
                operatorIdBundle = args.getString("loader_operator_rights_accesses_vehicle");
                rightBundle = args.getString("loader_right_rights_accesses_vehicle");
                requestMessageIdBundle = args.getString("loader_request_message_id_rights_accesses_vehicle");
                return new AccessesVehicleEditLoader(this, vehicleIdBundle, operatorIdBundle, rightBundle, allowedBundle, requestMessageIdBundle, 1); //2 - установка, 1 - удаление
            }

            case UiUtil.LOADER_ACCESSESIBLE_RIGHTS_ON_VEHICLE: {

                return new AccessesibleVehicleLoader(this);
            }
            case UiUtil.LOADER_ID_SET_RULE: {

                String str_send_rule = args.getString(UIConstantsVariables.NUMBER_RULE_FOR_UPDATE);
                return new SetRuleLoaderV4(this, str_send_rule);

            }

            case UiUtil.LOADER_ID_DELETE_RULE: {
                // The rule id is read as a long. A missing key yields 0 by Bundle rules.
                long long_delete_id_rule = args.getLong(UIConstantsVariables.NUMBER_RULE_FOR_DELETE);

                return new DeleteRuleLoaderV4(this, long_delete_id_rule);

            }

            case UiUtil.LOADER_HISTORY_MOVING_VEHICLE: {

                // The vehicle id and the time range are passed on as strings, in the form the
                // history fragment put them in.
                String str_vehicle_id = args.getString(UIConstantsVariables.HISTORY_MOVING_VEHICLE_BUNDLE_ID);
                String str_time_from = args.getString(UIConstantsVariables.HISTORY_MOVING_VEHICLE_BUNDLE_TIME_FROM);
                String str_time_to = args.getString(UIConstantsVariables.HISTORY_MOVING_VEHICLE_BUNDLE_TIME_TO);
                return new HistorySensorMovingVehicleLoader(this, str_vehicle_id, str_time_from, str_time_to);
            }

            case UiUtil.LOADER_SHEDULER_WHERE_VEHICLE_GET: {

                str_id = args.getString("scheduler_where_vehicle_bundle_id");
                str_typeVehicle = args.getString("scheduler_where_vehicle_bundle_id_type_vehicle");
                // A get request carries no scheduler type or JSON, so both are passed as null.
                return new SchedulerWhereVehicleLoader(this, UIConstantsVariables.ACTION_GET_RepeatEveryTime, str_id, str_typeVehicle, null, null); //1 get

            }

            case UiUtil.LOADER_SHEDULER_WHERE_VEHICLE_SAVE: {

                str_id = args.getString("scheduler_where_vehicle_bundle_id");
                str_typeVehicle = args.getString("scheduler_where_vehicle_bundle_id_type_vehicle");
                // TypeScheduler.valueOf throws IllegalArgumentException for a string that is not a
                // constant name, and NullPointerException when the key is missing, so save and
                // delete Bundles must carry a valid type name.
                typeScheduler = ShedulerWhereVehicleFragment.TypeScheduler.valueOf(args.getString("scheduler_where_vehicle_bundle_id_type_sheduler"));
                str_json_sheduler = args.getString("scheduler_where_vehicle_bundle_id_json_scheduler");
                return new SchedulerWhereVehicleLoader(this, UIConstantsVariables.ACTION_SAVE_RepeatEveryTime, str_id, str_typeVehicle, typeScheduler, str_json_sheduler); //2 Save

            }

            case UiUtil.LOADER_SHEDULER_WHERE_VEHICLE_DELETE: {

                str_id = args.getString("scheduler_where_vehicle_bundle_id");
                str_typeVehicle = args.getString("scheduler_where_vehicle_bundle_id_type_vehicle");
                typeScheduler = ShedulerWhereVehicleFragment.TypeScheduler.valueOf(args.getString("scheduler_where_vehicle_bundle_id_type_sheduler"));
                str_json_sheduler = args.getString("scheduler_where_vehicle_bundle_id_json_scheduler");
                return new SchedulerWhereVehicleLoader(this, UIConstantsVariables.ACTION_DELETE_RepeatEveryTime, str_id, str_typeVehicle, typeScheduler, str_json_sheduler); //3 delete
            }

            case UiUtil.LOADER_ID_ADDRESS: {
                // Without args, the address is resolved for the current user's position.
                if (args == null) {
                    return new AddressLoader(this, GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserPositionUpdater().getLocation());
                }
                // The "vehicle_id" int must be a key in the presenter's vehicle map, because
                // getLocation is called on the value looked up here.
                Vehicle vehicle = GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(args.getInt("vehicle_id"));
                return new AddressLoader(this, vehicle.getLocation());
            }

            case UiUtil.LOADER_GET_ADDRESS_FROM_SERVER: {

                // Latitude, longitude and map type are all passed as strings under their loader
                // keys.
                String lat = args.getString("loader_get_address_from_server_lat");
                String lng = args.getString("loader_get_address_from_server_lng");
                String type_map_google = args.getString("loader_get_address_from_server_type_map");

                return new AddressLatLngLoader(this, lat, lng, type_map_google);
            }

            case UiUtil.DOWNLOAD_VEHICLE_CLOSE_TO_POINT: {
                // A missing coordinate key reads as 0.0 by Bundle rules. The point and geozone
                // cases build the same loader and differ only in id, and the id decides which
                // presenter slot the result fills.
                Double latitude = args.getDouble(UIConstantsVariables.ORDER_POINT_VEHICLE_CLOSE_ASK_LAT);
                Double longitude = args.getDouble(UIConstantsVariables.ORDER_POINT_VEHICLE_CLOSE_ASK_LNG);
                return new ArriveToPointsVehiclesLoader(this, latitude, longitude, 0, null, null);
            }

            case UiUtil.DOWNLOAD_VEHICLE_CLOSE_TO_GEOZONE: {
                Double latitude = args.getDouble(UIConstantsVariables.ORDER_POINT_VEHICLE_CLOSE_ASK_LAT);
                Double longitude = args.getDouble(UIConstantsVariables.ORDER_POINT_VEHICLE_CLOSE_ASK_LNG);
                return new ArriveToPointsVehiclesLoader(this, latitude, longitude, 0, null, null);
            }

            case UiUtil.LOADER_VEHICLES_FROM_DB: {

                // An unfiltered, unthrottled read of the vehicles-with-sections cursor. Its result
                // is given to the presenter as is.
                return new CursorLoader(this,
                        NikaProvider.VEHICLES_WITH_SECTIONS_CONTENT_URI,
                        DatabaseHelper.VEHICLES_PROJECTION, null, null, null);

            }

            case UiUtil.LOADER_CREATE_NEW_GROUP: {
                // The three group cases use one loader class and put their single argument (group
                // name, group id or group JSON) in a different constructor slot, with an action
                // string naming the operation.
                String id_group = args.getString(UIConstantsVariables.LOADER_GROUP_NAME_OF_GROUP);
                return new GroupOfVehiclesLoader(this, id_group, null, null, null, "action_create_new_group");

            }
            case UiUtil.LOADER_DELETE_GROUP: {

                String id_group = args.getString(UIConstantsVariables.LOADER_GROUP_ID_GROUP);
                return new GroupOfVehiclesLoader(this, null, null, id_group, null, "action_delete_group");

            }
            case UiUtil.LOADER_UPDATE_GROUP: {

                String json_group_string = args.getString(UIConstantsVariables.LOADER_GROUP_JSON_OF_GROUP);
                return new GroupOfVehiclesLoader(this, null, null, null, json_group_string, "action_update_group");

            }
            case UiUtil.LOADER_ADD_VEHICLE_TO_GROUP: {

                String id_vehicle = args.getString(UIConstantsVariables.LOADER_GROUP_ID_VEHICLE);
                String group_id = args.getString(UIConstantsVariables.LOADER_GROUP_ID_GROUP);
                // Vehicle and group ids are passed as strings. The add and remove cases differ
                // only in the loader class used.
                return new GroupOfVehiclesActionAddVehicleToGroupLoader(this, id_vehicle, group_id);

            }
            case UiUtil.LOADER_REMOVE_VEHICLE_FROM_GROUP: {

                String id_vehicle = args.getString(UIConstantsVariables.LOADER_GROUP_ID_VEHICLE);
                String group_id = args.getString(UIConstantsVariables.LOADER_GROUP_ID_GROUP);
                return new GroupOfVehiclesActionRemoveVehicleFromGroupLoader(this, id_vehicle, group_id);
            }

            default:
                return null;

        }
    }

    /**
     * когда загрузка данных закончилась
     *
     * @param loader
     * @param result - полученные данные
     */
    @Override
    public void onLoadFinished(Loader loader, Object result) {

        // A null result stops dispatch here, so none of the handlers below is reached with null
        // from this callback.
        if (result == null) return;

        // Dispatch goes by loader id. Most handlers end by writing into GeneralPresenter, where
        // the fragment that started the request reads the value.
        switch (loader.getId()) {

            case UiUtil.LOADER_ID_VEHICLES: {
                finishLoadersIdVehicles(result);
                break;
            }
            case UIConstantsVariables.LOADER_VEHICLES_MAIN_MAP:{
                finishLoadersVehiclesMainMap(result);
                break;
            }
            case UiUtil.LOADER_ID_TRACKER_LOGS: {
                finishLoadersIdTrackersLogs(result);
                break;
            }

            case UiUtil.LOADER_ID_DELETE_USER: {
                handleDeletingUserData(result);
                break;
            }

            case UiUtil.DELETE_ACCESS_LOADER: {
                handleAccessData(result);
                break;
            }

            case UiUtil.LOADER_ID_SET_PASSWORD: {
                finishLoadersIdSetPassword(result);
                break;
            }
            case UiUtil.ADD_GEOZONE_LOADER: {
                finishLoadersAddGeozoneLoader(result);
                break;
            }

            case UiUtil.DELETE_GEOZONE_LOADER: {
                finishLoadersDeleteGeozoneLoader(result);
                break;
            }

            // загрузить геозоны из базы данных
            case UiUtil.DOWNLOAD_GEOZONE_LOADER: {
                finishLoadersDownloadGeozoneLoader(result);
                break;
            }

            case UiUtil.LOADER_VEHICLES_TABLE: {
                finishLoadersVehiclesTable(result);
                break;
            }

            case UiUtil.LOADER_DELETE_GEOZONE_FROM_TABLE: {
                finishLoadersDeleteGeozoneFromTable(result);
                break;
            }
            case UiUtil.LOADER_ADD_GEOZONE_FROM_TABLE: {
                finishLoadersAddGeozononeFromTable(result);
                break;
            }
            case UiUtil.DOWNLOAD_GEOZONE_LOADER_FROM_SERVER: {

                finishDownloadGeozoneLoaderFromServer(result);
                break;
            }

            case UiUtil.LOADER_ID_ADDRESS: {
                finishLoadersIdAddress(result);
                break;
            }

            case UiUtil.LOADER_GET_ADDRESS_FROM_SERVER: {
                finishLoaderGetAddressFromServer(result);
                break;
            }
            case UiUtil.DOWNLOAD_VEHICLE_CLOSE_TO_POINT: {
                finishLoadersVehicleCloseToPoint(result);
                break;
            }
            case UiUtil.DOWNLOAD_VEHICLE_CLOSE_TO_GEOZONE: {

                finishLoadersVehicleCloseToGeozone(result);
                break;
            }
            case UiUtil.LOADER_ID_SET_RULE: {
                finishLoadersIdSetRule(result);
                break;
            }

            case UiUtil.LOADER_ID_DELETE_RULE: {
                finishLoadersIdDeleteRule(result);
                break;
            }

            case UiUtil.LOADER_HISTORY_MOVING_VEHICLE: {
                finishLoaderHistoryMovingVehicle(result);
                break;
            }

            case UiUtil.LOADER_SHEDULER_WHERE_VEHICLE_GET: {
                finishLoaderShedulerWhereVehicleGet(result);
                break;
            }

            case UiUtil.LOADER_SHEDULER_WHERE_VEHICLE_SAVE: {
                finishLoaderShedulerWhereVehicleSave(result);
                break;
            }

            case UiUtil.LOADER_SHEDULER_WHERE_VEHICLE_DELETE: {
                finishLoaderShedulerWhereVehicleDelete(result);
                break;
            }

            case UiUtil.LOADER_ID_GET_COMMANDS: {
                handleCommandsData(result);
                break;
            }
            case UiUtil.LOADER_ID_GET_FRIENDS_FOR_VEHICLE: {
                handleGetFriendsData(result);
                break;
            }

            case UiUtil.LOADER_GET_ACCESSES_VEHICLE_RIGHTS: {
                if (result != null) {
                    // The four rights cases give their AsyncResult to separate presenter setters,
                    // one for each operation.
                    GeneralPresenter.getInstanceGeneralPresenter().setDataAccessesVehicleGetAccessesVehicleRights((AsyncResult) result);
                }
                break;
            }
            case UiUtil.LOADER_SET_ACCESSES_VEHICLE_RIGHTS: {
                if (result != null) {
                    GeneralPresenter.getInstanceGeneralPresenter().setResultSetAccessesVehicleRights((AsyncResult) result);
                }
                break;
            }
            case UiUtil.LOADER_DEL_ACCESSES_VEHICLE_RIGHTS: {
                if (result != null) {
                    GeneralPresenter.getInstanceGeneralPresenter().setResultDelAccessesVehicleRights((AsyncResult) result);
                }
                break;
            }
            case UiUtil.LOADER_ACCESSESIBLE_RIGHTS_ON_VEHICLE: {
                if (result != null) {
                    GeneralPresenter.getInstanceGeneralPresenter().setDataStringAccessibleRightsOnVehicle((AsyncResult) result);
                }
                break;
            }
            case UiUtil.LOADER_VEHICLES_FROM_DB: {

                // The cursor is handed over without being copied or rewound. The presenter side
                // reads it while the loader still owns it.
                Cursor DbCursor = (Cursor) result;
                GeneralPresenter.getInstanceGeneralPresenter().setCursorVehicleFromDb(DbCursor);
                break;
            }
            case UiUtil.LOADER_CREATE_NEW_GROUP: {
                // After any group create, delete or update, groups are reloaded from the server.
                // The outcome shows up through onVehiclesChangeGroupLoaded.
                loadVehiclesChangeGroupFromServer();
                break;
            }

            case UiUtil.LOADER_DELETE_GROUP: {

                loadVehiclesChangeGroupFromServer();
                break;
            }

            case UiUtil.LOADER_UPDATE_GROUP: {

                loadVehiclesChangeGroupFromServer();
                break;
            }

            case UiUtil.LOADER_ADD_VEHICLE_TO_GROUP: {

                AsyncResult addVehicleToGroupResult = (AsyncResult) result;

                // getData is cast to String, so the add-to-group loader must deliver a String
                // payload or a ClassCastException follows.
                String result_changeStatus = (String) addVehicleToGroupResult.getData();
                GeneralPresenter.getInstanceGeneralPresenter().setAppId(result_changeStatus);
                break;
            }

            case UiUtil.LOADER_REMOVE_VEHICLE_FROM_GROUP: {

                AsyncResult deleteVehicleFromGroupResult = (AsyncResult) result;
                String result_deleteOperation = (String) deleteVehicleFromGroupResult.getData();
                GeneralPresenter.getInstanceGeneralPresenter().setRemoteId(result_deleteOperation);

                break;
            }
        }
    }

    /**
     * Abstract handlers that each subclass must implement for the loader ids with no shared
     * handling.
     */
    public abstract void finishLoadersVehiclesTable(Object result);

    public abstract void finishLoadersIdTrackersLogs(Object result);

    public abstract void finishLoadersIdSetPassword(Object result);

    public void finishLoadersAddGeozoneLoader(Object result) {
        // Adding or deleting on the server triggers a server reload of geozones. The service's
        // onGeozonesLoaded then restarts the database geozone loader.
        refreshGeozone();
    }

    public void finishLoadersDeleteGeozoneLoader(Object result) {
        refreshGeozone();
    }

    public void finishLoadersDownloadGeozoneLoader(Object result) {
        // The three database geozone loaders all build the presenter's list through
        // setArrayListGeozones.
        setArrayListGeozones((Cursor) result);
    }

    public void finishLoadersDeleteGeozoneFromTable(Object result) {
        setArrayListGeozones((Cursor) result);
    }

    public void finishLoadersAddGeozononeFromTable(Object result) {
        setArrayListGeozones((Cursor) result);
    }

    /**
     * Does nothing here. A subclass can override it to use the address loader's result.
     */
    public void finishLoadersIdAddress(Object result) {

    }

    public void finishLoaderGetAddressFromServer(Object result) {
        AsyncResult aResult = (AsyncResult) result;
        // The address payload must be a String; it becomes the presenter's vehicle address.
        GeneralPresenter.getInstanceGeneralPresenter().setVehicleAddress((String) aResult.getData());
    }

    public void finishLoadersVehicleCloseToPoint(Object result) {
        if (result == null) {
            return;
        }
        try {
            // The presenter's existing order object gets the new result and is stored back, then
            // the expiry timer restarts. If the presenter holds no order object, the call on null
            // throws, the catch only prints it, and no timer starts.
            ArriveToPointsVehicles arriveToPointsVehicles = (ArriveToPointsVehicles) ((AsyncResult) result).getData();
            OrderPointVehicleClose orderPointVehicleClose = GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleClose();
            orderPointVehicleClose.setArriveToPointsVehicles(arriveToPointsVehicles);

            GeneralPresenter.getInstanceGeneralPresenter().setOrderPointVehicleClose(orderPointVehicleClose);
            //через 60 секунд данные сбрасываются
            timeDownOrderPointCloseVehicle().start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void finishLoadersVehicleCloseToGeozone(Object result) {
        if (result == null) {
            return;
        }
        try {
            ArriveToPointsVehicles arriveToPointsVehicles = (ArriveToPointsVehicles) ((AsyncResult) result).getData();
            // Same flow as the point handler, but reads and writes the geozone slot and its own
            // timer.
            OrderPointVehicleClose orderPointVehicleClose = GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone();
            orderPointVehicleClose.setArriveToPointsVehicles(arriveToPointsVehicles);

            GeneralPresenter.getInstanceGeneralPresenter().setOrderPointVehicleCloseGeozone(orderPointVehicleClose);
            //через 60 секунд данные сбрасываются
            timeDownOrderPointCloseGeozone().start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void finishLoadersIdSetRule(Object result);


    public void finishLoadersIdDeleteRule(Object result) {
        // The delete-rule payload is cast to String and passed to the presenter unchanged.
        String str_loexit = (String) ((AsyncResult) result).getData();

        GeneralPresenter.getInstanceGeneralPresenter().setLoaderIdDeleteRule(str_loexit);

    }

    public void finishLoaderHistoryMovingVehicle(Object result) {

        if (result != null) {
            // Stores the history payload and then hides the message strip that was showing while
            // it loaded.
            AsyncResult asyncResultHistory = (AsyncResult) result;
            HistorySensorMovingVehicle historySensorMovingVehicle = (HistorySensorMovingVehicle) asyncResultHistory.getData();
            GeneralPresenter.getInstanceGeneralPresenter().setHistorySensorMovingVehicle(historySensorMovingVehicle);
            hideMessage();
        }
    }

    public void finishLoaderShedulerWhereVehicleGet(Object result) {
        if (result != null) {
            // The payload is a JSON string. It is parsed into a repeat-every-time schedule and
            // handed to the presenter.
            String str_json = (String) ((AsyncResult) result).getData();
            String str_json1 = str_json.toString();
            if (str_json1 != null) {
                ShedulerWhereVehicleFragment.WhereSchedulerRepeatEveryTime everyTime = SchedulerWhereVehicleRepeatEveryTimeJsonParser.parserJsonStringRepeatEveryTime(str_json1);
                GeneralPresenter.getInstanceGeneralPresenter().setShedulerWhereVehicleFragmentWhereSchedulerRepeatEveryTimeString(everyTime);
            }
        } else {
            // This toast shows only when the handler is called with null directly; onLoadFinished
            // never passes null.
            Toast.makeText(this, getResources().getString(R.string.sheduler_where_vehicle_message_forbidden_error), Toast.LENGTH_SHORT).show();
        }
    }

    public void finishLoaderShedulerWhereVehicleSave(Object result) {

        if (result != null) {
            // The save result string goes to the presenter without parsing.
            String str_json = (String) ((AsyncResult) result).getData();
            GeneralPresenter.getInstanceGeneralPresenter().setResultValueLoaderShedulerWhereSave(str_json);
        }

    }

    public void finishLoaderShedulerWhereVehicleDelete(Object result) {

        if (result != null) {
            // The delete toast is shown before the exit code is stored in the presenter.
            Toast.makeText(this, getResources().getString(R.string.where_sheduler_vehicle_message_delete), Toast.LENGTH_SHORT).show();

            String str_exit_code = (String) ((AsyncResult) result).getData();
            GeneralPresenter.getInstanceGeneralPresenter().setResultValueLoaderSheculerWhereDelete(str_exit_code);

        } else {
            Toast.makeText(this, getResources().getString(R.string.sheduler_where_vehicle_message_forbidden_error), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onLoaderReset(Loader loader) {

        // For any reset loader on phone layout, the right menu adapter lets go of its cursor so it
        // does not read a closed one. Other screen types do nothing.
        switch (UIConstantsVariables.TYPE_SCREEN_MOBILE_DEVICES) {
            case 1: //mobilephone
                rightMenuVehicleListAdapter.swapCursor(null);
                break;
            default:
                break;
        }
    }

    /**
     * получить список всех машин из курсора
     */
    public void finishLoadersIdVehicles(Object result) {
        Cursor DbCursor = (Cursor)result;

        Map<Integer,Vehicle> vehicleMap = new HashMap <Integer,Vehicle>();
        // The cursor is rewound to before the first row, so a redelivered cursor is read from the
        // start again.
        if (!DbCursor.isClosed()) {
            DbCursor.moveToPosition(-1);
        }
        // The loop also stops if the cursor gets closed mid-read. The resulting map is keyed by
        // vehicle id, so two rows with id 7 leave only the later row. The new map replaces the
        // presenter's map as a whole.
        while(!DbCursor.isClosed()&&DbCursor.moveToNext()) {
            Vehicle v = new Vehicle(DbCursor);
            vehicleMap.put(v.id, v);
        }
        GeneralPresenter.getInstanceGeneralPresenter().setMapVehicles(vehicleMap);
    }

    public void finishDownloadGeozoneLoaderFromServer(Object result) {
        ((Cursor) result).moveToPosition(-1);
        ArrayList<Geozone> arrayListGeozonesVoid = Geozone.setArrayListGeozones((Cursor) result);
        GeneralPresenter.getInstanceGeneralPresenter().setListGeozones(arrayListGeozonesVoid);
    }

    private void setArrayListGeozones(Cursor cursor) {
        ArrayList<Geozone> arrayListGeozones = null;

        // A null or empty cursor leaves the list null, so the presenter gets null, not an empty
        // list. With 3 rows it gets 3 Geozone objects in cursor order.
        if (cursor != null && cursor.getCount() > 0) {
            arrayListGeozones = new ArrayList<Geozone>();
            cursor.moveToPosition(-1);
            while (cursor.moveToNext())
                arrayListGeozones.add(new Geozone(cursor));
        }
        GeneralPresenter.getInstanceGeneralPresenter().setListGeozones(arrayListGeozones);
    }

    protected void finishLoadersVehiclesMainMap(Object result) {
        if(result != null){
            Cursor cursor = (Cursor)result;
            // An empty result, or a screen type not yet set, leaves the previous cursor, vehicle
            // list and adapter as they were.
            if(cursor.getCount()>0 && UIConstantsVariables.TYPE_SCREEN_MOBILE_DEVICES != -1 ) {

                // The cursor is kept in the static VariableApplication field, and the full Vehicle
                // list is rebuilt from it before the adapter swaps to the same cursor.
                VariableApplication.cursor_vehicles = cursor;
                rightMenuVehicleListAdapter.notifyDataSetChanged();

                if(cursor.getCount() > 0) {

                    ArrayList<Vehicle> listVehicles = new ArrayList<Vehicle>();
                    cursor.moveToFirst();
                    do {
                        listVehicles.add(new Vehicle(cursor));
                    } while (cursor.moveToNext());
                    VariableApplication.vehicleList = listVehicles;
                    rightMenuVehicleListAdapter.swapCursor(VariableApplication.cursor_vehicles);
                }
            }
        }
    }

    /**
     * изменилось состояние интернета
     */
    @Override
    public void internetStatusChanged() {

        // The strip follows the current state: hidden when online, the no-internet message when
        // offline.
        if (NetworkUtils.getInstance().isInternetAvailable()) {
            MessageMethodClass.intentSendInformHideMessageBlock();
        } else {
            MessageMethodClass.intentSendInformInternetUnavailable();
        }
    }

    @Override
    public void onBackPressed() {

        // Back closes whichever drawer is open, and finishes the activity only when the map is the
        // current fragment in the container. super.onBackPressed is not called, so the fragment
        // back stack is not popped here.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }

        // findFragmentById must return a fragment here, because getClass is called on the result
        // without a null check.
        if(getFragmentManager().findFragmentById(R.id.main_fragment_container).getClass().equals(FragmentGoogleMapV4.class))  {
            finish();
        }

    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    protected void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            // The keyboard is hidden only when some view has focus and a window token. Any
            // exception is printed and ignored.
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void startGetCoordinates() {
        // The location service starts only when the user has permitted location use. Stopping it
        // in stopGetCoordinates needs no such check.
        if (UIConstantsVariables.userPermittedUseLocationData(NikaApplication.getInstance())) {
            Intent startIntent = new Intent(this, LocationServicesCustom.class);
            getApplicationContext().startService(startIntent);
        }
    }

    private void stopGetCoordinates() {
        Intent stopIntent = new Intent(this, LocationServicesCustom.class);
        stopService(stopIntent);
    }

    protected abstract int getLayoutId();


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // Order matters below: the sign-in check and layout come first, view lookups come before
        // setTypeCustom and the menus that use those views, and arrayItem is built before
        // createdLeftViewMenu reads it.
        super.onCreate(savedInstanceState);

        checkIsSignIn();

        setContentView(getLayoutId());

        MapsInitializer.initialize(getApplicationContext());

        //разрешения
        ActivityCompat.requestPermissions(this, PERMISSIONS_NECESSARY, UIConstantsVariables.REQUEST_MULTI_PERMISSION);

        //старт сервиса координат
        startGetCoordinates();

        // When Account reports an alarm is active, the tracker service checks the alarm signal
        // status at startup.
        if (Account.isAlarmWorking()) {
            TrackerServiceV2.checkSignalAlarmStatus();
        }

        // Contact data is refreshed only when contact permission is already held; the permission
        // request above does not wait for an answer.
        if (ContactsManager.getInstance().checkPermissionToContact()) {
            ContactsManager.getInstance().updateContactsData(getApplicationContext());
        }

        activity = this;

        // The presenter receives this activity to apply the app's screen orientation.
        GeneralPresenter.getInstanceGeneralPresenter().setAppScreenOrientation(this);

        setToolbarBlock();
        setMessageInformationBlock();
        setMenuLeftRight();
        setTypeCustom();

        constructMenuItemList();

        createdLeftViewMenu(arrayItem);

        showObjectMe();

        // The tracker collection service is started on every create. onDestroy stops the location
        // service only when tracking is switched off.
        startTrackerService();

        // The alarm manager receiver is created here. onDestroy cancels it when tracking is off
        // and it is active.
        TrackerSettings.createRecieverAlarmManager();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The saved selected vehicle is restored through setSelectedVehicleId, which also sets up
        // the refresh button for that vehicle.
        setSelectedVehicleId(AppSettings.getSelectedVehicleId(this));

        createRecieverMessageException();

        // Binding also creates the connection on the first start. onServiceConnected then starts
        // the vehicle, geozone and friend polling.
        getApiServiceConnection().bindService();

        // Cancels the close countdown started in onStop, so returning within perioTime keeps the
        // activity alive.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        GeneralPresenter.getInstanceGeneralPresenter().setActivityIShowInformationBlock(this);
        GeneralPresenter.getInstanceGeneralPresenter().setNetworkStatusMethod(this);

        // Only phone layout (type 1) gets the right vehicle menu and its filtered main-map loader.
        // Other types skip both.
        switch(UIConstantsVariables.TYPE_SCREEN_MOBILE_DEVICES) {

            case 1: //mobilephone
               rightMenuVehicleListAdapter = new RightMenuVehicleListAdapter(this);
                showRightMenu();

                getLoaderManager().restartLoader(UIConstantsVariables.LOADER_VEHICLES_MAIN_MAP, null, this);
                break;

        }

}

    @Override
    protected void onResume() {
        super.onResume();

        // cancel(false) lets doInBackground finish but, under AsyncTask rules, onPostExecute is
        // not called afterwards, so a registration still running when the activity resumes does
        // not go on to start tracking.
        if(mRegisterTrackerAsyncTask!=null&&mRegisterTrackerAsyncTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            mRegisterTrackerAsyncTask.cancel(false);
            mRegisterTrackerAsyncTask = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The network observer, message receiver and service binding are all released here,
        // mirroring what onStart set up.
        NetworkUtils.getInstance().unregisterObserver(this);

        if (recieverMessageException != null) {
            unregisterReceiver(recieverMessageException);
        }

        if (mApiServiceConnection != null) {
            getApiServiceConnection().unbindService();
        }

        //таймер закрытия активити
        timeDown();
        // After this, the activity finishes perioTime ms later through the activity field, unless
        // onStart or onDestroy cancels the timer.
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The close countdown is cancelled so it cannot call finish on a destroyed activity.
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }

        // When tracking is switched off, the collector is marked not running, the location service
        // is stopped, and the alarm receiver is cancelled if it is active. With tracking on, all
        // three keep running.
        if (!UIConstantsVariables.getStatusTreckerOnOff(this)) {

            TrackerServiceCollectDataV2.offIsRunning();

            //стоп сервис координат
            stopGetCoordinates();

            if (TrackerSettings.statusAlarmManagerReceiver()) {
                TrackerSettings.cancelRecieverAlarmManager();
            }

        }

        // The close-to-point and close-to-geozone results are always cleared on destroy, whatever
        // the tracking state.
        clearOrderVehicleGeozoneData();
    }

    public void clearOrderVehicleGeozoneData() {
        // Sets both slots to null. A later close-to-point result then finds no order object to
        // fill, and its handler's catch prints the error.
        GeneralPresenter.getInstanceGeneralPresenter().setOrderPointVehicleCloseGeozone(null);
        GeneralPresenter.getInstanceGeneralPresenter().setOrderPointVehicleClose(null);
    }

    /**
     * приёмник сообщений об ошибках и изменениях
     */
    private void createRecieverMessageException() {

        // Each action added here must also have a case in onReceive; an action without a case is
        // received and ignored.
        IntentFilter intentFilter = new IntentFilter();

        //нет интернета
        intentFilter.addAction("ru.pelrano.NikaMonitoring.internet_unavalable");
        //нет прав на операцию
        intentFilter.addAction("ru.pelrano.NikaMonitoring.not_enough_rights");
        //неизвестная ошибка
        intentFilter.addAction("ru.pelrano.NikaMonitoring.error_occured_try_later");

        //сохранение изменений
        intentFilter.addAction("ru.pelrano.NikaMonitoring.saving_changes");
        //загрузка
        intentFilter.addAction("ru.pelrano.NikaMonitoring.loading_data");
        //обновление данных
        intentFilter.addAction("ru.pelrano.NikaMonitoring.updating_data");
        //спрятать все
        intentFilter.addAction("ru.pelrano.NikaMonitoring.hide_window");
        //message
        intentFilter.addAction("ru.pelrano.NikaMonitoring.simple_message");
        intentFilter.addAction("ru.pelrano.NikaMonitoring.history_is_empty");

        recieverMessageException = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                switch (intent.getAction()) {

                    case "ru.pelrano.NikaMonitoring.internet_unavalable":
                        showMessageNotConnectedToNetwork(false);
                        break;
                    case "ru.pelrano.NikaMonitoring.error_occured_try_later":
                        // A server error is shown as no network when the device is offline, and as
                        // the generic error otherwise.
                        if (!NetworkUtils.getInstance().isInternetAvailable()) {
                            showMessageNotConnectedToNetwork(false);
                        } else {
                            showMessageErrorOccuredTryLater(); //ошибка сервера
                        }
                        break;
                    case "ru.pelrano.NikaMonitoring.not_enough_rights": //отсутствие прав на операцию
                        // The rights message is suppressed while VehicleFragment is current. This
                        // check needs a fragment in the container.
                        if(!getFragmentManager().findFragmentById(R.id.main_fragment_container).getClass().equals(VehicleFragment.class)) {
                            showMessageNotEnoughRights();
                        }
                        break;

                    case "ru.pelrano.NikaMonitoring.saving_changes":
                        showMessageSavingChanges();
                        break;
                    case "ru.pelrano.NikaMonitoring.loading_data":
                        showMessageLoadingData();
                        break;
                    case "ru.pelrano.NikaMonitoring.updating_data":
                        showMessageUpdatingData();
                        break;
                    case "ru.pelrano.NikaMonitoring.hide_window":
                        hideMessageWindow();
                        break;
                    case "ru.pelrano.NikaMonitoring.simple_message":
                        // The text comes from the "IntentBroadcastInfoMessageString" extra.
                        // Senders must attach extras, because getString is called on the Bundle
                        // directly.
                        Bundle bundle = intent.getExtras();
                        String str_message  = bundle.getString("IntentBroadcastInfoMessageString");
                        showSimpleMessage(str_message);
                        break;
                    case "ru.pelrano.NikaMonitoring.history_is_empty":
                        showMessageHistoryIsEmpty();
                        break;
                }
            }

        };

        // Registered with the filter only, so any sender of these actions reaches the receiver.
        registerReceiver(recieverMessageException, intentFilter);

    }

    /**
     * нет сети, верхняя полоска
     */
    @Override
    public void showMessageNotConnectedToNetwork(boolean networ_ok) {
        // true hides the strip; false shows the no-internet text with the progress bar hidden.
        if (networ_ok) {
            llMessageString.setVisibility(View.GONE);

        } else {
            pbWaitingMessageStringRed.setVisibility(View.GONE);
            llMessageString.setBackgroundColor(getResources().getColor(R.color.MTSColor));
            tvStringMessage.setTextColor(ContextCompat.getColor(this, R.color.MTS_White));
            llMessageString.setVisibility(View.VISIBLE);
            tvStringMessage.setText(getResources().getString(R.string.message_main_internet_unavailable));
        }
    }

    @Override
    public void showMessageNotEnoughRights() {

        llMessageString.setVisibility(View.VISIBLE);
        tvStringMessage.setText(getResources().getString(R.string.message_main_not_enough_rights));
        tvStringMessage.setVisibility(View.VISIBLE);
        pbWaitingMessageStringRed.setVisibility(View.GONE);
        llMessageString.setBackgroundColor(getResources().getColor(R.color.MTSColor));
        tvStringMessage.setTextColor(ContextCompat.getColor(this, R.color.MTS_White));

        // The strip hides itself after PERIOD_OF_TIME_SHOW_INFORMATION_WINDOW_MESSAGE_APP ms. The
        // timer cancels itself on its first run.
        final Timer timer = new Timer();
        TimerTask action = new TimerTask() {
            public void run() {
                // The Timer runs on a background thread, so the visibility change is posted with
                // runOnUiThread.
                timer.cancel();
                runOnUiThread(new Runnable() {
                    public void run() {
                        llMessageString.setVisibility(View.GONE);
                    }
                });
            }
        };
        timer.schedule(action, UIConstantsVariables.PERIOD_OF_TIME_SHOW_INFORMATION_WINDOW_MESSAGE_APP);
    }

    // прочие ошибки
    @Override
    public void showMessageErrorOccuredTryLater() {

        // Unlike the rights message, this error stays visible until something hides the strip.
        llMessageString.setVisibility(View.VISIBLE);
        pbWaitingMessageStringRed.setVisibility(View.GONE);
        tvStringMessage.setText(getResources().getString(R.string.message_main_error_occured_try_later));
        llMessageString.setBackgroundColor(getResources().getColor(R.color.MTSColor));
        tvStringMessage.setTextColor(ContextCompat.getColor(this, R.color.MTS_White));
    }

    @Override
    public void hideMessageWindow() {
        llMessageString.setVisibility(View.GONE);
    }

    @Override
    public void showMessageSavingChanges() {
        // The progress bar visibility is left untouched here, so it keeps whatever state the
        // previous message set.
        llMessageString.setVisibility(View.VISIBLE);
        tvStringMessage.setText(getResources().getString(R.string.message_main_saving_changes));
        llMessageString.setBackgroundColor(ContextCompat.getColor(this, R.color.MTS_White));
        tvStringMessage.setTextColor(ContextCompat.getColor(this, R.color.MTSColor));
    }

    @Override
    public void showMessageLoadingData() {
        llMessageString.setVisibility(View.VISIBLE);
        tvStringMessage.setText(getResources().getString(R.string.message_main_loading_data));
        // Loading and updating show the progress bar. Error, rights, history-empty and simple
        // messages hide it.
        pbWaitingMessageStringRed.setVisibility(View.VISIBLE);
        llMessageString.setBackgroundColor(ContextCompat.getColor(this, R.color.MTS_White));
        tvStringMessage.setTextColor(ContextCompat.getColor(this, R.color.MTSColor));
    }

    @Override
    public void showMessageUpdatingData() {
        llMessageString.setVisibility(View.VISIBLE);
        tvStringMessage.setText(getResources().getString(R.string.message_main_updating_data));
        pbWaitingMessageStringRed.setVisibility(View.VISIBLE);
        llMessageString.setBackgroundColor(ContextCompat.getColor(this, R.color.MTS_White));
        tvStringMessage.setTextColor(ContextCompat.getColor(this, R.color.MTSColor));
    }

    @Override
    public void showMessageHistoryIsEmpty() {
        // Guards against the strip views not being set up yet, since this method can be called
        // through the presenter.
        if (llMessageString != null && tvStringMessage != null) {
            llMessageString.setVisibility(View.VISIBLE);
            tvStringMessage.setText(NikaApplication.getInstance().getResources().getString(R.string.message_history_null_or_empty_markers));
            pbWaitingMessageStringRed.setVisibility(View.GONE);
            llMessageString.setBackgroundColor(ContextCompat.getColor(this, R.color.MTS_White));
            tvStringMessage.setTextColor(ContextCompat.getColor(this, R.color.MTSColor));
            // After showing, a 5 s countdown hides the strip.
            showMessagePeriodTime();
        }
    }

    @Override
    public void showMessagePeriodTime() {

        // 5000 ms in total with 1000 ms ticks; only onFinish acts, calling hideMessage.
        new CountDownTimer(5000, 1000) {

            @Override
            public void onFinish() {
                hideMessage();
            }

            @Override
            public void onTick(long millisUntilFinished) {

            }
        }.start();
    }

    //Для простого сообщения
    @Override
    public void showSimpleMessage(String message) {
        llMessageString.setVisibility(View.VISIBLE);
        tvStringMessage.setText(message);
        pbWaitingMessageStringRed.setVisibility(View.GONE);
        llMessageString.setBackgroundColor(ContextCompat.getColor(this, R.color.MTS_White));
        tvStringMessage.setTextColor(ContextCompat.getColor(this, R.color.MTSColor));
    }

    @Override
    public void hideMessage() {

        llMessageString.setVisibility(View.GONE);
    }

    /**
     * перекрашивает текст во всех дочерних TextView в чёрный
     *
     * @param view
     */
    protected void changeSearchViewTextColor(View view) {
        // Walks the view tree depth first and turns each TextView black. A TextView ends the
        // recursion for its branch, and only ViewGroups are descended into.
        if (view != null) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(Color.BLACK);
                return;
            } else if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    changeSearchViewTextColor(viewGroup.getChildAt(i));
                }
            }
        }
    }

    //по окончании закрывает активити
    protected CountDownTimer timeDown() {
        // A new timer is built and started on each call and replaces the field. The previous
        // instance is not cancelled here.
        countDownTimer = new CountDownTimer(perioTime, 1000) {
            @Override
            public void onFinish() {
                if (activity != null) {
                    activity.finish();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();
        return countDownTimer;
    }

    protected CountDownTimer timeDownOrderPointCloseVehicle() {
        // The old timer is cancelled first, so a new result always gets a full lifetime and the
        // slot is never cleared early by a stale timer.
        if (countDownTimerOrderPointCloseVehicle != null) {
            countDownTimerOrderPointCloseVehicle.cancel();
        }
        // The duration is the product of the minute-count constant and the milliseconds-per-minute
        // constant; onFinish nulls the vehicle slot.
        countDownTimerOrderPointCloseVehicle = new CountDownTimer(UIConstantsVariables.VALUE_TIMEDOWN_ORDER_POINTCLOSEVEHICLEGEOZONE_MINUT * UIConstantsVariables.VALUE_TIMEDOWN_ORDER_MILISECONDS_IN_MINUT, 1000) {
            @Override
            public void onFinish() {
                GeneralPresenter.getInstanceGeneralPresenter().setOrderPointVehicleClose(null);
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();
        return countDownTimerOrderPointCloseVehicle;
    }

    protected CountDownTimer timeDownOrderPointCloseGeozone() {
        // Same pattern as the vehicle timer, but clears the geozone slot.
        if (countDownTimerOrderPointCloseGeozone != null) {
            countDownTimerOrderPointCloseGeozone.cancel();
        }
        countDownTimerOrderPointCloseGeozone = new CountDownTimer(UIConstantsVariables.VALUE_TIMEDOWN_ORDER_POINTCLOSEVEHICLEGEOZONE_MINUT * UIConstantsVariables.VALUE_TIMEDOWN_ORDER_MILISECONDS_IN_MINUT, 1000) {
            @Override
            public void onFinish() {
                GeneralPresenter.getInstanceGeneralPresenter().setOrderPointVehicleCloseGeozone(null);
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();
        return countDownTimerOrderPointCloseGeozone;
    }

    @Override
    public boolean onQueryTextChange(String newFilter) {
        // An empty string counts as null. Going from null to empty, or typing the same filter
        // again, returns early without a reload.
        if (TextUtils.isEmpty(newFilter)) {
            newFilter = null;
        }
        if (UIConstantsVariables.mCurFilter == null && newFilter == null) {
            return true;
        }
        if (UIConstantsVariables.mCurFilter != null && UIConstantsVariables.mCurFilter.equals(newFilter)) {
            return true;
        }
        // A real change is stored in the shared filter. On phone layout the main map loader
        // restarts, and the new LIKE clause is built in onCreateLoader: ab becomes abc and gives
        // '%abc%'.
        UIConstantsVariables.mCurFilter = newFilter;
        if (UIConstantsVariables.TYPE_SCREEN_MOBILE_DEVICES == 1) {
            getLoaderManager().restartLoader(UIConstantsVariables.LOADER_VEHICLES_MAIN_MAP, null, this);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView itself.
        return false;
    }

    @Override
    public void setSelectedVehicleId(int vehicleId) {
        // A positive id is stored and the refresh button is updated for that vehicle. -1 turns the
        // refresh button off and stores -1. 0 and other negative values change nothing.
        if (vehicleId > 0) {
            GeneralPresenter.getInstanceGeneralPresenter().setSelectedVehicleId(vehicleId);
            updateRefreshCircle(Vehicle.get(getContentResolver(), vehicleId));
        } else if (vehicleId == -1) {
            ToolbarButtonSettings.getInstance().btnRefreshCircleOff();
            GeneralPresenter.getInstanceGeneralPresenter().setSelectedVehicleId(-1);
        }
    }

    @Override
    public void signOutApiConnection() {
        // Needs the connection built in onStart.
        mApiServiceConnection.signOut();
    }

    @Override
    public void showToolBarActivity() {
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Geozones are reloaded from the server at once. The database loader restart follows in
     * onGeozonesLoaded.
     */
    public void refreshGeozone() {
        mApiServiceConnection.loadGeozones(0);
    }

    /////FRAGMENTS

    @Override
    public void callOpenVehicleDetailsFragment(Bundle bundle) {
        // Any existing details card is replaced with a fresh one holding the new Bundle, then the
        // toolbar is set up for the selected vehicle.
        addWithRemoveFragment(VehicleFragment.class, "vehicle_details", bundle);
        setToolBarForVehicleDetailsFragment(bundle);
    }

    @Override
    public void callBackToVehicleDetailsFragment(Bundle bundle) {
        // The refresh button is switched off first. The vehicle sub-screens are removed, the
        // current fragment is hidden, and the existing "vehicle_details" fragment is shown in one
        // transaction. That fragment must already exist.
        ToolbarButtonSettings.getInstance().btnRefreshCircleOff();

        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        callRemoveVehicleDetailsFragments();
        Fragment currentVisibleFragment = getFragmentManager().findFragmentById(R.id.main_fragment_container);
       if(currentVisibleFragment != null){
           fragmentTransaction.hide(currentVisibleFragment);
       }
        Fragment vehicleFragment = fragmentManager.findFragmentByTag("vehicle_details");
        fragmentTransaction.show(vehicleFragment);
        fragmentTransaction.commit();

        setToolBarForVehicleDetailsFragment(bundle);
    }

    private void setToolBarForVehicleDetailsFragment(Bundle bundle) {
        // The title comes from a fresh ContentResolver read of the selected vehicle. A missing row
        // would fail on getName.
        int id_selectedVehicle = GeneralPresenter.getInstanceGeneralPresenter().getSelectedVehicleId();
        Vehicle v = Vehicle.get(getContentResolver(), id_selectedVehicle);
        ToolbarButtonSettings.getInstance().getTextViewTitleTextToolbar().setText(v.getName(Vehicle.class.getSimpleName()));


        ToolbarButtonSettings.getInstance().setTitleTextSetCenter();
        ToolbarButtonSettings.getInstance().showBtnRefreshButton();

        // The origin in the Bundle decides where the toolbar returns to. A null Bundle, or a value
        // that is neither map nor list, falls back to the map.
        if(bundle == null) {
            //по умолчанию - с карты
            ToolbarButtonSettings.getInstance().setToolbarVehicleFragment(ToolbarButtonSettings.getInstance().mapFragment);

        } else {
            //1 - открыт с карты, 2 - из списка машин
            int idfragmentFrom = bundle.getInt("bundle_type_fragment_from", -1);
            if(idfragmentFrom == UIConstantsVariables.FRAGMENT_TYPE_FROM_CALL_VEHICLE_FRAGMENT_MAP) {
                ToolbarButtonSettings.getInstance().setToolbarVehicleFragment(ToolbarButtonSettings.getInstance().mapFragment);
            }else if(idfragmentFrom == UIConstantsVariables.FRAGMENT_TYPE_FROM_CALL_VEHICLE_FRAGMENT_LIST_VEHICLES) {
                ToolbarButtonSettings.getInstance().setToolbarVehicleFragment(ToolbarButtonSettings.getInstance().listVehicles);
            }else {
                ToolbarButtonSettings.getInstance().setToolbarVehicleFragment(ToolbarButtonSettings.getInstance().mapFragment);
            }
        }

    }

    @Override
    public void callOpenMapFragment(Bundle bundle) {
        // The refresh button is reset and the selection re-applied even when the map is already
        // showing, because the early return comes after both.
        ToolbarButtonSettings.getInstance().btnRefreshCircleOff();
        setSelectedVehicleId(GeneralPresenter.getInstanceGeneralPresenter().getSelectedVehicleId());

        fragmentManager = getFragmentManager();

        Fragment currentFragment = getFragmentManager().findFragmentById(R.id.main_fragment_container);
        if(currentFragment != null && currentFragment.getClass().equals(FragmentGoogleMapV4.class)) { return;}
        addFragment(FragmentGoogleMapV4.class, "map", bundle);
        ToolbarButtonSettings.getInstance().setToolbarFragmentGoogleMap();
        ToolbarButtonSettings.getInstance().setTitleTextSetCenter();
        // After switching, the map-visible broadcast is sent and the map is recorded as the last
        // opened fragment.
        sendBroadcast(UIConstantsVariables.mapFragmentVisible);

        UIConstantsVariables.keyLastFragment = UIConstantsVariables.FragmentOpened_FragmentGoogleMap;
    }

    /************************************************************************
     *                         ДОБАВЛЕНИЕ ФРАГМЕНТОВ
     ***********************************************************************/

    private void addWithRemoveFragment(Class fragmentClass, String tag, Bundle bundle) {

        // Any fragment with the same tag is removed and a new one is added on top in the
        // container. Other fragments are not hidden here.
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        Fragment currentFrag = fragmentManager.findFragmentByTag(tag);
        if(currentFrag != null) {fragmentTransaction.remove(currentFrag);}

        Fragment fragment = null;
        try {
            // The fragment is built by reflection, so every fragment class opened here needs a
            // public no-argument constructor. If reflection fails, the commit still runs with only
            // the removal.
            fragment = (Fragment) Class.forName(fragmentClass.getName()).newInstance();
            fragment.setArguments(bundle);
            fragmentTransaction.add(R.id.main_fragment_container, fragment, tag);
            fragmentTransaction.addToBackStack(tag);
        } catch (ClassNotFoundException e) {
        } catch (IllegalAccessException e) {
        } catch (java.lang.InstantiationException e) {
        }
        fragmentTransaction.commit();
    }

    private void addFragment(Class fragmentClass, String tag, Bundle bundle) {

        // Uses the shared fragmentManager and fragmentTransaction fields, which the hide and
        // remove helpers below also use. They must be set here before those helpers run.
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        // All other left-menu screens are hidden, and the details card and its sub-screens are
        // removed, before the target is shown or created.
        callRemoveRareUsedFragmentsFromLeftMenu(tag);

        Fragment currentFrag = fragmentManager.findFragmentByTag(tag);
        Fragment framgent = null;

        if(currentFrag == null) {
            try {
                framgent = (Fragment) Class.forName(fragmentClass.getName()).newInstance();
                framgent.setArguments(bundle);
            } catch (ClassNotFoundException e) {
            } catch (IllegalAccessException e) {
            } catch (java.lang.InstantiationException e) {
            }

            fragmentTransaction.add(R.id.main_fragment_container, framgent, tag);
            fragmentTransaction.addToBackStack(tag);
        } else {
            // An existing fragment is shown again with its state kept, not recreated. Its original
            // arguments are kept, and the new Bundle is not applied.
            fragmentTransaction.show(currentFrag);
        }

        fragmentTransaction.commit();
    }

    //скрывает фрагмент с тегом tag, если он не открываемый
    private void hideFragmentIfExists(String tag, String openedTag) {
        // Tags are compared by identity with !=. This works because every caller passes string
        // literals, and equal literals are the same interned object. A tag built at runtime would
        // not match.
        if (openedTag != tag) {
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                fragmentTransaction.hide(fragment);
            }
        }
    }

    private void callRemoveRareUsedFragmentsFromLeftMenu(String tag) {
        hideFragmentIfExists("map", tag);
        hideFragmentIfExists("vehicle_list", tag);
        hideFragmentIfExists("user_notifications", tag);
        hideFragmentIfExists("geozone_list", tag);
        hideFragmentIfExists("services", tag);
        hideFragmentIfExists("settings", tag);
        hideFragmentIfExists("support", tag);
        hideFragmentIfExists("setPinCode", tag);
        hideFragmentIfExists("setPassword", tag);
        hideFragmentIfExists("setNotificationMode", tag);
        hideFragmentIfExists("edit_group", tag);
        // The same identity comparison: opening any left-menu screen other than the details card
        // removes the details card.
        if (tag != "vehicle_details") {
            Fragment vehicleDetails = fragmentManager.findFragmentByTag("vehicle_details");
            if (vehicleDetails != null) {
                fragmentTransaction.remove(vehicleDetails);
            }
        }
        callRemoveVehicleDetailsFragments();
    }

    private void callRemoveVehicleDetailsFragments() {
        // Only queues removals on the shared transaction; the caller commits it.
        Fragment trackerInterval = fragmentManager.findFragmentByTag("vehicle_tracker_interval");
        if (trackerInterval != null) {
            fragmentTransaction.remove(trackerInterval);
        }
        Fragment history = fragmentManager.findFragmentByTag("vehicle_history");
        if (history != null) {
            fragmentTransaction.remove(history);
        }
        Fragment access = fragmentManager.findFragmentByTag("vehicle_access");
        if (access != null) {
            fragmentTransaction.remove(access);
        }
        Fragment commands = fragmentManager.findFragmentByTag("vehicle_commands");
        if (commands != null) {
            fragmentTransaction.remove(commands);
        }
        Fragment attributes = fragmentManager.findFragmentByTag("vehicle_attributes");
        if (attributes != null) {
            fragmentTransaction.remove(attributes);
        }
        Fragment rights = fragmentManager.findFragmentByTag("vehicle_rights");
        if (rights != null) {
            fragmentTransaction.remove(rights);
        }
        Fragment rule = fragmentManager.findFragmentByTag("vehicle_rule");
        if (rule != null) {
            fragmentTransaction.remove(rule);
        }
        Fragment scheduler = fragmentManager.findFragmentByTag("vehicle_scheduler");
        if (scheduler != null) {
            fragmentTransaction.remove(scheduler);
        }
        Fragment rulesList = fragmentManager.findFragmentByTag("vehicle_rules_list");
        if (rulesList != null) {
            fragmentTransaction.remove(rulesList);
        }
    }

    @Override
    public void callOpenTrackerTimeIntervalFragment(Bundle bundle) {

        // Shares the "vehicle_attributes" tag with EditVehicleFragment, so opening either one
        // replaces the other.
        addWithRemoveFragment(TrackerIntervalFragment.class,
                "vehicle_attributes", bundle);

        ToolbarButtonSettings.getInstance().btnRefreshCircleOff();
    }

    /****************************************************
     *              VEHICLE DETAILS
     */

    @Override
    public void callOpenEditVehicleFragment(Bundle bundle) {

        addWithRemoveFragment(EditVehicleFragment.class,
                "vehicle_attributes", bundle);

        ToolbarButtonSettings.getInstance().btnRefreshCircleOff();
    }
    @Override
    public void callOpenRightVehicleEditFragment2(Bundle bundle) {

        addWithRemoveFragment(RightVehicleEditFragment2.class,
                "vehicle_rights", bundle);

        ToolbarButtonSettings.getInstance().btnRefreshCircleOff();

    }



    @Override
    public void callOpenCommandVehicleFragment(Bundle bundle) {

        addWithRemoveFragment(CommandListFragment.class,
                "vehicle_commands", bundle);

        ToolbarButtonSettings.getInstance().btnRefreshCircleOff();

    }


    @Override
    public void openCallSettingNotificationFragment(Bundle bundle) {

        addWithRemoveFragment(SettingNotificationFragment.class,
                "setNotificationMode", bundle);

        ToolbarButtonSettings.getInstance().btnRefreshCircleOff();
    }

    /*****************************************************
     *                  USER: LEFT MENU
     */

    @Override
    public void callOpenSetPasswordFragmentStandard(Bundle bundle) {
        ToolbarButtonSettings.getInstance().btnRefreshCircleOff();

        // Password and pin screens go through addFragment, so other left-menu screens are hidden
        // and the details card is removed.
        addFragment(SetPasswordFragmentStandard.class,
                "setPassword", bundle);
    }

    @Override
    public void callOpenSetPinCodeFragment(Bundle bundle) {
        ToolbarButtonSettings.getInstance().btnRefreshCircleOff();

        addFragment(SetPinCodeFragment.class,
                "setPinCode", bundle);
    }

    @Override
    public void callOpenAccessVehicleFragment(Bundle bundle) {
        addWithRemoveFragment(AddAccessFragment.class,
                "vehicle_access", bundle);

        ToolbarButtonSettings.getInstance().btnRefreshCircleOff();

    }


    @Override
    public void callOpenGroupVehiclesFragment() {
        ToolbarButtonSettings.getInstance().btnRefreshCircleOff();
        // Assigning fragmentManager here is repeated inside addFragment, which reassigns it
        // anyway.
        fragmentManager = getFragmentManager();
        addFragment(GroupVehiclesFragment.class,
                "edit_group", null);
    }

    /****************************************************
     * FRAGMENTS FROM LEFT SIDE
     * *************************************************/

    @Override
    public void callOpenVehicleListFragment(Bundle bundle) {
        addFragment(VehicleListFragment.class,
                "vehicle_list", bundle);

        ToolbarButtonSettings.getInstance().btnRefreshCircleOff();
        String titleText  = getApplicationContext().getResources().getString(R.string.screen_vehicles);
        ToolbarButtonSettings.getInstance().setToolbarVehicleListFragment();
        ToolbarButtonSettings.getInstance().getTextViewTitleTextToolbar().setText(titleText);
        // The vehicle list uses a title margin of 5 and shows the search button. The other
        // left-menu screens use 20.
        ToolbarButtonSettings.getInstance().setTitleTextMargin(5);
        ToolbarButtonSettings.getInstance().hideMainThemeThemeSearch();
        ToolbarButtonSettings.getInstance().showSearchButton();

    }

    @Override
    public void callOpenRuleNotificationFragment(Bundle bundle) {

        addWithRemoveFragment(RuleNotificationFragment.class,
                "vehicle_rule", bundle);

        // Unlike the other sub-screens, the refresh button is hidden here rather than only turned
        // off.
        ToolbarButtonSettings.getInstance().hideBtnRefreshButton();

    }

    @Override
    public void callOpenRuleNotificationListFragment(Bundle bundle) {

        addWithRemoveFragment(RuleNotificationListFragment.class,
                "vehicle_rules_list", bundle);

        ToolbarButtonSettings.getInstance().btnRefreshCircleOff();
        ToolbarButtonSettings.getInstance().hideBtnRefreshButton();
    }

    @Override
    public void callBackToRuleNotificationListFragment(Bundle bundle) {
        // The rules list is rebuilt with the given Bundle rather than popped from the back stack.
        addWithRemoveFragment(RuleNotificationListFragment.class,
                "vehicle_rules_list", bundle);
        ToolbarButtonSettings.getInstance().btnRefreshCircleOff();
    }

    @Override
    public void callOpenShedulerWhereVehicleFragment(Bundle bundle) {

        addWithRemoveFragment(ShedulerWhereVehicleFragment.class,
                "vehicle_scheduler", bundle);

        ToolbarButtonSettings.getInstance().btnRefreshCircleOff();
    }

    @Override
    public void callOpenTrackerIntervalListPageFragment(Bundle bundle) {

        addWithRemoveFragment(TrackerIntervalListPageFragment.class,
                "vehicle_tracker_interval", bundle);

        ToolbarButtonSettings.getInstance().btnRefreshCircleOff();
    }

    @Override
    public void callOpenHistoryMovingVehicleFragmentV02(Bundle bundle) {

        addWithRemoveFragment(HistoryMovingVehicleFragmentV02.class,
                "vehicle_history", bundle);

        ToolbarButtonSettings.getInstance().btnRefreshCircleOff();
        // The Bundle must not be null, since getInt is called on it. An origin missing from the
        // three known values falls back to the map as back target.
        int what_fragment_call = bundle.getInt(UIConstantsVariables.WHICH_FRAGMENT_CALL_HISTORY, -1);

        if(what_fragment_call == UIConstantsVariables.ID_CALL_FROM_MAP_FRAGMENT_TO_HISTORY ) {
                ToolbarButtonSettings.getInstance().setToolbarHistoryFragment(ToolbarButtonSettings.getInstance().mapFragment);
        } else if(what_fragment_call == UIConstantsVariables.ID_CALL_FROM_LIST_VEHICLES_FRAGMENT_TO_HISTORY) {
            ToolbarButtonSettings.getInstance().setToolbarHistoryFragment(ToolbarButtonSettings.getInstance().listVehicles);
        } else if(what_fragment_call == UIConstantsVariables.ID_CALL_FROM_CARD_VEHICLE_FRAGMENT_TO_HISTORY) {
            ToolbarButtonSettings.getInstance().setToolbarHistoryFragment(ToolbarButtonSettings.getInstance().vehicleDetails);
        }else {
            ToolbarButtonSettings.getInstance().setToolbarHistoryFragment(ToolbarButtonSettings.getInstance().mapFragment);
        }
    }

    @Override
    public void callOpenGeozoneListRecyclerFragment(Bundle bundle) {

        // Geozones, notifications, services, settings and support share the same pattern: show or
        // create via addFragment, set the title text, apply the screen's toolbar, margin 20.
        addFragment(GeozoneListRecyclerFragment.class,
                "geozone_list", bundle);

        ToolbarButtonSettings.getInstance().btnRefreshCircleOff();

        String titleText  = getApplicationContext().getResources().getString(R.string.screen_geozones);
        ToolbarButtonSettings.getInstance().getTextViewTitleTextToolbar().setText(titleText);
        ToolbarButtonSettings.getInstance().setToolbarGeozoneListRecyclerFragment();
        ToolbarButtonSettings.getInstance().setTitleTextMargin(20);
    }

    @Override
    public void callOpenNotificationPanelListFragment(Bundle bundle) {

        addFragment(NotificationPanelListFragment.class,
                "user_notifications", bundle);

        ToolbarButtonSettings.getInstance().btnRefreshCircleOff();

        String titleText  = getApplicationContext().getResources().getString(R.string.notifications);
        ToolbarButtonSettings.getInstance().getTextViewTitleTextToolbar().setText(titleText);
        ToolbarButtonSettings.getInstance().setToolbarNotificationPanelListFragment();
        ToolbarButtonSettings.getInstance().setTitleTextMargin(20);
    }


    @Override
    public void callOpenServicesFragment(Bundle bundle) {

        addFragment(ServicesFragment.class,
                "services", bundle);

        ToolbarButtonSettings.getInstance().btnRefreshCircleOff();

        String titleText  = getApplicationContext().getResources().getString(R.string.screen_services);
        ToolbarButtonSettings.getInstance().getTextViewTitleTextToolbar().setText(titleText);
        ToolbarButtonSettings.getInstance().setToolbarServiceFragment();
        ToolbarButtonSettings.getInstance().setTitleTextMargin(20);
    }

    @Override
    public void callOpenSettingFragment2(Bundle bundle) {

        addFragment(SettingFragment2.class,
                "settings", bundle);

        ToolbarButtonSettings.getInstance().btnRefreshCircleOff();

        String titleText  = getApplicationContext().getResources().getString(R.string.screen_settings);
        ToolbarButtonSettings.getInstance().getTextViewTitleTextToolbar().setText(titleText);
        ToolbarButtonSettings.getInstance().setToolbarSettingFragment2();
        ToolbarButtonSettings.getInstance().setTitleTextMargin(20);
    }
    @Override
    public void callOpenSupportFragment(Bundle bundle) {
        addFragment(SupportFragment.class, "support", bundle);
        ToolbarButtonSettings.getInstance().btnRefreshCircleOff();

        String titleText  = getApplicationContext().getResources().getString(R.string.screen_support);
        ToolbarButtonSettings.getInstance().getTextViewTitleTextToolbar().setText(titleText);
        ToolbarButtonSettings.getInstance().setToolbarSupportFragment();
        ToolbarButtonSettings.getInstance().setTitleTextMargin(20);
    }

    @Override
    public void callOpenAlarmActivity() {
        // SOS opens a separate activity, so this activity's fragments and drawer state stay as
        // they were.
        Intent alarmIntent =  new Intent(BaseActivity.this, AlarmActivity.class);
        startActivity(alarmIntent);
    }

    /**
     * Start manual tracker
     */
    @Override
    public void startTracker() {

        // An unregistered device is registered first. On success, registerTracker calls
        // startTracker again, which then takes the registered branch.
        if (!TrackerSettings.isDeviceRegistered(this)) {
            registerTracker();
        } else {
            // The tracking type is marked manual before the service starts, and the start-tracker
            // broadcast is sent afterwards.
            TrackerSettings.setTrackingType(this, "tracked_by_manually", true);
            TrackerServiceV2.start(this);

            sendBroadcast(new Intent("ru.pelrano.NikaMonitoring.send_message_start_tracker"));
        }
    }

    private void registerTracker() {

        // Registration runs on a background thread. A ConnectionException is returned as the
        // result instead of thrown, so onPostExecute on the main thread can show it.
        mRegisterTrackerAsyncTask = new AsyncTask<Void, Void, ServerManager.ConnectionException>() {

            @Override
            protected ServerManager.ConnectionException doInBackground(Void... params) {
                try {
                    TrackerServiceV2.register(BaseActivity.this);

                } catch (ServerManager.ConnectionException e) {
                    return e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(ServerManager.ConnectionException e) {

                // e.reason is a string resource id shown in an alert. On success, tracking starts
                // and the account vehicle id is set from the service status when one is available.
                if (e != null) {
                    Utils.createSimpleAlertBuilder(BaseActivity.this,
                            getString(e.reason)).show();
                } else {

                    startTracker();

                    ApiMessages.ServiceStatus status = TrackerSettings.getTrackerServiceStatus(BaseActivity.this);
                    if (status != null) {
                        Account.setVehicleId(status.vehicleId);
                    }
                }
            }
        };

        mRegisterTrackerAsyncTask.execute();
    }

    //ответы другим фрагментам

    private void handleDeletingUserData(Object result) {

        // The card deletes the local row of the selected vehicle while it is notified, so the
        // selection is cleared only afterwards.
        AsyncResult asyncResult = (AsyncResult) result;
        GeneralPresenter.getInstanceGeneralPresenter().setResultLoderDeleteVehicle(asyncResult);
        setSelectedVehicleId(-1);
        // Hides the updating strip shown by loaderStart_IdDeleteUser.
        MessageMethodClass.intentSendInformHideMessageBlock();
    }

    private void handleCommandsData(Object result) {
        AsyncResult asyncResult = (AsyncResult ) result;

        // The AsyncResult goes to the presenter unchanged, for the command list fragment.
        GeneralPresenter.getInstanceGeneralPresenter().setResultCommands(asyncResult);
    }

    private void handleGetFriendsData(Object result) {
        AsyncResult asyncResult = (AsyncResult)result;

        GeneralPresenter.getInstanceGeneralPresenter().setResultListFriend(asyncResult);
    }


    private void handleAccessData(Object result) {

        AsyncResult asyncResult = (AsyncResult) result;
        // The result is stored and the updating strip shown by loaderStart_DeleteAccess is hidden.
        GeneralPresenter.getInstanceGeneralPresenter().setResultInteger(asyncResult);

        MessageMethodClass.intentSendInformHideMessageBlock();
    }

    //запрос позиции машины по клику
    @Override
    public void onMlpPositionClickedByVehicle( Vehicle vehicle, int fromFragment) {
        // A null vehicle is ignored. Offline, only a toast is shown and no command is sent.
        if (vehicle != null) {

            if (!NetworkUtils.getInstance().isInternetAvailable()) {
                UiUtil.showToastWithInternetConnectionProblem(this);
                return;
            }

            String errorText = vehicle.getDisallowingReasonText();
            // An empty disallowing reason means asking is allowed. A position command is cached
            // locally before "AskPosition" is posted, and the refresh button is updated.
            if (errorText.isEmpty()) {
                Command command = Command.createPositionCommandForCache(vehicle.id);
                Command.addCommandToCache(command);
                mApiServiceConnection.postCommand(vehicle.id, "AskPosition");

                Vehicle updatedVehicle = GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(vehicle.id);

                // Looked up in the presenter's map by id; a vehicle missing from the map gives
                // null here and the refresh state is not updated.
                if (updatedVehicle != null && updatedVehicle.equals(vehicle)) {
                    updateRefreshCircle(vehicle);
                }
                //ожидание подтверждения команды
                if(fromFragment == 0) {
                    // Only fromFragment 0 waits for the command result through checkCommandResult.
                    // getRefreshPosition always passes 0.
                    UI_Util_Interface.checkCommandResult(this, vehicle, null);
                }
            } else
            {
                Utils.createSimpleAlertBuilder(this, errorText).show(); // показ сообщения с ошибкой

            }
        }
    }

    @Override
    public void getRefreshPosition(Vehicle vehicle) {
        // Sends the position request with fromFragment 0, so the command result check runs.
        onMlpPositionClickedByVehicle(vehicle, 0);
    }

    /**
     * вид кнопки обновления позиции
     */
    @Override
    public void updateRefreshCircle(Vehicle vehicle) {

        // Decision order: a null vehicle does nothing; the current user hides the button; a
        // vehicle that cannot ask hides it; one that can ask but is not allowed gets the disabled
        // icon with its animation cleared; one that can and is allowed gets the normal icon and a
        // result check. Changes apply only when the map or VehicleFragment is current.
        if(vehicle == null) {
            return;
        }
        // The current user's own object never shows a refresh button.
        if(vehicle.isCurrentUser) {
            //скрываем кнопку refresh, если это текущий пользователь
            if(ToolbarButtonSettings.getInstance().getButtonRefreshInformationWindow() != null) {
                ToolbarButtonSettings.getInstance().getButtonRefreshInformationWindow().setVisibility(View.GONE);
            }

            if(getFragmentManager().findFragmentById(R.id.main_fragment_container) != null &&
                    getFragmentManager().findFragmentById(R.id.main_fragment_container).getClass().equals(VehicleFragment.class)) {
                if(ToolbarButtonSettings.getInstance().getButtonRefreshInformationWindow() != null) {
                    ToolbarButtonSettings.getInstance().getButtonRefreshInformationWindow().setVisibility(View.GONE);
                }
            }
            return;
        }

        // Vehicles that cannot ask for a position have the button hidden on both map and details
        // screens.
        if(!vehicle.canAskPosition()) {
            if(getFragmentManager().findFragmentById(R.id.main_fragment_container) != null) {
                if(getFragmentManager().findFragmentById(R.id.main_fragment_container).getClass().equals(FragmentGoogleMapV4.class)) {

                    if(ToolbarButtonSettings.getInstance().getButtonRefreshInformationWindow() != null) {
                        ToolbarButtonSettings.getInstance().getButtonRefreshInformationWindow().setVisibility(View.GONE);
                    }

                } else if(getFragmentManager().findFragmentById(R.id.main_fragment_container).getClass().equals(VehicleFragment.class)) {
                    if(ToolbarButtonSettings.getInstance().getButtonRefreshInformationWindow() != null) {
                        ToolbarButtonSettings.getInstance().getButtonRefreshInformationWindow().setVisibility(View.GONE);
                    }
                }
            }
            return;
        }

        // Here the vehicle can ask but is not allowed to. The map's info-window button and the
        // details toolbar button are different views, so each screen is handled separately.
        if(!vehicle.isAllowAskPosition() && vehicle.canAskPosition()) {

            if(getFragmentManager().findFragmentById(R.id.main_fragment_container) != null) {
                if(getFragmentManager().findFragmentById(R.id.main_fragment_container).getClass().equals(FragmentGoogleMapV4.class)) {

                    if(ToolbarButtonSettings.getInstance().getButtonRefreshInformationWindow() != null) {
                        ToolbarButtonSettings.getInstance().getButtonRefreshInformationWindow().setImageResource(R.drawable.disabled_refresh);
                        ToolbarButtonSettings.getInstance().getButtonRefreshInformationWindow().clearAnimation();
                    }

                } else if(getFragmentManager().findFragmentById(R.id.main_fragment_container).getClass().equals(VehicleFragment.class)) {
                    ((ImageView)ToolbarButtonSettings.getInstance().getViewBtnRefresButton()).setImageResource(R.drawable.disabled_refresh);
                    ((ImageView)ToolbarButtonSettings.getInstance().getViewBtnRefresButton()).clearAnimation();
                }
            }

        }
        else if(vehicle.canAskPosition() && vehicle.isAllowAskPosition()) {
            // When both checks pass, the normal icon is restored, and checkCommandResult runs
            // whichever screen is current.
            if(getFragmentManager().findFragmentById(R.id.main_fragment_container) != null) {

                if(getFragmentManager().findFragmentById(R.id.main_fragment_container).getClass().equals(FragmentGoogleMapV4.class)) {

                    if(ToolbarButtonSettings.getInstance().getButtonRefreshInformationWindow() != null) {
                        ToolbarButtonSettings.getInstance().getButtonRefreshInformationWindow().setImageResource(R.drawable.refresh_circle);
                    }
                }else if(getFragmentManager().findFragmentById(R.id.main_fragment_container).getClass().equals(VehicleFragment.class)) {
                    ((ImageView)ToolbarButtonSettings.getInstance().getViewBtnRefresButton()).setImageResource(R.drawable.refresh_circle);
                }

            }

            UI_Util_Interface.checkCommandResult(this, vehicle, null);
        } else {

            if(getFragmentManager().findFragmentById(R.id.main_fragment_container) != null) {
                if(getFragmentManager().findFragmentById(R.id.main_fragment_container).getClass().equals(FragmentGoogleMapV4.class)) {

                    if(ToolbarButtonSettings.getInstance().getButtonRefreshInformationWindow() != null) {
                        ToolbarButtonSettings.getInstance().getButtonRefreshInformationWindow().setImageResource(R.drawable.disabled_refresh);
                        ToolbarButtonSettings.getInstance().getButtonRefreshInformationWindow().clearAnimation();
                    }

                } else if(getFragmentManager().findFragmentById(R.id.main_fragment_container).getClass().equals(VehicleFragment.class)) {
                    ((ImageView)ToolbarButtonSettings.getInstance().getViewBtnRefresButton()).setImageResource(R.drawable.disabled_refresh);
                    ((ImageView)ToolbarButtonSettings.getInstance().getViewBtnRefresButton()).clearAnimation();
                }
            }
        }
    }

    /**
     * MAP FRAGMENT
     */
    public I_MapMethods getMapMethods() {

        // Returns the container fragment as I_MapMethods only when the map is current, otherwise
        // null. The container must hold a fragment, because getClass is called on the lookup.
        if(getFragmentManager().findFragmentById(R.id.main_fragment_container).getClass().equals(FragmentGoogleMapV4.class)) {
            I_MapMethods mapMethods =  ((I_MapMethods) getFragmentManager().findFragmentById(R.id.main_fragment_container));
            return mapMethods;
        }
        return null;
    }

    /**
     * Empty body; no loader result in onLoadFinished is routed here.
     */
    public void finishLoaderDeleteRules(Object result_asyncResult) {
    }

}
