/*
 * Stand-in for Google Play services (common): names a service a GoogleApiClient connects to. Written for this
 * project from its callers; the device's Play services are not available here.
 */
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
