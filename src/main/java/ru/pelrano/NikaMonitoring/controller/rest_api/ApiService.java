/*
 * Runs a bound background service that takes request messages from client screens, does each one
 * against the remote API on an AsyncTask, writes the results into the local SQLite database or
 * content provider, and replies with a result Message. The handler dispatches on msg.what. A
 * request with arg1 > 0 is not run at once but re-posted after that many milliseconds, and any
 * queued copy with the same code is dropped first. Sign-in, both vehicle loads and friend loads
 * gather reply messengers in sets, so requests arriving while a task runs share that task's single
 * reply. Other requests reply to their own messenger. signOut cancels the tracked tasks and queued
 * requests before clearing account data.
 */
package ru.pelrano.NikaMonitoring.controller.rest_api;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.database.DatabaseHelper;
import ru.pelrano.NikaMonitoring.controller.database.DatabaseManager;
import ru.pelrano.NikaMonitoring.controller.exception.ApiException;
import ru.pelrano.NikaMonitoring.controller.exception.UnauthorizedException;
import ru.pelrano.NikaMonitoring.controller.provider.NikaProvider;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.model.model_db.BillingService;
import ru.pelrano.NikaMonitoring.model.model_db.Cache;
import ru.pelrano.NikaMonitoring.model.model_db.Friend;
import ru.pelrano.NikaMonitoring.model.model_db.FriendsContactData;
import ru.pelrano.NikaMonitoring.model.model_db.Geozone;
import ru.pelrano.NikaMonitoring.model.model_db.Sensor;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;
import ru.pelrano.NikaMonitoring.model.models.Command;
import ru.pelrano.NikaMonitoring.model.models.LoginResult;
import ru.pelrano.NikaMonitoring.model.models.Rule;

public class ApiService extends Service {

    /**
     * Bundle keys for sign-in. A request supplies method, login and password, and a successful
     * reply carries the same bundle with user id, vehicle id, rights and sim id added.
     */
    public static final String EXTRA_SIGN_IN_METHOD             = "method";
    public static final String EXTRA_SIGN_IN_NAME               = "login";
    public static final String EXTRA_SIGN_IN_PASSWORD           = "password";
    public static final String EXTRA_SIGN_IN_USER_ID            = "user_id";
    public static final String EXTRA_SIGN_IN_VEHICLE_ID         = "vehicle_id";
    public static final String EXTRA_SIGN_IN_RIGHTS_ARRAY       = "user_rights";
    public static final String EXTRA_SIGN_IN_SIM_ID             = "sim_id";
    /**
     * Set to true when the server answers UserNotFound. prepareError checks for this key to pick
     * MSG_OUT_SIM_ID_RECEIVING_ERROR instead of a generic connection failure.
     */
    public static final String EXTRA_SIM_ID_AUTHORIZATION_ERROR = "sim_id_authorization_error";

    /**
     * Request codes carried in msg.what. They also key removeMessages, so each code has at most
     * one delayed repeat queued. The group-editing code is reused as the reply code for that load.
     */
    static final int MSG_SIGN_IN                            = 1;
    static final int MSG_SIGN_OUT                           = 2;
    static final int MSG_LOAD_VEHICLES                      = 3;
    static final int MSG_POST_COMMAND                       = 4;
    static final int MSG_LOAD_FRIENDS                       = 5;
    static final int MSG_DELETE_COMMAND                     = 6;
    static final int MSG_SIGN_UP                            = 7;
    static final int MSG_LOAD_GEOZONES                      = 8;
    static final int MSG_LOAD_RULES                         = 9;
    static final int MSG_UPDATE_FIREBASE_REGISTARTION_ID    = 20;
    static final int MSG_LOAD_VEHICLES_GROUP_EDITING        = 30;


    /**
     * Assigned in onCreate. Gives the writable database for bulk syncs and clears account data on
     * sign-out.
     */
    private DatabaseHelper mHelper;

    /**
     * Tracked tasks let a new request be ignored while the same kind is RUNNING, and let signOut
     * cancel them. Command, rules and geozone requests start untracked tasks, one per request.
     */
    private AsyncTask<Void, Void, Message>  mSignInTask;
    private AsyncTask<Void, Void, Void>     mSignOutTask;
    private AsyncTask<Void, Void, Message>  mSignUpTask;
    private AsyncTask<Void, Void, Message>  mLoadVehiclesTask;
    private AsyncTask<Void, Void, Message>  mLoadVehiclesTaskChangeGroup;
    private AsyncTask<Void, Void, Message>  mLoadFriendsTask;

    /**
     * Guards against starting a second registration-id upload while one is running. It is not
     * cancelled by signOut.
     */
    AsyncTask<Void, Void, Boolean> mUpdateGcmIdTask;

    /**
     * Waiting reply targets for the shared tasks. For example, two screens send MSG_LOAD_VEHICLES
     * and the second arrives while the first load runs. The second is added here,
     * loadVehiclesAsync returns early, and both receive the one reply before the set is emptied.
     */
    Set<Messenger> mGetVehiclesClients  = new HashSet<>();
    Set<Messenger> mGetVehiclesClientsGroup  = new HashSet<>();
    Set<Messenger> mGetFriendsClients       = new HashSet<>();
    Set<Messenger> mSignInClients           = new HashSet<>();


    /**
     * Static, so it is shared by every instance of the service. It counts consecutive vehicle
     * syncs in which a completed AskPosition command was held back because its cached entry said
     * "disable_another_command". Once it reaches 3, the next sync writes the command anyway.
     */
    private static int commandAttemptCount;


    Handler mMessengerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message without replyTo is dropped before dispatch, including sign-out and the
            // registration-id update, which send no reply. Callers must therefore set replyTo on
            // every request.
            if(msg.replyTo == null) return;

