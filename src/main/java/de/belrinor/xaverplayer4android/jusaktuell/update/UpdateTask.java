/*
 * Downloads and installs the pending product updates in the background and reports progress
 * through the service's notification. doInBackground takes the service locks, fetches update info,
 * then for each ProductUpdate downloads its files into the temp directory and installs them:
 * .sqlite files are merged into the live products database through an attached database named
 * products_tmp, other files are copied to external storage. service.state, currentUpdate,
 * progressSteps and downloadedFiles carry the current step to onProgressUpdate on the UI thread.
 * After a final download failure the task waits on pauseCondition, and onPostExecute maps the
 * integer result to a final notification.
 */
package de.belrinor.xaverplayer4android.jusaktuell.update;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.ConditionVariable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import de.belrinor.xaverplayer4android.jusaktuell.AppConfig;
import de.belrinor.xaverplayer4android.jusaktuell.R;
import de.belrinor.xaverplayer4android.jusaktuell.TitledItem;
import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;
import de.belrinor.xaverplayer4android.jusaktuell.login.LoginRequestTask;
import de.belrinor.xaverplayer4android.jusaktuell.data.DatabaseHolder;
import de.belrinor.xaverplayer4android.jusaktuell.data.DatabaseManager;
import de.belrinor.xaverplayer4android.jusaktuell.data.History;
import de.belrinor.xaverplayer4android.jusaktuell.data.Lexicon;
import de.belrinor.xaverplayer4android.jusaktuell.data.NoteStore;
import de.belrinor.xaverplayer4android.jusaktuell.data.PageOrderStore;
import de.belrinor.xaverplayer4android.jusaktuell.data.PageStore;
import de.belrinor.xaverplayer4android.jusaktuell.data.PostingStore;
import de.belrinor.xaverplayer4android.jusaktuell.data.Product;
import de.belrinor.xaverplayer4android.jusaktuell.data.ProductStore;
import de.belrinor.xaverplayer4android.jusaktuell.data.TocDao;
import de.belrinor.xaverplayer4android.jusaktuell.data.UpdatesDao;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;

public class UpdateTask extends AsyncTask<Object, ProductUpdate, Integer> {

    private static final String TAG = UpdateTask.class.getSimpleName();
    private UpdateManagerService service;
    private String productId = null;
    public final int initialState = 1;
    /**
     * Read after pauseCondition opens: true resumes the failed download with a fresh retry budget,
     * false ends the task with result 1; it is reset after each resume.
     */
    public boolean retryRequested = false;
    /**
     * Counts finished install steps for the current product; installProduct resets it to 0 and
     * raises it six times, matching the totalSteps of 6 shown by showProgress.
     */
    public int progressSteps = 0;

    private AndroidHttpClient httpClient = null;
    public ProductUpdate currentUpdate = null;
    private UpdateUrlBuilder urlBuilder;
    private HttpHost host;
    /**
     * Holds the files fetched for the current ProductUpdate only; cleared at the start of each
     * product's download and walked by installProduct.
     */
    public List<File> downloadedFiles = new ArrayList<File>();
    /**
     * Starts closed, so block() in downloadProductFiles waits until some other code opens it; the
     * close() right after re-arms it for the next failure.
     */
    public ConditionVariable pauseCondition;

    public UpdateTask(UpdateManagerService updateManagerService, String productId) {
        service = updateManagerService;
        this.productId = productId;
        this.pauseCondition = new ConditionVariable(false);
    }


