/*
 * Gson-mapped model of one access entry: a user's id, name and login, a list of per-vehicle rights
 * and a list of phones. Each value is read from the JSON key named in its SerializedName
 * annotation. The nested static classes hold the per-vehicle entries and the phone entries. A
 * per-vehicle entry has an id, an isMLP flag and a list of named rights, each with an allow flag.
 * A phone entry has a value and a type. Gson builds the objects through the no-argument
 * constructors, so the JSON keys decide what is read, not the field names. The toString methods
 * nest, so printing the top object prints every right and phone.
 */
package ru.pelrano.NikaMonitoring.model.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AccessesVehicle {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("login")
    private String login;

    @SerializedName("vehicles")
    private List<AccessesVehicleRights> accessesVehicleRightses = new ArrayList<>();

    @SerializedName("phones")
    private List<PhoneVehicle> phoneVehicles = new ArrayList<>();

    public AccessesVehicle() {
    }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getLogin() { return login; }

    public void setLogin(String login) { this.login = login; }

    public List<AccessesVehicleRights> getAccessesVehicleRightses() { return accessesVehicleRightses; }

    /**
     * Takes an ArrayList, so a caller holding another List type must copy it first. The given list
     * replaces the current one rather than being merged into it.
     */
    public void setAccessesVehicleRightses(ArrayList<AccessesVehicleRights> accessesVehicleRightses) { this.accessesVehicleRightses = accessesVehicleRightses; }

    public List<PhoneVehicle> getPhoneVehicles() { return phoneVehicles; }

    public void setPhoneVehicles(ArrayList<PhoneVehicle> phoneVehicles) { this.phoneVehicles = phoneVehicles; }

    @Override
    public String toString() {
        return "AccessesVehicle{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", login='" + login + '\'' +
                ", accessesVehicleRightses=" + accessesVehicleRightses +
                ", phoneVehicles=" + phoneVehicles +
                '}';
    }

    /**
     * One vehicle inside the access entry: its id, the isMLP flag and the rights listed for it.
     */
    public static class AccessesVehicleRights {

        @SerializedName("isMLP")
        private boolean isMLP;

        @SerializedName("id")
        private int id;

        @SerializedName("rights")
        private List<VehicleRights> vehicleRightses = new ArrayList<>();

        public AccessesVehicleRights() {
        }

        public boolean isMLP() { return isMLP; }

        public void setMLP(boolean MLP) { isMLP = MLP; }

        public List<VehicleRights> getVehicleRightses() { return vehicleRightses; }

        public void setVehicleRightses(ArrayList<VehicleRights> vehicleRightses) { this.vehicleRightses = vehicleRightses; }

        public int getId() { return id; }

        public void setId(int id) { this.id = id; }

        @Override
        public String toString() {
            return "AccessesVehicleRights{" +
                    "isMLP=" + isMLP +
                    ", id=" + id +
                    ", vehicleRightses=" + vehicleRightses +
                    '}';
        }
    }

    /**
     * One named right, identified by right_id, with allow telling whether it is on for the
     * vehicle.
     */
    public static class VehicleRights {

        @SerializedName("right_id")
        private int right_id;

        @SerializedName("right")
        private String right;

        @SerializedName("allow")
        private boolean allow;


        public VehicleRights() {
        }

        public boolean isAllow() { return allow; }

        public void setAllow(boolean allow) { this.allow = allow; }

        public String getRight() { return right; }

        public void setRight(String right) { this.right = right; }

        public int getRight_id() { return right_id; }

        public void setRight_id(int right_id) { this.right_id = right_id; }

        @Override
        public String toString() {
            return "VehicleRights{" +
                    "right_id=" + right_id +
                    ", right='" + right + '\'' +
                    ", allow=" + allow +
                    '}';
        }
    }

    /**
     * A phone entry read from the phones array as a value string and a type string. toString
     * prints type before value, the reverse of the field order.
     */
    public static class PhoneVehicle{

        @SerializedName("value")
        private String value;

        @SerializedName("type")
        private String type;

        public PhoneVehicle() {
        }

        public String getType() { return type; }

        public void setType(String type) { this.type = type; }

        public String getValue() { return value; }

        public void setValue(String value) { this.value = value; }

        @Override
        public String toString() {
            return "PhoneVehicle{" +
                    "type='" + type + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }
    }
}
