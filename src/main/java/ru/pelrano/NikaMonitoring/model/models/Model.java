/*
 * Contract for models that export their fields as an Android ContentValues map.
 */
package ru.pelrano.NikaMonitoring.model.models;

import android.content.ContentValues;

public interface Model {
    ContentValues getValues();
}