    @SuppressWarnings("unused")
    @Override
    protected Integer doInBackground(Object... params) {

        // Locks are released in onPostExecute, or in onCancelled once the task is cancelled, so
        // every return path of this method must reach one of them without throwing, or the locks
        // stay held.
        service.acquireLocks();

        // A failed info fetch returns 4 before anything is downloaded; onPostExecute then shows
        // the info error notification.
        UpdateInfoTask updateInfoTask = new UpdateInfoTask(service, productId, true);
        service.updateResult = updateInfoTask.fetchUpdateInfo();
        if (service.updateResult.error != null) {
            return 4;
        }

        service.state = UpdateManagerService.STATE_UPDATE_DOWNLOAD;
        urlBuilder = new UpdateUrlBuilder(service);
        if (httpClient != null) {
            httpClient.close();
        }
        httpClient = AndroidHttpClient.newInstance("MobileXaver");

        // Requests go to the base URL's host, port and scheme, because the Uris from buildUri
        // carry only path and query.
        host = new HttpHost(urlBuilder.baseUrl.getHost(), urlBuilder.baseUrl.getPort(), urlBuilder.baseUrl.getProtocol());

        // Temp files are cleared before downloading and again after processing, so each run starts
        // from an emptied temp directory.
        XaverApplication.clearTmpFiles();

        // Notification id 1 is the same id that showProgress notifies with, so progress updates
        // replace this foreground notification.
        service.startForeground(1, service.createNotification());

        int result = processUpdateResult(service.updateResult);

        XaverApplication.clearTmpFiles();

        String productIdOnly = null;
        // When the result covers exactly one product, the follow-up info fetch is limited to it;
        // with zero or several products it is passed null.
        Set updatedProductIds = service.updateResult.getProductIds();
        if (updatedProductIds.size() == 1) {
            productIdOnly = (String) updatedProductIds.iterator().next();
        }

        updateInfoTask = new UpdateInfoTask(service, productIdOnly, false);
        updateInfoTask.fetchUpdateInfo();

        // Only a full success (3) starts the lexicon build and, if the config enables sending
        // installed products, performs a login request.
        if (result == 3) {
            Lexicon.startBuild(false);
            if (XaverApplication.getConfig().userStatistics.sendInstalledProducts) {
                new LoginRequestTask(service, 1).performLogin();
            }
        }

        httpClient.close();

        return result;
    }

    /**
     * Handles products in result order and stops at the first failure: a download result other
     * than 3 is returned as is, an install exception returns 11 with the cause on currentUpdate.
     * Products installed before the failure keep their new version and have their UpdateInfo rows
     * deleted.
     */
    private int processUpdateResult(UpdateResult result) {
        for (ProductUpdate update : result.productUpdates) {
            Product product = ProductStore.getProduct(update.productId);
            update.productName = product.display;

            Log.d(TAG, String.format("Lade Update, productId=%s, display=%s",
                    update.productId, update.productName));

            // currentUpdate is what the download and install error paths and onPostExecute report
            // on.
            currentUpdate = update;

            int downloadResult = downloadProductFiles(update);

            if (downloadResult == 3) {
                try {
                    installProduct(update);
                    XaverApplication.clearTmpFiles();
                } catch (Exception e) {
                    Log.e(TAG, String.format("Produkt konnte nicht installiert werden, productId=%s",
                            update.productId), e);
                    currentUpdate.error = new UpdateError();
                    currentUpdate.error.cause = e;
                    return 11;
                }

                Log.d(TAG, String.format("Installation des Produkts war erfolgreich, " +
                        "account-Datenbank wird aktualisiert, productId=%s", update.productId));

                //fuege aktuelles installiertes Produkt in accounts-Datenbank ein
                product.currVersion = update.newVersion;
                // A missing display version falls back to a fixed label so the stored product
                // still gets one.
                product.currVersionDisplay = update.newVersionDisplay != null ?
                        update.newVersionDisplay : "Unbenannte Version";
                ProductStore.updateProduct(product);
                // entferne Produkt aus der UpdateInfo-Liste, da es nun aktuell ist
                UpdatesDao.deleteByProductId(update.productId);

            } else {
                return downloadResult;
            }
        }

        return 3;
    }

    private static String mainTableName(String table) {
        return "main." + table;
    }

