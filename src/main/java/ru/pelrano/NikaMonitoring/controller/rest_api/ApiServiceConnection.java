/*
 * Client side of a bound-service messaging link: it binds to ApiService, sends each request as a
 * Message whose what code selects the service operation, and gets replies on its own lazily
 * created Messenger. Every request sets replyTo to that Messenger, so answers come back with the
 * MSG_OUT codes declared here and are dispatched to overridable callbacks that do nothing by
 * default. Sign-in and sign-up replies are copied into the static Account store before their
 * callbacks run. Requests send through mService, which is set only in onServiceConnected, so the
 * connection must be bound first. A RemoteException during a send leads to an unbind followed by a
 * fresh bind.
 */
package ru.pelrano.NikaMonitoring.controller.rest_api;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.lang.ref.WeakReference;

import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.controller.loader.LoadFriendListener;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.model.models.Command;

public class ApiServiceConnection {
    /**
     * Reply codes the service puts in Message.what; each has a case in the handler in
     * getMessenger, and any other value makes that handler throw.
     */
    static final int MSG_OUT_WRONG_PASSWORD = 1;
    static final int MSG_OUT_SIGN_IN_SUCCESS = 2;
    static final int MSG_OUT_VEHICLE_LOADED = 3;
    static final int MSG_OUT_CONNECTION_FAILED = 4;
    static final int MSG_OUT_UNAUTHORIZED = 5;
    static final int MSG_OUT_POST_COMMAND = 6;
    static final int MSG_OUT_FRIENDS_LOADED = 7;
    static final int MSG_OUT_DELETE_COMMAND = 8;
    static final int MSG_OUT_CONNECTION_WAIT = 9;
    static final int MSG_OUT_SIM_ID_RECEIVING_ERROR = 10;
    static final int MSG_OUT_SIGN_UP_SUCCESS = 11;
    static final int MSG_OUT_GEOZONES_LOADED = 12;
    static final int MSG_OUT_RULES_LOADED = 13;
    static final int MSG_OUT_FIREBASE_REGISTARTION_ID = 14;

    static final int MSG_OUT_VEHICLE_LOADED_CHANGE_GROUP = 30;


    /**
     * Put in arg2 of vehicle load requests to ask for a group refresh as well; when not asked,
     * arg2 stays 0 as Message.obtain leaves it.
     */
    public static final int NEED_UPDATE_GROUPS = 1;

    /**
     * Wraps the binder given in onServiceConnected; it is null until the first connection and is
     * not cleared on disconnect.
     */
    Messenger mService;
    /**
     * True from onServiceConnected until onServiceDisconnected or unbindService; while it is
     * false, incoming replies are dropped by the handler.
     */
    boolean mBound;
    /**
     * Set by bindService and cleared by unbindService, so Context.unbindService is only called
     * while a binding is held.
     */
    private boolean mBindRequested;

