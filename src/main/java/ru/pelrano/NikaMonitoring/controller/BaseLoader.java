/*
 * Base for background loaders that retry the load after refreshing the account session whenever
 * loadInBackground throws UnauthorizedException.
 */
package ru.pelrano.NikaMonitoring.controller;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import ru.pelrano.NikaMonitoring.exception.UnauthorizedException;
import ru.pelrano.NikaMonitoring.util.Account;

abstract public class BaseLoader<D> extends AsyncTaskLoader<D> {

    private final int AUTHORIZATION_ATTEMPT_COUNT = 3;

    public BaseLoader(Context context) {
        super(context);
    }

    @Override
    protected D onLoadInBackground() {
        D result = null;
        int i = 0;
        // At most three attempts. If every attempt throws UnauthorizedException, the loop ends and
        // null is returned. Any other exception propagates unchanged.
        while (i < AUTHORIZATION_ATTEMPT_COUNT) {
            try {
                result = loadInBackground();
                break;
            } catch (UnauthorizedException e) {
                Account.updateSession();
            }
            i++;
        }
        return result;
    }

}
