/*
 * Gson type adapter that writes a vehicle online status as a bare JSON string and reads it back by
 * looking up the constant with that exact text.
 */
package ru.pelrano.NikaMonitoring.controller.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;

public class VehicleOnlineStatusAdapter  implements JsonSerializer<Vehicle.OnlineStatus>, JsonDeserializer<Vehicle.OnlineStatus>
{
    @Override
    public Vehicle.OnlineStatus deserialize(JsonElement json, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // Objects and arrays are rejected; a number or boolean passes this check and goes to the
        // lookup as its text.
        if (! (json instanceof JsonPrimitive)) {
            throw new JsonParseException("The value should be a string value");
        } else {
            return Vehicle.OnlineStatus.valueOf(json.getAsString());
        }
    }

    @Override
    public JsonElement serialize(Vehicle.OnlineStatus src, Type type, JsonSerializationContext jsonSerializationContext) {
        // A round trip works only while toString gives text that valueOf accepts.
        return new JsonPrimitive(src.toString());
    }
}
