/*
 * Polls the bound update service and keeps the update manager's dialogs in step with the service's
 * state. run does nothing unless the service is bound; otherwise it reads the state and reposts
 * itself after 1000 ms only while processServiceState returns true. processServiceState compares
 * that state with the controller's dialogState: an unchanged progress state just redraws the
 * dialog, while a new state swaps the dialog, starts a download or info query, or closes the
 * manager. The info, error and success states return false, which ends the polling chain.
 */
package de.belrinor.xaverplayer4android.jusaktuell.update;

import de.belrinor.xaverplayer4android.jusaktuell.data.UpdatesDao;

final class StatusPollRunnable implements Runnable
{
    final UpdateManagerController controller;

    StatusPollRunnable(UpdateManagerController updateManagerController)
    {
        controller = updateManagerController;
    }

    @Override
    public final void run()
    {
        // If unbound, nothing is reposted, so polling stops here.
        if (controller.serviceBound.get())
        {
            int state = controller.service.state;
            boolean needReschedule = processServiceState(state, controller);
            if (needReschedule)
            {
                // The runnable reposts itself, so a single post keeps the loop running until a
                // false return or an unbind.
                controller.handler.postDelayed(this, 1000);
            }
        }
    }

    private boolean processServiceState(int state,
            UpdateManagerController manager)
    {
        // Statusmeldung wird aufgebaut, aber nicht ausgegeben
        new StringBuilder("Verarbeite Status UpdateManagerService, state=")
                .append(UpdateManagerService.stateName(state));
        // The service is still in the state whose dialog is already shown, so no dialog swap is
        // needed.
        if (state == manager.dialogState)
        {
            if (state == UpdateManagerService.STATE_UPDATE_DOWNLOAD
                    || state == UpdateManagerService.STATE_UPDATE_INSTALLING)
            {
                // Redrawn on every poll while downloading or installing, and polling continues.
                manager.showDialog(state);
                return true;
            }
            else if (state == UpdateManagerService.STATE_UPDATE_DOWNLOAD_ERROR
                    || state == UpdateManagerService.STATE_UPDATE_INSTALL_ERROR)
            {
                // An error matching the shown dialog stops the refresh, shows the state dialog,
                // and reaches the return false at the end.
                manager.handler.removeCallbacks(manager.refreshRunnable);
                manager.showStateDialog(state);
            }
            else
            {
                return true;
            }
        }
        else
        {
            // Example: dialogState DOWNLOAD and state INSTALLING differ, so the INSTALLING case
            // dismisses the download dialog, shows the install dialog, returns true, and run
            // reposts after 1000 ms.
            switch (state)
            {
                case UpdateManagerService.STATE_NOT_RUNNING:
                    // Only the update command acts here; any other command just keeps polling
                    // through the return true below.
                    switch (manager.service.command)
                    {
                        case UpdateManagerController.INTENT_UPDATE_COMMAND:
                            // skipUpdateInfoDialog goes straight to the download without checking
                            // stored update info.
                            if (manager.skipUpdateInfoDialog)
                            {
                                manager.service.startDownload();
                                manager.postRefresh();
                            }
                            else
                            {
                                boolean infoAvailable = false;
                                // With no update id, any stored update counts as available info;
                                // otherwise only an entry for updateId does.
                                if (manager.updateIdEmpty)
                                {
                                    infoAvailable = !UpdatesDao.getAll().isEmpty();
                                }
                                else if (UpdatesDao.findByProductId(manager.updateId) != null)
                                {
                                    infoAvailable = true;
                                }

                                // Without stored info the service is asked to query it; with
                                // stored info the service state is set to INFO_AVAILABLE directly,
                                // so a later poll handles it as that state without a new query.
                                if (!infoAvailable)
                                {
                                    manager.service.startUpdateInfo();
                                    manager.postRefresh();
                                }
                                else
                                {
                                    // Update-Informationen liegen bereits vor
                                    manager.service.state = UpdateManagerService.STATE_UPDATE_INFO_AVAILABLE;
                                    manager.postRefresh();
                                }
                            }
                    }
                    return true;
                // Progress states: the old dialog is dismissed before the new one is shown, and
                // polling continues.
                case UpdateManagerService.STATE_GET_UPDATE_INFO:
                case UpdateManagerService.STATE_UPDATE_DOWNLOAD:
                case UpdateManagerService.STATE_UPDATE_INSTALLING:
                    manager.dismissStateDialog();
                    manager.showStateDialog(state);
                    return true;
                // States that wait for the user: refresh callbacks are removed and polling ends,
                // leaving the next step to the new dialog's buttons.
                case UpdateManagerService.STATE_UPDATE_INFO_AVAILABLE:
                case UpdateManagerService.STATE_UPDATE_INFO_ERROR:
                case UpdateManagerService.STATE_UPDATE_DOWNLOAD_ERROR:
                case UpdateManagerService.STATE_UPDATE_INSTALL_ERROR:
                    manager.handler.removeCallbacks(manager.refreshRunnable);
                    manager.dismissStateDialog();
                    manager.showStateDialog(state);
                    return false;
                case UpdateManagerService.STATE_UPDATE_SUCCESS:
                {
                    // Success tears down in order: stop refresh, dismiss the dialog, stop the
                    // notification with true, close the manager.
                    manager.handler.removeCallbacks(manager.refreshRunnable);
                    manager.dismissStateDialog();
                    manager.service.stopNotification(true);
                    manager.closeUpdateManager();
                }
                    return false;
                // Unknown states keep polling.
                default:
                    return true;
            }
        }
        return false;
    }
}
