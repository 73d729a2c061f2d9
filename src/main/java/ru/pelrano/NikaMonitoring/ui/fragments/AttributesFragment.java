/*
 * Shows a tracker's attributes as five fixed rows: name, device id, phone, tracker type and
 * password. Each row reuses one layout with a title, a value and an arrow. The host activity must
 * implement AttributeHandlerListener: it supplies the attribute map, and a row click sends that
 * attribute's type name and title back through showEditFragment. prepareViews binds every row once
 * in onCreateView. onResume then fills the rows from the host's map, hides the keyboard and sets
 * the action bar title. Rows whose key is in the map become visible, and a non-editable one loses
 * its click and its arrow.
 */
package ru.pelrano.NikaMonitoring.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.Attribute;
import ru.pelrano.NikaMonitoring.ui.AttributeHandlerListener;

public class AttributesFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach. The name, device id and phone handlers test it for
     * null before calling it.
     */
    private AttributeHandlerListener mCallback;
    private TextView mNameInfo;
    private TextView mDeviceIdTitle, mPhoneTitle, mPasswordTitle, mTrackerTypeTitle, mNameTitle;
    private RelativeLayout mDeviceIdLayout, mPhoneLayout, mPasswordLayout, mTrackerTypeLayout, mNameLayout;
    private TextView mDeviceIdInfo, mPhoneInfo, mPasswordInfo, mTrackerTypeInfo;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Failing here, with a message that names the activity, surfaces a wrong host at
            // attach time rather than at first use.
            mCallback = (AttributeHandlerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AttributeHandlerListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_attributes, container, false);
        prepareViews(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
         // If the host has no map yet, the rows stay as the layout defines them.
         if (mCallback.getAttributes() != null){
             showAttributes(mCallback.getAttributes());
        }
        mCallback.hideKeyboard();
        mCallback.setActionBarTitle(getString(R.string.edit_tracker));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mCallback = null;
    }

    /**
     * Must run after onCreateView, because it uses the bound row views and getView(). Each key
     * present shows its row, sets the value from getUserFriendlyValue and applies the editable
     * rule. For example, a map holding only Name and Phone shows those two rows and hides device
     * id, tracker type and password. An absent Name is not hidden here, unlike the other four
     * rows.
     */
    public void showAttributes(Map<String, Attribute> attributeMap) {
        if (attributeMap.containsKey(Attribute.AttributeType.Name.name())) {
            final String type = Attribute.AttributeType.Name.name();
            mNameLayout.setVisibility(View.VISIBLE);
            mNameInfo.setText(attributeMap.get(type).getUserFriendlyValue());

            checkOnDisableAttribute(mNameLayout, attributeMap.get(type).isEditable());
        }

        if (attributeMap.containsKey(Attribute.AttributeType.Phone.name())) {
            final String type = Attribute.AttributeType.Phone.name();
            // Any of the four detail keys makes the details heading visible. Nothing here hides it
            // again, so it stays visible across later calls.
            getView().findViewById(R.id.details_tracker_title).setVisibility(View.VISIBLE);

            mPhoneLayout.setVisibility(View.VISIBLE);
            mPhoneInfo.setText(attributeMap.get(type).getUserFriendlyValue());

            checkOnDisableAttribute(mPhoneLayout, attributeMap.get(type).isEditable());
        } else {
            mPhoneLayout.setVisibility(View.GONE);
        }

        if (attributeMap.containsKey(Attribute.AttributeType.DeviceId.name())) {
            final String type = Attribute.AttributeType.DeviceId.name();
            getView().findViewById(R.id.details_tracker_title).setVisibility(View.VISIBLE);

            mDeviceIdLayout.setVisibility(View.VISIBLE);
            mDeviceIdInfo.setText(attributeMap.get(type).getUserFriendlyValue());
            checkOnDisableAttribute(mDeviceIdLayout, attributeMap.get(type).isEditable());
        } else {
            mDeviceIdLayout.setVisibility(View.GONE);
        }

        if (attributeMap.containsKey(Attribute.AttributeType.TrackerType.name())) {
            final String type = Attribute.AttributeType.TrackerType.name();
            getView().findViewById(R.id.details_tracker_title).setVisibility(View.VISIBLE);

            mTrackerTypeLayout.setVisibility(View.VISIBLE);
            mTrackerTypeInfo.setText(attributeMap.get(type).getUserFriendlyValue());
            checkOnDisableAttribute(mTrackerTypeLayout, attributeMap.get(type).isEditable());
        } else {
            mTrackerTypeLayout.setVisibility(View.GONE);
        }

        if (attributeMap.containsKey(Attribute.AttributeType.Password.name())) {
            final String type = Attribute.AttributeType.Password.name();
            getView().findViewById(R.id.details_tracker_title).setVisibility(View.VISIBLE);

            mPasswordLayout.setVisibility(View.VISIBLE);
            mPasswordInfo.setText(attributeMap.get(type).getUserFriendlyValue());
            checkOnDisableAttribute(mPasswordLayout, attributeMap.get(type).isEditable());
        } else {
            mPasswordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after prepareViews has set the click listener. Setting a listener makes a view
     * clickable, so turning clickable off must come afterwards. The method only ever disables; an
     * editable attribute leaves the row as it is.
     */
    private void checkOnDisableAttribute(View v, boolean isEditable) {
        if (!isEditable) {
            v.setClickable(false);
            v.findViewById(R.id.attribute_arrow).setVisibility(View.GONE);
        }
    }

    private void prepareViews(View v) {
        prepareNameAttributes(v);
        prepareDeviceIdAttributes(v);
        preparePhoneAttributes(v);
        prepareTrackerTypeAttributes(v);
        preparePasswordAttributes(v);
    }

    /**
     * Title and value are found inside the row container because every row uses the same child
     * ids, attribute_title and attribute_info.
     */
    private void prepareNameAttributes(View v) {
        mNameLayout = (RelativeLayout) v.findViewById(R.id.details_name);
        mNameTitle = (TextView) mNameLayout.findViewById(R.id.attribute_title);
        mNameTitle.setText(getString(R.string.device_name));
        mNameInfo = (TextView) mNameLayout.findViewById(R.id.attribute_info);
        mNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    // Sends the attribute type name as the key together with the title shown on
                    // the row.
                    mCallback.showEditFragment(Attribute.AttributeType.Name.name(), mNameTitle.getText().toString());
                }
            }
        });
    }

    private void prepareDeviceIdAttributes(View v) {
        mDeviceIdLayout = (RelativeLayout) v.findViewById(R.id.details_device_id);
        mDeviceIdTitle = (TextView) mDeviceIdLayout.findViewById(R.id.attribute_title);
        mDeviceIdTitle.setText(getString(R.string.imei));
        mDeviceIdInfo = (TextView) mDeviceIdLayout.findViewById(R.id.attribute_info);
        mDeviceIdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.showEditFragment(Attribute.AttributeType.DeviceId.name(), mDeviceIdTitle.getText().toString());
                }
            }
        });
    }

    private void preparePhoneAttributes(View v) {
        mPhoneLayout = (RelativeLayout) v.findViewById(R.id.details_phone);
        mPhoneTitle = (TextView) mPhoneLayout.findViewById(R.id.attribute_title);
        mPhoneTitle.setText(getString(R.string.phone_number));
        mPhoneInfo = (TextView) mPhoneLayout.findViewById(R.id.attribute_info);
        mPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.showEditFragment(Attribute.AttributeType.Phone.name(), mPhoneTitle.getText().toString());
                }
            }
        });
    }

    private void prepareTrackerTypeAttributes(View v) {
        mTrackerTypeLayout = (RelativeLayout) v.findViewById(R.id.details_tracker_type);
        mTrackerTypeTitle = (TextView) mTrackerTypeLayout.findViewById(R.id.attribute_title);
        mTrackerTypeTitle.setText(getString(R.string.tracker_type));
        mTrackerTypeInfo = (TextView) mTrackerTypeLayout.findViewById(R.id.attribute_info);
        mTrackerTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.showEditFragment(Attribute.AttributeType.TrackerType.name(), mTrackerTypeTitle.getText().toString());
            }
        });

    }

    private void preparePasswordAttributes(View v) {
        mPasswordLayout = (RelativeLayout) v.findViewById(R.id.details_password);
        mPasswordTitle = (TextView) mPasswordLayout.findViewById(R.id.attribute_title);
        mPasswordTitle.setText(getString(R.string.password));
        mPasswordInfo = (TextView) mPasswordLayout.findViewById(R.id.attribute_info);
        mPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.showEditFragment(Attribute.AttributeType.Password.name(), mPasswordTitle.getText().toString());
            }
        });
    }
}
