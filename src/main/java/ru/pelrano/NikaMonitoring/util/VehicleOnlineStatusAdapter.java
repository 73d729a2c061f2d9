/*
 * Gson adapter that writes a vehicle's online status as a JSON string and reads it back by enum
 * constant name. Deserializing accepts only primitive JSON values. An unknown name becomes a
 * JsonParseException that carries the original error.
 */
package ru.pelrano.NikaMonitoring.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import ru.pelrano.NikaMonitoring.models.Vehicle;

public class VehicleOnlineStatusAdapter implements JsonSerializer<Vehicle.OnlineStatus>, JsonDeserializer<Vehicle.OnlineStatus> {

    @Override
    public Vehicle.OnlineStatus deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext)
            throws JsonParseException {

        // Numbers and booleans are primitives too, so 1 is read as "1" and then fails the name
        // lookup.
        if (!(jsonElement instanceof JsonPrimitive)) {
            throw new JsonParseException("The value should be a string value");
        }
        String value = jsonElement.getAsString();
        Vehicle.OnlineStatus status;
        try {
            // valueOf is case-sensitive and needs the exact constant name.
            status = Vehicle.OnlineStatus.valueOf(value);
        } catch (IllegalArgumentException e) {
            throw new JsonParseException("Unknown online status: " + value, e);
        }
        return status;
    }

    @Override
    public JsonElement serialize(Vehicle.OnlineStatus onlineStatus, Type type, JsonSerializationContext jsonSerializationContext) {
        // The round trip holds only while toString returns the constant's name, since deserialize
        // looks values up with valueOf.
        return new JsonPrimitive(onlineStatus.toString());
    }
}
