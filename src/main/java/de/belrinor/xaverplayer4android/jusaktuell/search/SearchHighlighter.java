package de.belrinor.xaverplayer4android.jusaktuell.search;

import android.text.TextUtils;

import de.belrinor.xaverplayer4android.jusaktuell.SearchFieldConfig;
import de.belrinor.xaverplayer4android.jusaktuell.SplitConfig;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Rewrites XHTML so that search matches are wrapped in highlight markup. setQuery must come before
 * highlight.
 */
public final class SearchHighlighter {
    private static final String TAG = SearchHighlighter.class.getSimpleName();

    /**
     * Stays null if creation failed. highlight would then throw when it builds a parser.
     */
    private XmlPullParserFactory parserFactory = null;

    private String query;

    private String searchType;

    private Set<Pattern> patterns = null;

    // Erzeugt einen neuen SearchHighlighter
    public SearchHighlighter() {
        try {
            // Erzeugt den Xml-Parser.
            parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            patterns = new HashSet<>();
        } catch (XmlPullParserException e) {
            // Fehler beim Erzeugen des Xml-Parsers.
            String msg = "ERROR: Highlighter could not be initialized. Message: '"
                    + e.getLocalizedMessage() + "'.";
        }

    }

    // Fügt entsprechende open und close tags zu den gefundenen
    // Wörtern hinzu. Nimmt als Parameter den zu analysierenden
    // text-String, bool insideLink der angibt ob der Text innerhalb
    // eines Links liegt, und matchers, die die gesuchten Wörter finden.
    // Funktion gibt den eingegebenen text mit diesen zusätzlichen Tags wieder.
    private static String wrapMatches(String text, boolean insideLink,
                                      List<Matcher> matchers) {
        // Empty or null text is returned as it is, with no regex work.
        if (!TextUtils.isEmpty(text)) {
            String highlightingHtml = null;
            // Inside a link only a span is added, because an anchor nested in an anchor is not
            // valid.
            if (insideLink) {
                // Wenn wir innerhalb eines Links sind, umfassen wir die
                // Suchwörter nur mit den Tags:
                // <span class="dtXaverPlayer4iPhoneSearchHit">...</span>
                highlightingHtml = "<span class=\"dtXaverPlayer4iPhoneSearchHit\">$1</span>";
            } else {
                // Wir umfassen das Wort nicht nur mit dem obigen
                // Tag sondern auch den Link <a
                // name="dtXaverPlayer4iPhoneSearchHitLink">
                highlightingHtml = "<a name=\"dtXaverPlayer4iPhoneSearchHitLink\">"
                        + "<span class=\"dtXaverPlayer4iPhoneSearchHit\">"
                        + "$1</span></a>";
            }
            for (Matcher matcher : matchers) {
                // $1 needs every pattern to have a capture group. Each matcher runs over the
                // output of the one before, so the markup stands in as two control characters
                // (which no term and no XML text holds) until all matchers have run.
                text = matcher.reset(text).replaceAll("\u0001$1\u0002");
                // Resetting to an empty string drops the reference to the processed text.
                matcher.reset("");
            }
            text = text.replace("\u0001", highlightingHtml.substring(0, highlightingHtml.indexOf("$1")))
                    .replace("\u0002", highlightingHtml.substring(highlightingHtml.indexOf("$1") + 2));
        }
        return text;
    }

