/*
 * Shows one operator's rights on one vehicle as a checkbox list and writes the user's changes back
 * to the server one right at a time. On start the fragment registers with the shared
 * GeneralPresenter and has the host activity load the names of rights available on the vehicle.
 * Each load ends with a message string from the presenter, which update routes to a handler: the
 * name list builds the rows and triggers a request for the rights already granted, which then set
 * the checkboxes. The complete button queues the toggled rows and sends them one by one, each
 * recognised answer dequeuing its right and sending the next.
 */
package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.adapters.ItemRightFragmentRightVehicleEdit2Adapter;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.GeneralPresenter;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CallAppFragments;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CreateLoaders;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.loader.AsyncResult;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;
import ru.pelrano.NikaMonitoring.model.models.AccessesVehicle;
import ru.pelrano.NikaMonitoring.model.models.EnumerationRightVehicle;

/**
 * Serves both as the Observer of GeneralPresenter and as the adapter's callback for checkbox
 * clicks; the attaching activity must implement I_CallAppFragments and I_CreateLoaders.
 */
public class RightVehicleEditFragment2 extends BaseCustomFragment implements Observer, ItemRightFragmentRightVehicleEdit2Adapter.RightSwichFragment {

    /**
     * The host activity seen as a navigator; only used to go back to the vehicle details screen
     * with the original arguments.
     */
    private I_CallAppFragments appFragmentChange;
    private View veiwRightVehicleEditFragment;

    /**
     * Holds the attaching activity; context starts as the same object and is replaced in
     * onCreateView by the application context, which the adapter and the toasts then use.
     */
    Activity activity;
    private Context context;
    private Bundle bundleFragmentBefore;
    /**
     * The host activity seen as a loader starter; results never come back through it but through
     * GeneralPresenter getters announced to update.
     */
    private I_CreateLoaders iCreateLoaders;

    private TextView tvNameOperatorId;
    private ListView lvListRight;

    /**
     * Stays -1 unless the arguments carry "vehicle_id"; the three request helpers send nothing
     * unless it is above zero.
     */
    private int vehicleIdToRight = -1;
    /**
     * Operator whose rights are edited, from "operator_vehicle_id"; it selects the operator's
     * entry in the downloaded access list and goes into every save request.
     */
    private int IdOperator = -1;
    private Vehicle vehicleToRight;
    private Bundle income_bundle;
    private int number_fragment_call_from = 1;
    /**
     * Backing list of the adapter, one row per available right name; the save queue holds these
     * same row objects, so clearing their changeValue after a save is seen by the list.
     */
    private ArrayList<ObjectRightForSave> listRightVehicle;
    private ItemRightFragmentRightVehicleEdit2Adapter itemRightFragmentRightVehicleEdit2Adapter;
    ArrayList<ObjectRightForSave> listRights;
    /**
     * Queue of rows still to be sent; its head is the request in flight, and it is set to null
     * once a whole batch succeeds.
     */
    ArrayList<ObjectRightForSave> listRightsForSave;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // From API 23 the framework also calls onAttach(Context), so this check keeps
        // onAttachToContext from running twice; older versions call only this overload.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    protected void onAttachToContext(Context context) {
        this.context = context;
        // These casts throw ClassCastException if the host activity does not implement both
        // interfaces, so the fragment can only live in such an activity.
        activity = (Activity) context;
        appFragmentChange = (I_CallAppFragments) activity;
        iCreateLoaders = (I_CreateLoaders) activity;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once here rather than in onCreateView, so the adapter and every loader handler
        // share this single instance for the fragment's life.
        listRightVehicle = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Kept whole so the back button can hand the same arguments back to the vehicle details
        // screen.
        income_bundle = getArguments();
        veiwRightVehicleEditFragment = inflater.inflate(R.layout.fragment_right_vehicle_edit_2, container, false);
        prepareWaitModeRelativeLayout(veiwRightVehicleEditFragment); // режим ожидания (progress)

        // From here on context is the application context, not the activity.
        context = activity.getApplicationContext();

