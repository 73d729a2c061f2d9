/*
 * Contract for models that can be written as a ContentValues row.
 */
package ru.pelrano.NikaMonitoring.models;

import android.content.ContentValues;

public interface Model {
    ContentValues getValues();
}
