/*
 * Runs the app's start, phone registration and sign-in flow for one activity, acting as the
 * presenter between that activity and the network. init stores the Firebase token and id and the
 * fingerprint state in static UI globals, registers a broadcast receiver, and binds an
 * ApiServiceConnection; the "api_connection_connected" broadcast then picks the first screen.
 * Phone registration sends the number and then the confirmation code over Retrofit, saving each
 * answer in the DatabaseRoomAppRegister key/value store. A confirmed code ends in a sim-id sign-in
 * whose outcome comes back through the service connection's callbacks. Loader results are relayed
 * through a Handler to the activity's navigation methods, and getInstance and init must run before
 * any sign-in method.
 */
package ru.pelrano.NikaMonitoring.controller.rest_api_javarx;

import android.Manifest;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.appview.ui_app_activity_fragment_rxjava.I_Fragment_API_Fragment;
import ru.pelrano.NikaMonitoring.appview.ui_app_activity_fragment_rxjava.I_Fragment_API_View;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.CookieController;
import ru.pelrano.NikaMonitoring.controller.database.DatabaseManager;
import ru.pelrano.NikaMonitoring.controller.fingerprint.UtilsFingerprint;
import ru.pelrano.NikaMonitoring.controller.loader.AsyncResult;
import ru.pelrano.NikaMonitoring.controller.loader.IsAliveLoader;
import ru.pelrano.NikaMonitoring.controller.loader.PasswordLoader;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiServiceConnection;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.controller.util.DateParser;

/**
 * Process-wide singleton that also serves as LoaderCallbacks for both loaders it starts. It shares
 * state with the rest of the app through the static fields of UIConstantsVariables and Account.
 */
public class PresenterRegistration implements LoaderManager.LoaderCallbacks{

    /**
     * Application context taken from the activity, used for resources, receiver registration and
     * the registration store.
     */
    Context context;
    private BroadcastReceiver recieverApiService;
    private ApiServiceConnection mApiServiceConnection;
    /**
     * This field and the next both hold the same activity, cast to two interfaces: one switches
     * fragments, the other shows the wait mode and information windows.
     */
    I_Fragment_API_Fragment i_fragment_api_fragment;
    I_Fragment_API_View i_fragment_api_view;
    Activity activity;
    /**
     * Set by getInstance and cleared only by removeInstance.
     */
    private static PresenterRegistration instance;


    /**
     * Result strings the server returns in code_result or getCode(); the response handlers map
     * them to small integers before acting.
     */
    public static final String ATTEMPTS_QUANTITY_IS_EXHAUSTED = "AttemptsQuantityIsExhausted";
    public static final String INVALID_CONFIRMATION_CODE = "InvalidConfirmationCode";
    private static final String SUCCESS = "Success";
    private static final String FAILED = "Failed";
    public static final String INVALID_FORMAT = "InvalidFormat";
    public static final String UNABLE_TO_SEND_CONFIRMATION_MESSAGE = "UnableToSendConfirmationMessage";
    public static final String REMAINING_ATTEMPT_COUNT = "remainingAttemptCount";

    /**
     * The activity must implement both I_Fragment_API interfaces, or the casts throw
     * ClassCastException. The registration store is obtained with the application context up
     * front; its return value is not kept, and later code calls getInstance again each time.
     */
    private PresenterRegistration(Activity activity){
        i_fragment_api_fragment = (I_Fragment_API_Fragment) activity;
        i_fragment_api_view = (I_Fragment_API_View) activity;
        this.activity = activity;
        context = activity.getApplicationContext();
        DatabaseRoomAppRegister.getInstance(context);

    }

    /**
     * Lets callers find out whether a presenter exists without creating one.
     */
    public static boolean checkInstance() {
       return instance != null;

    }

    /**
     * Only the first call uses its argument; later calls return the existing presenter still tied
     * to the first activity, until removeInstance clears it.
     */
    public static PresenterRegistration getInstance(Activity activity) {
        if (instance == null) {
            instance = new PresenterRegistration(activity);
        }
        return instance;
    }

    /**
     * Drops only the static reference; unregistering the receiver and unbinding the service have
     * their own methods.
     */
    public static void removeInstance(){
        if(instance != null)
            instance = null;

    }


