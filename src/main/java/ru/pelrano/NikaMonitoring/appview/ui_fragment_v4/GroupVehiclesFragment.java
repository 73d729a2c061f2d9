/*
 * Lets the user create, rename and delete vehicle groups and drag vehicles between groups, then
 * saves the moves as a chain of single requests started through the host activity's
 * I_CreateLoaders. Each result comes back as a string event from the GeneralPresenter observable,
 * which the fragment joins in onStart and leaves in onStop; update() routes each event to its
 * handler. listVehicles is what the user sees and edits by dragging, while listVehiclesMainValue
 * holds clones of the rows as loaded. On save, each vehicle in vehicleChangeGroup is added to its
 * new group in turn, and a removal from its old group is sent where needed, until both queues are
 * empty and the list is reloaded from the server. KEY_OPERATION_GROUP decides whether a group
 * create, rename or delete result reloads the list or closes the screen.
 */
package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.GeneralPresenter;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CallAppFragments;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CreateLoaders;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.MessageMethodClass;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.appview.view.EditItemTouchHelperCallback;
import ru.pelrano.NikaMonitoring.appview.view.ItemAdapter;
import ru.pelrano.NikaMonitoring.appview.view.OnStartDragListener;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;
import ru.pelrano.NikaMonitoring.model.model_db.VehicleGroups;

