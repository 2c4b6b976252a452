/*
 * Parses the login reply XML in one forward pass with the task's pull parser. Flags let elements
 * count only after their context has appeared: user after userinfo, userdata after user, products
 * after userinfo, and product or feed after products. It records the outcome in task.result, adds
 * verified products to task.products and gathers userdata pairs in a map. Only if the state is
 * still STATE_SUCCESS at the end are the user data and products written in one transaction, after
 * which expired products are synced and the tables created. Any throwable leaves unchecked through
 * sneakyThrow and reaches performLogin's catch.
 */
package de.belrinor.xaverplayer4android.jusaktuell.login;

import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.text.TextUtils;

import de.belrinor.xaverplayer4android.jusaktuell.KioskBuilder;
import de.belrinor.xaverplayer4android.jusaktuell.UpdatesStaticsConfig;
import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;
import de.belrinor.xaverplayer4android.jusaktuell.data.DatabaseHolder;
import de.belrinor.xaverplayer4android.jusaktuell.data.Product;
import de.belrinor.xaverplayer4android.jusaktuell.data.UserData;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.DownloadManager;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.Md5Hasher;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.ResponseHandler;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.Util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.StatusLine;
import org.xmlpull.v1.XmlPullParser;

final class LoginResponseHandler extends ResponseHandler {

    final LoginRequestTask task;

    /**
     * Constructs a new handler.
     */
    LoginResponseHandler(LoginRequestTask loginRequestTask) {
        task = loginRequestTask;
    }

