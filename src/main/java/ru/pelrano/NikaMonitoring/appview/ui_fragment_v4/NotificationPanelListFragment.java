/*
 * Shows stored vehicle notifications filtered by type, time period and a horizontal list of
 * checkable vehicles, and lets the user answer access requests from list rows. On start, loader 38
 * clears the local notifications table, then loader 37 downloads the last 31 days from the server
 * and writes each record to the database. Each filter change then goes through
 * pressButtonOrChooseVehiclefromList, which restyles the buttons and runs loader 12 with a SQL
 * query whose cursor fills the ListView. The filter object and listItems are shared state: the
 * filter is read at onCreate and saved at onStop and before every query, and listItems backs the
 * vehicle RecyclerView adapter.
 */
package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.adapters.NotificationsPanelListAdapter;
import ru.pelrano.NikaMonitoring.appview.adapters.RecyclerViewItemListVehicleAdapter;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.appview.ui.dialogs.CustomDialog;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.GeneralPresenter;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CallAppFragments;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CreateLoaders;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.database.DatabaseManager;
import ru.pelrano.NikaMonitoring.controller.loader.AddAccessLoader;
import ru.pelrano.NikaMonitoring.controller.loader.AskAccessLoader;
import ru.pelrano.NikaMonitoring.controller.loader.AsyncResult;
import ru.pelrano.NikaMonitoring.controller.loader.MessagesNotificationLoader;
import ru.pelrano.NikaMonitoring.controller.loader.NotificationDeleteLoader;
import ru.pelrano.NikaMonitoring.controller.loader.NotificationsAllFromDbLoader;
import ru.pelrano.NikaMonitoring.controller.managers.ContactsManager;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.controller.util.DateHelper;
import ru.pelrano.NikaMonitoring.controller.util.DateParser;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.model_db.Notification;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;
import ru.pelrano.NikaMonitoring.model.models.ConstructNotificationAddAskAccess;
import ru.pelrano.NikaMonitoring.model.models.EnumerationPeriodTime;
import ru.pelrano.NikaMonitoring.model.models.ItemVehicleListNotificationPanelList;
import ru.pelrano.NikaMonitoring.model.models.NotificationFilterConstruct;
import ru.pelrano.NikaMonitoring.model.models_messages_notification.MessagesNotificationAnswer;
import ru.pelrano.NikaMonitoring.model.models_messages_notification.ObjectNotification;

/**
 * Фрагмент панели уведомлений
 */
public class NotificationPanelListFragment extends BaseCustomFragment implements View.OnClickListener, Observer, RecyclerViewItemListVehicleAdapter.OnCardVehicleClickListner, LoaderManager.LoaderCallbacks {
    // интерфейс
    private I_CreateLoaders iCreateLoaders;
    /**
     * Navigation callback cast from the host activity in onAttachToContext; used by the back
     * button and the map menu item to open the map fragment with a null argument.
     */
    private I_CallAppFragments appFragmentChange;

    // строки
    private String NAME_OF_FRAGMENT = "";

    // общие переменные
    Activity activity;
    /**
     * Set together with activity in onAttachToContext, so it is null before attachment; onCreate
     * uses it for the DatabaseManager lookup, which works only because onAttach always runs before
     * onCreate.
     */
    Context context;

    // переменные, объекты
    private ArrayList<ItemVehicleListNotificationPanelList> listItems;
    /**
     * Persisted filter: selected types, period and checked vehicle ids. It is loaded from the
     * database in onCreate, changed by every button and checkbox handler, and written back in
     * onStop and at the start of each database query.
     */
    private NotificationFilterConstruct notificationFilterConstruct;
    /**
     * Reused across query results: handleGetNotification clears and refills it rather than
     * replacing it, and creates it on the first non-empty cursor.
     */
    ArrayList<Notification> notificationList;
    /**
     * Rebuilt with a new instance on every non-empty query result and passed this fragment as its
     * click listener, so row buttons reach onClick.
     */
    NotificationsPanelListAdapter notificationsAdapter;
    /**
     * Kept from onCreateOptionsMenu so the hide/show icon can be swapped later; stays null until
     * the options menu is created.
     */
    private Menu menu;


    // переменные интерфейс
    private Button btnFragmentNotificationPanelListOneDay;
    private Button btnFragmentNotificationPanelListThreeDay;
    private Button btnFragmentNotificationPanelListSevenDay;
    private Button btnFragmentNotificationPanelListThirtyDay;
    private RecyclerView rvVehicleObjectNotification;
    private ListView lvNotificationList;
    private TextView notificationEmptyView;
    /**
     * Holds the same listItems instance, so methods that edit listItems must call
     * notifyDataSetChanged on it for the row views to change.
     */
    RecyclerViewItemListVehicleAdapter recyclerViewItemListVehicleAdapter;
    /**
     * Copied once from the stored filter in onCreate; the first-start branch of updateListVehecles
     * clears it together with the stored key, so that branch runs once.
     */
    boolean firstStart = false;
    /**
     * True while the vehicle RecyclerView is visible; handleShowHidePanelVehicles flips it
     * together with the view visibility and the menu icon.
     */
    private boolean statusShowHidePanelVehicles = true;

    // блок кнопок событий/трекера
    private LinearLayout llBlockButtonsEventTracker;
    private Button btnEventShow;
    private Button btnTrackerShow;

    // список всех ТС
    private Map<Integer, Vehicle> listMapVehicles;


    /**
     * Переопределение методов класса для поддержки версии API<23
     */
    // Инициализация интерфейса для версии  API>=23
    @Override
    public final void onAttach(Context context) {
        // The superclass call may route on to onAttach(Activity); the version check there keeps
        // onAttachToContext from running twice on M and above.
        super.onAttach(context);
        onAttachToContext(context);
    }

