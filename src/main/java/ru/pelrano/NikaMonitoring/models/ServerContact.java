/*
 * Read-only holder for one server-side contact of a vehicle: its value, name and comment, and
 * flags saying whether it is confirmed, whether a confirmation code was sent, and whether it can
 * be removed or confirmed.
 */
package ru.pelrano.NikaMonitoring.models;

public class ServerContact {
	private int id;
	private String value;
	private String name;
	private String comment;
	private boolean isConfirmed;
	private boolean isConfirmationCodeSent;
	private boolean isRemovable;
	private boolean isConfirmable;
	
	/**
	 * Builds the cache key /v/{vehicleId}/server_contacts on the same pattern as the sensor list
	 * key, so vehicle 12 gives /v/12/server_contacts.
	 */
	public static String getServerContactsCacheId(int vehicleId) {
		return "/v/" + vehicleId + "/server_contacts";
	}
	
	public int getId() {
		return id;
	}
	public String getValue() {
		return value;
	}
	public String getName() {
		return name;
	}
	public String getComment() {
		return comment;
	}
	public boolean isConfirmed() {
		return isConfirmed;
	}
	public boolean isConfirmationCodeSent() {
		return isConfirmationCodeSent;
	}
	public boolean isRemovable() {
		return isRemovable;
	}
	public boolean isConfirmable() {
		return isConfirmable;
	}
	@Override
	public String toString() {
		return "ServerContact{id=" + id + ", value='" + value + "', name='"
				+ name + "', comment='" + comment + "', isConfirmed="
				+ isConfirmed + ", isConfirmationCodeSent="
				+ isConfirmationCodeSent + ", isRemovable=" + isRemovable
				+ ", isConfirmable=" + isConfirmable + "}";
	}
	
	

}
