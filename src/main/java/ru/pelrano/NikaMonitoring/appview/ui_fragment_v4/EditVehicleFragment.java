/*
 * Hosts the vehicle attribute editor: it reads the vehicle by the id in its arguments, loads the
 * vehicle's attribute map through a loader on resume, and shows the list child in
 * details_container. Children call back through AttributeHandlerListener to open an editor: the
 * radio list for TrackerType and the text editor for any other attribute. Children also call back
 * to submit a new value. Loader results arrive in onLoadFinished, where they are stored, and a
 * message is posted to the handler, which performs the fragment switch or restarts loaders. A
 * successful change puts the result into the map, reloads the attributes and refreshes the
 * vehicle. The tracker editor first loads the tracker types, keeping the title until they arrive.
 */
package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.appview.ui.AttributeHandlerListener;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CallAppFragments;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CreateLoaders;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.loader.AsyncResult;
import ru.pelrano.NikaMonitoring.controller.loader.EditAttributeLoader;
import ru.pelrano.NikaMonitoring.controller.loader.TrackerTypeLoader;
import ru.pelrano.NikaMonitoring.controller.loader.UpdateVehicleLoader;
import ru.pelrano.NikaMonitoring.controller.loader.VehicleAttributesLoader;
import ru.pelrano.NikaMonitoring.controller.util.Utils;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;
import ru.pelrano.NikaMonitoring.model.models.Attribute;
import ru.pelrano.NikaMonitoring.model.models.TrackerType;

/**
 * Экран редактирования атрибутов транспорта. Данные атрибутов доступны вложенным
 * фрагментам через {@link AttributeHandlerListener} с помощью методов
 * {@link #getAttribute(String)} {@link #getAttributes()}
 * и т.п.
 */
