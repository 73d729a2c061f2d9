/*
 * Immutable holder for one phone-book entry: the constructor sets id, name, phone and thumbnail
 * URI once, and the final fields cannot change afterwards.
 */
package ru.pelrano.NikaMonitoring.model.models;

/** Контакт из списка контактов телефона с телефоном {@link #phone} */
public class DeviceContact {
    public final String id;
    public final String name;
    public final String phone;
    /** URI строка превью контакта */
    public final String photoThumbnailUri;

    public DeviceContact(String id, String name, String phone, String photoThumbnailUri) {
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.photoThumbnailUri = photoThumbnailUri;
    }
}