    // Ручная инициализация интерфейса для версии  API<23
    @Override
    public final void onAttach(Activity activity) {
        // On M and above this path is skipped, because onAttach(Context) has already run
        // onAttachToContext for the same host.
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    // заполнение переменных полученных в качестве параметров в onAttach()
    protected void onAttachToContext(Context context) {
        // The host activity must implement both I_CreateLoaders and I_CallAppFragments; otherwise
        // these casts throw ClassCastException during attach.
        this.activity = (Activity)context;
        this.context = context;
        this.iCreateLoaders = (I_CreateLoaders)this.activity;
        this.appFragmentChange = (I_CallAppFragments)this.activity;
        this.NAME_OF_FRAGMENT = context.getResources().getString(R.string.screen_notification);
    }


    /**
     * Builds the vehicle rows before any view exists, so onCreateView can hand a filled listItems
     * to the adapter. Example: a stored filter with first_start true gives every vehicle checked
     * and starts the server download straight away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listItems = new ArrayList<>();
        notificationFilterConstruct =  DatabaseManager.getInstance(context).getFilterNotificationTable();
        firstStart = notificationFilterConstruct.isFirst_start();
        updateListVehecles();
    }

    /**
     * Rebuilds listItems in place from GeneralPresenter's vehicle map, choosing checked states
     * from either the first-start rule (all checked) or the stored filter ids, then moves the
     * current user's vehicle to index 0. The list is cleared and refilled, not reassigned, so the
     * adapter holding it keeps seeing the same instance.
     */
    private void updateListVehecles() {
        listMapVehicles = GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles();
        // First-start branch needs a non-null map; it checks every vehicle, stores their ids as
        // the filter's checked list and clears the persisted first-start key.
        if (firstStart && listMapVehicles !=null) { // АВТОИНИЦИАЛИЗАЦИЯ!!! - ВАРИАНТ ОБРАБОТКИ, ЕСЛИ ПЕРВЫЙ ЗАПУСК
            listItems.clear();
            for (Map.Entry<Integer, Vehicle> entry : listMapVehicles.entrySet()) {
                ItemVehicleListNotificationPanelList itemVehicleListNotificationPanelList = new ItemVehicleListNotificationPanelList();
                itemVehicleListNotificationPanelList.setVehicle(entry.getValue());
                itemVehicleListNotificationPanelList.setChecked(true);
                listItems.add(itemVehicleListNotificationPanelList);
            }
            // The filter's checked ids are derived from listItems here, so the two agree right
            // after the first start.
            notificationFilterConstruct.setListCheckedVehicles(getArrayVehicleChecked(listItems)); // лист отмеченных ТС
            // отключаем первый запуск
            DatabaseManager.getInstance(getActivity()).setKeyAppStartFirstTime(false);
            firstStart = false;

            // Loader 37 is started directly here, which skips the table clearing that loader 38
            // does on the normal path.
            startLoaderGetMessagesNotificationList(); // загружаем PUSH уведомления с сервера
        } else if (listMapVehicles != null) { // отмечаем ТС, сохранённые в фильтре
            listItems.clear();
            // Stored-filter branch: each vehicle starts unchecked and becomes checked only when
            // its id is in the saved list, so an empty saved list leaves every vehicle unchecked.
            for (Map.Entry<Integer, Vehicle> entry : listMapVehicles.entrySet()) {
                ItemVehicleListNotificationPanelList itemVehicleListNotificationPanelList = new ItemVehicleListNotificationPanelList();
                itemVehicleListNotificationPanelList.setVehicle(entry.getValue());
                itemVehicleListNotificationPanelList.setChecked(false);
                if (notificationFilterConstruct.getListCheckedVehicles().size() > 0) {
                    if (notificationFilterConstruct.getListCheckedVehicles().contains(entry.getValue().getId())) {
                        itemVehicleListNotificationPanelList.setChecked(true);
                    } else {
                        itemVehicleListNotificationPanelList.setChecked(false);
                    }
                }
                listItems.add(itemVehicleListNotificationPanelList);
            }

        }
        // ТС текущего пользователя переносится в начало списка
        if (listItems.size() > 0) {
            // Swaps each current-user row with the row at index 0. Example: rows A, B, C with C as
            // current user become C, B, A; with several current-user rows the last one found ends
            // up first.
            for (int i = 0; i < listItems.size(); i++) {
                if (listItems.get(i).getVehicle().isCurrentUser) {
                    ItemVehicleListNotificationPanelList item = listItems.get(i);
                    listItems.set(i, listItems.get(0));
                    listItems.set(0, item);
                }
            }
        }
    }


    // список id отмеченных ТС
    public ArrayList<Integer> getArrayVehicleChecked(ArrayList<ItemVehicleListNotificationPanelList> listItemVehicle) {
        // Collects the ids of checked rows in list order. Example: rows 5 (checked), 7
        // (unchecked), 9 (checked) give [5, 9]; an empty or fully unchecked list gives an empty
        // list, which later hides the notification list.
        ArrayList<Integer> arrayList = new ArrayList<>();
        for (int i = 0; i < listItemVehicle.size(); i++) {
            if (listItemVehicle.get(i).isChecked()) {
                arrayList.add(listItemVehicle.get(i).getVehicle().id);
            }
        }
        return arrayList;
    }




    /**
     * Binds the view fields, wires all buttons to onClick, sets up the horizontal vehicle list and
     * then empties the notifications table; the contents are filled again by the loader chain that
     * onStart begins.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_panel_list, container, false);
        // Prepares the shared wait-mode overlay from the superclass so startWaitMode and
        // stopWaitMode in the loader callbacks have a view to show.
        prepareWaitModeRelativeLayout(view);
        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);


        llBlockButtonsEventTracker = (LinearLayout) view.findViewById(R.id.ll_block_buttons_event_tracker);
        btnEventShow = (Button) view.findViewById(R.id.btn_event_show);
        btnEventShow.setOnClickListener(this);
        btnTrackerShow = (Button) view.findViewById(R.id.btn_tracker_show);
        btnTrackerShow.setOnClickListener(this);
        btnFragmentNotificationPanelListOneDay = (Button) view.findViewById(R.id.btn_fragment_notification_panel_list_one_day);
        btnFragmentNotificationPanelListOneDay.setOnClickListener(this);
        btnFragmentNotificationPanelListThreeDay = (Button) view.findViewById(R.id.btn_fragment_notification_panel_list_three_day);
        btnFragmentNotificationPanelListThreeDay.setOnClickListener(this);
        btnFragmentNotificationPanelListSevenDay = (Button) view.findViewById(R.id.btn_fragment_notification_panel_list_seven_day);
        btnFragmentNotificationPanelListSevenDay.setOnClickListener(this);
        btnFragmentNotificationPanelListThirtyDay = (Button) view.findViewById(R.id.btn_fragment_notification_panel_list_thirty_day);
        btnFragmentNotificationPanelListThirtyDay.setOnClickListener(this);
        rvVehicleObjectNotification = (RecyclerView) view.findViewById(R.id.rv_vehicle_object_notification);
        rvVehicleObjectNotification.setHasFixedSize(true);
        // The vehicle list scrolls horizontally; setHasFixedSize is valid here because the
        // RecyclerView's size does not depend on its items.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rvVehicleObjectNotification.setLayoutManager(layoutManager);

        // лист с уведомлениями
        lvNotificationList = (ListView) view.findViewById(R.id.lv_notification_list);
        // если пустой список
        notificationEmptyView = (TextView) view.findViewById(R.id.notification_empty_view);
        // Hidden at first; handleGetNotification and the loader 12 callback show it only when a
        // query returns no rows or no cursor.
        notificationEmptyView.setVisibility(View.GONE);
        // установка шрифта
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            // Fonts are applied only when FontManagerCustom reports a loaded bold font, and in
            // that case every widget here gets the regular font.
            notificationEmptyView.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnEventShow.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnTrackerShow.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnFragmentNotificationPanelListOneDay.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnFragmentNotificationPanelListThreeDay.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnFragmentNotificationPanelListSevenDay.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnFragmentNotificationPanelListThirtyDay.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            // установка шрифта title панели
            ToolbarButtonSettings.getInstance().getTextViewTitleTextToolbar().setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        // The adapter receives listItems itself, so later clear-and-refill edits need only a
        // notifyDataSetChanged to show.
        recyclerViewItemListVehicleAdapter = new RecyclerViewItemListVehicleAdapter(getActivity(), listItems);
        recyclerViewItemListVehicleAdapter.setOnCardClickListner(this);
        rvVehicleObjectNotification.setAdapter(recyclerViewItemListVehicleAdapter);

        // Runs synchronously on the calling thread, unlike loader 38 which clears the table in the
        // background before the download.
        DatabaseManager.getInstance(context).deleteAllRecordsFromNotifications(); // удаление в таблице notifications

        return view;
    }



    @Override
    public void onStart() {
        super.onStart();
        // Registers for vehicle updates only while started; onStop removes the observer, so update
        // is not called while the fragment is stopped.
        GeneralPresenter.getInstanceGeneralPresenter().addObserver(this);
        // Begins the chain loader 38 (clear) then loader 37 (download) then loader 12 (query), so
        // every return to this screen reloads notifications from the server.
        prepareDbForDownload();
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves the current filter so the next onCreate restores the same types, period and
        // vehicles.
        DatabaseManager.getInstance(getActivity()).setFilterNotificationTable(notificationFilterConstruct);
        GeneralPresenter.getInstanceGeneralPresenter().deleteObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    // обработчик нажатия на кнопки
    @Override
    public void onClick(View v) {
        // Period and type buttons change the filter and redraw; row buttons read their
        // ConstructNotificationAddAskAccess from the clicked view's tag and start loader 10 or 15;
        // the back button opens the map.
        switch (v.getId()) {
            case R.id.btn_event_show:
                // если данные есть установить фильтр на !
                // если данных нет, установить фильтр на true
                if (notificationFilterConstruct.getNotificationContainData_event()) {
                    notificationFilterConstruct.setNotification_event(false);
                    if (notificationFilterConstruct.getNotificationContainData_tracker() == false) {
                        notificationFilterConstruct.setNotification_tracker(true);
                    }
                    pressButtonOrChooseVehiclefromList(notificationFilterConstruct);
                } else {
                    // Turning events on does not redraw directly; it restarts the
                    // clear-and-download chain, whose loader 37 callback redraws the list.
                    notificationFilterConstruct.setNotification_event(true);
                    prepareDbForDownload();
                }
                break;
            case R.id.btn_tracker_show:
                // если данные есть установить фильтр на !
                // если данных нет, установить фильтр на true
                if(notificationFilterConstruct.getNotificationContainData_tracker()) {
                    notificationFilterConstruct.setNotification_tracker(false);
                    if (notificationFilterConstruct.getNotificationContainData_event() == false) {
                        notificationFilterConstruct.setNotification_event(true);
                    }
                } else {
                    notificationFilterConstruct.setNotification_tracker(true);
                }
                pressButtonOrChooseVehiclefromList(notificationFilterConstruct);
                break;
            case R.id.btn_fragment_notification_panel_list_one_day:
                // Each period button sets one EnumerationPeriodTime value;
                // pressButtonOrChooseVehiclefromList then highlights that button and reruns the
                // query with the matching start date.
                notificationFilterConstruct.setNotification_period_time(EnumerationPeriodTime.day_1);
                pressButtonOrChooseVehiclefromList(notificationFilterConstruct);
                break;
            case R.id.btn_fragment_notification_panel_list_three_day:
                notificationFilterConstruct.setNotification_period_time(EnumerationPeriodTime.day_3);
                pressButtonOrChooseVehiclefromList(notificationFilterConstruct);
                break;
            case R.id.btn_fragment_notification_panel_list_seven_day:
                notificationFilterConstruct.setNotification_period_time(EnumerationPeriodTime.day_7);
                pressButtonOrChooseVehiclefromList(notificationFilterConstruct);
                break;
            case R.id.btn_fragment_notification_panel_list_thirty_day:
                notificationFilterConstruct.setNotification_period_time(EnumerationPeriodTime.day_30);
                pressButtonOrChooseVehiclefromList(notificationFilterConstruct);
                break;
            case R.id.friendship_accept:
                // Accept runs only when the contacts permission check passes; without it the tap
                // does nothing and no loader is started.
                if (ContactsManager.getInstance().checkPermissionToContact()) {
                    // The clicked view's tag must be a ConstructNotificationAddAskAccess, or this
                    // cast throws ClassCastException.
                    ConstructNotificationAddAskAccess constructNotificationAddAskAccess = (ConstructNotificationAddAskAccess) v.getTag();
                    String notif_phone_number = constructNotificationAddAskAccess.getMsisdn();
                    int notif_vehicle_id = constructNotificationAddAskAccess.getVehicleId();
                    int notif_requestMessageId = constructNotificationAddAskAccess.getRequestMessageId();
                    String notif_msisdnName = constructNotificationAddAskAccess.getMsisdnName();
                    Bundle bundleAskAccess = new Bundle();
                    bundleAskAccess.putString("notif_phone_number", notif_phone_number);
                    bundleAskAccess.putInt("notif_vehicle_id", notif_vehicle_id);
                    bundleAskAccess.putInt("notif_requestMessageId", notif_requestMessageId);
                    bundleAskAccess.putString("msisdnName", notif_msisdnName);
                    bundleAskAccess.putBoolean("notif_allowed", true);
                    // restartLoader replaces any earlier loader with id 10, so a second tap drops
                    // the first request; notif_allowed true marks this as an accept.
                    getLoaderManager().restartLoader(UiUtil.ADD_ACCESS_LOADER, bundleAskAccess, this);
                }
                break;
            case R.id.ask_access_btn:
                // Unlike accept, this path runs without the contacts permission check.
                ConstructNotificationAddAskAccess constructNotificationAskAddAskAccess = (ConstructNotificationAddAskAccess) v.getTag();
                String notif_phone_number = constructNotificationAskAddAskAccess.getMsisdn();
                int notif_vehicle_id = constructNotificationAskAddAskAccess.getVehicleId();
                int notif_requestMessageId = constructNotificationAskAddAskAccess.getRequestMessageId();
                String notif_msisdnName = constructNotificationAskAddAskAccess.getMsisdnName();
                Bundle bundleAskAccessCallback = new Bundle();
                bundleAskAccessCallback.putString("notif_phone_number", notif_phone_number);
                bundleAskAccessCallback.putInt("notif_vehicle_id", notif_vehicle_id);
                bundleAskAccessCallback.putInt("notif_requestMessageId", notif_requestMessageId);
                bundleAskAccessCallback.putString("msisdnName", notif_msisdnName);
                bundleAskAccessCallback.putBoolean("notif_allowed", true);
                // Loader 15 builds an AskAccessLoader; onCreateLoader reads only the phone number
                // from this bundle.
                getLoaderManager().restartLoader(UiUtil.ASK_ACCESS_LOADER, bundleAskAccessCallback, this);
                break;
            // Decline reuses the locals declared in the ask-access case, since all switch cases
            // share one scope.
            case R.id.friendship_decline:
                ConstructNotificationAddAskAccess constructNotificationAddAskAccessDecline = (ConstructNotificationAddAskAccess) v.getTag();
                notif_phone_number = constructNotificationAddAskAccessDecline.getMsisdn();
                notif_vehicle_id = constructNotificationAddAskAccessDecline.getVehicleId();
                notif_requestMessageId = constructNotificationAddAskAccessDecline.getRequestMessageId();
                notif_msisdnName = constructNotificationAddAskAccessDecline.getMsisdnName();
                Bundle bundleAddAccess = new Bundle();
                bundleAddAccess.putString("notif_phone_number", notif_phone_number);
                bundleAddAccess.putInt("notif_vehicle_id", notif_vehicle_id);
                bundleAddAccess.putInt("notif_requestMessageId", notif_requestMessageId);
                bundleAddAccess.putString("msisdnName", notif_msisdnName);
                bundleAddAccess.putBoolean("notif_allowed", false);
                // Same loader id 10 as accept, with notif_allowed false.
                getLoaderManager().restartLoader(UiUtil.ADD_ACCESS_LOADER, bundleAddAccess, this);
                break;
            case R.id.add_access_btn:
                ConstructNotificationAddAskAccess constructNotificationAddAccess = (ConstructNotificationAddAskAccess) v.getTag();
                notif_phone_number = constructNotificationAddAccess.getMsisdn();
                notif_vehicle_id = constructNotificationAddAccess.getVehicleId();
                notif_requestMessageId = constructNotificationAddAccess.getRequestMessageId();
                notif_msisdnName = constructNotificationAddAccess.getMsisdnName();
                Bundle bundleAddAccessButton = new Bundle();
                bundleAddAccessButton.putString("notif_phone_number", notif_phone_number);
                bundleAddAccessButton.putInt("notif_vehicle_id", notif_vehicle_id);
                bundleAddAccessButton.putInt("notif_requestMessageId", notif_requestMessageId);
                bundleAddAccessButton.putString("msisdnName", notif_msisdnName);
                bundleAddAccessButton.putBoolean("notif_allowed", true);
                getLoaderManager().restartLoader(UiUtil.ADD_ACCESS_LOADER, bundleAddAccessButton, this);
                break;

            case R.id.btn_back:
                // Opens the map fragment through the host activity with a null argument.
                appFragmentChange.callOpenMapFragment(null); // OPEN MAP FRAGMENT
                break;

        }
    }

    // список всех уведомлений

    public void getListNotificationWithFilterFromDB(NotificationFilterConstruct notificationFilterConstruct) {
        // Saves the filter before querying, so the stored filter always matches the last query
        // that ran.
        DatabaseManager.getInstance(getActivity()).setFilterNotificationTable(notificationFilterConstruct);
        // Builds the type list for the SQL IN clause from the filter's query strings: both joined
        // with a comma, one alone, or empty when neither flag reports data; callers skip this
        // method in that empty case.
        String notification = "";
        // что тянем
        if (notificationFilterConstruct.getNotificationContainData_event() &&
                notificationFilterConstruct.getNotificationContainData_tracker()) {
            notification = notificationFilterConstruct.getNotification_event_for_query() + ", "
                    + notificationFilterConstruct.getNotification_tracker_for_query();
        } else if (notificationFilterConstruct.getNotificationContainData_event()) {
            notification = notificationFilterConstruct.getNotification_event_for_query();
        } else if (notificationFilterConstruct.getNotificationContainData_tracker()) {
            notification = notificationFilterConstruct.getNotification_tracker_for_query();
        }
        // Comma-joined checked vehicle ids for the IN clause; pressButtonOrChooseVehiclefromList
        // calls this method only when that list is non-empty.
        String listVehicles = notificationFilterConstruct.getListCheckedVehiclesToDB();

        Long timeNowToMilliseconds = (new Date()).getTime();
        // The start of the window comes from DateHelper's current-day value; the day_1 period
        // keeps it unchanged and longer periods move it back by whole days.
        Long dateFrom = DateHelper.getMillisecondsCurrentDayMidnightAfterOneSecond();
        // Equals 86,400,000; the Long operands make the multiplication use long arithmetic.
        Long dayTomilliseconds = 1000L * 60L * 60L * 24L; // число миллисекунд в одном дне
        if (notificationFilterConstruct.getNotification_period_time() == EnumerationPeriodTime.day_1) { // 1 day
            // дата "от" остается как есть...
        } else if (notificationFilterConstruct.getNotification_period_time() == EnumerationPeriodTime.day_3) { // 3 days
            // Example: day_3 moves the start back 3 × 86,400,000 = 259,200,000 ms.
            dateFrom = dateFrom - 3 *dayTomilliseconds;
        } else if (notificationFilterConstruct.getNotification_period_time() == EnumerationPeriodTime.day_7) { // 7 days
            dateFrom = dateFrom - 7 *dayTomilliseconds;
        }
        else { // 30 days
            dateFrom = dateFrom - 30 *dayTomilliseconds;
        }
        // Numeric start and end times and the id and type lists are concatenated straight into the
        // SQL text that loader 12 runs.
        String querryString = "SELECT * FROM notifications WHERE ( date BETWEEN "
                + dateFrom + " AND " + timeNowToMilliseconds + " ) "
                + " AND vehicle_id IN (" + listVehicles + ")"
                + " AND type IN (" + notification + ")";
        Bundle bundleForGetNotificationFromToDb = new Bundle();
        bundleForGetNotificationFromToDb.putString("get_notification_from_db_bundle", querryString);
        // Loader 12 hands the query to NotificationsAllFromDbLoader; its result arrives in
        // onLoadFinished case 12.
        getLoaderManager().restartLoader(UiUtil.GET_NOTIFICATIONS_DATA_LOADER, bundleForGetNotificationFromToDb, this);
    }


    // изменение внешнего вида списка уведомлений
    public void  pressButtonOrChooseVehiclefromList(NotificationFilterConstruct notificationFilterConstruct) {
        // Redraws the whole filter bar from the filter object, refreshes the vehicle list and then
        // either hides the notification list or reruns the query. Every handler that changes the
        // filter, or the database contents, ends here.
        clearPeriodButtonsTime();
        // блок кнопок event <-> tracker
        // ...to event
        if (notificationFilterConstruct.getNotificationContainData_event()) {
            btnEventShow.setTextColor(ContextCompat.getColor(context, R.color.MTS_White));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                btnEventShow.setBackground(context.getDrawable(R.drawable.round_custom_corner_button_left_fill));
            } else {
                btnEventShow.setBackground(ContextCompat.getDrawable(context, R.drawable.round_custom_corner_button_left_fill));
            }
        }
        else {
            btnEventShow.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                btnEventShow.setBackground(context.getDrawable(R.drawable.round_custom_corner_button_left));
            } else {
                btnEventShow.setBackground(ContextCompat.getDrawable(context, R.drawable.round_custom_corner_button_left));
            }
        }
        // ...to tracker
        if (notificationFilterConstruct.getNotificationContainData_tracker()) {
            btnTrackerShow.setTextColor(ContextCompat.getColor(context, R.color.MTS_White));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                btnTrackerShow.setBackground(context.getDrawable(R.drawable.round_custom_corner_button_right_fill));
            } else {
                btnTrackerShow.setBackground(ContextCompat.getDrawable(context, R.drawable.round_custom_corner_button_right_fill));
            }
        }
        else {
            btnTrackerShow.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                btnTrackerShow.setBackground(context.getDrawable(R.drawable.round_custom_corner_button_right));
            } else {
                btnTrackerShow.setBackground(ContextCompat.getDrawable(context, R.drawable.round_custom_corner_button_right));
            }
        }

        // period time
        if (notificationFilterConstruct.getNotification_period_time() == EnumerationPeriodTime.day_1) {
            btnFragmentNotificationPanelListOneDay.setTextColor(ContextCompat.getColor(context, R.color.MTS_White));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                btnFragmentNotificationPanelListOneDay.setBackground(context.getDrawable(R.drawable.round_custom_corner_button_left_fill));
            } else {
                btnFragmentNotificationPanelListOneDay.setBackground(ContextCompat.getDrawable(context, R.drawable.round_custom_corner_button_left_fill));
            }
        }
        else if (notificationFilterConstruct.getNotification_period_time() == EnumerationPeriodTime.day_3) {
            btnFragmentNotificationPanelListThreeDay.setTextColor(ContextCompat.getColor(context, R.color.MTS_White));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                btnFragmentNotificationPanelListThreeDay.setBackground(context.getDrawable(R.drawable.round_custom_button_fill));
            } else {
                btnFragmentNotificationPanelListThreeDay.setBackground(ContextCompat.getDrawable(context, R.drawable.round_custom_button_fill));
            }
        }
        else if (notificationFilterConstruct.getNotification_period_time() == EnumerationPeriodTime.day_7) {
            btnFragmentNotificationPanelListSevenDay.setTextColor(ContextCompat.getColor(context, R.color.MTS_White));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                btnFragmentNotificationPanelListSevenDay.setBackground(context.getDrawable(R.drawable.round_custom_button_fill));
            } else {
                btnFragmentNotificationPanelListSevenDay.setBackground(ContextCompat.getDrawable(context, R.drawable.round_custom_button_fill));
            }
        }
        else if (notificationFilterConstruct.getNotification_period_time() == EnumerationPeriodTime.day_30) {
            btnFragmentNotificationPanelListThirtyDay.setTextColor(ContextCompat.getColor(context, R.color.MTS_White));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                btnFragmentNotificationPanelListThirtyDay.setBackground(context.getDrawable(R.drawable.round_custom_corner_button_right_fill));
            } else {
                btnFragmentNotificationPanelListThirtyDay.setBackground(ContextCompat.getDrawable(context, R.drawable.round_custom_corner_button_right_fill));
            }
        }
        // Refreshes checkbox views after checked states changed in listItems.
        recyclerViewItemListVehicleAdapter.notifyDataSetChanged();

        // With no type selected or no vehicle checked, the list is hidden and no query runs; the
        // empty-state text is left as it was.
        if ((notificationFilterConstruct.getNotificationContainData_event() == false &&
                notificationFilterConstruct.getNotificationContainData_tracker() == false) ||
                (notificationFilterConstruct.getListCheckedVehicles() == null ||
                        notificationFilterConstruct.getListCheckedVehicles().size() <= 0)) {
            lvNotificationList.setVisibility(View.GONE);
        } else {
            // обновляем данные в списке
            getListNotificationWithFilterFromDB(notificationFilterConstruct);
        }
    }

    /**
     * Puts all four period buttons back to the unselected colour and outline, preserving the
     * rounded left and right ends, before one is highlighted again.
     */
    private void clearPeriodButtonsTime() {
        btnFragmentNotificationPanelListOneDay.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));
        btnFragmentNotificationPanelListThreeDay.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));
        btnFragmentNotificationPanelListSevenDay.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));
        btnFragmentNotificationPanelListThirtyDay.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btnFragmentNotificationPanelListOneDay.setBackground(context.getDrawable(R.drawable.round_custom_corner_button_left));
            btnFragmentNotificationPanelListThreeDay.setBackground(context.getDrawable(R.drawable.round_custom_button));
            btnFragmentNotificationPanelListSevenDay.setBackground(context.getDrawable(R.drawable.round_custom_button));
            btnFragmentNotificationPanelListThirtyDay.setBackground(context.getDrawable(R.drawable.round_custom_corner_button_right));
        } else {
            btnFragmentNotificationPanelListOneDay.setBackground(ContextCompat.getDrawable(context, R.drawable.round_custom_corner_button_left));
            btnFragmentNotificationPanelListThreeDay.setBackground(ContextCompat.getDrawable(context, R.drawable.round_custom_button));
            btnFragmentNotificationPanelListSevenDay.setBackground(ContextCompat.getDrawable(context, R.drawable.round_custom_button));
            btnFragmentNotificationPanelListThirtyDay.setBackground(ContextCompat.getDrawable(context, R.drawable.round_custom_corner_button_right));
        }
    }

    // Метод интерфейса - чекбоксы лист ТС
    @Override
    public void OnCardCheckedVehicleClicked(ItemVehicleListNotificationPanelList itemVehicleListNotificationPanelList) {
        // Copies the checked state from the clicked item onto every row with the same vehicle id,
        // then recomputes the filter ids from listItems. Example: rows 5, 7, 9 all checked and 7
        // unchecked give filter ids [5, 9] and a fresh query.
        for (int i = 0; i < listItems.size(); i++) {
            if (listItems.get(i).getVehicle().id == itemVehicleListNotificationPanelList.getVehicle().id) {
                if (itemVehicleListNotificationPanelList.isChecked()) {
                    listItems.get(i).setChecked(true);
                } else {
                    listItems.get(i).setChecked(false);
                }
            }
        }
        notificationFilterConstruct.setListCheckedVehicles(getArrayVehicleChecked(listItems));
        pressButtonOrChooseVehiclefromList(notificationFilterConstruct);
    }

    /**
     * HADLER'S
     */
    private void handleGetNotification(Cursor cursorData) {
        // A non-empty cursor replaces notificationList with one Notification per row and installs
        // a new adapter; an empty cursor shows the empty text and makes the list invisible.
        if (cursorData.getCount() > 0) {
            notificationEmptyView.setVisibility(View.GONE);
            lvNotificationList.setVisibility(View.VISIBLE);
            if (notificationList == null) {
                notificationList = new ArrayList<>();
            } else {
                notificationList.clear();
            }
            if (cursorData.getCount() > 0) {
                // Moves to the first row before reading, since each Notification is built from the
                // cursor's current position.
                cursorData.moveToFirst();
                for (int i = 0; i < cursorData.getCount(); i++) {
                    Notification notification = new Notification(cursorData);
                    notificationList.add(notification);
                    cursorData.moveToNext();
                }
            }
            // The adapter receives this fragment as its click listener and the vehicle map, so row
            // buttons reach onClick and rows can look up their vehicle.
            notificationsAdapter = new NotificationsPanelListAdapter(context, notificationList, this, listMapVehicles);
            lvNotificationList.setAdapter(notificationsAdapter);
            lvNotificationList.setVisibility(View.VISIBLE);
        } else {
            notificationEmptyView.setVisibility(View.VISIBLE);
            lvNotificationList.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Loader 10 result: on success the data is a phone number, and every stored notification for
     * that number gets friendShipResult 2 (allowed) or 1 (declined) and is written back before the
     * list is redrawn; on failure the exception's message resource is shown as a long toast.
     */
    private void handleAddingAccessResult(Object data, boolean allowed) {
        AsyncResult asyncResult = (AsyncResult) data;
        if (asyncResult != null && asyncResult.getData() != null) {
            String phoneNumber = (String) asyncResult.getData();
            ArrayList<Notification> notificationArr = DatabaseManager.getNotificationListByPhone(phoneNumber);
            for (Notification notification : notificationArr) {
                notification.friendShipResult = allowed ? Notification.FRIENDSHIP_ACCEPTED : Notification.FRIENDSHIP_DECLINED;
                Notification.writeNotificationToDb(notification);
            }
            pressButtonOrChooseVehiclefromList(notificationFilterConstruct);
        } else {
            if (asyncResult != null && asyncResult.getApiException() != null) {
                Toast.makeText(context, getString(asyncResult.getApiException().getMessageResourceId()), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loader 15 result: same flow as handleAddingAccessResult, but matching notifications get
     * friendShipResult 3.
     */
    private void handleAskingAccessResult(Object data) {
        if (data != null) {
            AsyncResult asyncResult = (AsyncResult) data;
            if (asyncResult != null && asyncResult.getData() != null) {

                String phoneNumber = (String) asyncResult.getData();
                ArrayList<Notification> notificationArr = DatabaseManager.getNotificationListByPhone(phoneNumber);
                for (Notification notification : notificationArr) {
                    notification.friendShipResult = Notification.FRIENDSHIP_REQUESTED;
                    Notification.writeNotificationToDb(notification);
                }
                pressButtonOrChooseVehiclefromList(notificationFilterConstruct);
            } else {
                if (asyncResult.getApiException() != null) {
                    Toast.makeText(context, getString(asyncResult.getApiException().getMessageResourceId()), Toast.LENGTH_LONG).show();
                }
            }
        }
    }



    /**
     * Override methods interface LoaderManager.LoaderCallBacks<Object>{}
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Maps each loader id to its loader: 10 add access, 15 ask access, 37 server download, 38
        // table clearing, 12 database query; any other id returns null.
        switch (id) {
            case UiUtil.ADD_ACCESS_LOADER:
                String notif_phone_number = args.getString("notif_phone_number");
                String notif_msisdnName = args.getString("msisdnName");
                int notif_requestMessageId = args.getInt("notif_requestMessageId");
                boolean notif_allowed = args.getBoolean("notif_allowed");
                // A contact stored under the phone number overrides the name from the bundle; the
                // vehicle id sent is Account.getVehicleId(), not the one placed in the bundle.
                if (ContactsManager.getInstance().getContactByPhone(notif_phone_number) != null) {
                    notif_msisdnName = ContactsManager.getInstance().getContactByPhone(notif_phone_number).name;
                }
                return new AddAccessLoader(context, notif_phone_number, notif_msisdnName, Account.getVehicleId(),
                        notif_requestMessageId, notif_allowed);
            case UiUtil.ASK_ACCESS_LOADER:
                notif_phone_number = args.getString("notif_phone_number");
                // For asking access the name comes only from contacts and stays null when no
                // contact matches the number.
                notif_msisdnName = null;
                if (ContactsManager.getInstance().getContactByPhone(notif_phone_number) != null) {
                    notif_msisdnName = ContactsManager.getInstance().getContactByPhone(notif_phone_number).name;
                }
                return new AskAccessLoader(context, notif_phone_number, notif_msisdnName);

            // загрузка уведомлений с сервера
            case UiUtil.LOADER_GET_MESSAGES_NOTIFGICATION_LIST:
                // Reads the request parameters built by
                // getParemetrForRequestToServerForNotification; message_id is always null from
                // that method.
                String message_id = args.getString("loader_get_messages_notification_list_message_id");
                String from = args.getString("loader_get_messages_notification_list_from");
                String to = args.getString("loader_get_messages_notification_list_to");
                String page = args.getString("loader_get_messages_notification_list_page");
                String records_per_page = args.getString("loader_get_messages_notification_list_records_per_page");
                int[] vehicles_ids = args.getIntArray("loader_get_messages_notification_list_vehicles_ids");
                return new MessagesNotificationLoader(context, message_id, from, to, page, records_per_page, vehicles_ids);

            // удаление уведомлений из БД
            case UiUtil.LOADER_DELETE_NOTIFICATIONS_FROM_DB:
                // Shows the wait overlay when the clearing loader is created; it is hidden again
                // when loader 37 finishes or when loader 38 returns no data.
                startWaitMode();
                return new NotificationDeleteLoader(context);

            // запрос в БД для вывода списка уведомлений
            case UiUtil.GET_NOTIFICATIONS_DATA_LOADER:
                String querryString = args.getString("get_notification_from_db_bundle");
                return new NotificationsAllFromDbLoader(getActivity(), querryString);

        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Each case casts data according to its loader: AsyncResult wrapping a phone number (10,
        // 15), a MessagesNotificationAnswer (37), a Boolean (38) or a Cursor (12).
        switch (loader.getId()) {
            case UiUtil.ADD_ACCESS_LOADER:
                handleAddingAccessResult(data, ((AddAccessLoader) loader).isAllow());
                break;
            case UiUtil.ASK_ACCESS_LOADER:
                handleAskingAccessResult(data);
                break;

            // занесение уведомлений в БД
            case UiUtil.LOADER_GET_MESSAGES_NOTIFGICATION_LIST:
                if (data!=null) { // проверка на ошибку
                    AsyncResult asyncResult = (AsyncResult)data;
                    if (asyncResult != null && asyncResult.getData() != null) {
                        // The answer's notifications are written to the database one by one, then
                        // the redraw runs a fresh query, so the list shows only what passes the
                        // current filter.
                        MessagesNotificationAnswer messageNotiticationResponse = (MessagesNotificationAnswer)asyncResult.getData();
                        ArrayList<ObjectNotification> arrayListNotifications = messageNotiticationResponse.getNotificationArrayList();
                        if (arrayListNotifications!=null) {
                            for (int i = 0; i < arrayListNotifications.size(); i++) {
                                arrayListNotifications.get(i).toString();
                            }
                            handleObjectNotificationsToNotificationToDB(arrayListNotifications);
                        }
                        // отрисовка списка уведомлений
                        pressButtonOrChooseVehiclefromList(notificationFilterConstruct);
                        stopWaitMode();
                    } else {
                        stopWaitMode();
                        if (asyncResult != null && asyncResult.getApiException() != null) {
                            Toast.makeText(context, getString(asyncResult.getApiException().getMessageResourceId()), Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    stopWaitMode();
                }
                break;
            case UiUtil.LOADER_DELETE_NOTIFICATIONS_FROM_DB:
                if (data!=null) { // проверка на ошибку
                    AsyncResult asyncResult = (AsyncResult)data;
                    if (asyncResult != null && asyncResult.getData() != null) {
                        // Only a true status continues the chain to the server download; false
                        // keeps the wait overlay up, while a missing result ends it.
                        boolean status = (Boolean) asyncResult.getData();
                        if (status == true) {
                        //здесь мы начинаем грузить из сервера сообщения пуш уведомлений
                        startLoaderGetMessagesNotificationList();
                        }
                    } else {
                        stopWaitMode();
                    }
                }
                break;

            // рендерим то, что вывели из БД в список
            case UiUtil.GET_NOTIFICATIONS_DATA_LOADER:
                // Assumes a non-null AsyncResult; a null cursor inside it is handled like an empty
                // result.
                AsyncResult asyncResult = (AsyncResult)data;
                Cursor cursorData = (Cursor)asyncResult.getData();
                if (cursorData != null) {
                    handleGetNotification(cursorData);
                } else {
                    notificationEmptyView.setVisibility(View.VISIBLE);
                    lvNotificationList.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    /**
     * No cursor or adapter holds loader data past onLoadFinished that would need releasing here.
     */
    @Override
    public void onLoaderReset(Loader loader) {
    }


    // загрузка опций из меню в Action Bar
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // set menu
        this.menu = menu;
        // Inflating after storing the menu lets changeIconHideToShow and changeIconShowToHied find
        // the hide_show_list item later.
        inflater.inflate(R.menu.notification_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // delete_notifications falls through to the default break; every item still goes on to the
        // superclass, whose return value is used.
        switch (item.getItemId()) {
            case R.id.check_all:
                // The check-all and uncheck-all items rebuild the rows, then update the filter's
                // checked ids and redraw the list.
                handleSetCheckedTrueListVehicles();
                notificationFilterConstruct.setListCheckedVehicles(getArrayVehicleChecked(listItems));
                pressButtonOrChooseVehiclefromList(notificationFilterConstruct);
                break;
            case R.id.uncheck_all:
                handleSetCheckedFalseListVehicles();
                notificationFilterConstruct.setListCheckedVehicles(getArrayVehicleChecked(listItems));
                pressButtonOrChooseVehiclefromList(notificationFilterConstruct);
                break;
            case R.id.hide_show_list:
                handleShowHidePanelVehicles();
                break;
            case R.id.map_action:
                appFragmentChange.callOpenMapFragment(null); // OPEN MAP FRAGMENT
                break;
            case R.id.delete_notifications:
                showDeleteNotificationsDialog();
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Flips visibility of the vehicle RecyclerView and sets the menu icon to show the opposite
     * action: hiding sets show_buttons, showing sets hide_buttons.
     */
    private void handleShowHidePanelVehicles() {
        if (statusShowHidePanelVehicles) {
            changeIconShowToHied();
            statusShowHidePanelVehicles = false;
            rvVehicleObjectNotification.setVisibility(View.GONE);
        } else {
            changeIconHideToShow();
            statusShowHidePanelVehicles = true;
            rvVehicleObjectNotification.setVisibility(View.VISIBLE);
        }
    }

    // методы изменения иконки
    public void changeIconHideToShow() {
        // Posted to the UI thread because menu items must be changed there; does nothing while the
        // menu is not yet created or lacks the item.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (menu != null) {
                    MenuItem menuItem = menu.findItem(R.id.hide_show_list);
                    if (menuItem != null) {
                        menuItem.setIcon(R.drawable.hide_buttons);
                    }
                }
            }
        });
    }

    public void changeIconShowToHied() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (menu != null) {
                    MenuItem menuItem = menu.findItem(R.id.hide_show_list);
                    if (menuItem != null) {
                        menuItem.setIcon(R.drawable.show_buttons);
                    }
                }

            }
        });
    }

    // дилог удаления всех уведомлений
    private void showDeleteNotificationsDialog() {
        // Create CustomDialog
        CustomDialog.OnClickListener listener = new CustomDialog.OnClickListener() {
            // which is -1 for the positive (delete) button and -2 for the negative (cancel) one,
            // following the platform's dialog button constants.
            @Override
            public void onClick(CustomDialog dialog, int which) {
                switch (which) {
                    case CustomDialog.BUTTON_NEGATIVE: // отмена
                        dialog.dismiss();
                        break;
                    case CustomDialog.BUTTON_POSITIVE: // удаление
                        // Clears the table synchronously, then the redraw runs a query on the
                        // now-empty table, so the empty text appears when the filter is otherwise
                        // valid.
                        DatabaseManager.getInstance(NikaApplication.getInstance()).deleteAllRecordsFromNotifications();
                        pressButtonOrChooseVehiclefromList(notificationFilterConstruct);
                        dialog.dismiss();
                        break;
                }
            }
        };
        // The same listener serves both buttons and tells them apart by which.
        CustomDialog customDialog = UiUtil.createCustomDialog(getActivity());
        customDialog.setPositiveButton(getString(R.string.delete), listener);
        customDialog.setNegativeButton(getString(R.string.cancel), listener);
        customDialog.setNegativeButtonVisible(true);
        customDialog.setMessage(getString(R.string.message_delete_notifications));
        customDialog.show(getFragmentManager(), "custom_dialog_fragment");
    }



    /**
     * Метод запускает лоадер загрузки уведомлений с сервера - первый шаг
     */
    private void startLoaderGetMessagesNotificationList() {
        // Restarts loader 37 so a new download replaces any pending one; the result is written to
        // the database in onLoadFinished.
        Bundle paremetrForRequestToServerForNotification = getParemetrForRequestToServerForNotification();
        getLoaderManager().restartLoader(UiUtil.LOADER_GET_MESSAGES_NOTIFGICATION_LIST, paremetrForRequestToServerForNotification, this);
    }

    // получение параметров для запроса на сервер (последний 31 день, все ТС списка)
    public Bundle getParemetrForRequestToServerForNotification() {
        // Request window is the last 31 days up to now, first page of 100 records, for every
        // vehicle in listItems whether checked or not. Example: with vehicles 5, 7, 9 the id array
        // is [5, 7, 9].
        String message_id = null;
        String to = DateParser.getIsoDate(new Date());
        String from = null;

        Bundle paremetrForRequestToServerForNotification = new Bundle();
        Calendar calendar = Calendar.getInstance();
        // Calendar.DATE subtracts 31 calendar days, so month lengths and year boundaries are
        // handled by Calendar.
        calendar.add(Calendar.DATE, -31);
        from = DateParser.getIsoDate(calendar.getTime());
        // Array length follows listItems, so an empty vehicle list sends an empty id array.
        int[] arrayListVehicleId = new int[listItems.size()];
        for (int i = 0; i < listItems.size(); i++) {
            arrayListVehicleId[i] = listItems.get(i).getVehicle().id;
        }


        paremetrForRequestToServerForNotification.putString("loader_get_messages_notification_list_message_id", message_id);
        paremetrForRequestToServerForNotification.putString("loader_get_messages_notification_list_from", from);
        paremetrForRequestToServerForNotification.putString("loader_get_messages_notification_list_to", to);
        paremetrForRequestToServerForNotification.putString("loader_get_messages_notification_list_page", "1");
        paremetrForRequestToServerForNotification.putString("loader_get_messages_notification_list_records_per_page", "100");
        paremetrForRequestToServerForNotification.putIntArray("loader_get_messages_notification_list_vehicles_ids", arrayListVehicleId);

        return paremetrForRequestToServerForNotification;
    }

    /**
     * Метод вызывается когда нам вернулся ответ от сервера с уведомлениями
     * Скидываем все уведомления из сабжекта MessageNotificationAnswer в таблицу всех уведомлений
     *
     * @param arrayNotifications уведомления, полученные с сервера
     */
    private void handleObjectNotificationsToNotificationToDB(ArrayList<ObjectNotification> arrayNotifications) {
        // Converts every server ObjectNotification into a Notification and then writes each one to
        // the database in list order; a null list from the server would throw here.
        ArrayList<Notification> arrayListNotifications = new ArrayList<>();
        for (int i = 0; i < arrayNotifications.size(); i++) {
            arrayListNotifications.add(new Notification(arrayNotifications.get(i)));
        }

        for (int i = 0; i < arrayListNotifications.size(); i++) {
            Notification.writeNotificationToDb(arrayListNotifications.get(i));
        }
    }

    /**
     * Очистка уведомлений в БД и последующая загрузка с сервера
     */
    private void prepareDbForDownload() {
        // Loader 38 runs NotificationDeleteLoader; its Boolean result decides whether loader 37
        // downloads fresh data.
        getLoaderManager().restartLoader(UiUtil.LOADER_DELETE_NOTIFICATIONS_FROM_DB, null, NotificationPanelListFragment.this);
    }

    // отметить все чекбоксы на вкладке панель уведомлений ТС
    private void handleSetCheckedTrueListVehicles() {
        // Rebuilds every row as checked in map order, so the current-user vehicle is not moved to
        // the front as updateListVehecles does.
        if (listItems != null) {
            listItems.clear();
            for (Map.Entry<Integer, Vehicle> entry : listMapVehicles.entrySet()) {
                ItemVehicleListNotificationPanelList itemVehicleListNotificationPanelList = new ItemVehicleListNotificationPanelList();
                itemVehicleListNotificationPanelList.setVehicle(entry.getValue());
                itemVehicleListNotificationPanelList.setChecked(true);
                listItems.add(itemVehicleListNotificationPanelList);
            }
            if (recyclerViewItemListVehicleAdapter != null) {
                recyclerViewItemListVehicleAdapter.notifyDataSetChanged();
            }
        }
    }

    // убрать все чекбоксы на вкладке панель уведомлений ТС
    private void handleSetCheckedFalseListVehicles() {
        // Same rebuild as handleSetCheckedTrueListVehicles with every row unchecked; the caller
        // then recomputes the filter and the notification list.
        if (listItems != null) {
            listItems.clear();
            for (Map.Entry<Integer, Vehicle> entry : listMapVehicles.entrySet()) {
                ItemVehicleListNotificationPanelList itemVehicleListNotificationPanelList = new ItemVehicleListNotificationPanelList();
                itemVehicleListNotificationPanelList.setVehicle(entry.getValue());
                itemVehicleListNotificationPanelList.setChecked(false);
                listItems.add(itemVehicleListNotificationPanelList);
            }
            if (recyclerViewItemListVehicleAdapter != null) {
                recyclerViewItemListVehicleAdapter.notifyDataSetChanged();
            }
        }
    }


// СОБЫТИЙНЫЙ РЕНДЕРИНГ

    // Обновление списка, когда пришло лемитри о новых ТС
    @Override
    public void update(Observable observable, Object data) {
        // Reacts only to GeneralPresenter notifications that carry a Vehicle; an empty or null map
        // leaves the current rows untouched.
        if (observable instanceof GeneralPresenter && data instanceof Vehicle) {
            listMapVehicles = GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles();
            if (listMapVehicles != null && listMapVehicles.size() > 0) {
                // Rebuilds rows through the same first-start or stored-filter logic as onCreate.
                updateListVehecles();
                if (recyclerViewItemListVehicleAdapter != null) {
                    recyclerViewItemListVehicleAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
