/*
 * Runs as a bound service that takes numbered requests through a Messenger, runs each against
 * ApiManager on an AsyncTask, and answers the sender with a Message whose what code reports the
 * outcome. Sign-in, vehicle and friend loads collect waiting client Messengers in sets, so several
 * callers share one running task and all get its reply, after which the set is emptied. Vehicle
 * and friend results are written into the local SQLite database in one transaction. Rows that this
 * refresh did not rewrite are then deleted, and content observers are notified. Sign-out cancels
 * running tasks, drops queued repeats and clears account data before calling the server, and a
 * broadcast receiver re-sends the registration id whenever a new one is reported.
 */
package ru.pelrano.NikaMonitoring;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelrano.NikaMonitoring.database.DatabaseHelper;
import ru.pelrano.NikaMonitoring.exception.ApiException;
import ru.pelrano.NikaMonitoring.exception.UnauthorizedException;
import ru.pelrano.NikaMonitoring.models.Cache;
import ru.pelrano.NikaMonitoring.models.Command;
import ru.pelrano.NikaMonitoring.models.Friend;
import ru.pelrano.NikaMonitoring.models.Geozone;
import ru.pelrano.NikaMonitoring.models.LoginResult;
import ru.pelrano.NikaMonitoring.models.Rule;
import ru.pelrano.NikaMonitoring.models.Sensor;
import ru.pelrano.NikaMonitoring.models.Vehicle;
import ru.pelrano.NikaMonitoring.tracker.TrackerService;
import ru.pelrano.NikaMonitoring.tracker.models.ServerManager;
import ru.pelrano.NikaMonitoring.util.Account;
import ru.pelrano.NikaMonitoring.util.Utils;

public class ApiService extends Service {

	/**
	 * Bundle keys shared with clients; the sign-in task writes its results (user id, vehicle id,
	 * rights, sim id) back into the same bundle the client sent, so the reply carries request and
	 * result together.
	 */
	public static final String EXTRA_SIGN_IN_METHOD = "method";
	public static final String EXTRA_SIGN_IN_NAME = "login";
	public static final String EXTRA_SIGN_IN_PASSWORD = "password";
	public static final String EXTRA_SIGN_IN_RIGHTS_ARRAY = "user_rights";
	public static final String EXTRA_SIGN_IN_SIM_ID = "sim_id";
	public static final String EXTRA_SIGN_IN_USER_ID = "user_id";
	public static final String EXTRA_SIGN_IN_VEHICLE_ID = "vehicle_id";
	/**
	 * Set on the request bundle when sim-id sign-in cannot obtain a sim id or the server answers
	 * UserNotFound; prepareError then replies with code 10 instead of code 4.
	 */
	public static final String EXTRA_SIM_ID_AUTHORIZATION_ERROR = "sim_id_authorization_error";
	
	/**
	 * Request codes read from Message.what by mMessengerHandler; replies use a separate set of
	 * numeric codes chosen inside each task.
	 */
	static final int MSG_SIGN_IN = 1;
	static final int MSG_SIGN_OUT = 2;
	static final int MSG_LOAD_VEHICLES = 3;
	static final int MSG_POST_COMMAND = 4;
	static final int MSG_LOAD_FRIENDS = 5;
	static final int MSG_DELETE_COMMAND = 6;
	static final int MSG_SIGN_UP = 7;
	static final int MSG_LOAD_GEOZONES = 8;
    static final int MSG_LOAD_RULES = 9;
	
	/**
	 * Obtained in onCreate and used from onPostExecute of the vehicle and friend loads and from
	 * signOut.
	 */
	private DatabaseHelper mHelper;

	/**
	 * Task fields of this kind let each *Async method start a new task only when the stored one is
	 * null or no longer RUNNING, so at most one of each kind runs at a time.
	 */
	private AsyncTask<Void, Void, Message> mSignInTask;
	private AsyncTask<Void, Void, Message> mSignUpTask;
	AsyncTask<Void, Void, Boolean> mUpdateGcmIdTask;
	private AsyncTask<Void, Void, Message> mLoadVehiclesTask;
	private AsyncTask<Void, Void, Message> mLoadFriendsTask;
	private AsyncTask<Void, Void, Void> mSignOutTask;
	/**
	 * Clients waiting for the current vehicle, friend or sign-in task; a HashSet, so a client that
	 * asks twice during one load gets one reply. sendToClients empties the set after replying.
	 */
	Set<Messenger> mGetVehiclesClients = new HashSet<Messenger>();
	Set<Messenger> mGetFriendsClients = new HashSet<Messenger>();
	Set<Messenger> mSignInClients = new HashSet<Messenger>();

