/*
 * get builds each product on its first request and caches it under the id plus the current value
 * of the UpdateHandler.DELETED property, so a change to that property leads to a fresh build.
 * build loads the properties first, then adds the database file, then the documents in sorted path
 * order. Pages are numbered from 1 in the order they are first named in toc.txt, followed by the
 * remaining page files by name. Each toc row's parent is the last row one indentation level up,
 * found through a stack of row ids, and the orders table chains page n to page n+1. For each
 * search role, the lexicon's ief is log(pages / pages containing the word), and postings are
 * varints: a word on page 2 once and on page 5 three times gives the bytes 5, 6, 3. The database
 * is written to a temporary file, which is read back into memory and then deleted.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.zip.DeflaterOutputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.sqlite.SQLiteDataSource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds a product's update files from its sources in stubs/data/products/&lt;id&gt;/: product.properties (version,
 * versionDisplay, type, buildOnRequest, buildMillis), toc.txt, pages/*.xhtml and documents/** . The result is the
 * product database &lt;id&gt;.sqlite (pages zlib-compressed, toc, page chain, lexicon and postings per search role of the
 * shipped configuration) and one file per document (id documents/...), each zlib-compressed as sent. Under the switch
 * UpdateHandler.DELETED the database also lists those words in a _lexikon_deleted table per search role.
 */
final class ProductBuilder {
    static final String PRODUCTS = StandInServer.DATA + "products/";
    static final String CONFIG = "src/main/assets/XaverPlayerConfig.xml";

    /** One file as the server sends it. */
    static final class UpdateFile {
        final String id;
        final byte[] body;
        final long neededSize;
        final String checksum;

        UpdateFile(String id, byte[] raw) throws IOException {
            this.id = id;
            this.body = deflate(raw);
            this.neededSize = raw.length;
            this.checksum = md5(body);
        }
    }

    /** A built product: what getUpdates.xml announces and getFile sends. */
    static final class Product {
        final String id;
        final Properties props = new Properties();
        final List<UpdateFile> files = new ArrayList<>();

        Product(String id) {
            this.id = id;
        }

        int version() {
            return Integer.parseInt(props.getProperty("version", "1"));
        }

        long transferSize() {
            return files.stream().mapToLong(f -> f.body.length).sum();
        }

        long neededSize() {
            return files.stream().mapToLong(f -> f.neededSize).sum();
        }

        UpdateFile file(String fileId) {
            return files.stream().filter(f -> f.id.equals(fileId)).findFirst().orElse(null);
        }
    }

    private static final Map<String, Product> BUILT = new LinkedHashMap<>();

    private ProductBuilder() {
    }

    /** The built product, or null when there are no sources for this id. Built once per server (and deleted words). */
    static synchronized Product get(String id) throws Exception {
        if (id == null || !id.matches("\\w+") || !new File(PRODUCTS + id, "product.properties").isFile()) {
            return null;
        }
        String deleted = System.getProperty(UpdateHandler.DELETED, "");
        Product product = BUILT.get(id + "|" + deleted);
        if (product == null) {
            product = build(id, deleted);
            BUILT.put(id + "|" + deleted, product);
        }
        return product;
    }

    private static Product build(String id, String deleted) throws Exception {
        Path dir = Path.of(PRODUCTS, id);
        Product product = new Product(id);
        try (Reader in = Files.newBufferedReader(dir.resolve("product.properties"), StandardCharsets.UTF_8)) {
            product.props.load(in);
        }
        product.files.add(new UpdateFile(id + ".sqlite", buildDatabase(id, dir, deleted)));
        Path documents = dir.resolve("documents");
        if (Files.isDirectory(documents)) {
            try (Stream<Path> walk = Files.walk(documents)) {
                for (Path file : walk.filter(Files::isRegularFile).sorted().toList()) {
                    product.files.add(new UpdateFile("documents/" + documents.relativize(file).toString().replace('\\', '/'),
                            Files.readAllBytes(file)));
                }
            }
        }
        return product;
    }

    /** One XHTML page as read from its source. */
    private static final class Page {
        int id;
        String name;
        String title;
        String html;
        List<String> textWords;
        List<String> titleWords;
    }