            // Drops any queued delayed copy of this request code, so the latest request wins. For
            // example, two MSG_LOAD_VEHICLES with arg1 = 500 sent 200 ms apart leave only the
            // second, which runs 500 ms after it arrived.
            removeMessages(msg.what);
            if(msg.arg1 > 0) {
                // obtainMessage(what) gives arg1 = 0, so when the copy arrives it goes straight to
                // the switch instead of being delayed again. Only the data bundle and replyTo are
                // carried over.
                Message repeatMessage = obtainMessage(msg.what);
                repeatMessage.setData(msg.getData());
                repeatMessage.replyTo = msg.replyTo;
                sendMessageDelayed(repeatMessage, msg.arg1);
            } else {
                switch (msg.what) {
                    case MSG_SIGN_IN:
                        // The client is recorded before the call, so it is answered even if
                        // signInAsync returns early because a sign-in is already running.
                        mSignInClients.add(msg.replyTo);
                        signInAsync(msg.getData());
                        break;
                    case MSG_SIGN_OUT:
                        // No messenger is stored, so the caller gets no reply for a sign-out.
                        signOut();
                        break;
                    case MSG_LOAD_VEHICLES:

                        mGetVehiclesClients.add(msg.replyTo);
                        // arg2 equal to NEED_UPDATE_GROUPS asks the API to refresh vehicle groups
                        // as well.
                        loadVehiclesAsync(msg.getData(), msg.arg2 == ApiServiceConnection.NEED_UPDATE_GROUPS);
                        break;

                    case MSG_LOAD_VEHICLES_GROUP_EDITING:
                        mGetVehiclesClientsGroup.add(msg.replyTo);
                        loadVehiclesChangeGroupAsync(msg.getData(), msg.arg2 == ApiServiceConnection.NEED_UPDATE_GROUPS);
                        break;

                    case MSG_POST_COMMAND:
                        // Each post gets its own task and replies only to the sender.
                        postCommandAsync(msg.getData(), msg.replyTo);
                        break;
                    case MSG_DELETE_COMMAND:
                        deleteCommandAsync(msg.getData(), msg.replyTo);
                        break;
                    case MSG_LOAD_FRIENDS:
                        mGetFriendsClients.add(msg.replyTo);
                        loadFriendsAsync(msg.getData());
                        break;
                    case MSG_SIGN_UP:
                        // The sender is passed directly. A second sign-up while one is running is
                        // ignored and gets no reply.
                        signUpAsync(msg.replyTo, msg.getData());
                        break;
                    case MSG_LOAD_GEOZONES:
                            loadGeozonesAsync(msg.getData(),msg.replyTo);
                        break;
                    case MSG_LOAD_RULES:
                            loadRulesAsync(msg.replyTo,msg.getData());
                        break;
                    case MSG_UPDATE_FIREBASE_REGISTARTION_ID:
                        // Fire-and-forget. Nothing is sent back to the requester.
                        updateGcmIdAsync();
                        break;
                }
            }
        }
    };


    /**
     * Its binder is what onBind hands to clients, so every client request arrives at
     * mMessengerHandler.
     */
    final Messenger mMessenger = new Messenger(mMessengerHandler);

    /**
     * Vehicle whose completed AskPosition command is currently being held back, or -1 when none
     * is. The counter is reset only for this vehicle or when no vehicle is tracked.
     */
    private int vehicleIdWithProblem = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        // Uses the application context so the helper is not tied to this service instance.
        mHelper = DatabaseHelper.getInstance(NikaApplication.getInstance().getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Sends the stored registration id and token to the server. On UnauthorizedException it starts
     * a sign-in with the stored account credentials. Both errors make the task return false, and
     * no handler reads that result.
     */
    private synchronized void  updateGcmIdAsync() {
        if (mUpdateGcmIdTask != null
                && mUpdateGcmIdTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }


            // Read on the calling thread before the task is built. The anonymous task captures
            // these values.
            String app_id_firebase = AppSettings.getAppID_FireBase(getApplicationContext());
            String token_firebase = AppSettings.getRegistrationId(getApplicationContext());

            mUpdateGcmIdTask = new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        ApiManager.updateGcmId(app_id_firebase, token_firebase);
                    } catch (ApiException e) {
                        return false;
                    } catch (UnauthorizedException e) {
                        e.printStackTrace();
                        // The sign-in result goes to mSignInClients. If no client is waiting,
                        // sendToClients has nobody to notify.
                        signInAsync(getBundleForSignIn());
                        return false;
                    }
                    return true;
                }
            };
            mUpdateGcmIdTask.execute();

    }

    /**
     * Builds the same three keys a client sign-in request carries, from the credentials kept in
     * Account.
     */
    private Bundle getBundleForSignIn() {
        Bundle data = new Bundle();
        data.putString(ApiService.EXTRA_SIGN_IN_METHOD, Account.getSignInMethod().name());
        data.putString(ApiService.EXTRA_SIGN_IN_NAME, Account.getLogin());
        data.putString(ApiService.EXTRA_SIGN_IN_PASSWORD, Account.getPassword());
        return data;
    }


    /**
     * Signs in by login/password or by sim id, attaching the Firebase id and token. It maps the
     * LoginResult to one reply code and resets stored local account data when the returned sim id
     * differs from the device's. A request arriving while a sign-in runs is dropped, but its
     * client still gets this task's reply.
     */
    private synchronized void signInAsync(final Bundle data) {
        if(mSignInTask != null
                && mSignInTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        mSignInTask = new AsyncTask<Void, Void, Message>(){
            // Filled only for the SimId method. It stays null for login/password.
            private String simId = null;

            // Picks the sim-id error code when the authorization-error flag is in the bundle, and
            // a not-connected failure otherwise. The bundle is attached so the client sees its
            // request data.
            private Message prepareError(Bundle data) {
                Message msg = null;
                if(data.containsKey(EXTRA_SIM_ID_AUTHORIZATION_ERROR)) {
                    msg = Message.obtain(null, ApiServiceConnection.MSG_OUT_SIM_ID_RECEIVING_ERROR, 0, 0);
                } else {
                    msg = Message.obtain(null, ApiServiceConnection.MSG_OUT_CONNECTION_FAILED, R.string.message_not_connected, 0);
                }
                if(msg != null)
                    msg.setData(data);
                return msg;
            }

            @Override
            protected Message doInBackground(Void... params) {
                String app_id_firebase = "";
                String token_firebase = "";
                LoginResult loginResult = null;
                Message msg = null;
                try {
                    // The method extra must be the exact name of an Account.SignInMethod constant.
                    // Enum.valueOf throws an unchecked exception otherwise, which the IOException
                    // handler below does not catch.
                    Account.SignInMethod method = Enum.valueOf(Account.SignInMethod.class, data.getString(EXTRA_SIGN_IN_METHOD));
                    if (method == Account.SignInMethod.SimId) {
                        simId = Account.getSimId();
                    }

                         // On the first sign-in with no stored token, the token and id are fetched
                         // from FirebaseInstanceId and persisted, and later sign-ins reuse them.
                         // The "firebase-project-id:" prefix is added only to the value sent, so
                         // both branches send the same form while storage keeps the bare id.
                         if (AppSettings.getRegistrationId(getApplicationContext()) == null) {
                             token_firebase = FirebaseInstanceId.getInstance().getToken();
                             app_id_firebase = "firebase-project-id:" + FirebaseInstanceId.getInstance().getId();
                             AppSettings.setRegistrationId(NikaApplication.getInstance().getApplicationContext(), token_firebase);
                             AppSettings.setAppID_FireBase(NikaApplication.getInstance().getApplicationContext(), FirebaseInstanceId.getInstance().getId());
                         } else {
                             token_firebase = AppSettings.getRegistrationId(getApplicationContext());
                             app_id_firebase = "firebase-project-id:" + AppSettings.getAppID_FireBase(NikaApplication.getInstance().getApplicationContext());
                         }

                    switch (method) {
                        case LoginPassword:
                                // A missing or empty login or password produces an error result
                                // without any network call.
                                if((data.getString(EXTRA_SIGN_IN_NAME) == null || data.getString(EXTRA_SIGN_IN_NAME).equals(""))
                                        || (data.getString(EXTRA_SIGN_IN_PASSWORD) == null || data.getString(EXTRA_SIGN_IN_PASSWORD).equals(""))) {
                                    loginResult = LoginResult.createError();
                                }
                                else {

                                    loginResult = ApiManager.signIn(null,
                                            data.getString(EXTRA_SIGN_IN_NAME),
                                            data.getString(EXTRA_SIGN_IN_PASSWORD),
                                            app_id_firebase,
                                            token_firebase);
                                }
                            break;
                        case SimId:
                            // With no sim id available, the SimId method fails locally, the same
                            // way as empty credentials.
                            if(simId == null || simId.equals("")) {
                                loginResult = LoginResult.createError();
                            } else {
                                loginResult = ApiManager.signIn(simId, null, null, app_id_firebase, token_firebase);
                            }
                            break;
                        default:
                            loginResult = LoginResult.createError();
                            break;
                    }

                    // A null result from the API is reported as not connected.
                    if(loginResult == null) {
                        msg = Message.obtain(null, ApiServiceConnection.MSG_OUT_CONNECTION_FAILED, R.string.message_not_connected, 0);
                    } else {
                        // Wrong password is checked before success, so a result flagged both ways
                        // is reported as a wrong password.
                        if(loginResult.isWrongPassword()) {
                            msg = Message.obtain(null, ApiServiceConnection.MSG_OUT_WRONG_PASSWORD, R.string.message_wrong_password, 0);
                        } else if (loginResult.isSuccess()) {
                            msg = Message.obtain(null, ApiServiceConnection.MSG_OUT_SIGN_IN_SUCCESS);
                            // Null operator or vehicle ids are stored as 0, because a Bundle int
                            // cannot hold null.
                            data.putInt(EXTRA_SIGN_IN_USER_ID, loginResult.getOperatorId() == null ? 0 : loginResult.getOperatorId());
                            data.putInt(EXTRA_SIGN_IN_VEHICLE_ID, loginResult.getVehicleId() == null ? 0 : loginResult.getVehicleId());
                            data.putStringArrayList(EXTRA_SIGN_IN_RIGHTS_ARRAY, loginResult.getRights());
                            data.putString(EXTRA_SIGN_IN_SIM_ID, loginResult.getSimId());

                            // When the sim id the server returns matches the device's, only the
                            // credentials are stored. Otherwise the previous account's local data
                            // and Account state are wiped, the new credentials are stored, and the
                            // PIN is cleared and disabled.
                            if (Account.getSimId().equals(data.getString(EXTRA_SIGN_IN_SIM_ID))){
                                DatabaseManager.getInstance(NikaApplication.getInstance().getApplicationContext()).setLoginUser(data.getString(EXTRA_SIGN_IN_NAME));
                                DatabaseManager.getInstance(NikaApplication.getInstance().getApplicationContext()).setPasswordUser(data.getString(EXTRA_SIGN_IN_PASSWORD));
                            }

                            else {
                                DatabaseHelper.getInstance(NikaApplication.getInstance().getApplicationContext()).clearAccountData();
                                Account.clearAccount();
                                DatabaseManager.getInstance(NikaApplication.getInstance().getApplicationContext()).setLoginUser(data.getString(EXTRA_SIGN_IN_NAME));
                                DatabaseManager.getInstance(NikaApplication.getInstance().getApplicationContext()).setPasswordUser(data.getString(EXTRA_SIGN_IN_PASSWORD));
                                DatabaseManager.getInstance(NikaApplication.getInstance().getApplicationContext()).setPinCode("");
                                DatabaseManager.getInstance(NikaApplication.getInstance().getApplicationContext()).setUsePinCode(false);

                            }

                        } else if(loginResult.isWait()) {
                            msg = Message.obtain(null, ApiServiceConnection.MSG_OUT_CONNECTION_WAIT, R.string.wait_registering, 0);
                        } else {
                            // UserNotFound sets the flag and returns through prepareError, which
                            // attaches the data itself. Any other unrecognised result is reported
                            // as an internal server error.
                            if(loginResult.getResult().equals("UserNotFound")) {
                                data.putBoolean(EXTRA_SIM_ID_AUTHORIZATION_ERROR, true);
                                return prepareError(data);
                            } else {
                                msg = Message.obtain(null, ApiServiceConnection.MSG_OUT_CONNECTION_FAILED, R.string.message_internal_server_error, 0);
                            }
                        }
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                    // Only an exception whose class is exactly ApiException supplies its own
                    // message resource. Every other IOException, including any subclass of
                    // ApiException, falls back to the not-connected string.
                    if(e.getClass().equals(ApiException.class)) {
                        msg = Message.obtain(null, ApiServiceConnection.MSG_OUT_CONNECTION_FAILED, ((ApiException) e).getMessageResourceId(), 0);
                    } else {
                        msg = Message.obtain(null, ApiServiceConnection.MSG_OUT_CONNECTION_FAILED, R.string.message_not_connected, 0);
                    }
                }

                // Replies carry the request bundle, including the fields added on success, so
                // clients can read them from the reply data.
                if(msg != null)
                    msg.setData(data);

                return msg;
            }

            @Override
            protected void onPostExecute(Message msg) {
                // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so this is a
                // second guard. Either way the clients stay in mSignInClients and are answered by
                // the next sign-in.
                if(isCancelled()) return;
                sendToClients(mSignInClients, msg);
            }
        };
        mSignInTask.execute();
    }

    /**
     * Registers a new user by name through the API. The returned sim id is added to the bundle on
     * success, and the reply goes to the single requesting client.
     */
    private synchronized void signUpAsync(final Messenger client, final Bundle data) {
        if(mSignUpTask != null
                && mSignUpTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        mSignUpTask = new AsyncTask<Void, Void, Message>() {
            @Override
            protected Message doInBackground(Void... params) {
                Message msg = null;
                try {
                    // A non-empty sim id means success. An empty string is treated as an internal
                    // server error.
                    String simId = ApiManager.signUp(data.getString(EXTRA_SIGN_IN_NAME));
                    if(simId.length() > 0) {
                        msg = Message.obtain(null, ApiServiceConnection.MSG_OUT_SIGN_UP_SUCCESS);
                        data.putString(EXTRA_SIGN_IN_SIM_ID, simId);
                    } else {
                        msg = Message.obtain(null, ApiServiceConnection.MSG_OUT_CONNECTION_FAILED, R.string.message_internal_server_error, 0);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    if(e.getClass().equals(ApiException.class)) {
                        msg = Message.obtain(null, ApiServiceConnection.MSG_OUT_CONNECTION_FAILED, ((ApiException) e).getMessageResourceId(), 0);
                    } else {
                        msg = Message.obtain(null, ApiServiceConnection.MSG_OUT_CONNECTION_FAILED, R.string.message_not_connected, 0);
                    }
                }

                if(msg != null)
                    msg.setData(data);

                return msg;
            }

            @Override
            protected void onPostExecute(Message msg) {
                if(isCancelled()) return;
                // Replies only to this request's client, unlike sign-in, which answers a set.
                sendToClient(client, msg);
            }
        };
        mSignUpTask.execute();
    }


    /**
     * Cancels running or pending tracked tasks, removes queued delayed requests, and clears local
     * account data at once. Only then does it notify the server in the background, so local data
     * is gone whatever the network outcome.
     */
    private synchronized void signOut() {

        if(mSignInTask != null
                && (mSignInTask.getStatus() == AsyncTask.Status.RUNNING
                   || mSignInTask.getStatus() == AsyncTask.Status.PENDING)) {
            mSignInTask.cancel(true);
        }

        if(mSignUpTask != null
                && (mSignUpTask.getStatus() == AsyncTask.Status.RUNNING
                || mSignUpTask.getStatus() == AsyncTask.Status.PENDING)) {
            mSignUpTask.cancel(true);
        }

        if(mLoadVehiclesTask != null) {
            AsyncTask.Status status = mLoadVehiclesTask.getStatus();
            if(status == AsyncTask.Status.RUNNING
                    || status == AsyncTask.Status.PENDING) {
                mLoadVehiclesTask.cancel(true);
            }
        }

        if(mLoadVehiclesTaskChangeGroup != null) {
            AsyncTask.Status status = mLoadVehiclesTaskChangeGroup.getStatus();
            if(status == AsyncTask.Status.RUNNING
                    || status == AsyncTask.Status.PENDING) {
                mLoadVehiclesTaskChangeGroup.cancel(true);
            }
        }

        if(mLoadFriendsTask != null) {
            AsyncTask.Status status = mLoadFriendsTask.getStatus();
            if(status == AsyncTask.Status.RUNNING
                    || status == AsyncTask.Status.PENDING) {
                mLoadFriendsTask.cancel(true);
            }
        }


        // Without this, delayed sign-in or load requests queued before sign-out would still be
        // dispatched afterwards.
        mMessengerHandler.removeMessages(MSG_SIGN_IN);
        mMessengerHandler.removeMessages(MSG_LOAD_VEHICLES);
        mMessengerHandler.removeMessages(MSG_LOAD_VEHICLES_GROUP_EDITING);
        mMessengerHandler.removeMessages(MSG_LOAD_FRIENDS);

        mHelper.clearAccountData();



        // If a previous server sign-out is still running, no new one starts, but the local
        // clearing above has already happened.
        if(mSignOutTask != null && mSignOutTask.getStatus() == AsyncTask.Status.RUNNING)
            return;

        mSignOutTask = new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Failures are only logged. No client is told the outcome.
                    ApiManager.signOut();
                } catch (ApiException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        mSignOutTask.execute();
    }

    /**
     * Fetches all vehicles in the background, then on the main thread replaces vehicles, their
     * commands, sensors and billing rows in one transaction and deletes rows this sync did not
     * touch. Every waiting client then gets one reply, success or failure. Returns early when not
     * signed in, leaving the client queued for a later load.
     */
    private synchronized void loadVehiclesAsync(final Bundle data, final boolean updateGroups) {
        if(!Account.isSignIn())
            return;

        if (mLoadVehiclesTask != null
                && AsyncTask.Status.RUNNING.equals(mLoadVehiclesTask.getStatus())) {
            return;
        }

        mLoadVehiclesTask = new AsyncTask<Void, Void, Message>() {
            private List<Vehicle> mVehicles;

            @Override
            protected Message doInBackground(Void... params) {
                Message msg = null;
                try {
                    // Only the network call runs in the background. All database writes happen in
                    // onPostExecute.
                    mVehicles = ApiManager.getVehicles(updateGroups);
                    msg = Message.obtain(null, ApiServiceConnection.MSG_OUT_VEHICLE_LOADED);
                } catch (ApiException e) {
                    msg = Message.obtain(null,
                            ApiServiceConnection.MSG_OUT_CONNECTION_FAILED,
                            e.getMessageResourceId(),
                            0);
                } catch (UnauthorizedException e) {
                    msg = Message.obtain(null,
                            ApiServiceConnection.MSG_OUT_UNAUTHORIZED,
                            R.string.message_not_authorized,
                            0);
                }

                if(msg != null)
                    msg.setData(data);

                return msg;
            }

            @Override
            protected void onPostExecute(Message msg) {
                // Cleared before the cancel check, so the next request can start a new task and
                // signOut sees no task to cancel.
                mLoadVehiclesTask = null;

                if(isCancelled()){
                    return;
                }

                // Null when the fetch failed. In that case no rows change, but the error reply is
                // still sent.
                if(mVehicles != null) {
                    SQLiteDatabase db = mHelper.getWritableDatabase();
                    if(db == null) throw new IllegalStateException("Cannot access to db");

                    // Everything runs in one transaction. If any step throws before
                    // setTransactionSuccessful, endTransaction in finally rolls back the whole
                    // sync.
                    db.beginTransaction();
                    // Unix seconds at sync start. The stale-row deletions below compare against
                    // it.
                    long timestamp = System.currentTimeMillis() / 1000;
                    try {
                        for(Vehicle vehicle : mVehicles) {
                            // Computed before the vehicle row is written, so the row is built from
                            // a vehicle that already has its normal icon.
                            vehicle.icon = vehicle.getVehicleIconBitmap(NikaApplication.getInstance().getResources());
                            // Sensors for the vehicle are deleted before the new set is inserted,
                            // so sensors the server no longer reports disappear.
                            db.delete("Sensors", "vehicle_id == ?", new String[]{String.valueOf(vehicle.id)});
                            db.insertWithOnConflict("vehicles", null, vehicle.getValues(), SQLiteDatabase.CONFLICT_REPLACE);

                            if(vehicle.commands != null) {
                                for (Command command : vehicle.commands) {
                                    // A completed AskPosition command is checked against the
                                    // cache. With no cache entry, it is written. With an entry
                                    // whose status is not "disable_another_command", or the
                                    // counter at 3 or more, the entry is marked Completed and the
                                    // command written. Otherwise the write is skipped and counted.
                                    // Example: counter 0 gives skips at 1, 2 and 3, then the
                                    // fourth sync writes and resets to 0.
                                    if(command.getType().equals("AskPosition") && command.getStatus().equals("Completed")){
                                        Command command_fromCache;
                                        command_fromCache = Cache.getCommandFromCache(getBaseContext().getContentResolver(), vehicle.id,"AskPosition");
                                        if (command_fromCache==null){
                                            db.insertWithOnConflict("commands", null, command.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
                                            getContentResolver().notifyChange(NikaProvider.VEHICLE_CONTENT_URI, null);
                                            // The reset applies only if no vehicle is tracked or
                                            // this is the tracked one, so a completed command on
                                            // another vehicle leaves the held-back count intact.
                                            if (vehicleIdWithProblem==-1||vehicleIdWithProblem==vehicle.id){
                                                commandAttemptCount = 0;
                                                vehicleIdWithProblem = -1;
                                            }
                                        } else {
                                            if (!command_fromCache.getStatus().equals("disable_another_command")||
                                                    (command_fromCache.getStatus().equals("disable_another_command")&&commandAttemptCount>=3)) {
                                                if (!command_fromCache.status.equals("Completed")) {
                                                    command_fromCache.status = "Completed";
                                                    Command.addCommandToCache(command_fromCache);
                                                }
                                                db.insertWithOnConflict("commands", null, command.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
                                                getContentResolver().notifyChange(NikaProvider.VEHICLE_CONTENT_URI, null);
                                                if (vehicleIdWithProblem==-1||vehicleIdWithProblem==vehicle.id){
                                                    commandAttemptCount = 0;
                                                    vehicleIdWithProblem = -1;
                                                }
                                            } else {
                                                // This command row is not rewritten on this sync, so
                                                // the stale-command deletion below can remove an
                                                // older row for it.
                                                commandAttemptCount++;
                                                vehicleIdWithProblem = vehicle.id;
                                            }
                                        }

                                    } else {
                                        // Commands that are not completed AskPosition commands are
                                        // written without any cache check.
                                        db.insertWithOnConflict("commands", null, command.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
                                    }
                                }
                            }

                            if(vehicle.getSensors() != null && vehicle.getSensors().size() > 0){
                                for(Sensor sensor : vehicle.getSensors().values()){

                                    db.insertWithOnConflict("Sensors", null, sensor.getValues(), SQLiteDatabase.CONFLICT_REPLACE);

                                    if(sensor.getNumber()!= null){
                                        //setSos
                                        if(sensor.getNumber().equalsIgnoreCase("Alarm")){
                                            // The value is truncated to int before the zero test.
                                            // An Alarm value of 0.7 leaves the normal icon, while
                                            // 1.0 switches to the SOS icon and rewrites the
                                            // vehicle row.
                                            if((int)sensor.getValue().doubleValue()!=0) {
                                                vehicle.icon = vehicle.setSOSBitmap(NikaApplication.getInstance().getResources());
                                                db.insertWithOnConflict("vehicles", null, vehicle.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
                                            }
                                        }
                                    } else {
                                        Log.d("PARSER"," sensor.getNumber() == null");
                                    }

                                }
                            }

                            // Billing rows are only inserted or replaced here. This sync never
                            // deletes them.
                            if(vehicle.getBillings() != null && vehicle.getBillings().size() > 0) {
                                for(BillingService billing : vehicle.getBillings())
                                    db.insertWithOnConflict("billing_service", null, billing.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
                            }
                        }

                        // Removes vehicles whose _updated is earlier than one second before this
                        // sync began. For example, a sync at 1000 seconds deletes rows stamped
                        // before 999.
                        db.delete("vehicles",
                                "_updated < datetime(" + (timestamp - 1) + ", 'unixepoch')",
                                null);



                        // Commands use the same cutoff as vehicles.
                        db.delete("commands",
                                "_updated < datetime("+ (timestamp - 1) +", 'unixepoch')",
                                null);
                        db.setTransactionSuccessful();

                        // One notification after all writes. Earlier notifications in the
                        // AskPosition branches fire inside the still-open transaction.
                        getContentResolver().notifyChange(NikaProvider.VEHICLE_CONTENT_URI, null);
                    } finally {
                        db.endTransaction();
                    }
                }

                // Every queued client gets the same reply, and the set is emptied.
                sendToClients(mGetVehiclesClients, msg);
            }
        };
        mLoadVehiclesTask.execute();
    }

    /**
     * Same sync as loadVehiclesAsync but with its own task and client set. It replies with
     * MSG_LOAD_VEHICLES_GROUP_EDITING, computes no icons and skips the SOS check. The try only
     * covers building and starting the task; onPostExecute runs later, outside it.
     */
    private synchronized void loadVehiclesChangeGroupAsync(final Bundle data, final boolean updateGroups) {
        try {


            if (!Account.isSignIn())
                return;

            if (mLoadVehiclesTaskChangeGroup != null
                    && AsyncTask.Status.RUNNING.equals(mLoadVehiclesTaskChangeGroup.getStatus())) {
                return;
            }

            mLoadVehiclesTaskChangeGroup = new AsyncTask<Void, Void, Message>() {
                private List<Vehicle> mVehicles;

                @Override
                protected Message doInBackground(Void... params) {
                    Message msg = null;
                    try {
                        mVehicles = ApiManager.getVehicles(updateGroups);
                        // The success reply reuses the request code rather than
                        // MSG_OUT_VEHICLE_LOADED, so callers of this variant must listen for that
                        // code.
                        msg = Message.obtain(null, MSG_LOAD_VEHICLES_GROUP_EDITING);
                    } catch (ApiException e) {
                        msg = Message.obtain(null,
                                ApiServiceConnection.MSG_OUT_CONNECTION_FAILED,
                                e.getMessageResourceId(),
                                0);
                    } catch (UnauthorizedException e) {
                        msg = Message.obtain(null,
                                ApiServiceConnection.MSG_OUT_UNAUTHORIZED,
                                R.string.message_not_authorized,
                                0);
                    }

                    if (msg != null)
                        msg.setData(data);

                    return msg;
                }

                @Override
                protected void onPostExecute(Message msg) {
                    // Cleared first so a new group-editing load can start even if this one was
                    // cancelled.
                    mLoadVehiclesTaskChangeGroup = null;

                    if (isCancelled()) {
                        return;
                    }


                    if (mVehicles != null) {
                        SQLiteDatabase db = mHelper.getWritableDatabase();
                        if (db == null) throw new IllegalStateException("Cannot access to db");

                        db.beginTransaction();
                        long timestamp = System.currentTimeMillis() / 1000;
                        try {
                            for (Vehicle vehicle : mVehicles) {
                                // Sensors are replaced per vehicle, as in the normal load, but the
                                // Alarm sensor does not change the icon here.
                                db.delete("Sensors", "vehicle_id == ?", new String[]{String.valueOf(vehicle.id)});
                                db.insertWithOnConflict("vehicles", null, vehicle.getValues(), SQLiteDatabase.CONFLICT_REPLACE);

                                if (vehicle.commands != null) {
                                    for (Command command : vehicle.commands) {
                                        if (command.getType().equals("AskPosition") && command.getStatus().equals("Completed")) {
                                            Command command_fromCache;
                                            command_fromCache = Cache.getCommandFromCache(getBaseContext().getContentResolver(), vehicle.id, "AskPosition");
                                            if (command_fromCache == null) {
                                                db.insertWithOnConflict("commands", null, command.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
                                                getContentResolver().notifyChange(NikaProvider.VEHICLE_CONTENT_URI, null);
                                                if (vehicleIdWithProblem == -1 || vehicleIdWithProblem == vehicle.id) {
                                                    commandAttemptCount = 0;
                                                    vehicleIdWithProblem = -1;
                                                }
                                            } else {
                                                if (!command_fromCache.getStatus().equals("disable_another_command") ||
                                                        (command_fromCache.getStatus().equals("disable_another_command") && commandAttemptCount >= 3)) {
                                                    if (!command_fromCache.status.equals("Completed")) {
                                                        command_fromCache.status = "Completed";
                                                        Command.addCommandToCache(command_fromCache);
                                                    }
                                                    db.insertWithOnConflict("commands", null, command.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
                                                    getContentResolver().notifyChange(NikaProvider.VEHICLE_CONTENT_URI, null);
                                                    if (vehicleIdWithProblem == -1 || vehicleIdWithProblem == vehicle.id) {
                                                        commandAttemptCount = 0;
                                                        vehicleIdWithProblem = -1;
                                                    }
                                                } else {
                                                    commandAttemptCount++;
                                                    vehicleIdWithProblem = vehicle.id;
                                                }
                                            }

                                        } else {
                                            db.insertWithOnConflict("commands", null, command.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
                                        }
                                    }
                                }

                                if (vehicle.getSensors() != null && vehicle.getSensors().size() > 0) {
                                    for (Sensor sensor : vehicle.getSensors().values()) {

                                        db.insertWithOnConflict("Sensors", null, sensor.getValues(), SQLiteDatabase.CONFLICT_REPLACE);

                                    }
                                }

                                if (vehicle.getBillings() != null && vehicle.getBillings().size() > 0) {
                                    for (BillingService billing : vehicle.getBillings())
                                        db.insertWithOnConflict("billing_service", null, billing.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
                                }
                            }

                            // Stale vehicles and commands are removed with the same
                            // one-second-before-start cutoff as the normal load.
                            db.delete("vehicles",
                                    "_updated < datetime(" + (timestamp - 1) + ", 'unixepoch')",
                                    null);


                            db.delete("commands",
                                    "_updated < datetime(" + (timestamp - 1) + ", 'unixepoch')",
                                    null);
                            db.setTransactionSuccessful();

                            getContentResolver().notifyChange(NikaProvider.VEHICLE_CONTENT_URI, null);
                        } finally {
                            db.endTransaction();
                        }
                    }

                    // Answers only clients that asked for the group-editing load.
                    sendToClients(mGetVehiclesClientsGroup, msg);
                }
            };
            mLoadVehiclesTaskChangeGroup.execute();

        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Fetches friends and writes friends plus their phone and email contact rows in one
     * transaction. Rows not written by this sync are then removed, the friend URI is notified, and
     * all waiting clients are answered.
     */
    private void loadFriendsAsync(final Bundle data) {
        if(!Account.isSignIn())
            return;

        if (mLoadFriendsTask != null
                && AsyncTask.Status.RUNNING.equals(mLoadFriendsTask.getStatus())) {
            return;
        }

        mLoadFriendsTask = new AsyncTask<Void, Void, Message>() {
            private List<Friend> mFriends;

            @Override
            protected Message doInBackground(Void... params) {
                Message msg = null;
                try {
                    mFriends = ApiManager.getFriends();
                    msg = Message.obtain(null, ApiServiceConnection.MSG_OUT_FRIENDS_LOADED);
                } catch (ApiException e) {
                    msg = Message.obtain(null,
                            ApiServiceConnection.MSG_OUT_CONNECTION_FAILED,
                            e.getMessageResourceId(),
                            0);
                } catch (UnauthorizedException e) {
                    msg = Message.obtain(null,
                            ApiServiceConnection.MSG_OUT_UNAUTHORIZED,
                            R.string.message_not_authorized,
                            0);
                }

                if(msg != null)
                    msg.setData(data);

                return msg;
            }

            @Override
            protected void onPostExecute(Message msg) {
                // Cleared before the cancel check so the next friends request is not blocked.
                mLoadFriendsTask = null;

                if(isCancelled()) return;

                if(mFriends != null) {
                    SQLiteDatabase db = mHelper.getWritableDatabase();
                    if(db == null) throw new IllegalStateException("Cannot access to db");

                    db.beginTransaction();
                    long timestamp = System.currentTimeMillis() / 1000;
                    try {
                        for(Friend friend : mFriends) {
                            db.insertWithOnConflict("friends", null, friend.getValues(), SQLiteDatabase.CONFLICT_REPLACE);

                            // Phones and emails both go into the contacts table, each as a
                            // replaced row.
                            if(friend.phones != null && friend.phones.size() > 0) {
                                for(int i=0; i<friend.phones.size(); i++) {
                                    db.insertWithOnConflict("contacts", null, friend.phones.get(i).getValues(), SQLiteDatabase.CONFLICT_REPLACE);
                                }
                            }

                            if(friend.emails != null && friend.emails.size() > 0) {
                                for(int i = 0; i< friend.emails.size(); i++) {
                                     db.insertWithOnConflict("contacts", null, friend.emails.get(i).getValues(), SQLiteDatabase.CONFLICT_REPLACE);
                                }
                            }
                        }

                        // Contacts are deleted before friends, using the same
                        // one-second-before-start cutoff.
                        db.delete("contacts",
                              "_updated < datetime("+ (timestamp - 1) +", 'unixepoch')",
                              null);
                        db.delete("friends",
                                "_updated < datetime(" + (timestamp - 1) + ", 'unixepoch')",
                                null);
                        db.setTransactionSuccessful();

                        getContentResolver().notifyChange(NikaProvider.FRIEND_CONTENT_URI, null);
                    } finally {
                        db.endTransaction();
                    }
                }

                sendToClients(mGetFriendsClients, msg);
            }
        };
        mLoadFriendsTask.execute();
    }

    /**
     * Posts a command for target_id with the given type. The returned command is stored through
     * the content resolver, and the reply holds its values under "commands". For AskPosition, an
     * existing cache entry is marked Completed on success and deleted on ApiException. The task is
     * untracked, so signOut does not cancel it.
     */
    private void postCommandAsync(final Bundle data, final Messenger replyTo) {
        new AsyncTask<Void, Void, Message>() {
            private int vehicleId;

            @Override
            protected Message doInBackground(Void... params) {
                Message msg = null;

                try {
                    // Assigned before the network call so the ApiException handler can still use
                    // the vehicle id for cache removal.
                    vehicleId = data.getInt("target_id");
                    Command command = ApiManager.postCommand(vehicleId, data.getString("type"));
                    if(command != null) {
                        command.put(NikaApplication.getInstance().getContentResolver());
                    }
                    if (command != null){
                        if (command.getType().equals("AskPosition")) {
                            Command fromCache;
                            fromCache = Cache.getCommandFromCache(getBaseContext().getContentResolver(), vehicleId,"AskPosition");
                            if (fromCache != null) {
                                if (!fromCache.getStatus().equals("Completed")) {
                                    fromCache.status = "Completed";
                                    Command.addCommandToCache(fromCache);
                                    getContentResolver().notifyChange(NikaProvider.VEHICLE_CONTENT_URI, null);
                                }

                            }
                        }
                    }
                    // A null command from the API becomes an internal-server-error reply. The
                    // store and cache steps above are skipped for it.
                    if (command == null)
                        return Message.obtain(null, ApiServiceConnection.MSG_OUT_CONNECTION_FAILED, R.string.message_internal_server_error, 0);
                    msg = Message.obtain(null, ApiServiceConnection.MSG_OUT_POST_COMMAND);
                    // The request bundle is not attached. The reply carries only the command
                    // values, under the same key deleteCommandAsync reads.
                    msg.getData().putParcelable("commands", command.getValues());
                    getContentResolver().notifyChange(NikaProvider.VEHICLE_CONTENT_URI, null);
                } catch (ApiException e) {
                    msg = Message.obtain(null,
                            ApiServiceConnection.MSG_OUT_CONNECTION_FAILED,
                            e.getMessageResourceId(),
                            0);
                    // Clears the cached AskPosition entry for this vehicle after a failed post.
                    // Any error here is swallowed so the connection-failed reply still goes out.
                    try {
                        if (data.getString("type").equals("AskPosition")){
                            if (Cache.getCommandFromCache(getBaseContext().getContentResolver(),vehicleId,"AskPosition") != null) {
                                String command_id = Command.getCommandCacheId(vehicleId, "AskPosition");
                                NikaApplication.getInstance().getContentResolver().delete(NikaProvider.CACHE_CONTENT_ID_URI_BASE, "_id=?", new String[]{command_id});
                            }
                        }
                    }catch (Exception e1){

                    }
                } catch (UnauthorizedException e) {
                    msg = Message.obtain(null,
                            ApiServiceConnection.MSG_OUT_UNAUTHORIZED,
                            R.string.message_not_authorized,
                            0);
                }

                return msg;
            }

            @Override
            protected void onPostExecute(Message msg) {
                if(isCancelled()) return;
                sendToClient(replyTo, msg);
            }
        }.execute();
    }

    /**
     * Fetches rules for objectId of the given objectIdType as a raw string, stores it in the cache
     * under Rule.getRuleCacheId, and replies with it. The string is set both in obj and in the
     * data bundle, but sendToClient forwards only the bundle, so clients must read "rules" from
     * the data.
     */
    private void loadRulesAsync(final Messenger replyTo, final Bundle data) {
        new AsyncTask<Void, Void, Message>() {

            @Override
            protected Message doInBackground(Void... params) {
                Message msg = null;
                try {
                    int vehicleId = data.getInt("objectId");
                    String field = data.getString("objectIdType");
                    String rules = ApiManager.getRulesAsString(field, vehicleId);

                    Cache cach = new Cache(Rule.getRuleCacheId(vehicleId),rules);
                    NikaApplication.getInstance().getContentResolver().insert(NikaProvider.CACHE_CONTENT_ID_URI_BASE, cach.getValues());


                    msg = Message.obtain(null, ApiServiceConnection.MSG_OUT_RULES_LOADED);
                    msg.obj = rules;
                    msg.getData().putString("rules", rules);
                } catch (ApiException e) {
                    msg = Message.obtain(null,
                            ApiServiceConnection.MSG_OUT_CONNECTION_FAILED,
                            e.getMessageResourceId(),
                            0);
                } catch (UnauthorizedException e) {
                    msg = Message.obtain(null,
                            ApiServiceConnection.MSG_OUT_UNAUTHORIZED,
                            R.string.message_not_authorized,
                            0);
                }

                return msg;
            }

            @Override
            protected void onPostExecute(Message msg) {
                if(isCancelled()) return;
                sendToClient(replyTo, msg);
            }
        }.execute();
    }

    /**
     * Syncs geozones. It fetches the server list, deletes local geozones absent from it, and then
     * inserts each server geozone in one provider batch. A batch failure turns into an
     * internal-server-error reply. The request bundle is not used.
     */
    private void loadGeozonesAsync(final Bundle data, final Messenger replyTo) {
        new AsyncTask<Void, Void, Message>() {

            @Override
            protected Message doInBackground(Void... params) {
                Message msg = null;
                try {
                    List<Geozone> geozones = ApiManager.getGeozones();
                    // Runs before the insert. A null or empty server list deletes every local
                    // geozone, after which nothing is inserted and the loaded reply is still sent.
                    removeDeletedGeozones(geozones);
                    if(geozones!=null) {
                        if (geozones.size() > 0) {
                            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                            for (int i = 0; i < geozones.size(); i++) {
                                ops.add(ContentProviderOperation.newInsert(NikaProvider.GEOZONES_CONTENT_URI)
                                        .withValues(geozones.get(i).getValues())
                                        .build());
                            }
                            try {
                                // The authority string must match the provider's registered
                                // authority, or applyBatch fails and the internal-server-error
                                // reply is returned.
                                getContentResolver().applyBatch("ru.pelrano.NikaMonitoring.apis.NikaProvider", ops);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return Message.obtain(null, ApiServiceConnection.MSG_OUT_CONNECTION_FAILED, R.string.message_internal_server_error, 0);
                            }
                        }
                    }
                    msg = Message.obtain(null, ApiServiceConnection.MSG_OUT_GEOZONES_LOADED);
                } catch (ApiException e) {
                    msg = Message.obtain(null,
                            ApiServiceConnection.MSG_OUT_CONNECTION_FAILED,
                            e.getMessageResourceId(),
                            0);
                } catch (UnauthorizedException e) {
                    msg = Message.obtain(null,
                            ApiServiceConnection.MSG_OUT_UNAUTHORIZED,
                            R.string.message_not_authorized,
                            0);
                }

                return msg;
            }

            @Override
            protected void onPostExecute(Message msg) {
                if(isCancelled()) return;
                sendToClient(replyTo, msg);
            }
        }.execute();
    }



    /**
     * Deletes local geozones whose id is not in the server list. For example, local ids {1,2,3}
     * and server ids [2,3,4] delete 1, and the caller inserts 4 afterwards. A null or empty list
     * deletes every row. The cost is local count times server count comparisons.
     */
    private void removeDeletedGeozones(List<Geozone> geozonesList)
    {
        boolean doesntExistOnServer = false;
        // Treats an empty server answer as "no geozones", so the whole table is cleared.
        if(geozonesList == null||geozonesList.size() == 0){
            getContentResolver().delete(NikaProvider.GEOZONES_CONTENT_URI,null,null);
            return;
        }
            Cursor c = null;
            try {
                c = getContentResolver().query(NikaProvider.GEOZONES_CONTENT_URI, null, null, null, null);
                if (c != null) {
                    if (c.getCount() > 0) {
                        // Ids are collected into a set first so the cursor can be closed
                        // independently of the deletions below.
                        Set<Integer> listIdLocalGeozones = new HashSet<>();
                        while (c.moveToNext()) {
                            listIdLocalGeozones.add(c.getInt(c.getColumnIndex("_id")));
                        }

                        Iterator<Integer> iterator = listIdLocalGeozones.iterator();
                        while(iterator.hasNext()){
                            int id = iterator.next();
                            doesntExistOnServer = true;

                            for(int i=0;i<geozonesList.size();i++) {
                                if (id==geozonesList.get(i).getId()) {
                                    doesntExistOnServer = false;
                                }
                            }
                            if(doesntExistOnServer){
                                NikaApplication.getInstance().getContentResolver().delete(NikaProvider.GEOZONES_CONTENT_URI, "_id=?", new String[]{String.valueOf(id)});
                            }
                        }

                    }
                }
            }finally {
                // The cursor is closed even when a query or delete throws.
                if (c != null)
                    c.close();
            }

    }





    /**
     * Rebuilds a Command from the ContentValues stored under "commands", the same key
     * MSG_OUT_POST_COMMAND replies use, and asks the API to delete it. The reply holds the
     * returned command's values under that key. No local table is changed here.
     */
    private void deleteCommandAsync(final Bundle data, final Messenger replyTo) {
        new AsyncTask<Void, Void, Message>() {
            @Override
            protected Message doInBackground(Void... params) {
                Message msg = null;

                try {
                    Command commands = ApiManager.deleteCommand(new Command((ContentValues) data.getParcelable("commands")));
                    msg = Message.obtain(null, ApiServiceConnection.MSG_OUT_DELETE_COMMAND);
                    msg.getData().putParcelable("commands", commands.getValues());
                } catch (ApiException e) {
                    msg = Message.obtain(null,
                            ApiServiceConnection.MSG_OUT_CONNECTION_FAILED,
                            e.getMessageResourceId(),
                            0);
                } catch (UnauthorizedException e) {
                    msg = Message.obtain(null,
                            ApiServiceConnection.MSG_OUT_UNAUTHORIZED,
                            R.string.message_not_authorized,
                            0);
                }

                return msg;
            }

            @Override
            protected void onPostExecute(Message msg) {
                if(isCancelled()) return;
                sendToClient(replyTo, msg);
            }
        }.execute();
    }

    /**
     * Sends a separate copy to each client, then empties the set, so each queued request is
     * answered exactly once.
     */
    public void sendToClients(Set<Messenger> clients, Message msg) {
        for(Messenger client : clients) {
            sendToClient(client, msg);
        }
        clients.clear();
    }

    /**
     * A Message instance can only be sent once, so a fresh copy is built per client. Only what,
     * arg1, arg2 and the data bundle are copied. obj and replyTo are not. A RemoteException from a
     * client that has gone away is ignored.
     */
    public void sendToClient(Messenger client, Message src) {
        Message msg = null;
        try {
            msg = Message.obtain(null, src.what, src.arg1, src.arg2);
            msg.setData(src.getData());
            client.send(msg);
        } catch (RemoteException ignore) {

        }
    }
}
