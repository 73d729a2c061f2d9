package ru.pelrano.NikaMonitoring.controller.managers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.controller.util.Utils;
import ru.pelrano.NikaMonitoring.model.models.DeviceContact;

/**
 * Телефонная книга устройства: телефоны контактов с именем и превью фото.
 * Контакты хранятся по очищенному номеру ({@link Utils#getCleanedPhoneNumber(String)}), поэтому
 * номер находится, как бы он ни был записан ("+7 (912) 345-67-89", "89123456789", "9123456789").
 */
public class ContactsManager {

    private static final String TAG = "ContactsManager";

    private static ContactsManager mInstance;

    private static final Object lock = new Object();

    /** Контакты по очищенному номеру телефона; null, пока книга не прочитана */
    private volatile Map<String, DeviceContact> mContacts;

    private ContactsManager() {
    }

    public static ContactsManager getInstance() {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new ContactsManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * @return true, если приложению разрешено читать контакты (READ_CONTACTS)
     */
    public boolean checkPermissionToContact() {
        return ContextCompat.checkSelfPermission(NikaApplication.getInstance(),
                android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Перечитать телефоны контактов устройства.
     */
    public void updateContactsData(Context context) {
        if (context == null || !checkPermissionToContact()) {
            return;
        }
        final Map<String, DeviceContact> contacts = new LinkedHashMap<>();
        final String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    final String phone = cursor.getString(2);
                    if (phone == null) {
                        continue;
                    }
                    final String key = Utils.getCleanedPhoneNumber(phone);
                    if (key.length() == 0 || contacts.containsKey(key)) {
                        continue;
                    }
                    final String name = cursor.getString(1);
                    contacts.put(key, new DeviceContact(cursor.getString(0), name != null ? name : phone,
                            phone, cursor.getString(3)));
                }
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "updateContactsData", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        mContacts = contacts;
    }

    /**
     * @return контакты по очищенному номеру; пустая карта без разрешения на контакты
     */
    public Map<String, DeviceContact> getContactsData() {
        // The book is read on first use when the permission came after the start of the app.
        if (mContacts == null && checkPermissionToContact()) {
            updateContactsData(NikaApplication.getInstance());
        }
        final Map<String, DeviceContact> contacts = mContacts;
        return contacts != null ? contacts : Collections.<String, DeviceContact>emptyMap();
    }

    /**
     * @return контакт с этим номером или null
     */
    public DeviceContact getContactByPhone(String phone) {
        if (phone == null) {
            return null;
        }
        return getContactsData().get(Utils.getCleanedPhoneNumber(phone));
    }

    public boolean hasContact(String phone) {
        return getContactByPhone(phone) != null;
    }
}
