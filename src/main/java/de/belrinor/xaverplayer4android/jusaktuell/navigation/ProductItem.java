/*
 * Navigation-list row for one product, covering both feed products and locally installed content.
 * open routes a tap: feeds open their first article or their table of contents. Other products are
 * blocked while an update runs, or show an install prompt when one is ready, and otherwise open
 * their first page or their table of contents. bindRow paints a possibly recycled row from the
 * product and its update record, setting the title color, icon, expiry label and subtitle. It
 * wires the update button to one of three click listeners depending on updateStatus.
 */
package de.belrinor.xaverplayer4android.jusaktuell.navigation;

import android.app.Fragment;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.belrinor.xaverplayer4android.jusaktuell.MainActivity;
import de.belrinor.xaverplayer4android.jusaktuell.R;
import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;
import de.belrinor.xaverplayer4android.jusaktuell.content.MessageDialogFragment;
import de.belrinor.xaverplayer4android.jusaktuell.data.FeedQueries;
import de.belrinor.xaverplayer4android.jusaktuell.data.PageOrderStore;
import de.belrinor.xaverplayer4android.jusaktuell.data.PageStore;
import de.belrinor.xaverplayer4android.jusaktuell.data.Product;
import de.belrinor.xaverplayer4android.jusaktuell.data.UpdateInfo;
import de.belrinor.xaverplayer4android.jusaktuell.data.UpdatesDao;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.DialogButton;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.DismissClickListener;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class ProductItem extends ListEntry {
    /**
     * Title colors taken at this item's first non-feed bind, used to restore the color of
     * installed products.
     */
    ColorStateList titleColors = null;

    MainActivity activity;

    public Product product;

    public ProductItem(Product product, MainActivity activity) {
        super("");
        this.activity = activity;
        this.layoutRes = R.layout.product_item;
        this.product = product;
    }

    /**
     * The label appears only once valid_to has expired. It then shows the eraseOn date, not
     * valid_to, in the locale's full date style.
     */
    private void showValidUntil(View view, long valid_to, long eraseOn) {
        // Show valid_to
        TextView validUntilLabel = (TextView) view.findViewById(R.id.validUntilLabel);
        if (!Product.isNotExpired(valid_to)) {
            java.text.DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
            String date = dateFormat.format(new Date(eraseOn));
            String valid_to_msg = activity.getString(R.string.product_valid_to, date);
            validUntilLabel.setText(valid_to_msg);
            validUntilLabel.setVisibility(View.VISIBLE);
        } else {
            validUntilLabel.setVisibility(View.GONE);
        }
    }

    private static void showProductIcon(View view, Product product) {
        ImageView productIcon = (ImageView) view.findViewById(R.id.productIcon);
        if (!TextUtils.isEmpty(product.iconUrl)) {
            // The icon file is decoded on every bind. If decodeFile cannot read the file it
            // returns null, which leaves the image empty.
            Bitmap icon = BitmapFactory.decodeFile(product.getIconFile().getAbsolutePath());
            productIcon.setImageBitmap(icon);
            productIcon.setVisibility(View.VISIBLE);
        } else {
            productIcon.setVisibility(View.GONE);
        }
    }

    private static void showSubtitle(View view, String subdisplay) {
        TextView subtitle = (TextView) view.findViewById(R.id.subDisplay);
        // A null or empty subtitle hides the view, so no blank line is left in the row.
        if (TextUtils.isEmpty(subdisplay)) {
            subtitle.setVisibility(View.GONE);
        } else {
            subtitle.setText(subdisplay);
            subtitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static so that both open and ProductInstallClickListener can show the same prompt.
     */
    public static void promptInstall(MainActivity activity, String productId) {
        DialogButton confirmButton = new DialogButton(R.string.install, new InstallConfirmListener(activity, productId));
        DialogButton cancelButton = new DialogButton(R.string.cancel, new DismissClickListener());
        MessageDialogFragment dialog = new MessageDialogFragment(
                R.string.update_process_ready, activity.getString(R.string.update_process_ready_question), confirmButton, cancelButton, null, null, true);
        activity.showInfoDialog(dialog);
    }

    @Override
    public final void open(Fragment fragment) {
        // Feed products never consult UpdatesDao in this method.
        if (product.hasFeedUrl()) {
            // While the activity reports this product as current, the tap only shows a toast and
            // nothing opens.
            if (activity.isCurrentProduct(product.id)) {
                Toast.makeText(activity, R.string.feed_refresh_not_finished_yet, Toast.LENGTH_LONG).show();
            } else {
                if (activity.dualPane && XaverApplication.getConfig().settings.gui.productOverview.showFirstPageOfFeeds) {
                    String productId = product.id;
                    // In dual-pane mode with the config flag set, the article at position 0 opens
                    // directly. A feed with no such article falls back to its table of contents.
                    String articleUid = FeedQueries.getGuidAtPosition(productId, 0L);
                    if (!TextUtils.isEmpty(articleUid)) {
                        activity.openFeedPage(productId, articleUid, "");
                    } else {
                        activity.loadFeedToc(productId);
                    }
                } else {
                    activity.loadFeedToc(product.id);
                }
            }
        } else {
            UpdateInfo updateInfo = UpdatesDao.findByProductId(product.id);
            if (updateInfo != null) {
                // Status 3 blocks opening with a toast, and status 2 shows the install prompt
                // instead of opening. Any other status falls through to the normal open.
                if (updateInfo.updateStatus == 3) {
                    Toast.makeText(activity, R.string.update_in_progress, Toast.LENGTH_SHORT).show();
                    return;
                } else if (updateInfo.updateStatus == 2) {
                    promptInstall(activity, product.id);
                    return;
                }
            }

            // A tap on a product that is not installed and has no status 3 or 2 does nothing.
            if (product.isInstalled()) {
                ArrayList<String> products = new ArrayList<String>();
                // A single-element list holding the display name is handed to loadProductToc.
                products.add(product.display);
                if (activity.dualPane && XaverApplication.getConfig().settings.gui.productOverview.showFirstPageOfProducts) {
                    String productId = product.id;
                    // The first page is found through the page order table, and its name is then
                    // looked up by id.
                    long pageId = PageOrderStore.findFirstPageId(productId);
                    String pageName = PageStore.getPageNameById(productId, pageId);
                    activity.openProductPage(productId, pageName, "");
                } else {
                    activity.loadProductToc(product.id, -1, -1, products);
                }
            }
        }
    }

    @Override
    public final void bindRow(View view) {
        super.bindRow(view);
        TextView title = (TextView) view.findViewById(R.id.title);
        Product.setViewText(title, product.display);

        if (product.feedUrl == null) {
            if (titleColors == null) {
                // Remember original color
                titleColors = title.getTextColors();
            }

            UpdateInfo updateInfo = UpdatesDao.findByProductId(product.id);

            showProductIcon(view, product);

            // Grey out products that are not installed
            if (product.isInstalled()) {
                title.setTextColor(titleColors);
            } else {
                // Products that are not installed are drawn in a fixed grey, rgb(166, 166, 166).
                title.setTextColor(Color.rgb(166, 166, 166));
            }

            TextView countView = (TextView) view.findViewById(R.id.count);
            // The unread count belongs only to feed rows, so it is hidden here.
            countView.setVisibility(View.GONE);

            showValidUntil(view, product.validTo, product.eraseOn);
            showSubtitle(view, product.subdisplay);

            // Show ProgressBar at a running update
            if (updateInfo != null || !product.isInstalled()) {
                String productId = product.id;

                ImageButton updateButton = (ImageButton) view.findViewById(R.id.update_available);
                ProgressBar progressSpinner = (ProgressBar) view.findViewById(R.id.progressSpinner);
                // Initial state
                updateButton.setVisibility(View.GONE);
                updateButton.setBackgroundResource(android.R.drawable.ic_popup_sync);
                progressSpinner.setVisibility(View.GONE);

                // Status 1 shows the update button, which opens the update-check dialog. Status 3
                // gives a red title and a spinner with no button. Status 2 gives a green title and
                // a check icon that leads to the install prompt. Status -1 shows the update button
                // with the update-choice dialog. Any other status, or no record for a product that
                // is not installed, leaves both controls hidden.
                if (updateInfo != null) {
                    if (updateInfo.updateStatus == 1) {
                        updateButton.setVisibility(View.VISIBLE);
                        updateButton.setOnClickListener(new UpdateCheckClickListener(this, productId));
                    } else if (updateInfo.updateStatus == 3) {
                        // Red overrides the grey or original color set above.
                        title.setTextColor(Color.RED);

                        progressSpinner.setVisibility(View.VISIBLE);
                    } else if (updateInfo.updateStatus == 2) {
                        title.setTextColor(Color.GREEN);

                        updateButton.setVisibility(View.VISIBLE);
                        // The check icon replaces the update icon of the initial state.
                        updateButton.setBackgroundResource(R.drawable.ic_check_circle_black_24dp);
                        updateButton.setOnClickListener(new ProductInstallClickListener(this, productId));
                    } else if (updateInfo.updateStatus == -1) {
                        // Show Button
                        updateButton.setVisibility(View.VISIBLE);
                        updateButton.setOnClickListener(new ProductUpdateClickListener(this, productId));
                    }
                }
            } else {
                // A recycled row may still show another product's button or spinner.
                view.findViewById(R.id.update_available).setVisibility(View.GONE);
                view.findViewById(R.id.progressSpinner).setVisibility(View.GONE);
            }
        } else {
            showValidUntil(view, product.validTo, product.eraseOn);
            showProductIcon(view, product);
            showSubtitle(view, product.subdisplay);

            ProgressBar progressSpinner = (ProgressBar) view.findViewById(R.id.progressSpinner);
            TextView countView = (TextView) view.findViewById(R.id.count);
            // Feed rows never show the update button.
            view.findViewById(R.id.update_available).setVisibility(View.GONE);

            // The spinner replaces the unread count while the activity treats this feed as
            // current, which matches the toast shown in open.
            if (activity.isCurrentProduct(product.id)) {
                progressSpinner.setVisibility(View.VISIBLE);
                countView.setVisibility(View.GONE);
            } else {
                progressSpinner.setVisibility(View.GONE);
                countView.setVisibility(View.VISIBLE);
                int countUnread = FeedQueries.countUnread(product.id);
                // Concatenating with an empty string turns the int into text, because setText(int)
                // would treat the number as a resource id.
                countView.setText(countUnread + "");
            }
        }
    }
}
