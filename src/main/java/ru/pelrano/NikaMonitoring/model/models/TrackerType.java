/*
 * Maps server status strings for tracker requests to Android string resource ids, and carries a
 * tracker type's id and name between components through a Parcel. The static responses table is
 * filled once when the class loads. The two getResponseId overloads look a status up either inside
 * a JSON reply or as a bare string, and both fall back to the unknown-error message. Only id and
 * name cross a Parcel; the display name and the three flags are not written, so a restored
 * instance holds their defaults.
 */
package ru.pelrano.NikaMonitoring.model.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;

public class TrackerType implements Parcelable
{
    public final static String SUCCESS                  = "Success";
    public final static String INVALID_NUMBER           = "InvalidNumber";
    public final static String INVALID_CONTROL_CODE     = "InvalidControlCode";
    public final static String FORBITTEN                = "Forbidden";
    public static final String GENERIC_TRACKER          = "GenericTracker";
    public static final String BUNDLE_TRACKER_TYPES     = "p_tracker_types";

    public final static String INVALID_CONFIRMATION_KEY         = "InvalidConfirmationKey";
    public final static String NO_OPERATOR                      = "NoOperator";
    public final static String INVALID_NUMBER_OR_CONTROL_CODE   = "InvalidNumberOrControlCode";
    public final static String MAX_ATTEMPTS_EXCEEDED            = "MaxAttemptsExceeded";
    public final static String INSUFFICIENT_BILLING_SERVICES    = "InsufficientBillingServices";
    public final static String DEVICE_ID_ALREADY_EXISTS         = "DeviceIDAlreadyExists";
    public final static String INVALID_PHONE_NUMBER             = "InvalidPhoneNumber";
    public final static String PHONE_ALREADY_EXISTST            = "PhoneAlreadyExists";
    public final static String UNKNOWN_ERROR                    = "UnknownError";

    /**
     * Resolved when the class is first loaded, so the application instance must already exist by
     * then.
     */
    private static final Context context = NikaApplication.getInstance().getApplicationContext();
    private int id = -1;
    private String name = "";
    private String userFriendlyName = "";
    private boolean supportsPassword;
    private boolean deviceIdIsRequiredForSetup;
    private boolean deviceIdIsImei;
    /**
     * Keys are exact, case-sensitive status strings. GENERIC_TRACKER and BUNDLE_TRACKER_TYPES are
     * not keys, so passing them to getResponseId yields the unknown-error message.
     */
    private static final Map<String, Integer> responses = new HashMap();

    static {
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

    public TrackerType()
    {
        super();
    }

    public TrackerType(int id, String name)
    {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads in the same order that writeToParcel writes, the int id first and then name. The
     * remaining fields keep their initializer values, an empty string and false.
     */
    protected TrackerType(Parcel in)
    {
        id = in.readInt();
        name = in.readString();
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getUserFriendlyName()
    {
        return userFriendlyName;
    }

    public boolean isSupportsPassword()
    {
        return supportsPassword;
    }

    public boolean isDeviceIdIsRequiredForSetup()
    {
        return deviceIdIsRequiredForSetup;
    }

    public boolean deviceIdIsImei()
    {
        return deviceIdIsImei;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Android uses this to rebuild instances and arrays from a Parcel, and each rebuilt instance
     * goes through the Parcel constructor.
     */
    public static final Creator<TrackerType> CREATOR = new Creator<TrackerType>()
    {
        @Override
        public TrackerType createFromParcel(Parcel in) {
            return new TrackerType(in);
        }

        @Override
        public TrackerType[] newArray(int size) {
            return new TrackerType[size];
        }
    };


    /**
     * Parses response as a JSON object and looks up the string held in fieldName. For
     * {"status":"Forbidden"} with fieldName "status" the result is message_tracker_forbidden. A
     * malformed reply, a missing field or an unlisted value all end at
     * message_tracker_unknown_error: getString throws JSONException for a missing field, and the
     * catch leaves id at -1.
     */
    public static int getResponseId(String response, String fieldName) {
        int id = -1;
        try {
            JSONObject json_response = new JSONObject(response);
            Integer known = responses.get(json_response.getString(fieldName));
            if (known != null) {
                id = known;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id == -1 ? responses.get(UNKNOWN_ERROR) : id;
    }

    /**
     * Looks up the bare status string. "Success" gives message_tracker_success, while "success",
     * null or any unlisted value gives the unknown-error message.
     */
    public static int getResponseId(String response) {
        int id = responses.containsKey(response) ? responses.get(response) : -1;
        return id == -1 ? responses.get(UNKNOWN_ERROR) : id;
    }
}
