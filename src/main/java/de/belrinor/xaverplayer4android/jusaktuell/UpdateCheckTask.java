/*
 * Fetches update information for one product key through UpdateInfoTask, with false as its third
 * argument. When done, it starts a kiosk rebuild unless the activity is stopped.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.content.Context;

import de.belrinor.xaverplayer4android.jusaktuell.update.UpdateInfoTask;
import de.belrinor.xaverplayer4android.jusaktuell.update.UpdateResult;

final class UpdateCheckTask extends UpdateInfoTask {
    final MainActivity activity;

    UpdateCheckTask(MainActivity activity, Context context, String productKey) {
        super(context, productKey, false);
        this.activity = activity;
    }

    protected final void onPostExecute(UpdateResult result) {
        if(!this.activity.stopped) {
            this.activity.startKioskBuild();
        }
    }
}
