/*
 * Holds one billing service of a vehicle and moves it between three forms: a database row read
 * through a Cursor, a server JSON object parsed with Gson, and ContentValues for writing back. The
 * per-channel statuses for LBS and SMS live in a map keyed by those names. getValues serializes
 * that map with Gson into the "status" column, and the Cursor constructor parses the text back
 * with org.json, reading the same quantityLeft, lastTime and nextTime keys that Gson writes from
 * TypeServiceStatus's field names. Booleans are stored as 1 or 0 in the row.
 */
package ru.pelrano.NikaMonitoring.model.model_db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelrano.NikaMonitoring.model.models.Model;

/**
 * Implements BaseColumns so _ID names the row id column, and implements Model through getValues.
 */
public class BillingService implements BaseColumns, Model {
    private String type;
    private int id;
    private boolean sms;
    private boolean lbs;
    /**
     * Keyed by "LBS" or "SMS". It stays null after the no-arg constructor, and after the JSON
     * constructor when the response has no status key.
     */
    public Map<String,TypeServiceStatus> statuses;
    private String name;
    private String startDate;
    private String endDate;
    private boolean isTrial;

    public String getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public boolean isSms() {
        return sms;
    }

    public boolean isLbs() {
        return lbs;
    }

    public String getName() {
        return name;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public boolean isTrial() {
        return isTrial;
    }

    public boolean isActivated() {
        return isActivated;
    }

    public boolean isShared() {
        return isShared;
    }

    public int getMinIntervalSeconds() {
        return minIntervalSeconds;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSms(boolean sms) {
        this.sms = sms;
    }

    public void setLbs(boolean lbs) {
        this.lbs = lbs;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setTrial(boolean trial) {
        isTrial = trial;
    }

    public void setActivated(boolean activated) {
        isActivated = activated;
    }

    public void setShared(boolean shared) {
        isShared = shared;
    }

    public void setMinIntervalSeconds(int minIntervalSeconds) {
        this.minIntervalSeconds = minIntervalSeconds;
    }

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
    }

    private boolean isActivated;
    private boolean isShared;
    private int minIntervalSeconds;
    private int vehicleId;
    private boolean isBlocked;
    /**
     * Set only by the JSON constructor and written by getValues; the Cursor constructor never
     * reads it, so objects loaded from a row keep 0.
     */
    private int maxQuantity;

    /**
     * Keys of the statuses map and of the channel sub-objects inside the status JSON.
     */
    public static String STATUS_OBJ_LBS = "LBS";
    public static String STATUS_OBJ_SMS = "SMS";


    /**
     * Name of the status key in the server response; it matches the "status" column used by the
     * Cursor constructor and getValues.
     */
    public String STATUS = "status";



    /**
     * Leaves every field at its default, with statuses null.
     */
    public BillingService() {
    }

    /**
     * Expects a row with every column read below; each flag column maps 0 to false and any other
     * integer to true.
     */
    public BillingService(Cursor cursor) {
        this.id = cursor.getInt(cursor.getColumnIndex(_ID));
        this.type = cursor.getString(cursor.getColumnIndex("type"));
        this.sms = cursor.getInt(cursor.getColumnIndex("sms")) == 0 ? false : true;
        this.lbs = cursor.getInt(cursor.getColumnIndex("lbs")) == 0 ? false : true;


            String stStatus = cursor.getString(cursor.getColumnIndex("status"));

            JsonParser jp = new JsonParser();
            Gson gs = new Gson();

            Map<String,TypeServiceStatus> statusesLocal = new HashMap<String,TypeServiceStatus>();
            // Skips parsing for null, empty, or the literal text "null", which is what Gson writes
            // in getValues when statuses is null; the map then stays empty rather than null.
            if (stStatus != null &&
                    !stStatus.equals("") &&
                    !stStatus.equals("null")) {
                try {
                    JSONObject jstat = new JSONObject(stStatus);
                    // Each channel is added only if its key is present, so a stored map with one
                    // entry reloads with one entry; a missing quantityLeft stays 0 on this path.
                    if (jstat.has(STATUS_OBJ_LBS)) {
                        JSONObject jlbs = jstat.getJSONObject(STATUS_OBJ_LBS);
                        TypeServiceStatus typeServiceStatus = new TypeServiceStatus();
                        typeServiceStatus.setNameTypeServiceStatus(STATUS_OBJ_LBS);
                        if (jlbs.has("quantityLeft"))
                            typeServiceStatus.setQuantityLeft(jlbs.getInt("quantityLeft"));


                        if (jlbs.has("lastTime"))
                            typeServiceStatus.setLastTime(jlbs.getString("lastTime"));
                        if (jlbs.has("nextTime"))
                            typeServiceStatus.setNextTime(jlbs.getString("nextTime"));
                        statusesLocal.put(typeServiceStatus.getNameTypeServiceStatus(), typeServiceStatus);
                    }
                    if (jstat.has(STATUS_OBJ_SMS)) {
                        JSONObject jsms = jstat.getJSONObject(STATUS_OBJ_SMS);
                        TypeServiceStatus typeServiceStatus = new TypeServiceStatus();
                        typeServiceStatus.setNameTypeServiceStatus(STATUS_OBJ_SMS);
                        if (jsms.has("quantityLeft"))
                            typeServiceStatus.setQuantityLeft(jsms.getInt("quantityLeft"));


                        if (jsms.has("lastTime"))
                            typeServiceStatus.setLastTime(jsms.getString("lastTime"));
                        if (jsms.has("nextTime"))
                            typeServiceStatus.setNextTime(jsms.getString("nextTime"));
                        statusesLocal.put(typeServiceStatus.getNameTypeServiceStatus(), typeServiceStatus);
                    }
                } catch (JSONException ex) {
                    // On malformed text, or a channel value that is not an object or has a
                    // non-integer count, the stack trace is printed and parsing stops. Entries
                    // already put are kept, such as LBS when SMS fails.
                    ex.printStackTrace();
                }
            }

            // Assigned even after a parse failure, so statuses is never null after this
            // constructor.
            this.statuses = statusesLocal;



        this.name = cursor.getString(cursor.getColumnIndex("name"));
        this.startDate = cursor.getString(cursor.getColumnIndex("startDate"));
        this.endDate = cursor.getString(cursor.getColumnIndex("endDate"));
        this.isTrial =  cursor.getInt(cursor.getColumnIndex("isTrial")) == 0 ? false : true;
        this.isActivated =  cursor.getInt(cursor.getColumnIndex("isActivated")) == 0 ? false : true;
        this.isShared = cursor.getInt(cursor.getColumnIndex("isShared")) == 0 ? false : true;
        this.minIntervalSeconds = cursor.getInt(cursor.getColumnIndex("minIntervalSeconds"));
        this.vehicleId = cursor.getInt(cursor.getColumnIndex("vehicleId"));
        this.isBlocked =  cursor.getInt(cursor.getColumnIndex("isBlocked")) == 0 ? false : true;
    }

    /**
     * Sets vehicleId from the argument and every other field only when its key is present, so an
     * absent key leaves the Java default (0, false or null). A null idVehicle fails at unboxing
     * with NullPointerException.
     */
    public BillingService(Integer idVehicle, JsonObject response) throws org.json.JSONException{
        vehicleId = idVehicle;
        if (response.has("type")) {
            type = response.get("type").getAsString();
        }
        if (response.has("id")) {
            id = response.get("id").getAsInt();
        }
        if (response.has("sms")) {
            sms = response.get("sms").getAsBoolean();
        }

        if (response.has("lbs")) {
            lbs = response.get("lbs").getAsBoolean();
        }


        if (response.has("name")) {
            name = response.get("name").getAsString();
        }

        if (response.has("startDate")) {
            startDate = response.get("startDate").getAsString();
        }

        if (response.has("endDate")) {
            endDate = response.get("endDate").getAsString();
        }

        if (response.has("isTrial")) {
            isTrial = response.get("isTrial").getAsBoolean();
        }

        if (response.has("isActivated")) {
            isActivated = response.get("isActivated").getAsBoolean();
        }

        if (response.has("isShared")) {
            isShared = response.get("isShared").getAsBoolean();
        }

        if (response.has("minIntervalSeconds")) {
            minIntervalSeconds = response.get("minIntervalSeconds").getAsInt();
        }

        if (response.has("isBlocked")) {
            isBlocked = response.get("isBlocked").getAsBoolean();
        }

        if (response.has("maxQuantity")) {
            maxQuantity = response.get("maxQuantity").getAsInt();
        }

        // With a status key present, both LBS and SMS entries are always put, even if the server
        // sent only one; a channel missing from the response keeps null times and quantityLeft 0.
        if (response.has(STATUS)) {
            // Получаем JSON из сообщения
            statuses = new HashMap<>();
            TypeServiceStatus typeServiceStatusLBS = new TypeServiceStatus();
            typeServiceStatusLBS.setNameTypeServiceStatus(STATUS_OBJ_LBS);

            TypeServiceStatus typeServiceStatusSMS = new TypeServiceStatus();
            typeServiceStatusSMS.setNameTypeServiceStatus(STATUS_OBJ_SMS);



            // get returns null when the channel key is absent, which skips the block, while
            // getAsJsonObject throws IllegalStateException if the value is not an object; the SMS
            // block below follows the same steps.
            if (response.get(STATUS)!= null &&
                    response.get(STATUS).getAsJsonObject()!= null &&
                    response.get(STATUS).getAsJsonObject().get(STATUS_OBJ_LBS)!= null &&
                    response.get(STATUS).getAsJsonObject().get(STATUS_OBJ_LBS).getAsJsonObject() != null
                    ) {
                if (response.get(STATUS).getAsJsonObject().get(STATUS_OBJ_LBS).getAsJsonObject().has("lastTime")) {
                    typeServiceStatusLBS.setLastTime(response.get(STATUS).getAsJsonObject().get(STATUS_OBJ_LBS).getAsJsonObject().get("lastTime").getAsString());

                }

                if (response.get(STATUS).getAsJsonObject().get(STATUS_OBJ_LBS).getAsJsonObject().has("nextTime")) {
                    typeServiceStatusLBS.setNextTime(response.get(STATUS).getAsJsonObject().get(STATUS_OBJ_LBS).getAsJsonObject().get("nextTime").getAsString());

                }

                // Inside a present channel, a missing quantityLeft is marked -1, unlike the Cursor
                // path, where it stays 0. Example: {"LBS":{"quantityLeft":5},"SMS":{}} gives LBS 5
                // and SMS -1.
                if (response.get(STATUS).getAsJsonObject().get(STATUS_OBJ_LBS).getAsJsonObject().has("quantityLeft")) {
                    typeServiceStatusLBS.setQuantityLeft(response.get(STATUS).getAsJsonObject().get(STATUS_OBJ_LBS).getAsJsonObject().get("quantityLeft").getAsInt());
                } else {
                    typeServiceStatusLBS.setQuantityLeft(-1);
                }

            }



            if (response.get(STATUS)!= null &&
                    response.get(STATUS).getAsJsonObject()!= null &&
                    response.get(STATUS).getAsJsonObject().get(STATUS_OBJ_SMS)!= null &&
                    response.get(STATUS).getAsJsonObject().get(STATUS_OBJ_SMS).getAsJsonObject() != null
                    ) {
                if (response.get(STATUS).getAsJsonObject().get(STATUS_OBJ_SMS).getAsJsonObject().has("lastTime")) {
                    typeServiceStatusSMS.setLastTime(response.get(STATUS).getAsJsonObject().get(STATUS_OBJ_SMS).getAsJsonObject().get("lastTime").getAsString());

                }

                if (response.get(STATUS).getAsJsonObject().get(STATUS_OBJ_SMS).getAsJsonObject().has("nextTime")) {
                    typeServiceStatusSMS.setNextTime(response.get(STATUS).getAsJsonObject().get(STATUS_OBJ_SMS).getAsJsonObject().get("nextTime").getAsString());

                }

                if (response.get(STATUS).getAsJsonObject().get(STATUS_OBJ_SMS).getAsJsonObject().has("quantityLeft")) {
                    typeServiceStatusSMS.setQuantityLeft(response.get(STATUS).getAsJsonObject().get(STATUS_OBJ_SMS).getAsJsonObject().get("quantityLeft").getAsInt());
                } else {
                    typeServiceStatusSMS.setQuantityLeft(-1);
                }
            }

            // Keys come from the names set when each status was created, so the two puts never
            // overwrite each other.
            statuses.put(typeServiceStatusLBS.getNameTypeServiceStatus(), typeServiceStatusLBS);
            statuses.put(typeServiceStatusSMS.getNameTypeServiceStatus(), typeServiceStatusSMS);


        }
    }

    /**
     * Builds the row for the table the Cursor constructor reads, with flags as 1 or 0 and
     * maxQuantity included.
     */
    @Override
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put(_ID,id);
        values.put("type",type);
        values.put("sms",sms? 1: 0);
        values.put("lbs",lbs? 1: 0);

        String statusesJSON = "";

        Gson gs = new Gson();
        // Gson writes each status as its fields and omits null ones, for example
        // {"LBS":{"nameTypeServiceStatus":"LBS","quantityLeft":5}}; a null map becomes the text
        // "null", which the Cursor constructor skips.
        statusesJSON = gs.toJson(statuses);

        values.put("status",statusesJSON);
        values.put("name",name);
        values.put("startDate",startDate);
        values.put("endDate",endDate);
        values.put("isTrial",isTrial? 1: 0);
        values.put("isActivated",isActivated? 1: 0);
        values.put("isShared",isShared? 1: 0);
        values.put("minIntervalSeconds",minIntervalSeconds);
        values.put("vehicleId",vehicleId);
        values.put("isBlocked",isBlocked? 1: 0);
        values.put("maxQuantity",maxQuantity);

        return values;
    }


    /**
     * Returns the same JSON text that getValues stores in the status column.
     */
    public String TestGetJsonFromStatus(){
        String statusesJSON = "";

        Gson gs = new Gson();
        statusesJSON = gs.toJson(statuses);

        return statusesJSON;

    }

    public Map<String, TypeServiceStatus> getStatuses() {
        return statuses;
    }

    public void setStatuses(Map<String, TypeServiceStatus> statuses) {
        this.statuses = statuses;
    }

    @Override
    public String toString() {
        return "BillingService{" +
                "type='" + type + '\'' +
                ", id=" + id +
                ", sms=" + sms +
                ", lbs=" + lbs +
                ", statuses=" + statuses +
                ", name='" + name + '\'' +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", isTrial=" + isTrial +
                ", isActivated=" + isActivated +
                ", isShared=" + isShared +
                ", minIntervalSeconds=" + minIntervalSeconds +
                ", vehicleId=" + vehicleId +
                ", isBlocked=" + isBlocked +
                ", maxQuantity=" + maxQuantity +
                '}';
    }

    /**
     * Status of one channel. Its field names are also the JSON keys that Gson writes and the
     * Cursor constructor reads back, so renaming a field breaks reloading of stored rows.
     */
    public static class TypeServiceStatus{
           public String getNameTypeServiceStatus() {
            return nameTypeServiceStatus;
        }

        public void setNameTypeServiceStatus(String nameTypeServiceStatus) {
            this.nameTypeServiceStatus = nameTypeServiceStatus;
        }

        String nameTypeServiceStatus;

        public String getLastTime() {
            return lastTime;
        }

        public void setLastTime(String lastTime) {
            this.lastTime = lastTime;
        }

        public String getNextTime() {
            return nextTime;
        }

        public void setNextTime(String nextTime) {
            this.nextTime = nextTime;
        }

        String lastTime;
        String nextTime;

        public int getQuantityLeft() {
            return quantityLeft;
        }

        public void setQuantityLeft(int quantityLeft) {
            this.quantityLeft = quantityLeft;
        }

        /**
         * Set to -1 by the JSON constructor when the server object lacks the count; 0 when never
         * set.
         */
        int quantityLeft;

        public TypeServiceStatus(){

        }

        /**
         * Sets only the two times; the name stays null and quantityLeft stays 0.
         */
        public TypeServiceStatus(String lastTime, String nextTime){
            this.lastTime = lastTime;
            this.nextTime = nextTime;
        }

        @Override
        public String toString() {
            return "TypeServiceStatus{" +
                    "nameTypeServiceStatus='" + nameTypeServiceStatus + '\'' +
                    ", quantityLeft=" + quantityLeft +
                    ", lastTime='" + lastTime + '\'' +
                    ", nextTime='" + nextTime + '\'' +
                    '}';
        }
    }



}