public class EditVehicleFragment extends BaseUtilFragment
        implements AttributeHandlerListener, LoaderManager.LoaderCallbacks,
        View.OnClickListener {

    /**
     * Bundle key that carries the edited Attribute clone from updateAttribute to the change
     * loader.
     */
    public static final String ATTR_KEY = "attr_key";
    /**
     * Loader ids only need to be distinct within this fragment's LoaderManager; onLoadFinished
     * dispatches on them.
     */
    private static final int LOADER_ATTRIBUTES = 2;
    private static final int LOADER_CHANGE_ATTRIBUTE = 4;
    private static final int LOADER_TRACKER_TYPES = 3;
    private static final int LOADER_UPDATE_VEHICLE = 20;

    /**
     * Codes for the messages that loader results post to the handler.
     */
    private static final int MESSAGE_ATTRIBUTES_ = 2;
    private static final int MESSAGE_TRACKER_TYPES = 1;
    private static final int MESSAGE_CHANGE_ATTRIBUTE = 3;

    Activity activity;
    Context context;
    private Map<String, Attribute> mAttributes;
    private ArrayList<TrackerType> mTrackerTypes;
    private Vehicle mVehicle;

    private I_CreateLoaders iCreateLoaders;
    private I_CallAppFragments appFragmentChange;

    private RelativeLayout rlTitleEditVehicleMenu;     // - fields title
    private ImageView btnBackVehicleFragment;

    /**
     * Holds the editor title while the tracker types load, so the radio list can be opened with it
     * afterwards.
     */
    private String titleCache;

    private int number_fragment_call_from;
    /**
     * Stays -1 when the arguments carry no vehicle id.
     */
    int vehicleId = -1;

    /**
     * The original arguments, handed back unchanged when navigating back to the vehicle details
     * screen.
     */
    private Bundle incomeBundle;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }


    @SuppressWarnings("deprecation")
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < 23) {
            onAttachToContext(activity);
        }
    }

    /**
     * The host activity must implement both I_CreateLoaders and I_CallAppFragments; otherwise
     * these casts throw ClassCastException.
     */
    protected void onAttachToContext(Context context) {
        activity = (Activity) context;
        iCreateLoaders = (I_CreateLoaders) activity;
        appFragmentChange = (I_CallAppFragments) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        incomeBundle = getArguments();
        context = getActivity().getApplicationContext();
        View rootView = inflater.inflate(R.layout.fragment_edit_vehicle, container, false);

        rlTitleEditVehicleMenu = (RelativeLayout) rootView.findViewById(R.id.rl_title_edit_vehicle_menu);
        rlTitleEditVehicleMenu.setVisibility(View.GONE);

        Bundle technicalExtras = getArguments();


        vehicleId = technicalExtras.getInt("vehicle_id", -1);

        number_fragment_call_from = technicalExtras.getInt("bundle_type_fragment_from",
                -1);
        // Published in a shared static field, which onBackFragment resets to -1.
        UIConstantsVariables.BUNDLE_TYPE_FRAGMENT_FROM_STATIC = number_fragment_call_from;
        mVehicle = Vehicle.get(getActivity().getContentResolver(), vehicleId);
        // Only a toast is shown here. The loaders use mVehicle.id, so they are not started if
        // the vehicle was not found.
        if (  mVehicle == null) {
            Log.e(Utils.getMethodName(), "Vehicle with id " + vehicleId + " does not exist");
            Toast.makeText(context, R.string.object_not_found, Toast.LENGTH_SHORT).show();
        }

        // Removing the key from the arguments bundle stops this hint from appearing again when the
        // view is recreated.
        if (technicalExtras.containsKey("new_tracker")) {
            Toast.makeText(context,
                    getString(R.string.message_you_can_edit_tracker),
                    Toast.LENGTH_LONG).show();
            technicalExtras.remove("new_tracker");
        }

        btnBackVehicleFragment = (ImageView) rootView.findViewById(R.id.btn_back_vehicle_fragment);
        btnBackVehicleFragment.setOnClickListener(this);

        ToolbarButtonSettings.getInstance().setToolbarEditVehicleFragment();
        // The toolbar's back button takes the same path as the header back button and the menu's
        // back action.
        ToolbarButtonSettings.getInstance().getViewBtnBackLeftButton().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackFragment();
                    }
                }
        );


        ToolbarButtonSettings.getInstance().setTitleTextSetCenter();

        return rootView;
    }


    /**
     * Each attribute is stored under its own name, and the tracker types are stored under
     * "p_tracker_types".
     */
    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        super.onSaveInstanceState(outBundle);
        if (outBundle != null) {
            if (mAttributes != null && !mAttributes.isEmpty()) {
                for (Map.Entry<String, Attribute> entry : mAttributes.entrySet())
                    outBundle.putParcelable(entry.getValue().getName(), entry.getValue());
            }

            if (mTrackerTypes != null && !mTrackerTypes.isEmpty())
                outBundle.putParcelableArrayList("p_tracker_types", mTrackerTypes);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The attributes are loaded only while the map is still empty and the vehicle exists.
        // initLoader reuses a loader that is already running instead of starting another.
        if (mAttributes == null && mVehicle != null)
            getLoaderManager().initLoader(LOADER_ATTRIBUTES, null, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * The handler defers the fragment transactions and loader restarts until after the
     * onLoadFinished callback has returned.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_TRACKER_TYPES:
                    // Reopens the radio editor now that mTrackerTypes is set, using the title
                    // cached before the load.
                    showEditAttributeRButtonFragment(Attribute.AttributeType.TrackerType.name(), titleCache);
                    break;
                case MESSAGE_ATTRIBUTES_:
                    showAttributesFragments();
                    break;
                case MESSAGE_CHANGE_ATTRIBUTE:
                    // After a change, the attribute map is reloaded, which shows the list again
                    // through MESSAGE_ATTRIBUTES_, and the vehicle update loader is run.
                    getLoaderManager().restartLoader(LOADER_ATTRIBUTES, null, EditVehicleFragment.this);
                    getLoaderManager().restartLoader(LOADER_UPDATE_VEHICLE, null, EditVehicleFragment.this);
                    break;
            }
        }
    };

    @Override
    public Loader onCreateLoader(int id, Bundle in_args) {
        switch (id) {
            case LOADER_ATTRIBUTES:
                return new VehicleAttributesLoader(context, mVehicle.id);
            case LOADER_CHANGE_ATTRIBUTE:
                Attribute attr = in_args.getParcelable(ATTR_KEY);
                return new EditAttributeLoader(context, attr);
            case LOADER_TRACKER_TYPES:
                return new TrackerTypeLoader(context, mVehicle.id);

            case LOADER_UPDATE_VEHICLE:
                return new UpdateVehicleLoader(
                        context, mVehicle.id);
            default:
                return null;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case LOADER_UPDATE_VEHICLE:
                handleUpdateVehicleData(data);
                break;
            case LOADER_CHANGE_ATTRIBUTE:
                handleChangedAttributeData(data);
                break;
            case LOADER_ATTRIBUTES:
                handleGetAttributesData(data);
                break;
            case LOADER_TRACKER_TYPES:
                handleTrackerTypesData(data);
                break;
        }
    }

    /**
     * On success the vehicle is read again from the database; an error is shown as a toast.
     */
    private void handleUpdateVehicleData(Object data) {
        // When the update reports true, the vehicle is read again from the database by vehicleId.
        // If that read returns null, the previous object is kept.
        AsyncResult<Boolean> result = (AsyncResult<Boolean>) data;
        if (result.getData() != null) {
            if (result.getData().booleanValue()) {
                Vehicle updated = Vehicle.get(context.getContentResolver(), vehicleId);
                if (updated != null)
                    mVehicle = updated;
            }
        } else if (result.getApiException() != null) {
            Toast.makeText(context,
                    getString(result.getApiException().getMessageResourceId()),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On success the returned attribute replaces the map entry with the same name. On failure the
     * error is shown inside the EditAttributeFragment found by its tag, if there is one, and any
     * exception from that lookup or cast is ignored.
     */
    private void handleChangedAttributeData(Object data) {
        AsyncResult<Attribute> result = (AsyncResult<Attribute>) data;
        if (result.getData() != null) {
            ((Map) mAttributes).put(result.getData().getName(), result.getData());
            handler.sendEmptyMessage(MESSAGE_CHANGE_ATTRIBUTE);
            Toast.makeText(context, getString(R.string.message_success), Toast.LENGTH_SHORT).show();
        } else if (result.getApiException() != null) {
            try {
                EditAttributeFragment editAttributeFragment = (EditAttributeFragment) this.getFragmentManager()
                        .findFragmentByTag("edit_attribute_fragment");
                if (editAttributeFragment != null) {
                    editAttributeFragment.setFragmnetFromCallCurrentFragmnet(this);
                    editAttributeFragment.showException(getString(
                            result.getApiException().getMessageResourceId()));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Null data with no exception leaves the current map unchanged and shows nothing.
     */
    private void handleGetAttributesData(Object data) {
        AsyncResult<Map<String, Attribute>> result = (AsyncResult<Map<String, Attribute>>) data;
        if (result.getData() != null) {
            mAttributes = result.getData();
            handler.sendEmptyMessage(MESSAGE_ATTRIBUTES_);
        } else if (result.getApiException() != null) {
            Toast.makeText(context,
                    getString(result.getApiException().getMessageResourceId()),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The list is stored before the message is sent, so the handler's call to
     * showEditAttributeRButtonFragment opens the editor instead of starting another load.
     */
    private void handleTrackerTypesData(Object data) {
        AsyncResult<ArrayList<TrackerType>> result = (AsyncResult<ArrayList<TrackerType>>) data;
        if (result.getData() != null) {
            mTrackerTypes = result.getData();
            handler.sendEmptyMessage(MESSAGE_TRACKER_TYPES);
        } else if (result.getApiException() != null) {
            Toast.makeText(context,
                    getString(result.getApiException().getMessageResourceId()),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A new AttributesFragment is built every time and replaces whatever child is in
     * details_container.
     */
    private void showAttributesFragments() {
        Fragment fragment;
        fragment = new AttributesFragment();


        ((AttributesFragment) fragment).setFragmnetFromCallCurrentFragmnet(this);

        FragmentTransaction ft = this.getFragmentManager().beginTransaction();

        ft.replace(R.id.details_container, fragment,
                "attributes_fragment");

        ft.commit();
    }

    /**
     * A fragment already registered under this tag is reused, keeping the arguments it was created
     * with; only the host reference is set again.
     */
    private void showEditAttributeFragment(String attributeId, String title) {
        Fragment fragment = getActivity().getFragmentManager()
                .findFragmentByTag("edit_attribute_fragment");
        if (fragment == null)
            fragment = EditAttributeFragment.newInstance(getTechnicalExtras(attributeId, title));
        ((EditAttributeFragment) fragment).setFragmnetFromCallCurrentFragmnet(this);
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();

        ft.replace(R.id.details_container, fragment,
                "edit_attribute_fragment");

        ft.commit();
    }

    /**
     * With no tracker types loaded yet, the title is cached and the types loader is restarted. Its
     * result comes back through MESSAGE_TRACKER_TYPES, which calls this method again with the
     * TrackerType attribute name.
     */
    private void showEditAttributeRButtonFragment(String attributeId, String title) {
        if (mTrackerTypes == null) {
            titleCache = title;
            getLoaderManager().restartLoader(LOADER_TRACKER_TYPES, null, this);
            return;
        }

        Fragment fragment = getFragmentManager()
                .findFragmentByTag("edit_attribute_r_button_fragment");
        if (fragment == null)
            fragment = EditAttributeRButtonsFragment.newInstance(getTechnicalExtras(attributeId, title));
        ((EditAttributeRButtonsFragment) fragment).setFragmnetFromCallCurrentFragmnet(this);

        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        ft.replace(R.id.details_container, fragment,
                "edit_attribute_r_button_fragment");
        ft.commit();
    }

    // For supported inputType = number keyboard or phone keyboard and etc.
    private Bundle getTechnicalExtras(String attributeId, String title) {
        Bundle technicalExtras = new Bundle();
        technicalExtras.putString(EditAttributeRButtonsFragment.ATTRIBUTE_TITLE, title);
        technicalExtras.putString(EditAttributeRButtonsFragment.ATTRIBUTE_ID, attributeId);
        if (attributeId.equals(Attribute.AttributeType.Phone.name())) {
            technicalExtras.putString("has_phone_listener", ""); // for editText
            technicalExtras.putString("input_type_number", ""); // for editText
        }
        if (attributeId.equals(Attribute.AttributeType.DeviceId.name())) {
            technicalExtras.putString("input_type_number", ""); // for editText
        }
        return technicalExtras;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.evf_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem i_item) {

        switch (i_item.getItemId()) {
            // The home item is consumed without any action.
            case android.R.id.home:
                return true;
            case R.id.action_back:
                onBackFragment();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(i_item);
    }

    /**
     * The bundle this fragment received is passed back so the details screen can be rebuilt for
     * the same vehicle.
     */
    public void onBackFragment() {
        appFragmentChange.callBackToVehicleDetailsFragment(
                incomeBundle
        );
        UIConstantsVariables.BUNDLE_TYPE_FRAGMENT_FROM_STATIC = -1;
    }

    // <--------------- методы AttributeHandlerListener
    @Override
    public void setActionBarTitle(String name) {
    }

    @Override
    public void updateAttribute(String attributeId, String newValue) {
        try {
            Attribute attr = mAttributes.get(attributeId).clone();
            attr.setValue(newValue);
            Bundle args = new Bundle();
            args.putParcelable(ATTR_KEY, attr);
            getLoaderManager().restartLoader(LOADER_CHANGE_ATTRIBUTE, args, this);
        } catch (CloneNotSupportedException e) {
        }
    }

    @Override
    public void showEditFragment(String attributeId, String attributeTitle) {
        // Only the TrackerType attribute opens the radio list; every other id opens the text
        // editor.
        if (attributeId.equals(Attribute.AttributeType.TrackerType.name()))
            showEditAttributeRButtonFragment(attributeId, attributeTitle);
        else
            showEditAttributeFragment(attributeId, attributeTitle);
    }

    @Override
    public Map<String, Attribute> getAttributes() {
        return mAttributes;
    }

    @Override
    public Attribute getAttribute(String attributeId) {
        // Returns null while the map is not loaded or has no entry for the id.
        return mAttributes != null && mAttributes.get(attributeId) != null ?
                mAttributes.get(attributeId) : null;
    }

    @Override
    public int getVehicleId() {
        // Requires the vehicle to have been found in onCreateView.
        return mVehicle.id;
    }

    @Override
    public ArrayList<TrackerType> getTrackerTypes() {
        return mTrackerTypes;
    }

    @Override
    public void hideKeyboard() {
        UiUtil.hideKeyboard(getActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The header back button shares the single back path with the toolbar and the menu.
            case R.id.btn_back_vehicle_fragment:
                onBackFragment();
                break;
        }
    }

// <-------------- методы AttributeHandlerListener


}