    /**
     * copies the SQL statement used to create the table "tableName"
     * from the tmp database and executes the statement in the main database.
     * The statement is changed to create the table only if it doesn't exist.
     */
    private static void copyTableSchema(SQLiteDatabase database, String tableName) {
        Cursor cursor = database.rawQuery(String.format(
                "SELECT sql FROM %s.sqlite_master WHERE tbl_name='%s'",
                "products_tmp", tableName), null);
        // If products_tmp has no entry for the table nothing is executed, so the main table must
        // already exist for the copy that follows.
        if (cursor.moveToFirst()) {
            String createStatement = cursor.getString(cursor.getColumnIndex("sql"));
            createStatement = createStatement.replaceAll("CREATE TABLE", "CREATE TABLE IF NOT EXISTS");
            // Example: CREATE TABLE pages_x (...) becomes CREATE TABLE IF NOT EXISTS main.pages_x
            // (...); every occurrence of the name is rewritten, not just the first.
            createStatement = createStatement.replaceAll(tableName, mainTableName(tableName));
            database.execSQL(createStatement);
        }
        cursor.close();
    }

    /**
     * For each configured entry, merges the product's lexicon and postings tables from
     * products_tmp into main with INSERT OR REPLACE, creating missing main tables from the tmp
     * schema first. Words listed in the tmp _deleted tables are removed later by
     * dropDeletedSearchRows.
     */
    private static void importSearchTables(String productId, SQLiteDatabase database) {
        for (TitledItem item : AppConfig.allEntries) {
            String shortName = item.title;
            String lexiconTable = Lexicon.lexiconTableName(productId, shortName);
            String postingsTable = PostingStore.getPostingsTableName(productId, shortName);

            copyTableSchema(database, lexiconTable);
            database.execSQL(String.format(
                    "INSERT OR REPLACE INTO %s SELECT * FROM %s",
                    mainTableName(lexiconTable), tmpTableName(lexiconTable)));
            // SQLite takes the schema prefix on the index name and looks the table up in that same
            // schema, so the table name stays unqualified here.
            database.execSQL(String.format(
                    "CREATE INDEX IF NOT EXISTS %s_word_index ON %s(word)",
                    mainTableName(lexiconTable), lexiconTable));

            copyTableSchema(database, postingsTable);
            database.execSQL(String.format(
                    "INSERT OR REPLACE INTO %s SELECT * FROM %s",
                    mainTableName(postingsTable), tmpTableName(postingsTable)));
        }
    }

    private static String tmpTableName(String table) {
        return "products_tmp." + table;
    }

