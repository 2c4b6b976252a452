/*
 * Runs the app's main screen: a navigation drawer whose entries drive a FragmentStackManager stack
 * rooted at a ProductGroupFragment. The layout is either a single fragment container or, when the
 * layout has no fragment_container, a dual pane with a fixed content view. Product pages, feed
 * articles, tables of contents and static HTML files open through argument Bundles keyed by
 * ACTION_TYPE, PRODUCT_ID, PAGE_NAME, FEED_GUID, ANCHOR and STATIC_FILE_NAME. The same keys carry
 * the visible state through the tablet restart in onConfigurationChanged back into onCreate. Feed
 * sync, update checks, static downloads and kiosk rebuilds start from onCreate, the refresh action
 * and update results. They report back through onFeedUpdated and onUpdateFinished, and the
 * syncTask and updateTask fields keep a second task of each kind from starting.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import de.belrinor.xaverplayer4android.jusaktuell.content.ArticleContentLoader;
import de.belrinor.xaverplayer4android.jusaktuell.content.MessageDialogFragment;
import de.belrinor.xaverplayer4android.jusaktuell.content.ContentPage;
import de.belrinor.xaverplayer4android.jusaktuell.content.ContentPagerAdapter;
import de.belrinor.xaverplayer4android.jusaktuell.content.ContentViewFragment;
import de.belrinor.xaverplayer4android.jusaktuell.content.FileContentLoader;
import de.belrinor.xaverplayer4android.jusaktuell.content.PageContentLoader;
import de.belrinor.xaverplayer4android.jusaktuell.data.DatabaseHolder;
import de.belrinor.xaverplayer4android.jusaktuell.data.History;
import de.belrinor.xaverplayer4android.jusaktuell.data.Lexicon;
import de.belrinor.xaverplayer4android.jusaktuell.data.PageStore;
import de.belrinor.xaverplayer4android.jusaktuell.data.Product;
import de.belrinor.xaverplayer4android.jusaktuell.data.ProductStore;
import de.belrinor.xaverplayer4android.jusaktuell.data.TocDao;
import de.belrinor.xaverplayer4android.jusaktuell.data.UpdateInfo;
import de.belrinor.xaverplayer4android.jusaktuell.data.UpdatesDao;
import de.belrinor.xaverplayer4android.jusaktuell.data.UserData;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.DownloadManager;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.Util;
import de.belrinor.xaverplayer4android.jusaktuell.feedview.FeedPagerFragment;
import de.belrinor.xaverplayer4android.jusaktuell.feedview.FeedUpdateListener;
import de.belrinor.xaverplayer4android.jusaktuell.feedview.FeedUpdateTask;
import de.belrinor.xaverplayer4android.jusaktuell.gcm.RegistrationIntentService;
import de.belrinor.xaverplayer4android.jusaktuell.navigation.TocFragment;
import de.belrinor.xaverplayer4android.jusaktuell.search.SearchFragment;
import de.belrinor.xaverplayer4android.jusaktuell.search.SearchGroupAdapter;
import de.belrinor.xaverplayer4android.jusaktuell.search.SearchHitsFragment;
import de.belrinor.xaverplayer4android.jusaktuell.update.UpdateCheckThread;
import de.belrinor.xaverplayer4android.jusaktuell.update.UpdateManagerController;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This Activity is responsible for the "overview" parts of the APP -
 * Navigation-List, search, settings.
 */
public class MainActivity extends android.support.v7.app.AppCompatActivity implements AdapterView.OnItemClickListener, FeedUpdateListener {
    static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Non-null from startSyncTask until onUpdateFinished clears it, so at most one feed sync
     * exists at a time.
     */
    public FeedUpdateTask syncTask;
    /**
     * Set by startUpdateCheck and cleared in onActivityResult for request code 100;
     * startBackgroundUpdate starts no new check while it is non-null.
     */
    public UpdateCheckThread updateTask;
    public FragmentStackManager fragmentStack;
    ListView drawerList;
    /**
     * Set when a running sync is cancelled, so onUpdateFinished can finish the cleanup once the
     * task has ended.
     */
    private boolean cancelRequested;
    /**
     * Drawer entries in the order built in onCreate; ListView row positions are these indices plus
     * one.
     */
    private List navigationItems = new ArrayList();
    private android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    /**
     * Product reported by the last onFeedUpdated, cleared when the sync finishes; read by
     * isCurrentProduct.
     */
    private Product currentProduct;
    /**
     * True when the layout has no single fragment container; fixed in onCreate and never changed
     * afterwards.
     */
    public boolean dualPane = false;
    /**
     * True between onStop and onStart, so showInfoDialog drops dialogs while the activity is not
     * visible.
     */
    public boolean stopped = false;

