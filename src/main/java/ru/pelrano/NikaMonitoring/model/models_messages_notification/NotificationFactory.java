/*
 * Chooses the notification subclass that parses a JSON item from the item's template name.
 */
package ru.pelrano.NikaMonitoring.model.models_messages_notification;

import com.google.gson.JsonObject;

public class NotificationFactory {
    // В это поле записываем созданный объект
    private static ObjectNotification objectNotification;

    // Создаем уведомление по имени шаблона
    public static ObjectNotification createNotification(String nameTemplate,JsonObject jsonObject) {

        // Matching is exact and case-sensitive, and nameTemplate must not be null.
        if (nameTemplate.equals("GenericNotification")) {
            objectNotification = new GenericObjectNotification(jsonObject);
            return objectNotification;
        }
        if (nameTemplate.equals("ObjectRightChange")) {
            objectNotification = new RightObjectChangeNotification(jsonObject);

            return objectNotification;
        }

        if (nameTemplate.equals("ProposeFriendship")) {
            objectNotification = new ProposeFrendshipNotification(jsonObject);

            return objectNotification;
        }

        return null; // Неизвестный шаблон

    }
}
