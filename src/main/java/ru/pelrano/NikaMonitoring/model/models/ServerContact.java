/*
 * Read-only view of one contact entry: its id, value, display name and comment. Four flags give
 * its confirmation state and whether it may be removed or confirmed, and toString prints every
 * field for logging.
 */
package ru.pelrano.NikaMonitoring.model.models;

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
     * For account 7 the key is "/v/7/server_contacts". The "/v/" prefix matches SensorInfo's
     * vehicle key, so only the suffix keeps an account and a vehicle with the same id apart.
     */
    public static String getServerContactsCacheId(int accountId) {
        return "/v/"+accountId+"/server_contacts";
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
        return "ServerContact{" +
                "id=" + id +
                ", value='" + value + '\'' +
                ", name='" + name + '\'' +
                ", comment='" + comment + '\'' +
                ", isConfirmed=" + isConfirmed +
                ", isConfirmationCodeSent=" + isConfirmationCodeSent +
                ", isRemovable=" + isRemovable +
                ", isConfirmable=" + isConfirmable +
                '}';
    }
}