    /**
     * Enqueues every static file listed in the config for download into XaverApplication.staticDir
     * under its own file name, then starts the queue once all are added. Each URL is the base URL,
     * a slash and the file name, so base "B" and file "x.html" give "B/x.html". Nothing happens
     * when the config has no statics section.
     */
    private static void syncDownloads() {
        if (XaverApplication.getConfig().updates.statics != null) {
            String basePath = XaverApplication.getConfig().updates.statics.baseUrl;
            for (File f : (ArrayList<File>) XaverApplication.getConfig().updates.statics.files) {
                String url = basePath + "/" + f.getName();
                File targetFile = new File(XaverApplication.staticDir, f.getName());
                DownloadManager.getInstance().enqueue(url, targetFile, true);
            }
            DownloadManager.getInstance().start();
        }
    }

    /**
     * Cancelling a running sync only sets cancelRequested; when onUpdateFinished later runs it
     * calls this method again, and with syncTask then null the databases are closed. Closing them
     * at once could pull them away from the task still using them.
     */
    private void cancelSync() {
        Lexicon.cancelBuild();
        if (isSyncRunning()) {
            syncTask.cancel(true);
            cancelRequested = true;
        } else {
            DatabaseHolder.getInstance().closeAll();
        }
    }

    /**
     * Uses the window token of the decor view's root, so it works without knowing which view has
     * focus.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        View view = activity.getWindow().getDecorView().getRootView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Reuses the visible content fragment when there is one and loads the new arguments into it;
     * the callback then does not run. Only in single-pane mode is a new ContentViewFragment
     * pushed, with the callback. In dual-pane mode with no content fragment found, nothing is
     * shown.
     */
    private void showContentFragment(Bundle bundle, Runnable callback) {
        ContentViewFragment contentViewFragment = getContentFragment();
        if (contentViewFragment != null) {
            contentViewFragment.loadFromArguments(bundle);
        } else if (!dualPane) {
            contentViewFragment = new ContentViewFragment();
            contentViewFragment.setArguments(bundle);
            fragmentStack.pushFragmentWithCallback(contentViewFragment, "", true, callback);
        }
    }

    /**
     * Rebuilds the TOC chain down to a page, but only while no content view is on top and Home is
     * the selected drawer entry. If the top TocFragment already lists the page's parent, the page
     * is only highlighted. Otherwise all TocFragment actions are popped and one TocFragment per
     * ancestor is pushed, so Back climbs one level at a time.
     */
    private void buildProductToc(String productId, int pageId, String anchor) {
        Fragment contentFragment = getCurrentFragment();
        if (!(contentFragment instanceof ContentViewFragment)) {
            if (isHomeSelected()) {
                new StringBuilder("buildProductTOC, productId=").append(productId).append(", pageId=").append(pageId)
                        .append(", anchor=").append(anchor);
                //Found a valid parent productTOC, do not open again if it has the correct tocID
                int highlightedId = TocDao.findPageId(productId, pageId, anchor);
                int parentId = TocDao.getParentId(productId, highlightedId);
                if (contentFragment instanceof TocFragment && ((TocFragment) contentFragment).parentTocId == parentId) {
                    ((TocFragment) contentFragment).highlight(TocDao.findPageId(productId, pageId, anchor));
                    return;
                }
                fragmentStack.popActionsOfClass(TocFragment.class);
                List ancestors = TocDao.getAncestorIds(productId, pageId, anchor);
                // Captions are added in the ancestor order, outermost first. The product name then
                // goes in front of all of them. For example, ancestors [10, 20, 30] give [product,
                // caption10, caption20, caption30].
                ArrayList label = new ArrayList();
                // Ancestors whose display name is null add no caption.
                if (ancestors.size() > 0) {
                    for (Object ancestorId : ancestors) {
                        String caption;
                        if ((caption = TocDao.getDisplayName(productId, (Integer) ancestorId)) != null) {
                            label.add(caption);
                        }
                    }
                }
                // Product name goes in front, so label index i+1 holds the caption of ancestor i.
                label.add(0, ProductStore.getProductDisplay(productId));
                int tocId = -1;
                // Worked example for ancestors [10, 20, 30]: TOC 10 gets labels [product] and
                // highlights 20, TOC 20 gets [product, c10] and highlights 30, TOC 30 gets
                // [product, c10, c20] and highlights the page's own TOC id.
                for (Object ancestorId : ancestors) {
                    tocId++;
                    ArrayList productLabel = new ArrayList();
                    for (int highlightId = 0; highlightId <= tocId; highlightId++) {
                        productLabel.add(label.get(highlightId));
                    }
                    int highlightId = tocId == ancestors.size() - 1
                            ? TocDao.findPageId(productId, pageId, anchor) : (Integer) ancestors.get(tocId + 1);
                    loadProductToc(productId, (Integer) ancestorId, highlightId, productLabel);
                }
            }
        }
    }

