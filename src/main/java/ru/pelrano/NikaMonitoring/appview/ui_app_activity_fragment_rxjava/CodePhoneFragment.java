/*
 * Screen for entering a six-digit SMS confirmation code during registration, with a countdown
 * until the code expires. On start it reads stored key/value registration records to get the phone
 * number and the code's end date, turns the end date into seconds left, and starts a one-second
 * Timer. The Timer's ticks are posted to timerHandler, so the label is updated off the timer
 * thread. Submitting, by Enter or the complete button, hands phone and code to the host activity's
 * REST interface; reaching the deadline or pressing back returns to the phone fragment. On pause
 * it saves the current screen, a timestamp and the typed code.
 */
package ru.pelrano.NikaMonitoring.appview.ui_app_activity_fragment_rxjava;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.controller.rest_api_javarx.DatabaseRoomAppRegister;
import ru.pelrano.NikaMonitoring.controller.rest_api_javarx.ModelAnswerSendConfirmationCode;
import ru.pelrano.NikaMonitoring.controller.rest_api_javarx.ModelRecordSettingRegistrationProcess;
import ru.pelrano.NikaMonitoring.controller.util.DateParser;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.controller.util.InvalidDateException;

public class CodePhoneFragment extends Fragment implements View.OnClickListener{
    Activity activity;
    Context context;
    I_Fragment_API_REST i_fragment_api_rest;
    I_Fragment_API_Fragment i_fragment_api_fragment;
    I_Fragment_API_View i_fragment_api_view;
    EditText etCodeInputWindow;
    ImageView btnBack, btnComplete;
    TextView titleCodePhone, codePhoneFragmentText1, codePhoneFragmentText2, codePhoneFragmentText3;
    TimerTask       taskCountDown;
    Timer timerCountDown;
    ModelAnswerSendConfirmationCode modelAnswerSendConfirmationCode;
    /**
     * Seconds left before the code expires; set by setModelAnswerSendConfirmationCode before the
     * timer starts, then decremented once per tick on the Timer's own thread.
     */
    int timeCount;
    /**
     * Phone number from the stored "phone_registr" record; stays null if no such record exists,
     * and is sent as it is together with the code.
     */
    String phone_user_number = null;



    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /*
     * Deprecated in API 23
     */
    @SuppressWarnings("deprecation")
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // From API 23 the framework's onAttach(Context) also calls this method, so the version
        // check keeps onAttachToContext from running twice; below 23 this is the only attach
        // callback.
        if (Build.VERSION.SDK_INT < 23) {
            onAttachToContext(activity);
        }
    }

    protected void onAttachToContext(Context context) {
        // The host must be an Activity implementing all three fragment interfaces, or these casts
        // throw ClassCastException on attach.
        activity = (Activity) context;
        i_fragment_api_rest   = (I_Fragment_API_REST)activity;
        i_fragment_api_fragment   = (I_Fragment_API_Fragment)activity;
        i_fragment_api_view   = (I_Fragment_API_View)activity;
        this.context = context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;
        view = inflater.inflate(R.layout.w_fragment_phone_code, container, false);

        btnBack        = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnComplete    = view.findViewById(R.id.btn_complete);
        btnComplete.setOnClickListener(this);
        // The complete button starts hidden and disabled; the text watcher below shows it only
        // once the field holds six characters.
        btnComplete.setVisibility(View.GONE);
        btnComplete.setEnabled(false);

        titleCodePhone      = view.findViewById(R.id.titleCodePhoneFragment);
        codePhoneFragmentText1= view.findViewById(R.id.code_phone_fragment_text_1);
        codePhoneFragmentText2= view.findViewById(R.id.code_phone_fragment_text_2);
        codePhoneFragmentText3= view.findViewById(R.id.code_phone_fragment_text_3);
        etCodeInputWindow  = view.findViewById(R.id.et_code_input_window);

        if(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular() != null) {
            titleCodePhone.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            codePhoneFragmentText1.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            codePhoneFragmentText2.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            codePhoneFragmentText3.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            etCodeInputWindow.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }
        etCodeInputWindow.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                String mStr = etCodeInputWindow.getText().toString();
                if(keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // Enter submits only when exactly six characters are typed; returning false
                    // lets the key event go on to default handling either way.
                    if(keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (mStr.length() == 6) {
                            codeInputFinished();
                        }
                        return false;
                    }
                }

                // Delete is handled by hand: the last character is trimmed and the cursor moved to
                // the end. Only the key-down trims a character, and the event is then consumed.
                if (keyCode ==  KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // With an empty field the event is not consumed, so default handling still
                    // sees the key.
                    if(mStr.length()<=0) {
                        return false;
                    }
                    mStr = mStr.substring(0, mStr.length()-1);
                    etCodeInputWindow.setText(mStr, TextView.BufferType.EDITABLE);
                    etCodeInputWindow.setSelection(etCodeInputWindow.getText().length());
                    return true;
                }
                return false;
            }
        });

        etCodeInputWindow.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String mStr = charSequence.toString();
                // Any change that leaves fewer than six characters hides the button again, for
                // example deleting one digit from a complete code.
                if(mStr.length()<6){
                    btnComplete.setVisibility(View.GONE);
                    btnComplete.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String mStr = editable.toString();
                // The button appears only at exactly six characters; this runs after the edit is
                // applied, so it sees the final text.
                if(mStr.length()==6){
                    btnComplete.setVisibility(View.VISIBLE);
                    btnComplete.setEnabled(true);
                }
            }
        });




        // Records in shared static state which registration screen is current.
        UIConstantsVariables.FRAGMENT_CURRENT_REGISTRATION_FRAGMENT = UIConstantsVariables.FRAGMENT_CODE_PHONE;
        i_fragment_api_view.hideInformationWindow();

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Order matters: timeCount must be computed from the stored records before the timer task
        // starts decrementing it.
        setModelAnswerSendConfirmationCode();
        setTimerDownCount();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // One record object is reused for all three inserts, with only its key and value changed
        // between calls.
        ModelRecordSettingRegistrationProcess modelRecordSettingRegistrationProcess = new ModelRecordSettingRegistrationProcess();
        modelRecordSettingRegistrationProcess.setKey_field("registration_fragment");
        modelRecordSettingRegistrationProcess.setResult_field(""+UIConstantsVariables.FRAGMENT_CODE_PHONE);
        DatabaseRoomAppRegister.getInstance(context).inserdRecord(modelRecordSettingRegistrationProcess);

        // Current epoch time in milliseconds, stored as a decimal string under
        // "open_code_time_fragment".
        Long millisecondsTimeLong = new Date().getTime();
        String timeSendAsMilliformat = String.valueOf(millisecondsTimeLong);
        modelRecordSettingRegistrationProcess.setKey_field("open_code_time_fragment");
        modelRecordSettingRegistrationProcess.setResult_field(timeSendAsMilliformat);
        DatabaseRoomAppRegister.getInstance(context).inserdRecord(modelRecordSettingRegistrationProcess);

        modelRecordSettingRegistrationProcess.setKey_field("code_phone_confirm");
        if(!etCodeInputWindow.getText().toString().equals("")) {
            modelRecordSettingRegistrationProcess.setResult_field(etCodeInputWindow.getText().toString());
        }else{
            modelRecordSettingRegistrationProcess.setResult_field("");
        }
        DatabaseRoomAppRegister.getInstance(context).inserdRecord(modelRecordSettingRegistrationProcess);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the ticks while the screen is not visible; onStart creates a fresh Timer and
        // recomputes timeCount from the end date.
        timerCountDown.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timerCountDown.cancel();
        // Clears the host's wait indicator when the fragment goes away.
        i_fragment_api_view.hideWaitMode();
    }

    @Override
    public void onClick(View view) {
        // Back returns to the phone-number screen; complete submits the code the same way Enter
        // does.
        switch (view.getId()){
            case R.id.btn_back:
                i_fragment_api_fragment.setPhoneFragment(null);
                break;
            case R.id.btn_complete:
                codeInputFinished();
                break;

            default:
                break;
        }
    }

    private void codeInputFinished() {
        String code_string = etCodeInputWindow.getText().toString();
        String phone_number = phone_user_number;
        // The phone number comes from the records read in onStart, not from this screen.
        i_fragment_api_rest.confirmUserPhoneApi(phone_number,code_string);
        // Hiding the button blocks a second submit by click until the text changes and reaches six
        // characters again.
        btnComplete.setVisibility(View.GONE);
        btnComplete.setEnabled(false);
    }

    private void setTimerDownCount() {
        // A new Timer is created on every onStart; the earlier Timer is cancelled in onStop.
        timerCountDown = new Timer();

        /*task  run this command every 1 seconds*/
        taskCountDown = new TimerTask() {
            public void run() {
                // The decrement comes first, so the first tick, one second after start, shows
                // timeCount-1: starting from 90 it shows 00:01:29.
                timeCount--;
                if(timeCount>=0) {
                    String timeShow = timeSecondsAsStringFormat(timeCount);

                    // This runs on the Timer's thread, so the text is sent to timerHandler instead
                    // of being set on the view here.
                    Message message = new Message();
                    message.what = 1;
                    message.obj=timeShow;
                    timerHandler.sendMessage(message);
                }else{
                    // Expiry is signalled only once, on the tick that reaches -1; later ticks go
                    // further negative and send nothing, while the Timer keeps running until it is
                    // cancelled.
                    if(timeCount==-1) {
                        Message.obtain(timerHandler, 2).sendToTarget();
                    }
                }
            }
        };
        Long time_start_count_down = new Date().getTime();
        Date start_date = new Date();
        // The first run is one second from now, then every 1000 ms at fixed rate, so ticks that
        // were delayed are caught up rather than skipped.
        start_date.setTime(time_start_count_down+1000);

        timerCountDown.scheduleAtFixedRate(taskCountDown, start_date, 1000);

    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the fragment, and handleMessage runs on that thread.
     */
    public Handler timerHandler = new Handler() {
        public void handleMessage(Message msg)
        {
            switch(msg.what) {
                // what 1 carries the formatted remaining time for the third label; what 2 means
                // the deadline has passed and returns to the phone fragment.
                case 1:
                    String timeShow = (String) msg.obj;
                    codePhoneFragmentText3.setText(timeShow);
                    break;
                case 2:
                    i_fragment_api_fragment.setPhoneFragment(null);
                    break;
                default:
                    break;
            }
        }
    };

    private void setModelAnswerSendConfirmationCode(){
        modelAnswerSendConfirmationCode = new ModelAnswerSendConfirmationCode();
        // Scans every stored record; if a key occurs more than once, the later record in the list
        // wins.
        List<ModelRecordSettingRegistrationProcess> arrayModelRecordSettingRegistrationProcess = DatabaseRoomAppRegister.getInstance(context).getAll();

        for(int i = 0; i<arrayModelRecordSettingRegistrationProcess.size(); i++) {
            if(arrayModelRecordSettingRegistrationProcess.get(i).getKey_field().equals("coderesult")) {
                modelAnswerSendConfirmationCode.setCode(arrayModelRecordSettingRegistrationProcess.get(i).getResult_field());
            }
            if(arrayModelRecordSettingRegistrationProcess.get(i).getKey_field().equals("enddate")) {
                modelAnswerSendConfirmationCode.setEndDate(arrayModelRecordSettingRegistrationProcess.get(i).getResult_field());
            }
            if(arrayModelRecordSettingRegistrationProcess.get(i).getKey_field().equals("remainingseconds")) {
                // A non-numeric "remainingseconds" value makes Integer.valueOf throw
                // NumberFormatException, which is outside the try below.
                modelAnswerSendConfirmationCode.setRemainingSeconds(Integer.valueOf(arrayModelRecordSettingRegistrationProcess.get(i).getResult_field()));
            }
            if(arrayModelRecordSettingRegistrationProcess.get(i).getKey_field().equals("phone_registr")) {
                phone_user_number = arrayModelRecordSettingRegistrationProcess.get(i).getResult_field();
            }
        }

        try {
            // The end date is parsed by DateParser; a parse failure falls back to a one-hour
            // countdown, shown as 01:00:00.
            Date d_time_end_count_down = DateParser.parse(modelAnswerSendConfirmationCode.getEndDate());
            Long time_end_count_down = d_time_end_count_down.getTime();
            Long time_current_count_down = new Date().getTime();

            Long difference = time_end_count_down - time_current_count_down;
            Long countSeconds = difference/1000L;
            // An end date already in the past sets timeCount to 0. For example, an end date
            // 90,500 ms ahead gives 90 seconds, since integer division truncates.
            if(countSeconds>=0) {
                timeCount = countSeconds.intValue();
            } else {
                timeCount = 0;
            }
        } catch (InvalidDateException e) {
            e.printStackTrace();
            timeCount = 3600;
        }

    }

    /**
     * Splits a second count into hours, minutes and seconds: 3725 gives 1, 2 and 5, formatted as
     * 01:02:05. Hours are not capped, so 360000 gives 100:00:00.
     */
    public String timeSecondsAsStringFormat(int seconds) {
        // Convert total duration into time
        int hours   = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs    = seconds % 60;

        // Convert to string
        return String.format("%02d:%02d:%02d", hours, minutes, secs);
    }

}
