/*
 * AsyncTask that deletes one or more products off the main thread. eraseProducts pauses the
 * lexicon build, deletes each product through ProductStore and then restarts the build. It also
 * sends a login request when an installed product without a feed was removed and the configuration
 * asks for it. Callers set forceErase before execution, and currentProduct shows the product being
 * deleted.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.content.Context;
import android.os.AsyncTask;

import de.belrinor.xaverplayer4android.jusaktuell.data.Lexicon;
import de.belrinor.xaverplayer4android.jusaktuell.data.Product;
import de.belrinor.xaverplayer4android.jusaktuell.data.ProductStore;
import de.belrinor.xaverplayer4android.jusaktuell.login.LoginRequestTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProductEraseTask extends AsyncTask<Void, Integer, Void> {

    private static final String TAG = ProductEraseTask.class.getSimpleName();

    private Context context;
    /**
     * Holds the latest value passed to onProgressUpdate; it is -1 until the first update.
     */
    public int progress;
    /**
     * Passed to ProductStore.deleteProduct for every product, so it must be set before the task
     * runs.
     */
    public boolean forceErase;
    public Product currentProduct;
    private List<Product> products;

    /**
     * Erstellt einen AsnycTask für die Löschung von Produkten.
     */
    public ProductEraseTask(Context context, Product product) {
        this.context = context;
        currentProduct = null;
        progress = -1;
        forceErase = false;

        // Wrapped in a new list so both constructors feed the same loop.
        products = new ArrayList<Product>();
        products.add(product);
    }

    public ProductEraseTask(Context context, List<Product> products) {
        this.context = context;
        currentProduct = null;
        progress = -1;
        forceErase = false;

        this.products = products;
    }

    private Void eraseProducts() {

        // An empty list returns before the lexicon build is cancelled, leaving the build
        // untouched.
        if (products.size() == 0) {
            return null;
        }

        Lexicon.cancelBuild();

        boolean productInstalled = false;
        boolean lexiconInstalled = false;
        for (Product product : products) {
            new StringBuilder("Lösche Produkt, productId=").append(product.id).append(", validTo=")
                    .append(new Date(product.validTo)).append(", eraseOn=").append(new Date(product.eraseOn));

            // Products with a feed set the lexicon flag. Others count only if still installed,
            // which is checked before they are deleted.
            if (product.hasFeedUrl()) {
                lexiconInstalled = true;
            } else if (product.isInstalled()) {
                productInstalled = true;
            }

            currentProduct = product;
            ProductStore.deleteProduct(context, product, forceErase);
        }

        // Called after the loop even when no feed product was removed, with false in that case.
        Lexicon.startBuild(lexiconInstalled);

        if (productInstalled && XaverApplication.getConfig().userStatistics.sendInstalledProducts) {
            new LoginRequestTask(context, 2).performLogin();
        }

        return null;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return eraseProducts();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        progress = values[0];
    }
}
