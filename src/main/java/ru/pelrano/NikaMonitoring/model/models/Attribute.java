/*
 * Parcelable, cloneable model of one named vehicle attribute: the vehicle id, a name, a value, an
 * editable flag and a type string. It also holds a display name and a display value. Only the
 * first five fields travel through a Parcel. writeToParcel and the Parcel constructor must use the
 * same order: vehicleId, name, value, editable, type. The display name and value are not
 * parcelled, so an instance rebuilt from a Parcel has them null.
 */
package ru.pelrano.NikaMonitoring.model.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Attribute implements Cloneable, Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel wrote them. The boolean comes back from
     * a single byte, where any non-zero value means true.
     */
    protected Attribute(Parcel in) {
        vehicleId = in.readInt();
        name = in.readString();
        value = in.readString();
        editable = in.readByte() != 0;
        type = in.readString();
    }

    /**
     * Required by Parcelable so the platform can recreate single instances and arrays of them from
     * a Parcel.
     */
    public static final Creator<Attribute> CREATOR = new Creator<Attribute>() {
        @Override
        public Attribute createFromParcel(Parcel in) {
            return new Attribute(in);
        }

        @Override
        public Attribute[] newArray(int size) {
            return new Attribute[size];
        }
    };

    public int getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    /**
     * Kinds of attribute. Nothing in this class ties them to the type string field.
     */
    public enum AttributeType {
        Name,
        DeviceId,
        TrackerType,
        Phone,
        Password
    }

    /**
     * A new Attribute starts with -1 as vehicle id, empty strings and editable false, so these
     * five fields are non-null until a setter or Parcel read puts null in.
     */
    private int vehicleId = -1;
    private String name = "";
    private String value = "";
    private boolean editable = false;
    private String type = "";

    private String userFriendlyName;
    private String userFriendlyValue;


    public Attribute() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEditable() {
        return editable;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUserFriendlyName() {
        return userFriendlyName;
    }

    public void setUserFriendlyName(String userFriendlyName) {
        this.userFriendlyName = userFriendlyName;
    }

    public String getUserFriendlyValue() {
        return userFriendlyValue;
    }

    public void setUserFriendlyValue(String userFriendlyValue) {
        this.userFriendlyValue = userFriendlyValue;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(vehicleId);
        dest.writeString(name);
        dest.writeString(value);
        // Stored as one byte, 1 for true and 0 for false, matching the read in the Parcel
        // constructor.
        dest.writeByte((byte) (editable ? 1 : 0));
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Attribute{" +
                "vehicleId=" + vehicleId +
                ", name='" + name + '\'' +
                ", value='" + value + '\'' +
                ", editable=" + editable +
                ", type='" + type + '\'' +
                ", userFriendlyName='" + userFriendlyName + '\'' +
                ", userFriendlyValue='" + userFriendlyValue + '\'' +
                '}';
    }

    @Override
    public Attribute clone() throws CloneNotSupportedException {
        Attribute attr = (Attribute) super.clone();
        attr.vehicleId = this.vehicleId;
        attr.name = this.name;
        attr.value = this.value;
        attr.editable = this.editable;
        attr.type = this.type;
        attr.userFriendlyName = this.userFriendlyName;
        attr.userFriendlyValue = this.userFriendlyValue;

        return attr;
    }
}
