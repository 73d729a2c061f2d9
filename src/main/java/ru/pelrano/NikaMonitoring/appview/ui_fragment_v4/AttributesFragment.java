/*
 * Shows a vehicle's attributes as rows: name, device id, phone, tracker type and password. A
 * tapped row is passed to the owning EditVehicleFragment for editing. The owner must be set
 * through setFragmnetFromCallCurrentFragmnet before onResume, which reads the attribute map from
 * it, fills the rows and sets the owner's title. onAttach resolves the toolbar title, onCreateView
 * builds each row and applies fonts, and onStart records this screen in
 * UIConstantsVariables.keyLastFragment. Each row uses its attribute type's enum name both as the
 * map key and as the key passed to showEditFragment.
 */
package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CallAppFragments;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CreateLoaders;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.models.Attribute;

/**
 * Фрагмент для редактирования информации о конкретном авто
 */
public class AttributesFragment extends Fragment {
    Activity activity;
    private I_CallAppFragments appFragmentChange;
    private I_CreateLoaders iCreateLoaders;
    /**
     * Заголовок фрагмента для тулбара
     */
    private String NAME_OF_FRAGMENT = "";
    Context context;

    /**
     * Owner screen that supplies the attributes and opens the editor. It is cast from the Fragment
     * given to setFragmnetFromCallCurrentFragmnet.
     */
    EditVehicleFragment editVehicleFragment;
    private RelativeLayout mNameLayout;
    private TextView mNameTitle;
    private TextView mNameInfo;

    private RelativeLayout mDeviceIdLayout;
    private TextView mDeviceIdTitle;
    private TextView mDeviceIdInfo;

    private RelativeLayout mPhoneLayout;
    private TextView mPhoneTitle;
    private TextView mPhoneInfo;

    private RelativeLayout mTrackerTypeLayout;
    private TextView mTrackerTypeTitle;
    private TextView mTrackerTypeInfo;