    /**
     * Handles the content supplied in the response. The settings, user data
     * and products are read from the XML; on a successful login the user data
     * and products are stored in the database.
     *
     * @param stream the stream from which the XML will be read.
     */
    @Override
    public final void onContent(InputStream stream) {
        task.result.statusCode = 200;
        try {
            // Holds the name of the last start tag until the next one, so TEXT events are credited
            // to the most recently opened element.
            String tagName = "";
            boolean userInfoSeen = false;
            boolean userSeen = false;
            boolean productsSeen = false;
            Md5Hasher md5Hasher = new Md5Hasher();
            HashMap userDataMap = new HashMap();
            task.parser.setInput(new InputStreamReader(stream));
            int parserEvent = task.parser.getEventType();
            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                if (parserEvent == XmlPullParser.START_TAG) {
                    tagName = task.parser.getName();
                    if (tagName.equals("userinfo")) {
                        userInfoSeen = true;
                    } else if (tagName.equals("setting")) {
                        String key = task.parser.getAttributeValue(null, "key");
                        String value = task.parser.getAttributeValue(null, "value");
                        // The StaticsURL setting creates the statics config on demand and stores
                        // the value with one trailing slash removed; "base/" becomes "base".
                        if ("StaticsURL".equals(key)) {
                            if (XaverApplication.getConfig().updates.statics == null) {
                                XaverApplication.getConfig().updates.statics = new UpdatesStaticsConfig();
                            }

                            if (value.endsWith("/")) {
                                value = value.substring(0, value.length() - 1);
                            }

                            XaverApplication.getConfig().updates.statics.baseUrl = value;
                        }


                    } else if (tagName.equals("user")) {
                        // Setting STATE_SUCCESS here undoes an earlier error element, because the
                        // later element decides the state.
                        if (userInfoSeen) {
                            userSeen = true;
                            task.result.state = LoginRequestTask.STATE_SUCCESS;
                        }
                    } else if (tagName.equals("userdata")) {
                        if (userSeen) {
                            String key = task.parser.getAttributeValue(null, "key");
                            String value = task.parser.getAttributeValue(null, "value");
                            // Pairs with an empty key or value are skipped; a repeated key keeps
                            // its last value.
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                userDataMap.put(key, value);
                            }
                        }
                    } else if (tagName.equals("products")) {
                        if (userInfoSeen) {
                            productsSeen = true;
                        }
                    } else if (tagName.equals("product") || tagName.equals("feed")) {
                        if (productsSeen) {
                            String id = task.parser.getAttributeValue(null, "id");
                            String type = task.parser.getAttributeValue(null, "type");
                            String display = task.parser.getAttributeValue(null, "display");
                            String subdisplay = task.parser.getAttributeValue(null, "subdisplay");
                            String iconUrl = task.parser.getAttributeValue(null, "icon-url");
                            String validTo = task.parser.getAttributeValue(null, "validTo");
                            String eraseOn = task.parser.getAttributeValue(null, "eraseOn");
                            String feedUrl = task.parser.getAttributeValue(null, "url");
                            String position = task.parser.getAttributeValue(null, "position");
                            String descriptionLink = task.parser.getAttributeValue(null, "descriptionLink");
                            String category = task.parser.getAttributeValue(null, "category");
                            String categorySort = task.parser.getAttributeValue(null, "categorySort");
                            String classification = task.parser.getAttributeValue(null, "classification");
                            String ident = task.parser.getAttributeValue(null, "ident");
                            // When these attributes are absent or not numeric, the defaults passed
                            // are 1 for position, 0 for categorySort and -1 for type.
                            int positionInt = Util.parseIntOrDefault(position, 1);
                            int categorySortInt = Util.parseIntOrDefault(categorySort, 0);
                            int typeInt = Util.parseIntOrDefault(type, -1);
                            new StringBuilder("Produkt ermittelt, tag=").append(task.parser.getName()).append(", display=").append(display).append(", subdisplay=").append(subdisplay).append(", id=").append(id).append(", validTo=").append(validTo).append(", url=").append(feedUrl).append(", icon-url=").append(iconUrl).append(", type=").append(type).append(", position=").append(position).append(", descriptionlink= ").append(descriptionLink).append(", category= ").append(category).append(", categorysort= ").append(categorySort).append(", classification= ").append(classification);
                            long millisValidTo = task.parseTimestamp(validTo);
                            long millisEraseOn = task.parseTimestamp(eraseOn);
                            // An empty url attribute is stored as null rather than as an empty
                            // string.
                            if ("".equals(feedUrl)) {
                                feedUrl = null;
                            }
                            // The expected ident is the uppercased hash of id, validTo (or empty),
                            // the device's ANDROID_ID and the app secret. The ident attribute is
                            // also uppercased before comparison, so case does not matter; a
                            // missing or mismatching ident drops the product.
                            String expectedHash = md5Hasher.hash(id + (validTo != null ? validTo : "") + (Settings.Secure.getString(task.context.getContentResolver(), Settings.Secure.ANDROID_ID)) + XaverApplication.getConfig().general.app.secret).toUpperCase();
                            if (ident != null && ident.toUpperCase().equals(expectedHash)) {
                                Product product = new Product(id, display, subdisplay, 0, "Originalversion", millisValidTo, millisEraseOn, feedUrl, iconUrl, typeInt, positionInt, descriptionLink, category, categorySortInt, classification);
                                // Icon downloads are only queued here; the DownloadManager is
                                // started after a successful parse.
                                if (product.iconUrl != null && !KioskBuilder.isKioskEnabled()) {
                                    DownloadManager.getInstance().enqueue(iconUrl, product.getIconFile(), false);
                                }
                                task.products.add(product);
                            } else {
                                String.format("Produkt hat die Identitätsprüfung nicht bestanden!, productId=%s, productDisplay=%s, expectedHash=%s, productIdent=%s", new Object[]{id, display, expectedHash, ident});
                            }
                        }
                    } else if (tagName.equals("error")) {
                        String errorCode = task.parser.getAttributeValue(null, "errorCode");
                        // The parsed code is not kept, but a non-numeric errorCode throws
                        // NumberFormatException and aborts the whole parse.
                        if (errorCode != null) {
                            Integer.parseInt(errorCode);
                        }
                        task.result.errorMessage = task.parser.getAttributeValue(null, "errorMessage");
                        task.result.state = LoginRequestTask.STATE_SERVER_ERROR;
                    }
                } else if (parserEvent == XmlPullParser.TEXT && tagName.equals("loginerror")) {
                    new StringBuilder("Fehler beim Login, message=").append(task.parser.getText());
                    task.result.state = LoginRequestTask.STATE_SERVER_ERROR;
                    task.result.errorMessage = task.parser.getText();
                }
                parserEvent = task.parser.next();
            }
            // A reply with no user element inside userinfo, an empty document for example, still
            // has the initial success state and is turned into STATE_FAILED here.
            if (!userSeen && task.result.state == LoginRequestTask.STATE_SUCCESS) {
                task.result.state = LoginRequestTask.STATE_FAILED;
                task.result.exception = new IllegalArgumentException("Login-Antwort ist ungültig.");
            }
            if (task.result.state == LoginRequestTask.STATE_SUCCESS) {
                if (KioskBuilder.isKioskEnabled()) {
                    KioskBuilder.downloadKioskTemplate();
                }
                DownloadManager.getInstance().start();
                String oldUsername = UserData.getValue("lastLoginUsername");
                String loginToken = UserData.getValue("login");
                // A previous login under a different token resets the application and recopies
                // assets before the new data is stored; a first login, with no previous name
                // stored, resets nothing.
                if (oldUsername != null && !oldUsername.equals(loginToken)) {
                    XaverApplication.resetApplication(task.context);
                    XaverApplication.copyAssetsIfNeeded(task.context);
                }
                UserData.setValue("lastLoginUsername", loginToken);
                SQLiteDatabase database = DatabaseHolder.getInstance().getAccountDatabase();
                // User data, saveProducts and markRemovedProducts share one transaction. An
                // exception before setTransactionSuccessful rolls back all of them once
                // endTransaction runs.
                database.beginTransactionNonExclusive();
                for (Object userDataKey : userDataMap.keySet()) {
                    UserData.setValue((String) userDataKey, (String) userDataMap.get(userDataKey));
                }

                task.saveProducts();
                task.markRemovedProducts();
                database.setTransactionSuccessful();
                database.endTransaction();
                database.close();
                // syncProducts runs only after the transaction has been committed and the database
                // closed.
                task.syncProducts();
                DatabaseHolder.getInstance().createTables();
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Informs about the HTTP error sent by the server.
     */
    @Override
    public final void onStatusError(StatusLine statusline) {
        // Unlike onContent, this path records the server's real status code.
        task.result.state = LoginRequestTask.STATE_SERVER_ERROR;
        task.result.statusCode = statusline.getStatusCode();

        new StringBuilder("Login konnte nicht durchgeführt werden, statusCode=").append(statusline.getStatusCode());
    }

    // Rethrows checked parser and I/O exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
