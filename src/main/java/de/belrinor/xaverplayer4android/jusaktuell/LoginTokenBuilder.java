/*
 * In its constructor, combines the stored login and secret, the device's Android ID, today's date
 * and the configured app secret into an uppercase MD5 hash. The inputs and the result stay in
 * public fields.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.content.Context;
import android.provider.Settings;
import android.text.format.DateFormat;

import de.belrinor.xaverplayer4android.jusaktuell.data.UserData;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.Md5Hasher;

import java.util.Calendar;
import java.util.TimeZone;

public final class LoginTokenBuilder {
    public String androidId;
    public String hash;
    public String loginToken;
    public String secret;

    public LoginTokenBuilder(Context context) {
        loginToken = null;
        androidId = null;
        secret = null;
        hash = null;
        loginToken = UserData.getValue("login");
        secret = UserData.getValue("sec");

        // With authentication off and no stored login, a fixed placeholder login and its hashed
        // password are used so a hash can still be built.
        if (!XaverApplication.getConfig().isAuthenticationEnabled() && loginToken == null) {
            loginToken = "empty";
            secret = UserData.hashPassword("empty");
        }

        androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");

        // The date is taken in a fixed GMT+02:00 zone, so the hash changes once a day regardless
        // of the device's time zone.
        CharSequence currentDate = DateFormat.format("dd.MM.yyyy", Calendar.getInstance(TimeZone.getTimeZone("GMT+02:00")));
        String hashData = loginToken + secret + androidId + currentDate + XaverApplication.getConfig().general.app.secret;
        hash = new Md5Hasher().hash(hashData).toUpperCase();
    }
}