    /**
     * Moves every downloaded file into place for one update and throws on any failure, which
     * processUpdateResult turns into result 11. An install with updateStatus 2 ends with a
     * confirmUpdate request.
     */
    private void installProduct(ProductUpdate update) throws Exception {

        Log.d(TAG, "Installiere Produkt, id=" + update.productId);
        service.state = UpdateManagerService.STATE_UPDATE_INSTALLING;

        for (File file : downloadedFiles) {
            if (file.getAbsolutePath().endsWith(".sqlite")) {
                Log.d(TAG, String.format("Übertrage Produktdatenbank in Live-Datenbank, " +
                        "productId=%s", update.productId));
                // Publishing with 0 steps while state is STATE_UPDATE_INSTALLING switches the
                // notification to the 0/6 step display.
                progressSteps = 0;
                publishProgress(update);

                SQLiteDatabase database = DatabaseHolder.getInstance().getProductsDatabase();
                try {
                    // Any open transaction is ended and the connection reopened because SQLite
                    // refuses to ATTACH a database inside a transaction.
                    if (database.isOpen() && database.inTransaction()) {
                        database.endTransaction();
                    }
                    database.close();
                    database = DatabaseHolder.getInstance().getProductsDatabase();
                    DatabaseManager.attachDatabase(database, file.getAbsolutePath(),
                            "products_tmp");
                    // All changes for this product run in one transaction; if any statement throws
                    // before setTransactionSuccessful, the finally block rolls the whole import
                    // back.
                    database.beginTransaction();

                    String productId = update.productId;

                    // A full update first calls deleteProductById; other update types merge into
                    // the existing rows.
                    if (update.updateType.equals("full")) {
                        ProductStore.deleteProductById(productId);
                    }

                    String pagesTable = PageStore.getPagesTableName(productId);
                    copyTableSchema(database, pagesTable);
                    // delete the pages that the tmp database marks as deleted
                    database.execSQL(String.format(
                            "DELETE FROM %s WHERE id IN (SELECT id FROM %s WHERE deleted=1)",
                            mainTableName(pagesTable), tmpTableName(pagesTable)));
                    // copy pages
                    List<String> columns = Util.listOf(PageStore.addRequiredColumns(PageStore.PAGE_COLUMNS));
                    // With device checking configured, the content column of the SELECT is
                    // replaced by an expression that prefixes each page's content with the
                    // character whose code is XaverApplication.screenSize.
                    if (XaverApplication.getConfig().settings.deviceCheck.checkDeviceId) {
                        char highlightChar = (char) XaverApplication.screenSize;
                        columns.set(columns.indexOf("content"), "'" + highlightChar + "'||content as content");
                    }
                    // Pages are merged with INSERT OR REPLACE, so rows clashing on a unique key
                    // are overwritten and others added; rows marked deleted were removed just
                    // above and are skipped here.
                    database.execSQL(String.format(
                            "INSERT OR REPLACE INTO %s SELECT " + TextUtils.join(", ", columns) + " FROM %s " +
                                    "WHERE deleted=0", // don't copy deleted pages
                            mainTableName(pagesTable), tmpTableName(pagesTable)));

                    database.execSQL(String.format(
                            "CREATE INDEX IF NOT EXISTS %s_pagename_index ON %s(pagename)",
                            mainTableName(pagesTable), pagesTable));
                    progressSteps++;
                    publishProgress(update);

                    importSearchTables(productId, database);
                    progressSteps++;
                    publishProgress(update);

                    String tocTable = TocDao.getTableName(productId);
                    // Unlike pages and search tables, the TOC table is dropped and rebuilt wholly
                    // from the tmp copy, so no old entries remain.
                    database.execSQL("DROP TABLE IF EXISTS " + mainTableName(tocTable));
                    copyTableSchema(database, tocTable);
                    database.execSQL(String.format(
                            "INSERT OR REPLACE INTO %s SELECT * FROM %s",
                            mainTableName(tocTable), tmpTableName(tocTable)));

                    database.execSQL(String.format(
                            "CREATE INDEX IF NOT EXISTS %s_pageid_index ON %s(page_id)",
                            mainTableName(tocTable), tocTable));

                    database.execSQL(String.format(
                            "CREATE INDEX IF NOT EXISTS %s_parent_index ON %s(parent)",
                            mainTableName(tocTable), tocTable));

                    progressSteps++;
                    publishProgress(update);

                    String pageOrderTable = PageOrderStore.getPageOrderTableName(productId);
                    // Page order is rebuilt the same way as the TOC.
                    database.execSQL("DROP TABLE IF EXISTS " + mainTableName(pageOrderTable));
                    copyTableSchema(database, pageOrderTable);
                    database.execSQL(String.format(
                            "INSERT OR REPLACE INTO %s SELECT * FROM %s",
                            mainTableName(pageOrderTable), tmpTableName(pageOrderTable)));

                    database.execSQL(String.format(
                            "CREATE INDEX IF NOT EXISTS %s_nextpageid_index ON %s(nextpage_id)",
                            mainTableName(pageOrderTable), pageOrderTable));

                    progressSteps++;
                    publishProgress(update);

                    dropDeletedSearchRows(productId, database);
                    progressSteps++;
                    publishProgress(update);

                    // History and note cleanup run after this mark, inside the still open
                    // transaction; an exception from them still reaches processUpdateResult as an
                    // install failure.
                    database.setTransactionSuccessful();

                    progressSteps++;
                    publishProgress(update);

                    History.removeStaleEntries(service);
                    NoteStore.removeOrphanNotes(service);
                } finally {
                    if (database.isOpen() && database.inTransaction()) {
                        database.endTransaction();
                    }
                    // The products database is closed after each .sqlite import whether or not it
                    // succeeded.
                    DatabaseHolder.getInstance().closeDatabase("products");
                }
            } else {
                // Other files keep their path relative to the temp directory: tmpDir/a/b.png is
                // copied to externalDir/a/b.png.
                File destFile = new File(XaverApplication.externalDir,
                        file.getAbsolutePath().replace(XaverApplication.tmpDir.getAbsolutePath(), ""));
                Log.d(TAG, "  Kopiere Datei, file=" + file + ", destFile=" + destFile);
                destFile.getParentFile().mkdirs();

                int BUFFER_SIZE = 8000;
                Util.copyStream(new FileInputStream(file), new BufferedOutputStream(new FileOutputStream(destFile), BUFFER_SIZE), 8);
            }
        }

        if (update.updateStatus == 2) {
            // urlBuilder still holds the product id set by downloadProductFiles and, as
            // productversion, the fileVersion of the last file downloaded.
            Uri uri = urlBuilder.buildUri("confirmUpdate");
            HttpGet httpGet = new HttpGet(uri.toString());
            Util.executeRequest(httpClient, httpGet, null, host);
        }
    }

