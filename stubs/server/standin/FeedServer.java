package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Feed part of the stand-in: RSS 2.0 feeds over HTTPS on localhost:8791 (the app opens feeds as HttpsURLConnection).
 * GET /feeds/&lt;id&gt;.xml serves the items of stubs/data/feeds/items.txt for that feed id, newest first, behind an
 * xml-stylesheet instruction naming /feeds/feed.css. The certificate (CN=localhost, SAN dns:localhost) is in
 * stubs/data/feeds/server.p12; the test run trusts it through -Djavax.net.ssl.trustStore=stubs/data/feeds/truststore.p12.
 */
public final class FeedServer {
    public static final int PORT = 8791;
    static final String DIR = StandInServer.DATA + "feeds/";
    static final String PASSWORD = "standin";

    /** Switch for tests: feed id to an extra item line (items.txt format without the feed id) served on top of that feed. */
    public static final Map<String, String> EXTRA_ITEMS = shared("standin.feeds.extra", new ConcurrentHashMap<String, String>());
    /** Switch for tests: ids of feeds answered with HTTP 500. */
    public static final Set<String> FAILING = shared("standin.feeds.failing", ConcurrentHashMap.<String>newKeySet());
    /** Switch for tests: ids of feeds whose xml-stylesheet instruction quotes its values with ' instead of ". */
    public static final Set<String> SINGLE_QUOTED = shared("standin.feeds.singlequoted", ConcurrentHashMap.<String>newKeySet());
    /** Switch for tests: while a test holds this lock, feed answers wait (to see a sync in progress). */
    public static final ReentrantLock HOLD = shared("standin.feeds.hold", new ReentrantLock());

    private static HttpsServer server;

    private FeedServer() {
    }

    /** The switches live in the JVM's system properties, so every Robolectric sandbox (own class loader) sees the same ones. */
    @SuppressWarnings("unchecked")
    private static <T> T shared(String key, T fresh) {
        return (T) System.getProperties().computeIfAbsent(key, k -> fresh);
    }

    static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpsServer.create(new InetSocketAddress("localhost", PORT), 0);
        } catch (BindException alreadyRunning) {
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/feeds/", FeedServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(DIR + "server.p12")) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD.toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/feeds/".length());
        if (name.equals("feed.css")) {
            StandInServer.send(exchange, 200, "text/css", Files.readAllBytes(Paths.get(DIR, name)));
            return;
        }
        String id = name.endsWith(".xml") ? name.substring(0, name.length() - 4) : "";
        HOLD.lock();
        HOLD.unlock();
        List<String[]> items = items(id);
        if (FAILING.contains(id) || items.isEmpty()) {
            StandInServer.send(exchange, FAILING.contains(id) ? 500 : 404, "text/plain", new byte[0]);
            return;
        }
        StandInServer.send(exchange, 200, "application/rss+xml; charset=utf-8", rss(id, items).getBytes(StandardCharsets.UTF_8));
    }

    /** Items of one feed: the test's extra item first, then those of items.txt; each as guid, age, category, title, element, html. */
    static List<String[]> items(String id) throws IOException {
        List<String[]> items = new ArrayList<>();
        List<String> lines = new ArrayList<>();
        if (EXTRA_ITEMS.containsKey(id)) {
            lines.add(id + "\t" + EXTRA_ITEMS.get(id));
        }
        lines.addAll(Files.readAllLines(Paths.get(DIR, "items.txt"), StandardCharsets.UTF_8));
        for (String line : lines) {
            String[] cells = line.split("\t", -1);
            if (!line.startsWith("#") && cells.length == 7 && cells[0].equals(id)) {
                items.add(java.util.Arrays.copyOfRange(cells, 1, 7));
            }
        }
        return items;
    }

    static String rss(String id, List<String[]> items) {
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        rfc822.setTimeZone(TimeZone.getDefault());
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append(SINGLE_QUOTED.contains(id) ? "<?xml-stylesheet type='text/css' href='feed.css'?>\n"
                        : "<?xml-stylesheet type=\"text/css\" href=\"feed.css\"?>\n")
                .append("<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\">\n<channel>\n")
                .append("<title>Feed ").append(id).append("</title>\n<link>https://localhost:").append(PORT).append("/</link>\n")
                .append("<description>Stand-in feed</description>\n");
        for (String[] item : items) {
            long when = System.currentTimeMillis() - Long.parseLong(item[1]) * 86400000L;
            xml.append("<item>\n<title>").append(escape(item[3])).append("</title>\n")
                    .append("<link>https://localhost:").append(PORT).append("/articles/").append(item[0]).append("</link>\n")
                    .append("<guid isPermaLink=\"false\">").append(escape(item[0])).append("</guid>\n")
                    .append("<category>").append(escape(item[2])).append("</category>\n")
                    .append("<pubDate>").append(rfc822.format(new Date(when))).append("</pubDate>\n");
            if (item[4].equals("content:encoded")) {
                xml.append("<description>").append(escape(item[3])).append("</description>\n")
                        .append("<content:encoded><![CDATA[").append(item[5]).append("]]></content:encoded>\n");
            } else if (item[4].equals("description")) {
                xml.append("<description>").append(escape(item[5])).append("</description>\n");
            }
            xml.append("</item>\n");
        }
        return xml.append("</channel>\n</rss>\n").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
