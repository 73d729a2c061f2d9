/*
 * Gson deserializer that turns the server's friend list into Friend objects. It accepts either an
 * object holding "friends" and "operators" arrays or a bare array of friend objects. deserialize
 * picks the path from the root's shape. Both paths build one Friend per element and pass it to
 * fillFriend, which copies the name, login, id and contact lists. Only the object form sets the
 * friend's type.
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
import java.util.List;

public class FriendListJsonAdapter implements JsonDeserializer<List<Friend>> {

    @Override
    public List<Friend> deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // JSON может распарситься по разному, в зависимости от того, как он приходит с сервера
        // Если пришел объект вида {"friends":[...],"operators":[...]}
        // То он будет распарсен как JsonObject
        // Если пришел массив вида [{"id":...,"name":...,"login":...,"emails":[...],"phones":[...]}]
        // То он будет распарсен как JsonArray

        return jsonElement.isJsonObject() ? parseAsJsonObject(jsonElement) : parseAsJsonArray(jsonElement);
    }

    /**
     * Sections are walked in a fixed order, so every entry of "friends" comes before any entry of
     * "operators". The section's index becomes the type: an element of "friends" gets type 0, one
     * of "operators" gets 1. A missing section is skipped, and any other key in the object is
     * ignored.
     */
    private List<Friend> parseAsJsonObject(JsonElement jsonElement) {
        List<Friend> result = new ArrayList<>();

        JsonObject jsonObject = jsonElement.getAsJsonObject();

        // Пробегаем секции friends и operators, индекс секции становится типом друга
        String[] friendTypes = new String[] {"friends", "operators"};
        for (int i=0; i<friendTypes.length; i++) {
            if (jsonObject.has(friendTypes[i])) {

                // Получаем массив друзей
                JsonArray jsonArray = jsonObject.get(friendTypes[i]).getAsJsonArray();

                for (JsonElement element : jsonArray) {
                    JsonObject jsonFriend = element.getAsJsonObject();

                    Friend friend = new Friend();
                    fillFriend(jsonFriend, friend);
                    // Set after fillFriend, which never touches type, so the section index is what
                    // remains.
                    friend.type = i;

                    result.add(friend);
                }
            }
        }

        return result;
    }

    /**
     * No type is assigned here, so friends parsed from a bare array keep whatever type Friend
     * starts with. Every element must be a JSON object, or getAsJsonObject throws.
     */
    private List<Friend> parseAsJsonArray(JsonElement jsonElement) {
        List<Friend> result = new ArrayList<>();

        JsonArray arr = jsonElement.getAsJsonArray();
        for (JsonElement element : arr) {
            JsonObject jsonFriend = element.getAsJsonObject();

            Friend friend = new Friend();
            fillFriend(jsonFriend, friend);
            result.add(friend);
        }

        return result;
    }

    /**
     * Name and login are optional and stay unset when absent. The id has no has() check, so every
     * friend object must carry it.
     */
    private void fillFriend(JsonObject jsonObject, Friend friend) {
        // Заполняем имя
        if (jsonObject.has("name")) {
            friend.name = jsonObject.get("name").getAsString();
        }
        // Заполняем логин
        if (jsonObject.has("login")) {
            friend.login = jsonObject.get("login").getAsString();
        }

        // Заполняем id
        friend.id = jsonObject.get("id").getAsInt();

        if (jsonObject.has("emails")) {
            // Заполняем emails
            if(jsonObject.getAsJsonArray("emails").size() != 0) {
                friend.emails = new ArrayList<>();
                for (JsonElement element : jsonObject.getAsJsonArray("emails")) {
                    JsonObject arrayObject = element.getAsJsonObject();
                    if (arrayObject.has("value")) {
                        FriendsContactData friendsContactData = new FriendsContactData();
                        friendsContactData.setOperatorId(friend.id);
                        friendsContactData.setType(FriendsContactData.TYPE_EMAIL);
                        friendsContactData.setValue(arrayObject.get("value").getAsString());
                        friend.emails.add(friendsContactData);
                    }
                }
            }
        }

        // Same rules as for emails, but entries are tagged TYPE_PHONE and go into friend.phones.
        if (jsonObject.has("phones")) {
            // Заполняем телефоны
            if(jsonObject.getAsJsonArray("phones").size() != 0) {
                friend.phones = new ArrayList<>();
                for (JsonElement element : jsonObject.getAsJsonArray("phones")) {
                    JsonObject arrayObject = element.getAsJsonObject();
                    if (arrayObject.has("value")) {
                        FriendsContactData friendsContactData = new FriendsContactData();
                        friendsContactData.setOperatorId(friend.id);
                        friendsContactData.setType(FriendsContactData.TYPE_PHONE);
                        friendsContactData.setValue(arrayObject.get("value").getAsString());
                        friend.phones.add(friendsContactData);

                    }
                }
            }
        }
    }
}
