/*
 * Routes each request by its path, and sends a login request's parameters through
 * PushRegistry.record before answer builds the XML reply. answer reads users.txt again on every
 * call and splits each line on "|": "app" lines give each app's secret, "product" lines are keyed
 * by their id attribute, and the last "user" line with the login wins. The checks run in a fixed
 * order (known app, request hash for the day before, the same day or the day after, then
 * password), and the first one that fails returns its own XML. A user's product ids that have no
 * product line are skipped, and a product's ident is computed only when its line does not already
 * set one.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * The sign-in service: GET /login/?appname&login&pwd&device&ident&appversion&lang[&stat.ib&stat.p] (or the same as a POST body),
 * answered from stubs/data/login/users.txt. pwd = upper(MD5(password + appSecret)); ident = upper(MD5(login + pwd + device +
 * date "dd.MM.yyyy" in GMT+02:00 + appSecret)). A known user gets the userinfo answer with the user's data and products, each
 * product with ident = upper(MD5(id + validTo + device + appSecret)); an unknown user or a wrong password gets a loginerror,
 * an unknown app or a wrong request hash an error with its code. Also serves /login/forgot.html; any other path is 404.
 */
final class LoginHandler implements HttpHandler {
    static final String USERS = StandInServer.DATA + "login/users.txt";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/login/forgot.html")) {
            StandInServer.send(exchange, 200, "text/html; charset=utf-8",
                    "<html><body><h1>Passwort vergessen</h1><p>Bitte wenden Sie sich an den Kundendienst.</p></body></html>"
                            .getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/login/") || path.equals("/login")) {
            StandInServer.sendXml(exchange, answer(PushRegistry.record(exchange, StandInServer.params(exchange))));
        } else {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    static String answer(Map<String, String> p) throws IOException {
        Map<String, String> secrets = new LinkedHashMap<>();
        Map<String, String[]> products = new LinkedHashMap<>();
        String[] user = null;
        for (String line : Files.readAllLines(Paths.get(USERS), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|", -1);
            if (f[0].equals("app")) {
                secrets.put(f[1], f[2]);
            } else if (f[0].equals("product")) {
                products.put(attributes(f[2]).get("id"), f);
            } else if (f[0].equals("user") && f[1].equals(p.get("login"))) {
                user = f;
            }
        }
        String secret = secrets.get(p.get("appname"));
        if (secret == null) {
            return error(1, "Unbekannte App: " + p.get("appname"));
        }
        String sent = String.valueOf(p.get("ident"));
        long now = System.currentTimeMillis();
        boolean hashOk = false;
        for (long day = -1; day <= 1; day++) { // the client's day may just have turned
            hashOk |= sent.equals(md5(p.get("login") + p.get("pwd") + p.get("device") + date(now + day * 86400000L) + secret));
        }
        if (!hashOk) {
            return error(2, "Ungueltige Anfrage");
        }
        if (user == null || !md5(user[2] + secret).equals(p.get("pwd"))) {
            return "<login><loginerror>Benutzername oder Passwort ist falsch.</loginerror></login>";
        }
        StringBuilder xml = new StringBuilder("<login><setting key=\"StaticsURL\" value=\"http://localhost:")
                .append(StandInServer.PORT).append("/statics/\"/><userinfo><user login=\"").append(esc(user[1])).append("\">");
        for (Map.Entry<String, String> data : attributes(user[4]).entrySet()) {
            xml.append("<userdata key=\"").append(esc(data.getKey())).append("\" value=\"").append(esc(data.getValue())).append("\"/>");
        }
        xml.append("</user><products>");
        for (String id : user[3].split(",")) {
            String[] product = products.get(id.trim());
            if (product == null) {
                continue;
            }
            Map<String, String> attrs = attributes(product[2]);
            attrs.putIfAbsent("ident", md5(id.trim() + attrs.getOrDefault("validTo", "") + p.get("device") + secret));
            xml.append('<').append(product[1]);
            for (Map.Entry<String, String> a : attrs.entrySet()) {
                xml.append(' ').append(a.getKey()).append("=\"").append(esc(a.getValue())).append('"');
            }
            xml.append("/>");
        }
        return xml.append("</products></userinfo></login>").toString();
    }

    private static String error(int code, String message) {
        return "<login><error errorCode=\"" + code + "\" errorMessage=\"" + esc(message) + "\"/></login>";
    }

    /** key=value;key=value, in their order. */
    private static Map<String, String> attributes(String list) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : list.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return map;
    }

    private static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        format.setTimeZone(TimeZone.getTimeZone("GMT+02:00"));
        return format.format(new Date(millis));
    }

    /** Upper-case hex MD5 of the text's UTF-8 bytes, as the app computes it. */
    static String md5(String text) {
        return ProductBuilder.md5(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