    /**
     * For each configured entry, deletes from the main lexicon and postings tables every word
     * listed in the matching _deleted table of products_tmp; a missing _deleted table means
     * nothing is deleted from that table.
     */
    private static void dropDeletedSearchRows(String productId, SQLiteDatabase database) {
        for (TitledItem item : AppConfig.allEntries) {
            String shortName = item.title;
            String lexiconTable = Lexicon.lexiconTableName(productId, shortName);
            String postingsTable = PostingStore.getPostingsTableName(productId, shortName);
            Cursor cursor = database.rawQuery("SELECT * FROM products_tmp" +
                    ".sqlite_master WHERE tbl_name='" + lexiconTable + "_deleted'", null);
            if (cursor.moveToFirst()) {
                database.execSQL(String.format(
                        "DELETE FROM %s WHERE word IN (SELECT word FROM %s_deleted)",
                        mainTableName(lexiconTable), tmpTableName(lexiconTable)));
            }
            cursor.close();
            cursor = database.rawQuery("SELECT * FROM products_tmp" +
                    ".sqlite_master WHERE tbl_name='" + postingsTable + "_deleted'", null);
            if (cursor.moveToFirst()) {
                database.execSQL(String.format(
                        "DELETE FROM %s WHERE word IN (SELECT word FROM %s_deleted)",
                        mainTableName(postingsTable), tmpTableName(postingsTable)));
            }
            cursor.close();
        }
    }

