/*
 * Shows one text field for editing a single attribute value, which it reads from and writes back
 * through the host activity's AttributeHandlerListener. newInstance stores the caller's Bundle as
 * arguments. onAttach binds the callback and onCreateView finds the views. onActivityCreated then
 * reads the id and title, fills the field either from the listener or from saved state, and turns
 * on numeric input or a phone-length check when the matching argument keys are present. OK reports
 * a value only when it differs from the one first loaded; otherwise OK acts like Cancel and
 * triggers the activity's back behaviour.
 */
package ru.pelrano.NikaMonitoring.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import ru.pelrano.NikaMonitoring.ui.AttributeHandlerListener;

public class EditAttributeFragment extends Fragment implements View.OnClickListener {

    /**
     * Only the presence of this key in the arguments matters, not its value; it switches on the
     * phone-length check in onActivityCreated.
     */
    public static final String HAS_PHONE_LISTENER = "has_phone_listener";
    /**
     * Like HAS_PHONE_LISTENER, this key works by presence alone; it switches the edit field to
     * numeric input.
     */
    public static final String INPUT_TYPE_NUMBER = "input_type_number";

    public static final String ATTRIBUTE_ID = "attribute_id";
    public static final String ATTRIBUTE_TITLE = "attribute_title";
    /**
     * Saved-state keys: ATTRIBUTE_OLD_VALUE holds the value first loaded, and ATTRIBUTE_CACHE
     * holds the text being edited, so neither is lost when the fragment is recreated.
     */
    public static final String ATTRIBUTE_OLD_VALUE = "attribute_old_value";
    public static final String ATTRIBUTE_CACHE = "attribute_cache";

    public static final String DATA_NOT_FOUND = "Attribute's data not found. This bundle must consists " +
            "ATTRIBUTE_ID and ATTRIBUTE_TITLE";

    private String mAttributeId;
    private AttributeHandlerListener mCallback;
    private Button mCancelBtn;
    private Button mOkBtn;
    private EditText mInfoEt;
    private TextView mException;
    /**
     * The value shown when the fragment was first created; OK compares the field against it to
     * decide whether anything changed.
     */
    private String oldValue;

    /**
     * Rejects a null bundle at once; the check for the id and title keys waits until
     * onActivityCreated.
     */
    public static EditAttributeFragment newInstance(Bundle attributeData) {
        if (attributeData == null) {
            throw new NullPointerException(DATA_NOT_FOUND);
        }
        EditAttributeFragment fragment = new EditAttributeFragment();
        fragment.setArguments(attributeData);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast with a clearer message if the host does not implement the listener, since
            // every later step relies on this callback.
            mCallback = (AttributeHandlerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AttributeHandlerListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_edit_attribute, container, false);
        mOkBtn = (Button) v.findViewById(R.id.edit_attr_ok);
        mOkBtn.setOnClickListener(this);
        mCancelBtn = (Button) v.findViewById(R.id.edit_attr_cancel);
        mCancelBtn.setOnClickListener(this);
        mInfoEt = (EditText) v.findViewById(R.id.edit_attr_info);
        mException = (TextView) v.findViewById(R.id.edit_attr_exception);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EditText yourEditText = (EditText) getView().findViewById(R.id.edit_attr_info);
        InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks the input method to show the keyboard for the edit field as soon as the view is
        // ready.
        imgr.showSoftInput(yourEditText, InputMethodManager.SHOW_IMPLICIT);

        // Missing keys raise the same NullPointerException and message as a null bundle in
        // newInstance.
        if (!getArguments().containsKey(ATTRIBUTE_ID) || !getArguments().containsKey(ATTRIBUTE_TITLE)) {
            throw new NullPointerException(DATA_NOT_FOUND);
        }
        mAttributeId = getArguments().getString(ATTRIBUTE_ID);
        mCallback.setActionBarTitle(getArguments().getString(ATTRIBUTE_TITLE));

        // On first creation the field gets the stored value; after recreation it gets the unsaved
        // text, and oldValue is restored so edits are still compared with the original. For
        // example, stored "A", typed "AB", then rotated: the field shows "AB" and OK still sees a
        // change.
        if (savedInstanceState == null) {
            oldValue = mCallback.getAttribute(mAttributeId).getValue();
            mInfoEt.setText(oldValue);
        } else {
            oldValue = savedInstanceState.getString(ATTRIBUTE_OLD_VALUE);
            mInfoEt.setText(savedInstanceState.getString(ATTRIBUTE_CACHE));
        }

        // Place the cursor at the end of the shown text
        mInfoEt.setSelection(mInfoEt.getText().length());

        if (getArguments().containsKey(INPUT_TYPE_NUMBER)) {
            activateNumberField(mInfoEt);
        }

        // The watcher is added after the field is filled, so the loaded value is not
        // length-checked until the user first edits it.
        if (getArguments().containsKey(HAS_PHONE_LISTENER)) {
            activatePhoneListener();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The text is saved on every save, so the cache mirrors exactly what the user sees.
        outState.putString(ATTRIBUTE_CACHE, mInfoEt.getText().toString());
        outState.putString(ATTRIBUTE_OLD_VALUE, oldValue);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the callback makes the OK branch's null check skip updateAttribute once the
        // fragment is detached.
        mCallback = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_attr_ok:
                // When there is no callback or the text equals oldValue, no update is sent and the
                // click goes to Cancel, which navigates back.
                if (mCallback != null && !oldValue.equals(mInfoEt.getText().toString())) {
                    mCallback.updateAttribute(
                            mAttributeId, mInfoEt.getText().toString());
                    break;
                }
                mCancelBtn.performClick();
                break;
            case R.id.edit_attr_cancel:
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * The error text is shown below the field; the phone watcher calls this with its length
     * message.
     */
    public void showException(String exception) {
        mException.setText(exception);
        mException.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the error and clears its text so an old message cannot reappear.
     */
    public void hideException() {
        mException.setVisibility(View.GONE);
        mException.setText("");
    }

    private void activatePhoneListener() {

        mInfoEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //EMPTY
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //EMPTY
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts every character in the field and allows 10 to 12 inclusive. For example,
                // 11 characters enable OK and clear the message, while 9 or 13 disable OK and show
                // the error. The check runs after every edit.
                if (mInfoEt.getText().length() >= 10
                        && mInfoEt.getText().length() <= 12) {
                    mOkBtn.setEnabled(true);
                    hideException();
                } else {
                    mOkBtn.setEnabled(false);
                    showException(getString(R.string.message_incorrect_phone_length));
                }
            }
        });
    }

    /**
     * If the view is not an EditText, the cast failure is ignored and the input type stays as it
     * was.
     */
    private void activateNumberField(View v) {
        try {
            ((EditText) v).setInputType(InputType.TYPE_CLASS_NUMBER);
        } catch (ClassCastException e) {
            //IGNORE
        }
    }
}