        initView(veiwRightVehicleEditFragment);
        bundleFragmentBefore = getArguments();
        if (bundleFragmentBefore != null) {
            vehicleIdToRight = bundleFragmentBefore.getInt("vehicle_id", -1);
            IdOperator = bundleFragmentBefore.getInt("operator_vehicle_id", -1);
            // Without arguments all three values keep their -1 defaults.
            number_fragment_call_from = bundleFragmentBefore.getInt("bundle_type_fragment_from", -1);
        }

        // The vehicle must be in the presenter's vehicle map: the title below and the later rights
        // request both dereference this object.
        vehicleToRight = GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(vehicleIdToRight);

        // Подготовка тулбара
        ToolbarButtonSettings.getInstance().setToolbarRightVehicleFragment2();
        // 1 - назад в детализацию машины
        ToolbarButtonSettings.getInstance().getViewBtnBackLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBackFragmentCloseCurrent();
            }
        });
        // 2 - Наименование машины
        ToolbarButtonSettings.getInstance().getTextViewTitleTextToolbar().setText(vehicleToRight.getName("Vehicle"));
        //    3  - сохранить права на текущую машину
        ToolbarButtonSettings.getInstance().getViewBtnCompleteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same list the adapter shows, so the flags set by checkbox clicks
                // decide what is queued.
                prepareDataToSave(listRightVehicle); // подготовка данных на отправку на сервер
            }
        });
        // установка сцентрированного текста в заголовке
        ToolbarButtonSettings.getInstance().setTitleTextSetCenter();

        // Адаптер
        itemRightFragmentRightVehicleEdit2Adapter = new ItemRightFragmentRightVehicleEdit2Adapter(context, listRightVehicle, this);
        lvListRight.setAdapter(itemRightFragmentRightVehicleEdit2Adapter);

        return veiwRightVehicleEditFragment;
    }

    private void initView(View viewFragment) {
        tvNameOperatorId = (TextView) viewFragment.findViewById(R.id.tv_name_operator_id);
        lvListRight = (ListView) viewFragment.findViewById(R.id.lv_list_right);

    }


    @Override
    public void onStart() {
        super.onStart();

        // Registered before the request is started, so the handler is in place when the presenter
        // announces the result.
        GeneralPresenter.getInstanceGeneralPresenter().addObserver(this);
        // Загрузка списка доступных прав на машину
        createLoaderAccessesibleRightsOnVehicle();
    }

    // Пользователь видит фрагмент
    @Override
    public void onResume() {
        super.onResume();
    }

    // Пользователь временно потерял фокус
    @Override
    public void onPause() {
        super.onPause();
    }

    // Пользователь не видит фрагмент
    @Override
    public void onStop() {
        super.onStop();

        // Unregisters and clears the four results this fragment reads from the shared presenter,
        // so a later start begins with none of them set.
        GeneralPresenter.getInstanceGeneralPresenter().deleteObserver(this);
        GeneralPresenter.getInstanceGeneralPresenter().setResultSetAccessesVehicleRights(null);
        GeneralPresenter.getInstanceGeneralPresenter().setResultDelAccessesVehicleRights(null);
        GeneralPresenter.getInstanceGeneralPresenter().setDataAccessesVehicleGetAccessesVehicleRights(null);
        GeneralPresenter.getInstanceGeneralPresenter().setDataStringAccessibleRightsOnVehicle(null);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * One checkbox row: key is the right name, value is the allow flag the checkbox shows, and
     * changeValue tells whether the user toggled it since the last fully successful save.
     */
    public static class ObjectRightForSave {
        ObjectRightForSave() {
            // Leaves key null; every caller in this file sets the key before the row is compared
            // by key.
            value = changeValue = false;
        }

        ObjectRightForSave(String key, Boolean value) {
            this.key = key;
            this.value = value;
            changeValue = false;
        }

        private String key;
        private Boolean value;
        private Boolean changeValue;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public Boolean getValue() {
            return value;
        }

        public void setValue(Boolean value) {
            this.value = value;
        }

        public Boolean getChangeValue() {
            return changeValue;
        }

        public void setChangeValue(Boolean changeValue) {
            this.changeValue = changeValue;
        }

        @Override
        public String toString() {
            return "ObjectRightForSave{" +
                    "key='" + key + '\'' +
                    ", value=" + value +
                    ", changeValue=" + changeValue +
                    '}';
        }
    }


    // Обработка полученнного списка прав/ результатов во вью
    public void showRightInFragmnet(ArrayList<AccessesVehicle> list, ArrayList<ObjectRightForSave> listRightVehicleForShow) {

        //  проверка "идентификатора " оператора в списке, который должен совпасть с переданным из предыдущего фрагмента
        for (int i = 0; i < list.size(); i++) {
            // Only the first operator with this id is handled; the break below ends the scan even
            // when its rights are not applied.
            if (list.get(i).getId() == IdOperator) { // входной пар-р идентификатор оператора
                AccessesVehicle accessesVehicle = list.get(i);
                String str = NikaApplication.getInstance().getResources().getString(R.string.right_vehicle_operator) + " " + accessesVehicle.getName();
                tvNameOperatorId.setText(str);

                // проверка списка назначенных прав на машину, принадлежность к текущей выбранной машине и получение прав машины
                if (list.get(i).getAccessesVehicleRightses().size() > 0) {
                    // Only the entry at index 0 is checked; if its id is another vehicle, the
                    // operator name is still shown but no checkbox changes.
                    if (vehicleIdToRight == list.get(i).getAccessesVehicleRightses().get(0).getId()) {

                        for (int y = 0; y < list.get(i).getAccessesVehicleRightses().get(0).getVehicleRightses().size(); y++) {

                            // Each branch builds a row keyed by the matched name and merges it
                            // into the list; names outside these seven fall through all branches
                            // and are ignored.
                            if (list.get(i).getAccessesVehicleRightses().get(0).getVehicleRightses().get(y).getRight().equals(EnumerationRightVehicle.VehicleAccess.toString())) {
                                ObjectRightForSave objectRightForSave = new ObjectRightForSave();
                                objectRightForSave.setKey(EnumerationRightVehicle.VehicleAccess.toString());
                                objectRightForSave.setValue(list.get(i).getAccessesVehicleRightses().get(0).getVehicleRightses().get(y).isAllow());
                                listRightVehicle = preparelistRightVehicleAfterDownloadRight(objectRightForSave, listRightVehicle);

                            } else if (list.get(i).getAccessesVehicleRightses().get(0).getVehicleRightses().get(y).getRight().equals(EnumerationRightVehicle.PathAccess.toString())) {
                                ObjectRightForSave objectRightForSave = new ObjectRightForSave();
                                objectRightForSave.setKey(EnumerationRightVehicle.PathAccess.toString());
                                objectRightForSave.setValue(list.get(i).getAccessesVehicleRightses().get(0).getVehicleRightses().get(y).isAllow());
                                listRightVehicle = preparelistRightVehicleAfterDownloadRight(objectRightForSave, listRightVehicle);

                            } else if (list.get(i).getAccessesVehicleRightses().get(0).getVehicleRightses().get(y).getRight().equals(EnumerationRightVehicle.EditVehicles.toString())) {
                                ObjectRightForSave objectRightForSave = new ObjectRightForSave();
                                objectRightForSave.setKey(EnumerationRightVehicle.EditVehicles.toString());
                                objectRightForSave.setValue(list.get(i).getAccessesVehicleRightses().get(0).getVehicleRightses().get(y).isAllow());
                                listRightVehicle = preparelistRightVehicleAfterDownloadRight(objectRightForSave, listRightVehicle);

                            } else if (list.get(i).getAccessesVehicleRightses().get(0).getVehicleRightses().get(y).getRight().equals(EnumerationRightVehicle.ViewControllerPhone.toString())) {
                                ObjectRightForSave objectRightForSave = new ObjectRightForSave();
                                objectRightForSave.setKey(EnumerationRightVehicle.ViewControllerPhone.toString());
                                objectRightForSave.setValue(list.get(i).getAccessesVehicleRightses().get(0).getVehicleRightses().get(y).isAllow());
                                listRightVehicle = preparelistRightVehicleAfterDownloadRight(objectRightForSave, listRightVehicle);

                            } else if (list.get(i).getAccessesVehicleRightses().get(0).getVehicleRightses().get(y).getRight().equals(EnumerationRightVehicle.ViewControllerDeviceID.toString())) {
                                ObjectRightForSave objectRightForSave = new ObjectRightForSave();
                                objectRightForSave.setKey(EnumerationRightVehicle.ViewControllerDeviceID.toString());
                                objectRightForSave.setValue(list.get(i).getAccessesVehicleRightses().get(0).getVehicleRightses().get(y).isAllow());
                                listRightVehicle = preparelistRightVehicleAfterDownloadRight(objectRightForSave, listRightVehicle);

                            } else if (list.get(i).getAccessesVehicleRightses().get(0).getVehicleRightses().get(y).getRight().equals(EnumerationRightVehicle.Immobilization.toString())) {
                                ObjectRightForSave objectRightForSave = new ObjectRightForSave();
                                objectRightForSave.setKey(EnumerationRightVehicle.Immobilization.toString());
                                objectRightForSave.setValue(list.get(i).getAccessesVehicleRightses().get(0).getVehicleRightses().get(y).isAllow());
                                listRightVehicle = preparelistRightVehicleAfterDownloadRight(objectRightForSave, listRightVehicle);

                            } else if (list.get(i).getAccessesVehicleRightses().get(0).getVehicleRightses().get(y).getRight().equals(EnumerationRightVehicle.ChangeDeviceConfigBySMS.toString())) {
                                ObjectRightForSave objectRightForSave = new ObjectRightForSave();
                                objectRightForSave.setKey(EnumerationRightVehicle.ChangeDeviceConfigBySMS.toString());
                                objectRightForSave.setValue(list.get(i).getAccessesVehicleRightses().get(0).getVehicleRightses().get(y).isAllow());
                                listRightVehicle = preparelistRightVehicleAfterDownloadRight(objectRightForSave, listRightVehicle);

                            }

                        }
                    }
                }
                break;
            }
        }
        // Runs even when no operator matched, so the list simply redraws with its current values.
        itemRightFragmentRightVehicleEdit2Adapter.notifyDataSetChanged();

    }

    /**
     * Copies the value onto the first row with the same key and leaves changeValue alone, so
     * downloaded values never count as user edits; with no matching row the list is unchanged.
     */
    private ArrayList<ObjectRightForSave> preparelistRightVehicleAfterDownloadRight(ObjectRightForSave objectRightForSave, ArrayList<ObjectRightForSave> listRightVehicle) {

        for (int i = 0; i < listRightVehicle.size(); i++) {
            if (objectRightForSave.getKey().equals(listRightVehicle.get(i).getKey())) {
                listRightVehicle.get(i).setValue(objectRightForSave.getValue());
                break;
            }
        }
        // Returns the same list instance it was given, so the assignments in showRightInFragmnet
        // keep the field pointing at the adapter's list.
        return (listRightVehicle);
    }

    // заполнение списка с выбранными прав для сохранения
    private void prepareDataToSave(ArrayList<ObjectRightForSave> listRightVehicle) {
        // Rebuilt from the flags on each press, so rows still flagged after an interrupted batch
        // are queued again, including ones already sent.
        listRightsForSave = new ArrayList<>();
        for (int i = 0; i < listRightVehicle.size(); i++) {
            if (listRightVehicle.get(i).getChangeValue()) {
                listRightsForSave.add(listRightVehicle.get(i));
            }
        }

        // An empty queue sends nothing and only puts the wait mode and the toolbar buttons back.
        if ((listRightsForSave != null) && (listRightsForSave.size() > 0)) { // 1) запуск режима ожидания
            startWaitMode();
            // Both buttons stay disabled until the batch ends or fails, so no second batch can
            // start and the screen cannot be left while a request is outstanding.
            ToolbarButtonSettings.getInstance().getViewBtnCompleteButton().setEnabled(false);
            ToolbarButtonSettings.getInstance().getViewBtnBackLeftButton().setEnabled(false);

            startSetDelRight(listRightsForSave);
        } else {
            stopWaitMode();
            ToolbarButtonSettings.getInstance().getViewBtnCompleteButton().setEnabled(true);
            ToolbarButtonSettings.getInstance().getViewBtnBackLeftButton().setEnabled(true);
        }
    }

    private void startSetDelRight(ArrayList<ObjectRightForSave> listRightsForSave) {

        // The head row's value picks the call: true sends a set request granting the right, false
        // sends a delete request removing it; later rows are only sent after an answer, so
        // requests never overlap.
        if(listRightsForSave != null &&  listRightsForSave.size() > 0){
            if (listRightsForSave.get(0).getValue()) {
                startSetRight(listRightsForSave);
            } else {
                startDelRight(listRightsForSave);
            }

        }
    }

    private void startSetRight(ArrayList<ObjectRightForSave> listRightsForSave) {
        if(listRightsForSave != null &&  listRightsForSave.size() > 0){
            // отправка первого права из списка: машина + оператор + право + разрешение
            setAccessesVehicleLoader(vehicleIdToRight, IdOperator,  listRightsForSave.get(0).getKey(), listRightsForSave.get(0).getValue(), null); // message id не используется
        }
    }

    private void startDelRight(ArrayList<ObjectRightForSave> listRightsForSave) {
        if(listRightsForSave != null &&  listRightsForSave.size() > 0){
            // удаление первого права из списка: оператор + машина + право
            delAccessesVehicleLoader(IdOperator, vehicleIdToRight,  listRightsForSave.get(0).getKey(), null); // message id не используется
        }
    }

    // служебные - обработчики ответов
    private boolean checkServerAnswer(String data) {
        // Success means the answer text equals one of the seven right names, which the caller then
        // uses as the key to dequeue; "Forbidden" and "False" show a toast, and any other text
        // returns false silently.
        boolean isrightAnwerFound = false;
        // VehicleAccess,
        if (data.equals(EnumerationRightVehicle.VehicleAccess.toString())) {
            isrightAnwerFound = true;
            // PathAccess,
        } else if (data.equals(EnumerationRightVehicle.PathAccess.toString())) {
            isrightAnwerFound = true;
            // EditVehicles,
        } else if (data.equals(EnumerationRightVehicle.EditVehicles.toString())) {
            isrightAnwerFound = true;
            // ViewControllerPhone,
        } else if (data.equals(EnumerationRightVehicle.ViewControllerPhone.toString())) {
            isrightAnwerFound = true;
            // ViewControllerDeviceID,
        } else if (data.equals(EnumerationRightVehicle.ViewControllerDeviceID.toString())) {
            isrightAnwerFound = true;
            // Immobilization,
        } else if (data.equals(EnumerationRightVehicle.Immobilization.toString())) {
            isrightAnwerFound = true;
            // ChangeDeviceConfigBySMS
        } else if (data.equals(EnumerationRightVehicle.ChangeDeviceConfigBySMS.toString())) {
            isrightAnwerFound = true;
        } else if (data.equals("Forbidden")) {
            String str = context.getResources().getString(R.string.right_save_to_server_forbidden);
            Toast.makeText(context, str, Toast.LENGTH_SHORT).show();

        } else if (data.equals("False")) {
            String str = context.getResources().getString(R.string.right_save_to_server_error);
            Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
        }
        return isrightAnwerFound;
    }

    /**
     * With queue [PathAccess=true, Immobilization=false], answer "PathAccess" removes the head and
     * sends a delete for Immobilization; answer "Immobilization" empties the queue, shows the
     * success toast, nulls the queue and clears the rows' flags.
     */
    private void handlerSuccesSaveLoaderFinish(String keyRightSaved, ArrayList<ObjectRightForSave> listRightsForSave) {
        if (listRightsForSave != null) {
            if (listRightsForSave.size() > 0) {
                for (int i = 0; i < listRightsForSave.size(); i++) {
                    // Matches by key, not by position; an answer naming a right that is not queued
                    // removes nothing, and the same head row is sent again.
                    if (listRightsForSave.get(i).getKey().equals(keyRightSaved)) {
                        listRightsForSave.remove(i); // удаление ключа и значения
                        // Callers pass the field itself, so this assignment keeps the field and
                        // the parameter the same list.
                        this.listRightsForSave = listRightsForSave; // запись обновленных (удаленных) данных
                        break;
                    }
                }

                // отправка следующего права из списка
                if (listRightsForSave.size() > 0) {
                    startSetDelRight(listRightsForSave);
                } else {
                    stopWaitMode(); // остановка процесса ожидания

                    ToolbarButtonSettings.getInstance().getViewBtnCompleteButton().setEnabled(true);
                    ToolbarButtonSettings.getInstance().getViewBtnBackLeftButton().setEnabled(true);

                    String tempString = context.getResources().getString(R.string.right_save_to_server_ok);
                    Toast.makeText(context, tempString, Toast.LENGTH_SHORT).show();
                    this.listRightsForSave = null; // очистка
                    // Flags are cleared only after the whole queue succeeded; a failure part way
                    // leaves every queued row flagged for the next press.
                    for (int i = 0; i < listRightVehicle.size(); i++) {
                        if(listRightVehicle.get(i).getChangeValue()){
                            listRightVehicle.get(i).setChangeValue(false); // изменение состояния при сохранении On -> Off
                        }
                    }
                }
            } else {
                // An empty queue at this point means nothing is left to send, so only the UI is
                // restored.
                stopWaitMode(); // остановка процесса ожидания
                ToolbarButtonSettings.getInstance().getViewBtnCompleteButton().setEnabled(true);
                ToolbarButtonSettings.getInstance().getViewBtnBackLeftButton().setEnabled(true);
            }

        } else{
            stopWaitMode(); // остановка процесса ожидания
            ToolbarButtonSettings.getInstance().getViewBtnCompleteButton().setEnabled(true);
            ToolbarButtonSettings.getInstance().getViewBtnBackLeftButton().setEnabled(true);
        }
    }


    // загрузчики - методы
    private void getAccessesVehicleLoader(int idVehicle) {
        // Tests the field vehicleIdToRight rather than the argument; with -1 or 0 no loader
        // starts.
        if (vehicleIdToRight > 0) {
            createLoaderGetAccessesVehicleRights(idVehicle);
        }
    }

    private void setAccessesVehicleLoader(int idVehicle, int idOperator, String nameRight, boolean isSetRight, String requestUUID) {
        // Same guard on the field; with no valid vehicle id the set request is never started.
        if (vehicleIdToRight > 0) {
            createLoaderSetAccessesVehicleRights(idVehicle, idOperator, nameRight, isSetRight, requestUUID);
        }
    }

    private void delAccessesVehicleLoader(int idVehicle, int idOperator, String nameRight, String requestUUID) {
        // Same guard on the field; with no valid vehicle id the delete request is never started.
        if (vehicleIdToRight > 0) {
            createLoaderDelAccessesVehicleRights(idVehicle, idOperator, nameRight, requestUUID);
        }
    }


    private void getBackFragmentCloseCurrent() {
        // Hands back the arguments this fragment received, so the details screen gets the same
        // vehicle and operator ids.
        appFragmentChange.callBackToVehicleDetailsFragment(income_bundle); // вернуть назад в детализацию
    }

    // Обработка клика на чекбоксе по позиции в списке
    @Override
    public void setClickCheckBoxPositionRight( int position, ObjectRightForSave item) {
        // Copies both flags from the adapter's item onto the row at that index; position must be a
        // valid index into listRightVehicle.
        listRightVehicle.get(position).setChangeValue(item.getChangeValue());
        listRightVehicle.get(position).setValue(item.getValue());
    }


    // Call Loader Create on HostActivity //
    void createLoaderAccessesibleRightsOnVehicle() {

        // The wait mode started here is stopped in handelFinishAccessembleRightsOnVehicle.
        startWaitMode();
        iCreateLoaders.loaderStart_loaderAccessesibleRightsOnVehicle(null);
    }
    void createLoaderGetAccessesVehicleRights(int idVehicle) {
        startWaitMode();
        Bundle bundle = new Bundle();
        // The vehicle id travels as a decimal string, e.g. 42 becomes "42".
        bundle.putString("loader_vehicle_rights_accesses_vehicle", "" + idVehicle);
        iCreateLoaders.loaderStart_loaderGetAccessesVehicleRights(bundle);
    }
    /**
     * Starts no wait mode itself because prepareDataToSave has already started it and the result
     * handlers stop it; the allow flag is sent as the text "true" or "false".
     */
    void createLoaderSetAccessesVehicleRights(int idVehicle, int idOperator, String nameRight,  boolean isSetRight, String requestUUID) {
        // без режима ожидания
        Bundle bundle = new Bundle();
        bundle.putString("loader_vehicle_rights_accesses_vehicle", "" + idOperator );
        bundle.putString("loader_operator_rights_accesses_vehicle",  "" + idVehicle );
        bundle.putString("loader_right_rights_accesses_vehicle",  "" + nameRight );
        bundle.putString("loader_allowed_rights_accesses_vehicle",  "" + isSetRight );
        // A null request id is stored as null instead of being turned into text.
        bundle.putString("loader_request_message_id_rights_accesses_vehicle",  requestUUID == null ? null : "" + requestUUID);
        iCreateLoaders.loaderStart_loaderSetAccessesVehicleRights(bundle);
    }

    void createLoaderDelAccessesVehicleRights(int idVehicle, int idOperator, String nameRight, String requestUUID) {
        // без режима ожидания
        Bundle bundle = new Bundle();
        bundle.putString("loader_vehicle_rights_accesses_vehicle", "" + idVehicle );
        bundle.putString("loader_operator_rights_accesses_vehicle",  "" + idOperator );
        bundle.putString("loader_right_rights_accesses_vehicle",  "" + nameRight );
        bundle.putString("loader_request_message_id_rights_accesses_vehicle",  "" + requestUUID);
        iCreateLoaders.loaderStart_loaderDelAccessesVehicleRights(bundle);
    }

    // Observer монитор наблюдатель // GeneralPresenter
    @Override
    public void update(Observable observable, Object data) {
        // Messages from other observables or that are not strings are ignored, and each known
        // string maps to exactly one handler; unknown strings do nothing.
        if (observable instanceof GeneralPresenter && data instanceof String) {
            String message = (String) data;

            if (message.equals("rightvehicle_accessesiblerightsonvehicle")) {
                handelFinishAccessembleRightsOnVehicle();
            } else if (message.equals("rightvehicle_getaccessesvehiclerights")) {
                handelFinishGetAccessesVehicleRights();
            } else if (message.equals("rightvehicle_setaccessesvehiclesrights")) {
                handelFinishSetAccessesVehicleRights();
            } else if (message.equals("rightvehicle_delaccessesvehiclerights")) {
                handelFinishDelAccessesVehicleRights();
            }
        }
    }

    private void handelFinishAccessembleRightsOnVehicle() {
        AsyncResult<ArrayList<String>> result = GeneralPresenter.getInstanceGeneralPresenter().getDataStringAccessibleRightsOnVehicle();
        // With no data or an empty name list the rows are left as they were and no granted-rights
        // request is made; stopWaitMode runs on every path.
        if (result.getData() != null) {
            // Обработка данных из результата
            ArrayList<String> listStringAccess;
            listStringAccess = result.getData();
            if (listStringAccess.size() > 0) {

                // Rebuilding from scratch also drops any toggles not yet saved.
                listRightVehicle.clear();
                for (int i = 0; i < listStringAccess.size(); i++) {
                    ObjectRightForSave objectRightForSave = new ObjectRightForSave();
                    objectRightForSave.setKey(listStringAccess.get(i).toString());
                    // The list is cleared first, so each onStart that reloads builds the names once.
                    listRightVehicle.add(objectRightForSave);
                }
                // Обновление данных адаптера
                itemRightFragmentRightVehicleEdit2Adapter.notifyDataSetChanged();

                // Uses the vehicle object's id, but the request only goes out when
                // vehicleIdToRight is above zero.
                getAccessesVehicleLoader(vehicleToRight.getId()); // получение назначенных прав для текущей машины

            }
        }
        stopWaitMode();

    }

    private void handelFinishGetAccessesVehicleRights() {
        AsyncResult<List<AccessesVehicle>> result = GeneralPresenter.getInstanceGeneralPresenter().getDataAccessesVehicleGetAccessesVehicleRights();
        if (result.getData() != null) {
            // Обработка данных из результата
            ArrayList<AccessesVehicle> listAccessesVehicleForMyContact = new ArrayList<>(result.getData());
            showRightInFragmnet(listAccessesVehicleForMyContact, listRightVehicle);
        }
        stopWaitMode();
    }

    private void handelFinishSetAccessesVehicleRights() {
        // Three outcomes: a recognised right name dequeues it and sends the next; any other text
        // (with a toast for "Forbidden" or "False") restores the UI and keeps the queue; a missing
        // result or data is handled by the block at the end.
        AsyncResult<String> result = GeneralPresenter.getInstanceGeneralPresenter().getResultSetAccessesVehicleRights();
        String tempString = null;
        if (result != null) {
            // Обработка данных из результата
            tempString = result.getData() != null ? result.getData().toString() : null;
            if (tempString != null) {
                if (checkServerAnswer(tempString)) {
                    handlerSuccesSaveLoaderFinish(tempString, listRightsForSave);
                } else {
                    stopWaitMode(); // остановка процесса ожидания
                    ToolbarButtonSettings.getInstance().getViewBtnCompleteButton().setEnabled(true);
                    ToolbarButtonSettings.getInstance().getViewBtnBackLeftButton().setEnabled(true);
                }
            }
        }
        // The else above already covers non-null text that was not recognised, so this block only
        // runs when the result or its data is missing.
        if ((result == null) || (tempString == null)) {
            stopWaitMode();
            ToolbarButtonSettings.getInstance().getViewBtnCompleteButton().setEnabled(true);
            ToolbarButtonSettings.getInstance().getViewBtnBackLeftButton().setEnabled(true);
        }

    }

    /**
     * When the result or its data is null, this handler stops the wait mode and restores the
     * buttons.
     */
    private void handelFinishDelAccessesVehicleRights() {
        AsyncResult<String> result = GeneralPresenter.getInstanceGeneralPresenter().getResultDelAccessesVehicleRights();
        String tempString = null;
        if (result != null) {
            // Обработка данных из результата
            tempString = result.getData() != null ? result.getData().toString() : null;
            if (tempString != null) {

                // A recognised right name dequeues that row and may send the next request; any
                // other answer text stops the batch here, keeping the queue and the rows' flags.
                if (checkServerAnswer(tempString)) {
                    handlerSuccesSaveLoaderFinish(tempString, listRightsForSave);
                } else {
                    stopWaitMode(); // остановка процесса ожидания

                    ToolbarButtonSettings.getInstance().getViewBtnCompleteButton().setEnabled(true);
                    ToolbarButtonSettings.getInstance().getViewBtnBackLeftButton().setEnabled(true);
                }

            }
        }
        if ((result == null) || (tempString == null)) {
            stopWaitMode();
            ToolbarButtonSettings.getInstance().getViewBtnCompleteButton().setEnabled(true);
            ToolbarButtonSettings.getInstance().getViewBtnBackLeftButton().setEnabled(true);
        }
    }
}
