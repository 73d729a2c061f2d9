package ru.pelrano.NikaMonitoring.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The rights list per vehicle; name is read from the JSON key "gNum".
 */
public class VehicleRights {
    public static final String RIGHT_VEHICLE_ACCESS = "VehicleAccess";
    public Integer id;
    transient public boolean isProcessing;
    @SerializedName("gNum")
    public String name;
    public List<VehicleRight> rights;

    /**
     * A right counts only when an entry has that name and allow is true; a null allow throws.
     */
    public boolean hasRight(String rightName) {
        for (VehicleRight right : this.rights) {
            if (right.allow.booleanValue() && rightName.equals(right.right)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Updates the first entry with this name, or appends a new entry, so names stay unique when
     * only this method adds them.
     */
    public void updateRight(String rightName, boolean allow) {
        for (VehicleRight right : this.rights) {
            if (rightName.equals(right.right)) {
                right.allow = Boolean.valueOf(allow);
                return;
            }
        }
        VehicleRight right2 = new VehicleRight();
        right2.right = rightName;
        right2.allow = Boolean.valueOf(allow);
        this.rights.add(right2);
    }
}
