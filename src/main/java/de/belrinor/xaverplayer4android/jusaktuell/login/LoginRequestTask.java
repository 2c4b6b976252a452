/*
 * Runs the account login in the background: it builds a request carrying the device and credential
 * tokens, sends it by GET or POST, and hands the response to LoginResponseHandler. The handler
 * shares parser, products and result with this task, and calls saveProducts, markRemovedProducts
 * and syncProducts in that order. statsMode 1 or 2 makes the call a statistics-only request with
 * no handler, so no response is parsed and stored user data is left as it is. After a login
 * request, success stores the login time, while any other state clears the stored credentials.
 */
package de.belrinor.xaverplayer4android.jusaktuell.login;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.text.TextUtils;

import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;
import de.belrinor.xaverplayer4android.jusaktuell.LoginTokenBuilder;
import de.belrinor.xaverplayer4android.jusaktuell.ProductEraseTask;
import de.belrinor.xaverplayer4android.jusaktuell.data.DatabaseHolder;
import de.belrinor.xaverplayer4android.jusaktuell.data.Product;
import de.belrinor.xaverplayer4android.jusaktuell.data.ProductStore;
import de.belrinor.xaverplayer4android.jusaktuell.data.UserData;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.Util;

import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Login task. Performs a login.
 */
public class LoginRequestTask extends AsyncTask {

    static final String tag = LoginRequestTask.class.getSimpleName();
    Context context;
    public LoginResult result;
    XmlPullParser parser;
    /**
     * Holds only products whose ident passed the handler's check; saveProducts and
     * markRemovedProducts treat it as the complete list from the server.
     */
    List products;
    /**
     * Built once from the configured base URL; requests carry only the path and query, and the
     * host is passed separately to executeRequest.
     */
    private HttpHost host;
    public int statsMode;
    /**
     * parseTimestamp tries the compact pattern first and the dotted one second.
     */
    private final SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
    private final SimpleDateFormat dottedDateFormat = new SimpleDateFormat("dd.MM.yyyy");


