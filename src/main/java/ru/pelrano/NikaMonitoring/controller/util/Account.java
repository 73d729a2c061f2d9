package ru.pelrano.NikaMonitoring.controller.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.database.DatabaseManager;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;

/** 
 * Класс учетной записи пользователя.
 * Методы для получения и сохранения данных о пользователе,
 * его транспортном средстве и прочей информации.
 */
public class Account {

    private static final String NIKA_PREFERENCES = "nika_preferences";

	private static final String ACCOUNT_SIGN_IN_METHOD = "sign_in_method";
	private static final String ACCOUNT_LOGIN = "name";
	private static final String ACCOUNT_PASSWORD = "password";
	private static final String ACCOUNT_SIM_ID = "user_sim_id";
	private static final String ACCOUNT_TEMP_SIM_ID = "temp_user_sim_id";
	private static final String ACCOUNT_USER_ID = "account_user_id";
	private static final String ACCOUNT_PHONE = "account_phone";
	private static final String ACCOUNT_PHOTO = "account_photo";
	private static final String ACCOUNT_EMAIL = "account_email";
	private static final String ACCOUNT_ALARM_WORKING = "account_alarm_working";
	private static final String ACCOUNT_RIGHTS = "account_rights";
	private static final String ACCOUNT_VEHICLE_ID = "user_vehicle_id";
    private static final String ACCOUNT_DISPLAY_NAME = "display_name";

	public static final int DEFAULT_OPERATOR_VEHICLE_ID = 0;
	
	public static final String JSON_LOGIN = "login";
	public static final String JSON_DISPLAY_NAME = "userName";
	public static final String JSON_USER_EMAIL = "contactEmail";
	public static final String JSON_USER_PHONE = "contactPhone";
	public static final String JSON_USER_PHOTO = "userPhoto";

    public enum SignInMethod {
        None,
        LoginPassword,
        SimId
    }
	
	public static SignInMethod getSignInMethod() {
		return SignInMethod.valueOf(getAccountPreferences().getString(ACCOUNT_SIGN_IN_METHOD, SignInMethod.None.toString()));
	}
	public static void setSignInMethod(SignInMethod signInMethod) {
		getAccountPreferences().edit().putString(ACCOUNT_SIGN_IN_METHOD, signInMethod.name()).commit();
	}
	
	public static String getLogin() {
		return getAccountPreferences().getString(ACCOUNT_LOGIN, "");
	}
	public static void setLogin(String login) {
		getAccountPreferences().edit().putString(ACCOUNT_LOGIN, login).commit();
	}

	public static String getPassword() {
		return getAccountPreferences().getString(ACCOUNT_PASSWORD, "");
	}
	public static void setPassword(String password) {
		getAccountPreferences().edit().putString(ACCOUNT_PASSWORD, password).commit();
	}

	public static String getTempPasswordAccount() {
		return DatabaseManager.getInstance(NikaApplication.getInstance()).getTempPasswordAccount();
	}
	public static void setTempPasswordAccount(String password) {
		DatabaseManager.getInstance(NikaApplication.getInstance()).setTempPasswordAccount(password);
	}

    public static String getDisplayName() {
		return getAccountPreferences().getString(ACCOUNT_DISPLAY_NAME, "").isEmpty() ?
				getLogin() : getAccountPreferences().getString(ACCOUNT_DISPLAY_NAME, "");
	}
	public static void setDisplayName(String displayName) {
		getAccountPreferences().edit().putString(ACCOUNT_DISPLAY_NAME, displayName).commit();
	}
	
	/** 
	 * Метод получения идентификатора пользователя.
	 */
	public static int getUserId() {
		return getAccountPreferences().getInt(ACCOUNT_USER_ID, -1);
	}
	/** 
	 * Метод установки идентификатора пользователя.
	 * 
	 * @param uid Идентификатор пользователя
	 */
	public static void setUserId(int uid) {
		getAccountPreferences().edit().putInt(ACCOUNT_USER_ID, uid).apply();
	}
	/** 
	 * Метод получения идентификатора транспортного средства
	 * пользователя.
	 */
	public static int getVehicleId() {
		return getAccountPreferences().getInt(ACCOUNT_VEHICLE_ID, DEFAULT_OPERATOR_VEHICLE_ID);
	}
	/** 
	 * Метод установки идентификатора транспортного средства
	 * пользователя.
	 * 
	 * @param vid Идентификатор транспортного средства
	 */
	public static void setVehicleId(int vid) {
		getAccountPreferences().edit().putInt(ACCOUNT_VEHICLE_ID, vid).commit();
	}
	/** 
	 * Метод получения прав пользователя.
	 */
	public static List<String> getRights() {
		String sRights = getAccountPreferences().getString(ACCOUNT_RIGHTS, "[]");
		Type type = new TypeToken<List<String>>(){}.getType();
		return AppSettings.getGson().fromJson(sRights, type);
	}
	/** 
	 * Метод установки прав пользователя.
	 * 
	 * @param roles Права пользователя
	 */
	public static void setRights(List<String> roles) {
		String sRights = AppSettings.getGson().toJson(roles); 
		getAccountPreferences().edit().putString(ACCOUNT_RIGHTS, sRights).commit();
	}
	