    /**
     * Order matters: the receiver is registered first and binding happens last, so the receiver is
     * in place before the connection starts. The sign-in methods need mApiServiceConnection, which
     * exists only after this method reaches its end.
     */
    public void init(){
        createReceiverApiServiceConnection();
        CookieController.getInstance();

        // init firebase
        UIConstantsVariables.TOKEN_FIREBASE_REGISTER_ID = "";
        // Both globals are reset to "" before the try, so a Firebase failure leaves them empty
        // rather than holding values from an earlier init.
        UIConstantsVariables.APP_ID_FIREBASE  = "";
        // Any exception from Firebase is printed and swallowed, and init goes on to the
        // fingerprint check and binding.
        try{
            String token = FirebaseInstanceId.getInstance().getToken();
            String app_id = FirebaseInstanceId.getInstance().getId();
            UIConstantsVariables.TOKEN_FIREBASE_REGISTER_ID = token;
            UIConstantsVariables.APP_ID_FIREBASE  = app_id;


            // Only non-null, non-empty values are written to AppSettings, so a null token never
            // overwrites a stored registration id.
            if(UIConstantsVariables.TOKEN_FIREBASE_REGISTER_ID != null && !UIConstantsVariables.TOKEN_FIREBASE_REGISTER_ID.equals("" ))
                AppSettings.setRegistrationId(activity,   UIConstantsVariables.TOKEN_FIREBASE_REGISTER_ID);
            if(UIConstantsVariables.APP_ID_FIREBASE  != null && !UIConstantsVariables.APP_ID_FIREBASE.equals("" ))
                AppSettings.setAppID_FireBase(activity,   UIConstantsVariables.APP_ID_FIREBASE);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }


        // init finger print
        if (UtilsFingerprint.checkFingerprintCompatibility(activity)) {
            // Without the permission, the sensor is treated as absent.
            // ANDROID_DEVICES_FINGERPRINT_STATUS is refreshed only on the granted branch and
            // otherwise keeps its old value.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.USE_FINGERPRINT) !=
                    PackageManager.PERMISSION_GRANTED) {
                UIConstantsVariables.ANDROID_DEVICES_CONTAIN_FINGER_PRINT_SENSOR = false;
            }
            else {
                UIConstantsVariables.ANDROID_DEVICES_CONTAIN_FINGER_PRINT_SENSOR = true;
                UIConstantsVariables.ANDROID_DEVICES_FINGERPRINT_STATUS = UtilsFingerprint.checkSensorState(activity);
            }
        }
        else {
            UIConstantsVariables.ANDROID_DEVICES_CONTAIN_FINGER_PRINT_SENSOR = false;
        }


