/*
 * Describes a tracker type, identified by an id and a name, that can be passed between Android
 * components as a Parcelable; only id and name travel through the Parcel, written and read in the
 * same order. Separately, a static table built once at class load maps response code strings to
 * message string resource ids. The two getResponseId overloads resolve a code, taken directly or
 * from a field of a JSON string, to the message to show, falling back to the unknown error message
 * whenever nothing matches.
 */
package ru.pelrano.NikaMonitoring.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;

public class TrackerType implements Parcelable {

    // Parcel bundle name
    public static final String BUNDLE_TRACKER_TYPES = "p_tracker_types";

    /**
     * Resolved once at class load, so the class can only load after NikaApplication.getInstance()
     * returns an instance.
     */
    private static final Context c = NikaApplication.getInstance().getApplicationContext();
    /**
     * Keyed by the exact, case sensitive code string, so "forbidden" would not match "Forbidden".
     */
    private static final Map<String, Integer> responses = new HashMap<String, Integer>();

    public static final String SUCCESS = "Success";
    public static final String FORBITTEN = "Forbidden";
    public static final String INVALID_NUMBER = "InvalidNumber";
    public static final String INVALID_CONTROL_CODE = "InvalidControlCode";
    public static final String INVALID_CONFIRMATION_KEY = "InvalidConfirmationKey";
    public static final String NO_OPERATOR = "NoOperator";
    public static final String INVALID_NUMBER_OR_CONTROL_CODE = "InvalidNumberOrControlCode";
    public static final String MAX_ATTEMPTS_EXCEEDED = "MaxAttemptsExceeded";
    public static final String INSUFFICIENT_BILLING_SERVICES = "InsufficientBillingServices";
    public static final String DEVICE_ID_ALREADY_EXISTS = "DeviceIDAlreadyExists";
    public static final String INVALID_PHONE_NUMBER = "InvalidPhoneNumber";
    public static final String PHONE_ALREADY_EXISTST = "PhoneAlreadyExists";
    public static final String UNKNOWN_ERROR = "UnknownError";

    static
    {
        responses.put(INVALID_NUMBER, R.string.message_tracker_invalid_number);
        responses.put(INVALID_CONTROL_CODE, R.string.message_tracker_invalid_control_code);
        responses.put(FORBITTEN, R.string.message_tracker_forbidden);
        responses.put(SUCCESS, R.string.message_tracker_success);
        responses.put(INVALID_CONFIRMATION_KEY, R.string.message_tracker_invalid_confirmation_key);
        responses.put(NO_OPERATOR, R.string.message_tracker_no_operator);
        responses.put(INVALID_NUMBER_OR_CONTROL_CODE, R.string.message_tracker_invalid_number_or_control_code);
        responses.put(MAX_ATTEMPTS_EXCEEDED, R.string.message_tracker_max_attempts_exceeded);
        responses.put(INSUFFICIENT_BILLING_SERVICES, R.string.message_tracker_insufficient_billing_services);
        responses.put(DEVICE_ID_ALREADY_EXISTS, R.string.message_tracker_device_id_already_exists);
        responses.put(INVALID_PHONE_NUMBER, R.string.message_tracker_invalid_phone_number);
        responses.put(PHONE_ALREADY_EXISTST, R.string.message_tracker_phone_already_exists);
        responses.put(UNKNOWN_ERROR, R.string.message_tracker_unknown_error);
    }

    public final static String GENERIC_TRACKER = "GenericTracker";

    /**
     * An unparcelled type keeps these initial values for anything the Parcel does not carry, so
     * its friendly name is empty and its flags are false.
     */
    private int id = -1;
    private String name = "";
    private String userFriendlyName = "";
    private boolean supportsPassword;
    private boolean deviceIdIsRequiredForSetup;
    private boolean deviceIdIsImei;


    /**
     * Must read in the order writeToParcel writes: id first, then name.
     */
    protected TrackerType(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    /**
     * Used by Android to rebuild instances and arrays of them from a Parcel.
     */
    public static final Creator<TrackerType> CREATOR = new Creator<TrackerType>() {
        @Override
        public TrackerType createFromParcel(Parcel in) {
            return new TrackerType(in);
        }

        @Override
        public TrackerType[] newArray(int size) {
            return new TrackerType[size];
        }
    };

    public TrackerType(){

    }

    public TrackerType(int id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUserFriendlyName() {
        return userFriendlyName;
    }

    public boolean isSupportsPassword() {
        return supportsPassword;
    }

    public boolean isDeviceIdIsRequiredForSetup() {
        return deviceIdIsRequiredForSetup;
    }

    public boolean deviceIdIsImei() {
        return deviceIdIsImei;
    }

    //region response messages

    public static int getResponseId(String jsonValue, String key){
    	// -1 marks no match and is replaced by the unknown error message below.
    	int response = -1;
    	try {
    		// Example: {"result":"Forbidden"} with key "result" yields message_tracker_forbidden;
    		// an unlisted value, malformed JSON or a missing key all end at
    		// message_tracker_unknown_error.
    		JSONObject jObject = new JSONObject(jsonValue);
    		String value = jObject.getString(key);
    		if(responses.containsKey(value)){
    			response = responses.get(value);
    		}
		} catch (JSONException e) {
			// Parse errors are only logged, so the caller still gets a resource id.
			e.printStackTrace();
		}
    	if(response == -1) {
            response = responses.get(UNKNOWN_ERROR);
        }
    	return response;
    }

    /**
     * Same lookup for a code already taken out of the response, with the same fallback.
     */
    public static int getResponseId(String stringValue){
        int response = -1;
        if(responses.containsKey(stringValue)){
            response = responses.get(stringValue);
        }
        if(response == -1) {
            response = responses.get(UNKNOWN_ERROR);
        }
        return response;
    }

    //endregion


    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }
}
