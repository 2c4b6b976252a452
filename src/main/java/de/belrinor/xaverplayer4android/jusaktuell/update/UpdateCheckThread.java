/*
 * Background thread that asks the update server to prepare an update for one product, then polls
 * the update info every 15 seconds until the server reports status 2 or an error. It first marks
 * the product's stored update info with status 3 and refreshes the activity. Each poll stores its
 * outcome in result and refreshes the UI. When the loop ends, UpdateCheckResultRunnable is posted
 * to the UI thread to report the outcome.
 */
package de.belrinor.xaverplayer4android.jusaktuell.update;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import de.belrinor.xaverplayer4android.jusaktuell.MainActivity;
import de.belrinor.xaverplayer4android.jusaktuell.data.Product;
import de.belrinor.xaverplayer4android.jusaktuell.data.ProductStore;
import de.belrinor.xaverplayer4android.jusaktuell.data.UpdateInfo;
import de.belrinor.xaverplayer4android.jusaktuell.data.UpdatesDao;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.ResponseHandler;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.Util;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;

public class UpdateCheckThread extends Thread {
    static final String TAG = UpdateCheckThread.class.getSimpleName();
    MainActivity activity;
    Runnable onSuccess;
    public String productId;
    public boolean running = false;
    public UpdateResult result;

    public UpdateCheckThread(MainActivity activity, String productId, Runnable onSuccess) {
        super(UpdateCheckThread.class.getSimpleName());
        this.activity = activity;
        this.productId = productId;
        this.onSuccess = onSuccess;
    }

    @Override
    public void run() {
        super.run();
        this.running = true;

        // Setze updateStatus des Produkts
        final UpdateInfo updateInfo = UpdatesDao.findByProductId(this.productId);
        updateInfo.updateStatus = 3;
        UpdatesDao.updateInfo(updateInfo);
        activity.refreshUi();

        // Fuehre Update-Request aus
        UpdateUrlBuilder urlBuilder = new UpdateUrlBuilder(activity);
        // The request goes to the configured base URL's host, port and scheme; buildUri supplies
        // only the path and query.
        HttpHost host = new HttpHost(urlBuilder.baseUrl.getHost(), urlBuilder.baseUrl.getPort(), urlBuilder.baseUrl.getProtocol());
        final AndroidHttpClient httpClient = AndroidHttpClient.newInstance("MobileXaver");
        Product product = ProductStore.getProduct(productId);
        urlBuilder.productId = productId;
        // createUpdate is sent with the product's currently installed version.
        urlBuilder.productVersion = "" + product.currVersion;
        try {
            String xpusPath = "createUpdate";
            String url = urlBuilder.buildUri(xpusPath).toString();
            Log.d(TAG, "Führe Update-Request aus, productId=" + productId + ", xpusPath=" + xpusPath);
            ResponseHandler handler = new ResponseHandler();
            Util.executeRequest(httpClient, new HttpGet(url), handler, host);
            Log.d(TAG, "Antwort vom Server=" + handler.statusLine);
        } catch (Exception e) {
        }
        // The client is closed whether or not the request succeeded, since the catch above takes
        // every exception.
        httpClient.close();

        /*
         * Fuehre UpdateInfoTask aus
         */
        while (this.running) {
            try {
                UpdateInfoTask task = new UpdateInfoTask(this.activity, this.productId, true);
                this.result = task.fetchUpdateInfo();

                this.activity.refreshUi();

                if (this.result.error != null || this.result.getUpdateStatus() == 2) {
                    this.running = false;
                } else {
                    sleep(15000);
                }
            } catch (InterruptedException e) {
                Log.d(TAG, "Update holen wurde abgebrochen: " + e);
            } catch (Exception e) {
                Log.d(TAG, "Update nicht ausführbar: " + e);
            }
        }
        // Posted after the loop ends. result is null if no poll ever finished, which
        // UpdateCheckResultRunnable does not expect.
        this.activity.runOnUiThread(new UpdateCheckResultRunnable(this));
    }
}
