package ru.pelrano.NikaMonitoring.appview.view_draw_custom;

import ru.pelrano.NikaMonitoring.model.model_db.Geozone;

/**
 * One row of the geozone checkbox list: the geozone and whether it is chosen.
 */
public class GeozoneActivityListViewItem {

    private boolean checked = false;

    private Geozone geozone;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Geozone getGeozone() {
        return geozone;
    }

    public void setItemGeozone(Geozone geozone) {
        this.geozone = geozone;
    }

    /**
     * The text of the row: the geozone's name.
     */
    public String getItemText() {
        return geozone.getName();
    }
}
