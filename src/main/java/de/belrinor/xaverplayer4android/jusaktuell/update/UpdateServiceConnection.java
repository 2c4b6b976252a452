/*
 * Links the controller to the update service: on connect it takes the service out of the
 * UpdateBinder, marks the controller bound and posts a refresh; on disconnect it only clears the
 * bound flag.
 */
package de.belrinor.xaverplayer4android.jusaktuell.update;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class UpdateServiceConnection implements ServiceConnection
{
    final UpdateManagerController controller;

    UpdateServiceConnection(UpdateManagerController controller)
    {
        this.controller = controller;
    }

    @Override
    public final void onServiceConnected(ComponentName className,
            IBinder service)
    {
        // The cast holds only for an UpdateBinder; any other binder throws ClassCastException.
        controller.service = ((UpdateBinder) service).service;
        // Set after service is assigned, so code that sees the flag also finds the reference.
        controller.serviceBound.set(true);
        controller.postRefresh();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        // service keeps its old reference; the cleared flag is what stops the poll from using it.
        controller.serviceBound.set(false);
    }
}