    /**
     * Downloads the files associated with a given update
     */
    private int downloadProductFiles(ProductUpdate update) {

        // The byte counter and file list restart per product, so installProduct only sees this
        // update's files and the count begins at 0.
        update.bytesDownloaded = 0;
        downloadedFiles.clear();
        urlBuilder.productId = update.productId;

        // One listener and writer serve all files of this update; the writer's per-file fields are
        // reset before each file.
        DownloadProgressListener fileProgressListener = new DownloadProgressListener(this, update);
        UpdateFileWriter fileWriter = new UpdateFileWriter(fileProgressListener);

        publishProgress(update);

        for (UpdateFileInfo fileInfo : update.files) {

            // productversion carries the file's fileVersion for getFile requests, not the
            // product version.
            urlBuilder.productVersion = String.valueOf(fileInfo.fileVersion);
            Uri uri = urlBuilder.buildUri("getFile");

            //Pruefe ob nicht gerade ein Abbruch-Request genau hier reingelaufen ist
            if (isCancelled()) {
                return 1;
            }

            String url = uri.buildUpon().appendQueryParameter("fileid", fileInfo.fileName).build().toString();

            fileWriter.outputFile = null;
            fileWriter.bytesWritten = 0;
            fileWriter.fileInfo = fileInfo;

            long retryCount = 0;
            // maxRetries 1 allows two attempts per round: retryCount 0 fails and becomes 1, the
            // second failure meets retryCount >= maxRetries and enters the pause.
            long maxRetries = 1;

            while (retryCount <= maxRetries) {
                Log.d(TAG, "Lade Datei herunter, fileId=" + fileInfo.fileName +
                        ", retryCount=" + retryCount + ", maxRetries=" + maxRetries);
                try {
                    HttpGet httpGet = new HttpGet(url);
                    Util.executeRequest(httpClient, httpGet, fileWriter, host);
                    // Only status 200 counts as success; any other status is turned into an
                    // exception so it takes the same retry path as a network error.
                    if (fileWriter.statusLine.getStatusCode() == 200) {
                        // success
                        downloadedFiles.add(fileWriter.outputFile);
                        publishProgress(update);
                        break;
                    } else {
                        throw new HttpException(fileWriter.statusLine.toString());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Konnte Datei nicht herunterladen, fileId=" + fileInfo.fileName, e);
                    // Notify the user about the problem if don't have any  retries left
                    currentUpdate.error = new UpdateError();
                    currentUpdate.error.cause = e;
                    // Bytes from the failed attempt are taken back out of the counter so the next
                    // attempt does not count them twice.
                    update.bytesDownloaded -= fileWriter.bytesWritten;

                    if (retryCount >= maxRetries) {
                        service.state = UpdateManagerService.STATE_UPDATE_DOWNLOAD_ERROR;
                        service.stopForeground(true);
                        service.showNotification(service.getString(R.string.transfer_error),
                                android.R.drawable.stat_notify_error, service.getString(R.string.transfer_error),
                                service.getString(R.string.errors_occured_during_downloading_updates));

                        httpClient.close();
                        // The task thread blocks here until another thread opens pauseCondition;
                        // the notification stays in its error state meanwhile.
                        pauseCondition.block();
                        pauseCondition.close();

                        if (!retryRequested) {
                            return 1;
                        }
                        // A requested retry restores the foreground notification, reopens the HTTP
                        // client closed above and starts a new round of two attempts for the same
                        // file.
                        service.startForeground(1, service.notification);

                        service.state = UpdateManagerService.STATE_UPDATE_DOWNLOAD;
                        publishProgress(update);
                        httpClient = AndroidHttpClient.newInstance("MobileXaver");
                        retryCount = 0;
                        retryRequested = false;
                        continue;
                    }

                    retryCount++;
                }
            }
        }

        return 3;

    }

    /**
     * Package access for DownloadProgressListener, since publishProgress is protected in
     * AsyncTask.
     */
    void publishUpdateProgress(ProductUpdate update) {
        publishProgress(update);
    }

    @Override
    protected void onProgressUpdate(ProductUpdate... inProgress) {
        // The task's thread replaces service.notification meanwhile when a download fails.
        synchronized (service) {
            showProgress(inProgress);
        }
    }

    /**
     * Rebuilds the notification on every call, with id 1 so it replaces the foreground one. While
     * installing it shows the step count out of 6; otherwise it shows kilobytes downloaded over
     * kilobytes to transfer, summed over the whole update result rather than this product.
     */
    private void showProgress(ProductUpdate... inProgress) {

        if (inProgress.length == 0) return;
        ProductUpdate update = inProgress[0];

        if (service.state == UpdateManagerService.STATE_UPDATE_INSTALLING) {

            if (update == null) return;
            service.notification = service.createNotification();
            service.notification.contentView = new RemoteViews(service.getPackageName(), R.layout.update_manager_progress);
            service.notification.tickerText = service.getString(R.string.installation_product, update.productName);
            service.notification.contentView.setTextViewText(R.id.progressTitle, service.notification.tickerText);
            service.notification.icon = android.R.drawable.stat_sys_download;
            // Six matches the number of progressSteps increments in installProduct, so the bar
            // fills once the import transaction is marked successful and only cleanup is left.
            int totalSteps = 6;
            service.notification.contentView.setTextViewText(R.id.progressText, progressSteps + "/" + totalSteps);
            service.notification.contentView.setProgressBar(R.id.progressBar, totalSteps, progressSteps, false);

            NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(1, service.notification);

            return;
        }

        Log.d(TAG, "Downloadfortschritt, productId=" + update.productId
                + ", display=" + update.productName + ", downloadedBytes=" + update.bytesDownloaded
                + ", totalSize=" + update.fileSizeTransfer
                + ", completeDownloadedBytes=" + service.updateResult.getTotalDownloaded()
                + ", completeTotalSize=" + service.updateResult.getTotalTransfer());

        if (update == null) return;
        service.notification = service.createNotification();
        service.notification.contentView = new RemoteViews(service.getPackageName(), R.layout.update_manager_progress);
        service.notification.tickerText = service.getString(R.string.downloading_product, update.productName);
        service.notification.contentView.setTextViewText(R.id.progressTitle, service.notification.tickerText);
        service.notification.icon = android.R.drawable.stat_sys_download;
        long downloadedKb = UpdateManagerService.bytesToKb(service.updateResult.getTotalDownloaded());
        long totalKb = UpdateManagerService.bytesToKb(service.updateResult.getTotalTransfer());
        service.notification.contentView.setTextViewText(R.id.progressText, downloadedKb + "/" + totalKb + " KB");
        // The progress bar takes int values, so the KB totals are cast down.
        service.notification.contentView.setProgressBar(R.id.progressBar, (int) totalKb, (int) downloadedKb, false);
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        nm.notify(1, service.notification);
    }

    @Override
    protected void onCancelled(Integer result) {
        // A cancelled task gets onCancelled instead of onPostExecute.
        service.releaseLocks();
    }

    /**
     * Maps the result to the final state: 4 and 11 leave an error notification via
     * stopForeground(false), 3 shows a success notification, 1 removes the notification entirely.
     * Other values only release the locks.
     */
    @Override
    protected void onPostExecute(Integer result) {
        service.releaseLocks();

        if (result == 4) {
            service.stopForeground(false);
            service.state = UpdateManagerService.STATE_UPDATE_INFO_ERROR;
            String message = service.updateResult.error.message;
            String longMessage = service.updateResult.error.cause != null ? service.updateResult.error.cause.toString() : message;
            service.showNotification(service.getString(R.string.get_update_info_failed_title),
                    android.R.drawable.stat_notify_error, service.getString(R.string.get_update_info_failed_title), longMessage);
        } else if (result == 3) {
            service.stopForeground(true);
            service.state = UpdateManagerService.STATE_UPDATE_SUCCESS;
            service.showNotification(service.getString(R.string.updates_successfully_installed_title),
                    android.R.drawable.stat_sys_download_done, service.getString(R.string.updates_successfully_installed_title),
                    service.getString(R.string.updates_successfully_installed));
            currentUpdate = null;
        } else if (result == 1) {
            service.stopForeground(true);
            service.stopNotification(true);
            currentUpdate = null;
        } else if (result == 11) {
            service.stopForeground(false);
            service.state = UpdateManagerService.STATE_UPDATE_INSTALL_ERROR;
            // currentUpdate and its error cause are set by processUpdateResult before it returns
            // 11.
            service.showNotification(service.getString(R.string.product_installation_error_title),
                    android.R.drawable.stat_notify_error, service.getString(R.string.product_installation_error_title),
                    service.getString(R.string.product_installation_error_message,
                            currentUpdate.productName, currentUpdate.error.cause.toString()));
        }
    }

}
