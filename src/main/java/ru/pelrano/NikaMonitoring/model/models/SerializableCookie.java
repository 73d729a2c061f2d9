/*
 * Copies the name, value, path and domain of an HttpCookie into plain strings so the cookie can go
 * through Java serialization. HttpCookie itself is not Serializable. Other attributes, such as
 * expiry or the secure flag, are not kept.
 */
package ru.pelrano.NikaMonitoring.model.models;

import java.io.Serializable;
import java.net.HttpCookie;

public class SerializableCookie implements Serializable {
    private String mName;
    private String mValue;
    private String mPath;
    private String mDomain;

    public SerializableCookie(HttpCookie cookie) {
        mName = cookie.getName();
        mValue = cookie.getValue();
        mPath = cookie.getPath();
        mDomain = cookie.getDomain();
    }

    public String getName() {
        return mName;
    }

    public String getPath() {
        return mPath;
    }

    public String getDomain() {
        return mDomain;
    }

    public String getValue() {
        return mValue;
    }
}
