/*
 * Holds a login response. The result code string is compared against the RESULT_ constants by the
 * is* helpers. Fields have getters only; the only assignment shown is createError, which sets
 * result to RESULT_ERROR.
 */
package ru.pelrano.NikaMonitoring.models;

import java.util.ArrayList;

public class LoginResult {
    public static final String RESULT_SUCCESS = "Success";            // Сессия создана успешно
    public static final String RESULT_WAIT = "Wait";                  // Превышено кол-во попыток ввода пароля, нужно подождать
    public static final String RESULT_WRONG_PASSWORD = "WrongPassword";   // Неверный пароль
    public static final String RESULT_NOT_CONNECTED = "CannotConnectToServer";   // Не удалось подключиться к серверу
    public static final String RESULT_NO_VEHICLES = "NoAvailableVehicles";       // Нет ни одной машины, доступной для мониторинга с этого устройства
    public static final String RESULT_SESSION_EXISTS = "SessionAlreadyExists";   // Уже есть открытая сессия
    public static final String RESULT_INVALID_CONFIRMATION_KEY = "InvalidConfirmationKey";   // Неверный ключ подтверждения
    public static final String RESULT_ERROR = "Error";                // Внутренняя ошибка
    public static final String USER_NOT_FOUND = "UserNotFound";

    private String result;       // Результат запроса
    private String simId;        // SIM-id диспетчера
    private Integer operatorId;  // Id диспетчера
    private ArrayList<String> rights; // Набор доступных диспетчеру прав
    private Integer vehicleId; // Машина, закрепленная за абонентом связи

    /**
     * Builds a result with only the result code set, so the ids, rights and vehicle are all null.
     */
    public static LoginResult createError() {
        LoginResult loginResult = new LoginResult();
        loginResult.result = RESULT_ERROR;
        return loginResult;
    }

    public String getResult() {
        return result;
    }

    public String getSimId() {
        return simId;
    }

    public Integer getOperatorId() {
        return operatorId;
    }

    public ArrayList<String> getRights() {
        return rights;
    }

    public Integer getVehicleId() {
        return vehicleId;
    }

    /**
     * Each check compares the constant against result, so a null result makes every check false.
     */
    public boolean isSuccess() {
        return RESULT_SUCCESS.equals(result);
    }

    public boolean isWait() {
        return RESULT_WAIT.equals(result);
    }

    public boolean isWrongPassword() {
        return RESULT_WRONG_PASSWORD.equals(result);
    }

    /**
     * Groups five codes as server-side failures. Success, Wait, WrongPassword, UserNotFound and
     * any unknown code return false here, so callers must check those separately.
     */
    public boolean isServerError() {
        return RESULT_SESSION_EXISTS.equals(result)
                || RESULT_NOT_CONNECTED.equals(result)
                || RESULT_NO_VEHICLES.equals(result)
                || RESULT_ERROR.equals(result)
                || RESULT_INVALID_CONFIRMATION_KEY.equals(result);
    }
}