    /**
     * Returns a listener that opens the configured start page entry whose label equals the
     * caption, or null when no entry matches.
     */
    private View.OnClickListener createLinkListener(String caption) {
        for (StartPageEntry startPage : (ArrayList<StartPageEntry>) XaverApplication.getConfig().settings.startPage.entries) {
            if (startPage.label.equals(caption)) {
                return new StaticPageClickListener(this, startPage);
            }
        }
        return null;
    }

    /**
     * The checked ListView position is one higher than the index in navigationItems, so a row must
     * be checked for this lookup to work.
     */
    private DrawerItem getSelectedItem() {
        return (DrawerItem) navigationItems.get(drawerList.getCheckedItemPosition() - 1);
    }

    private boolean isHomeSelected() {
        return getSelectedItem().caption.equals(getString(R.string.navigation_home));
    }

    /**
     * Pops until only the root ProductGroupFragment pushed in onCreate is left, then resets the
     * title to the app's display name.
     */
    void popToRoot() {
        while (fragmentStack.fragments.size() > 1) {
            fragmentStack.popBackStack();
        }
        setActionBarTitle(XaverApplication.getConfig().general.app.display);
    }

    /**
     * In dual pane the content view is the fixed fragment in the layout; in single pane it counts
     * only when it is on top of the stack, otherwise null.
     */
    private ContentViewFragment getContentFragment() {
        ContentViewFragment contentViewFragment;
        if (dualPane) {
            contentViewFragment = (ContentViewFragment) getFragmentManager().findFragmentById(R.id.content_view_fragment);
        } else {
            Fragment currentFragment = getCurrentFragment();
            contentViewFragment = currentFragment instanceof ContentViewFragment ? (ContentViewFragment) currentFragment : null;
        }
        return contentViewFragment;
    }

    private void startDefaultUpdate() {
        startBackgroundUpdate(null);
    }

    /**
     * PENDING and FINISHED tasks count as not running, so cancelling is skipped for them.
     */
    private boolean isSyncRunning() {
        return syncTask != null && syncTask.getStatus().equals(AsyncTask.Status.RUNNING);
    }

    /**
     * May be called from the sync task, so the UI refresh is posted through runOnUiThread inside
     * refreshUi.
     */
    @Override
    public final void onFeedUpdated(Product product) {
        currentProduct = product;
        refreshUi();
    }

    public final void openContentItem(ContentPage currentPage) {
        // The page position is narrowed from long to int to serve as the page id for the TOC
        // lookup.
        buildProductToc(currentPage.info.productId, (int) currentPage.info.position, currentPage.info.anchor);
    }

    public final void showInfoDialog(MessageDialogFragment infoDialog) {
        // Dialogs are dropped, not queued, while stopped; committing a fragment after the state
        // has been saved throws on Android.
        if (!stopped) {
            infoDialog.show(getFragmentManager(), MessageDialogFragment.TAG);
        }
    }

    /**
     * The fragment is pushed before its query and adapter are set; both are assigned on the same
     * instance the stack now holds.
     */
    public final void showSearchResults(SearchGroupAdapter resultsAdapter, String search) {
        SearchHitsFragment fragment = new SearchHitsFragment();
        fragmentStack.pushFragment(fragment, getString(R.string.navigation_search));
        fragment.query = search;
        fragment.setListAdapter(resultsAdapter);
    }

    /**
     * Runs only when needsLogin reports true; otherwise a message page with the
     * login_to_get_updates text is pushed under the Home title. Request code 75 alone allows the
     * update over mobile data. For other codes it is allowed only when the product's update status
     * is 2 and its download size is smaller than the free space. The stack returns to root before
     * the update screen starts for a result.
     */
    public final void startUpdate(String productId, int requestCode) {
        if (XaverApplication.needsLogin(this)) {
            boolean mobileUpdateAllowed = requestCode == 75;
            if (!mobileUpdateAllowed) {
                UpdateInfo upi = UpdatesDao.findByProductId(productId);
                if (upi != null && upi.updateStatus == 2) {
                    long downloadSize = UpdateManagerController.getDownloadSize(false, productId);
                    if (downloadSize < Util.getAvailableSpace()) {
                        mobileUpdateAllowed = true;
                    }
                }
            }
            popToRoot();
            startActivityForResult(UpdateManagerController.createIntent(this, productId, requestCode, mobileUpdateAllowed), requestCode);
        } else {
            showMessage(getString(R.string.login_to_get_updates), getString(R.string.navigation_home));
        }
    }