    // Markiert Suchbegriffe in html formatierten Text. Nimmt als
    // Parameter den zu analysierenden text-String, die Suchanfrage, die
    // die Suchmuster liefert, und die Konfiguration für die Zerlegung in Terme.
    // Funktion gibt den Text mit den markierten Suchwörtern wieder.
    // @throws XmlPullParserException
    // Falls der Parser nicht erzeugt werden konnte.
    // @throws IOException
    // Falls das html nicht geparst werden konnte.
    public String highlight(String text, SearchFieldConfig searchQuery,
                            SplitConfig splitConfig)
            throws IOException, XmlPullParserException {
        // Wenn keine Anfrage gespeichert wurde geben wir den Text unverändert zurück.
        if (searchType == null || query == null) {
            // The text comes back unchanged until setQuery has given both values.
            return text;
        }
        List<String> terms;
        if (searchType.equals("term")) {
            // Term search splits the query into single terms. Any other type keeps the whole query
            // as one phrase.
            terms = new TermTokenizer(splitConfig, TermTokenizer.termChars).tokenize(query);
        } else {
            terms = Arrays.asList(query);
        }
        patterns = searchQuery.patterns.buildPatterns(terms, searchType);
        XmlPullParser parser = parserFactory.newPullParser();
        List<Matcher> matchers = new ArrayList<>();
        StringBuilder output = new StringBuilder();
        StringBuilder currentToken = new StringBuilder();
        // With no patterns, the input text is returned without being parsed or normalised.
        if (!patterns.isEmpty()) {
            for (Pattern pattern : patterns) {
                matchers.add(pattern.matcher(""));
            }
            try {
                // XML header und Document segment.
                output.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                // Setze XML Reader input.
                parser.setInput(new StringReader(text));
                int eventType = parser.getEventType();
                String tagname = null;
                // Ist der Text innerhalb eines Links?
                boolean insideLink = false;
                // Durchlaufe den Reader, fügt der Ausgabe Inhalte hinzu und unterbricht,
                // sobald das Ende des Dokuments erreicht wurde.
                do {
                    // Schreibe opening tag.
                    if (eventType == XmlPullParser.START_TAG) {
                        // Text collected so far is flushed and highlighted at every tag boundary,
                        // so a match never spans tags.
                        output
                                .append(wrapMatches(currentToken.toString(),
                                        insideLink, matchers));
                        currentToken.setLength(0);
                        // Tag names are lowercased, so the tag checks below and the output do not
                        // depend on case.
                        tagname = parser.getName().toLowerCase();
                        output.append("<").append(tagname);

                        if (tagname.equals("a")) {
                            // Text befindet sich innerhalb eines Links
                            insideLink = true;
                        }

                        // Erzeuge start Tag für die output
                        for (int i = 0; i != parser.getAttributeCount(); i++) {
                            // Attribute values are HTML-encoded again after parsing, so quotes
                            // cannot break the rebuilt tag.
                            output.append(String.format(" %s=\"%s\"", parser
                                            .getAttributeName(i), TextUtils.htmlEncode(parser
                                            .getAttributeValue(i))
                            ));
                        }
                        // Xml namespace hinzufügen
                        if (tagname.equals("html")) {
                            // The XHTML namespace is set again on html, since namespace attributes
                            // may not come back from a namespace-aware parser.
                            output.append(" xmlns=\"http://www.w3.org/1999/xhtml\"");
                        }
                        output.append(">");
                    } else if (eventType == XmlPullParser.END_TAG) {
                        output
                                .append(wrapMatches(currentToken.toString(),
                                        insideLink, matchers));
                        // Text wurde via wrapMatches hervorgehoben.
                        currentToken.setLength(0);
                        // HTML Tag
                        tagname = parser.getName().toLowerCase();

                        // Nested anchors are not tracked. The first closing a resets the flag.
                        if (tagname.equals("a")) {
                            // Außerhalb eines Links
                            insideLink = false;
                        }

                        // End-Tag erzeugen.
                        output.append("</").append(tagname).append(">");
                    } else if (eventType == XmlPullParser.TEXT) {
                        // Fügt Text Segment hinzu.
                        currentToken.append(TextUtils.htmlEncode(parser
                                .getText()));
                    } else if (eventType == XmlPullParser.END_DOCUMENT) {
                        // Ende des Document => Abbruch
                        break;
                    }

                    eventType = parser.next();
                } while (eventType != XmlPullParser.END_DOCUMENT);
            } catch (XmlPullParserException e) {
                // Parse errors are rethrown as IOException for callers.
                throw new IOException(e.getLocalizedMessage());
            }
            text = output.toString();
            // Nothing after this reads output, so clearing it has no effect on the result.
            output.setLength(0);
        }
        return text;
    }

    // Setzt die Suchanfrage auf query und das gewünschte Suchverhalten auf searchType.
    // query beinhaltet die zu suchende query.
    // searchType gibt an auf welche Art gesucht werden soll.
    // 'term' für Term Suche. Andernfalls wird eine Phrasen Suche verwendet.
    public void setQuery(String query, String searchType) {
        // lösche pattern wenn neue query
        patterns.clear();
        // Clearing the patterns on the line above throws a NullPointerException if the constructor
        // failed to create the parser factory.
        this.query = query;
        this.searchType = searchType;
    }
}
