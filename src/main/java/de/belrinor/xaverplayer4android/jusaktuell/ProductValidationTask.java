/*
 * Runs the login request of LoginRequestTask for one product key and reacts to its outcome. It
 * first dismisses the progress dialog. With state 1 and a stored, unexpired product, it starts an
 * update of that product. A missing or expired product gets an info dialog whose button rebuilds
 * the kiosk. Any other state gets a dialog offering login or cancel.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.content.Context;

import de.belrinor.xaverplayer4android.jusaktuell.data.Product;
import de.belrinor.xaverplayer4android.jusaktuell.data.ProductStore;
import de.belrinor.xaverplayer4android.jusaktuell.content.MessageDialogFragment;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.DialogButton;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.DismissClickListener;
import de.belrinor.xaverplayer4android.jusaktuell.login.LoginRequestTask;

public final class ProductValidationTask extends LoginRequestTask {
    final MainActivity activity;
    final String productKey;

    public ProductValidationTask(MainActivity activity, Context context, String productKey) {
        super(context, 0);
        this.activity = activity;
        this.productKey = productKey;
    }

    protected final void onPostExecute(Object result) {
        ProgressDialogFragment.dismissProgress(this.activity.getFragmentManager());
        // The state comes from the task's result field, not from the argument passed to
        // onPostExecute.
        if(this.result.state == 1) {
            Product product = ProductStore.getProduct(this.productKey);
            String tag = MainActivity.TAG;
            // The string itself is never used.
            new StringBuilder("Product=").append(product).append(", IsValid=")
                    .append(product != null && Product.isNotExpired(product.validTo));
            if(product != null && Product.isNotExpired(product.validTo)) {
                // If the activity is stopped, no update starts and no dialog is shown.
                if(!this.activity.stopped) {
                    this.activity.startUpdate(this.productKey, 100);
                }
            }
            else {
                DialogButton gotItButton = new DialogButton(R.string.got_it, new ProductExpiredClickListener(this));
                MessageDialogFragment dialog = new MessageDialogFragment(R.string.product_or_login_expired, this.activity.getString(R.string.check_choice_and_connection), gotItButton, null, null, null, false);
                this.activity.showInfoDialog(dialog);
            }
        }
        else {
            // LoginForUpdatesClickListener reads the activity from this task, so it is given the
            // task itself.
            DialogButton loginButton = new DialogButton(R.string.login_button, new LoginForUpdatesClickListener(this));
            DialogButton cancelButton = new DialogButton(R.string.cancel, new DismissClickListener());
            MessageDialogFragment dialog = new MessageDialogFragment(R.string.login_to_get_updates, null, loginButton, cancelButton, null, null, false);
            this.activity.showInfoDialog(dialog);
        }
    }
}
