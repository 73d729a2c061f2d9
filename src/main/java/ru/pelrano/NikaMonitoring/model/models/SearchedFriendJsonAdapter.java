/*
 * Gson deserializer that builds a SearchedFriend key by key, copying only keys present in the
 * object, so absent keys leave fields null. Emails and phones arrive as arrays of objects, and
 * each object contributes its "value" string.
 */
package ru.pelrano.NikaMonitoring.model.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Adapter to parse {@link SearchedFriend}
 */
public class SearchedFriendJsonAdapter implements JsonDeserializer<SearchedFriend> {
    @Override
    public SearchedFriend deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        SearchedFriend result = new SearchedFriend();
        JsonObject object = json.getAsJsonObject();
        if (object.has("name"))
            result.name = object.get("name").getAsString();
        if (object.has("login"))
            result.login = object.get("login").getAsString();
        if (object.has("id"))
            result.id = object.get("id").getAsInt();
        if (object.has("isFriend"))
            result.isFriend = object.get("isFriend").getAsBoolean();
        // The list is created whenever the key exists. An empty array therefore yields an empty
        // list, while an absent key leaves the field null.
        if (object.has("emails")) {
            result.emails = new ArrayList<String>();
            for(JsonElement elm : object.getAsJsonArray("emails")){
                // Every array element must be an object, because a bare string element makes
                // getAsJsonObject throw. Objects without "value" are skipped.
                JsonObject obj = elm.getAsJsonObject();
                if (obj.has("value"))
                    result.emails.add(obj.get("value").getAsString());
            }
        }
        if (object.has("phones")) {
            result.phones = new ArrayList<String>();
            for(JsonElement elm : object.getAsJsonArray("phones")){
                JsonObject obj = elm.getAsJsonObject();
                if (obj.has("value"))
                    result.phones.add(obj.get("value").getAsString());
            }
        }
        return result;
    }
}
