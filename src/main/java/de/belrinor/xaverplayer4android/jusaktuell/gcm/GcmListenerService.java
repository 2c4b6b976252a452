/*
 * Turns each incoming push message into a status-bar notification, taking its title and text from
 * the "title" and "message" extras of the bundle. A tap on the notification opens
 * LoginSplashActivity. A new message replaces the notification shown before, so only the latest
 * one is visible.
 */
package de.belrinor.xaverplayer4android.jusaktuell.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import de.belrinor.xaverplayer4android.jusaktuell.LoginSplashActivity;
import de.belrinor.xaverplayer4android.jusaktuell.R;

public class GcmListenerService extends com.google.android.gms.gcm.GcmListenerService {

    private static final String TAG = GcmListenerService.class.getSimpleName();

    /**
     * Shows the received message as a notification.
     *
     * @param extras Bundle containing message data as key/value pairs.
     */
    @Override
    public void onMessageReceived(String from, Bundle extras) {
        // A missing key gives null here, and the value goes to the builder unchanged.
        String title = extras.getString("title");
        String body = extras.getString("message");

        Context context = getBaseContext();
        Intent resultIntent = new Intent(context, LoginSplashActivity.class);

        // CLEAR_TOP closes any activities above an existing LoginSplashActivity in the task and
        // brings it forward, instead of stacking a second copy on top.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the tap fire the intent only once. FLAG_IMMUTABLE keeps other apps
        // from filling in the intent.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context
                        , 0
                        , resultIntent
                        , PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_notification_small)
                        .setContentTitle(title)
                        .setContentText(body);

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        notificationBuilder.setLargeIcon(largeIcon);
        notificationBuilder.setContentIntent(resultPendingIntent);
        // Category and priority are set on the built Notification object, so the call that builds
        // it must come before them.
        Notification notification = notificationBuilder.getNotification();
        notification.category = Notification.CATEGORY_SYSTEM;
        notification.priority = Notification.PRIORITY_LOW;

        Intent backIntent = new Intent(getApplicationContext(), LoginSplashActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.from(context);
        stackBuilder.addNextIntent(backIntent);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new message replace the previous notification rather than add
        // another one.
        notificationManager.notify(0, notification);
    }
}
