/*
 * Gson deserializer that turns a JSON response into one flat list of Friend objects. The root
 * element picks the path: an object is read through its "friends" and "operators" arrays, and
 * anything else is read as a bare array of friend objects. Both paths share fillFriend, which
 * copies name, login and id and builds the email and phone contact lists tied to the friend's id.
 * Only the object path sets Friend.type.
 */
package ru.pelrano.NikaMonitoring.model.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import ru.pelrano.NikaMonitoring.model.model_db.Friend;
import ru.pelrano.NikaMonitoring.model.model_db.FriendsContactData;

/** Заполняет объекты {@link Friend} в списке по данным JSON */
public class FriendListJsonAdapter implements JsonDeserializer<List<Friend>> {

    @Override
    public List<Friend> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        List<Friend> friendList;
        // Any root that is not an object, including a JSON null or a primitive, goes to the array
        // path, where getAsJsonArray throws IllegalStateException.
        if (json.isJsonObject()) {
            friendList = parseAsJsonObject(json);
        } else {
            friendList = parseAsJsonArray(json);
        }
        return friendList;
    }

    /** Парсинг как JsonObject */
    private List<Friend> parseAsJsonObject(JsonElement json) {
        List<Friend> friendList = new ArrayList<>();
        JsonObject jsonObject = json.getAsJsonObject();
        // The key order decides the type, so reordering or inserting keys changes the type stored
        // for existing data.
        String[] paramNames = {"friends", "operators"};
        for (int i = 0; i < paramNames.length; i++) {
            // A missing key is skipped, so an empty root object yields an empty list.
            if (jsonObject.has(paramNames[i])) {
                // If the key is present but not an array, for example null, getAsJsonArray throws.
                JsonArray jsonElements = jsonObject.get(paramNames[i]).getAsJsonArray();
                for (JsonElement element : jsonElements) {
                    JsonObject friendJsonObject = element.getAsJsonObject();
                    Friend friend = new Friend();
                    fillFriend(friendJsonObject, friend);
                    // тип равен индексу ключа: 0 - friends, 1 - operators
                    friend.type = i;
                    friendList.add(friend);
                }
            }
        }
        return friendList;
    }

    /** Парсинг как JsonArray */
    private List<Friend> parseAsJsonArray(JsonElement json) {
        List<Friend> friendList = new ArrayList<>();
        JsonArray jsonArray = json.getAsJsonArray();
        for (JsonElement element : jsonArray) {
            JsonObject object = element.getAsJsonObject();
            // Friends read from a bare array leave type untouched, because only the object path
            // assigns it.
            Friend friend = new Friend();
            fillFriend(object, friend);
            friendList.add(friend);
        }
        return friendList;
    }


    /** Заполение объекта {@link Friend} из данных JSON */
    private void fillFriend(JsonObject jsonObject, Friend friend) {
        // name and login are optional; when they are absent, the fields keep the values Friend
        // already had.
        String keyName = "name";
        if (jsonObject.has(keyName)) {
            JsonElement element = jsonObject.get(keyName);
            friend.name = element.getAsString();
        }
        String keyLogin = "login";
        if (jsonObject.has(keyLogin)) {
            JsonElement element = jsonObject.get(keyLogin);
            friend.login = element.getAsString();
        }

        // id is required: without it, get returns null and the call throws NullPointerException.
        // It must be set before the contact lists below, because each contact copies it as its
        // operator id.
        friend.id = jsonObject.get("id").getAsInt();

        String keyEmails = "emails";
        // The list is created only when the array exists and is non-empty, so a friend with no
        // emails leaves emails untouched rather than getting an empty list.
        if (jsonObject.has(keyEmails) &&
                jsonObject.getAsJsonArray(keyEmails).size() != 0) {
            friend.emails = new ArrayList<FriendsContactData>();
            JsonArray jsonArray = jsonObject.getAsJsonArray(keyEmails);
            for (JsonElement element : jsonArray) {
                JsonObject object = element.getAsJsonObject();
                String key = "value";
                // Entries without a "value" key are skipped, so an array made only of such entries
                // leaves an empty, non-null list.
                if (object.has(key)) {
                    FriendsContactData contactData = new FriendsContactData();
                    contactData.setOperatorId(friend.id);
                    // The JSON key itself, "emails", becomes the contact type, so every record
                    // carries the name of its source array.
                    contactData.setType(keyEmails);
                    contactData.setValue(object.get(key).getAsString());
                    friend.emails.add(contactData);
                }
            }
        }

        String keyPhones = "phones";
        // Same rules as for emails, with the type stored as "phones".
        if (jsonObject.has(keyPhones) &&
                jsonObject.getAsJsonArray(keyPhones).size() != 0) {
            friend.phones = new ArrayList<FriendsContactData>();
            JsonArray jsonArray = jsonObject.getAsJsonArray(keyPhones);
            for (JsonElement element : jsonArray) {
                JsonObject object = element.getAsJsonObject();
                String key = "value";
                if (object.has(key)) {
                    FriendsContactData contactData = new FriendsContactData();
                    contactData.setOperatorId(friend.id);
                    contactData.setType(keyPhones);
                    contactData.setValue(object.get(key).getAsString());
                    friend.phones.add(contactData);
                }
            }
        }
    }
}