        // Created here, not in the constructor, because its overridden callbacks need the activity
        // and the view interfaces set.
        mApiServiceConnection = createApiServiceConnection();
        boundApiServiceConnection();

    }

    /**
     * The receiver is registered on the application context, so its lifetime is not bound to the
     * activity; removeReceiverApiServiceConnection undoes it.
     */
    private void createReceiverApiServiceConnection(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("api_connection_connected");
        recieverApiService = new BroadcastReceiver() {
            @Override
            public void onReceive (Context context, Intent intent){
                // Only the connected action is filtered, so this switch has a single case that
                // starts the screen choice.
                switch (intent.getAction()) {
                    case "api_connection_connected":
                        drawViewActivity();
                        break;

                }
            }
        };
        context.registerReceiver(recieverApiService, filter);
    }

    /**
     * Unregisters from the same application context used for registration.
     */
    public void removeReceiverApiServiceConnection(){
        if(recieverApiService != null) {
            context.unregisterReceiver(recieverApiService);
        }

    }


    // app start
    private void drawViewActivity(){
        // Picks the first screen: a signed-in account goes to the is-alive loader; otherwise the
        // show-map flag goes to welcome. Failing both, an unfinished registration resumes on the
        // code-phone screen only if the stored fragment key equals FRAGMENT_CODE_PHONE and the
        // stored end date is still in the future.
        if(Account.isSignIn())
        {
            // restartLoader replaces any earlier loader with this id; its result arrives in
            // onLoadFinished under IS_ALIVE_LOADER.
            activity.getLoaderManager().restartLoader(UiUtil.IS_ALIVE_LOADER, null, this);
        }
        else if(AppSettings.key_out_login_show_map_next_user)  {
            i_fragment_api_fragment.startWelcomeFragment(null);
        }
        else {
            ModelRecordSettingRegistrationProcess modelRecordSettingRegistrationProcess = DatabaseRoomAppRegister.getInstance(context).getItem("registration_fragment");
            // "enddate" is written by setUserPhoneApiApiService after a Success answer, so its
            // absence means no confirmation code is pending.
            ModelRecordSettingRegistrationProcess modelRecordSettingRegistrationProcessEndDate = DatabaseRoomAppRegister.getInstance(context).getItem("enddate");

            if (modelRecordSettingRegistrationProcess != null && modelRecordSettingRegistrationProcessEndDate != null) {
                Integer key_fragment = Integer.valueOf(modelRecordSettingRegistrationProcess.getResult_field());
                String strEndDate = modelRecordSettingRegistrationProcessEndDate.getResult_field();
                Long dateCurrent = new Date().getTime();
                // Starts as true, so an end date that DateParser cannot parse counts as still
                // valid and does not block resuming.
                boolean bCurrentEndDate = true;


                try {
                    Long dateEndDate = DateParser.parse(strEndDate).getTime();
                    // The comparison is "<=", so an end date exactly equal to now already counts
                    // as expired. Example: end date one minute ahead, flag stays true, code-phone
                    // screen opens.
                    if (dateEndDate <= dateCurrent)
                        bCurrentEndDate = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (key_fragment == UIConstantsVariables.FRAGMENT_CODE_PHONE && bCurrentEndDate) {
                    i_fragment_api_fragment.codePhoneFragment(null);
                } else {
                    i_fragment_api_fragment.startWelcomeFragment(null);
                }

            } else {
                i_fragment_api_fragment.startWelcomeFragment(null);
            }
        }


    }

    /**
     * Picks how to sign in from the given credentials; the sign-in result returns through the
     * service connection callbacks. Example: login "a" with empty password goes to welcome, while
     * "a" and "b" sign in by login and password.
     */
    public void singInMethodRestApiApiService( String str_login, String str_password){
        // no login and password given: sign in by the stored sim id
        if((str_login == null || str_login.equals("")) &&
                (str_password == null || str_password.equals("")) &&
                (Account.getSimId() != null && !Account.getSimId().equals("") ) ) {
            mApiServiceConnection.signIn(Account.SignInMethod.SimId, null, null);
        }
        else{
            // Also reached when both values are empty but no sim id is stored; that case falls
            // into this branch too and ends on the welcome screen.
            if((str_login == null || str_login.equals("")) ||
                    (str_password == null || str_password.equals(""))){
                i_fragment_api_fragment.startWelcomeFragment(null);
            }
            else {
                mApiServiceConnection.signIn(Account.SignInMethod.LoginPassword, str_login, str_password);
            }

        }
    }




    /**
     * Sends the sign-in directly over Retrofit rather than through the service connection. Its
     * callbacks only hide the wait mode; the response is not passed to the view or to Account.
     */
    public void singInMethodRestApiApiService(String str_login, String str_password, String str_simid,
                                                     String tokenRegisterFireBase,  String appID_fireBase){
        i_fragment_api_view.showWaitMode();
        Call<ModelLoginResultFromServer> modelLoginResultFromServerCall =
                RetrofitNetClient.getInstance().getApi()
                        .signInToServer(RetrofitNetClient.str_sign_in,
                                str_login,
                                str_password,
                                str_simid,
                                tokenRegisterFireBase,
                                appID_fireBase);
        // enqueue runs the request off the calling thread; on Android, Retrofit delivers both
        // callbacks on the main thread, which is what lets them touch the view.
        modelLoginResultFromServerCall.enqueue(new Callback<ModelLoginResultFromServer>() {
            @Override
            public void onResponse(Call<ModelLoginResultFromServer> call, Response<ModelLoginResultFromServer> response) {
                response.raw().body();
                i_fragment_api_view.hideWaitMode();
            }
            @Override
            public void onFailure(Call<ModelLoginResultFromServer> call, Throwable t) {
                i_fragment_api_view.hideWaitMode();
            }
        });
    }




    // set user phone
    //---------------


    public void setUserPhoneApiApiService(String str_phone) {
        // Sends the phone number so the server sends a confirmation code. On HTTP 200 it keeps the
        // session cookies, decodes code_result, and on Success stores the server's answer and
        // opens the code-phone screen.
        i_fragment_api_view.showWaitMode();
        Call<ModelAnswerSendConfirmationCode> modelAnswerSendConfirmationCodeCall =
                RetrofitNetClient.getInstance().getApi().setUserPhoneToServer(RetrofitNetClient.str_send_confirmation_code,
                        RetrofitNetClient.str_phone_api_rest, str_phone);
        modelAnswerSendConfirmationCodeCall.enqueue(new Callback<ModelAnswerSendConfirmationCode>() {
            @Override
            public void onResponse(Call<ModelAnswerSendConfirmationCode> call, Response<ModelAnswerSendConfirmationCode> response) {
                response.raw().body();


                i_fragment_api_view.hideWaitMode();
                // Only the HTTP status decides the branch; the body is read only under 200.
                int responseFromServer = response.code();
                switch (responseFromServer) {
                    case 200:
                        //header cookie
                        String strCookie = TextUtils.join(";", response.headers().values("Set-Cookie"));
                        // Only the session cookies named in saveCookieToFile are kept from the
                        // Set-Cookie headers.
                        if(!strCookie.isEmpty()){
                            saveCookieToFile(strCookie);
                        }
                        ModelAnswerSendConfirmationCode modelAnswerSendConfirmationCodeResult = response.body();
                        String str_code_result = modelAnswerSendConfirmationCodeResult.code_result;
                        // Stays -1 for any code_result other than the three known strings; the
                        // next switch has no case for -1, so nothing is shown, though wait mode
                        // was already hidden above.
                        int code_result = -1;

                        // проверка содержимое строки
                        // code result
                        // 0 - SUCCESS
                        // 1 - UNABLE_TO_SEND_CONFIRMATION_MESSAGE
                        // 2 - INVALID_FORMAT
                        switch (str_code_result) {
                            case SUCCESS:
                                code_result = 0;
                                break;
                            case UNABLE_TO_SEND_CONFIRMATION_MESSAGE:
                                code_result = 1;
                                break;
                            case INVALID_FORMAT:
                                code_result = 2;
                                break;
                        }
                        switch (code_result) {
                            case 0:
                                i_fragment_api_view.hideWaitMode();
                                // The same record object is reused for all four inserts; key and
                                // value are set again before each insert, so the values go under
                                // "coderesult", "enddate", "remainingseconds" and "phone_registr".
                                ModelRecordSettingRegistrationProcess modelRecordSettingRegistrationProcess = new ModelRecordSettingRegistrationProcess();
                                modelRecordSettingRegistrationProcess.setKey_field("coderesult");
                                modelRecordSettingRegistrationProcess.setResult_field(modelAnswerSendConfirmationCodeResult.code_result);
                                DatabaseRoomAppRegister.getInstance(context).inserdRecord(modelRecordSettingRegistrationProcess);

                                // drawViewActivity later reads this key to decide whether to
                                // resume on the code-phone screen.
                                modelRecordSettingRegistrationProcess.setKey_field("enddate");
                                modelRecordSettingRegistrationProcess.setResult_field(modelAnswerSendConfirmationCodeResult.endDate);
                                DatabaseRoomAppRegister.getInstance(context).inserdRecord(modelRecordSettingRegistrationProcess);

                                modelRecordSettingRegistrationProcess.setKey_field("remainingseconds");
                                modelRecordSettingRegistrationProcess.setResult_field(modelAnswerSendConfirmationCodeResult.remainingSeconds.toString());
                                DatabaseRoomAppRegister.getInstance(context).inserdRecord(modelRecordSettingRegistrationProcess);

                                modelRecordSettingRegistrationProcess.setKey_field("phone_registr");
                                modelRecordSettingRegistrationProcess.setResult_field(str_phone);
                                DatabaseRoomAppRegister.getInstance(context).inserdRecord(modelRecordSettingRegistrationProcess);


                                // The screen change comes after all four inserts, so the next
                                // screen can read the stored values.
                                i_fragment_api_fragment.codePhoneFragment(null);
                                break;
                            case 1:
                                i_fragment_api_view.hideWaitMode();
                                i_fragment_api_view.showInformationWindow(context.getResources().getString(R.string.set_user_phone_200_unable_to_send_confirmation), UIConstantsVariables.START_REGISTRATION_INWORNATION_WINDOW_UNABLE_TO_SEND_CONFIRMATION_MESSAGE);
                                break;
                            case 2:
                                i_fragment_api_view.hideWaitMode();
                                i_fragment_api_view.showInformationWindow(context.getResources().getString(R.string.set_user_phone_200_invalid_format), UIConstantsVariables.START_REGISTRATION_INWORNATION_WINDOW_INVALID_FORMAT);
                                break;
                        }
                        break;
                    // 404, 500 and 503 each get their own text but the same internet-error window
                    // type.
                    case 404:
                        i_fragment_api_view.hideWaitMode();
                        i_fragment_api_view.showInformationWindow(context.getResources().getString(R.string.confirm_user_phone_404), UIConstantsVariables.START_REGISTRATION_INWORNATION_WINDOW_INTERNET_ERROR);
                        break;
                    case 500:
                        i_fragment_api_view.hideWaitMode();
                        i_fragment_api_view.showInformationWindow(context.getResources().getString(R.string.confirm_user_phone_500), UIConstantsVariables.START_REGISTRATION_INWORNATION_WINDOW_INTERNET_ERROR);
                        break;
                    case 503:
                        i_fragment_api_view.hideWaitMode();
                        i_fragment_api_view.showInformationWindow(context.getResources().getString(R.string.confirm_user_phone_503), UIConstantsVariables.START_REGISTRATION_INWORNATION_WINDOW_INTERNET_ERROR);
                        break;
                    // Prefers the server's HTTP reason phrase when present. Example: a 401 answer
                    // with message "Unauthorized" shows that phrase instead of the generic text.
                    default:
                        i_fragment_api_view.hideWaitMode();
                        String str_message = context.getResources().getString(R.string.registration_unknown_error);
                        if(response.message() != null)
                            str_message = response.message();
                        i_fragment_api_view.showInformationWindow(str_message, UIConstantsVariables.START_REGISTRATION_INWORNATION_WINDOW_INTERNET_ERROR);
                        break;

                }
            }

            // Reached when no response was obtained or it could not be converted; shows the
            // generic error.
            @Override
            public void onFailure(Call<ModelAnswerSendConfirmationCode> call, Throwable t) {
                i_fragment_api_view.hideWaitMode();
                i_fragment_api_view.showInformationWindow(context.getResources().getString(R.string.registration_unknown_error), UIConstantsVariables.START_REGISTRATION_INWORNATION_WINDOW_INTERNET_ERROR);
            }
        });
    }



    // confirm phone
    //--------------
    public void confirmUserPhoneApiApiService(String str_phone, String str_confirmation_code) {
        // Wait mode stays on until a result arrives; for Success, the hide happens later in
        // onSignIn.
        i_fragment_api_view.showWaitMode();
        ModelRecordSettingRegistrationProcess modelRecordSettingRegistrationProcess = new ModelRecordSettingRegistrationProcess();
        modelRecordSettingRegistrationProcess.setKey_field("inputedcode");
        modelRecordSettingRegistrationProcess.setResult_field(str_confirmation_code);
        // The entered code is stored before the request, so it is kept even if the request fails.
        DatabaseRoomAppRegister.getInstance(context).inserdRecord(modelRecordSettingRegistrationProcess);


        Call<ModelAnswerConfirmUserPhone> modelAnswerConfirmUserPhoneCall =
                RetrofitNetClient.getInstance().getApi().confirmUserPhoneToServer(RetrofitNetClient.str_verify_contact,
                        RetrofitNetClient.str_phone_api_rest,
                        str_phone,
                        str_confirmation_code);
        modelAnswerConfirmUserPhoneCall.enqueue(new Callback<ModelAnswerConfirmUserPhone>() {
            @Override
            public void onResponse(Call<ModelAnswerConfirmUserPhone> call, Response<ModelAnswerConfirmUserPhone> response) {
                response.raw().body();
                int responseFromServer = response.code();
                switch (responseFromServer) {
                    case 200:

                        //header cookie
                        String strSetCookie = TextUtils.join(";", response.headers().values("Set-Cookie"));
                        // Cookies from the Set-Cookie headers and from a "Cookie" response header
                        // go separately through the same filter; a later call overwrites values
                        // written by an earlier one only through CookieController.
                        if(!strSetCookie.isEmpty()){
                            saveCookieToFile(strSetCookie);
                        }
                        String strCookie = response.headers().get("Cookie");
                        if(strCookie != null){
                            saveCookieToFile(strCookie);
                        }
                        ModelAnswerConfirmUserPhone modelAnswerConfirmUserPhoneResult = response.body();
                        String code_result = modelAnswerConfirmUserPhoneResult.getCode();
                        // Stays -1 for unknown codes; no case below handles -1, so wait mode stays
                        // visible in that case.
                        int result = -1;
                        switch (code_result) {
                            case SUCCESS:
                                result = 0;
                                break;
                            case ATTEMPTS_QUANTITY_IS_EXHAUSTED:
                                result = 1;
                                break;
                            case INVALID_CONFIRMATION_CODE:
                                result = 2;
                                break;
                            case FAILED:
                                result = 3;
                                break;
                        }
                        // уставнока настроек аккаунта, токена и сохранение simID
                        switch (result) {
                            // Success stores the result and the sim id, sets Account's sim id,
                            // then signs in by sim id. The next screen is chosen in onSignIn, not
                            // here.
                            case 0:
                                ModelRecordSettingRegistrationProcess modelRecordSettingRegistrationProcess = new ModelRecordSettingRegistrationProcess();
                                modelRecordSettingRegistrationProcess.setKey_field("coderesultconfirmation");
                                modelRecordSettingRegistrationProcess.setResult_field(modelAnswerConfirmUserPhoneResult.getCode());
                                DatabaseRoomAppRegister.getInstance(context).inserdRecord(modelRecordSettingRegistrationProcess);

                                modelRecordSettingRegistrationProcess.setKey_field("simid");
                                modelRecordSettingRegistrationProcess.setResult_field(modelAnswerConfirmUserPhoneResult.getSimId());
                                DatabaseRoomAppRegister.getInstance(context).inserdRecord(modelRecordSettingRegistrationProcess);
                                // Account must hold the sim id before signIn, which is called with
                                // null login and password for the SimId method.
                                Account.setSimId(modelAnswerConfirmUserPhoneResult.getSimId());
                                mApiServiceConnection.signIn(Account.SignInMethod.SimId, null, null);
                                break;
                            case 1:
                                i_fragment_api_view.hideWaitMode();
                                i_fragment_api_view.showInformationWindow(context.getResources().getString(R.string.confirm_user_phone_200_quantity_is_exhausted), UIConstantsVariables.START_REGISTRATION_INWORNATION_WINDOW_ATTEMPTS_QUANTITY_IS_EXHAUSTED);
                                break;
                            case 2:
                                i_fragment_api_view.hideWaitMode();
                                i_fragment_api_view.showInformationWindow(context.getResources().getString(R.string.confirm_user_phone_200_invalid_confirmation_code), UIConstantsVariables.START_REGISTRATION_INWORNATION_WINDOW_INVALID_CONFIRMATION_CODE);
                                break;
                            case 3:
                                i_fragment_api_view.hideWaitMode();
                                i_fragment_api_view.showInformationWindow(context.getResources().getString(R.string.confirm_user_phone_200_failed), UIConstantsVariables.START_REGISTRATION_INWORNATION_WINDOW_FAILED);
                                break;
                        }

                        break;
                    case 404:
                        i_fragment_api_view.hideWaitMode();
                        i_fragment_api_view.showInformationWindow(context.getResources().getString(R.string.confirm_user_phone_404), UIConstantsVariables.START_REGISTRATION_INWORNATION_WINDOW_INTERNET_ERROR);
                        break;
                    case 500:
                        i_fragment_api_view.hideWaitMode();
                        i_fragment_api_view.showInformationWindow(context.getResources().getString(R.string.confirm_user_phone_500), UIConstantsVariables.START_REGISTRATION_INWORNATION_WINDOW_INTERNET_ERROR);
                        break;
                    case 503:
                        i_fragment_api_view.hideWaitMode();
                        i_fragment_api_view.showInformationWindow(context.getResources().getString(R.string.confirm_user_phone_503), UIConstantsVariables.START_REGISTRATION_INWORNATION_WINDOW_INTERNET_ERROR);
                        break;
                    default:
                        i_fragment_api_view.hideWaitMode();
                        String str_message = context.getResources().getString(R.string.registration_unknown_error);
                        if(response.message() != null)
                            str_message = response.message();
                        i_fragment_api_view.showInformationWindow(str_message, UIConstantsVariables.START_REGISTRATION_INWORNATION_WINDOW_INTERNET_ERROR);
                        break;

                }
            }
            @Override
            public void onFailure(Call<ModelAnswerConfirmUserPhone> call, Throwable t) {
                i_fragment_api_view.hideWaitMode();
                i_fragment_api_view.showInformationWindow(context.getResources().getString(R.string.registration_unknown_error), UIConstantsVariables.START_REGISTRATION_INWORNATION_WINDOW_INTERNET_ERROR);
            }
        });


    }



    /**
     * The bundle key must match the one onCreateLoader reads; restartLoader discards any earlier
     * password loader so the new password is used.
     */
    public void setNewPasswordUser(String str_new_password) {
        Bundle bundlePass = new Bundle();
        bundlePass.putString("password_user_bundle", str_new_password);
        activity.getLoaderManager().restartLoader(UiUtil.LOADER_ID_SET_PASSWORD, bundlePass, this);
    }

    /**
     * Turning the PIN flag on makes onLoadFinished open the block screen after the next is-alive
     * check.
     */
    public void setNewPinCode(String str_new_pin_code)
    {
        DatabaseManager.getInstance(activity).setPinCode(str_new_pin_code);
        DatabaseManager.getInstance(activity).setUsePinCode(true);
    }


    // apiServieConnection
    //--------------------
    private ApiServiceConnection createApiServiceConnection(){
        // Overrides the service connection's callbacks. Each failure callback hides wait mode and
        // shows a window; for onConnectionFailed and onConnectionWait, msg.arg1 must be a string
        // resource id, since it is passed to getString.
        ApiServiceConnection mApiServiceConnection = new ApiServiceConnection(activity){
                @Override
                public void onConnectionFailed(Message msg){
                    i_fragment_api_view.hideWaitMode();
                    i_fragment_api_view.showInformationWindow(context.getResources().getString(msg.arg1), UIConstantsVariables.START_REGISTRATION_INWORNATION_WINDOW_INTERNET_ERROR);
                }
                @Override
                public void onConnectionWait(Message msg){
                    i_fragment_api_view.hideWaitMode();
                    i_fragment_api_view.showInformationWindow(context.getResources().getString(msg.arg1), UIConstantsVariables.START_REGISTRATION_INWORNATION_WINDOW_INTERNET_ERROR);
                }

                @Override
                public void simIdReceivingError(Message msg){
                    i_fragment_api_view.hideWaitMode();
                    i_fragment_api_view.showInformationWindow(context.getResources().getString(R.string.sim_id_receiving_connection_message_infowindow), UIConstantsVariables.START_REGISTRATION_INWORNATION_WINDOW_INTERNET_ERROR);
                }

                @Override
                public void onWrongPassword(Message msg){
                    i_fragment_api_view.hideWaitMode();
                    i_fragment_api_view.showInformationWindow(context.getResources().getString(R.string.wrong_password_connection_message_infowindow), UIConstantsVariables.START_REGISTRATION_INWORNATION_WINDOW_INTERNET_ERROR);
                }

                @Override
                public void onUnauthorized(Message msg){
                    i_fragment_api_view.hideWaitMode();
                    i_fragment_api_view.showInformationWindow(context.getResources().getString(R.string.unauthorized_connection_message_infowindow), UIConstantsVariables.START_REGISTRATION_INWORNATION_WINDOW_INTERNET_ERROR);
                }
                @Override
                public void onSignIn(){
                    // The base onSignIn runs first, then the next screen is chosen by the current
                    // registration fragment. Example: confirming the code while on
                    // FRAGMENT_CODE_PHONE hides wait mode and opens the user screen.
                    super.onSignIn();
                    if(UIConstantsVariables.FRAGMENT_CURRENT_REGISTRATION_FRAGMENT == UIConstantsVariables.FRAGMENT_CODE_PHONE){
                        i_fragment_api_view.hideWaitMode();
                        i_fragment_api_fragment.setUserFragment(null);
                    }
                    else if(UIConstantsVariables.FRAGMENT_CURRENT_REGISTRATION_FRAGMENT == UIConstantsVariables.FRAGMENT_SET_ENTER_IN) {
                        // Enter-in, set-password and set-PIN fragments all go to the main map.
                        i_fragment_api_fragment.getFromStartRegistrationToMainMapActivity();
                    }
                    else if(UIConstantsVariables.FRAGMENT_CURRENT_REGISTRATION_FRAGMENT == UIConstantsVariables.FRAGMENT_SET_PASSWORD){
                        i_fragment_api_fragment.getFromStartRegistrationToMainMapActivity();
                    }

                    else if(UIConstantsVariables.FRAGMENT_CURRENT_REGISTRATION_FRAGMENT == UIConstantsVariables.FRAGMENT_SET_PIN_CODE){
                        i_fragment_api_fragment.getFromStartRegistrationToMainMapActivity();
                    }
                    else {
                        // From any other fragment, such as start-up with a stored sim id, a
                        // successful sign-in goes to the main map and otherwise to welcome.
                        if(Account.isSignIn()) {
                            i_fragment_api_fragment.getFromStartRegistrationToMainMapActivity();
                        }
                        else{
                            i_fragment_api_fragment.startWelcomeFragment(null);
                        }
                    }
                }
        };
        return mApiServiceConnection;

    }

    public void boundApiServiceConnection(){
        // Guards keep the connection from being bound twice or unbound when not bound; both do
        // nothing before init has created it.
        if(mApiServiceConnection != null && !mApiServiceConnection.isBound()) {
            mApiServiceConnection.bindService();
        }
    }
    public void unboundServiceConnection(){
        if(mApiServiceConnection != null && mApiServiceConnection.isBound()) {
            mApiServiceConnection.unbindService();
        }
    }

    /**
     * Lets the view read registration records, such as "enddate" or "phone_registr", from the same
     * store.
     */
    public ModelRecordSettingRegistrationProcess getItem(String key){
        return DatabaseRoomAppRegister.getInstance(context).getItem(key);
    }

    /**
     * Keeps only ASP.NET_SessionId, ASP.NET_SessionIdTemp and ssid. Names are compared exactly, so
     * a space after ";" breaks a match. Example: "ASP.NET_SessionId=abc; path=/;ssid=x" gives
     * {ASP.NET_SessionId=abc, ssid=x}, and " path" is skipped.
     */
    private void saveCookieToFile(String cookie) {
        HashMap<String, String> mapCookie = new HashMap<String, String>();
        String keyASP_SessionId = "ASP.NET_SessionId";
        String keyASP_SessionIdTemp = "ASP.NET_SessionIdTemp";
        String keySSID = "ssid";
        String[] arrCookie = cookie.split(";");
        for (int i = 0; i < arrCookie.length; ++i) {
            // A limit of -1 keeps trailing empty strings, so "ssid=" yields a second element "".
            String[] arrKeyValues = arrCookie[i].split("=", -1);
            if(arrKeyValues[0].equals(keyASP_SessionId)) {
                // A key with an empty value is kept as "". A value that itself contains "=" is
                // cut at the first "=".
                mapCookie.put(arrKeyValues[0], arrKeyValues[1]);
            }
            else if(arrKeyValues[0].equals(keyASP_SessionIdTemp)) {
                mapCookie.put(arrKeyValues[0], arrKeyValues[1]);
            }
            else if(arrKeyValues[0].equals(keySSID)) {
                // A name seen twice in one string keeps its last value, since HashMap.put
                // replaces.
                mapCookie.put(arrKeyValues[0], arrKeyValues[1]);
            }
        }
        // The map is handed over even when no wanted cookie was found.
        CookieController.getInstance().writeCookiieFromString(mapCookie);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Only the two ids started by this presenter are handled; any other id returns null.
        switch (id){
            case UiUtil.IS_ALIVE_LOADER:
                return new IsAliveLoader(activity);
            case UiUtil.LOADER_ID_SET_PASSWORD:
                // args must be the bundle from setNewPasswordUser; the is-alive loader is started
                // with null args and never reads them.
                String str_new_password = args.getString("password_user_bundle");
                return new PasswordLoader(this.activity, str_new_password);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int loader_id = loader.getId();
        switch (loader_id){
            case UiUtil.IS_ALIVE_LOADER:
               // Stores the alive flag globally. In both branches an enabled PIN code wins and
               // opens the block screen first.
               UIConstantsVariables.KEY_IS_ALIVE =  (Boolean) ((AsyncResult) data).getData();
                if(UIConstantsVariables.KEY_IS_ALIVE) {
                    // pin_code
                    if (DatabaseManager.getInstance(context).getUsePinCode()) {
                        loaderHandeler.sendEmptyMessage(UIConstantsVariables.VALUE_MSG_HANDLER_OPEN_BLOCK_SCREEN);

                    } else {
                        // Alive without a PIN code leads to a sim-id sign-in through the
                        // two-argument overload.
                        loaderHandeler.sendEmptyMessage(UIConstantsVariables.VALUE_MSG_HANDLER_SIGN_IN);
                    }
                }
                else {
                    if (DatabaseManager.getInstance(context).getUsePinCode()) {
                        loaderHandeler.sendEmptyMessage(UIConstantsVariables.VALUE_MSG_HANDLER_OPEN_BLOCK_SCREEN);

                    } else {
                        // Not alive and no PIN code: message 108 is matched by the handler and
                        // runs answerServerFalseNewSignInBySimId.
                        loaderHandeler.sendEmptyMessage(108);
                    }
                }
                break;
            case UiUtil.LOADER_ID_SET_PASSWORD:
                // Casting a null data succeeds in Java, so the check on data in the next line
                // still guards getData.
                AsyncResult result =((AsyncResult) data);
                if(data != null && result.getData() != null) {
                    String str_result = "";
                    String str_result_text = "";
                    JSONObject jsonObject = (JSONObject) result.getData();
                    try {
                        if (jsonObject.has("result")) {
                            str_result = jsonObject.getString("result");
                        }
                        if (jsonObject.has("resultText")) {
                            str_result_text = jsonObject.getString("resultText");
                        }

                        // The "created" toast shows, and the saved password changes, only on
                        // "Success".
                        if(str_result.equals(SUCCESS)){
                            Toast.makeText(activity, context.getResources().getString(R.string.new_password_created), Toast.LENGTH_LONG).show();
                            Account.setPassword(Account.getTempPasswordAccount());
                        }
                        // The temporary password is cleared whether or not the result was Success.
                        Account.setTempPasswordAccount("");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Posted even when data or its payload is null, so the next screen is chosen after
                // every password loader run.
                loaderHandeler.sendEmptyMessage(UIConstantsVariables.VALUE_MSG_PRESENT_CAHNGE_PASSWORD);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * After a password change, either opens PIN setup, tagging the bundle as coming from the
     * registration activity, or goes to the main map.
     */
    private void handleHaveChangedPassword() {
        i_fragment_api_view.hideWaitMode();
        if(i_fragment_api_view.getIsCheckSetPinCode()){
            Bundle bundle = new Bundle();
            bundle.putInt(UIConstantsVariables.BUNDLE_SET_PIN_CODE, UIConstantsVariables.VALUE_ACTIVITY_START_REGISTRATION_ACTIVITY_RX);
            i_fragment_api_fragment.setPinCodeFragment(bundle);
        }
        else {
            i_fragment_api_fragment.getFromStartRegistrationToMainMapActivity();
        }
    }

    public void answerServerFalseNewSignInBySimId(){
        // A stored sim id goes back into the two-argument overload with null login and password,
        // which then takes the SimId branch; with no sim id, welcome opens.
        if(Account.getSimId() != null && !Account.getSimId().equals("")) {
            singInMethodRestApiApiService(null, null);
        }
        else
            i_fragment_api_fragment.startWelcomeFragment(null);


    }

    /**
     * The no-argument Handler binds to the looper of the thread creating the presenter, which is
     * the thread calling getInstance first. handleMessage runs there.
     */
    private Handler loaderHandeler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what)
            {
                case UIConstantsVariables.VALUE_MSG_HANDLER_OPEN_BLOCK_SCREEN:
                    i_fragment_api_fragment.screenBlockPanelFragment(null);
                    break;
                case UIConstantsVariables.VALUE_MSG_HANDLER_SIGN_IN:
                    // With no stored sim id, the null login and password lead to the welcome
                    // screen instead. Example: simid "" fails the first test, and the empty login
                    // sends it to welcome.
                    singInMethodRestApiApiService(null, null);
                    break;
                case 108:
                    answerServerFalseNewSignInBySimId();
                    break;
                case UIConstantsVariables.VALUE_MSG_PRESENT_CAHNGE_PASSWORD:
                    // Runs after the password loader, whatever its result.
                    handleHaveChangedPassword();
                    break;

            }
        }
    };
}