    private Messenger mMessenger;
    /**
     * Builds the reply Messenger once and reuses it, so every request from this instance points
     * replyTo at the same Handler; the no-argument Handler constructor ties it to the Looper of
     * the thread making the first call.
     */
    public Messenger getMessenger() {
        if (mMessenger == null) {
            mMessenger = new Messenger(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Replies that arrive after unbindService or a disconnect are discarded
                    // instead of reaching the callbacks.
                    if (!mBound) return;
                    switch (msg.what) {
                        case MSG_OUT_WRONG_PASSWORD:
                            onWrongPassword(msg);
                            break;
                        // Each key is copied into Account only if present, so a reply carrying
                        // some fields leaves the other stored values unchanged. The method string
                        // must match a SignInMethod constant name, as signIn sends it with name(),
                        // or valueOf throws.
                        case MSG_OUT_SIGN_IN_SUCCESS: {
                            if (msg.getData().containsKey("method")) {
                                Account.setSignInMethod(Enum.valueOf(Account.SignInMethod.class,
                                        msg.getData().getString("method")));
                            }
                            if (msg.getData().containsKey("login")) {
                                Account.setLogin(msg.getData().getString("login"));
                            }
                            if (msg.getData().containsKey("password")) {
                                Account.setPassword(msg.getData().getString("password"));
                            }
                            if (msg.getData().containsKey("user_id")) {
                                Account.setUserId(msg.getData().getInt("user_id"));
                            }
                            if (msg.getData().containsKey("user_rights")) {
                                Account.setRights(msg.getData().getStringArrayList("user_rights"));
                            }
                            if (msg.getData().containsKey("vehicle_id")) {
                                Account.setVehicleId(msg.getData().getInt("vehicle_id"));
                            }
                            if (msg.getData().containsKey("sim_id")) {
                                Account.setSimId(msg.getData().getString("sim_id"));
                            }
                            // Runs only after Account is updated, so the callback already sees the
                            // new login, rights and ids.
                            onSignIn();
                            break;
                        }
                        case MSG_OUT_VEHICLE_LOADED:
                            onVehiclesLoaded(msg);
                            break;
                        case MSG_OUT_VEHICLE_LOADED_CHANGE_GROUP:
                            onVehiclesChangeGroupLoaded(msg);
                            break;
                        case MSG_OUT_GEOZONES_LOADED:
                            onGeozonesLoaded(msg);
                            break;
                        case MSG_OUT_RULES_LOADED:
                            onRulesLoaded(msg);
                            break;
                        // The command comes back as ContentValues under the key commands, the same
                        // key deleteCommand uses to send one, and is rebuilt into a Command before
                        // the callback.
                        case MSG_OUT_POST_COMMAND:
                            ContentValues command_values = msg.getData().getParcelable("commands");
                            Command c = new Command(command_values);
                            onCommandPost(msg, c);
                            break;
                        case MSG_OUT_DELETE_COMMAND:
                            ContentValues del_command_values = msg.getData().getParcelable("commands");
                            Command d = new Command(del_command_values);
                            onCommandDeleted(msg, d);
                            break;
                        case MSG_OUT_CONNECTION_FAILED:
                            onConnectionFailed(msg);
                            break;
                        case MSG_OUT_CONNECTION_WAIT:
                            onConnectionWait(msg);
                            break;
                        case MSG_OUT_UNAUTHORIZED:
                            onUnauthorized(msg);
                            break;
                        // Friends replies go to a weakly held listener rather than to an
                        // overridable method; if none was set or it has been collected, the reply
                        // is dropped.
                        case MSG_OUT_FRIENDS_LOADED:

                            if (mLoadFriendsListener != null) {

                                LoadFriendListener listener = mLoadFriendsListener.get();

                                if (listener != null) {
                                    listener.onFriendsLoaded(msg);
                                }
                            }
                            break;

                        case MSG_OUT_SIM_ID_RECEIVING_ERROR:
                            simIdReceivingError(msg);
                            break;
                        case MSG_OUT_SIGN_UP_SUCCESS:
                            // Unlike the sign-in branch, sim_id is read with no presence check, so
                            // a reply without it stores null, which is what Bundle.getString
                            // returns for a missing key.
                            Account.setSimId(msg.getData().getString("sim_id"));
                            if (msg.getData().containsKey("login")) {
                                Account.setLogin(msg.getData().getString("login"));
                            }
                            onSignUp();
                            break;
                        // Accepted but not acted on here; having a case keeps this code out of the
                        // throwing default branch.
                        case MSG_OUT_FIREBASE_REGISTARTION_ID:
                            break;
                        // Any code not listed above is taken as a protocol error and throws on the
                        // handler's thread.
                        default:
                            throw new IllegalStateException("Unacceptable message " + msg.what);
                    }
                }
            });
        }
        return mMessenger;
    }

    final Context mContext;

    /**
     * Held weakly so setting a listener does not keep it alive; the caller must keep its own
     * reference for replies to reach it.
     */
    private WeakReference<LoadFriendListener> mLoadFriendsListener;

    public void setLoadFriendsListener(LoadFriendListener listener) {

        mLoadFriendsListener = new WeakReference<LoadFriendListener>(listener);
    }



    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = new Messenger(service);
            mBound = true;


            // The subclass hook runs after mService and mBound are set, so it can send requests
            // straight away.
            ApiServiceConnection.this.onServiceConnected();


            // The static flag works as a one-shot request: the first connection after it is set
            // broadcasts api_connection_connected and clears it, and later connections send
            // nothing.
            if( UIConstantsVariables.KEY_START_REGISTER_ACTIVITY ) {
                UIConstantsVariables.KEY_START_REGISTER_ACTIVITY = false;
                final Intent intent = new Intent("api_connection_connected");
                mContext.sendBroadcast(intent);
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; mService keeps the old Messenger and mBindRequested stays
            // true, so the binding is still held and the system can connect again through this
            // same object.
            mBound = false;
        }
    };


    public ApiServiceConnection(Context context) {
        this.mContext = context;
    }

    public boolean isBound() {
        return mBound;
    }

    public void bindService() {
        Intent intent = new Intent(mContext, ApiService.class);
        // BIND_AUTO_CREATE starts the service if needed; the connection arrives later through
        // mConnection, so mService is not set yet when this returns.
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        mBindRequested = true;
    }

    public void unbindService() {
        // Calling this twice, or without an earlier bind, only clears mBound, because the guard
        // skips the Context call.
        if (mBindRequested) {
            mContext.unbindService(mConnection);
            mBindRequested = false;
        }
        mBound = false;
    }

    public void loadVehicles(int last_position_in) {
        // This form and the no-argument one never ask for a group refresh; the no-argument form
        // also starts from position 0.
        loadVehicles(last_position_in, false);
    }

    public void loadVehicles() {
        loadVehicles(0, false);
    }

    /**
     * arg1 carries the position to load from and arg2 is set only when a group refresh is asked
     * for. Example: loadVehicles(20, true) sends what MSG_LOAD_VEHICLES with arg1 20 and arg2 1,
     * while loadVehicles(20) sends arg2 0.
     */
    public void loadVehicles(int last_position_in, boolean need_update_groups) {

        Message msg = Message.obtain(null, ApiService.MSG_LOAD_VEHICLES);
        msg.arg1 = last_position_in;
        msg.replyTo = getMessenger();
        if (need_update_groups) {
            msg.arg2 = NEED_UPDATE_GROUPS;
        }
        try {
            // A failed send goes to onRemoteException, which rebinds by default; the message
            // itself is not sent again.
            mService.send(msg);
        } catch (RemoteException e) {
            onRemoteException(e, msg);
        }
    }


    /**
     * Запрос списка машин со сменой группы
     */
    public void loadVehiclesChangeGroup(int last_position_in, boolean need_update_groups) {
        // Same layout as loadVehicles with a different request code; answers coded
        // MSG_OUT_VEHICLE_LOADED_CHANGE_GROUP reach onVehiclesChangeGroupLoaded.
        Message msg = Message.obtain(null, ApiService.MSG_LOAD_VEHICLES_GROUP_EDITING);
        msg.arg1 = last_position_in;
        msg.replyTo = getMessenger();
        if (need_update_groups) {
            msg.arg2 = NEED_UPDATE_GROUPS;
        }
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            onRemoteException(e, msg);
        }
    }

    public void loadGeozones(int vehicleId) {
        Message msg = Message.obtain(null, ApiService.MSG_LOAD_GEOZONES);
        // The vehicle id travels in arg1, not in the data bundle.
        msg.arg1 = vehicleId;
        msg.replyTo = getMessenger();
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            onRemoteException(e, msg);
        }
    }

    public void loadRules(int vehicleId, String type, int rulesId) {
        Message msg = Message.obtain(null, ApiService.MSG_LOAD_RULES);
        // Two channels are used: the rules id and its type string go in the bundle under objectId
        // and objectIdType, while the vehicle id goes in arg1.
        msg.getData().putInt("objectId", rulesId);
        msg.getData().putString("objectIdType", type);
        msg.arg1 = vehicleId;
        msg.replyTo = getMessenger();
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            onRemoteException(e, msg);
        }
    }


    /**
     * Получение списка друзей
     */
    public void loadFriends(int id) {

        Message msg = Message.obtain(null, ApiService.MSG_LOAD_FRIENDS);
        // The id goes in arg1; replies reach the listener given to setLoadFriendsListener, not an
        // overridable callback.
        msg.arg1 = id;
        msg.replyTo = getMessenger();
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            onRemoteException(e, msg);
        }
    }

    public void postCommand(Integer vehicleId, String type) {
        Message msg = Message.obtain(null, ApiService.MSG_POST_COMMAND);
        // vehicleId is unboxed for putInt, so it must not be null.
        msg.getData().putInt("target_id", vehicleId);
        msg.getData().putString("type", type);
        msg.replyTo = getMessenger();
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            onRemoteException(e, msg);
        }
    }

    public void deleteCommand(Command command) {
        Message msg = Message.obtain(null, ApiService.MSG_DELETE_COMMAND);
        // The command's full ContentValues go under commands, the key the reply handler reads back
        // to build the Command passed to onCommandDeleted.
        msg.getData().putParcelable("commands", command.getValues());
        msg.replyTo = getMessenger();
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            onRemoteException(e, msg);
        }
    }

    public void signIn(Account.SignInMethod method, String login, String password) {
        Message msg = Message.obtain(null, ApiService.MSG_SIGN_IN);
        // The method travels by enum name, matching the Enum.valueOf lookup in the sign-in reply
        // handler.
        msg.getData().putString("method", method.name());
        msg.getData().putString("login", login);
        msg.getData().putString("password", password);
        msg.replyTo = getMessenger();
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            onRemoteException(e, msg);
        }
    }

    /**
     * Регистрация
     */
    public void signUp(String telephone_number) {

        Message msg = Message.obtain(null, ApiService.MSG_SIGN_UP);
        // The phone number is sent under the login key.
        msg.getData().putString("login", telephone_number);
        msg.replyTo = getMessenger();
        try {

            mService.send(msg);
        } catch (RemoteException e) {

            onRemoteException(e, msg);
        }
    }

    public void signIn() {
        // Sends the credentials stored in Account again; if Account reports no sign-in, nothing is
        // sent, which also makes the default onUnauthorized do nothing.
        if (!Account.isSignIn()) {
            return;
        }
        signIn(Account.getSignInMethod(), Account.getLogin(), Account.getPassword());
    }

    public void signOut() {
        Message msg = Message.obtain(null, ApiService.MSG_SIGN_OUT);
        msg.replyTo = getMessenger();
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            onRemoteException(e, msg);
        }
    }

    /**
     * The hooks below are empty unless a subclass overrides the ones it needs.
     */
    public void onServiceConnected() { };

    public void onWrongPassword(Message msg) { };

    public void onSignIn() { };

    public void onVehiclesLoaded(Message msg) { };

    public void onVehiclesChangeGroupLoaded(Message msg) { };


    public void onGeozonesLoaded(Message msg) { };

    public void onRulesLoaded(Message msg) { };

    public void onCommandDeleted(Message msg, Command cmd) { };

    public void onCommandPost(Message msg, Command cmd) { };

    public void onConnectionFailed(Message msg) { };

    public void onConnectionWait(Message msg) { };

    public void onRemoteException(RemoteException e, Message msg) {
        // Default recovery drops the binding and asks for a new one; mBound turns false at once,
        // so replies are ignored until onServiceConnected runs again.
        unbindService();
        bindService();
    };

    public void onUnauthorized(Message msg) {
        // Answers an unauthorized reply with an automatic sign-in using the stored credentials; a
        // later MSG_OUT_SIGN_IN_SUCCESS reply would then reach onSignIn.
        signIn();
    }



    public void simIdReceivingError(Message msg) { };

    public void onSignUp() { };

    public void onUpdateFirebaseID(){

        Message msg = Message.obtain(null, ApiService.MSG_UPDATE_FIREBASE_REGISTARTION_ID);
        msg.replyTo = getMessenger();
        //если не подключен
        if(mService!= null && msg != null) {
            try {
                mService.send(msg);
            } catch (RemoteException e) {
                onRemoteException(e, msg);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
