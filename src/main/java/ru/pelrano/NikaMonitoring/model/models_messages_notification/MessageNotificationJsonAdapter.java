/*
 * Gson deserializer that turns a paged notification response into a MessagesNotificationAnswer.
 * Each object in the items array is passed with its template name to NotificationFactory, and the
 * pagination object is copied key by key into a new Pagination. Both top-level keys are optional,
 * and a missing one leaves that part of the answer null.
 */
package ru.pelrano.NikaMonitoring.model.models_messages_notification;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MessageNotificationJsonAdapter implements JsonDeserializer<MessagesNotificationAnswer> {

        @Override
        public MessagesNotificationAnswer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {



        MessagesNotificationAnswer messagesNotificationAnswer =new MessagesNotificationAnswer();

        ArrayList<ObjectNotification> list = new ArrayList<>();

        JsonObject rootJsonObject = json.getAsJsonObject();
        // Without items the list is never set, so getNotificationArrayList returns null. An empty
        // items array gives an empty list instead.
        if (rootJsonObject.has("items")) {

            JsonArray jsonArrayItems = rootJsonObject.get("items").getAsJsonArray();
            for (int i = 0; i < jsonArrayItems.size(); i++) {

                // Each element must be a JSON object, otherwise Gson throws and the whole response
                // fails to deserialize.
                JsonObject jsonObjectItem = jsonArrayItems.get(i).getAsJsonObject();

                ObjectNotification objectNotification = null;
                if (jsonObjectItem.has("template")) {
                    // The name is trimmed before matching, so " GenericNotification" still
                    // matches, though the chosen constructor stores the untrimmed template. An
                    // item with no template or an unknown one yields null and is skipped, so the
                    // list can be shorter than the array.
                    String template = jsonObjectItem.get("template").getAsString().trim();
                             objectNotification = NotificationFactory.createNotification(template,jsonObjectItem);

                }
                if (objectNotification != null) {
                    list.add(objectNotification);
                }
            }

            messagesNotificationAnswer.setNotificationArrayList(list);

        }

        if (rootJsonObject.has("pagination")) {

            JsonObject jsonObjectPagination= rootJsonObject.getAsJsonObject("pagination");
            Pagination pagination=new Pagination();
            // Each pagination key is optional, and a missing key keeps whatever value a new
            // Pagination starts with.
            if (jsonObjectPagination.has("page")) {
                pagination.setPage(jsonObjectPagination.get("page").getAsInt());
            }
            if (jsonObjectPagination.has("recordsPerPage")) {
                pagination.setRecordsPerPage(jsonObjectPagination.get("recordsPerPage").getAsInt());
            }
            if (jsonObjectPagination.has("totalPages")) {
                pagination.setTotalPages(jsonObjectPagination.get("totalPages").getAsInt());
            }
            if (jsonObjectPagination.has("totalRecords")) {
                pagination.setTotalRecords(jsonObjectPagination.get("totalRecords").getAsInt());
            }
            if (jsonObjectPagination.has("totalPageRecords")) {
                pagination.setTotalPageRecords(jsonObjectPagination.get("totalPageRecords").getAsInt());

            }
            messagesNotificationAnswer.setPagination(pagination);
        }


        return messagesNotificationAnswer;
    }
}
