/*
 * Replays a page navigation when run, but only while the activity is not stopped. It picks the
 * opening method by comparing the stored content-loader class name with three known simple names.
 * XaverWebViewClient builds one from the page being left and queues it as a back-stack action.
 */
package de.belrinor.xaverplayer4android.jusaktuell.content;

final class PendingNavigation implements Runnable {
    private final XaverWebViewClient client;
    private final String className;
    private final String productId;
    private final String pageName;

    PendingNavigation(XaverWebViewClient client, String className, String productId, String pageName) {
        this.client = client;
        this.className = className;
        this.productId = productId;
        this.pageName = pageName;
    }

    @Override
    public void run() {
        if (!client.webView.activity.stopped) {
            // The class name is matched against getSimpleName, so loaders that share a simple name
            // are treated alike. A name that matches none of the three does nothing.
            if (className.equals(PageContentLoader.class.getSimpleName())) {
                client.webView.activity.openProductPage(productId, pageName, "");
            } else if (className.equals(ArticleContentLoader.class.getSimpleName())) {
                client.webView.activity.openFeedPage(productId, pageName, "");
            } else if (className.equals(FileContentLoader.class.getSimpleName())) {
                client.webView.activity.loadStaticPage(pageName);
            }
        }
    }
}
