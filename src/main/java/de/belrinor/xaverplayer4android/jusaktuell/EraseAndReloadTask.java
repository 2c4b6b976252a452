/*
 * Erases a product through ProductEraseTask, then brings the activity back in line once the erase
 * has finished. If the shown page belongs to the erased product, the configured start page is
 * loaded. After that a kiosk rebuild starts, the optional callback runs and the progress dialog is
 * dismissed. The page check uses the product field, not the product handed to the base task.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.content.Context;

import de.belrinor.xaverplayer4android.jusaktuell.content.ContentPage;
import de.belrinor.xaverplayer4android.jusaktuell.data.Product;

final class EraseAndReloadTask extends ProductEraseTask {
    final MainActivity activity;
    final Product product;
    final Runnable onComplete;

    EraseAndReloadTask(MainActivity activity, Context context, Product taskProduct, Product product, Runnable onComplete) {
        super(context, taskProduct);
        this.activity = activity;
        this.product = product;
        this.onComplete = onComplete;
    }

    protected final void onPostExecute(Void result) {
        ContentPage page = this.activity.getCurrentContent();
        // Both the page and its product id must be present, so a page without a product id never
        // causes the start page to load.
        if(page != null && page.info.productId != null && page.info.productId.equals(this.product.id)) {
            // the shown page belongs to this product, so go back to the start page
            this.activity.loadStaticPage(XaverApplication.getConfig().settings.startPage.getSelected().target);
        }

        this.activity.startKioskBuild();
        if(this.onComplete != null) {
            this.onComplete.run();
        }

        // Dismissing comes last, so the progress dialog stays up until the rebuild has been
        // started and the callback has run.
        ProgressDialogFragment.dismissProgress(this.activity.getFragmentManager());
    }
}
