package ru.pelrano.NikaMonitoring.controller.managers;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.controller.exception.ApiException;
import ru.pelrano.NikaMonitoring.controller.exception.UnauthorizedException;
import ru.pelrano.NikaMonitoring.controller.loader.AsyncResult;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.controller.util.Utils;
import ru.pelrano.NikaMonitoring.model.models.DeviceContact;

/**
 * Запросы на предоставление доступа к объекту (addAccessFriends) и на получение доступа к
 * местоположению друга (askPersonAccess) по номеру телефона. Каждый запрос идёт в фоне; пока он
 * идёт, номер считается обрабатываемым. Результат (код ответа сервера или ApiException) хранится
 * по очищенному номеру, наблюдатели узнают о нём в главном потоке.
 */
public class FriendsManager {

    /** Получает номер телефона, запрос по которому завершился */
    public interface FriendsObserver {
        void update(String phone);
    }

    private static final int AUTHORIZATION_ATTEMPT_COUNT = 3;

    private static FriendsManager mInstance;

    private static final Object lock = new Object();

    private static final List<FriendsObserver> mObservers = new ArrayList<>();

    private final Set<String> mAddingInProgress = new HashSet<>();
    private final Set<String> mAskingInProgress = new HashSet<>();
    private final Map<String, AsyncResult<String>> mAddingResults = new HashMap<>();
    private final Map<String, AsyncResult<String>> mAskingResults = new HashMap<>();

    private FriendsManager() {
    }

    public static FriendsManager getInstance() {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new FriendsManager();
                }
            }
        }
        return mInstance;
    }

    public static void registerObserver(FriendsObserver observer) {
        synchronized (mObservers) {
            if (!mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        }
    }

    public static void unregisterObserver(FriendsObserver observer) {
        synchronized (mObservers) {
            mObservers.remove(observer);
        }
    }

    /**
     * Обновить данные для списков друзей: перечитать контакты телефона и забыть результаты
     * завершённых запросов (у идущих запросов результата ещё нет).
     */
    public synchronized void updateFriendsData(Context context) {
        ContactsManager.getInstance().updateContactsData(context);
        mAddingResults.clear();
        mAskingResults.clear();
    }

    /**
     * Дать номеру доступ к объекту vehicleId.
     */
    public void executeAddPersonAccess(final String phone, final int vehicleId) {
        execute(phone, true, vehicleId);
    }

    /**
     * Попросить владельца номера открыть доступ к его местоположению.
     */
    public void executeAskPersonAccess(final String phone) {
        execute(phone, false, 0);
    }

    public synchronized AsyncResult<String> getAddingResultByPhone(String phone) {
        return mAddingResults.get(key(phone));
    }

    public synchronized AsyncResult<String> getAskingResultByPhone(String phone) {
        return mAskingResults.get(key(phone));
    }

    public String getAddingResultMessageByPhone(String phone) {
        return getResultMessage(getAddingResultByPhone(phone));
    }

    public String getAskingResultMessageByPhone(String phone) {
        return getResultMessage(getAskingResultByPhone(phone));
    }

    public synchronized boolean isAddAccessProcessed(String phone) {
        return mAddingInProgress.contains(key(phone));
    }

    public synchronized boolean isAskAccessProcessed(String phone) {
        return mAskingInProgress.contains(key(phone));
    }

    private static String key(String phone) {
        return phone == null ? "" : Utils.getCleanedPhoneNumber(phone);
    }

    private void execute(final String phone, final boolean adding, final int vehicleId) {
        if (phone == null) {
            return;
        }
        final String key = key(phone);
        synchronized (this) {
            final Set<String> inProgress = adding ? mAddingInProgress : mAskingInProgress;
            if (!inProgress.add(key)) {
                return;
            }
            (adding ? mAddingResults : mAskingResults).remove(key);
        }
        final DeviceContact contact = ContactsManager.getInstance().getContactByPhone(phone);
        final String name = contact != null ? contact.name : null;

        new AsyncTask<Void, Void, AsyncResult<String>>() {
            @Override
            protected AsyncResult<String> doInBackground(Void... params) {
                final AsyncResult<String> result = new AsyncResult<>();
                int attemptCount = 0;
                while (true) {
                    try {
                        result.setData(adding ? ApiManager.addAccessFriends(key, name, vehicleId)
                                : ApiManager.askPersonAccess(key, name));
                        break;
                    } catch (ApiException e) {
                        result.setException(e);
                        break;
                    } catch (UnauthorizedException e) {
                        // Same as BaseLoader: refresh the session and try again, at most 3 times.
                        if (++attemptCount >= AUTHORIZATION_ATTEMPT_COUNT) {
                            result.setException(new ApiException(e, R.string.message_not_authorized));
                            break;
                        }
                        Account.updateSession();
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(AsyncResult<String> result) {
                synchronized (FriendsManager.this) {
                    (adding ? mAddingInProgress : mAskingInProgress).remove(key);
                    (adding ? mAddingResults : mAskingResults).put(key, result);
                }
                final List<FriendsObserver> observers;
                synchronized (mObservers) {
                    observers = new ArrayList<>(mObservers);
                }
                for (FriendsObserver observer : observers) {
                    observer.update(phone);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Текст результата: сообщение ошибки или текст кода ответа сервера.
     */
    private static String getResultMessage(AsyncResult<String> result) {
        final Context context = NikaApplication.getInstance();
        if (result == null) {
            return null;
        }
        if (result.getApiException() != null) {
            return result.getApiException().hasMessageResourceId()
                    ? context.getString(result.getApiException().getMessageResourceId())
                    : result.getApiException().getMessage();
        }
        final String status = result.getData();
        if (status == null) {
            return context.getString(R.string.message_tracker_unknown_error);
        }
        switch (status) {
            case "InvitationSent":
                return context.getString(R.string.invitation_sent);
            case "InvitationWasSentEarlier":
                return context.getString(R.string.friends_invitation_sent_earlier);
            case "InvitationRegisteredAndWaitingForAppOnFriendDevice":
            case "AccessGrantedAndWaitingForAppOnFriendDevice":
                return context.getString(R.string.message_access_granted_and_waiting_for_app_on_friend_device);
            case "AccessGranted":
                return context.getString(R.string.friends_access_granted);
            case "UnableToInviteSelf":
                return context.getString(R.string.friends_unable_to_invite_self);
            case "InvalidMsisdn":
                return context.getString(R.string.invalid_phone_number);
            case "UnsupportedNetworkProvider":
                return context.getString(R.string.friends_unsupported_network_provider);
            case "OwnMsisdnIsNotSpecified":
                return context.getString(R.string.friends_own_msisdn_not_specified);
            default:
                return context.getString(R.string.friends_unknown_status, status);
        }
    }
}
