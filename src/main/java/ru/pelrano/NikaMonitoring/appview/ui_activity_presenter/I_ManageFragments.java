/*
 * Implemented by MainMapActivityV4, which reopens the map fragment with the given geozone's id.
 */
package ru.pelrano.NikaMonitoring.appview.ui_activity_presenter;

import ru.pelrano.NikaMonitoring.model.model_db.Geozone;

public interface I_ManageFragments {
    void showSelectedGeozone(Geozone geozoneSelected);

}
