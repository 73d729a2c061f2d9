/*
 * Converts Date values to and from JSON strings for Gson, writing them with DateParser.getIsoDate
 * and reading them with DateParser.parse.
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
import java.sql.Timestamp;
import java.util.Date;

public class ISODateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

  @Override
  public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
    String dateFormatAsString = DateParser.getIsoDate(src);
    return new JsonPrimitive(dateFormatAsString);
  }

  @Override
  public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    // Only a primitive such as a string is accepted; objects and arrays are rejected before
    // parsing.
    if (!(json instanceof JsonPrimitive)) {
      throw new JsonParseException("The date should be a string value");
    }

	Date date = null;
	try {
		date = DateParser.parse(json.getAsString());
	} catch (InvalidDateException e) {
		new JsonParseException(e);
	}
	// The result is a plain Date, or a Timestamp with the same milliseconds; any other target type
	// gets IllegalArgumentException.
	if (typeOfT == Date.class) {
      return date;
    } else if (typeOfT == Timestamp.class) {
      return new Timestamp(date.getTime());
    } else {
      throw new IllegalArgumentException(getClass() + " cannot deserialize to " + typeOfT);
    }
  }
}
