/*
 * Builds request URIs for the update server from the configured base URL's path, an XPUS method
 * name and a fixed set of query parameters: login tokens, device and app data, product id and
 * version, and push registration details when push notifications are enabled. The returned Uri has
 * no scheme or host, so callers pass the host separately as an HttpHost.
 */
package de.belrinor.xaverplayer4android.jusaktuell.update;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import de.belrinor.xaverplayer4android.jusaktuell.LoginTokenBuilder;
import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;

import java.net.URL;

/**
 * Baut URLs für Requests an den Update-Server zusammen
 */
public final class UpdateUrlBuilder {
    public final LoginTokenBuilder loginTokens;
    public final URL baseUrl;

    public String productId = null;
    public String productVersion = null;

    public UpdateUrlBuilder(Context context) {
        // Failing here reports a missing update URL when the builder is created, before any
        // request is attempted.
        if (XaverApplication.getConfig().updates.urlConfig.url == null) {
            throw new IllegalArgumentException("Konnte Update-URL nicht aufbauen, da baseURL in Konfiguration nicht gesetzt ist");
        }
        baseUrl = XaverApplication.getConfig().updates.urlConfig.url;
        loginTokens = new LoginTokenBuilder(context);
    }

    /**
     * Baut eine URL für einen Server-Request auf
     * @param xpusPath XPUS-Methode
     * @return URL
     */
    public final Uri buildUri(String xpusPath) {
        final Uri.Builder builder = new Uri.Builder();
        // Defaults are written back to the fields, so after a call without a product the builder
        // keeps sending empty and 0 until the caller assigns new values.
        if (productId == null) { productId = "empty"; }
        if (productVersion == null) { productVersion = "0";}
        builder.path(baseUrl.getPath()).appendPath(xpusPath)
                .appendQueryParameter("login", loginTokens.loginToken)
                .appendQueryParameter("pwd", loginTokens.secret)
                .appendQueryParameter("device", loginTokens.androidId)
                .appendQueryParameter("appname", XaverApplication.getConfig().general.app.name)
                .appendQueryParameter("productid", productId)
                .appendQueryParameter("productversion", productVersion)
                .appendQueryParameter("appversion", String.valueOf(XaverApplication.getConfig().general.app.version))
                .appendQueryParameter("ident", loginTokens.hash);
        if (XaverApplication.getConfig().settings.pushNotifications.enabled) {
            String gcmId = XaverApplication.prefs.getString("registration_id", "");
            builder.appendQueryParameter("push", gcmId)
                    .appendQueryParameter("os", "ANDROID")
                    .appendQueryParameter("osversion", Build.VERSION.RELEASE);
        }
        return builder.build();
    }
}
