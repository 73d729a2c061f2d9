package ru.pelrano.NikaMonitoring.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import ru.pelrano.NikaMonitoring.ContactsManager;
import ru.pelrano.NikaMonitoring.util.Account;

/**
 * Gson deserializer that copies only the keys present in the JSON, so any absent key leaves that
 * Vehicle field at its default.
 */
public class VehicleJsonAdapter implements JsonDeserializer<Vehicle> {
    public Vehicle deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Vehicle vehicle = new Vehicle();
        JsonObject jsonObject = json.getAsJsonObject();
        if (jsonObject.has("id")) {
            // Later steps unbox id (the own-vehicle check and sensor construction), so a payload
            // without "id" fails there with a NullPointerException.
            vehicle.id = Integer.valueOf(jsonObject.get("id").getAsInt());
        }
        if (jsonObject.has("name")) {
            vehicle.name = jsonObject.get("name").getAsString();
        }
        if (jsonObject.has("brand")) {
            vehicle.brand = jsonObject.get("brand").getAsString();
        }
        if (jsonObject.has("regNum")) {
            vehicle.regNum = jsonObject.get("regNum").getAsString();
        }
        if (jsonObject.has("iconUrl")) {
            vehicle.iconUrl = jsonObject.get("iconUrl").getAsString();
        }
        if (jsonObject.has("date")) {
            vehicle.date = (Date) context.deserialize(jsonObject.get("date"), Date.class);
        }
        if (jsonObject.has("posDate")) {
            vehicle.posDate = (Date) context.deserialize(jsonObject.get("posDate"), Date.class);
        }
        if (jsonObject.has("lat")) {
            vehicle.lat = jsonObject.get("lat").getAsDouble();
        }
        if (jsonObject.has("lng")) {
            vehicle.lng = jsonObject.get("lng").getAsDouble();
        }
        if (jsonObject.has("speed")) {
            vehicle.speed = Integer.valueOf(jsonObject.get("speed").getAsInt());
        }
        if (jsonObject.has("course")) {
            vehicle.course = Integer.valueOf(jsonObject.get("course").getAsInt());
        }
        if (jsonObject.has("radius")) {
            vehicle.radius = Integer.valueOf(jsonObject.get("radius").getAsInt());
        }
        if (jsonObject.has("isFriendVehicle")) {
            vehicle.isFriendVehicle = Boolean.valueOf(jsonObject.get("isFriendVehicle").getAsBoolean());
        }
        // A phone that matches a local contact replaces the server name with the contact's name,
        // except for the account's own vehicle.
        if (jsonObject.has("phone")) {
            vehicle.phone = jsonObject.get("phone").getAsString();
            // This must run after "id" is read; it compares against Account.getVehicleId() and
            // unboxes vehicle.id.
            if (ContactsManager.getInstance().hasContact(vehicle.phone) && Account.getVehicleId() != vehicle.id.intValue()) {
                vehicle.name = ContactsManager.getInstance().getContactByPhone(vehicle.phone).name;
            }
        }
        if (jsonObject.has("isOwnVehicle")) {
            vehicle.isOwnVehicle = Boolean.valueOf(jsonObject.get("isOwnVehicle").getAsBoolean());
        }
        if (jsonObject.has("onlineStatus")) {
            vehicle.onlineStatus = (Vehicle.OnlineStatus) context.deserialize(jsonObject.get("onlineStatus"), Vehicle.OnlineStatus.class);
        }
        // A nested "owner" object is read later and overrides ownerId and ownerName set from these
        // flat keys.
        if (jsonObject.has("ownerId")) {
            vehicle.ownerId = Integer.valueOf(jsonObject.get("ownerId").getAsInt());
        }
        if (jsonObject.has("ctrlNum")) {
            vehicle.deviceId = jsonObject.get("ctrlNum").getAsString();
        }
        if (jsonObject.has("address")) {
            vehicle.address = jsonObject.get("address").getAsString();
        }
        if (jsonObject.has("ownerName")) {
            vehicle.ownerName = jsonObject.get("ownerName").getAsString();
        }
        if (jsonObject.has("capabilities")) {
            vehicle.capabilities = (Map) context.deserialize(jsonObject.get("capabilities"), new TypeToken<HashMap<String, Capability>>() {
            }.getType());
        }
        if (jsonObject.has("commands")) {
            vehicle.commands = (List) context.deserialize(jsonObject.get("commands"), new TypeToken<List<Command>>() {
            }.getType());
        }
        // Because "isOwnVehicle" is read before this block, it must be present whenever "owner"
        // is, or the booleanValue() call below throws.
        if (jsonObject.has("owner")) {
            JsonObject owner = jsonObject.get("owner").getAsJsonObject();
            if (owner.has("id")) {
                vehicle.ownerId = Integer.valueOf(owner.get("id").getAsInt());
            }
            if (owner.has("name")) {
                vehicle.ownerName = owner.get("name").getAsString();
            }
            if (vehicle.isOwnVehicle.booleanValue() && owner.has("phones")) {
                // Only the first phone entry is used; an empty "phones" array throws here.
                vehicle.ownerPhone = owner.getAsJsonArray("phones").get(0).getAsJsonObject().get("value").getAsString();
                // The owner's contact name is used only when the vehicle's own phone gave no
                // contact match, so the vehicle's contact keeps priority.
                if ((vehicle.phone == null || !ContactsManager.getInstance().hasContact(vehicle.phone)) && ContactsManager.getInstance().hasContact(vehicle.ownerPhone)) {
                    vehicle.name = ContactsManager.getInstance().getContactByPhone(vehicle.ownerPhone).name;
                }
            }
        }
        if (jsonObject.has("vehicleKind")) {
            vehicle.vehicleKind = jsonObject.get("vehicleKind").getAsString();
        }
        if (jsonObject.has("removable")) {
            vehicle.removable = jsonObject.get("removable").getAsBoolean();
        }
        // An ownerId missing from both sources is stored as 0, never null.
        if (vehicle.ownerId == null) {
            vehicle.ownerId = Integer.valueOf(0);
        }
        if (jsonObject.has("sensors")) {
            JsonArray jsonSensors = jsonObject.get("sensors").getAsJsonArray();
            if (jsonSensors != null && jsonSensors.size() > 0) {
                // Capacity is twice the entry count so the map stays under the default load factor
                // without rehashing.
                Map<String, Sensor> sensors = new HashMap(jsonSensors.size() * 2);
                int i = 0;
                while (i < jsonSensors.size()) {
                    try {
                        // A sensor that fails to parse is logged and skipped, so the remaining
                        // sensors are still loaded.
                        Sensor sensor = new Sensor(vehicle.id.intValue(), jsonSensors.get(i).getAsJsonObject());
                        // Entries are keyed by sensor number; a later duplicate number overwrites
                        // the earlier entry.
                        sensors.put(sensor.getNumber(), sensor);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    i++;
                }
                vehicle.setSensors(sensors);
            }
        }
        return vehicle;
    }
}
