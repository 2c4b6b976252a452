/*
 * Builds an application configuration object from an XML stream whose root is XaverPlayerConfig,
 * using the android.sax element tree. parse declares the expected element paths, hangs a listener
 * on each element of interest, and lets Xml.parse drive them, so each listener writes its
 * element's attributes into the sub-objects created in the private constructor. Once the stream is
 * fully read, the search entries of every search field are merged into the static allEntries list.
 * The read helpers turn a missing or malformed attribute into a caller-supplied default, and the
 * listener classes in this package use them.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.content.Context;
import android.sax.Element;
import android.sax.RootElement;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AppConfig {
    public static final String TAG = AppConfig.class.getSimpleName();

    /**
     * Static, so every AppConfig instance shares it, and each completed parse replaces it as a
     * whole; it is null until the first parse completes.
     */
    public static ArrayList<TitledItem> allEntries;
    static SearchFieldConfig currentSearchField = null;
    public String version;
    public GeneralConfig general;
    public AuthenticationConfig authentication;
    public UpdatesConfig updates;
    public UserStatisticsConfig userStatistics;
    public SettingsHolder settings;
    public SearXConfig search;

    /**
     * Private, so instances come only from parse. Each sub-config is handed this before the later
     * fields are assigned, so while general is being built, for example, search is still null.
     */
    private AppConfig() {
        this.general = new GeneralConfig(this);
        this.authentication = new AuthenticationConfig(this);
        this.updates = new UpdatesConfig(this);
        this.userStatistics = new UserStatisticsConfig(this);
        this.settings = new SettingsHolder(this);
        this.search = new SearXConfig(this);
    }

    /**
     * Decodes the stream as UTF-8 and returns the populated config. An IOException or SAXException
     * from the parser, or an exception thrown by a listener, propagates out; collectEntries is
     * then skipped and allEntries keeps its previous content.
     */
    public static AppConfig parse(Context context, InputStream in) throws IOException, SAXException {
        final AppConfig appCfg = new AppConfig();
        // Scratch list shared by the QuickSearch, Role, Hitlist and Annotation listeners below; it
        // lives only for the duration of this call.
        final ArrayList<NamedItem> quickSearchArticleGroups = new ArrayList<NamedItem>();

        // android.sax reports only elements reached through these exact getChild paths from the
        // root, and skips undeclared elements together with their children. Debugging, GUI,
        // FontSize and QueriesUseFields carry no listener and are declared only so their children
        // can be reached.
        final RootElement root = new RootElement("XaverPlayerConfig");
        final Element general = root.getChild("General");
        final Element interfaces = general.getChild("Interfaces");
        final Element auth = root.getChild("Authentication");
        final Element authInterface = auth.getChild("Interface");
        final Element updates = root.getChild("Updates");
        final Element updatesInterface = updates.getChild("Interface");
        final Element updatesStatics = updates.getChild("Statics");
        final Element updatesStaticsFile = updatesStatics.getChild("File");
        final Element userStatistics = root.getChild("UserStatistics");
        final Element settings = root.getChild("Settings");
        final Element debug = settings.getChild("Debugging");
        final Element debugCopyDocs = debug.getChild("CopyDocumentsEachStart");
        final Element pushNotifications = settings.getChild("PushNotifications");
        final Element gui = settings.getChild("GUI");
        final Element barTintColor = gui.getChild("BarTintColor");
        final Element showShareButton = gui.getChild("ShowShareButton");
        final Element showHistoryButtons = gui.getChild("ShowHistoryButtons");
        final Element showFontSelectionButton = gui.getChild("ShowFontSelectionButton");
        final Element productOverview = gui.getChild("ProductOverview");
        final Element showFirstPageOfProducts = productOverview.getChild("ShowFirstPageOfProducts");
        final Element showFirstPageOfFeeds = productOverview.getChild("ShowFirstPageOfFeeds");
        final Element feeds = settings.getChild("Feeds");
        final Element deleteFeeds = feeds.getChild("DeleteFeeds");
        final Element markFeeds = feeds.getChild("MarkFeeds");
        final Element refreshPause = feeds.getChild("RefreshPause");
        final Element products = settings.getChild("Products");
        final Element updateConfig = settings.getChild("UpdateConfig");
        final Element fontSize = settings.getChild("FontSize");
        final Element small = fontSize.getChild("Small");
        final Element normal = fontSize.getChild("Normal");
        final Element large = fontSize.getChild("Large");
        final Element kiosk = settings.getChild("Kiosk");
        final Element content = settings.getChild("Content");
        final Element statics = settings.getChild("Statics");
        final Element staticsEntry = statics.getChild("Entry");
        final Element searX = root.getChild("SearX");
        final Element hitlist = searX.getChild("Hitlist");
        final Element feedHit = hitlist.getChild("FeedHit");
        final Element productHit = hitlist.getChild("ProductHit");
        final Element onlineSearch = hitlist.getChild("OnlineSearch");
        final Element annotation = hitlist.getChild("Annotation");
        final Element feedSearch = searX.getChild("FeedSearch");
        // This TermSplitter and the one under SearchField are separate elements, each with its own
        // listener.
        final Element feedSearchTermSplitter = feedSearch.getChild("TermSplitter");
        final Element searchField = searX.getChild("SearchField");
        final Element termSplitter = searchField.getChild("TermSplitter");
        final Element wordWheel = searchField.getChild("WordWheelShowsWordsFrom");
        final Element wordWheelRole = wordWheel.getChild("Role");
        final Element quickSearch = searchField.getChild("QuickSearch");
        final Element quickSearchRole = quickSearch.getChild("Role");
        final Element queriesUseFields = searchField.getChild("QueriesUseFields");
        final Element queriesUseFieldsRole = queriesUseFields.getChild("Role");

        // Registration order does not matter; the listeners fire in document order as the parser
        // meets each start tag.
        root.setStartElementListener(new VersionListener(appCfg));
        general.setStartElementListener(new GeneralListener(appCfg));
        interfaces.setStartElementListener(new AppInfoListener(appCfg, context));
        auth.setStartElementListener(new LoginConfigListener(appCfg));
        authInterface.setStartElementListener(new BaseUrlListener(appCfg));
        updates.setStartElementListener(new IgnoredUpdatesListener());
        updatesInterface.setStartElementListener(new ServerUrlListener(appCfg));
        updatesStatics.setStartElementListener(new UpdatesStaticsListener(appCfg));
        updatesStaticsFile.setStartElementListener(new FileListener(appCfg));
        userStatistics.setStartElementListener(new UserStatisticsListener(appCfg));
        debugCopyDocs.setStartElementListener(new CopyDocumentsListener(appCfg));
        pushNotifications.setStartElementListener(new PushNotificationsListener(appCfg));
        barTintColor.setStartElementListener(new BarTintColorListener(appCfg));
        showShareButton.setStartElementListener(new ShowShareButtonListener(appCfg));
        showHistoryButtons.setStartElementListener(new ShowHistoryButtonsListener(appCfg));
        showFontSelectionButton.setStartElementListener(new ShowFontSelectionListener(appCfg));
        productOverview.setStartElementListener(new ProductOverviewListener(appCfg));
        showFirstPageOfProducts.setStartElementListener(new ShowFirstProductsPageListener(appCfg));
        showFirstPageOfFeeds.setStartElementListener(new ShowFirstFeedsPageListener(appCfg));
        feeds.setStartElementListener(new FeedSettingsListener(appCfg));
        products.setStartElementListener(new ProductsListener(appCfg));
        updateConfig.setStartElementListener(new UpdateConfigListener(appCfg));
        small.setStartElementListener(new SmallFontListener(appCfg));
        normal.setStartElementListener(new NormalFontListener(appCfg));
        large.setStartElementListener(new LargeFontListener(appCfg));
        kiosk.setStartElementListener(new KioskListener(appCfg));
        content.setStartElementListener(new ContentSettingsListener(appCfg));
        statics.setStartElementListener(new IgnoredStaticsListener());
        staticsEntry.setStartElementListener(new StartPageEntryListener(context, appCfg));
        deleteFeeds.setStartElementListener(new DeleteFeedsListener(appCfg));
        markFeeds.setStartElementListener(new MarkFeedsListener(appCfg));
        refreshPause.setStartElementListener(new RefreshIntervalListener(appCfg));
        searX.setStartElementListener(new TimeoutListener(appCfg));
        searchField.setStartElementListener(new SearchFieldListener(context, appCfg));
        termSplitter.setStartElementListener(new SearchFieldSplitterListener());
        wordWheel.setStartElementListener(new LimitListener());
        wordWheelRole.setStartElementListener(new WordWheelRoleListener());
        queriesUseFieldsRole.setStartElementListener(new QueryFieldsRoleListener());
        // QuickSearch is the only element with both a start and an end listener, so the shared
        // list is bracketed. ClearListListener runs at the opening tag, RegexRuleListener at each
        // nested Role, and ArrayFinishListener at the closing tag.
        quickSearch.setStartElementListener(new ClearListListener(quickSearchArticleGroups));
        quickSearchRole.setStartElementListener(new RegexRuleListener(appCfg, quickSearchArticleGroups));
        quickSearch.setEndElementListener(new ArrayFinishListener(quickSearchArticleGroups));
        hitlist.setStartElementListener(new ClearRulesListener(quickSearchArticleGroups));
        annotation.setStartElementListener(new IdCollectListener(quickSearchArticleGroups));
        feedSearch.setStartElementListener(new SearchFieldLinkListener(appCfg));
        feedSearchTermSplitter.setStartElementListener(new FeedSearchSplitterListener(appCfg));
        feedHit.setStartElementListener(new FeedHitListener(appCfg));
        productHit.setStartElementListener(new ProductHitListener(appCfg));
        onlineSearch.setStartElementListener(new ExternalLinkListener(appCfg, context));

        // Blocks until the whole stream is consumed; every listener write into appCfg happens
        // during this call.
        Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());

        // Runs only after parsing finishes, so it sees everything the listeners stored in search
        // while the stream was read.
        appCfg.collectEntries();

        return appCfg;
    }

    /**
     * Compares case-sensitively against exactly "never", so any other value, such as "Never" or
     * "always", counts as enabled.
     */
    public final boolean isAuthenticationEnabled() {
        return !this.authentication.required.equals("never");
    }

    /**
     * Integer.valueOf throws NumberFormatException for a non-numeric value, for an out-of-range
     * value and for a missing attribute (null), so all three return defaulValue. For example,
     * R="12" gives 12, while R="red", R="3000000000" or no R attribute gives the default.
     */
    static Integer readInt(Attributes attr, String name, Integer defaulValue) {
        try {
            return Integer.valueOf(attr.getValue(name));
        } catch (NumberFormatException e) {
            // the warning text is built but not emitted
            new StringBuilder().append("Konnte Integer aus Konfiguration nicht lesen, setze Standardwert, attributeName=").append(name).append(", value=").append(attr.getValue(name)).append(", defaulValue=").append(defaulValue);
            return defaulValue;
        }
    }

    /**
     * Only a missing attribute (null) falls back to defaultValue; a present value is returned
     * unchanged, whatever its content.
     */
    static String readString(Attributes attr, String name, String defaultValue) {
        String value = attr.getValue(name);
        return value != null ? value : defaultValue;
    }

    /**
     * Linear scan by title, so the first item with a given title wins and later ones with the same
     * title are dropped; the total cost grows with the square of the entry count.
     */
    private static void addIfAbsent(List<TitledItem> l, TitledItem i) {
        for (TitledItem k : l) {
            if (k.title.equals(i.title))
                return;
        }
        l.add(i);
    }

    /**
     * Only "yes", in any letter case, yields true; any other present value, such as "true" or "1",
     * yields false. The given default is returned only when the attribute is absent, so
     * readBoolean(attr, "deletable", true) gives true with no attribute but false for
     * deletable="true".
     */
    static boolean readBoolean(Attributes attr, String name, boolean defaultValue) {
        String value = attr.getValue(name);
        if (value != null) {
            defaultValue = value.toLowerCase().equals("yes");
        }
        return defaultValue;
    }

    /**
     * Like readString, but the found value is lower-cased; the default is returned as given,
     * without case conversion.
     */
    static String readLowerCase(Attributes attr, String name, String defaultValue) {
        String value = attr.getValue(name);
        return value != null ? value.toLowerCase() : defaultValue;
    }

    /**
     * Upper-case counterpart of readLowerCase; here too the default is returned unconverted.
     */
    static String readUpperCase(Attributes attr, String name, String defaultValue) {
        String value = attr.getValue(name);
        return value != null ? value.toUpperCase() : defaultValue;
    }

    // Collects the entries of all search queries, skipping duplicate titles
    private void collectEntries() {
        // A new list is built each time rather than the old one cleared, so references taken
        // before this parse keep the old entries.
        allEntries = new ArrayList<TitledItem>();
        // Search fields are visited in order, and within each field the word wheel names come
        // before the query fields and the quick-search items. This order decides which entry
        // survives when a title repeats across these sources.
        for (SearchFieldConfig i : this.search.searchFields) {
            for (TitledItem k : i.wordWheel.names) {
                addIfAbsent(allEntries, k);
            }

            for (TitledItem k : i.queryFields.items) {
                addIfAbsent(allEntries, k);
            }

            // NamedItem entries are added as TitledItem, so only their title is compared with the
            // other entries.
            for (NamedItem k : i.quickSearch.items) {
                addIfAbsent(allEntries, k);
            }
        }
    }
}
