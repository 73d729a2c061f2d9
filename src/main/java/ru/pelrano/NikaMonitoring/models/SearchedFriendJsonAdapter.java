/*
 * Builds a SearchedFriend from a JSON object for Gson, copying each known field only when its key
 * is present, so absent keys leave the field null. The email and phone arrays of objects are
 * flattened into lists of their string values.
 */
package ru.pelrano.NikaMonitoring.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SearchedFriendJsonAdapter implements JsonDeserializer<SearchedFriend> {

	@Override
	public SearchedFriend deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		SearchedFriend friend = new SearchedFriend();
		JsonObject object = json.getAsJsonObject();
		// Each has check tests only presence; a present key holding JSON null or a value of the
		// wrong type makes the getAs call throw.
		if (object.has("name"))
			friend.name = object.get("name").getAsString();
		if (object.has("login"))
			friend.login = object.get("login").getAsString();
		if (object.has("id"))
			friend.id = object.get("id").getAsInt();
		if (object.has("isFriend"))
			friend.isFriend = object.get("isFriend").getAsBoolean();
		// A present "emails" key always yields a list, empty for an empty array; elements without
		// a "value" key are skipped, so [{"value":"a"},{}] gives [a].
		if (object.has("emails")) {
			friend.emails = new ArrayList<String>();
			JsonArray jsonArray = object.getAsJsonArray("emails");
			for (JsonElement elem: jsonArray) {
				// Every array element must be an object; a bare string element makes
				// getAsJsonObject throw.
				JsonObject obj = elem.getAsJsonObject();
				if (obj.has("value")) {
					friend.emails.add(obj.get("value").getAsString());
				}
			}
		}
		if (object.has("phones")) {
			friend.phones = new ArrayList<String>();
			JsonArray jsonArray = object.getAsJsonArray("phones");
			for (JsonElement elem: jsonArray) {
				JsonObject obj = elem.getAsJsonObject();
				if (obj.has("value")) {
					friend.phones.add(obj.get("value").getAsString());
				}
			}
		}
		return friend;
	}

}
