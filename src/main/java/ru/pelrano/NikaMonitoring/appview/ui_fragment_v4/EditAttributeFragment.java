/*
 * Edits one vehicle attribute in a text field with OK and Cancel buttons, working with the
 * EditVehicleFragment that is passed in through setFragmnetFromCallCurrentFragmnet before the view
 * is created. The arguments from newInstance must hold ATTRIBUTE_ID and ATTRIBUTE_TITLE.
 * onActivityCreated reads the current value from that parent fragment, or restores the typed text
 * and the original value after recreation. Optional keys switch the field to numeric input or add
 * a phone length check. OK sends the new value to the parent only when it differs from the
 * original; otherwise it acts like Cancel, which asks the parent to go back.
 */
package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;

public class EditAttributeFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument and saved-state keys; for INPUT_TYPE_NUMBER and HAS_PHONE_LISTENER only the
     * presence of the key matters, not its value.
     */
    public static final String ATTRIBUTE_ID = "attribute_id";
    public static final String ATTRIBUTE_TITLE = "attribute_title";
    public static final String ATTRIBUTE_OLD_VALUE = "attribute_old_value";
    public static final String ATTRIBUTE_CACHE = "attribute_cache";
    public static final String INPUT_TYPE_NUMBER = "input_type_number";
    public static final String HAS_PHONE_LISTENER = "has_phone_listener";
    public static final String DATA_NOT_FOUND = "Attribute's data not found. This bundle must consists ATTRIBUTE_ID and ATTRIBUTE_TITLE";

    private EditText mInfoEt;
    EditVehicleFragment editVehicleFragment;
    Activity activity;
    private String oldValue;
    private String mAttributeId;

    private Button mOkBtn;
    private Button mCancelBtn;

    private TextView mException;

    private String NAME_OF_FRAGMENT = "";

    /**
     * A null bundle throws NullPointerException with DATA_NOT_FOUND; the required keys themselves
     * are checked only in onActivityCreated.
     */
    public static EditAttributeFragment newInstance(Bundle data) {
        if (data != null) {
            EditAttributeFragment fragment = new EditAttributeFragment();

            fragment.setArguments(data);
            return fragment;
        }
        throw new NullPointerException(DATA_NOT_FOUND);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        //Если версия < 23
        if (Build.VERSION.SDK_INT < 23) {
            onAttachToContext(activity);
        }
    }

    /**
     * Reads a string resource, so it needs the attached context passed in by either onAttach
     * variant.
     */
    protected void onAttachToContext(Context context) {
        activity = (Activity) context;
        NAME_OF_FRAGMENT = context.getResources().getString(R.string.screen_map);
    }

    /**
     * The given fragment must be an EditVehicleFragment, otherwise the cast throws
     * ClassCastException.
     */
    public void setFragmnetFromCallCurrentFragmnet(Fragment fragment){
        editVehicleFragment = (EditVehicleFragment) fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.f_edit_attribute, container, false);

        mOkBtn = (Button) view.findViewById(R.id.edit_attr_ok);
        mOkBtn.setOnClickListener(this);
        mCancelBtn = (Button) view.findViewById(R.id.edit_attr_cancel);
        mCancelBtn.setOnClickListener(this);
        mInfoEt = (EditText) view.findViewById(R.id.edit_attr_info);
        mException = (TextView) view.findViewById(R.id.edit_attr_exception);
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            mException.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            mInfoEt.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }
        ToolbarButtonSettings.getInstance().setTitleTextSetCenter();

       return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();

        EditText editText = (EditText) view.findViewById(R.id.edit_attr_info);
        // Requests the soft keyboard for the field; SHOW_IMPLICIT lets the system decline.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

        if (getArguments().containsKey(ATTRIBUTE_ID) && getArguments().containsKey(ATTRIBUTE_TITLE)) {
            mAttributeId = getArguments().getString(ATTRIBUTE_ID);

            // On first creation the value comes from the parent fragment; after recreation the
            // text the user had typed and the original value are restored from the saved state
            // instead.
            if (savedInstanceState == null) {
                oldValue = editVehicleFragment.getAttribute(mAttributeId).getValue();
                mInfoEt.setText(oldValue);
            } else {
                oldValue = savedInstanceState.getString(ATTRIBUTE_OLD_VALUE);
                mInfoEt.setText(savedInstanceState.getString(ATTRIBUTE_CACHE));
            }
            // The cursor is placed at the end of the text shown in the field.
            mInfoEt.setSelection(mInfoEt.getText().length());
        } else {
            throw new NullPointerException(DATA_NOT_FOUND);
        }

        if (getArguments().containsKey(INPUT_TYPE_NUMBER)) {
            activateNumberField(mInfoEt);
        }
        if (getArguments().containsKey(HAS_PHONE_LISTENER)) {
            activatePhoneListener();
        }
    }

    /**
     * Saves the typed text and the original value, so the comparison in onClick still works after
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ATTRIBUTE_CACHE, mInfoEt.getText().toString());
        outState.putString(ATTRIBUTE_OLD_VALUE, oldValue);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops the reference to the parent; after this, OK falls through to the cancel path.
        editVehicleFragment = null;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.edit_attr_cancel:
                editVehicleFragment.onBackFragment();
                break;
            case R.id.edit_attr_ok:
                // Сохранить значение, если оно изменилось, иначе закрыть как по отмене
                if (editVehicleFragment != null && !oldValue.equals(mInfoEt.getText().toString())) {
                    editVehicleFragment.updateAttribute(mAttributeId, mInfoEt.getText().toString());
                } else {
                    // performClick calls onClick with the Cancel button, so both paths end in the
                    // same onBackFragment call.
                    mCancelBtn.performClick();
                }
                break;
        }
    }

    public void showException(String message){
        mException.setText(message);
        mException.setVisibility(View.VISIBLE);
    }

    public void hideException(){
        mException.setVisibility(View.GONE);
        mException.setText("");
    }


    private void activateNumberField(View editText) {
        // A ClassCastException is caught because the parameter is typed as View.
        try {
            ((EditText) editText).setInputType(InputType.TYPE_CLASS_NUMBER);
        } catch (ClassCastException ex) {
            // EditText is the only possible view for this type of input
        }
    }

    private void activatePhoneListener() {
        mInfoEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Accepts 10 to 12 characters inclusive: 11 characters enable OK and hide the
                // message, while 9 or 13 disable OK and show it. The check runs only after an
                // edit, not on the initial text.
                if (mInfoEt.getText().length() >= 10 && mInfoEt.getText().length() <= 12) {
                    mOkBtn.setEnabled(true);
                    hideException();
                } else {
                    mOkBtn.setEnabled(false);
                    showException(getString(R.string.message_incorrect_phone_length));
                }
            }
        });
    }
}
