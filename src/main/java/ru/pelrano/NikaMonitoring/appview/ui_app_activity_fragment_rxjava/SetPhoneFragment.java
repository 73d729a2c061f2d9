/*
 * Collects a phone number and consent to the user agreement as a registration step, and lets the
 * user send the number only when both are present. Text edits, key presses and checkbox changes
 * all feed proceedPhoneLogin. It stores the trimmed number and shows the send icon only for more
 * than 10 characters with the box ticked, and a click then passes that stored number to the host's
 * setUserPhoneApi. The host activity must implement the three I_Fragment_API interfaces and
 * supplies the context used for the keyboard and for saving this step in DatabaseRoomAppRegister
 * on pause.
 */
package ru.pelrano.NikaMonitoring.appview.ui_app_activity_fragment_rxjava;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.controller.rest_api_javarx.DatabaseRoomAppRegister;
import ru.pelrano.NikaMonitoring.controller.rest_api_javarx.ModelRecordSettingRegistrationProcess;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;

public class SetPhoneFragment extends Fragment implements View.OnClickListener {

    Activity activity;
    /**
     * Set in onAttachToContext. Both the keyboard runnable and onPause read it, so they rely on
     * the fragment being attached.
     */
    Context context;
    I_Fragment_API_REST i_fragment_api_rest;
    I_Fragment_API_Fragment i_fragment_api_fragment;
    I_Fragment_API_View i_fragment_api_view;

    TextView titleSetPhone;
    TextView tvMessageInfo;
    EditText etInputSetPhone;

    ImageView btnBack;
    ImageView btnSetPhone;
    private CheckBox cbUserAgreement;

    /**
     * The trimmed text as of the last proceedPhoneLogin call; this is the value sent on click.
     */
    String m_str_input_phone;

  //Called to have the fragment instantiate its user interface view.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.w_fragment_phone_set, container, false);

        btnBack = (ImageView) root.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        btnSetPhone = (ImageView) root.findViewById(R.id.btn_set_phone);
        btnSetPhone.setVisibility(View.GONE);
        btnSetPhone.setEnabled(false);
        btnSetPhone.setOnClickListener(this);

        etInputSetPhone = (EditText) root.findViewById(R.id.et_input_set_phone);
        etInputSetPhone.requestFocus();

        // Posting with a 200 ms delay makes the keyboard request run after onCreateView has
        // returned and the focused field is in place.
        etInputSetPhone.postDelayed(new Runnable() {

            public void run() {

                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(etInputSetPhone, 0);
            }

        }, 200);

        etInputSetPhone.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {

                String numberFromInput = etInputSetPhone.getText().toString();

                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    // Enter re-evaluates the button only when more than 10 characters are typed.
                    // Returning false below lets the field still handle the key itself.
                    if ((keyCode == KeyEvent.KEYCODE_ENTER)) {

                        if (numberFromInput.length() > 10) {
                            proceedPhoneLogin();
                        }
                    }
                }

                // Delete is done by hand and consumed with true, so the field does not delete a
                // second time. A selection is removed whole, using min and max because its ends
                // can be reversed: a selection from 7 back to 3 deletes characters 3 to 6.
                // Otherwise the one character before the cursor goes, and at position 0 nothing
                // does.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (numberFromInput.length() > 0) {

                        int selStart = etInputSetPhone.getSelectionStart();
                        int selEnd = etInputSetPhone.getSelectionEnd();

