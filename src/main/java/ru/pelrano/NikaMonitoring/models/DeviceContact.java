/*
 * Immutable record of one contact, holding its id, name, phone number and thumbnail URI as
 * strings, all fixed at construction.
 */
package ru.pelrano.NikaMonitoring.models;

public class DeviceContact {
    public final String id;
    public final String name;
    public final String phone;
    public final String photoThumbnailUri;

    public DeviceContact(String _id, String _name, String _phone, String _photoThumbnailUri) {
        id = _id;
        name = _name;
        phone = _phone;
        photoThumbnailUri = _photoThumbnailUri;
    }
}
