/*
 * Makes one HTTP request in the background. The request goes to a path that UpdateUrlBuilder
 * builds for getUpdates.xml, resolved against the configured updates base URL. Any response code
 * below 300 counts as success. Every failure is caught inside the task, so nothing reaches the
 * caller, and the result is null in every case.
 */
package de.belrinor.xaverplayer4android.jusaktuell.gcm;

import android.os.AsyncTask;

import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;
import de.belrinor.xaverplayer4android.jusaktuell.update.UpdateUrlBuilder;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Ein asynchron arbeitender Task der die GCM-ID an den Server
 * übermittelt.
 */
final class ServerRegistrationTask extends AsyncTask {

    /**
     * The service is kept only as the context that UpdateUrlBuilder needs.
     */
    final RegistrationIntentService service;

    ServerRegistrationTask(RegistrationIntentService service) {
        this.service = service;
    }

    private static String sendRegistrationId(RegistrationIntentService service) {
        HttpURLConnection connection = null;
        try {
            URL serverUri =
                    new URL(XaverApplication.getConfig().updates.urlConfig.url, new UpdateUrlBuilder(service).buildUri("getUpdates.xml").toString());

            connection = (HttpURLConnection) serverUri.openConnection();

            // Asking for the input stream sends the request. For 4xx and 5xx answers it throws
            // IOException, which the last catch handles.
            InputStream response = new BufferedInputStream(connection.getInputStream());
            int responseCode = connection.getResponseCode();

            // A code of -1 means the answer was not valid HTTP. Codes 200 to 299 pass, and so does
            // a 1xx, while 304 or any redirect falls through.
            if(responseCode != -1 && responseCode < 300)
            {
                return null;
            }

            new StringBuilder("Registrierungs-ID konnte nicht an Server übermittelt werden. URL: ").append(serverUri.toString());

        } catch (MalformedURLException e) {
            new StringBuilder("URL falsch kodiert: ").append(e.toString());
        } catch (UnsupportedEncodingException e) {
            new StringBuilder("Falsches Encoding verwendet:").append(e.toString());
        } catch (IOException e) {
            new StringBuilder("Antwort der Registrierung konnte nicht verarbeitet werden: ").append(e.toString());
        }
        finally {
            // The finally block also runs after the early return, so the connection is released on
            // every path.
            if(connection != null)
                connection.disconnect();
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The task ignores its params, and its raw Object result is always null.
        return ServerRegistrationTask.sendRegistrationId(service);
    }
}
