/*
 * Declares what a host exposes to attribute-editing code: lookup and update of attributes by key,
 * the full attribute map, tracker types and the vehicle id, plus hooks for the title, an edit
 * fragment and the keyboard.
 */
package ru.pelrano.NikaMonitoring.appview.ui;

import java.util.ArrayList;
import java.util.Map;

import ru.pelrano.NikaMonitoring.model.models.Attribute;
import ru.pelrano.NikaMonitoring.model.models.TrackerType;

public interface AttributeHandlerListener {
    Attribute getAttribute(String key);

    ArrayList<TrackerType> getTrackerTypes();

    void setActionBarTitle(String title);

    void updateAttribute(String key, String value);

    int getVehicleId();

    void showEditFragment(String key, String value);

    void hideKeyboard();

    Map<String, Attribute> getAttributes();
}