                        if (selStart != selEnd && selStart >= 0 && selEnd >= 0) {
                            etInputSetPhone.getText().delete(Math.min(selStart, selEnd), Math.max(selStart, selEnd));
                        } else if (selStart > 0) {
                            etInputSetPhone.getText().delete(selStart - 1, selStart);
                        }
                    }
                    return true;
                }

                return false;
            }
        });

        etInputSetPhone.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                // Runs after every edit, including the manual deletes above, so the button state
                // follows the current text.
                proceedPhoneLogin();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String numberFromInput = s.toString();

                // Hides the button at once when the untrimmed text is under 11 characters.
                // afterTextChanged then rechecks using the trimmed length.
                if (numberFromInput.length() < 11) {

                    btnSetPhone.setVisibility(View.GONE);
                    btnSetPhone.setEnabled(false);
                }

            }
        });

        titleSetPhone = (TextView) root.findViewById(R.id.titleSetPhoneFragment);
        tvMessageInfo = (TextView) root.findViewById(R.id.tv_message_info);

        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular()!= null) {

            etInputSetPhone.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            titleSetPhone.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvMessageInfo.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        // Marks this screen as the current registration step in a shared static.
        UIConstantsVariables.FRAGMENT_CURRENT_REGISTRATION_FRAGMENT = UIConstantsVariables.FRAGMENT_SET_PHONE;

        i_fragment_api_view.hideInformationWindow();

        cbUserAgreement = (CheckBox) root.findViewById(R.id.cb_user_agreement);

        CompoundButton.OnCheckedChangeListener onCheckedChange = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                proceedPhoneLogin();
            }
        };

        // Ticking or unticking the agreement re-evaluates the button, since consent is one half of
        // its condition.
        cbUserAgreement.setOnCheckedChangeListener(onCheckedChange );

        TextView tvCbUserAgreementLabel = (TextView) root.findViewById(R.id.cb_user_agreement_label);
        // Without a LinkMovementMethod, links in the agreement label would not respond to taps.
        tvCbUserAgreementLabel.setMovementMethod(LinkMovementMethod.getInstance());

        return root;
    }

    //Called when the Fragment is visible to the user.
    @Override
    public void onStart() {
        super.onStart();
    }

    //Called when the fragment is visible to the user and actively running.
    @Override
    public void onResume() {
        super.onResume();
    }

    //Called when the Fragment is no longer resumed.
    @Override
    public void onPause() {
        super.onPause();

        // Each pause stores the key registration_fragment with this step's FRAGMENT_SET_PHONE
        // value as text.
        ModelRecordSettingRegistrationProcess item = new ModelRecordSettingRegistrationProcess();
        item.setKey_field("registration_fragment");
        item.setResult_field(UIConstantsVariables.FRAGMENT_SET_PHONE + "");

        DatabaseRoomAppRegister.getInstance(context).inserdRecord(item);
    }

    //Called when the Fragment is no longer started.
    @Override
    public void onStop() {
        super.onStop();
    }

    //Called when the fragment is no longer in use.
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the host's wait mode when the fragment is destroyed.
        i_fragment_api_view.hideWaitMode();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_back : {

                i_fragment_api_fragment.startWelcomeFragment(null);

                break;
            }

            case R.id.btn_set_phone : {

                // Sends the number saved by proceedPhoneLogin. The button is enabled only when
                // that number had more than 10 characters and the agreement was ticked.
                i_fragment_api_rest.setUserPhoneApi(m_str_input_phone);

                break;
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 only this overload binds the host. Newer levels use onAttach(Context), so
        // the binding runs once.
        if (Build.VERSION.SDK_INT < 23) {
            onAttachToContext(activity);
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    protected void onAttachToContext(Context context) {
        activity = (Activity)context;
        i_fragment_api_rest = (I_Fragment_API_REST) activity;
        i_fragment_api_fragment = (I_Fragment_API_Fragment) activity;
        i_fragment_api_view =  (I_Fragment_API_View) activity;
        this.context = context;
    }

    /**
     * For example, "  79001234567 " trims to 11 characters and shows the button if the box is
     * ticked. "7900123456" has 10 characters and keeps the button hidden and disabled.
     */
    private void proceedPhoneLogin() {

        m_str_input_phone = etInputSetPhone.getText().toString().trim();

        if (m_str_input_phone.length() > 10 && cbUserAgreement.isChecked()) {

            btnSetPhone.setVisibility(View.VISIBLE);
            btnSetPhone.setEnabled(true);

        } else {

            btnSetPhone.setEnabled(false);
            btnSetPhone.setVisibility(View.GONE);
        }
    }
}