// Фрагмент редактирования групп транспортных средств
public class GroupVehiclesFragment extends BaseCustomFragment implements Observer,
        View.OnClickListener, OnStartDragListener, RecyclerView.OnItemTouchListener{

    private static final int LOADER_VEHICLES_FROM_DB = 2001;
    private static final int LOADER_CREATE_NEW_GROUP = 2002;
    private static final int LOADER_DELETE_GROUP = 2003;
    private static final int LOADER_UPDATE_GROUP = 2004;
    private static final int LOADER_ADD_VEHICLE_TO_GROUP = 2005;
    private static final int LOADER_REMOVE_VEHICLE_FROM_GROUP = 2006;


    private Context context;
    private I_CallAppFragments appFragmentChange;
    private I_CreateLoaders i_createLoaders;
    /**
     * True while a group create, rename or delete is pending, so the next
     * groupvehicle_loadercreatenewupdatedeletegroup event reloads the vehicle list. It is false
     * after that reload starts or after a save finishes, and then the same event closes this
     * screen.
     */
    private boolean KEY_OPERATION_GROUP = true;

    private ImageView btnAddGroup;
    private ImageView btnComplete;
    private RecyclerView recycleViewEditGroup;

    /**
     * Rows shown in the RecyclerView; changeIdGroupChangeNameGroup edits these Vehicle objects in
     * place, so their group fields follow the user's drags.
     */
    ArrayList<Vehicle> listVehicles = null; // список записей
    /**
     * Clones taken at load time, so each vehicle's group before any drag is still known when
     * saving; a vehicle whose clone fails is left out.
     */
    ArrayList<Vehicle> listVehiclesMainValue = null; // список записей
    /**
     * Vehicles whose group was changed by a drag; it also serves as the queue of add requests,
     * emptied one entry per add result.
     */
    ArrayList<Vehicle> vehicleChangeGroup = new ArrayList<Vehicle>(); // список записей
    /**
     * Entries are the loaded-state clones, so their id_group_vgv is the group a vehicle is
     * leaving.
     */
    ArrayList<Vehicle> listForRemoveFromGroup = null; // при сохраненнии. в этот список вносятся все значения
    // из списка vehicleChange. Затем списки сверяются и формируется список для удаления из группы
    // вызов RemoveCommand с последующим добавлением в новую группу AddToGroupCommand

    ItemTouchHelper mItemTouchHelper; // используется для переупорядочение egroups

    public GroupVehiclesFragment() {

    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /*
     * Deprecated in API 23.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Setup runs here only below API 23; from 23 on it is left to the Context overload.
        if (Build.VERSION.SDK_INT < 23) {
            onAttachToContext(activity);
        }
    }

    Activity activity;
    /**
     * Called when the fragment attaches to the context
     */
    protected void onAttachToContext(Context context) {
        // The host activity must implement both I_CallAppFragments and I_CreateLoaders, or these
        // casts throw ClassCastException on attach.
        activity = (Activity)context;
        this.context = context;
        appFragmentChange = (I_CallAppFragments)activity;
        i_createLoaders = (I_CreateLoaders)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listVehiclesMainValue = new ArrayList<Vehicle>();
        listVehicles = new ArrayList<Vehicle>();
    }

    @Override
    public View onCreateView(LayoutInflater inflatersaasdf, ViewGroup container, Bundle savedInstanceSaasdfate) {
        // Defines the xml file for the fragment
        View view = inflatersaasdf.inflate(R.layout.fragment_group_vehicles, container, false);

        prepareWaitModeRelativeLayout(view);

        // The toolbar is a shared singleton, so its back button listener is replaced each time
        // this view is built; it returns to the vehicle list.
        ToolbarButtonSettings.getInstance().setToolbarGroupVehiclesFragment();
        ToolbarButtonSettings.getInstance().getViewBtnBackLeftButton().setOnClickListener(views -> goToBackListObject());
        ToolbarButtonSettings.getInstance().setTitleTextSetCenter();
        String title =  context.getResources().getString(R.string.title_edit_group);
        ToolbarButtonSettings.getInstance().getTextViewTitleTextToolbar().setText(title);

        // Paired with the intentSendInformHideMessageBlock calls in update(), which follow each
        // presenter event.
        MessageMethodClass.intentSendInformUpdatingData();

        recycleViewEditGroup = (RecyclerView) view.findViewById(R.id.recycleView_EditGroup);
        recycleViewEditGroup.setHasFixedSize(true);
        recycleViewEditGroup.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The listener never intercepts (onInterceptTouchEvent returns false), so touches still
        // reach the items and the ItemTouchHelper.
        recycleViewEditGroup.addOnItemTouchListener(this);

        btnAddGroup = (ImageView) view.findViewById(R.id.btn_add_group);
        btnComplete = (ImageView) view.findViewById(R.id.btn_complete);

        btnAddGroup.setOnClickListener(this);
        btnComplete.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Records this screen as the last opened one in the shared UIConstantsVariables state.
        UIConstantsVariables.keyLastFragment = UIConstantsVariables.FragmentOpened_GroupVehiclesFragment;

        // все собыитя в Presenter ---ШАБЛОН Observer
        GeneralPresenter.getInstanceGeneralPresenter().addObserver(this);

        // The observer is registered first, so the event from this load reaches update().
        i_createLoaders.loadVehiclesChangeGroupFromServer();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The presenter owns the cursor; closing it and clearing the reference here leaves no
        // closed cursor in the presenter for the next screen.
        GeneralPresenter.getInstanceGeneralPresenter().deleteObserver(this);

        // при переходе фрагменты или  обновление фрагментов
        if (GeneralPresenter.getInstanceGeneralPresenter().getCursorVehicleFromDb() != null){
            GeneralPresenter.getInstanceGeneralPresenter().getCursorVehicleFromDb().close();
            GeneralPresenter.getInstanceGeneralPresenter().setCursorVehicleFromDb(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_add_group:
                openDialogAddGroup();
                break;
            case R.id.btn_complete:
                // With no dragged vehicles, the button does nothing, not even leave the screen.
                if (vehicleChangeGroup.size() > 0){
                    MessageMethodClass.intentSendInformUpdatingData();
                    saveChangeGroup();
                }
                break;
            default:break;
        }
    }

    private void getDataVehiclesFromDB(Cursor cursorVehicleFromDb) {
        // The cursor is placed before the first row so that moveToNext reads every row, including
        // the row at position 0.
        listVehicles.clear();
        listVehiclesMainValue.clear();
        cursorVehicleFromDb.moveToPosition(-1);
        while (cursorVehicleFromDb.moveToNext()){
            Vehicle vehicleItem = new Vehicle(cursorVehicleFromDb);
            // Group fields are read by column name, so the cursor must hold type, sort,
            // section_name and id_group columns; getColumnIndex returns -1 for a missing one and
            // getString then fails.
            vehicleItem.type_item_record =  cursorVehicleFromDb.getString(cursorVehicleFromDb.getColumnIndex("type"));
            vehicleItem.id_groups =     cursorVehicleFromDb.getString(cursorVehicleFromDb.getColumnIndex("sort"));
            vehicleItem.name_groups =   cursorVehicleFromDb.getString(cursorVehicleFromDb.getColumnIndex("section_name"));
            vehicleItem.id_group_vgv =  cursorVehicleFromDb.getString(cursorVehicleFromDb.getColumnIndex("id_group"));
            listVehicles.add(vehicleItem);
            try {
                // Kept as a separate clone, so later drags, which reassign fields on vehicleItem,
                // leave the loaded state unchanged.
                Vehicle vehicleItemMainValue = (Vehicle) vehicleItem.clone();
                listVehiclesMainValue.add(vehicleItemMainValue);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        // A new adapter and ItemTouchHelper are built on each load; this fragment is passed as the
        // OnStartDragListener, through which drag starts, group edits and deletes and group
        // changes reach it.
        ItemAdapter adapterList = new ItemAdapter(getActivity(), listVehicles, this);
        ItemTouchHelper.Callback callback = new EditItemTouchHelperCallback(adapterList);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recycleViewEditGroup);
        recycleViewEditGroup.setAdapter(adapterList);
    }

    // через пути обмена данными Activity == i_createLoaders
    private void startLoaderGetVehiclesFromDB(){
        i_createLoaders.loaderStart_loaderVehiclesFromDb(null);
    }
    private void startLoaderCreateGroup(String nameGroup){
        MessageMethodClass.intentSendInformUpdatingData();
        // Marks a group operation, so the presenter's result event reloads the list instead of
        // closing the screen.
        this.KEY_OPERATION_GROUP = true;
        Bundle bundle = new Bundle();
        bundle.putString(UIConstantsVariables.LOADER_GROUP_NAME_OF_GROUP, nameGroup);
        i_createLoaders.loaderStart_loaderCreateNewGroup(bundle);
    }

    private void startLoaderDeleteGroup(String idGroup){
        MessageMethodClass.intentSendInformUpdatingData();
        this.KEY_OPERATION_GROUP = true;
        Bundle bundle = new Bundle();
        bundle.putString(UIConstantsVariables.LOADER_GROUP_ID_GROUP, idGroup);
        i_createLoaders.loaderStart_loaderDeleteGroup(bundle);
    }

    private void startLoaderEditGroup(String idGroup, String newNameGroup){

        // A rename sends the whole group as JSON, so the group is looked up by numeric id among
        // groups read from the database. Integer.parseInt throws NumberFormatException when
        // idGroup is not a number. If no group matches, nothing is sent and no wait mode starts.
        List<VehicleGroups> listGroups = VehicleGroups.readFromDbGroup();
        VehicleGroups editGroup = null;
        for (int i = 0; i < listGroups.size(); i++) {
            if (listGroups.get(i).getIdGroup() == Integer.parseInt(idGroup)){
                editGroup = listGroups.get(i);
                editGroup.setNameGroup(newNameGroup);
                break;
            }
        }

        if (editGroup != null){
            Bundle bundle = new Bundle();
            this.KEY_OPERATION_GROUP = true;
            this.startWaitMode();
            bundle.putString(UIConstantsVariables.LOADER_GROUP_JSON_OF_GROUP, editGroup.getJSON());
            i_createLoaders.loaderStart_loaderUpdateGroup(bundle);
        }
    }

    private void removeVehicleFromGroupLoader(String idVehicle, String idGroup){
        Bundle bundle = new Bundle();
        bundle.putString(UIConstantsVariables.LOADER_GROUP_ID_VEHICLE, idVehicle);
        bundle.putString(UIConstantsVariables.LOADER_GROUP_ID_GROUP, idGroup);
        i_createLoaders.loaderStart_loaderRemoveVehicleFromGroup(bundle);
    }

    /**
     * idGroup is the target group, the dragged vehicle's new id_group_vgv; it is null when the row
     * it was dropped on had no group.
     */
    private void placeVehicleToNewGroup(String idVehicle, String idGroup){
            Bundle bundle = new Bundle();
            bundle.putString(UIConstantsVariables.LOADER_GROUP_ID_VEHICLE, idVehicle);
            bundle.putString(UIConstantsVariables.LOADER_GROUP_ID_GROUP, idGroup);
            i_createLoaders.loaderStart_loaderAddVehicleToGroup(bundle);
    }

    private void openDialogAddGroup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.titleDialogCreateGroup_VehicleGroup);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_one_text_line_input_two_button, null);
        builder.setView(view);

        // создаем поле ввода названия группы
        final EditText editText = (EditText)view.findViewById(R.id.et_input_name_group);

        // обработаем нажатие на кнопку создания новой группы
        builder.setPositiveButton(R.string.btn_dialog_create_VehicleGroup, (dialog, which) -> {
            String name = editText.getText().toString();
            // An empty name closes the dialog without creating a group; a name of only spaces is
            // sent as typed.
            if (!name.equals("")){
                startLoaderCreateGroup(name);
            }
        });
        // При нажатии на кнопку ничего не делаем
        builder.setNegativeButton(R.string.btn_dialog_cancel_edit_VehicleGroup, (dialog, which) -> {
        });
        // создаем диалр по набранным установкам
        builder.show();
    }

    private void saveChangeGroup() {
        prepareToSaveVehiclesToGroup();
    }

    private void goToBackListObject() {
        this.appFragmentChange.callOpenVehicleListFragment(null);
    }

    @Override
    public void addVehicleNeedRemoveFromGroup(Vehicle vehicleRemove) {

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // mItemTouchHelper is created in getDataVehiclesFromDB together with the adapter whose
        // rows start drags, so it exists before any drag.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onDeleteGroup(String id_group) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.titleDialogRemoveGroup_VehicleGroup);
        builder.setMessage(R.string.messageDialogRemoveGroup_VehicleGroup);
        builder.setPositiveButton(R.string.btn_dialog_delete_VehicleGroup, (dialog, which) -> startLoaderDeleteGroup(id_group));
        builder.setNegativeButton(R.string.btn_dialog_cancel_remove_VehicleGroup, (dialog, which) -> {
        });
        builder.show();
    }

    @Override
    public void onEditGroup(final String id_group, String nameGroup) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.titleDialogEditGroup_VehicleGroup);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_one_text_line_input_two_button, null);
        builder.setView(view);

        // создаем поле ввода названия группы
        final EditText editText = (EditText)view.findViewById(R.id.et_input_name_group);
        editText.setText(nameGroup);
        // обработаем нажатие на кнопку сохранения нового названия группы
        builder.setPositiveButton(R.string.btn_dialog_edit_VehicleGroup, (dialog, which) -> {
            String name = editText.getText().toString();
            // Unlike creation, the text is passed on even when empty.
            startLoaderEditGroup(id_group, name);
        });
        // При нажатии на кнопку ничего не делаем
        builder.setNegativeButton(R.string.btn_dialog_cancel_edit_VehicleGroup, (dialog, which) -> {
        });
        // создаем диалр по набранным установкам
        builder.show();
    }

    @Override
    public Vehicle changeIdGroupChangeNameGroup(int positionDragged, int positionTarget) {
        // The dragged vehicle takes the group id and name of the row it is dropped on and is
        // returned to the caller. For example, dropping position 3 onto position 1, whose
        // id_group_vgv is "7", sets row 3's id_group_vgv to "7". Both positions must be valid
        // indexes of listVehicles.
        Vehicle dragged = listVehicles.get(positionDragged);
        Vehicle target = listVehicles.get(positionTarget);
        String id_group_vgv = target.id_group_vgv;
        String name_groups = target.name_groups;
        
        // Both branches copy the target's value, null included, so a drop onto a row with no group
        // clears the dragged vehicle's group.
        if (id_group_vgv != null){
            dragged.id_group_vgv = id_group_vgv;
        }else
            dragged.id_group_vgv = null;
        
        if (name_groups != null){
            dragged.name_groups = name_groups;
        }else
            dragged.name_groups = null;
        return dragged;
    }

    @Override
    public void changeGroupInVehicle(Vehicle vehicleItem) {
        // An entry with a matching getId() is removed and the new object appended, so a vehicle
        // dragged twice keeps one entry with its latest group.
        if (vehicleChangeGroup.size() > 0){
            for (int i = 0; i < vehicleChangeGroup.size(); i++) {
                if (vehicleChangeGroup.get(i).getId() == vehicleItem.getId()){ // при условии что записи в ListView и  в списке vehicleChangeGroup совпадают по значениям
                    vehicleChangeGroup.remove(i);
                    vehicleChangeGroup.add(vehicleItem);
                    return;
                }
            }
        }
        vehicleChangeGroup.add(vehicleItem);
    }

    public void prepareToSaveVehiclesToGroup() {
        // узнаем какие записи для добавления в агруппу vehicleChangeGroup
        // а какие для удаления из группы.
        // заполняем последний лист и переходим к операции добавления и
        // затем к удалению из группы
        listForRemoveFromGroup = new ArrayList<>();
        // Each loaded-state vehicle that also appears in vehicleChangeGroup gets its clone into
        // listForRemoveFromGroup. For example, loaded A in g1 and B in g2, with only B dragged to
        // g1, gives listForRemoveFromGroup = [B in g2].
        for (int i = 0; i < listVehiclesMainValue.size(); i++) {
            for (int j = 0; j < vehicleChangeGroup.size(); j++) {
                if (listVehiclesMainValue.get(i).getId() == vehicleChangeGroup.get(j).getId()){
                    listForRemoveFromGroup.add(listVehiclesMainValue.get(i));
                    break;
                }
            }
        }

        // Only the first add is sent here; each later one is started from
        // handleLoaderAddVehicleToGroup through the handler, so the requests run one after
        // another.
        if (vehicleChangeGroup.size() > 0)
            placeVehicleToNewGroup(vehicleChangeGroup.get(0).getId().toString(), vehicleChangeGroup.get(0).id_group_vgv);
    }
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment; its
     * messages run later on that looper, outside the current update() call.
     */
    private Handler handlerCloseCurrentFragmentOpenListVehicles = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UIConstantsVariables.VALUE_MSG_HANDLER_CLOSE_GVF_OPEN_LVF){
                // скрываем WAIT MODE
                getBackToListVehiclesFromHandler();
            }else if (msg.what == UIConstantsVariables.VALUE_MSG_HANDLER_NEXT_ADD_LOADER){
                // пробуем добавить другое следующую запись
                placeVehicleToNewGroup(vehicleChangeGroup.get(0).getId().toString(), vehicleChangeGroup.get(0).id_group_vgv);

            }
        }
    };

    private void getBackToListVehiclesFromHandler() {
        MessageMethodClass.intentSendInformHideMessageBlock();
        goToBackListObject();
    }

    public void handleLoaderRemoveVehicleFromGroup(){
        // Matches the removed vehicle by the remote id the presenter holds. The queue is refreshed
        // from the server once vehicleChangeGroup and listForRemoveFromGroup are both empty.
        String id_remove = GeneralPresenter.getInstanceGeneralPresenter().getRemoteId();
        // For example, if the presenter reports remote id "15", the entry for vehicle 15 is
        // dropped; other entries stay until their own remove results arrive.
        for (int i = 0; i < listForRemoveFromGroup.size(); i++) {
            if (listForRemoveFromGroup.get(i).getId().toString().equals(id_remove)){
                listForRemoveFromGroup.remove(i);
            }
        }

        // This is one of the two places a save chain ends: the flag is cleared and the list is
        // reloaded from the server.
        if (vehicleChangeGroup.size() == 0 && listForRemoveFromGroup.size() == 0){
            this.KEY_OPERATION_GROUP = false;
            MessageMethodClass.intentSendInformHideMessageBlock();
            i_createLoaders.loadVehiclesChangeGroupFromServer();
        }
    }

    public void handleLoaderAddVehicleToGroup(){
        // The presenter's app id names the vehicle that was just added. Its loaded-state entry
        // decides whether a removal from the old group is needed: if the old id_group_vgv is null
        // or equals the new group, the entry is dropped directly; otherwise a remove request is
        // sent and the entry stays until handleLoaderRemoveVehicleFromGroup drops it.
        String id_add = GeneralPresenter.getInstanceGeneralPresenter().getAppId();
        String id_group_add = null;
        for (int i = 0; i < vehicleChangeGroup.size(); i++) {
            if (vehicleChangeGroup.get(i).getId().toString().equals(id_add)){
                id_group_add = vehicleChangeGroup.get(i).id_group_vgv;
            }
        }
        // For example, B added to g1 while its clone says g2: id_group_add is "g1", which differs
        // from "g2", so a removal of B from g2 is requested. Had the clone held no group, it would
        // simply be dropped.
        for (int i = 0; i < listForRemoveFromGroup.size(); i++) {
            if (listForRemoveFromGroup.get(i).getId().toString().equals(id_add)){
                // нужен лоадер на удаление из группы и посем отсюда удалить
                if (listForRemoveFromGroup.get(i).id_group_vgv != null && !listForRemoveFromGroup.get(i).id_group_vgv.equals(id_group_add))
                    removeVehicleFromGroupLoader(listForRemoveFromGroup.get(i).getId().toString(), listForRemoveFromGroup.get(i).id_group_vgv);
                else
                    listForRemoveFromGroup.remove(i);
            }

        }
        // The added vehicle leaves the add queue whatever happened to its removal entry.
        for (int i = 0; i < vehicleChangeGroup.size(); i++) {
            if (vehicleChangeGroup.get(i).getId().toString().equals(id_add)){
                vehicleChangeGroup.remove(i);
            }
        }

        // With adds still pending, the next one goes through the handler. With none left and no
        // removals outstanding, the save ends here; otherwise handleLoaderRemoveVehicleFromGroup
        // ends it when the last removal returns.
        if (vehicleChangeGroup.size() > 0){
            // пробуем добавить другое следующую запись
            handlerCloseCurrentFragmentOpenListVehicles.sendEmptyMessage(UIConstantsVariables.VALUE_MSG_HANDLER_NEXT_ADD_LOADER);

        }else if (listForRemoveFromGroup.size() == 0){
            this.KEY_OPERATION_GROUP = false;
            MessageMethodClass.intentSendInformHideMessageBlock();
            i_createLoaders.loadVehiclesChangeGroupFromServer();
        }
    }

    public void handleLoaderVehiclesFromDb(){
        Cursor cursorVehicleFromDb = GeneralPresenter.getInstanceGeneralPresenter().getCursorVehicleFromDb();
        // A null or empty cursor changes nothing, so the list already on screen stays.
        if (cursorVehicleFromDb != null && cursorVehicleFromDb.getCount() > 0) {
            getDataVehiclesFromDB(cursorVehicleFromDb);
        }
    }
    // ШАБЛОН Observer  ---начало----------------------------------------------------------------------------
    @Override
    public void update(Observable observable, Object o) {
        // Events are string keys from GeneralPresenter; each branch handles one loader result and
        // then sends the hide message.
        if (observable instanceof GeneralPresenter){
            // ^--- проверка ---------------------------------------------------------------------------
            if (o instanceof String) { // это сообщения от приложения.
                if (( (String) o).equals("groupvehicle_loadervehiclefromdb")) {
                    handleLoaderVehiclesFromDb();
                    MessageMethodClass.intentSendInformHideMessageBlock();
                }else if ((((String) o).equals("groupvehicle_loadercreatenewupdatedeletegroup"))) {
                    // With no group operation pending, this event closes the screen through the
                    // handler; otherwise it clears the flag and reloads the vehicles from the
                    // database.
                    if (!this.KEY_OPERATION_GROUP){
                        handlerCloseCurrentFragmentOpenListVehicles.sendEmptyMessage(UIConstantsVariables.VALUE_MSG_HANDLER_CLOSE_GVF_OPEN_LVF);
                        MessageMethodClass.intentSendInformHideMessageBlock();
                    } else {
                        this.KEY_OPERATION_GROUP = false;
                        startLoaderGetVehiclesFromDB();
                        MessageMethodClass.intentSendInformHideMessageBlock();
                    }
                }else if ((((String) o).equals("groupvehicle_loaderaddvehicletogroup"))) {
                    handleLoaderAddVehicleToGroup();
                    MessageMethodClass.intentSendInformHideMessageBlock();
                }else if (((String) o).equals("groupvehicle_loaderremovevehiclefromgroup")) {
                    handleLoaderRemoveVehicleFromGroup();
                    MessageMethodClass.intentSendInformHideMessageBlock();
                }
            }
        }
    }
    // ШАБЛОН Observer  --- окончание----------------------------------------------------------------------------
}
