/*
 * Runs the update work as a started service and exposes its progress through a foreground
 * notification and the state field that UpdateManagerController reads. onStartCommand stores the
 * launching intent and, while idle, its command and product id. startUpdateInfo then goes
 * foreground, takes wake and Wi-Fi locks and runs UpdateNotifyTask, and startDownload runs
 * UpdateTask for the stored product id. stopNotification returns state to STATE_NOT_RUNNING.
 */
package de.belrinor.xaverplayer4android.jusaktuell.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import de.belrinor.xaverplayer4android.jusaktuell.MainActivity;
import de.belrinor.xaverplayer4android.jusaktuell.R;

public class UpdateManagerService extends Service {
    private static final String logTag = UpdateManagerService.class.getSimpleName();

    public void onCreate() {
    }

    public void onDestroy() {
    }

    /**
     * These values double as dialog ids in UpdateManagerController, so they must stay distinct and
     * match its onCreateDialog cases.
     */
    public static final int STATE_NOT_RUNNING = 0;
    public static final int STATE_GET_UPDATE_INFO = 4;
    public static final int STATE_UPDATE_INFO_AVAILABLE = 5;
    public static final int STATE_UPDATE_INFO_ERROR = 6;
    public static final int STATE_UPDATE_DOWNLOAD = 7;
    public static final int STATE_UPDATE_DOWNLOAD_ERROR = 8;
    public static final int STATE_UPDATE_SUCCESS = 9;
    public static final int STATE_UPDATE_INSTALLING = 10;
    public static final int STATE_UPDATE_INSTALL_ERROR = 11;
    /**
     * Read by the controller's dialogs for the info error and the download totals.
     */
    protected UpdateResult updateResult;
    /**
     * onStartCommand accepts a new command only while this is STATE_NOT_RUNNING.
     */
    int state;
    /**
     * -1 means no command has been accepted.
     */
    int command;
    public Notification notification;
    public NotificationManager notificationManager;
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;
    /**
     * Created once with this instance and returned for every bind.
     */
    private final IBinder binder;
    /**
     * Static and replaced by each onStartCommand; createNotification and startUpdateInfo read its
     * extras, so a start command must arrive before either runs.
     */
    public static Intent currentIntent = null;
    private String productId;
    public UpdateTask downloadTask;

    public UpdateManagerService() {
        state = STATE_NOT_RUNNING;
        command = -1;
        notificationManager = null;
        binder = new UpdateBinder(this);
    }

    /**
     * Integer division truncates, so 1,535 bytes gives 1; the int result holds values up to about
     * 2 TiB.
     */
    public static int bytesToKb(long bytes) {
        return (int) (bytes / 1024L);
    }

