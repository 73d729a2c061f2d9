/*
 * Holds a vehicle's list of named rights as read by Gson, with the JSON key gNum filling name, and
 * answers or edits those rights by right name. Both methods require rights to be non-null.
 */
package ru.pelrano.NikaMonitoring.model.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VehicleRights {
    public static final String RIGHT_VEHICLE_ACCESS = "VehicleAccess";

    public Integer id;
    @SerializedName("gNum")
    public String name;
    public List<VehicleRight> rights;
    /**
     * Being transient keeps Gson from reading or writing this flag.
     */
    public transient boolean isProcessing;

    public boolean hasRight(String rightName) {
        for (VehicleRight right : rights) {
            // An entry with a null allow counts as not allowed.
            if (Boolean.TRUE.equals(right.allow) && rightName.equals(right.right)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the first entry with this name, or appends a new entry if none matches.
     */
    public void updateRight(String rightName, boolean allow) {
        for (VehicleRight right : rights) {
            if (rightName.equals(right.right)) {
                right.allow = allow;
                return;
            }
        }
        VehicleRight right = new VehicleRight();
        right.right = rightName;
        right.allow = allow;
        rights.add(right);
    }
}
