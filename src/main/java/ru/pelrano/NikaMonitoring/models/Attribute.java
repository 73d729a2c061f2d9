/*
 * Holds one named attribute of a vehicle, with its value, type and an editable flag, plus
 * display-only name and value strings. It can be passed between Android components as a
 * Parcelable. Only the vehicle id, name, value, editable flag and type travel in the Parcel, so
 * the two display strings come back null. Cloning gives a shallow copy that shares the same string
 * objects.
 */
package ru.pelrano.NikaMonitoring.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Attribute implements Cloneable, Parcelable {
  /**
   * Defaults of -1 and empty strings mean a default-constructed attribute starts with no null
   * name, value or type.
   */
  private int vehicleId = -1;
  private String name = "";
  private String value = "";
  private boolean editable = false;
  private String type = "";
  

  /**
   * These are not written to the Parcel, so they stay null on any copy rebuilt through CREATOR.
   */
  private String userFriendlyName;
  private String userFriendlyValue;

  public Attribute() {
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; changing one side without the
   * other misaligns every later field.
   */
  protected Attribute(Parcel in) {
    vehicleId = in.readInt();
    name = in.readString();
    value = in.readString();
    // The boolean travels as one byte, written as 1 or 0, and any non-zero byte reads back as
    // true.
    editable = in.readByte() != 0;
    type = in.readString();
  }

  public int getVehicleId() {
    return vehicleId;
  }

  public void setVehicleId(int _vehicleId) {
    vehicleId = _vehicleId;
  }

  public String getName() {
    return name;
  }

  public void setName(String _name) {
    name = _name;
  }

  public boolean isEditable() { return editable; }

  public String getType() {
    return type;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String _value) {
    value = _value;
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
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(vehicleId);
    dest.writeString(name);
    dest.writeString(value);
    dest.writeByte((byte) (editable ? 1 : 0));
    dest.writeString(type);
  }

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
        // Produces a shallow copy: the new object refers to the same String instances as this one.
        Attribute o = (Attribute) super.clone();
        o.vehicleId = vehicleId;
        o.name = name;
        o.value = value;
        o.editable = editable;
        o.type = type;
        o.userFriendlyName = userFriendlyName;
        o.userFriendlyValue = userFriendlyValue;
        return o;
    }

    public enum AttributeType {
    Name,
    DeviceId,
    TrackerType,
    Phone,
    Password
  }
}
