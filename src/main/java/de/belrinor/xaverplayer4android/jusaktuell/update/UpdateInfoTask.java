/*
 * Asks the update server, product by product, whether updates exist, and mirrors the answers into
 * UpdatesDao. fetchUpdateInfo picks the products to check and requests getUpdates.xml for each
 * with its id and current version. UpdateInfoStreamHandler parses each reply into a fresh
 * ProductUpdate. The task then either records an available update, adding its sizes to the
 * UpdateResult, or deletes a stored entry for that product. The first transport, HTTP status,
 * database or stop-worthy server error ends the loop and lands in result.error; products already
 * processed stay in the result.
 */
package de.belrinor.xaverplayer4android.jusaktuell.update;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.text.TextUtils;

import de.belrinor.xaverplayer4android.jusaktuell.KioskBuilder;
import de.belrinor.xaverplayer4android.jusaktuell.data.Product;
import de.belrinor.xaverplayer4android.jusaktuell.data.ProductStore;
import de.belrinor.xaverplayer4android.jusaktuell.data.UpdatesDao;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.ResponseHandler;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;

public class UpdateInfoTask extends AsyncTask<Void, Void, UpdateResult> {
	private UpdateUrlBuilder urlBuilder;
	private HttpHost host;
	private AndroidHttpClient httpClient;
    private Context context;
	private String productId = null;
	/**
	 * When false, server errors other than code 6 only skip that product; when true, any server
	 * error stops the check.
	 */
	private boolean stopOnError = false;
	private static final String logTag = UpdateInfoTask.class.getSimpleName();

    public UpdateInfoTask(Context context, String productId, boolean stopOnError) {
        this.context = context;
        this.productId = productId;
        this.stopOnError = stopOnError;
    }

    public final UpdateResult fetchUpdateInfo() {
		new StringBuilder("Updateinformationen werden bezogen, productId=").append(productId);
		urlBuilder = new UpdateUrlBuilder(context);
		// URL.getPort() yields -1 without an explicit port, which HttpHost treats as the scheme's
		// default port.
		host = new HttpHost(urlBuilder.baseUrl.getHost(),
				urlBuilder.baseUrl.getPort(), urlBuilder.baseUrl.getProtocol());
		// A new client is created on each call and closed before the method returns.
		httpClient = AndroidHttpClient.newInstance("MobileXaver");
		UpdateResult result = new UpdateResult();
		List products = new ArrayList();
		// An explicit productId checks only that product; otherwise kiosk mode checks installed
		// products and normal mode checks local products.
		if (!TextUtils.isEmpty(productId)) {
			products.add(ProductStore.getProduct(productId));
		} else {
			if (KioskBuilder.isKioskEnabled()) {
				products = ProductStore.getInstalledProducts();
			} else {
				products = ProductStore.getLocalProducts();
			}
		}
		try {
			Iterator iter = products.iterator();
			// Acts as a while loop over products: every break below ends the whole check, and
			// continue moves to the next product.
			do {
                if (!iter.hasNext())
					break;
				Product product = (Product) iter.next();
				// urlBuilder is shared across iterations, so its id and version must be set before
				// each buildUri call.
				urlBuilder.productId = product.id;
				urlBuilder.productVersion = String.valueOf(product.currVersion);
				ProductUpdate productUpdate;
				try {
					new StringBuilder("Prüfe Produkt auf Updates, productId=").append(urlBuilder.productId)
                            .append(", productVersion=").append(urlBuilder.productVersion);
					productUpdate = new ProductUpdate();
					productUpdate.productId = urlBuilder.productId;
					ResponseHandler responseHandler = new UpdateInfoStreamHandler(this, productUpdate);
					Util.executeRequest(httpClient, new HttpGet(urlBuilder.buildUri("getUpdates.xml").toString()), responseHandler, host);
					// A non-200 status is turned into an exception, so the catch below handles it
					// like a network failure.
					if (responseHandler.statusLine.getStatusCode() != 200)
						throw new HttpResponseException(responseHandler.statusLine.getStatusCode(),
								"Server meldet Fehler beim Beziehen von Updateinformationen, statusCode="
                                        + responseHandler.statusLine.getStatusCode());
				} catch (Exception ex) {
					// The exception is kept as the cause, and no further products are checked.
					result.error = new UpdateError();
					result.error.cause = ex;
                    break;
				}
				if (productUpdate.error != null) {
					new StringBuilder("Server meldet Fehler zum Produktupdate, productId=").append(productUpdate.productId)
                            .append(", errorMessage=").append(productUpdate.error.message).append(", errorCode=").append(productUpdate.error.errorCode);
					// Example: error code 3 with stopOnError false skips this product; code 6, or
					// any code with stopOnError true, becomes result.error and stops the loop.
					if (productUpdate.error.errorCode != 6L && !stopOnError)
						continue;
					result.error = productUpdate.error;
                    break;
				}
				// Either a non-zero new version or a positive updateStatus counts as an available
				// update.
				boolean isUpdateAvailable = productUpdate.newVersion != 0 || productUpdate.updateStatus > 0;
				if (isUpdateAvailable) {
					new StringBuilder("Update vorhanden, productId=").append(productUpdate.productId).append(", newVersionDisplay=")
                            .append(productUpdate.newVersionDisplay).append(", fileSizeTransfer=").append(productUpdate.fileSizeTransfer).append(", type=").append(productUpdate.updateType)
                            .append(", UpdateStatus= ").append(productUpdate.updateStatus);
					result.transferSize += productUpdate.fileSizeTransfer;
					result.neededSize += productUpdate.fileSizeNeeded;
					result.productUpdates.add(productUpdate);
					// Upsert: an existing row for the product is refreshed rather than inserted a
					// second time.
					if (UpdatesDao.existsByProductId(productUpdate.productId)) {
                        UpdatesDao.updateInfo(productUpdate);
					} else {
                        long insertedUpdateId = UpdatesDao.insertUpdate(productUpdate);
                        // -1 signals a failed insert; the error carries a readable message with
                        // the product's display name instead of a cause.
                        if (insertedUpdateId == -1L) {
                            result.error = new UpdateError();
                            result.error.message = "Die Updateinformationen zum Produkt " + product.display + " konnten nicht verarbeitet werden. (Datenbankfehler) ";
                            break;
                        }
					}
				} else {
					new StringBuilder("Es sind keine Updates für das Produkt vorhanden, productId=").append(productUpdate.productId);
					// With no update available, a stored entry for this product is removed so it
					// is not offered later.
					if (UpdatesDao.existsByProductId(productUpdate.productId)) {
						UpdatesDao.deleteByProductId(productUpdate.productId);
					}
				}
			} while (true);
		} catch (Exception ex) {
            ex.printStackTrace();
			// Any other Exception thrown inside the loop is recorded as the cause.
			result.error = new UpdateError();
			result.error.cause = ex;
		}
        // Runs after normal completion and after the catch, so every caught Exception path still
        // closes the client.
        httpClient.close();
        return result;
	}


    @Override
	protected UpdateResult doInBackground(Void... params) {
		// Network and database work run here, on AsyncTask's background thread.
		return fetchUpdateInfo();
	}


}
