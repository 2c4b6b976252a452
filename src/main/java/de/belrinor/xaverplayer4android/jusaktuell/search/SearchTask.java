/*
 * Runs the full-text search off the UI thread and turns the hits into result screens.
 * doInBackground goes through the search fields that have an entered term: a whole-word hit by
 * quick-search section returns at once, otherwise each field's per-product results are intersected
 * with those of earlier fields, and pattern-matched feed articles are appended at the end. Page
 * scores come from varint-coded posting lists, summed per page id. Every loop polls
 * isSearchStopped, so a stopped search returns what it has gathered. onPostExecute groups product
 * hits into sections by publication type and either lists them or opens a single product directly.
 */
package de.belrinor.xaverplayer4android.jusaktuell.search;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateUtils;

import de.belrinor.xaverplayer4android.jusaktuell.MainActivity;
import de.belrinor.xaverplayer4android.jusaktuell.R;
import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;
import de.belrinor.xaverplayer4android.jusaktuell.NamedItem;
import de.belrinor.xaverplayer4android.jusaktuell.FeedSearchConfig;
import de.belrinor.xaverplayer4android.jusaktuell.SearchFieldConfig;
import de.belrinor.xaverplayer4android.jusaktuell.SectionHeaderListAdapter;
import de.belrinor.xaverplayer4android.jusaktuell.SplitConfig;
import de.belrinor.xaverplayer4android.jusaktuell.TitledItem;
import de.belrinor.xaverplayer4android.jusaktuell.data.FeedQueries;
import de.belrinor.xaverplayer4android.jusaktuell.data.Lexicon;
import de.belrinor.xaverplayer4android.jusaktuell.data.PageStore;
import de.belrinor.xaverplayer4android.jusaktuell.data.PostingStore;
import de.belrinor.xaverplayer4android.jusaktuell.data.Product;
import de.belrinor.xaverplayer4android.jusaktuell.data.ProductStore;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SearchTask extends AsyncTask {

    /**
     * Fragment that shows the running, timed-out and empty messages; its activity supplies the
     * contexts and is the MainActivity that receives the result screens.
     */
    final SearchFragment fragment;
    /**
     * Set from outside the task to stop it. Unlike cancel(), a search stopped this way still
     * reaches onPostExecute, which then shows the timed-out message above any partial results.
     */
    public boolean cancelRequested = false;
    /**
     * When true and exactly one product has hits, that product's results open directly instead of
     * the group list; the constructor sets it to true.
     */
    private boolean autoOpenSingle = false;

    public SearchTask(SearchFragment fragment) {
        super();
        this.fragment = fragment;
        autoOpenSingle = true;
    }

    // Liest eine Zahl mit 7 Bit je Byte (hoechstes Bit = Fortsetzung); -1 am Ende des Streams
    private static long readVarint(ByteArrayInputStream buf) {
        long varint = 0;
        int shift = 0;
        int b = buf.read();

        if (b == -1) return b;

        // Example: bytes 0x96 0x01 give 0x16 | (0x01 << 7) = 22 + 128 = 150. If the stream ends
        // after a byte with the high bit set, the bits gathered so far are returned.
        while (true) {
            varint |= (long) (b & 127) << (7L * shift);

            if ((b & 128) != 128) break;

            shift++;
            b = buf.read();

            if (b == -1) break;
        }

        return varint;
    }

    /**
     * Scores the pages of one product for each word against each given field or category, then
     * fills in text, title and extra from the page store. Word positions count from 1, so under
     * AND the first word seeds the hit set and each later word only keeps the ids it also hits;
     * under OR the scores of all words are summed. A stop request returns the hits gathered so
     * far, without page text.
     */
    private List searchProduct(Product p, SearchFieldConfig query, List terms, List words, String termType) {
        new StringBuilder("Produkt wird durchsucht, productId=").append(p.id).append(", display=").append(p.display);
        List results = new ArrayList();
        int pos = 0;
        Iterator wordIt = words.iterator();
        String word;
        ArrayList list;
        Iterator termIt;
        TitledItem term;
        Cursor termCursor;
        Cursor postings;
        while (wordIt.hasNext()) {
            if (isSearchStopped()) return results;

            word = (String) wordIt.next();
            list = new ArrayList();
            pos++;
            termIt = terms.iterator();

            while (termIt.hasNext()) {
                term = (TitledItem) termIt.next();
                // Looks up this product's lexicon entries for the field that match the word under
                // termType; only the postings of those entries are read.
                termCursor = Lexicon.queryLexiconWords(p.id, term.title, SearchFragment.WORD_COLUMNS, new String[] { word }, termType, query);

                if (termCursor.getCount() > 0) {
                    postings = PostingStore.queryPostings(p.id, term.title, SearchFragment.INDEX_COLUMNS, termCursor);
                    if (postings.getCount() > 0) scoreCursorRows(query, postings, word, term, list);
                    postings.close();
                }

                termCursor.close();

                if (isSearchStopped()) return results;
            }

            // Example under AND: word 1 hits pages {5, 8} and word 2 hits {8, 11}, so after word 2
            // only page 8 remains, keeping its score from word 1.
            mergeScores(query.operator.equals(SearchFieldConfig.AND_OPERATOR), list, results, pos);
        }

        if (!results.isEmpty()) {
            // Column 0 of the page rows is the page id and column 1 the title. The configured hit
            // title and subtitle columns give text and extra, falling back to column 2 and an
            // empty string when the cursor lacks them.
            Cursor pageCursor = PageStore.queryPagesByIds(p.id, fragment.columns, IdScoredItem.getIds(results));
            int tc = pageCursor.getColumnIndex(XaverApplication.getConfig().search.hitlist.productHit.title);
            int ec = pageCursor.getColumnIndex(XaverApplication.getConfig().search.hitlist.productHit.subtitle);

            while (pageCursor.moveToNext()) {
                IdScoredItem ss = IdScoredItem.findById(results, pageCursor.getLong(0));
                ss.text = pageCursor.getString((tc == -1) ? 2 : tc);
                ss.title = pageCursor.getString(1);
                ss.extra = (ec == -1) ? "" : pageCursor.getString(ec);

                // A page whose text equals the whole entered term, ignoring case, gets 1000 added
                // to its score.
                if (ss.text.toLowerCase().equals(query.enteredSearchTerm.toLowerCase())) ss.score += 1000;
            }

            pageCursor.close();
            Iterator resultIt = results.iterator();

            while (resultIt.hasNext()) {
                IdScoredItem item = (IdScoredItem) resultIt.next();
                if (TextUtils.isEmpty(item.text) && TextUtils.isEmpty(item.title)) resultIt.remove();
            }
        }

        return results;
    }

    // Durchsucht die Feed-Produkte mit den Mustern des Suchfelds
    private List searchFeedProducts(FeedSearchConfig searchConfig, String searchText) {
        List products = ProductStore.getFeedProducts();
        List results = new ArrayList();
        if (products.size() == 0) return results;

        // Terms are split by the feed field's splitter with '*' kept inside terms, then
        // lowercased. Each pattern built from them gets one Matcher, which is reused for every
        // article row.
        List termList = tokenizeTerms(searchText, searchConfig.termSplitter);
        Set matchTerms = searchConfig.searchField.patterns.buildPatterns(termList, "term");
        List patterns = new ArrayList();

        Iterator patternIt = matchTerms.iterator();
        while (patternIt.hasNext()) { Pattern pattern = (Pattern) patternIt.next(); patterns.add(pattern.matcher("")); }

        Iterator productIt = products.iterator();
        while (productIt.hasNext()) {
            Product product = (Product) productIt.next();
            if (isSearchStopped()) break;

            Map matches = collectMatches(searchConfig.searchField, product.id, termList, patterns);
            // Each feed product with matching articles becomes one group, with its articles in the
            // order the feed query returned them.
            if (!matches.isEmpty()) results.add(new ProductHits(product, new ArrayList(matches.values())));
        }

        return results;
    }

    // Ganzwortsuche: nur Bereiche, deren Muster auf den Suchtext passen; der erste Bereich mit Treffern liefert das Ergebnis
    private List searchWholeWord(SearchFieldConfig query, String text) {
        ArrayList results = new ArrayList();
        List products = ProductStore.getInstalledProducts();
        if (products.size() == 0 || query.quickSearch.items.length == 0) return results;

        NamedItem[] sectionItems = query.quickSearch.items;
        int sectionCount = sectionItems.length;
        NamedItem category;
        Pattern namePattern;
        List categories;
        int sectionIndex = 0;
        while (sectionIndex < sectionCount) {
            category = sectionItems[sectionIndex];
            if (isSearchStopped()) break;

            // Each section's regsub is a regular expression searched case-insensitively in the
            // whole entered text; sections without a match are skipped.
            namePattern = Pattern.compile(category.regsub, Pattern.CASE_INSENSITIVE);
            if (namePattern.matcher(text).find()) {
                categories = new ArrayList();
                categories.add(category);
                for (Iterator productIt = products.iterator(); productIt.hasNext(); ) {
                    Product product = (Product) productIt.next();
                    if (isSearchStopped()) {
                        return results;
                    }
                    // The whole entered text is the single word and this section the only field,
                    // so the lexicon is matched in wholeword mode against that section alone.
                    List list = searchProduct(product, query, categories, Arrays.asList(new String[] { text }), "wholeword");
                    Collections.sort(list);
                    if (!list.isEmpty()) results.add(new ProductHits(product, new ArrayList(list)));
                }
                // Sections are tried in configured order, and the first that yields hits in any
                // product ends the search; a section without hits leaves results empty, so the
                // next one is tried.
                if (!results.isEmpty()) return results;
            }
            ++sectionIndex;
        }

        return results;
    }

    /**
     * Splits input with '*' kept inside terms and lowercases each token in place using the default
     * locale; empty input gives an empty list.
     */
    private static List tokenizeTerms(String input, SplitConfig filter) {
        TermTokenizer tokenizer = new TermTokenizer(filter, TermTokenizer.termChars);
        List tokens = tokenizer.tokenize(input);
        for (int i = 0; i < tokens.size(); i++) {
            tokens.set(i, ((String) tokens.get(i)).toLowerCase());
        }
        return tokens;
    }

    /**
     * Reads the feed rows for the terms and keeps each article guid once, with the first row for
     * it winning. Under AND a row counts when every pattern finds a match in its text or in column
     * 3, and under OR when at least one does. The pattern loop stops at the first pattern that
     * makes the row count. With no patterns, no row ever counts.
     */
    private static Map collectMatches(SearchFieldConfig query, String productId, List terms, List patterns) {
        boolean allTerms = query.isAndOperator();
        Map matches = new LinkedHashMap();
        Cursor cursor = FeedQueries.searchFeeds(productId, SearchFragment.ARTICLE_COLUMNS, terms);
        int textCol = cursor.getColumnIndex(XaverApplication.getConfig().search.hitlist.feedHit.title);
        int dateCol = cursor.getColumnIndex(XaverApplication.getConfig().search.hitlist.feedHit.subtitle);

        while (cursor.moveToNext()) {
            String guid = cursor.getString(1);
            if (matches.containsKey(guid)) continue;

            String searchText = cursor.getString((textCol == -1) ? 2 : textCol);
            int totalMatched = 0;
            boolean rowMatches = false;

            Matcher matcher;
            Iterator matcherIt = patterns.iterator();
            while (matcherIt.hasNext()) {
                matcher = (Matcher) matcherIt.next();
                if (matcher.reset(searchText).find()) {
                    ++totalMatched;
                } else {
                    // A pattern that misses the text is retried on column 3, so each pattern
                    // counts at most once per row.
                    matcher.reset(cursor.getString(3));
                    if (matcher.find()) ++totalMatched;
                }

                // Resetting to an empty string leaves the shared matcher holding no row text
                // before the next use.
                matcher.reset("");

                rowMatches = allTerms ?
                    (totalMatched == patterns.size()) : (totalMatched > 0);

                if (rowMatches) {
                    FeedArticleHit articleHit = new FeedArticleHit();
                    articleHit.guid = guid;
                    articleHit.text = searchText;
                    // The date column holds seconds, so 86400 becomes 86,400,000 ms after the
                    // epoch, formatted in the default locale's full date style.
                    articleHit.extra = (dateCol == -1) ? "" : DateFormat.getDateInstance(DateFormat.FULL).format(new Date(DateUtils.SECOND_IN_MILLIS * cursor.getLong(dateCol)));
                    matches.put(guid, articleHit);
                    break;
                }
            }

        }

        cursor.close();
        return matches;
    }

    /**
     * Decodes each posting blob into page ids and adds freq * weight * (1 + factor) to that page's
     * score.
     */
    private void scoreCursorRows(SearchFieldConfig query, Cursor cursor, String word, TitledItem term, List scores) {
        boolean isAnd = query.isAndOperator();

        while (cursor.moveToNext()) {
            if (isSearchStopped()) break;

            // Under OR, a row whose column 1 equals the searched word exactly counts double, which
            // ranks it above other rows the lexicon query returned for that word.
            boolean exactMatch = word.equals(cursor.getString(1));
            ByteArrayInputStream in = null;

            try {
                in = new ByteArrayInputStream(cursor.getBlob(0));
                double factor = cursor.getDouble(2);
                long last = 0;

                while (true) {
                    // Bit 0 gesetzt: Haeufigkeit 1, sonst folgt die Haeufigkeit; die uebrigen Bits sind der Abstand zur vorigen Seite
                    long position = readVarint(in);
                    if (position == -1L || isSearchStopped()) break;

                    boolean hasFreq = (position & 0x1) == 0;
                    long freq = 1;
                    if (hasFreq) freq = readVarint(in);

                    // Worked example: entry 10 (binary 1010) has bit 0 clear, so the next varint,
                    // say 3, is the frequency, and the page is 0 + 5 = 5. A following entry 7
                    // (binary 111) has frequency 1 and page 5 + 3 = 8. With weight 2 and factor
                    // 0.5, the first gives 3 * 2 * 1.5 = 9, or 18 when doubled.
                    long pid = last + (position >> 1);
                    double score = freq * ((term.weight) * (1 + factor));

                    if (!isAnd && exactMatch) {
                        score *= 2;
                    }

                    // Scores add up per page across all posting rows and fields of the same word,
                    // since the same list is passed for every term.
                    IdScoredItem existing = IdScoredItem.findById(scores, pid);
                    if (existing != null) {
                        existing.score += score;
                    } else {
                        scores.add(new IdScoredItem(pid, score));
                    }
                    last = pid;
                }
            } finally {
                try { if (in != null) in.close(); } catch (IOException ignore) {}
            }
        }
    }

    /**
     * Adds one adapter section for groups that share a publication type, titled by the type of the
     * first group; an empty list adds nothing.
     */
    private void addTypeSection(SectionHeaderListAdapter adapter, List results) {
        if (results.size() == 0) return;
        int type = ((ProductHits) results.get(0)).product.type;
        adapter.addSection(XaverApplication.getPublicationTypeDisplay(fragment.getActivity(), type), new ProductListAdapter(fragment.getActivity(), results));
    }

    /**
     * Merges one field's product groups into the accumulated groups. Pass 1 takes every new group.
     * Later passes keep only products present in both lists and, within each product, only the
     * page ids present in both, dropping a product when no page is left.
     */
    private static void mergeResults(List src, List dst, int pass) {
        Iterator it = src.iterator();
        while (true) {
            if (!it.hasNext()) {
                if (pass > 1) {
                    it = dst.iterator();
                    while (it.hasNext()) {
                        ProductHits c = (ProductHits) it.next();
                        if (ProductHits.findByProductId(src, c.product.id) == null) it.remove();
                    }
                }
                break;
            }

            ProductHits c = (ProductHits) it.next();
            ProductHits dstGroup = ProductHits.findByProductId(dst, c.product.id);
            if (dstGroup == null) {
                if (pass == 1) dst.add(c);
            } else {
                // Page ids are intersected by pass number: on later passes only ids found in both
                // lists survive, and dest keeps its own scores.
                List s = c.toScoredItems(), dest = dstGroup.toScoredItems();
                mergeScores(true, s, dest, pass);
                c.items = new ArrayList(s);

                if (dest.size() > 0) {
                    dstGroup.items = new ArrayList(dest);
                } else {
                    dst.remove(dstGroup);
                }
            }
        }
    }

    /**
     * intersect true intersects (pass 1 adds, later passes drop ids missing from incoming); false
     * unions and sums scores.
     */
    private static void mergeScores(boolean intersect, List incoming, List mergedItems, int pass) {
        // Union example: merged {5: 9, 8: 2} and incoming {8: 4, 11: 1} give {5: 9, 8: 6, 11: 1}.
        // Intersecting the same lists on pass 2 gives {8: 2}. New ids are added as the incoming
        // item objects themselves.
        for (Iterator it = incoming.iterator(); it.hasNext(); ) {
            IdScoredItem i = (IdScoredItem) it.next();
            IdScoredItem item = IdScoredItem.findById(mergedItems, i.id);

            if (item == null) {
                if (!intersect) {
                    mergedItems.add(i);
                } else if (pass == 1) {
                    mergedItems.add(i);
                }
            } else if (!intersect) {
                item.score += i.score;
            }
        }

        if (intersect && pass > 1) {
            Iterator it = mergedItems.iterator();
            while (it.hasNext()) {
                IdScoredItem t = (IdScoredItem) it.next();
                if (IdScoredItem.findById(incoming, t.id) == null) it.remove();
            }
        }
    }

    /**
     * Polled inside every loop, so either AsyncTask cancellation or cancelRequested stops the
     * search between units of work.
     */
    private boolean isSearchStopped() {
        return isCancelled() || cancelRequested;
    }

    /**
     * Searches every installed product across all query fields of the search field, giving one
     * group per product with hits. Products are visited in store order, and a stop request ends
     * the loop with the groups found so far.
     */
    private List searchNormal(SearchFieldConfig query, String text) {
        List products = ProductStore.getInstalledProducts();
        List results = new ArrayList();
        if (products.size() == 0) return results;

        List terms = tokenizeTerms(text, query.termSplitter);
        new StringBuilder("F\u00fchre normale Suche durch, w\u00f6rter=").append(terms).append(", termOperator=").append(query.operator);

        Iterator productIt = products.iterator();
        while (productIt.hasNext()) {
            Product p = (Product) productIt.next();
            if (isSearchStopped()) break;

            List r = searchProduct(p, query, query.queryFields.items, terms, "term");
            Collections.sort(r);
            if (!r.isEmpty()) results.add(new ProductHits(p, new ArrayList(r)));
        }

        return results;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        List queries = XaverApplication.getConfig().search.searchFields;
        List categories = new ArrayList();
        int pass = 0;

        List results;
        for (Iterator it = queries.iterator(); it.hasNext(); ) {
            SearchFieldConfig query = (SearchFieldConfig) it.next();
            if (TextUtils.isEmpty(query.enteredSearchTerm)) continue;

            // pass counts only fields with an entered term, so the first non-empty field is pass 1
            // for mergeResults, whatever its position.
            ++pass;
            results = searchWholeWord(query, query.enteredSearchTerm);
            // A whole-word hit in any field returns at once, skipping the normal search of that
            // and later fields as well as the feed search.
            if (!results.isEmpty()) {
                XaverApplication.getPageHighlighter().setQuery(query.enteredSearchTerm, "wholeword");
                return results;
            }
            mergeResults(searchNormal(query, query.enteredSearchTerm), categories, pass);
        }

        // Wir haengen noch 'searching all products' an
        categories.addAll(searchFeedProducts(XaverApplication.getConfig().search.feedSearch, XaverApplication.getConfig().search.feedSearch.searchField.enteredSearchTerm));
        XaverApplication.getPageHighlighter().setQuery(XaverApplication.getConfig().search.getSelected().enteredSearchTerm, "term");
        return categories;
    }

    /**
     * Both cancellation callbacks do nothing, so a task stopped via cancel() changes nothing on
     * screen here.
     */
    @Override
    protected final void onCancelled() {}

    @Override
    protected final void onCancelled(Object o) {}

    @Override
    protected final void onPostExecute(Object result) {
        List results = (List) result;
        // Without an activity the fragment is detached, so nothing is shown.
        if (fragment.getActivity() == null) return;

        // A search stopped through cancelRequested shows the timed-out message and still lists any
        // partial results below it.
        if (cancelRequested) fragment.showSearchMessage(R.string.search_timed_out);

        if (results.size() == 0) {
            if (!cancelRequested) fragment.showSearchMessage(R.string.search_found_nothing);
        } else {
            if (!cancelRequested) {
                fragment.hideSearchMessage();
            }

            Iterator rit = results.iterator();
            ProductHits current;
            while (rit.hasNext()) {
                current = (ProductHits) rit.next();
                new StringBuilder("  Produkt, id=").append(current.product.id).append(", display=").append(current.product.display)
                        .append(", anzahl=").append(current.items.size());
            }

            SectionHeaderListAdapter adapter = new SectionHeaderListAdapter(fragment.getActivity());
            // The optional online search section comes first and always uses the term of the first
            // configured search field.
            if (XaverApplication.getConfig().search.hitlist.onlineSearch != null)
                adapter.addSection(XaverApplication.getConfig().search.hitlist.onlineSearch.sectionTitle, new OnlineSearchAdapter(fragment.getActivity(), ((SearchFieldConfig) XaverApplication.getConfig().search.searchFields.get(0)).enteredSearchTerm));

            // Distinct product types are collected in order of first appearance. Sections follow
            // that order for nonzero types, and type 0 is added last, so types seen as 0, 3, 2
            // give sections 3, 2, then 0.
            ArrayList types = new ArrayList();
            Iterator it = results.iterator();
            while (true) {
                if (!it.hasNext()) {
                    it = types.iterator();
                    while (it.hasNext()) {
                        Integer type = (Integer) it.next();
                        if (type != 0) {
                            List list = ProductHits.filterByKind(results, type);
                            addTypeSection(adapter, list);
                        }
                    }

                    List ordinary = ProductHits.filterByKind(results, 0);
                    addTypeSection(adapter, ordinary);

                    MainActivity activity = (MainActivity) fragment.getActivity();
                    // Bei genau einem Ergebnis-Produkt wird dieses direkt geoeffnet
                    if (!autoOpenSingle || results.size() != 1) {
                        // Otherwise the sectioned list is pushed onto the activity's fragment
                        // stack under the search navigation title.
                        SearchGroupsFragment searchGroupsFragment = new SearchGroupsFragment();
                        searchGroupsFragment.setListAdapter(adapter);
                        activity.fragmentStack.pushFragment(searchGroupsFragment, activity.getString(R.string.navigation_search));
                    }
                    if (autoOpenSingle && results.size() == 1) activity.showSearchResults(new SearchGroupAdapter(fragment.getActivity(), (ProductHits) results.get(0)), ((ProductHits) results.get(0)).product.id);

                    return;
                }

                ProductHits c = (ProductHits) it.next();
                if (!types.contains(c.product.type)) types.add(Integer.valueOf(c.product.type));
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // The running message is shown on the UI thread before doInBackground starts;
        // onPostExecute replaces or hides it.
        fragment.showSearchMessage(R.string.search_is_running);
    }
}