    private static byte[] buildDatabase(String id, Path dir, String deleted) throws Exception {
        // page order: first appearance in toc.txt, then the remaining pages by name
        List<String[]> toc = new ArrayList<>();
        Set<String> names = new LinkedHashSet<>();
        for (String line : Files.readAllLines(dir.resolve("toc.txt"), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            int level = (line.length() - line.stripLeading().length()) / 2;
            String[] parts = line.strip().split("\\s*\\|\\s*", 2);
            String[] target = parts[0].split("#", 2);
            toc.add(new String[] {String.valueOf(level), target[0], target.length > 1 ? target[1] : "", parts[1]});
            names.add(target[0]);
        }
        try (Stream<Path> list = Files.list(dir.resolve("pages"))) {
            list.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".xhtml")).sorted()
                    .forEach(n -> names.add(n.substring(0, n.length() - ".xhtml".length())));
        }
        Map<String, Page> pages = new LinkedHashMap<>();
        for (String name : names) {
            Page page = readPage(dir.resolve("pages").resolve(name + ".xhtml"));
            page.id = pages.size() + 1;
            page.name = name;
            pages.put(name, page);
        }

        Path db = Files.createTempFile("standin-product-" + id + "-", ".sqlite");
        Files.delete(db);
        SQLiteDataSource source = new SQLiteDataSource();
        source.setUrl("jdbc:sqlite:" + db.toAbsolutePath());
        try (Connection c = source.getConnection(); Statement s = c.createStatement()) {
            c.setAutoCommit(false);
            // unquoted names and no indexes: the app copies each table's CREATE statement by name
            s.execute("CREATE TABLE p" + id + "_pages (id INTEGER PRIMARY KEY, pagename TEXT, pagetitle TEXT, content BLOB, "
                    + "orisize INTEGER, deleted INTEGER DEFAULT 0, read INTEGER DEFAULT 0)");
            s.execute("CREATE TABLE p" + id + "_toc (id INTEGER PRIMARY KEY, display TEXT, page_id INTEGER, parent INTEGER, anchor TEXT)");
            s.execute("CREATE TABLE p" + id + "_orders (page_id INTEGER, nextpage_id INTEGER)");
            try (PreparedStatement insert = c.prepareStatement("INSERT INTO p" + id + "_pages VALUES (?, ?, ?, ?, ?, 0, 0)")) {
                for (Page page : pages.values()) {
                    byte[] raw = page.html.getBytes(StandardCharsets.UTF_8);
                    insert.setInt(1, page.id);
                    insert.setString(2, page.name);
                    insert.setString(3, page.title);
                    insert.setBytes(4, deflate(raw));
                    insert.setInt(5, raw.length);
                    insert.executeUpdate();
                }
            }
            try (PreparedStatement insert = c.prepareStatement("INSERT INTO p" + id + "_toc VALUES (?, ?, ?, ?, ?)")) {
                List<Integer> parents = new ArrayList<>();
                for (int row = 0; row < toc.size(); row++) {
                    String[] entry = toc.get(row);
                    int level = Integer.parseInt(entry[0]);
                    while (parents.size() > level) parents.remove(parents.size() - 1);
                    insert.setInt(1, row + 1);
                    insert.setString(2, entry[3]);
                    insert.setInt(3, pages.get(entry[1]).id);
                    insert.setInt(4, parents.isEmpty() ? 0 : parents.get(parents.size() - 1));
                    insert.setString(5, entry[2]);
                    insert.executeUpdate();
                    parents.add(row + 1);
                }
            }
            // the chain: one row per page that has a successor (the last page has none)
            try (PreparedStatement insert = c.prepareStatement("INSERT INTO p" + id + "_orders VALUES (?, ?)")) {
                for (int page = 1; page < pages.size(); page++) {
                    insert.setInt(1, page);
                    insert.setInt(2, page + 1);
                    insert.executeUpdate();
                }
            }
            for (String role : searchRoles()) {
                writeSearchTables(c, s, "p" + id + "_" + role, pages.values(), role.equals("title"));
                if (!deleted.isEmpty()) {
                    s.execute("CREATE TABLE p" + id + "_" + role + "_lexikon_deleted (word TEXT)");
                    try (PreparedStatement insert = c.prepareStatement("INSERT INTO p" + id + "_" + role + "_lexikon_deleted VALUES (?)")) {
                        for (String word : deleted.split(",")) {
                            insert.setString(1, word);
                            insert.executeUpdate();
                        }
                    }
                }
            }
            c.commit();
        }
        byte[] bytes = Files.readAllBytes(db);
        Files.delete(db);
        return bytes;
    }

    /** Lexicon (id, word, ief) and postings (lexikon_id, postings) of one role: the title's words for "title", else the text's. */
    private static void writeSearchTables(Connection c, Statement s, String prefix, Iterable<Page> pages, boolean titles) throws SQLException {
        s.execute("CREATE TABLE " + prefix + "_lexikon (id INTEGER PRIMARY KEY, word TEXT NOT NULL, ief REAL DEFAULT 0)");
        s.execute("CREATE TABLE " + prefix + "_postings (lexikon_id INTEGER PRIMARY KEY, postings BLOB)");
        // word -> (page id -> frequency), pages in ascending id order
        Map<String, TreeMap<Integer, Integer>> index = new TreeMap<>();
        int pageCount = 0;
        for (Page page : pages) {
            pageCount++;
            for (String word : titles ? page.titleWords : page.textWords) {
                index.computeIfAbsent(word, w -> new TreeMap<>()).merge(page.id, 1, Integer::sum);
            }
        }
        try (PreparedStatement lexicon = c.prepareStatement("INSERT INTO " + prefix + "_lexikon VALUES (?, ?, ?)");
                PreparedStatement postings = c.prepareStatement("INSERT INTO " + prefix + "_postings VALUES (?, ?)")) {
            int wordId = 0;
            for (Map.Entry<String, TreeMap<Integer, Integer>> entry : index.entrySet()) {
                wordId++;
                lexicon.setInt(1, wordId);
                lexicon.setString(2, entry.getKey());
                lexicon.setDouble(3, Math.log((double) pageCount / entry.getValue().size()));
                lexicon.executeUpdate();
                postings.setInt(1, wordId);
                postings.setBytes(2, encodePostings(entry.getValue()));
                postings.executeUpdate();
            }
        }
    }

    /** Per page, ascending: varint((delta << 1) | 1) for frequency 1, else varint(delta << 1) then varint(frequency). */
    static byte[] encodePostings(TreeMap<Integer, Integer> frequencies) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int previous = 0;
        for (Map.Entry<Integer, Integer> entry : frequencies.entrySet()) {
            int delta = entry.getKey() - previous;
            previous = entry.getKey();
            if (entry.getValue() == 1) {
                varint(out, (delta << 1) | 1);
            } else {
                varint(out, delta << 1);
                varint(out, entry.getValue());
            }
        }
        return out.toByteArray();
    }

    private static void varint(ByteArrayOutputStream out, int value) {
        while ((value & ~0x7f) != 0) {
            out.write((value & 0x7f) | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }

    private static Page readPage(Path file) throws Exception {
        Page page = new Page();
        page.html = Files.readString(file, StandardCharsets.UTF_8);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(file.toFile()); // the app needs well-formed XHTML
        Element title = (Element) doc.getElementsByTagNameNS("*", "title").item(0);
        page.title = title == null ? file.getFileName().toString() : title.getTextContent().strip();
        StringBuilder text = new StringBuilder();
        collectText(doc.getElementsByTagNameNS("*", "body").item(0), text);
        page.textWords = words(text.toString());
        page.titleWords = words(page.title);
        return page;
    }

    private static void collectText(Node node, StringBuilder out) {
        if (node == null) return;
        if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
            out.append(node.getNodeValue()).append(' ');
        }
        if (node.getNodeType() == Node.ELEMENT_NODE && ("script".equals(node.getLocalName()) || "style".equals(node.getLocalName()))) {
            return;
        }
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) collectText(child, out);
    }

    /** Lower-case words: runs of letters, digits, '§' and '-' (the configured no-split characters), trimmed of '-'. */
    static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String token : text.toLowerCase(Locale.GERMAN).split("[^\\p{L}\\p{N}§-]+")) {
            token = token.replaceAll("^-+|-+$", "");
            if (!token.isEmpty()) words.add(token);
        }
        return words;
    }

    /** Every Role@name under SearX in the shipped configuration: the app copies lexicon and postings tables for each. */
    static Set<String> searchRoles() throws Exception {
        Set<String> roles = new LinkedHashSet<>();
        Document config = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(CONFIG));
        Element searx = (Element) config.getElementsByTagName("SearX").item(0);
        for (int i = 0; searx != null && i < searx.getElementsByTagName("Role").getLength(); i++) {
            roles.add(((Element) searx.getElementsByTagName("Role").item(i)).getAttribute("name"));
        }
        return roles;
    }

    static byte[] deflate(byte[] raw) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream zlib = new DeflaterOutputStream(out)) {
            zlib.write(raw);
        }
        return out.toByteArray();
    }

    static String md5(byte[] data) {
        try {
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