    private RelativeLayout mPasswordLayout;
    private TextView mPasswordTitle;
    private TextView mPasswordInfo;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /**
     * На API ниже 23 onAttach(Context) не вызывается, поэтому контекст берётся здесь.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    /**
     * Resolves the toolbar title here, because onCreateView, which shows it, runs after
     * attachment.
     */
    protected void onAttachToContext(Context context) {
        this.activity = (Activity) context;
        NAME_OF_FRAGMENT = context.getResources().getString(R.string.attributes_fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.f_attributes, container, false);

        // Rows must be looked up before the typefaces below are applied to their title and info
        // views.
        prepareViews(rootView);

        // Fonts are replaced only when getFontSoftBold returns a font. Every title and info view
        // then gets the regular font.
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            mNameTitle.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            mNameInfo.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            mDeviceIdTitle.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            mDeviceIdInfo.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            mPasswordTitle.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            mPasswordInfo.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            mPhoneTitle.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            mPhoneInfo.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            mTrackerTypeTitle.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            mTrackerTypeInfo.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        // The toolbar is a shared singleton, so the title set here replaces whatever the previous
        // screen showed.
        ToolbarButtonSettings.getInstance().getTextViewTitleTextToolbar().setText(NAME_OF_FRAGMENT);
        ToolbarButtonSettings.getInstance().setTitleTextSetCenter();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Records this screen as the last opened one in a shared static field, read by code
        // outside this class.
        UIConstantsVariables.keyLastFragment = UIConstantsVariables.FragmentOpened_AttributesFragment;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // editVehicleFragment must be set by now. When it has no attributes yet, the rows keep
        // their layout defaults and only the owner's title is updated.
        if (editVehicleFragment.getAttributes() != null)
            showAttributes(editVehicleFragment.getAttributes());
        editVehicleFragment.setActionBarTitle(getString(R.string.edit_tracker));
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The argument must be an EditVehicleFragment or the cast fails. onResume and the row clicks
     * depend on this reference.
     */
    public void setFragmnetFromCallCurrentFragmnet(Fragment fragment) {
        this.editVehicleFragment = (EditVehicleFragment) fragment;
    }

    /**
     * Uses getView, so call it only while the view exists. The name row is shown when present but
     * never hidden here. The other four rows are shown when present and set to GONE otherwise. The
     * tracker details heading is shown when any of those four is present and is never hidden
     * again. For example, a map with Name and Phone shows the heading, the name row and the phone
     * row, and hides the device id, tracker type and password rows.
     */
    public void showAttributes(Map<String, Attribute> attributeMap) {
        if (attributeMap.containsKey(Attribute.AttributeType.Name.name())) {
            String name = Attribute.AttributeType.Name.name();
            mNameLayout.setVisibility(View.VISIBLE);
            mNameInfo.setText(attributeMap.get(name).getUserFriendlyValue());
            checkOnDisableAttribute(mNameLayout, attributeMap.get(name).isEditable());
        }
        // показываем только актульные атрибуты и прячем отсутсвующие.
        if (attributeMap.containsKey(Attribute.AttributeType.Phone.name())) {
            String phone = Attribute.AttributeType.Phone.name();
            // The heading is looked up again through getView on each call rather than kept in a
            // field.
            getView().findViewById(R.id.details_tracker_title).setVisibility(View.VISIBLE);
            mPhoneLayout.setVisibility(View.VISIBLE);
            mPhoneInfo.setText(attributeMap.get(phone).getUserFriendlyValue());
            checkOnDisableAttribute(mPhoneLayout, attributeMap.get(phone).isEditable());
        } else mPhoneLayout.setVisibility(View.GONE);

        if (attributeMap.containsKey(Attribute.AttributeType.DeviceId.name())) {
            String deviceId = Attribute.AttributeType.DeviceId.name();
            getView().findViewById(R.id.details_tracker_title).setVisibility(View.VISIBLE);
            mDeviceIdLayout.setVisibility(View.VISIBLE);
            mDeviceIdInfo.setText(attributeMap.get(deviceId).getUserFriendlyValue());
            checkOnDisableAttribute(mDeviceIdLayout, attributeMap.get(deviceId).isEditable());
        } else mDeviceIdLayout.setVisibility(View.GONE);

        if (attributeMap.containsKey(Attribute.AttributeType.TrackerType.name())) {
            String trackerType = Attribute.AttributeType.TrackerType.name();
            getView().findViewById(R.id.details_tracker_title).setVisibility(View.VISIBLE);
            mTrackerTypeLayout.setVisibility(View.VISIBLE);
            mTrackerTypeInfo.setText(attributeMap.get(trackerType).getUserFriendlyValue());
            checkOnDisableAttribute(mTrackerTypeLayout, attributeMap.get(trackerType).isEditable());
        } else mTrackerTypeLayout.setVisibility(View.GONE);

        if (attributeMap.containsKey(Attribute.AttributeType.Password.name())) {
            String password = Attribute.AttributeType.Password.name();
            getView().findViewById(R.id.details_tracker_title).setVisibility(View.VISIBLE);
            mPasswordLayout.setVisibility(View.VISIBLE);
            mPasswordInfo.setText(attributeMap.get(password).getUserFriendlyValue());
            checkOnDisableAttribute(mPasswordLayout, attributeMap.get(password).isEditable());
        } else mPasswordLayout.setVisibility(View.GONE);
    }

    /**
     * Only ever disables a row. A non-editable row loses its clickability and arrow, and nothing
     * here restores them if a later map marks it editable.
     */
    private void checkOnDisableAttribute(View view, boolean editable) {
        if (!editable) {
            view.setClickable(false);
            View arrow = view.findViewById(R.id.attribute_arrow);
            arrow.setVisibility(View.GONE);
        }
    }

    /**
     * Every row layout reuses the child ids attribute_title and attribute_info, so each helper
     * searches inside its own row, not the root view.
     */
    private void prepareViews(View rootView) {
        prepareNameAttributes(rootView);
        prepareDeviceIdAttributes(rootView);
        preparePhoneAttributes(rootView);
        prepareTrackerTypeAttributes(rootView);
        preparePasswordAttributes(rootView);
    }

    /**
     * Sets the row's fixed title and click handler. A tap passes the Name key and the row's title
     * text to showEditFragment, and does nothing while no owner is set.
     */
    private void prepareNameAttributes(View rootView) {
        mNameLayout = (RelativeLayout) rootView.findViewById(R.id.details_name);
        mNameTitle = (TextView) mNameLayout.findViewById(R.id.attribute_title);
        mNameTitle.setText(getString(R.string.device_name));

        mNameInfo = (TextView) mNameLayout.findViewById(R.id.attribute_info);
        mNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editVehicleFragment != null)
                    editVehicleFragment.showEditFragment(Attribute.AttributeType.Name.name(), mNameTitle.getText().toString());
            }
        });
    }

    /**
     * Same pattern as the name row, for the DeviceId key with the IMEI label.
     */
    private void prepareDeviceIdAttributes(View rootView) {
        mDeviceIdLayout = (RelativeLayout) rootView.findViewById(R.id.details_device_id);
        mDeviceIdTitle = (TextView) mDeviceIdLayout.findViewById(R.id.attribute_title);
        mDeviceIdTitle.setText(getString(R.string.imei));

        mDeviceIdInfo = (TextView) mDeviceIdLayout.findViewById(R.id.attribute_info);
        mDeviceIdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editVehicleFragment != null)
                    editVehicleFragment.showEditFragment(Attribute.AttributeType.DeviceId.name(), mDeviceIdTitle.getText().toString());
            }
        });
    }

    /**
     * Same pattern as the name row, for the Phone key with the phone number label.
     */
    private void preparePhoneAttributes(View rootView) {
        mPhoneLayout = (RelativeLayout) rootView.findViewById(R.id.details_phone);
        mPhoneTitle = (TextView) mPhoneLayout.findViewById(R.id.attribute_title);
        mPhoneTitle.setText(getString(R.string.phone_number));

        mPhoneInfo = (TextView) mPhoneLayout.findViewById(R.id.attribute_info);
        mPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editVehicleFragment != null)
                    editVehicleFragment.showEditFragment(Attribute.AttributeType.Phone.name(), mPhoneTitle.getText().toString());
            }
        });
    }

    /**
     * Same pattern for the TrackerType key, but the click calls the owner without a null check, so
     * the owner must be set before the row is tapped.
     */
    private void prepareTrackerTypeAttributes(View rootView) {
        mTrackerTypeLayout = (RelativeLayout) rootView.findViewById(R.id.details_tracker_type);
        mTrackerTypeTitle = (TextView) mTrackerTypeLayout.findViewById(R.id.attribute_title);
        mTrackerTypeTitle.setText(getString(R.string.tracker_type));

        mTrackerTypeInfo = (TextView) mTrackerTypeLayout.findViewById(R.id.attribute_info);
        mTrackerTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editVehicleFragment.showEditFragment(Attribute.AttributeType.TrackerType.name(), mTrackerTypeTitle.getText().toString());
            }
        });
    }

    /**
     * Same as the tracker type row, for the Password key with the password label.
     */
    private void preparePasswordAttributes(View rootView) {
        mPasswordLayout = (RelativeLayout) rootView.findViewById(R.id.details_password);
        mPasswordTitle = (TextView) mPasswordLayout.findViewById(R.id.attribute_title);
        mPasswordTitle.setText(getString(R.string.password));

        mPasswordInfo = (TextView) mPasswordLayout.findViewById(R.id.attribute_info);
        mPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editVehicleFragment.showEditFragment(Attribute.AttributeType.Password.name(), mPasswordTitle.getText().toString());
            }
        });
    }
}