	/** 
	 * Метод получения идентификатора sim-карты пользователя.
	 */
	public static String getSimId() {
		return getAccountPreferences().getString(ACCOUNT_SIM_ID, "");
	}
	/** 
	 * Метод установки идентификатора sim-карты пользователя.
	 * 
	 * @param simId Идентификатор sim-карты
	 */
	public static void setSimId(String simId) {
		getAccountPreferences().edit().putString(ACCOUNT_SIM_ID, simId).commit();
	}
	/** 
	 * Метод получения временного идентификатора sim-карты пользователя.
	 */
	public static String getTempSimId() {
		return getAccountPreferences().getString(ACCOUNT_TEMP_SIM_ID, "");
	}
	/** 
	 * Метод установки временного идентификатора sim-карты пользователя.
	 */
	public static void setTempSimId(String tempSimId) {
		getAccountPreferences().edit().putString(ACCOUNT_TEMP_SIM_ID, tempSimId).commit();
	}
	/** 
	 * Метод получения фотографии пользователя.
	 */
	public static String getPhoto() {
		return getAccountPreferences().getString(ACCOUNT_PHOTO, "");
	}
	/** 
	 * Метод установки фотографии пользователя.
	 * 
	 * @param photo Фотография
	 */
	public static void setPhoto(String photo) {
		getAccountPreferences().edit().putString(ACCOUNT_PHOTO, photo).commit();
	}
	/** 
	 * Метод получения email-адреса пользователя.
	 */
	public static String getEmail() {
		return getAccountPreferences().getString(ACCOUNT_EMAIL, "");
	}
	/** 
	 * Метод установки email-адреса пользователя.
	 * 
	 * @param email email-адрес
	 */
	public static void setEmail(String email) {
		getAccountPreferences().edit().putString(ACCOUNT_EMAIL, email).commit();
	}
	/** 
	 * Метод получения телефона пользователя.
	 */
	public static String getPhone() {
		return getAccountPreferences().getString(ACCOUNT_PHONE, "");
	}
	/** 
	 * Метод установки телефона пользователя.
	 * 
	 * @param phone Телефон
	 */
	public static void setPhone(String phone) {
		getAccountPreferences().edit().putString(ACCOUNT_PHONE, phone).commit();
	}

	/** 
	 * Метод проверки авторизации пользователя.
	 */
	public static boolean isSignIn() {
		return getSignInMethod() != SignInMethod.None;
	}
	/** 
	 * Метод проверки, работает сигнализация транспортного средства
	 * пользователя или нет.
	 */
	public static boolean isAlarmWorking() {
		return getAccountPreferences().getBoolean(ACCOUNT_ALARM_WORKING, false);
	}
	/** 
	 * Метод установки активности работы сигнализации.
	 * 
	 * @param working Состояние сигнализации
	 */
	public static void setAlarmWorking(boolean working) {
		getAccountPreferences().edit().putBoolean(ACCOUNT_ALARM_WORKING, working).commit();
	}
	/** 
	 * Метод проверки являюется ли данный аккаунт полным, 
	 * введен ли логин или телефон.
	 */
	public static boolean isFullSignIn() {
		return getLogin().length() > 0 || getPhone().length() > 0;
	}

    /**
	 * Метод сброса данных об аккаунте.
	 * Удаляет сохраненные данные авторизации и пользователя из Shared Preferences.
     */
	public static void clearAccount() {
		getAccountPreferences().edit()
			.remove(ACCOUNT_SIGN_IN_METHOD)
			.remove(ACCOUNT_LOGIN)
			.remove(ACCOUNT_PASSWORD)
			.remove(ACCOUNT_SIM_ID)
			.remove(ACCOUNT_USER_ID)
			.remove(ACCOUNT_RIGHTS)
			.remove(ACCOUNT_VEHICLE_ID)
			.remove(ACCOUNT_PHONE)
			.remove(ACCOUNT_PHOTO)
			.remove(ACCOUNT_EMAIL)
			.remove(ACCOUNT_ALARM_WORKING)
			.commit();
		// удаляем сохранённые настройки трекера
		DatabaseManager.getInstance(NikaApplication.getInstance()).defaultPartDataOfServiceTracker();
		DatabaseManager.getInstance(NikaApplication.getInstance()).defaultPartDataOfServiceTrackerAddColumnPush();
		// сбрасываем идентификатор текущего ТС
		AppSettings.setSelectedVehicleId(NikaApplication.getInstance(), -1);
	}
	
    /**
	 * Метод получения интерфейса для работы с Shared Preferences.
     */
	private static SharedPreferences getAccountPreferences() {
		return NikaApplication.getInstance().getApplicationContext()
				.getSharedPreferences(NIKA_PREFERENCES, Context.MODE_MULTI_PROCESS);
	}

	/**
	 * Метод проверки, принадлежит ли ТС пользователю.
	 */
	public static boolean isMyVehicle(Vehicle vehicle) {
		return vehicle != null && vehicle.id != null
				&& vehicle.id == getVehicleId();
	}

	/**
	 * Метод обновления сессии.
	 * Использует либо логин и пароль, либо идентификатор sim-карты.
     */
	public static void updateSession() {

		// Если сохранен пароль, авторизуемся по логину/паролю
		if (!Account.getPassword().isEmpty()) {
			ApiManager.updateSession(null, Account.getLogin(), Account.getPassword());
		} else { // иначе по идентификатору sim-карты
			ApiManager.updateSession(Account.getSimId(), null, null);
		}
	}
}
