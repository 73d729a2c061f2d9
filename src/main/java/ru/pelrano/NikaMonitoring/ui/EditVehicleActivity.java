/*
 * Edits the attributes of one vehicle, chosen by the "vehicle_id" intent extra, inside a single
 * container that swaps an attribute list fragment for editing fragments. Four loaders fetch the
 * attributes, fetch tracker types, send one changed attribute and refresh the vehicle. Their
 * results arrive in onLoadFinished, are stored in mAttributes or mTrackerTypes, and the fragment
 * switching is then handed to the Handler as messages 1, 2 and 3. Fragments call back through the
 * AttributeHandlerListener methods to read the stored data and to ask for an edit screen or an
 * update. Both collections are saved and restored across recreation, so a rotation does not reload
 * them.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.controller.BaseLoader;
import ru.pelrano.NikaMonitoring.models.Attribute;
import ru.pelrano.NikaMonitoring.models.TrackerType;
import ru.pelrano.NikaMonitoring.models.Vehicle;
import ru.pelrano.NikaMonitoring.ui.fragments.AttributesFragment;
import ru.pelrano.NikaMonitoring.ui.fragments.EditAttributeFragment;
import ru.pelrano.NikaMonitoring.ui.fragments.EditAttributeRButtonsFragment;
import ru.pelrano.NikaMonitoring.util.Utils;

public class EditVehicleActivity extends BaseActivity implements AttributeHandlerListener, LoaderManager.LoaderCallbacks{

    public static final String ATTR_KEY = "attr_key";
    /**
     * Loader ids; onCreateLoader and onLoadFinished both switch on them, so each id must stay
     * distinct.
     */
    private static final int LOADER_GET_VEHICLE_ATTRIBUTES = 2;
    private static final int LOADER_GET_TRACKER_TYPES = 3;
    private static final int LOADER_UPDATE_ATTRIBUTE = 4;
    private static final int LOADER_UPDATE_VEHICLE = 20;
    /**
     * Set once in onCreate and read by every loader and by getVehicleId; finish() from onCreate
     * skips onResume, so no loader starts when the lookup returned null.
     */
    private Vehicle mVehicle;
    /**
     * Attributes keyed by attribute name; null means never loaded, and onResume uses that to
     * decide whether to start the attributes loader.
     */
    private Map<String, Attribute> mAttributes;
    /**
     * Filled only the first time the tracker type editor is requested; null until then.
     */
    private ArrayList<TrackerType> mTrackerTypes;
    /**
     * Holds the title of the tracker type editor while its types are loading, so message 1 can
     * open it with the same title.
     */
    private String titleCache; // кэш, чтобы запомнить заголовок фрагмента

    /**
     * Loader callbacks only store data and post a message; the fragment transactions run here on a
     * later pass of the main looper, outside onLoadFinished, where committing a transaction is not
     * permitted.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // showEditAttributeRButtonFragment нужно вызывать только после загрузки трекер/тайпов
                    showEditAttributeRButtonFragment(Attribute.AttributeType.TrackerType.name(), titleCache);
                    break;
                // Message 2 carries a freshly loaded attribute map. A list fragment already on
                // screen is refreshed in place; when none is registered, the null reference throws
                // and the catch creates and shows the list instead.
                case 2:
                    try {
                        // если не получится, то ни чего страшного не случится
                        AttributesFragment attributesFragment = (AttributesFragment) getSupportFragmentManager().findFragmentByTag("attributes_fragment");
                        attributesFragment.showAttributes(mAttributes);
                    } catch (Exception e) {
                        showAttributesFragments();
                    }
                    break;
                // Message 3 follows a saved attribute: popping the back stack leaves the edit
                // fragment, then the attributes are fetched again so the list matches the server,
                // and the vehicle refresh loader runs.
                case 3:
                    onBackPressed();
                    getSupportLoaderManager().restartLoader(LOADER_GET_VEHICLE_ATTRIBUTES, null, EditVehicleActivity.this);
                    getSupportLoaderManager().restartLoader(LOADER_UPDATE_VEHICLE, null, EditVehicleActivity.this);
                    break;
                default:
                    break;
            }
        };
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_edit_vehicle);

        actionBarWithBackButton(true);

        // -1 when the extra is missing; the lookup then returns null and the activity closes with
        // a toast.
        int vehicleId = getIntent().getIntExtra("vehicle_id", -1);
        mVehicle = Vehicle.get(getContentResolver(), vehicleId);
        if (mVehicle == null) {
            Log.e(Utils.getMethodName(), "Vehicle with id " + vehicleId + " does not exist");
            Toast.makeText(this, R.string.object_not_found, Toast.LENGTH_SHORT).show();
            finish();
        } else {

            if (getIntent().getExtras().containsKey("new_tracker")) {
                Toast.makeText(this, getString(R.string.message_you_can_edit_tracker), Toast.LENGTH_LONG).show();
                getIntent().removeExtra("new_tracker"); // удаляем, чтобы при смене ориентации не выскакивало
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        if(savedInstanceState != null){
            if(mAttributes != null && !mAttributes.isEmpty()){
                // Each attribute is stored under its own name; onRestoreInstanceState probes keys
                // by AttributeType names, so only attributes whose names match an enum constant
                // come back.
                for (Map.Entry<String, Attribute> entry : mAttributes.entrySet()) {
                    savedInstanceState.putParcelable(entry.getValue().getName(), entry.getValue());
                }
            }
            if(mTrackerTypes != null && !mTrackerTypes.isEmpty()){
                savedInstanceState.putParcelableArrayList("p_tracker_types", mTrackerTypes);
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState != null){
            // Rebuilds the map by probing every AttributeType name; the map stays null when none
            // is found, so onResume will then load from the server.
            for (Attribute.AttributeType aType : Attribute.AttributeType.values()) {
                if(savedInstanceState.containsKey(aType.name())){
                    if(mAttributes == null){
                        mAttributes = new HashMap<String, Attribute>();
                    }
                    mAttributes.put(aType.name(), (Attribute) savedInstanceState.getParcelable(aType.name()));
                }
            }
            if(savedInstanceState.containsKey("p_tracker_types")){
                mTrackerTypes = savedInstanceState.getParcelableArrayList("p_tracker_types");
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        if(mAttributes == null){ // еще ни разу не загружалось
            // initLoader, unlike the restartLoader calls elsewhere, keeps an existing loader with
            // this id and redelivers its result instead of fetching again.
            getSupportLoaderManager().initLoader(LOADER_GET_VEHICLE_ATTRIBUTES, null, this);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        // Every id except the vehicle update shows the progress dialog; onLoadFinished hides it
        // for every id, that one included.
        BaseLoader loader = null;

        switch (id) {
            case LOADER_GET_VEHICLE_ATTRIBUTES:
                showProgressDialog();
                loader = new VehicleAttributesLoader(this, mVehicle.id);
                break;
            case LOADER_GET_TRACKER_TYPES:
                showProgressDialog();
                loader = new TrackerTypeLoader(this, mVehicle.id);
                break;
            case LOADER_UPDATE_ATTRIBUTE:
                showProgressDialog();
                // args must carry the changed Attribute under ATTR_KEY, as built in
                // updateAttribute.
                loader = new EditAttributeLoader(this, (Attribute) args.getParcelable(ATTR_KEY));
                break;
            case LOADER_UPDATE_VEHICLE:
                loader = new UpdateVehicleLoader(this, mVehicle.id);
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        hideProgressDialog();

        switch (loader.getId()) {
            case LOADER_GET_VEHICLE_ATTRIBUTES:
                handleGetAttributesData(data);
                break;
            case LOADER_GET_TRACKER_TYPES:
                handleTrackerTypesData(data);
                break;
            case LOADER_UPDATE_ATTRIBUTE:
                handleChangedAttributeData(data);
                break;
            case LOADER_UPDATE_VEHICLE:
                handleUpdateVehicleData(data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader arg0) {}


    private void handleUpdateVehicleData(Object data) {
        AsyncResult<Boolean> result = (AsyncResult<Boolean>) data;
        if(result.getData() != null){
        } else if(result.getApiException() != null){
        }
    }

    private void handleChangedAttributeData(Object data) {
        AsyncResult<Attribute> result = (AsyncResult<Attribute>) data;
        if(result.getData() != null){
            mAttributes.put(result.getData().getName(), result.getData()); // обновить список value
            handler.sendEmptyMessage(3); // вернуться назад и перезагрузить данные
            Toast.makeText(this, getString(R.string.message_success), Toast.LENGTH_SHORT).show();
        } else if(result.getApiException() != null){
            try {
                // The server error is shown inside the edit fragment rather than as a toast, so
                // the user stays on the edit screen with the value still entered.
                EditAttributeFragment f = (EditAttributeFragment) getSupportFragmentManager().findFragmentByTag("edit_attribute_fragment");
                f.showException(getString(result.getApiException().getMessageResourceId()));
            } catch (Exception e) {
                // если не получится, то ни чего страшного не случится
            }
        }
    }

    private void handleGetAttributesData(Object data) {
        AsyncResult<Map<String, Attribute>> result = (AsyncResult<Map<String, Attribute>>) data;
        if(result.getData() != null){
            mAttributes = result.getData();
            // The map is stored before the message is posted, because message 2 reads mAttributes
            // when it runs.
            handler.sendEmptyMessage(2);
        } else if(result.getApiException() != null){
            Toast.makeText(this, getString(result.getApiException().getMessageResourceId()), Toast.LENGTH_LONG).show();
        }
    }

    private void handleTrackerTypesData(Object data) {
        AsyncResult<List<TrackerType>> result = (AsyncResult<List<TrackerType>>) data;
        if(result.getData() != null){
            // The cast to ArrayList matches the field type and the putParcelableArrayList call in
            // onSaveInstanceState.
            mTrackerTypes = (ArrayList<TrackerType>) result.getData();
            handler.sendEmptyMessage(1);
        } else if(result.getApiException() != null){
            Toast.makeText(this, getString(result.getApiException().getMessageResourceId()), Toast.LENGTH_LONG).show();
        }
    }



    // показать фрагмент вывода атрибутов
    private void showAttributesFragments() {
        // Reuses the fragment already registered under the tag if there is one; replace without
        // addToBackStack makes the list the bottom screen, so back from it leaves the activity.
        AttributesFragment attributesFragment = (AttributesFragment) getSupportFragmentManager().findFragmentByTag("attributes_fragment");
        if(attributesFragment == null){
            attributesFragment = new AttributesFragment();
        }
        FragmentTransaction attrTransaction = getSupportFragmentManager().beginTransaction();
        attrTransaction.replace(R.id.details_container, attributesFragment, "attributes_fragment");
        attrTransaction.commit();
    }


    // показать фрагмент редактирования атрибута
    private void showEditAttributeFragment(String attributeId, String title) {
        EditAttributeFragment editAttributeFragment = (EditAttributeFragment)
                getSupportFragmentManager().findFragmentByTag("edit_attribute_fragment");
        if(editAttributeFragment == null){
            Bundle data = getTechnicalExtras(attributeId, title);
            editAttributeFragment = EditAttributeFragment.newInstance(data);
        }
        FragmentTransaction editAttrTransaction = getSupportFragmentManager().beginTransaction();
        editAttrTransaction.replace(R.id.details_container, editAttributeFragment, "edit_attribute_fragment");
        // Kept on the back stack, so back, the home arrow or message 3's onBackPressed returns to
        // the attribute list.
        editAttrTransaction.addToBackStack(null);
        editAttrTransaction.commit();
    }


    // показать фрагмент выбора типа трекера
    private void showEditAttributeRButtonFragment(String attributeId, String title) {
        // With no types yet, the title is cached and the loader started; message 1 then calls this
        // method again once mTrackerTypes is set, and it takes the else branch.
        if(mTrackerTypes == null){
              titleCache = title;
              // список типов трекеров еще не подгружен
              getSupportLoaderManager().restartLoader(LOADER_GET_TRACKER_TYPES, null, this);
        } else {
            EditAttributeRButtonsFragment editAttributeRButtonsFragment = (EditAttributeRButtonsFragment)
                    getSupportFragmentManager().findFragmentByTag("edit_attribute_r_button_fragment");
            // A fragment found under the tag keeps its own arguments; new extras are built only
            // when none is found.
            if(editAttributeRButtonsFragment == null){
                Bundle data = getTechnicalExtras(attributeId, title);
                editAttributeRButtonsFragment = EditAttributeRButtonsFragment.newInstance(data);
            }
            FragmentTransaction editAttrTransaction = getSupportFragmentManager().beginTransaction();
            editAttrTransaction.replace(R.id.details_container, editAttributeRButtonsFragment, "edit_attribute_r_button_fragment");
            editAttrTransaction.addToBackStack(null);
            editAttrTransaction.commit();
        }
    }


    // дополнительная информация
    private Bundle getTechnicalExtras(String attributeId, String title) {
        // Flags are presence-only keys with empty values. For "Phone" both the phone listener flag
        // and the numeric input flag are set, for "DeviceId" only numeric input, and any other id
        // gets just title and id.
        Bundle extras = new Bundle();
        extras.putString("attribute_title", title);
        extras.putString("attribute_id", attributeId);
        if(attributeId.equals(Attribute.AttributeType.Phone.name())){
            extras.putString("has_phone_listener", "");
            extras.putString("input_type_number", "");
        }
        if(attributeId.equals(Attribute.AttributeType.DeviceId.name())){
            extras.putString("input_type_number", "");
        }
        return extras;
    }



    @Override
    public void showEditFragment(String attributeId, String title) {
        // Tracker type is the only attribute edited through the radio button fragment, whose
        // choices come from mTrackerTypes.
        if(attributeId.equals(Attribute.AttributeType.TrackerType.name())){
            showEditAttributeRButtonFragment(attributeId, title);
        } else {
            showEditAttributeFragment(attributeId, title);
        }
    }

    @Override
    public void updateAttribute(String attributeId, String newValue) {
        try {
            // The stored attribute is cloned so mAttributes keeps the old value until the server
            // confirms; handleChangedAttributeData then replaces the entry. attributeId must
            // already be a key in mAttributes.
            Attribute changedAttribute = mAttributes.get(attributeId).clone();
            changedAttribute.setValue(newValue);
            Bundle bundle = new Bundle();
            bundle.putParcelable(ATTR_KEY, changedAttribute);
            getSupportLoaderManager().restartLoader(LOADER_UPDATE_ATTRIBUTE, bundle, this);
        } catch (CloneNotSupportedException e) {
        }
    }

    @Override
    public Map<String, Attribute> getAttributes() {
        return mAttributes;
    }

    @Override
    public Attribute getAttribute(String attributeId) {
        // Returns null both while nothing is loaded and when the id is absent from the map.
        return mAttributes != null && mAttributes.get(attributeId) != null
                ? mAttributes.get(attributeId) : null;
    }

    @Override
    public int getVehicleId() {
        return mVehicle.id;
    }

    @Override
    public ArrayList<TrackerType> getTrackerTypes() {
        return mTrackerTypes;
    }

    @Override
    public void hideKeyboard() {
        UiUtil.hideKeyboard(this);
    }

    @Override
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The action bar home arrow acts like back, popping an edit fragment or leaving the
            // activity.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

}
