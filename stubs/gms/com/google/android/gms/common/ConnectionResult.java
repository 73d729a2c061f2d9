/*
 * Stand-in for Google Play services (common): result codes of the services. Written for this project from
 * its callers; the device's Play services are not available here.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
