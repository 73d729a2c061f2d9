/*
 * Builds a Vehicle from one JSON object for Gson, copying each known key onto the matching field
 * and leaving fields whose keys are absent at Vehicle's defaults. Dates, online status,
 * capabilities and commands go back through the Gson context so that its registered adapters
 * apply. Sensors, billing services, pictures and command types are built element by element by
 * their own constructors. The order of steps matters: id is read before the phone lookup and the
 * sensor and billing builders that use it, and the nested owner object is read after the top-level
 * owner keys so that it overrides them. Only JsonParseException is caught at the outer level, and
 * in that case the partly filled Vehicle is still returned.
 */
package ru.pelrano.NikaMonitoring.model.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import ru.pelrano.NikaMonitoring.controller.managers.ContactsManager;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.model.model_db.BillingService;
import ru.pelrano.NikaMonitoring.model.model_db.Sensor;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;

public class VehicleJsonAdapter implements JsonDeserializer<Vehicle> {

    @Override
    public Vehicle deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Vehicle vehicle = new Vehicle();
        try {
            JsonObject vehicleJson = json.getAsJsonObject();
            // A value of the wrong kind, such as a non-numeric id, makes the getAs call throw a
            // runtime exception that is not a JsonParseException, so the outer catch does not
            // handle it and it leaves deserialize.
            if (vehicleJson.has("id")) vehicle.id = vehicleJson.get("id").getAsInt();
            if (vehicleJson.has("name")) vehicle.name = vehicleJson.get("name").getAsString();
            if (vehicleJson.has("brand")) vehicle.brand = vehicleJson.get("brand").getAsString();
            if (vehicleJson.has("regNum")) vehicle.regNum = vehicleJson.get("regNum").getAsString();

            if (vehicleJson.has("iconUrl")) vehicle.iconUrl = vehicleJson.get("iconUrl").getAsString();

            // Dates go through the context so that whatever date handling the Gson instance was
            // configured with applies.
            if (vehicleJson.has("date"))
                vehicle.date = context.deserialize(vehicleJson.get("date"), Date.class);

            if (vehicleJson.has("posDate"))
                vehicle.posDate = context.deserialize(vehicleJson.get("posDate"), Date.class);

            if (vehicleJson.has("lat")) vehicle.lat = vehicleJson.get("lat").getAsDouble();
            if (vehicleJson.has("lng")) vehicle.lng = vehicleJson.get("lng").getAsDouble();
            if (vehicleJson.has("speed")) vehicle.speed = vehicleJson.get("speed").getAsInt();
            if (vehicleJson.has("course")) vehicle.course = vehicleJson.get("course").getAsInt();
            if (vehicleJson.has("radius")) vehicle.radius = vehicleJson.get("radius").getAsInt();
            if (vehicleJson.has("isFriendVehicle"))
                vehicle.isFriendVehicle = vehicleJson.get("isFriendVehicle").getAsBoolean();


            // When contacts permission is granted and the phone matches a device contact, the
            // contact's name replaces the server name, except for the vehicle whose id equals
            // Account.getVehicleId(). This relies on id having been read above; if the id key is
            // absent, the Vehicle's initial id is used in the comparison.
            if (vehicleJson.has("phone")) {
                vehicle.phone = vehicleJson.get("phone").getAsString();
                if (ContactsManager.getInstance().checkPermissionToContact())
                    if (ContactsManager.getInstance().hasContact(vehicle.phone) && Account.getVehicleId() != vehicle.id) {
                        DeviceContact contact = ContactsManager.getInstance().getContactByPhone(vehicle.phone);
                        if (contact != null) {
                            vehicle.name = contact.name;
                        }
                    }
            }

            if (vehicleJson.has("isOwnVehicle"))
                vehicle.isOwnVehicle = vehicleJson.get("isOwnVehicle").getAsBoolean();
            if (vehicleJson.has("isCurrentUser"))
                vehicle.isCurrentUser = vehicleJson.get("isCurrentUser").getAsBoolean();

            if (vehicleJson.has("onlineStatus"))
                vehicle.onlineStatus = context.deserialize(vehicleJson.get("onlineStatus"), Vehicle.OnlineStatus.class);

            if (vehicleJson.has("ownerId"))
                vehicle.ownerId = vehicleJson.get("ownerId").getAsInt();

            // The server's ctrlNum key is stored as deviceId.
            if (vehicleJson.has("ctrlNum"))
                vehicle.deviceId = vehicleJson.get("ctrlNum").getAsString();

            if (vehicleJson.has("address"))
                vehicle.address = vehicleJson.get("address").getAsString();

            if (vehicleJson.has("ownerName"))
                vehicle.ownerName = vehicleJson.get("ownerName").getAsString();

            if (vehicleJson.has("capabilities")) {
                // The anonymous TypeToken subclass keeps the generic map type at runtime, so Gson
                // builds Capability values rather than raw maps.
                Type type = new TypeToken<HashMap<String, Capability>>() {
                }.getType();
                vehicle.capabilities = context.deserialize(vehicleJson.get("capabilities"), type);
            }

            if (vehicleJson.has("commands")) {
                Type type = new TypeToken<List<Command>>() {
                }.getType();
                vehicle.commands = context.deserialize(vehicleJson.get("commands"), type);
            }

            if (vehicleJson.has("positionType")) {
                vehicle.positionType = vehicleJson.get("positionType").getAsString();
            }

            // Read after the top-level ownerId and ownerName, so the values here override them
            // when both forms are present.
            if (vehicleJson.has("owner")) {
                JsonObject owner = vehicleJson.get("owner").getAsJsonObject();
                if (owner.has("id")) vehicle.ownerId = owner.get("id").getAsInt();
                if (owner.has("name")) vehicle.ownerName = owner.get("name").getAsString();
                if (owner.has("phones")) {
                    JsonArray phones = owner.getAsJsonArray("phones");
                    // Takes only the first phone; an empty "phones" array leaves ownerPhone as is.
                    if (phones.size() > 0)
                        vehicle.ownerPhone = phones.get(0).getAsJsonObject().get("value").getAsString();
                }
            }

            if (vehicleJson.has("vehicleKind"))
                vehicle.vehicleKind = vehicleJson.get("vehicleKind").getAsString();

            if (vehicleJson.has("removable"))
                vehicle.removable = vehicleJson.get("removable").getAsBoolean();

            if (vehicleJson.has("online"))
                vehicle.online = vehicleJson.get("online").getAsBoolean();

            // Once both the top-level and the nested owner ids have been tried, a still-missing
            // owner becomes 0, so later code sees a number rather than null.
            if (vehicle.ownerId == null)
                vehicle.ownerId = 0;

            if (vehicleJson.has("sensors")) {
                JsonArray jsonArray = vehicleJson.get("sensors").getAsJsonArray();
                if ((jsonArray != null) && (jsonArray.size() > 0)) {
                    // A capacity of twice the element count keeps the map under the default 0.75
                    // load factor without resizing. For example, 5 sensors give a capacity of 10,
                    // which is rounded to 16 with a threshold of 12.
                    Map<String, Sensor> sensors = new HashMap<>(jsonArray.size()*2);
                    for (int i = 0; i < jsonArray.size(); i++) {
                        try {
                            // Each sensor is keyed by its number, so when two sensors share a
                            // number only the later one is kept. A sensor whose constructor throws
                            // JSONException is skipped, and an empty array leaves the Vehicle's
                            // sensors untouched.
                            Sensor sensor = new Sensor(vehicle.id, jsonArray.get(i).getAsJsonObject());
                            sensors.put(sensor.getNumber(), sensor);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    vehicle.setSensors(sensors);
                }
            }
            if (vehicleJson.has("billingServices")) {
                try {
                    JsonArray jsonArray = vehicleJson.get("billingServices").getAsJsonArray();
                    if ((jsonArray != null) && (jsonArray.size() > 0)) {
                        ArrayList<BillingService> billingServices = new ArrayList<>();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            try {
                                BillingService billingService = new BillingService(
                                        vehicle.id, jsonArray.get(i).getAsJsonObject()
                                );
                                billingServices.add(billingService);
                                // The same growing list is handed to the Vehicle after each
                                // successful add. If every element fails, setBillings is never
                                // called, and an empty array likewise leaves billings as they
                                // were.
                                vehicle.setBillings(billingServices);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (vehicleJson.has("rights")) {

                ArrayList<String> rights = new ArrayList<>();
                // The try wraps the whole loop, so a non-string element stops reading at that
                // point: with ["a", {}, "b"] only "a" is kept. An empty array, or a failure on the
                // first element, sets rights to null.
                try {
                    JsonArray jsonArray = vehicleJson.get("rights").getAsJsonArray();
                    if ((jsonArray != null) && (jsonArray.size() > 0)) {
                        for (int r = 0; r < jsonArray.size(); r++) {
                            rights.add(jsonArray.get(r).getAsString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (rights.size() > 0) {
                    vehicle.setRightsVehicle(rights);
                } else {
                    vehicle.setRightsVehicle(null);
                }
            }

            if (vehicleJson.has("pictures")) {
                // Unlike sensors, pictures and command types are replaced even when nothing valid
                // is found. A failing element is skipped on its own, and an empty result sets the
                // field to null.
                ArrayList<PicturePhotoVehicle> picturesPhoto = new ArrayList<>();
                JsonArray jsonArrayPictures = vehicleJson.get("pictures").getAsJsonArray();
                if ((jsonArrayPictures != null) && (jsonArrayPictures.size() > 0)) {
                    for (int p = 0; p < jsonArrayPictures.size(); p++) {
                        try {
                            PicturePhotoVehicle picture = new PicturePhotoVehicle(jsonArrayPictures.get(p).getAsJsonObject());
                            picturesPhoto.add(picture);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (picturesPhoto.size() > 0) {
                    vehicle.setPicturePhotoVehicle(picturesPhoto);
                } else {
                    vehicle.setPicturePhotoVehicle(null);
                }
            }


            if (vehicleJson.has("commandTypes")) {
                ArrayList<Command.Type> types = new ArrayList<>();
                // Each command type is built separately, so one malformed entry is skipped while
                // the rest are kept.
                JsonArray jsonCommandTypes = vehicleJson.get("commandTypes").getAsJsonArray();
                if ((jsonCommandTypes != null) && (jsonCommandTypes.size() > 0)) {
                    for (int ct = 0; ct < jsonCommandTypes.size(); ct++) {
                        try {
                            Command.Type commandType = new Command.Type(jsonCommandTypes.get(ct).getAsJsonObject());
                            types.add(commandType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (types.size() > 0) {
                    vehicle.setCommandTypes(types);
                } else {
                    vehicle.setCommandTypes(null);
                }
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        }

        return vehicle;
    }
}
