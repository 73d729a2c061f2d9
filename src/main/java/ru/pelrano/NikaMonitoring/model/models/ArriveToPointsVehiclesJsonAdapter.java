/*
 * Builds ArriveToPointsVehicles from JSON by hand for Gson, which calls deserialize once this
 * adapter is registered for that type. Each key is read only when present, so missing keys leave
 * the model's defaults. Those defaults are null for the point, the address and the coordinates, 0
 * for ids, distances and times, and an empty list when arrivalTimes is absent. A key present with
 * the wrong JSON shape makes the getAs calls throw, and the whole deserialization stops.
 */
package ru.pelrano.NikaMonitoring.model.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ArriveToPointsVehiclesJsonAdapter implements JsonDeserializer<ArriveToPointsVehicles> {

    public ArriveToPointsVehiclesJsonAdapter() {
    }

    @Override
    public ArriveToPointsVehicles deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ArriveToPointsVehicles object = new ArriveToPointsVehicles();

        // Assumes the top-level element is an object. An array or a primitive throws here before
        // any field is read.
        JsonObject jsonObject = json.getAsJsonObject();

        if (jsonObject.has("pointLatLng")) {
            JsonObject jsonPointLatLng = jsonObject.get("pointLatLng").getAsJsonObject();

            ArriveToPointsVehicles.PointLatLng pointLatLng = new ArriveToPointsVehicles.PointLatLng();

            if (jsonPointLatLng.has("lat")) {
                pointLatLng.setLat(jsonPointLatLng.get("lat").getAsDouble());
            }
            if (jsonPointLatLng.has("lng")) {
                pointLatLng.setLng(jsonPointLatLng.get("lng").getAsDouble());
            }
            object.setPointLatLng(pointLatLng);
        }
        if (jsonObject.has("pointAddress")) {
            object.setPointAddress(jsonObject.get("pointAddress").getAsString());
        }
        // The JSON key is arrivalTimes, plural, while the model field is arrivalTime. Entries are
        // appended in array order to the live list from getArrivalTimes().
        if (jsonObject.has("arrivalTimes")) {
            JsonArray jsonArrivalTime = jsonObject.get("arrivalTimes").getAsJsonArray();

            for (int i = 0; i < jsonArrivalTime.size(); i++) {
                ArriveToPointsVehicles.ArrivalTime arrivalTime = new ArriveToPointsVehicles.ArrivalTime();
                // Each array element must itself be a JSON object.
                JsonObject zapros = jsonArrivalTime.get(i).getAsJsonObject();

                if (zapros.has("objectId")) {
                    arrivalTime.setObjectId(zapros.get("objectId").getAsInt());
            }
                // An object's position comes from objectLatLng and is stored in the same
                // PointLatLng type as the target point, with the same per-coordinate presence
                // checks.
                if (zapros.has("objectLatLng")) {
                    JsonObject jsonPointLatLng = zapros.get("objectLatLng").getAsJsonObject();

                    ArriveToPointsVehicles.PointLatLng pointLatLng = new ArriveToPointsVehicles.PointLatLng();

                    if (jsonPointLatLng.has("lat")) {
                        pointLatLng.setLat(jsonPointLatLng.get("lat").getAsDouble());
                    }
                    if (jsonPointLatLng.has("lng")) {
                        pointLatLng.setLng(jsonPointLatLng.get("lng").getAsDouble());
                    }
                    arrivalTime.setPointLatLng(pointLatLng);
                }
                if (zapros.has("objectAddress")) {
                    arrivalTime.setObjectAddress(zapros.get("objectAddress").getAsString());
                }
                // The JSON spells distanceInMeters, and the value is stored in the field
                // distaseInMeters, which ArrivalTime.compareTo sorts on.
                if (zapros.has("distanceInMeters")) {
                    arrivalTime.setDistaseInMeters(zapros.get("distanceInMeters").getAsInt());
                }
                if (zapros.has("estimatedArrivalTimeInSeconds")) {
                    // Both time estimates are read as int and widened to the long fields.
                    arrivalTime.setEstimatedArrivalTimeInSeconds(zapros.get("estimatedArrivalTimeInSeconds").getAsInt());
                }
                if (zapros.has("estimatedArrivalTimeInSecondsWithTraffic")) {
                    arrivalTime.setEstimatedArrivalTimeInSecondsWithTraffic(zapros.get("estimatedArrivalTimeInSecondsWithTraffic").getAsInt());
                }
                object.getArrivalTimes().add(arrivalTime);
            }
        }
        return object;
    }
}