	/**
	 * Created with the no-argument Handler constructor during service construction, so it runs on
	 * the service's main-thread Looper and each request is dispatched there in order.
	 */
	Handler mMessengerHandler = new Handler() {
		@Override
	    public void handleMessage(Message msg) {
			// Every reply path needs a Messenger to answer, so a request without replyTo is
			// dropped unanswered.
			if (msg.replyTo == null)  // wrong message
				return;
			
			// Drops any queued delayed copy of the same request code, so at most one scheduled
			// repeat per code stays queued; a new request replaces an older delayed one of the
			// same kind.
			removeMessages(msg.what);
			// A positive arg1 defers the request: a copy is re-posted arg1 ms later and nothing
			// runs now. obtainMessage(what) leaves arg1 and arg2 at 0, so the copy runs the switch
			// when it arrives. Example: MSG_LOAD_VEHICLES with arg1 = 5000 and arg2 = 1 runs once,
			// five seconds later, with arg2 = 0.
			if (msg.arg1 > 0) {  //repeat the message after specified time interval
				Message newMessage = obtainMessage(msg.what);
				newMessage.setData(msg.getData());
				newMessage.replyTo = msg.replyTo;
				sendMessageDelayed(newMessage, msg.arg1);
				return;
			}
		
			switch (msg.what) {
				case MSG_SIGN_IN:
	                // The client is added before the task start is attempted, so if a sign-in is
	                // already running this client still receives that task's reply.
	                mSignInClients.add(msg.replyTo);
					signInAsync(msg.getData());
					break;
				case MSG_SIGN_UP:
					signUpAsync(msg.replyTo, msg.getData());
					break;
				case MSG_SIGN_OUT:
					signOut();
					break;
				case MSG_LOAD_VEHICLES:
	                mGetVehiclesClients.add(msg.replyTo);
					// arg2 == 1 asks ApiManager.getVehicles to update groups as well.
					loadVehiclesAsync(msg.getData(), msg.arg2 == 1);
					break;
				case MSG_LOAD_FRIENDS:
	                mGetFriendsClients.add(msg.replyTo);
					loadFriendsAsync(msg.getData());
					break;
				case MSG_POST_COMMAND:
					postCommandAsync(msg.getData(), msg.replyTo);
					break;
				case MSG_DELETE_COMMAND:
					deleteCommandAsync(msg.getData(), msg.replyTo);
					break;
				case MSG_LOAD_RULES:
                    loadRulesAsync(msg.replyTo, msg.getData());
                    break;
				case MSG_LOAD_GEOZONES:
					loadGeozonesAsync(msg.getData(), msg.replyTo);
	        default:
	            break;
       }
	  }
	};
	
	/**
	 * Its binder is what onBind returns; clients send every request through it.
	 */
	final Messenger mMessenger = new Messenger(mMessengerHandler);
	
	/**
	 * The same reply goes to every waiting client, and clearing the set afterwards means the next
	 * load starts with no waiters from this one.
	 */
	public void sendToClients(Set<Messenger> clients, Message message) {
		for (Messenger client : clients) {
			sendToClient(client, message);
		}
		clients.clear();
	}
	
	public void sendToClient(Messenger client, Message message) {
		try {
			// A fresh Message is built per client so one reply can be sent to several Messengers.
			// Only what, arg1, arg2 and data are copied, so obj and replyTo never reach the
			// client; loadRulesAsync's rules arrive only through the data bundle.
			Message msg = Message.obtain(null, message.what, message.arg1, message.arg2);
			msg.setData(message.getData());
			client.send(msg);
		} catch (RemoteException e) {
			;
		}
	}
	
