package de.belrinor.xaverplayer4android.jusaktuell.content;

import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import de.belrinor.xaverplayer4android.jusaktuell.BackStackAction;
import de.belrinor.xaverplayer4android.jusaktuell.BuildConfig;
import de.belrinor.xaverplayer4android.jusaktuell.FragmentStackManager;
import de.belrinor.xaverplayer4android.jusaktuell.MainActivity;
import de.belrinor.xaverplayer4android.jusaktuell.ProductValidationTask;
import de.belrinor.xaverplayer4android.jusaktuell.ProgressDialogFragment;
import de.belrinor.xaverplayer4android.jusaktuell.R;
import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.Util;

import java.io.File;
import java.io.IOException;
import java.util.List;

final class XaverWebViewClient extends WebViewClient {
    final XaverWebView webView;

    XaverWebViewClient(XaverWebView parent) {
        super();
        this.webView = parent;
    }

    /**
     * Resolves both paths canonically, which collapses .. segments and symlinks, and accepts the
     * name only if the result lies under baseDir. Appending the separator to base stops a sibling
     * such as docs2 from matching docs. Example: base /data/docs with name ../x.mp3 resolves to
     * /data/x.mp3, which fails the check. An empty name resolves to base itself and also fails.
     * Any IOException counts as outside.
     */
    private static boolean isInsideDir(File baseDir, String name) {
        try {
            String base = baseDir.getCanonicalPath();
            String target = new File(baseDir, name).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Falls back to the configured normal size when the user has never stored one.
        int font_size = XaverApplication.prefs.getInt("pref_font_size", XaverApplication.getConfig().settings.fontSize.normal.size);
        // Runs in onPageFinished so the script acts on the freshly loaded document.
        view.loadUrl("javascript:Zoom(" + font_size + ")");
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Decides whether a way back to the current page is recorded at the end.
        boolean pushBackStack = false;
        if (!TextUtils.isEmpty(url)) {
            // Prefix and suffix tests use this decoded string, so percent-encoded xaver links
            // still match. Query parameters are read from the raw Uri, whose getQueryParameter
            // decodes them itself.
            String decodedUrl = Uri.decode(url);

            Uri raw_uri = Uri.parse(url);
            String scheme = raw_uri.getScheme();
            String path = raw_uri.getPath();
            List<String> pathSegments = raw_uri.getPathSegments();
            String hash = raw_uri.getFragment();

            if (decodedUrl.startsWith("xaver://")) {
                // These describe the page being left and feed the back-stack entry built after the
                // branches.
                String productId = webView.content.info.productId;
                String guid = webView.content.info.guid;
                String className = webView.content.getClass().getSimpleName();
                if (decodedUrl.startsWith("xaver://localhost/popup.xav?pagename=")) {
                    if (decodedUrl.endsWith("&type=video")) {
                        Intent i = new Intent(webView.activity, VideoViewer.class);
                        i.putExtra("videoId", decodedUrl.replace("xaver://localhost/popup.xav?pagename=", "").replace("&type=video", "").toLowerCase());
                        webView.activity.startActivity(i);
                        pushBackStack = true;
                    } else if (decodedUrl.endsWith("&type=audio")) {
                        File documentsDir = XaverApplication.documentsDir;
                        // Audio names are lower-cased before the containment check and the file
                        // lookup.
                        String fileName = decodedUrl.replace("xaver://localhost/popup.xav?pagename=", "").replace("&type=audio", "").toLowerCase();
                        if (isInsideDir(documentsDir, fileName)) {
                            File file = new File(documentsDir, fileName);
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(file), "audio/mp3");
                            try {
                                webView.activity.startActivity(intent);
                                pushBackStack = true;
                            } catch (ActivityNotFoundException ex) {
                                // No audio player installed
                            }
                        }
                    } else if (decodedUrl.endsWith("&type=static")) {
                        // Unlike video and audio names, static names keep their case.
                        String fileName = decodedUrl.replace("xaver://localhost/popup.xav?pagename=", "").replace("&type=static", "");
                        if (isInsideDir(XaverApplication.staticDir, fileName)) {
                            webView.activity.loadStaticPage(fileName);
                            pushBackStack = true;
                        }
                    } else if (decodedUrl.endsWith(".pdf")) {
                        String pdfName = decodedUrl.replace("xaver://localhost/popup.xav?pagename=", "");
                        if (isInsideDir(XaverApplication.staticDir, pdfName)) {
                            // The file URI is built from the same name that just passed the
                            // staticDir check.
                            String pdf_path = "file://" + XaverApplication.staticDir.getAbsolutePath() + "/" + pdfName;
                            Uri pdf = Uri.parse(pdf_path);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(pdf, "application/pdf");
                            try {
                                webView.activity.startActivity(intent);
                                pushBackStack = true;
                            } catch (ActivityNotFoundException ex) {
                                // No PDF viewer installed
                                pushBackStack = true;
                            }
                        }
                    } else {
                        // Any other popup target is taken as a page name within the current
                        // product.
                        String pageTo = decodedUrl.replace("xaver://localhost/popup.xav?pagename=", "");
                        String currentProduct = webView.content.info.productId;
                        webView.activity.openProductPage(currentProduct, pageTo, "");
                        pushBackStack = true;
                    }
                } else if (pathSegments.contains("text.xav") || decodedUrl.startsWith("xaver://localhost/text.xav?pagename=")) {
                    String paramProductId = raw_uri.getQueryParameter("productid");
                    String pageName = raw_uri.getQueryParameter("pagename");
                    String anchor = raw_uri.getFragment();

                    // Links naming a product explicitly are not handled here
                    if (paramProductId != null)
                    {
                        // Returning true consumes the link, so nothing loads and no back-stack
                        // entry is added.
                        return true;
                    }

                    String currentProductId = webView.content.info.productId;

                    if (BuildConfig.DEBUG) {
                        Log.d(XaverWebView.TAG, "Produktartikel wird geladen, productId=" + currentProductId
                                + ", pagename=" + pageName + ", anchor=" + anchor);
                    }

                    // The URI fragment is passed on as the anchor.
                    webView.activity.openProductPage(currentProductId, pageName, anchor);
                    pushBackStack = true;

                } else if (decodedUrl.equals("xaver://localhost/push.xav?type=triggerSearch")) {
                    // Only the back-stack entry is recorded for this link.
                    pushBackStack = true;
                } else if (decodedUrl.startsWith("xaver://localhost/kioskDetailPage")) {
                    String kioskProductId = raw_uri.getQueryParameter("productid");
                    // A missing productid parameter yields the name null.html through string
                    // concatenation.
                    String html = kioskProductId + ".html";
                    File pageFile = new File(XaverApplication.staticDir +  "/" + html);

                    // A missing file, or a name that escapes staticDir, shows a toast and leaves
                    // pushBackStack false, so no back entry is recorded.
                    if (!isInsideDir(XaverApplication.staticDir, html) || !pageFile.exists()) {
                        String kioskDetailNotYetAvailable = webView.activity.getString(R.string.kiosk_detail_not_yet_available);
                        Toast.makeText(webView.activity, kioskDetailNotYetAvailable, Toast.LENGTH_LONG).show();
                    } else {
                        // loadStaticPage is given the id without the .html suffix.
                        webView.activity.loadStaticPage(kioskProductId);
                        pushBackStack = true;
                    }
                } else if (decodedUrl.startsWith("xaver://localhost/update")) {
                    String urlProductId = raw_uri.getQueryParameter("productid");
                    MainActivity activity = webView.activity;
                    FragmentManager fm = activity.getFragmentManager();
                    // The progress dialog is shown before the validation task starts. The
                    // thread-pool executor lets that task run alongside other AsyncTasks instead
                    // of queuing it on the serial default.
                    ProgressDialogFragment.showProgress(fm, activity.getString(R.string.check_user_data));
                    ProductValidationTask validation = new ProductValidationTask(activity, activity, urlProductId);
                    validation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    pushBackStack = true;
                } else if (decodedUrl.startsWith("xaver://localhost/vertriebsnummer")) {
                    String vertriebsnummer = raw_uri.getQueryParameter("m_vertriebsnummer");

                    // An empty or absent number skips the intent but still records the back entry.
                    if (!TextUtils.isEmpty(vertriebsnummer)) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction("de.vde.normenbibliothek.vertriebsnummer");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, vertriebsnummer);
                        sendIntent.setType("text/plain");

                        // Check if an app can handle the intent
                        if (sendIntent.resolveActivity(webView.activity.getPackageManager()) != null) {
                            webView.activity.startActivity(sendIntent);
                            pushBackStack = true;
                        } else {
                            Uri webpage = Uri.parse("http://www.google.de");
                            Util.openInBrowser(webView.activity, webpage);
                            pushBackStack = true;
                        }
                    } else {
                        pushBackStack = true;
                    }
                } else {
                    // Unknown xaver links load nothing but still record a back entry.
                    pushBackStack = true;
                }

                if (pushBackStack) {
                    // Restore the current page when navigating back
                    MainActivity activity = webView.activity;
                    // The page's guid goes into the pageName slot, which PendingNavigation hands
                    // to the open methods.
                    PendingNavigation navigation = new PendingNavigation(this, className, productId, guid);
                    FragmentStackManager fragmentStack = activity.fragmentStack;
                    fragmentStack.actions.add(new BackStackAction(fragmentStack, navigation));
                    if (BuildConfig.DEBUG) {
                        Log.d(XaverWebView.TAG, "New Runnable BackStackAction, totalCount=" + fragmentStack.actions.size());
                    }
                }
            } else {
                // Every non-xaver link leaves the app for the external browser.
                Util.openInBrowser(webView.activity, raw_uri);
            }
        }

        // Returns true even for an empty URL, so the WebView loads nothing on its own.
        return true;
    }
}
