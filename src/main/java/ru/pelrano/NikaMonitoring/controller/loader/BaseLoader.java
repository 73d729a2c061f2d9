/*
 * Base for these loaders: each background load goes through a loop that calls the subclass's
 * loadInBackground. If that call throws UnauthorizedException, the loop refreshes the session with
 * Account.updateSession and tries again, up to three attempts in total. Subclasses that catch the
 * exception themselves never reach this retry.
 */
package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import ru.pelrano.NikaMonitoring.controller.exception.UnauthorizedException;
import ru.pelrano.NikaMonitoring.controller.util.Account;

public abstract class BaseLoader<D>  extends AsyncTaskLoader<D>
{
    private final int AUTHORIZATION_ATTEMPT_COUNT = 3;

    public BaseLoader(Context context)
    {
        super(context);
    }

    @Override
    protected D onLoadInBackground()
    {
        // Stays null if all three attempts throw UnauthorizedException, so the client then
        // receives null.
        D data = null;

        int attemptCount = 0;

        while(attemptCount < AUTHORIZATION_ATTEMPT_COUNT)
        {
            try
            {
                data = loadInBackground();
                // The first attempt that does not throw ends the loop, even if it returned null.
                break;
            }
            catch (UnauthorizedException e)
            {
                // The session is refreshed before the next attempt, so each retry runs with the
                // renewed session.
                Account.updateSession();
                attemptCount++;
            }
        }
        return data;
    }
}