	/**
	 * Reacts only to the registration-id report action and then pushes the stored id to the
	 * server.
	 */
	private final BroadcastReceiver _gcmServiceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			if ("ru.pelrano.NikaMonitoring.GcmIntentService.REPORT_REGISTRATION_ID".equals(intentAction)) {
				updateGcmIdAsync();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// The helper is taken from the application context so it does not hold the service itself.
		mHelper = DatabaseHelper.getInstance(NikaApplication.getInstance().getApplicationContext());
		IntentFilter gcmIntentFilter = new IntentFilter("ru.pelrano.NikaMonitoring.GcmIntentService.REPORT_REGISTRATION_ID");
		gcmIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(_gcmServiceReceiver, gcmIntentFilter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(_gcmServiceReceiver);
		super.onDestroy();
        Log.d(Utils.getMethodName(), "Api service destroyed");
	}

	/**
	 * Synchronized, and skips the update while one is RUNNING. App id and registration id are read
	 * on the calling thread before the task starts, so the task sends the values stored at trigger
	 * time.
	 */
	private synchronized void updateGcmIdAsync() {
        if (mUpdateGcmIdTask == null || mUpdateGcmIdTask.getStatus() != AsyncTask.Status.RUNNING) {
            final String appId = AppSettings.getGcmAppId(getApplicationContext());
            final String gcmRegistrationId = AppSettings.getRegistrationId(getApplicationContext());

            mUpdateGcmIdTask = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        ApiManager.updateGcmId(appId, gcmRegistrationId);
                    } catch (ApiException e) {
                        // Not send a message. Silent fail
                        return false;
                    } catch (UnauthorizedException e) {
                        // An unauthorized answer starts a sign-in from the stored account
                        // credentials; the id update itself is not retried afterwards.
                        e.printStackTrace();
                        signInAsync(getBundleForSignIn());
                        return false;
                    }
                    return true;
                }
            };
            mUpdateGcmIdTask.execute();
        }
	}
	
	/**
	 * Rebuilds a sign-in request from the stored Account values; used when a call is rejected as
	 * unauthorized. It holds no user id, vehicle id or rights.
	 */
	private Bundle getBundleForSignIn() {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_SIGN_IN_METHOD, Account.getSignInMethod().name());
        bundle.putString(EXTRA_SIGN_IN_NAME, Account.getLogin());
		bundle.putString(EXTRA_SIGN_IN_PASSWORD, Account.getPassword());

        return bundle;
	}

	/**
	 * While a sign-in runs, a new request only adds its client to mSignInClients through the
	 * handler; its own bundle is ignored and the client gets the running task's result.
	 */
	private synchronized void signInAsync(final Bundle data) {
		if (mSignInTask == null || mSignInTask.getStatus() != AsyncTask.Status.RUNNING) {
			String regId = AppSettings.getRegistrationId(getApplicationContext());
			// With no stored registration id, registration is started and sign-in proceeds with a
			// null id; the receiver later sends the id through updateGcmIdAsync.
			if (regId == null) {
				GcmIntentService.register(getApplicationContext());
			}
			
			mSignInTask = new AsyncTask<Void, Void, Message>() {

                // Builds the error reply: code 10 with both args 0 when the sim-id flag is set,
                // otherwise code 4 with the not-connected text; the request bundle is attached
                // either way.
                private Message prepareError(Bundle data) {
                    Message msg;
                    if (data.containsKey(EXTRA_SIM_ID_AUTHORIZATION_ERROR)) {
                        msg = Message.obtain(null, 10, 0, 0);
                    } else {
                        msg = Message.obtain(null, 4, R.string.message_not_connected, 0);
                    }
                    if (msg != null)
                        msg.setData(data);
                    return msg;
                }

				@Override
				protected Message doInBackground(Void... params) {
					Message message;
					try {
						// A missing or unknown method name makes Enum.valueOf throw, and only
						// IOException is caught below.
						Account.SignInMethod method = Enum.valueOf(Account.SignInMethod.class, data.getString(EXTRA_SIGN_IN_METHOD));
                        LoginResult result;
                        String simId = null;
                        // For sim-id sign-in the id is taken from the temporary id, then from
                        // SimManager's stored sim. Only when both are empty is a new one
                        // registered through TrackerService.
                        if (method == Account.SignInMethod.SimId) {
                            simId = getSimIdFromCache();
                            if (simId == null || simId.length() == 0) {
                                try {
                                    simId = TrackerService.register(ApiService.this);
                                    // Kept as the temporary id so a retry after a failed sign-in
                                    // reuses it; it is cleared only after a successful sign-in.
                                    Account.setTempSimId(simId);
                                } catch (ServerManager.ConnectionException e) {
                                    data.putBoolean(EXTRA_SIM_ID_AUTHORIZATION_ERROR, true);
                                    return prepareError(data);
                                }
                                // A null id from registration is handled the same way as a
                                // connection failure.
                                if (simId == null) {
                                    data.putBoolean(EXTRA_SIM_ID_AUTHORIZATION_ERROR, true);
                                    return prepareError(data);
                                }
                            }
                        }
                        String appId = AppSettings.getGcmAppId(getApplicationContext());
                        String gcmRegistrationId = AppSettings.getRegistrationId(getApplicationContext());
                        // Any other enum constant gets LoginResult.createError, which then goes
                        // through the same result checks below.
                        switch (method) {
                            case LoginPassword :
                                result = ApiManager.signIn(
                                        null,
                                        data.getString(EXTRA_SIGN_IN_NAME),
                                        data.getString(EXTRA_SIGN_IN_PASSWORD),
                                        appId,
                                        gcmRegistrationId
                                );
                                break;
                            case SimId :
                                result = ApiManager.signIn(
                                        simId,
                                        null,
                                        null,
                                        appId,
                                        gcmRegistrationId
                                );
                                // The returned sim id is stored in SimManager only when its
                                // subscriber check passes and the sign-in succeeded.
                                SimManager simManager = SimManager.getInstance();
                                boolean isMtsSubscriber = simManager.isMtsSubscriber(NikaApplication.getInstance(), 1);
                                if (isMtsSubscriber && result.isSuccess()) {
                                    SimManager.getInstance().putSim(result.getSimId());
                                }
                                break;
                            default:
                                result = LoginResult.createError();
                        }
						// The order of checks decides the reply: null gives code 4 not connected,
						// wrong password gives code 1, success gives code 2 with ids, wait gives
						// code 9, "UserNotFound" gives code 10 through prepareError, and anything
						// else gives code 4 internal server error.
						if (result == null) {
							message = Message.obtain(null, 4, R.string.message_not_connected, 0);
                        } else if (result.isWrongPassword()) {
							message = Message.obtain(null, 1, R.string.message_wrong_password, 0);
						} else if (result.isSuccess()) {
                            Account.setTempSimId(null);
							message = Message.obtain(null, 2);
                            // A null operator or vehicle id is stored as 0, so clients always find
                            // an int under these keys.
                            data.putInt(EXTRA_SIGN_IN_USER_ID, result.getOperatorId() == null? 0 : result.getOperatorId());
                            data.putInt(EXTRA_SIGN_IN_VEHICLE_ID, result.getVehicleId() == null? 0 : result.getVehicleId());
                            data.putStringArrayList(EXTRA_SIGN_IN_RIGHTS_ARRAY, result.getRights());
                            data.putString(EXTRA_SIGN_IN_SIM_ID, result.getSimId());
                            Account.clearAccount();
                            
                            try {
                                // If this call is rejected as unauthorized, signInAsync is called
                                // again, but this task is still RUNNING at that moment, so that
                                // call starts nothing.
                                ApiManager.updateMyInfo();
                            } catch (UnauthorizedException e) {
                                e.printStackTrace();
                                ApiService.this.signInAsync(ApiService.this.getBundleForSignIn());
                            }
						} else if (result.isWait()) {
                            message = Message.obtain(null, 9, 0, 0);
						} else if (result.getResult().equals("UserNotFound")) {
                            data.putBoolean(EXTRA_SIM_ID_AUTHORIZATION_ERROR, true);
                            return prepareError(data);
                        } else {
							message = Message.obtain(null, 4, R.string.message_internal_server_error, 0);
						}
					} catch (IOException e) {
						e.printStackTrace();
						// The class is compared exactly, so only ApiException itself supplies its
						// own message resource; any subclass gets the not-connected text.
						if (e.getClass().equals(ApiException.class)) {
                            message = Message.obtain(null, 4, ((ApiException) e).getMessageResourceId(), 0);
						} else {
                            message = Message.obtain(null, 4, R.string.message_not_connected, 0);
						}
					}
					// The request bundle, now holding any result keys, is echoed back to the
					// clients.
					if (message != null)
						message.setData(data);
					return message;
				}

                // The temporary id wins when it is non-empty. Otherwise the id comes from
                // SimManager's stored sim, and only when its subscriber check passes; when neither
                // gives an id the result is null.
                private String getSimIdFromCache() {
                    String simId = null;
                    if (Account.getTempSimId() != null && Account.getTempSimId().length() > 0) {
                        simId = Account.getTempSimId();
                    } else {
                        SimManager simManager = SimManager.getInstance();
                        boolean isMtsSubscriber = simManager.isMtsSubscriber(NikaApplication.getInstance(), 1);
                        if (isMtsSubscriber) {
                            SimManager.Sim sim = SimManager.getInstance().getSim();
                            if (sim != null)
                                simId = sim.simId;
                        }
                    }
                    return simId;
                }

				@Override
				protected void onPostExecute (Message result) {
					// A task cancelled by signOut sends nothing, and its waiting clients stay in
					// mSignInClients until a later sign-in replies.
					if (!isCancelled()) {
                        sendToClients(mSignInClients, result);
					}
				}
			};
			mSignInTask.execute();
		}
	}
	
	/**
	 * Unlike sign-in there is no client set: a request arriving while a sign-up runs starts
	 * nothing and gets no reply.
	 */
	private synchronized void signUpAsync(final Messenger client, final Bundle data) {
		if (mSignUpTask == null || mSignUpTask.getStatus() != AsyncTask.Status.RUNNING) {
			mSignUpTask = new AsyncTask<Void, Void, Message>() {

				@Override
				protected Message doInBackground(Void... params) {

					Message message;
					try {
						String simId = ApiManager
								.signUp(data.getString(EXTRA_SIGN_IN_NAME));
						// A non-empty sim id gives code 11 with the id in the bundle; an empty one
						// gives code 4 internal server error.
						if (simId.length() > 0) {
							message = Message.obtain(null, 11);
							data.putString(EXTRA_SIGN_IN_SIM_ID, simId);
                        } else {
                            message = Message.obtain(null, 4, R.string.message_internal_server_error, 0);
						}
					} catch (IOException e) {
						e.printStackTrace();
						if (e.getClass().equals(ApiException.class)) {
                            message = Message.obtain(null, 4, ((ApiException)e).getMessageResourceId(), 0);
						} else {
                            message = Message.obtain(null, 4, R.string.message_not_connected, 0);
						}
					}
					if (message != null)
						message.setData(data);
				
					return message;
				}

				@Override
				protected void onPostExecute (Message result) {
					if (!isCancelled()) {
						sendToClient(client, result);
					}
				}
			};
			mSignUpTask.execute();
		}
	}

	/**
	 * Runs only when signed in. Otherwise nothing starts, and the client already added by the
	 * handler waits until a later load replies.
	 */
	private synchronized void loadVehiclesAsync(final Bundle data,final boolean updateGroups) {
		if ( Account.isSignIn() && (mLoadVehiclesTask == null || !AsyncTask.Status.RUNNING.equals(mLoadVehiclesTask.getStatus())) ) {
			mLoadVehiclesTask = new AsyncTask<Void, Void, Message>() {

				private List<Vehicle> mVehicles;
				
				@Override
				protected Message doInBackground(Void... params) {
					Message message;
					try {
						// The list is fetched on the background thread, kept in the task field and
						// written to the database in onPostExecute on the main thread.
						mVehicles = ApiManager.getVehicles(updateGroups);
						message = Message.obtain(null, 3);
					} catch (ApiException e) {
						message = Message.obtain(null, 4, e.getMessageResourceId(), 0);
					} catch (UnauthorizedException e) {
						message = Message.obtain(null, 5, R.string.message_not_authorized, 0);
					}
					if (message != null)
						message.setData(data);
					return message;
				}

				@Override
				protected void onPostExecute(Message message) {
					// Cleared first so a new load can start as soon as this one finishes.
					mLoadVehiclesTask = null;
					if (!isCancelled()) {
						if (mVehicles != null) {
							SQLiteDatabase db = mHelper.getWritableDatabase();
							if (db != null) {
								db.beginTransaction();
		                        // Times are in seconds, and updated_time is one second before now.
		                        // After the upserts, vehicles and commands whose _updated is older
		                        // are deleted, so rows not rewritten by this refresh disappear.
		                        // Example: now = 1000 deletes rows with _updated before 999.
		                        long now = System.currentTimeMillis() / 1000;
								try {
                                    long updated_time = now - 1;

                                    for (Vehicle vehicle : mVehicles) {
                                        // A vehicle's sensors are deleted before its sensors are
                                        // re-inserted below, so sensors absent from the response
                                        // do not remain.
                                        db.delete("Sensors", "vehicle_id == ?", new String[]{String.valueOf(vehicle.id)});
                                        db.insertWithOnConflict("vehicles",
                                                null, vehicle.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
                                        if (vehicle.commands != null) {
                                            for (Command command : vehicle.commands) {
                                                // A completed AskPosition command is reconciled with
                                                // the cached AskPosition entry for the same vehicle
                                                // before it is stored.
                                                if (command.getType().equals("AskPosition") && command.getStatus().equals("Completed")) {
                                                    Command commandFromCache = Cache.getCommandFromCache(getBaseContext().getContentResolver(), vehicle.id, "AskPosition");
                                                    if (commandFromCache != null) {
                                                        // While the cached entry is
                                                        // "disable_another_command", the completed command
                                                        // is skipped for up to three refreshes, counted by
                                                        // commandAttemptCount with the vehicle kept in
                                                        // vehicleIdWithProblem. Trace: the count goes 0→1,
                                                        // 1→2, 2→3 with a skip each time; on the fourth
                                                        // refresh 3 < 3 fails and the command is stored.
                                                        if (commandFromCache.getStatus().equals("disable_another_command")) {
                                                            if (commandFromCache.getStatus().equals("disable_another_command") && commandAttemptCount < 3) {
                                                                commandAttemptCount++;
                                                                vehicleIdWithProblem = vehicle.id;
                                                                continue;
                                                            }
                                                        }
                                                        // The cached entry is marked Completed and cached
                                                        // again, so its stored status matches the server.
                                                        if (!commandFromCache.status.equals("Completed")) {
                                                            commandFromCache.status = "Completed";
                                                            Command.addCommandToCache(commandFromCache);
                                                        }
                                                        db.insertWithOnConflict("commands", null, command.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
                                                        getContentResolver().notifyChange(NikaProvider.VEHICLE_CONTENT_URI, null);
                                                        // The counters reset when no vehicle is marked or
                                                        // when the marked vehicle is this one; a completed
                                                        // command for another vehicle leaves a pending count
                                                        // untouched.
                                                        if (vehicleIdWithProblem != -1) {
                                                            if (vehicleIdWithProblem == vehicle.id) {
                                                                commandAttemptCount = 0;
                                                                vehicleIdWithProblem = -1;
                                                            }
                                                        } else {
                                                            commandAttemptCount = 0;
                                                            vehicleIdWithProblem = -1;
                                                        }
                                                    } else {
                                                        // With no cached entry the command is stored
                                                        // directly, and the same counter reset rule applies.
                                                        db.insertWithOnConflict("commands", null, command.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
                                                        getContentResolver().notifyChange(NikaProvider.VEHICLE_CONTENT_URI, null);
                                                        if (vehicleIdWithProblem != -1) {
                                                            if (vehicleIdWithProblem == vehicle.id) {
                                                                commandAttemptCount = 0;
                                                                vehicleIdWithProblem = -1;
                                                            }
                                                        } else {
                                                            commandAttemptCount = 0;
                                                            vehicleIdWithProblem = -1;
                                                        }
                                                    }
                                                } else {
                                                    // Commands that are not completed AskPosition
                                                    // commands are stored as received.
                                                    db.insertWithOnConflict("commands", null, command.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
                                                }
                                            }
                                        }
                                        // Sensors are re-inserted only when the vehicle has at
                                        // least one.
                                        if (vehicle.getSensors()!=null && vehicle.getSensors().size() > 0){
                                            for (Sensor sensor : vehicle.getSensors().values()){
                                                db.insertWithOnConflict("Sensors", null, sensor.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
                                            }
                                        }
                                    }

                                    db.delete("vehicles", "_updated < datetime(" + updated_time + ", 'unixepoch')", null);
                                    db.delete("commands", "_updated < datetime(" + updated_time + ", 'unixepoch')", null);
                                    // Commits only when every write succeeded; an exception skips
                                    // this, and endTransaction in finally rolls back all writes.
                                    db.setTransactionSuccessful();
                                    getContentResolver().notifyChange(NikaProvider.VEHICLE_CONTENT_URI, null);

								} finally {
									db.endTransaction();
								}
							} else {
								// Thrown on the main thread; no reply is sent to the waiting
								// clients.
								throw new IllegalStateException(
										"Cannot access to db");
							}
						}
						
						// Runs even when the fetch failed, in which case the message carries the
						// error code and the database is untouched.
						sendToClients(mGetVehiclesClients, message);
					}
				}
			};
			
			mLoadVehiclesTask.execute();
		}
	}

    /**
     * -1 means no vehicle is marked. vehicleIdWithProblem belongs to this service instance, while
     * commandAttemptCount is static and shared by all instances.
     */
    private int vehicleIdWithProblem = -1;
    private static int commandAttemptCount = 0;

    /**
     * No single-task guard: each request starts its own task and replies only to its own client.
     */
    private void postCommandAsync(final Bundle data, final Messenger client) {
        new AsyncTask<Void, Void, Message>() {
            private int vehicleId;

			@Override
			protected Message doInBackground(Void... params) {

				Message message;
				try {
                    // Read before the server call, so the error path below can use it.
                    vehicleId = data.getInt("target_id");
				    Command command = ApiManager.postCommand(vehicleId, data.getString("type"));
                    if (command != null) {
                        // The new command is written through the content resolver before the reply
                        // is built.
                        command.put(NikaApplication.getInstance().getContentResolver());
                    }

                    // After a new AskPosition is posted, a cached AskPosition for the vehicle that
                    // is not yet Completed is marked Completed.
                    if (command != null && command.getType().equals("AskPosition")) {
                        Command commandFromCache = Cache.getCommandFromCache(getBaseContext().getContentResolver(), vehicleId, "AskPosition");
                        if (commandFromCache != null) {
                            if (!commandFromCache.getStatus().equals("Completed")) {
                                commandFromCache.status = "Completed";
                                Command.addCommandToCache(commandFromCache);
                                getContentResolver().notifyChange(NikaProvider.VEHICLE_CONTENT_URI, null);
                            }
                        }
                    }

                    // Code 6; the reply bundle holds only the command values under "commands", not
                    // the request data.
                    message = Message.obtain(null, 6);
                    // A null command from the server gives a code 6 reply without command values.
                    if (command != null) {
                        message.getData().putParcelable("commands", command.getValues());
                    }

                    getContentResolver().notifyChange(NikaProvider.VEHICLE_CONTENT_URI, null);
				} catch (ApiException e) {
					// On an API error for AskPosition the cached AskPosition entry is deleted by
					// its cache id; any failure during this cleanup is ignored, so the code 4
					// reply is still sent.
					message = Message.obtain(null, 4, e.getMessageResourceId(), 0);
                    try {
                        if (data.getString("type").equals("AskPosition")) {
                            Command commandFromCache = Cache.getCommandFromCache(getBaseContext().getContentResolver(), vehicleId, "AskPosition");
                            if (commandFromCache != null) {
                                String commandId = Command.getCommandCacheId(vehicleId, "AskPosition");
                                NikaApplication.getInstance().getContentResolver()
                                        .delete(NikaProvider.CACHE_CONTENT_ID_URI_BASE, "_id=?", new String[]{commandId});
                            }
                        }
                    } catch (Exception ignored) {
                    }
				} catch (UnauthorizedException e) {
					message = Message.obtain(null, 5, R.string.message_not_authorized, 0);
				}
			
				return message;
			}

			@Override
			protected void onPostExecute (Message result) {
				if (!isCancelled()) {
					sendToClient(client, result);
				}
			}
		}.execute();
		
	}

    /**
     * Fetches rules as one string, stores it in the cache under Rule.getRuleCacheId(objectId) and
     * replies with code 13.
     */
    private void loadRulesAsync(final Messenger client, final Bundle data) {
        new AsyncTask<Void, Void, Message>() {

            @Override
            protected Message doInBackground(Void... params) {
                Message message;
                try {
                    int objectId = data.getInt("objectId");
                    String objectIdType = data.getString("objectIdType");
                    String rules = ApiManager.getRulesAsString(objectIdType, objectId);
                    Cache cache = new Cache(Rule.getRuleCacheId(objectId), rules);
                    NikaApplication.getInstance().getContentResolver().insert(NikaProvider.CACHE_CONTENT_ID_URI_BASE, cache.getValues());
                    message = Message.obtain(null, 13);
                    // obj is not copied by sendToClient; the client reads the rules from the
                    // "rules" data key.
                    message.obj = rules;
                    message.getData().putString("rules", rules);
                } catch (ApiException e) {
                    message = Message.obtain(null, 4, e.getMessageResourceId(), 0);
                } catch (UnauthorizedException e) {
                    message = Message.obtain(null, 5, R.string.message_not_authorized, 0);
                }
                return message;
            }

            @Override
            protected void onPostExecute(Message result) {
                if (!isCancelled()) {
                    sendToClient(client, result);
                }
            }
        }.execute();
    }

    /**
     * Rebuilds the command from the ContentValues the client sent under "commands", the same key
     * postCommandAsync replies with, and answers code 8 with the server's version of the command.
     */
    private void deleteCommandAsync(final Bundle data,final Messenger client) {
		new AsyncTask<Void, Void, Message>() {
			
			@Override
			protected Message doInBackground(Void... params) {
				
				Message message;
				try {
			
					Command command = new Command((ContentValues) data.getParcelable("commands"));
					command = ApiManager.deleteCommand(command);

					message = Message.obtain(null, 8);
					message.getData().putParcelable("commands", command.getValues());

				} catch (ApiException e) {
					message = Message.obtain(null, 4, e.getMessageResourceId(), 0);
				} catch (UnauthorizedException e) {
					message = Message.obtain(null, 5, R.string.message_not_authorized, 0);
				}
			
				return message;
			}

			@Override
			protected void onPostExecute (Message result) {
				if (!isCancelled()) {
					sendToClient(client, result);
				}
			}
		}.execute();
		
	}
	
	/**
	 * Follows the vehicle load pattern: runs only when signed in, allows one running task, and
	 * replies to every client in mGetFriendsClients.
	 */
	private void loadFriendsAsync(final Bundle data) {
		if ( Account.isSignIn() && (mLoadFriendsTask == null || !AsyncTask.Status.RUNNING.equals(mLoadFriendsTask.getStatus())) ) {
			mLoadFriendsTask = new AsyncTask<Void, Void, Message>() {
				
				private List<Friend> mFriends;

				@Override
				protected Message doInBackground(Void... params) {
					
					Message message = null;
					try {

						mFriends = ApiManager.getFriends();
						message = Message.obtain(null, 7);
					} catch (ApiException e) {
						message = Message.obtain(null, 4, e.getMessageResourceId(), 0);
					} catch (UnauthorizedException e) {
						message = Message.obtain(null, 5, R.string.message_not_authorized, 0);
					}
					
					if (message != null)
						message.setData(data);
					return message;
				}
				

				@Override
				protected void onPostExecute(Message result) {
					mLoadFriendsTask = null;
					if (!isCancelled()) {
						if (mFriends != null) {
							SQLiteDatabase db = mHelper.getWritableDatabase();
							if (db != null) {
								db.beginTransaction();
								// One second before now, in seconds; friends and contacts not
								// rewritten in this transaction are deleted below.
								long time = System.currentTimeMillis()/1000 - 1;
								try {
									// A friend's phones and emails both go into the contacts
									// table.
									for (Friend friend : mFriends) {
										db.insertWithOnConflict("friends", null, friend.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
										if ((friend.phones != null) && (friend.phones.size() > 0)) {
											for (int i = 0; i < friend.phones.size(); i++) {
												db.insertWithOnConflict("contacts", null, friend.phones.get(i).getValues(), SQLiteDatabase.CONFLICT_REPLACE);
											}
										}
										if ((friend.emails != null) && (friend.emails.size() > 0)) {
											for (int i = 0; i < friend.emails.size(); i++) {
												db.insertWithOnConflict("contacts", null, friend.emails.get(i).getValues(), SQLiteDatabase.CONFLICT_REPLACE);
											}
										}
									}
									db.delete("contacts", "_updated < datetime("+time+", 'unixepoch')", null);
									db.delete("friends", "_updated < datetime("+time+", 'unixepoch')", null);
									db.setTransactionSuccessful();
									getContentResolver().notifyChange(
			                                NikaProvider.FRIEND_CONTENT_URI, null);
								} finally {
									db.endTransaction();
								}
							} else {
								throw new IllegalStateException(
										"Cannot access to db");
							}
						}

						// Sent even when the fetch failed; the error code is in the message.
						sendToClients(mGetFriendsClients, result);
					}
				}
			};
			
			mLoadFriendsTask.execute();
		}
	}
	
	/**
	 * Cancels sign-in, sign-up, vehicle and friends loading, and drops queued repeats, so nothing
	 * answers or writes after the local account data is cleared. The local data is cleared before
	 * the server call, so it is gone even if the server call fails.
	 */
	private synchronized void signOut() {
		if ((mSignInTask != null)
				&& ((mSignInTask.getStatus() == AsyncTask.Status.RUNNING) || (mSignInTask.getStatus() == AsyncTask.Status.PENDING))) {
			// Sign in is in progress
            mSignInTask.cancel(true);
        }

		if ((mSignUpTask != null)
			&& ((mSignUpTask.getStatus() == AsyncTask.Status.RUNNING) || (mSignUpTask.getStatus() == AsyncTask.Status.PENDING))) {
		    // Sign up is in progress
            mSignUpTask.cancel(true);
        }

		if (mLoadVehiclesTask != null) {
			AsyncTask.Status status = mLoadVehiclesTask.getStatus();
			if ((status == AsyncTask.Status.RUNNING) || (status == AsyncTask.Status.PENDING)) {
				mLoadVehiclesTask.cancel(true);
			}
		}

		if (mLoadFriendsTask != null) {
			AsyncTask.Status status = mLoadFriendsTask.getStatus();
			if ((status == AsyncTask.Status.RUNNING) || (status == AsyncTask.Status.PENDING)) {
				mLoadFriendsTask.cancel(true);
			}
		}

		// Only queued repeats of these three codes are dropped; delayed requests of other codes
		// still run later.
		mMessengerHandler.removeMessages(MSG_SIGN_IN);
		mMessengerHandler.removeMessages(MSG_LOAD_VEHICLES);
		mMessengerHandler.removeMessages(MSG_LOAD_FRIENDS);
		
		mHelper.clearAccountData();
		
		// The server sign-out task is not cancelled; a second sign-out while it runs clears local
		// data again but makes no second server call.
		if (mSignOutTask == null || mSignOutTask.getStatus()!= AsyncTask.Status.RUNNING) {
			mSignOutTask = new AsyncTask<Void, Void, Void>(){

				@Override
				protected Void doInBackground(Void... params) {
					try {
						ApiManager.signOut();
					} catch (ApiException e) {
                        // A failed server sign-out is only logged; the local data is already
                        // cleared by then.
                        Log.d(Utils.getMethodName(), "Sign out exception", e);
					}
					return null;
				}
			};

			mSignOutTask.execute();
		}
		
	}

    /**
     * Fetches the geozones, deletes local ones the server no longer lists, inserts the rest
     * through one provider batch, and replies code 12.
     */
    private void loadGeozonesAsync(final Bundle data, final Messenger client) {
        new AsyncTask<Void, Void, Message>() {
            @Override
            protected Message doInBackground(Void... params) {
                Message message = null;
                try {
                    List<Geozone> geozones = ApiManager.getGeozones();
                    // Runs before the insert, so an empty or null server list wipes the local
                    // table and nothing is inserted.
                    removeDeletedGeozones(geozones);

                    if (geozones != null && geozones.size() > 0) {
                        ArrayList<ContentProviderOperation> ops =
                                new ArrayList<ContentProviderOperation>();
                        for (int i = 0; i < geozones.size(); i++) {
                            ops.add(ContentProviderOperation.newInsert(
                                    NikaProvider.GEOZONES_CONTENT_URI)
                                    .withValues(geozones.get(i).getValues())
                                    .build());
                        }
                        try {
                            // A failed batch is logged, and the client gets code 4.
                            getContentResolver().applyBatch("ru.pelrano.NikaMonitoring.apis.NikaProvider", ops);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Message.obtain(null, 4, R.string.message_internal_server_error, 0);
                        }
                    }
                    // Code 12 is sent whether or not any geozones came back.
                    message = Message.obtain(null, 12);
                } catch (ApiException e) {
                    message = Message.obtain(null, 4, e.getMessageResourceId(), 0);
                } catch (UnauthorizedException e) {
                    message = Message.obtain(null, 5, R.string.message_not_authorized, 0);
                }
                return message;
            }

            @Override
            protected void onPostExecute(Message message) {
                if (!isCancelled()) {
                    sendToClient(client,message);
                }
            }
        }.execute();
    }

    /**
     * Compares each stored _id with the server ids and deletes those without a match. Example:
     * local {1, 2, 3} and server {2, 3, 4} deletes 1; 4 is added later by the batch insert.
     */
    private void removeDeletedGeozones(List<Geozone> newGeozones) {
        Cursor cursor = null;
        // A null or empty server list means none remain, so every stored geozone is deleted.
        if (newGeozones == null || newGeozones.size() == 0) {
            getContentResolver().delete(NikaProvider.GEOZONES_CONTENT_URI, null, null);
        } else {
            try {
                cursor = getContentResolver().query(NikaProvider.GEOZONES_CONTENT_URI, null, null, null, null);
                // With no stored rows there is nothing to compare, and nothing is deleted.
                if (cursor != null && cursor.getCount() > 0) {
                    Set<Integer> oldGeozones = new HashSet<Integer>();
                    while (cursor.moveToNext()) {
                        oldGeozones.add(cursor.getInt(cursor.getColumnIndex("_id")));
                    }

                    for (Integer oldGeozone : oldGeozones) {
                        boolean notDeleted = false;
                        // The loop runs over the whole server list even after a match, so its cost
                        // grows with stored count times server count.
                        for (int i = 0; i < newGeozones.size(); i++) {
                            if (oldGeozone.intValue() == newGeozones.get(i).getId().intValue()) {
                                notDeleted = true;
                            }
                        }
                        if (!notDeleted) {
                            String idToDelete = String.valueOf(oldGeozone);
                            NikaApplication.getInstance().getContentResolver()
                                    .delete(NikaProvider.GEOZONES_CONTENT_URI, "_id=?", new String[] {idToDelete});
                        }
                    }
                }
            } finally {
                // The cursor is closed in finally, so it is released even when a delete throws.
                if (cursor != null)
                    cursor.close();
            }
        }
    }
}
