/*
 * Carries the service reference through a local bind, so the connection can cast the binder and
 * read service.
 */
package de.belrinor.xaverplayer4android.jusaktuell.update;

import android.os.Binder;

public final class UpdateBinder extends Binder
{
    public UpdateManagerService service;

    public UpdateBinder(UpdateManagerService service)
    {
        this.service = service;
    }
}