    /**
     * Constructs a new login task.
     */
    public LoginRequestTask(Context context, int statMode) {
        statsMode = 0;
        parser = null;
        products = new ArrayList();
        result = null;
        this.context = context;
        URL url = XaverApplication.getConfig().authentication.baseUrlConfig.url;
        // getPort returns -1 when the configured URL has no explicit port.
        host = new HttpHost(url.getHost(), url.getPort(), url.getProtocol());
        statsMode = statMode;
        // result starts in STATE_SUCCESS, so only the handler or the catch in performLogin can
        // move it to a failure state.
        result = new LoginResult();
        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);
            parser = pullParserFactory.newPullParser();
        } catch (XmlPullParserException parserException) {
            return;
        }
    }

    // Values of LoginResult.state
    static final int STATE_SUCCESS = 1;
    static final int STATE_FAILED = 3;
    /**
     * STATE_SERVER_ERROR marks HTTP error statuses and error or loginerror elements in the reply;
     * STATE_FAILED marks exceptions and replies with no valid user element.
     */
    static final int STATE_SERVER_ERROR = 4;

    /**
     * Returns epoch milliseconds. It returns 0 when the string is null or empty, or when neither
     * pattern parses it, and saveProducts reads 0 as no date.
     */
    final long parseTimestamp(String timestring) {
        Date date = parseDate(timestring, compactDateFormat);
        if (date == null) {
            date = parseDate(timestring, dottedDateFormat);
        }
        long r = date != null ? date.getTime() : 0;
        return r;
    }

    /**
     * Parse errors are swallowed and reported as null, so callers can fall through to the next
     * pattern.
     */
    private static Date parseDate(String timestring, DateFormat date) {
        Date date1 = null;
        if (!TextUtils.isEmpty(timestring)) {
            try {
                date1 = date.parse(timestring);
            } catch (ParseException ex) {
            }
        }
        return date1;
    }

    /**
     * Execute the actual login contained in XML. On success products are read
     * from XML.
     */
    private Void doLogin() {
        // All outcomes reach the caller through result, so doInBackground has nothing to return
        // but null.
        performLogin();
        return null;
    }


    /**
     * The installed ids are joined with commas. For example, ids a and b with statsMode 1 give
     * "stat.ib=a,b&stat.p=afterActive", and no installed products give just "stat.ib=". Any other
     * statsMode adds no stat.p part.
     */
    private String buildStatsQuery() {
        StringBuilder query = new StringBuilder();

        List installed = ProductStore.getInstalledProducts();
        StringBuilder ids = new StringBuilder();
        Product product;
        for (Object anInstalled : installed) {
            product = (Product) anInstalled;
            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(product.id);
        }

        query.append("stat.ib=").append(ids.toString());

        if (statsMode == 1) {
            query.append("&stat.p=afterActive");
        } else if (statsMode == 2) {
            query.append("&stat.p=afterDeactive");
        }

        return query.toString();
    }

    /**
     * Writes each product in products to the products table. Ids not yet stored are inserted,
     * together with their id and version columns. Known ids are updated without those columns, so
     * the stored version is kept. This runs inside the transaction opened by LoginResponseHandler.
     */
    final void saveProducts() {
        SQLiteDatabase database = DatabaseHolder.getInstance().getAccountDatabase();
        // Stored ids are read once, before the loop, and decide insert or update for each product.
        List list = ProductStore.getAllProductIds();
        long l = XaverApplication.getConfig().authentication.denyWaitingMillis();
        ContentValues contentvalues;
        for (Object anProduct : products) {
            Product product = (Product) anProduct;
            contentvalues = new ContentValues();
            contentvalues.put("display", product.display);
            contentvalues.put("subdisplay", product.subdisplay);
            contentvalues.put("validto", product.validTo);
            contentvalues.put("feedurl", product.feedUrl);
            contentvalues.put("iconurl", product.iconUrl);
            contentvalues.put("type", product.type);
            contentvalues.put("position", product.position);
            contentvalues.put("descriptionlink", product.descriptionLink);
            contentvalues.put("category", product.category);
            contentvalues.put("categorysort", product.categorySort);
            contentvalues.put("classification", product.classification);
            // If the server gave no erase date, it is set to validTo plus the configured waiting
            // time. For example, validTo 1000 and a wait of 500 give 1500; a validTo of 0 keeps
            // eraseon at 0.
            if (product.eraseOn == 0) {
                if (product.validTo != 0) {
                    contentvalues.put("eraseon", product.validTo + l);
                } else {
                    contentvalues.put("eraseon", 0);
                }
            } else {
                contentvalues.put("eraseon", product.eraseOn);
            }
            if (!list.contains(product.id)) {
                contentvalues.put("id", product.id);
                contentvalues.put("currversion", product.currVersion);
                contentvalues.put("currversiondisplay", product.currVersionDisplay);
                database.insert("products", null, contentvalues);
            } else {
                ProductStore.updateProductValues(product.id, contentvalues);
            }
        }
    }

    /**
     * Expires stored products that the server no longer lists: each one not found in products that
     * is still valid by Product.isNotExpired gets validto set to now and eraseon set to now plus
     * the waiting time. For example, stored A and B with only A in the reply updates B.
     */
    final void markRemovedProducts() {
        long timenow = (new Date()).getTime();
        long l = timenow + XaverApplication.getConfig().authentication.denyWaitingMillis();
        ContentValues values;
        for (Object anAllProduct : ProductStore.getAllProducts()) {
            boolean flag = false;
            Product product = (Product) anAllProduct;
            Iterator iterator = products.iterator();
            // The loop scans the server list. A mismatch continues the scan, and a match sets flag
            // and breaks. Only when the iterator runs out without a match does the update run,
            // followed by a break.
            do {
                if (iterator.hasNext()) {
                    Product product1 = (Product) iterator.next();
                    if (!product1.id.equals(product.id)) {
                        continue;
                    }
                    flag = true;
                }
                if (flag || !Product.isNotExpired(product.validTo)) {
                    break;
                }
                values = new ContentValues();
                values.put("eraseon", l);
                values.put("validto", timenow);
                ProductStore.updateProductValues(product.id, values);
                break;
            } while (true);
        }

    }

    /**
     * Runs after the handler has committed the login transaction. It deletes expired products that
     * are not installed, then starts a ProductEraseTask for the expired feed products, if there
     * are any.
     */
    final void syncProducts() {
        Iterator iterator = ProductStore.getExpiredProducts().iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            Product product = (Product) iterator.next();
            // Expired products that are still installed are kept by this loop.
            if (!product.isInstalled()) {
                ProductStore.deleteProduct(context, product, false);
            }
        } while (true);
        List expiredProducts = ProductStore.getExpiredFeedProducts();
        if (expiredProducts.size() != 0) {
            (new ProductEraseTask(context, expiredProducts)).execute(new Void[0]);
        }
    }

    public final void performLogin() {
        LoginResponseHandler callback = null;
        boolean isLoginRequest = true;
        Uri loginUri = null;
        HttpUriRequest httpRequest = null;
        // Statistics modes send the same request but skip response parsing and the credential
        // bookkeeping below.
        if (statsMode == 1 || statsMode == 2) {
            isLoginRequest = false;
        }
        AndroidHttpClient httpClient = AndroidHttpClient.newInstance("MobileXaver");
        try {
            LoginTokenBuilder loginTokens = new LoginTokenBuilder(context);
            Uri.Builder builder = new Uri.Builder();
            URL url = XaverApplication.getConfig().authentication.baseUrlConfig.url;
            builder.path(url.getPath()).encodedQuery(url.getQuery()).appendQueryParameter("appname", XaverApplication.getConfig().general.app.name).appendQueryParameter("login", loginTokens.loginToken).appendQueryParameter("pwd", loginTokens.secret).appendQueryParameter("device", loginTokens.androidId).appendQueryParameter("ident", loginTokens.hash).appendQueryParameter("appversion", String.valueOf(XaverApplication.getConfig().general.app.version)).appendQueryParameter("lang", Locale.getDefault().getLanguage());
            loginUri = builder.build().buildUpon().build();
            String statsQuery = null;
            if (XaverApplication.getConfig().userStatistics.sendInstalledProducts) {
                statsQuery = buildStatsQuery();
            }
            // Only the exact string "GET" selects GET, with the statistics query appended to the
            // full URI. Any other value sends a POST whose body is the encoded query.
            if (XaverApplication.getConfig().userStatistics.method.equals("GET")) {
                String original = loginUri.toString();
                String modified = original;
                if (statsQuery != null) {
                    modified = original + "&" + statsQuery;
                }

                httpRequest = new HttpGet(modified);
            } else {
                // The POST target is only the path; the query parameters, credentials included,
                // travel in the body.
                httpRequest = new HttpPost(loginUri.getPath());

                String query = loginUri.getEncodedQuery();

                if (statsQuery != null) {
                    query = query + "&" + statsQuery;
                }
                HttpPost post = ((HttpPost) httpRequest);
                new StringBuilder("Führe Login via POST durch, bodyData=[").append(query).append("]");
                post.setEntity(new StringEntity(query));
            }
            if (isLoginRequest) {
                // callback stays null for statistics requests, so result keeps its initial state.
                callback = new LoginResponseHandler(this);
            }

            Util.executeRequest(httpClient, httpRequest, callback, host);
        } catch (Exception exception) {
            result.state = STATE_FAILED;
            result.exception = exception;
        }
        // The client is closed on both the success and the exception path.
        httpClient.close();
        if (isLoginRequest) {
            // The time is stored as decimal epoch milliseconds; any non-success state drops the
            // stored credentials.
            if (result.state == STATE_SUCCESS) {
                UserData.setValue("lastLogin", String.format("%d", (new Date()).getTime()));
                UserData.setValue("userHasAlreadyLoggedIn", "true");
            } else {
                UserData.clearCredentials();
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doLogin();
    }
}