    /**
     * Each call pushes one TocFragment under the Home title; parentLabel is the breadcrumb chain
     * shown above the list.
     */
    public final void loadProductToc(String productId, int tocId, int highlightId, ArrayList parentLabel) {
        TocFragment tocFragment = new TocFragment();
        Bundle arguments = new Bundle();
        arguments.putString("PRODUCT_ID", productId);
        arguments.putInt(TocFragment.parentTocIdKey, tocId);
        arguments.putInt(TocFragment.highlightTocIdKey, highlightId);
        arguments.putStringArrayList(TocFragment.parentLabelChainKey, parentLabel);
        tocFragment.setArguments(arguments);
        new StringBuilder("Lade Produkt-TOC, Argumente=").append(arguments);
        fragmentStack.pushFragment(tocFragment, getString(R.string.navigation_home));
        setActionBarTitle(ProductStore.getProductDisplay(productId));
    }

    /**
     * Shows a progress dialog with the feed or product delete message, then erases the product on
     * the thread pool with forceErase set. The runnable is handed to the task, which runs
     * separately from this call.
     */
    public final void confirmDelete(String productId, Runnable runnable) {
        Product product = ProductStore.getProduct(productId);
        String msg = getString(product.hasFeedUrl() ? R.string.delete_feed : R.string.delete_product, product.display);
        ProgressDialogFragment.showProgress(getFragmentManager(), msg);
        ProductEraseTask task = new EraseAndReloadTask(this, this, product, product, runnable);
        task.forceErase = true;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A null product id means a static page. Feed products open the name as a feed GUID and
     * installed products as a page name, both with an empty anchor. Unknown or uninstalled
     * products open nothing.
     */
    public final void openPageByName(String productId, String pageName) {
        if (productId == null) {
            loadStaticPage(pageName);
        } else {
            Product product = ProductStore.getProduct(productId);
            if (product != null) {
                if (product.hasFeedUrl()) {
                    openFeedPage(productId, pageName, "");
                } else if (product.isInstalled()) {
                    openProductPage(productId, pageName, "");
                }
            }
        }
    }

    public final void openFeedPage(String productId, String guid, String anchor) {
        loadFeedPage(productId, guid, anchor, false);
    }

    /**
     * The ACTION_TYPE value picks how the content fragment loads the bundle; onCreate and
     * onConfigurationChanged use the same keys and values.
     */
    public final void loadProductPage(String productId, String pageName, String anchor, Runnable callback, boolean skipFirstSyncToc) {
        Bundle bundle = new Bundle();
        bundle.putString("ACTION_TYPE", "LOAD_PRODUCT_PAGE");
        bundle.putString("PRODUCT_ID", productId);
        bundle.putString("PAGE_NAME", pageName);
        bundle.putString("ANCHOR", anchor);
        bundle.putBoolean("SKIP_FIRST_SYNC_TOC", skipFirstSyncToc);
        showContentFragment(bundle, callback);
        setActionBarTitle(ProductStore.getProductDisplay(productId));
    }

    public final void loadFeedPage(String productId, String guid, String anchor, boolean skipFirstSyncToc) {
        Bundle pageExtras = new Bundle();
        pageExtras.putString("ACTION_TYPE", "LOAD_FEED_PAGE");
        pageExtras.putString("PRODUCT_ID", productId);
        pageExtras.putString("FEED_GUID", guid);
        pageExtras.putString("ANCHOR", anchor);
        pageExtras.putBoolean("SKIP_FIRST_SYNC_TOC", skipFirstSyncToc);
        showContentFragment(pageExtras, null);
        setActionBarTitle(ProductStore.getProductDisplay(productId));
    }

    /**
     * Creates the check thread but does not start it; callers must call start() on the result.
     * Storing it in updateTask stops startBackgroundUpdate from starting a second check.
     */
    public final UpdateCheckThread startUpdateCheck(String productId) {
        updateTask = new UpdateCheckThread(this, productId,
                new InstallPromptRunnable(this, productId));
        return updateTask;
    }

    /**
     * Pushes a text fragment under the given title without changing the action bar title.
     */
    public final void showMessage(String message, String screenTitle) {
        Bundle bundle = new Bundle();
        bundle.putString("MESSAGE", message);
        TextViewFragment textViewFragment = new TextViewFragment();
        textViewFragment.setArguments(bundle);
        fragmentStack.pushFragment(textViewFragment, screenTitle);
    }

    public final void openProductPage(String productId, String pageName, String anchor) {
        loadProductPage(productId, pageName, anchor, null, false);
    }

    /**
     * Starts only when no task object exists, at least one feed product exists, and the download
     * is due or forEvenIfNotDue is true. For example the refresh action passes true and starts a
     * sync even if one ran recently.
     */
    public final void startSyncTask(boolean forEvenIfNotDue) {
        if (syncTask == null && (UserData.isFeedDownloadDue() || forEvenIfNotDue) &&
                !ProductStore.getFeedProducts().isEmpty()) {
            syncTask = new FeedUpdateTask(this, this);
            syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Checks each row at its index plus one and stores the highlighted flag, which
     * onConfigurationChanged reads back. The options menu is then rebuilt because its choice
     * depends on the selected entry.
     */
    public final void selectNavigationItem(String selected) {
        for (DrawerItem anItem : (List<DrawerItem>) navigationItems) {
            boolean isItemSelected = anItem.caption.equals(selected);
            drawerList.setItemChecked(navigationItems.indexOf(anItem) + 1, isItemSelected);
            anItem.highlighted = isItemSelected;
            ((DrawerAdapter) drawerList.getAdapter()).notifyDataSetChanged();
        }
        invalidateOptionsMenu();
    }

    /**
     * Like buildProductToc, only when no content view is on top and Home is selected. A feed pager
     * already showing this product, or one with no product id, is refreshed in place. A pager for
     * another product is popped and replaced.
     */
    public final void showProductToc(String productId) {
        Fragment currentFragment = getCurrentFragment();
        if (!(currentFragment instanceof ContentViewFragment)) {
            if (isHomeSelected()) {
                if (currentFragment instanceof FeedPagerFragment) {
                    FeedPagerFragment feedPagerFragment = (FeedPagerFragment) currentFragment;
                    if (feedPagerFragment.productId == null || feedPagerFragment.productId.equals(productId)) {
                        feedPagerFragment.refreshAdapter();
                        return;
                    }
                    fragmentStack.popBackStack();
                }
                loadFeedToc(productId);
            }
        }
    }

    /**
     * Safe to call from background threads because the refresh is posted to the UI thread.
     */
    public final void refreshUi() {
        runOnUiThread(new FragmentRefresher(this));
    }

    public final void loadFeedToc(String productId) {
        Bundle arguments = new Bundle();
        arguments.putString("PRODUCT_ID", productId);
        new StringBuilder("Lade Feed-TOC, Argumente=").append(arguments);
        FeedPagerFragment pagerFragment = new FeedPagerFragment();
        pagerFragment.setArguments(arguments);
        fragmentStack.pushFragment(pagerFragment, getString(R.string.navigation_home));
        setActionBarTitle(ProductStore.getProduct(productId).display);
    }

    /**
     * Only the first BookmarksFragment on the stack is reloaded.
     */
    public final void refreshBookmarks() {
        for (int i = 0; i < fragmentStack.fragments.size(); i++) {
            if (fragmentStack.getFragmentAt(i) instanceof BookmarksFragment) {
                ((BookmarksFragment) fragmentStack.getFragmentAt(i)).reloadBookmarks();
                break;
            }
        }
    }

    /**
     * Adds ".html" when missing, so "start" becomes "start.html" and "a.html" stays unchanged. The
     * title comes from the file through FileContentLoader.resolveTitle.
     */
    public final void loadStaticPage(String staticFile) {
        if (!staticFile.endsWith(".html")){
            staticFile += ".html";
        }
        Bundle bundle = new Bundle();
        bundle.putString("ACTION_TYPE", "LOAD_STATIC_PAGE");
        bundle.putString("STATIC_FILE_NAME", staticFile);
        showContentFragment(bundle, null);
        setActionBarTitle(FileContentLoader.resolveTitle(staticFile));
    }

    /**
     * Rebuilds the home list at once, then rebuilds the kiosk page on a separate thread only when
     * the kiosk is enabled. Needs the root ProductGroupFragment to exist.
     */
    public final void startKioskBuild() {
        getHomeFragment().rebuildList();
        if (KioskBuilder.isKioskEnabled()) {
            (new KioskRebuildThread(this, "BuildKioskThread")).start();
        }
    }

    /**
     * Changes the title only when the device-check setting allows it; an empty title leaves the
     * current title in place.
     */
    public final void setActionBarTitle(String title) {
        if (XaverApplication.getConfig().settings.deviceCheck.changeActionBarTitle) {
            if (!"".equals(title)) {
                getSupportActionBar().setTitle(title);
            }
        }
    }

    /**
     * Builds a new adapter each time. When needsLogin reports true the stored login value is
     * shown, otherwise the logged_out text.
     */
    public final void refreshNavigationAdapter() {
        boolean loggedIn = XaverApplication.needsLogin(this);
        String loginPart = loggedIn ? UserData.getValue("login") : getString(R.string.logged_out);
        drawerList.setAdapter(new DrawerAdapter(this, navigationItems, loginPart, loggedIn));
    }

    public final boolean isCurrentProduct(String productId) {
        return currentProduct != null && currentProduct.id.equals(productId);
    }

    /**
     * Reloads the web view only when the current content is a file page showing the kiosk file,
     * matched by file name.
     */
    public final void reloadContentIfCurrent() {
        ContentPage currentPage = getCurrentContent();
        if (currentPage != null && currentPage instanceof FileContentLoader
                && ((FileContentLoader) currentPage).fileName().equals(KioskBuilder.getKioskFile().getName())) {
            ((ContentPagerAdapter) getContentFragment().getPagerAdapter()).getCurrentWebView().reload();
        }
    }

    /**
     * Requires a configured update URL and needsLogin reporting true. Besides the check task, it
     * starts an update check for entries with status 3. Since startUpdateCheck sets updateTask, at
     * most one such thread starts per call, and none while one is tracked.
     */
    public final void startBackgroundUpdate(String productId) {
        if (XaverApplication.getConfig().updates.urlConfig.url != null && XaverApplication.needsLogin(this)) {
            (new UpdateCheckTask(this, this, productId)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            for (UpdateInfo upi : (List<UpdateInfo>) UpdatesDao.getAll()) {
                if (upi.updateStatus == 3 && updateTask == null) {
                    startUpdateCheck(upi.productId).start();
                }
            }
        }
    }

    /**
     * Finishing this activity keeps Back on the login screen from returning here.
     */
    public final void openLoginScreen() {
        Intent loginActivity = new Intent(this, LoginSplashActivity.class);
        loginActivity.putExtra("COMMAND", "LOGIN");
        startActivity(loginActivity);
        finish();
    }

    /**
     * Returns the top of the stack; with an empty stack the index is -1, which onCreateOptionsMenu
     * guards against.
     */
    public final Fragment getCurrentFragment() {
        return fragmentStack.getFragmentAt(fragmentStack.fragments.size() - 1);
    }

    public final void openHistory() {
        HistoryFragment history = new HistoryFragment();
        fragmentStack.pushFragment(history, getString(R.string.navigation_history));
        setActionBarTitle(getString(R.string.navigation_history));
    }

    public final void openBookmarks() {
        BookmarksFragment bookmarks = new BookmarksFragment();
        fragmentStack.pushFragment(bookmarks, getString(R.string.bookmarks));
        setActionBarTitle(getString(R.string.bookmarks));
    }

    public final void openSearch() {
        SearchFragment search = new SearchFragment();
        fragmentStack.pushFragment(search, getString(R.string.navigation_search));
        setActionBarTitle(getString(R.string.navigation_search));
    }

    public final void openSettings() {
        SettingsFragment settings = new SettingsFragment();
        fragmentStack.pushFragment(settings, getString(R.string.navigation_settings));
        setActionBarTitle(getString(R.string.navigation_settings));
    }

    /**
     * Clearing syncTask lets startSyncTask run again; a pending cancel request finishes here by
     * closing the databases through cancelSync.
     */
    @Override
    public final void onUpdateFinished() {
        syncTask = null;
        currentProduct = null;
        refreshUi();
        if (cancelRequested) {
            cancelSync();
        }
    }

    /**
     * Unlike cancelSync, this neither sets cancelRequested nor closes databases.
     */
    public final void cancelSyncTask() {
        if (isSyncRunning())
            syncTask.cancel(true);
    }

    public void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        new StringBuilder("Show Keyboard for ").append(view.toString());
    }

    /**
     * Null when no content fragment is visible in single pane or found in dual pane.
     */
    public final ContentPage getCurrentContent() {
        ContentViewFragment contentViewFragment = getContentFragment();
        return contentViewFragment != null ? contentViewFragment.getCurrentContent() : null;
    }

    /**
     * Returns the first ProductGroupFragment on the stack, or null before the stack exists in
     * onCreate.
     */
    public final ProductGroupFragment getHomeFragment() {
        if (fragmentStack != null) {
            Iterator iterator;
            Object f;
            for (iterator = fragmentStack.fragments.iterator(); iterator.hasNext(); ) {
                f = iterator.next();
                if (f instanceof ProductGroupFragment) {
                    return (ProductGroupFragment) f;
                }
            }
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 100, updateTask is cleared before startBackgroundUpdate so pending
        // update checks can start again. The kiosk is rebuilt, the stack returns to root, and the
        // built kiosk page opens when the kiosk is enabled. Other results close the activity if
        // the user has never logged in.
        switch (requestCode) {
            case 100:
                updateTask = null;
                startKioskBuild();
                startBackgroundUpdate(null);
                popToRoot();
                if (KioskBuilder.isKioskEnabled()) {
                    loadStaticPage(XaverApplication.getConfig().settings.template.buildFilename);
                }
                break;
            default:
                if (!UserData.getBoolean("userHasAlreadyLoggedIn")) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Counts stack actions rather than fragments; the last action is left to the default Back
        // handling, which leaves the activity.
        if (fragmentStack.actions.size() > 1) {
            fragmentStack.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (XaverApplication.isTablet) {
            finish();
            Intent i = getIntent();
            Bundle extras = new Bundle();
            String selected = ((DrawerItem) navigationItems.get(0)).caption;
            for (DrawerItem navItem : (List<DrawerItem>) navigationItems) {
                selected = navItem.highlighted ? navItem.caption : selected;
            }
            extras.putString("SELECTED_NAVIGATION_CAPTION", selected);
            ContentPage contentPage = getCurrentContent();
            String contentPageType = null;
            if (contentPage instanceof PageContentLoader) {
                extras.putString("PAGE_NAME", ((PageContentLoader) contentPage).info.guid);
                contentPageType = "LOAD_PRODUCT_PAGE";
            } else if (contentPage instanceof ArticleContentLoader) {
                extras.putString("FEED_GUID", ((ArticleContentLoader) contentPage).info.guid);
                contentPageType = "LOAD_FEED_PAGE";
            } else if (contentPage instanceof FileContentLoader) {
                extras.putString("STATIC_FILE_NAME", contentPage.info.guid);
                contentPageType = "LOAD_STATIC_PAGE";
            }
            if (contentPageType != null) {
                extras.putString("ACTION_TYPE", contentPageType);
                extras.putString("PRODUCT_ID", contentPage.info.productId);
                extras.putString("ANCHOR", contentPage.info.anchor);
            }
            i.putExtras(extras);
            startActivity(i);
        }

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.content_overview);
        XaverApplication app = (XaverApplication) getApplication();
        app.mainActivity = this;
        // A layout without fragment_container is taken as the dual-pane layout.
        dualPane = findViewById(R.id.fragment_container) == null;
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // Home must stay first: it lands at ListView position 1, and onConfigurationChanged falls
        // back to the first entry's caption.
        navigationItems.add(new DrawerItem(getString(R.string.navigation_home), R.drawable.ic_tab_home, new EmptyClickListener(this)));
        navigationItems.add(new DrawerItem(getString(R.string.contact), R.drawable.ic_contact_mail, createLinkListener(getString(R.string.contact))));
        navigationItems.add(new DrawerItem(getString(R.string.CompanyInfo), R.drawable.ic_description, createLinkListener(getString(R.string.CompanyInfo))));
        navigationItems.add(new DrawerItem(getString(R.string.bookmarks), R.drawable.ic_tab_important, new OpenBookmarksClickListener(this, this)));
        navigationItems.add(new DrawerItem(getString(R.string.navigation_history), R.drawable.ic_tab_history, new HistoryActionClickListener(this, this)));
        navigationItems.add(new DrawerItem(getString(R.string.navigation_search), R.drawable.ic_tab_search, new SearchActionClickListener(this, this)));
        navigationItems.add(new DrawerItem(getString(R.string.navigation_settings), R.drawable.ic_settings, new OpenSettingsClickListener(this, this)));
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerToggle = new DrawerToggle(this, this, drawerLayout, this);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerList.setOnItemClickListener(this);
        refreshNavigationAdapter();
        int fragmentLayoutId = dualPane ? R.id.left_pane_frameLayout : R.id.fragment_container;
        fragmentStack = new FragmentStackManager(this, fragmentLayoutId, drawerLayout, drawerToggle);
        boolean startedGMS = false;
        if (XaverApplication.getConfig().settings.pushNotifications.enabled) {
            // check whether Google Play Services are available on this device
            com.google.android.gms.common.GoogleApiAvailability apiAvailability = com.google.android.gms.common.GoogleApiAvailability.getInstance();
            int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
            // 0 is ConnectionResult.SUCCESS. A user-resolvable problem shows the Play Services
            // dialog with request code 9000; any other failure closes the activity. The
            // registration service starts only on success.
            if (resultCode != 0) {
                if (apiAvailability.isUserResolvableError(resultCode)) {
                    apiAvailability.getErrorDialog(this, resultCode, 9000).show();
                } else {
                    finish();
                }
            } else {
                startedGMS = true;
            }
            if (startedGMS) {
                Intent intent = new Intent(this, RegistrationIntentService.class);
                startService(intent);
            }
        }
        drawerToggle.syncState();
        fragmentStack.pushFragmentWithCallback(new ProductGroupFragment(), getString(R.string.navigation_home), false, null);
        startSyncTask(false);
        if (getIntent().getExtras() == null) {
            startDefaultUpdate();
            syncDownloads();
            if (dualPane) {
                // Columns 1 and 2 of the latest history row are used as product id and page name;
                // an empty history falls back to the selected start page.
                Cursor cursor = History.queryLatestEntry(getApplicationContext(), History.HISTORY_COLUMNS);
                if (cursor.moveToFirst()) {
                    openPageByName(cursor.getString(1), cursor.getString(2));
                } else {
                    loadStaticPage(XaverApplication.getConfig().settings.startPage.getSelected().target);
                }
                cursor.close();
            }
        } else {
            Bundle extras = getIntent().getExtras();
            String caption = extras.getString("SELECTED_NAVIGATION_CAPTION");
            // The drawer section is reopened first so that the content below is pushed on top of
            // it.
            if (caption.equals(getString(R.string.bookmarks))) {
                openBookmarks();
            } else if (caption.equals(getString(R.string.navigation_history))) {
                openHistory();
            } else if (caption.equals(getString(R.string.navigation_search))) {
                openSearch();
            } else if (caption.equals(getString(R.string.navigation_settings))) {
                openSettings();
            }
            caption = extras.getString("SELECTED_NAVIGATION_CAPTION");
            String actionType = extras.getString("ACTION_TYPE");
            String productId = extras.getString("PRODUCT_ID");
            String pageName = extras.getString("PAGE_NAME");
            String anchor = extras.getString("ANCHOR");
            if (actionType != null) {
                if (actionType.equals("LOAD_PRODUCT_PAGE")) {
                    // With Home selected, the page id is read from column 2 of the page row so the
                    // TOC chain can be rebuilt under the page.
                    if (caption.equals(getString(R.string.navigation_home))) {
                        Cursor c = PageStore.queryPageByName(productId,
                                PageStore.addRequiredColumns(PageContentLoader.COLUMNS),
                                pageName);
                        c.moveToFirst();
                        long id = c.getLong(2);
                        c.close();
                        buildProductToc(productId, (int) id, anchor);
                    }
                    openProductPage(productId, pageName, anchor);
                } else if (actionType.equals("LOAD_FEED_PAGE")) {
                    String guid = extras.getString("FEED_GUID");
                    if (caption.equals(getString(R.string.navigation_home))) {
                        showProductToc(productId);
                    }
                    openFeedPage(productId, guid, anchor);
                } else if (actionType.equals("LOAD_STATIC_PAGE")) {
                    String staticFile = extras.getString("STATIC_FILE_NAME");
                    loadStaticPage(staticFile);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Called before the root fragment exists, the stack can be empty; the default menu is used
        // then.
        if (fragmentStack.fragments.size() == 0) {
            return super.onCreateOptionsMenu(menu);
        }
        // Home actions only on the plain home list; the search menu when Search is selected; the
        // general menu otherwise.
        if (isHomeSelected() && !(getCurrentFragment() instanceof TocFragment)
                && !(getCurrentFragment() instanceof FeedPagerFragment) && !(getCurrentFragment() instanceof ContentViewFragment)) {
            getMenuInflater().inflate(R.menu.overview_home_actions, menu);
        } else if (getSelectedItem().caption.equals(getString(R.string.navigation_search))) {
            getMenuInflater().inflate(R.menu.overview_search_actions, menu);
        } else {
            getMenuInflater().inflate(R.menu.overview_actions, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelSync();
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int position, long args) {
        // Each drawer action starts from the root, and the click position is one higher than the
        // item index.
        popToRoot();
        ((DrawerItem) navigationItems.get(position - 1)).onClick.onClick(view);
        drawerLayout.closeDrawers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        new StringBuilder("onOptionsItemSelected, item=").append(item);
        // The drawer toggle handles the home button first while the drawer indicator is active;
        // otherwise Up pops one stack entry.
        if (drawerToggle.onOptionsItemSelected(item)) {
            consumed = true;
        }
        if (!consumed) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                fragmentStack.popBackStack();
            } else if (id == R.id.action_home) {
                popToRoot();
            } else if (id == R.id.action_search) {
                popToRoot();
                openSearch();
            } else if (id == R.id.action_refresh) {
                startDefaultUpdate();
                startSyncTask(true);
                syncDownloads();
            }
            drawerLayout.closeDrawers();
            drawerList.invalidateViews();
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
        // An expired session opens the login screen unless an update is pending or the update
        // service is running.
        if (UserData.isSessionExpired(this) && !((XaverApplication) getApplication()).hasPendingUpdate
                && !XaverApplication.isUpdateServiceRunning(this)) {
            openLoginScreen();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Blocks showInfoDialog until the next onStart.
        stopped = true;
    }

}