    /**
     * Values outside the constants come back as UNKNOWN(=n).
     */
    public static String stateName(int state) {
        switch (state) {
        case STATE_NOT_RUNNING:
            return "STATE_NOT_RUNNING";

        case STATE_GET_UPDATE_INFO:
            return "STATE_GET_UPDATE_INFO";

        case STATE_UPDATE_INFO_AVAILABLE:
            return "STATE_UPDATE_INFO_AVAILABLE";

        case STATE_UPDATE_INFO_ERROR:
            return "STATE_UPDATE_INFO_ERROR";

        case STATE_UPDATE_DOWNLOAD:
            return "STATE_UPDATE_DOWNLOAD";

        case STATE_UPDATE_DOWNLOAD_ERROR:
            return "STATE_UPDATE_DOWNLOAD_ERROR";

        case STATE_UPDATE_SUCCESS:
            return "STATE_UPDATE_SUCCESS";

        case STATE_UPDATE_INSTALLING:
            return "STATE_UPDATE_INSTALLING";

        case STATE_UPDATE_INSTALL_ERROR:
            return "STATE_UPDATE_INSTALL_ERROR";

        default:
            return (new StringBuilder()).append("UNKNOWN(=").append(state).append(")").toString();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Rebuilds the notification on each call; an icon of 0 or a null ticker keeps the previous
     * notification's value, which then has to exist. Posting uses id 1, the same id passed to
     * startForeground, so it replaces the foreground notification.
     */
    private synchronized void updateNotification(CharSequence tickerText, int icon, CharSequence title, CharSequence text, boolean notify) {
        if (icon == 0) {
            icon = notification.icon;
        }
        if (tickerText == null) {
            tickerText = notification.tickerText;
        }
        notification = createNotification();
        notification.icon = icon;
        notification.tickerText = tickerText;
        notification.setLatestEventInfo(getApplicationContext(), title, text, notification.contentIntent);
        if (notify) {
            notificationManager.notify(1, notification);
        }
    }

    /**
     * Tapping the notification opens UpdateManagerController, with the current intent's extras, on
     * top of MainActivity in a fresh task.
     */
    public final Notification createNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setWhen(System.currentTimeMillis()).setSmallIcon(android.R.drawable.stat_sys_download);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.from(this);
        taskStackBuilder.addNextIntent(new Intent(getApplicationContext(), MainActivity.class));
        Intent notificationIntent = new Intent(this.getApplicationContext(), UpdateManagerController.class);
        notificationIntent.putExtras(currentIntent);
        taskStackBuilder.addNextIntent(notificationIntent);
        if (taskStackBuilder.getIntentCount() == 0) {
            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
        } else {
            taskStackBuilder.getIntent(0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            // FLAG_UPDATE_CURRENT lets later calls replace the extras of an existing matching
            // PendingIntent instead of keeping the old ones.
            builder.setContentIntent(taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return builder.getNotification();
        }
    }

    public final void showNotification(CharSequence tickerText, int icon, CharSequence title, CharSequence text) {
        updateNotification(tickerText, icon, title, text, true);
    }

    /**
     * Removes the foreground notification and any others, then marks the service idle so the next
     * onStartCommand accepts a command; reset also forgets the current command.
     */
    public final void stopNotification(boolean reset) {
        stopForeground(true);
        notificationManager.cancelAll();
        state = STATE_NOT_RUNNING;
        if (reset) {
            command = -1;
        }
    }

    /**
     * The notification is built without posting, because startForeground posts it; the explicit
     * icon and ticker mean no earlier notification is needed. Using the thread pool executor keeps
     * the task from waiting behind other AsyncTasks on the default serial executor.
     */
    public final synchronized void startUpdateInfo() {
        updateNotification(getString(R.string.get_update_info), android.R.drawable.stat_sys_download,
                getString(R.string.get_update_info), "", false);
        startForeground(1, notification);
        acquireLocks();
        state = STATE_GET_UPDATE_INFO;
        String updateId = currentIntent.getStringExtra("updateId");
        (new UpdateNotifyTask(this, this, updateId)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * The partial wake lock keeps the CPU running and the full Wi-Fi lock keeps Wi-Fi active with
     * the screen off; each call creates new lock objects.
     */
    public final void acquireLocks() {
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, logTag);
        wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, logTag);
        wakeLock.acquire();
        wifiLock.acquire();
    }

    /**
     * The null checks allow this to be called before acquireLocks has ever run.
     */
    public final void releaseLocks() {
        if (wakeLock != null) {
            wakeLock.release();
        }
        if (wifiLock != null) {
            wifiLock.release();
        }
    }

    /**
     * productId comes from the last accepted update command and is null when that intent had no
     * updateId; the controller reads downloadTask for the current update and the install step
     * count.
     */
    public final void startDownload() {
        state = STATE_UPDATE_DOWNLOAD;
        downloadTask = new UpdateTask(this, productId);
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        currentIntent = intent;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (state == STATE_NOT_RUNNING) {
            command = intent.getIntExtra("intentCommand", -1);
            switch (command) {
            case UpdateManagerController.INTENT_UPDATE_COMMAND:
                productId = currentIntent.getStringExtra("updateId");
                new StringBuilder("INTENT_UPDATE_COMMAND, productId=").append(productId);
                return START_NOT_STICKY;

            default:
                break;
            }
        }
        return START_NOT_STICKY;
    }


}
