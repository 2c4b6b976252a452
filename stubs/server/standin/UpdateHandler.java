package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * The update server (/updates/: getUpdates.xml, getFile, createUpdate, confirmUpdate) and the statics (/statics/NAME,
 * files from stubs/data/statics). Products come from ProductBuilder. A client whose productversion is at the offered
 * version or above gets "no update". A product with buildOnRequest answers updateStatus 1 until createUpdate, then 3
 * for buildMillis, then 2 with its files; confirmUpdate forgets the request. Credentials are not checked.
 */
final class UpdateHandler implements HttpHandler {
    /**
     * Test-only switch, a system property so that it reaches the server whichever Robolectric sandbox started it:
     * "status500" (every update call answers HTTP 500), "error6" (getUpdates.xml answers error code 6), "error3"
     * (getUpdates.xml answers error code 3 with its message, laid out on lines), "checksum"
     * (getUpdates.xml announces wrong checksums), "size" (getFile sends one byte more than announced), "drop" (getFile
     * breaks off halfway through the body).
     */
    static final String FAULT = "standin.updates.fault";
    /** Test-only switch: a number added to every product's offered version, as if the server had a newer edition. */
    static final String NEWER = "standin.updates.newer";
    /**
     * Test-only switch: words (comma-separated) the update lists as deleted from its lexicons, which makes it an
     * incremental update (type diff) whose product database holds a _lexikon_deleted table per search role.
     */
    static final String DELETED = "standin.updates.deleted";
    /** Prefix of the system property holding the time createUpdate was called for a product (+ product id). */
    static final String BUILD_REQUESTED = "standin.updates.buildRequested.";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/statics/")) {
                statics(exchange, path.substring("/statics/".length()).replaceFirst("^/+", ""));
                return;
            }
            String fault = System.getProperty(FAULT, "");
            if (fault.equals("status500")) {
                StandInServer.send(exchange, 500, "text/plain", "stand-in fault".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = PushRegistry.record(exchange, StandInServer.params(exchange));
            String id = params.get("productid");
            ProductBuilder.Product product = ProductBuilder.get(id);
            switch (path.substring(path.lastIndexOf('/') + 1)) {
                case "getUpdates.xml":
                    getUpdates(exchange, fault, id, product, params.getOrDefault("productversion", "0"));
                    break;
                case "getFile":
                    getFile(exchange, fault, product == null ? null : product.file(params.get("fileid")));
                    break;
                case "createUpdate":
                    if (product != null && buildOnRequest(product) && System.getProperty(BUILD_REQUESTED + id) == null) {
                        System.setProperty(BUILD_REQUESTED + id, String.valueOf(System.currentTimeMillis()));
                    }
                    StandInServer.sendXml(exchange, "<createUpdate/>");
                    break;
                case "confirmUpdate":
                    System.clearProperty(BUILD_REQUESTED + id);
                    StandInServer.sendXml(exchange, "<confirmUpdate/>");
                    break;
                default:
                    StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception | Error e) { // the stand-in says what went wrong, in its answer and on stderr
            if (exchange.getResponseCode() != -1) {
                throw e instanceof IOException ? (IOException) e : new IOException(e); // an answer under way: the server drops the connection
            }
            e.printStackTrace();
            StandInServer.send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static boolean buildOnRequest(ProductBuilder.Product product) {
        return Boolean.parseBoolean(product.props.getProperty("buildOnRequest"));
    }

    private static void getUpdates(HttpExchange exchange, String fault, String id, ProductBuilder.Product product, String version)
            throws IOException {
        if (fault.equals("error6")) {
            StandInServer.sendXml(exchange, "<getUpdates fileSizeTransfer=\"0\" fileSizeNeeded=\"0\">"
                    + "<error errorCode=\"6\">Diese App-Version wird nicht mehr unterstützt.</error></getUpdates>");
            return;
        }
        if (fault.equals("error3")) {
            StandInServer.sendXml(exchange, "<getUpdates fileSizeTransfer=\"0\" fileSizeNeeded=\"0\">\n"
                    + "  <error errorCode=\"3\">Das Produkt ist nicht freigeschaltet.</error>\n</getUpdates>\n");
            return;
        }
        int offered = product == null ? 0 : product.version() + Integer.getInteger(NEWER, 0);
        if (product == null || Integer.parseInt(version) >= offered) {
            StandInServer.sendXml(exchange, "<getUpdates fileSizeTransfer=\"0\" fileSizeNeeded=\"0\"><product id=\""
                    + escape(id) + "\"/></getUpdates>");
            return;
        }
        String status = "";
        if (buildOnRequest(product)) {
            String requested = System.getProperty(BUILD_REQUESTED + id);
            long buildMillis = Long.parseLong(product.props.getProperty("buildMillis", "0"));
            if (requested == null || System.currentTimeMillis() < Long.parseLong(requested) + buildMillis) {
                StandInServer.sendXml(exchange, "<getUpdates fileSizeTransfer=\"0\" fileSizeNeeded=\"0\"><product id=\""
                        + id + "\" updateStatus=\"" + (requested == null ? 1 : 3) + "\"/></getUpdates>");
                return;
            }
            status = " updateStatus=\"2\"";
        }
        StringBuilder xml = new StringBuilder();
        xml.append("<getUpdates fileSizeTransfer=\"").append(product.transferSize()).append("\" fileSizeNeeded=\"")
                .append(product.neededSize()).append("\"><product id=\"").append(id).append('"').append(status).append('>')
                .append("<update newVersion=\"").append(offered).append("\" newVersionDisplay=\"")
                .append(escape(product.props.getProperty("versionDisplay", ""))).append("\" type=\"")
                .append(escape(System.getProperty(DELETED) != null ? "diff" : product.props.getProperty("type", "full"))).append("\">");
        for (ProductBuilder.UpdateFile file : product.files) {
            xml.append("<file id=\"").append(escape(file.id)).append("\" fileSizeTransfer=\"").append(file.body.length)
                    .append("\" fileSizeNeeded=\"").append(file.neededSize).append("\" checksum=\"")
                    .append(fault.equals("checksum") ? "0".repeat(32) : file.checksum).append("\"/>");
        }
        StandInServer.sendXml(exchange, xml.append("</update></product></getUpdates>").toString());
    }

    private static void getFile(HttpExchange exchange, String fault, ProductBuilder.UpdateFile file) throws IOException {
        if (file == null) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] body = fault.equals("size") ? java.util.Arrays.copyOf(file.body, file.body.length + 1) : file.body;
        if (!fault.equals("drop")) {
            StandInServer.send(exchange, 200, "application/octet-stream", body);
            return;
        }
        // announces the whole body, sends half of it and breaks the connection off
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body, 0, body.length / 2);
        exchange.getResponseBody().flush();
        throw new IOException("stand-in fault: download broken off");
    }

    private static void statics(HttpExchange exchange, String name) throws IOException {
        Path root = Path.of(StandInServer.DATA, "statics").toAbsolutePath().normalize();
        Path file = root.resolve(name).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        StandInServer.send(exchange, 200, name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream",
                Files.readAllBytes(file));
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
