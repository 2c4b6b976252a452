/*
 * Shows the update flow on screen while UpdateManagerService does the work. onCreate forwards its
 * launch extras to the service and starts it. onStart binds to that running service without
 * creating it, and onStop unbinds, with serviceBound preventing a second unbind. The service's
 * state numbers double as dialog ids: showStateDialog passes one to showDialog, onCreateDialog
 * builds the matching dialog, and onPrepareDialog fills in text and progress from the service each
 * time it is shown. dialogState tracks the id on screen, with -1 meaning none.
 */
package de.belrinor.xaverplayer4android.jusaktuell.update;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.WindowManager;

import de.belrinor.xaverplayer4android.jusaktuell.R;
import de.belrinor.xaverplayer4android.jusaktuell.data.UpdateInfo;
import de.belrinor.xaverplayer4android.jusaktuell.data.UpdatesDao;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.Util;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class UpdateManagerController extends android.support.v7.app.AppCompatActivity {
    static final String logTag = UpdateManagerController.class.getSimpleName();
    /**
     * Null until assigned; onCreateDialog falls back to the default implementation while it is
     * null.
     */
    UpdateManagerService service;
    /**
     * onStop unbinds only when it can flip this from true to false, and closeUpdateManager clears
     * it after unbinding, so unbindService runs once.
     */
    AtomicBoolean serviceBound = new AtomicBoolean();
    /**
     * Id of the dialog shown through showStateDialog, or -1 when none is tracked.
     */
    int dialogState = -1;
    /**
     * True when no updateId was given, so the needed size covers every stored update.
     */
    boolean updateIdEmpty = false;
    boolean skipUpdateInfoDialog;
    /**
     * Created together with the activity, so runnables posted here run on its main thread.
     */
    Handler handler = new Handler();
    String updateId = null;
    private Intent serviceIntent;
    private ServiceConnection serviceConnection = new UpdateServiceConnection(this);
    Runnable refreshRunnable = new StatusPollRunnable(this);
    private ProgressDialog progressDialog = null;

    /**
     * Value of the intentCommand extra; the service's onStartCommand matches the same constant.
     */
    static final int INTENT_UPDATE_COMMAND = 1;

    public UpdateManagerController() {
    }

    /**
     * Sums fileSizeNeeded over all stored updates when updateIdEmpty; otherwise takes the single
     * entry for updateId. Example: stored entries of 300 and 200 bytes give 500 for an empty id,
     * and an unknown id gives 0.
     */
    public static long getDownloadSize(boolean updateIdEmpty, String updateId) {
        long downloadSize = 0;
        if (updateIdEmpty) {
            for (UpdateInfo info : (List<UpdateInfo>) UpdatesDao.getAll()) {
                downloadSize += info.fileSizeNeeded;
            }
        }
        else {
            UpdateInfo info = UpdatesDao.findByProductId(updateId);
            if (info != null) {
                downloadSize = info.fileSizeNeeded;
            }
        }
        return downloadSize;
    }

    /**
     * onCreate copies the whole extras bundle into serviceIntent, so all four extras also reach
     * the service.
     */
    public static Intent createIntent(Context context, String updateId, int requestCode, boolean skipUpdateInfoDialog) {
        Intent intent = new Intent(context, UpdateManagerController.class);
        intent.putExtra("intentCommand", INTENT_UPDATE_COMMAND);
        intent.putExtra("updateId", updateId);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("skipUpdateInfoDialog", skipUpdateInfoDialog);
        return intent;
    }

    private static String commandName(int command) {
        switch (command) {
        case INTENT_UPDATE_COMMAND:
            return "INTENT_UPDATE_COMMAND";
        default:
            return "UNKNOWN(=" + command + ")";
        }
    }

    /**
     * Ignored while unbound, because building and preparing the dialogs reads service.
     */
    final void showStateDialog(int state) {
        if (serviceBound.get()) {
            // Set before showDialog so that onCreateDialog, which runs inside showDialog, can
            // reset it to -1 when it builds nothing.
            dialogState = state;
            new StringBuilder("Zeige Dialog an, serviceState=").append(UpdateManagerService.stateName(dialogState)).append(", intentCommand=")
                    .append(commandName(service.command));
            showDialog(dialogState);
        }
    }

    /**
     * Posts rather than runs refreshRunnable, so it executes later on the handler's thread,
     * whichever thread calls this.
     */
    public final void postRefresh() {
        handler.post(refreshRunnable);
    }

    /**
     * dismissDialog throws for an id that was never shown, hence the -1 check; the reset lets the
     * next showStateDialog start fresh.
     */
    public final void dismissStateDialog() {
        if (dialogState != -1) {
            new StringBuilder("Schließe Dialog, serviceState=").append(UpdateManagerService.stateName(dialogState));
            dismissDialog(dialogState);
            dialogState = -1;
        }
    }

    /**
     * Requires a bound, non-null service, since unbindService throws for a connection that is not
     * bound; clearing serviceBound stops onStop from unbinding again.
     */
    final void closeUpdateManager() {
        unbindService(serviceConnection);
        service.stopSelf();
        serviceBound.set(false);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Keeps the display on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        int intentCommand = getIntent().getIntExtra("intentCommand", -1);
        skipUpdateInfoDialog = getIntent().getBooleanExtra("skipUpdateInfoDialog", false);
        updateId = getIntent().getStringExtra("updateId");
        updateIdEmpty = TextUtils.isEmpty(updateId);
        new StringBuilder("onCreate, command=").append(commandName(intentCommand));
        serviceIntent = new Intent(this, UpdateManagerService.class);
        // Forwarding every launch extra lets the service read the same intentCommand and updateId.
        serviceIntent.putExtras(getIntent());

        switch (intentCommand) {
        default:
            break;

        case INTENT_UPDATE_COMMAND:
            new StringBuilder("productId=").append(updateId);
            break;
        }

        // Started rather than only bound, so the service keeps running after onStop unbinds;
        // onStart, which follows onCreate, then binds to this instance.
        startService(serviceIntent);
    }

    @Override
    protected Dialog onCreateDialog(int state) {
        Dialog dialog = null;
        // Without a service there is nothing to build from, so the default implementation decides.
        if (service == null) {
            dialog = super.onCreateDialog(state);
            return dialog;
        }
        switch (state) {
        // The idle state gets no dialog; it stays null, and dialogState is reset below.
        case UpdateManagerService.STATE_NOT_RUNNING:
            switch (service.command) {
            default:
                break;
            }
            break;

        case UpdateManagerService.STATE_GET_UPDATE_INFO: {
            String message = getString(R.string.get_update_info);
            ProgressDialog progress = new ProgressDialog(this);
            progressDialog = progress;
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage(message);
            progress.setCancelable(false);
            dialog = progress;
            break;
        }

        case UpdateManagerService.STATE_UPDATE_INFO_AVAILABLE: {
            long updateSize = getDownloadSize(updateIdEmpty, updateId);
            long available = Util.getAvailableSpace();
            // Example: 800 MB needed with 500 MB free shows a notice whose only button dismisses
            // it; otherwise the user chooses between starting the download and aborting.
            if (updateSize > available) {
                String updateSizeText = Formatter.formatFileSize(this, updateSize);
                String freeSpaceText = Formatter.formatFileSize(this, Util.getAvailableSpace());
                return new AlertDialog.Builder(this).setMessage(getString(R.string.not_enough_space_message, updateSizeText, freeSpaceText)).setPositiveButton(R.string.got_it, new DismissClickListener(this)).create();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(
                    getString(R.string.update_manager_storage_info, Formatter.formatFileSize(this, updateSize),
                            Formatter.formatFileSize(this, Util.getAvailableSpace()))).setCancelable(false).setPositiveButton(R.string.yes, new StartDownloadListener(this))
                    .setNegativeButton(R.string.cancel, new AbortUpdateListener(this));
            dialog = builder.create();
            break;
        }

        case UpdateManagerService.STATE_UPDATE_INFO_ERROR:
            // Both title and message are replaced in onPrepareDialog on every show, because the
            // error can differ between shows.
            dialog = new AlertDialog.Builder(this).setCancelable(false)
                    .setTitle("Titel")
                    .setPositiveButton(android.R.string.ok, new ReloadClickListener(this))
                    .setNegativeButton(R.string.cancel, new ExitUpdateListener(this)).create();
            break;

        case UpdateManagerService.STATE_UPDATE_DOWNLOAD: {
            ProgressDialog progress = new ProgressDialog(this);
            dialog = progress;
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setMessage("");
            progress.setCancelable(false);
            return dialog;
        }

        case UpdateManagerService.STATE_UPDATE_DOWNLOAD_ERROR:
            AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
            errorDialog.setMessage(R.string.errors_occured_during_downloading_updates);
            dialog = errorDialog.setCancelable(false).setPositiveButton(android.R.string.yes, new RetryDownloadListener(this))
                    .setNegativeButton(android.R.string.no, new AbandonDownloadListener(this)).create();
            break;

        case UpdateManagerService.STATE_UPDATE_INSTALLING: {
            ProgressDialog progress = new ProgressDialog(this);
            dialog = progress;
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setMessage("");
            progress.setCancelable(false);
            return dialog;
        }

        case UpdateManagerService.STATE_UPDATE_INSTALL_ERROR: {
            // Built once from the current update's error; onPrepareDialog does not touch this
            // state, so the text reflects the error as it was at first creation.
            ProductUpdate product = service.downloadTask.currentUpdate;
            String cause = "Unbekannt";
            if (product.error != null && product.error.cause != null) {
                cause = product.error.cause.toString();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.product_installation_error_title).setMessage(cause).setCancelable(false).setNegativeButton(android.R.string.ok, new CloseDialogListener(this));
            dialog = builder.create();
            break;
        }
        }
        // Keeps dialogState from naming a dialog that was never created, which dismissStateDialog
        // would otherwise try to dismiss.
        if (dialog == null) {
            dialogState = -1;
        }
        return dialog;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int state, Dialog dialog, Bundle bundle) {
        super.onPrepareDialog(state, dialog, bundle);
        Util.disableCancel(dialog);

        // Code 6 gets its own title and asks for an app update. Other errors show the cause's
        // toString when there is a cause, and the server message otherwise; for example, a 500
        // reply appears as its HttpResponseException text.
        if (state == UpdateManagerService.STATE_UPDATE_INFO_ERROR) {
            AlertDialog errorDialog = (AlertDialog) dialog;
            UpdateError error = service.updateResult.error;
            String msg = error.message;
            Context context = errorDialog.getContext();
            if (error.errorCode == 6L) {
                errorDialog.setTitle(R.string.technical_update_required);
                errorDialog.setMessage(context.getString(R.string.please_update_app));
            }
            else {
                if (error.cause != null) {
                    msg = error.cause.toString();
                }
                errorDialog.setTitle(R.string.get_update_info_failed_title);
                errorDialog.setMessage(context.getString(R.string.get_update_info_failed_message, msg));
            }
            return;
        }
        if (state == UpdateManagerService.STATE_UPDATE_DOWNLOAD) {
            ProgressDialog progress = (ProgressDialog) dialog;
            if (service.downloadTask.currentUpdate == null) {
                progress.setMessage(getString(R.string.downloading_unknown));
            }
            else {
                progress.setMessage(getString(R.string.downloading_product, service.downloadTask.currentUpdate.productName));
            }
            // ProgressDialog takes int values, so bytes are scaled to kilobytes: 3,000,000 of
            // 10,000,000 bytes becomes 2929 of 9765.
            UpdateResult result = service.updateResult;
            if (result != null) {
                long downloadedSize = result.getTotalDownloaded();
                int totalTransferk = UpdateManagerService.bytesToKb(result.getTotalTransfer());
                int downloadedk = UpdateManagerService.bytesToKb(downloadedSize);
                progress.setMax(totalTransferk);
                progress.setProgress(downloadedk);
            }
            return;
        }
        if (state == UpdateManagerService.STATE_UPDATE_INSTALLING) {
            ProgressDialog progress = (ProgressDialog) dialog;
            if (service.downloadTask.currentUpdate == null) {
                progress.setMessage(getString(R.string.installation_unknown));
            }
            else {
                progress.setMessage(getString(R.string.installation_product, service.downloadTask.currentUpdate.productName));
            }
            // Installation progress counts downloadTask.progressSteps out of a fixed maximum of 6.
            progress.setMax(6);
            progress.setProgress(service.downloadTask.progressSteps);
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the foreground starts with no tracked dialog.
        dialogState = -1;
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false keeps the search UI from opening over the update dialogs.
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Drops any refresh still queued before binding again.
        handler.removeCallbacks(refreshRunnable);
        // Flags 0 attach to the service started in onCreate without creating a new one.
        bindService(serviceIntent, serviceConnection, 0);
        dialogState = -1;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing pending refreshes keeps them from running while stopped; compareAndSet unbinds
        // at most once, even after closeUpdateManager has already done so.
        handler.removeCallbacks(refreshRunnable);
        if (serviceBound.compareAndSet(true, false)) {
            unbindService(serviceConnection);
        }
    }
}
