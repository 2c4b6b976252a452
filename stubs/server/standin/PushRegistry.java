package standin;

import com.sun.net.httpserver.HttpExchange;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * What the app reports besides asking: its push registrations and its usage statistics. The update server records
 * every request that carries a push id (push, os, osversion; the app's registration is the one for productid "empty"),
 * the sign-in service every request with installed products (stat.ib, stat.p, and the HTTP method it came by).
 * Kept in system properties, so a test reads them whichever Robolectric sandbox started the server.
 */
public final class PushRegistry {
    static final String REGISTRATIONS = "standin.push.registrations";
    static final String STATISTICS = "standin.statistics";

    private PushRegistry() {
    }

    /** The handlers' hook: records what the request's parameters report and hands them back unchanged. */
    static Map<String, String> record(HttpExchange exchange, Map<String, String> params) {
        if (params.get("push") != null && !params.get("push").isEmpty()) {
            append(REGISTRATIONS, params.get("push") + " os=" + params.get("os") + " productid=" + params.get("productid"));
        }
        if (params.containsKey("stat.ib")) {
            append(STATISTICS, exchange.getRequestMethod() + " stat.ib=" + params.get("stat.ib")
                    + (params.containsKey("stat.p") ? " stat.p=" + params.get("stat.p") : ""));
        }
        return params;
    }

    /** Push registrations so far, oldest first: "TOKEN os=ANDROID productid=ID". */
    public static List<String> registrations() {
        return read(REGISTRATIONS);
    }

    /** Statistics so far, oldest first: "METHOD stat.ib=IDS[ stat.p=afterActive|afterDeactive]". */
    public static List<String> statistics() {
        return read(STATISTICS);
    }

    public static void clear() {
        synchronized (System.getProperties()) {
            System.clearProperty(REGISTRATIONS);
            System.clearProperty(STATISTICS);
        }
    }

    private static void append(String key, String line) {
        synchronized (System.getProperties()) {
            String lines = System.getProperty(key);
            System.setProperty(key, lines == null ? line : lines + "\n" + line);
        }
    }

    private static List<String> read(String key) {
        synchronized (System.getProperties()) {
            String lines = System.getProperty(key);
            return lines == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(lines.split("\n")));
        }
    }
}
