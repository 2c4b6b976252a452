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

/**
 * Builds the app configuration from an XML document with android.sax listeners; each listener
 * writes one part of the object graph created in the constructor.
 */
public class AppConfig {
    public static final String TAG = AppConfig.class.getSimpleName();

    /**
     * Static and rebuilt on every parse, so the last parsed configuration replaces the entries of
     * any earlier one.
     */
    public static ArrayList<TitledItem> allEntries;
    static SearchFieldConfig instance = null;
    public String version;
    public GeneralConfig general;
    public LoginSettings authentication;
    public HttpRequestHolder updates;
    public HttpMethodConfig userStatistics;
    public SettingsHolder settings;
    public ArticleSet search;

    /**
     * Every section holder is created before parsing, so listeners can assign into them and
     * sections absent from the XML keep their defaults.
     */
    private AppConfig() {
        this.general = new GeneralConfig(this);
        this.authentication = new LoginSettings(this);
        this.updates = new HttpRequestHolder(this);
        this.userStatistics = new HttpMethodConfig(this);
        this.settings = new SettingsHolder(this);
        this.search = new ArticleSet(this);
    }

    /**
     * Wires element paths to listeners, parses the stream as UTF-8, then collects search entries.
     * Parse errors propagate as IOException or SAXException and no configuration is returned.
     */
    public static AppConfig parse(Context context, InputStream in) throws IOException, SAXException {
        final AppConfig appCfg = new AppConfig();
        // Shared scratch list for the QuickSearch and Hitlist listeners; it is cleared on the
        // start of those elements and filled by their children.
        final ArrayList<NamedItem> quickSearchArticleGroups = new ArrayList<NamedItem>();

        final RootElement root = new RootElement("XaverPlayerConfig");
        final Element general = root.getChild("General");
        final Element appInfo = general.getChild("Interfaces");
        final Element auth = root.getChild("Authentication");
        final Element authMaster = auth.getChild("Interface");
        final Element updates = root.getChild("Updates");
        final Element updatesMaster = updates.getChild("Interface");
        final Element updateTarget = updates.getChild("Statics");
        final Element updateTargetFile = updateTarget.getChild("File");
        final Element userStatistics = root.getChild("UserStatistics");
        final Element cfg = root.getChild("Settings");
        final Element debug = cfg.getChild("Debugging");
        final Element debugCopyDocs = debug.getChild("CopyDocumentsEachStart");
        final Element gcm = cfg.getChild("PushNotifications");
        final Element interfaceConfig = cfg.getChild("GUI");
        final Element barTintColor = interfaceConfig.getChild("BarTintColor");
        final Element showShareButton = interfaceConfig.getChild("ShowShareButton");
        final Element showHistoryButtons = interfaceConfig.getChild("ShowHistoryButtons");
        final Element showFontSelectionButton = interfaceConfig.getChild("ShowFontSelectionButton");
        final Element productOverview = interfaceConfig.getChild("ProductOverview");
        final Element showOnlyInstalledProducts = productOverview.getChild("ShowFirstPageOfProducts");
        final Element orderBy = productOverview.getChild("ShowFirstPageOfFeeds");
        final Element feeds = cfg.getChild("Feeds");
        final Element showFeedFilterHeader = feeds.getChild("DeleteFeeds");
        final Element markFeeds = feeds.getChild("MarkFeeds");
        final Element refreshPause = feeds.getChild("RefreshPause");
        final Element products = cfg.getChild("Products");
        final Element updateConfig = cfg.getChild("UpdateConfig");
        final Element fontSize = cfg.getChild("FontSize");
        final Element small = fontSize.getChild("Small");
        final Element normal = fontSize.getChild("Normal");
        final Element large = fontSize.getChild("Large");
        final Element kiosk = cfg.getChild("Kiosk");
        final Element content = cfg.getChild("Content");
        final Element statics = cfg.getChild("Statics");
        final Element startPage = statics.getChild("Entry");
        final Element searchCfg = root.getChild("SearX");
        final Element displayCfg = searchCfg.getChild("Hitlist");
        final Element articleTitle = displayCfg.getChild("FeedHit");
        final Element productTitle = displayCfg.getChild("ProductHit");
        final Element externalLinkText = displayCfg.getChild("OnlineSearch");
        final Element annotationIds = displayCfg.getChild("Annotation");
        final Element onlineLink = searchCfg.getChild("FeedSearch");
        final Element directLinkTermSplitter = onlineLink.getChild("TermSplitter");
        final Element mask = searchCfg.getChild("SearchField");
        final Element intelligence = mask.getChild("TermSplitter");
        final Element wwLimit = mask.getChild("WordWheelShowsWordsFrom");
        final Element wwRegEx = wwLimit.getChild("Role");
        final Element qsRules = mask.getChild("QuickSearch");
        final Element qsRegEx = qsRules.getChild("Role");
        final Element queriesInvisible = mask.getChild("QueriesUseFields");
        final Element queriesRegEx = queriesInvisible.getChild("Role");

        root.setStartElementListener(new VersionListener(appCfg));
        general.setStartElementListener(new GeneralListener(appCfg));
        appInfo.setStartElementListener(new AppInfoListener(appCfg, context));
        auth.setStartElementListener(new LoginConfigListener(appCfg));
        authMaster.setStartElementListener(new BaseUrlListener(appCfg));
        updates.setStartElementListener(new IgnoredSectionListener());
        updatesMaster.setStartElementListener(new ServerUrlListener(appCfg));
        updateTarget.setStartElementListener(new UpdatesStaticsListener(appCfg));
        updateTargetFile.setStartElementListener(new FileListener(appCfg));
        userStatistics.setStartElementListener(new UserStatisticsListener(appCfg));
        debugCopyDocs.setStartElementListener(new CopyDocumentsListener(appCfg));
        gcm.setStartElementListener(new PushNotificationsListener(appCfg));
        barTintColor.setStartElementListener(new BarTintColorListener(appCfg));
        showShareButton.setStartElementListener(new ShowShareButtonListener(appCfg));
        showHistoryButtons.setStartElementListener(new ShowHistoryButtonsListener(appCfg));
        showFontSelectionButton.setStartElementListener(new ShowFontSelectionListener(appCfg));
        productOverview.setStartElementListener(new ProductOverviewListener(appCfg));
        showOnlyInstalledProducts.setStartElementListener(new ShowFirstProductsPageListener(appCfg));
        orderBy.setStartElementListener(new ShowFirstFeedsPageListener(appCfg));
        feeds.setStartElementListener(new FeedSettingsListener(appCfg));
        products.setStartElementListener(new ProductsListener(appCfg));
        updateConfig.setStartElementListener(new UpdateConfigListener(appCfg));
        small.setStartElementListener(new SmallFontListener(appCfg));
        normal.setStartElementListener(new NormalFontListener(appCfg));
        large.setStartElementListener(new LargeFontListener(appCfg));
        kiosk.setStartElementListener(new KioskListener(appCfg));
        content.setStartElementListener(new DeviceCheckListener(appCfg));
        statics.setStartElementListener(new IgnoredRootListener());
        startPage.setStartElementListener(new StartPageEntryListener(context, appCfg));
        showFeedFilterHeader.setStartElementListener(new DeleteFeedsListener(appCfg));
        markFeeds.setStartElementListener(new MarkFeedsListener(appCfg));
        refreshPause.setStartElementListener(new RefreshIntervalListener(appCfg));
        searchCfg.setStartElementListener(new TimeoutListener(appCfg));
        mask.setStartElementListener(new SearchFieldListener(context, appCfg));
        intelligence.setStartElementListener(new SearchFieldSplitterListener());
        wwLimit.setStartElementListener(new LimitListener());
        wwRegEx.setStartElementListener(new WordWheelRoleListener());
        queriesRegEx.setStartElementListener(new QueryFieldsRoleListener());
        // The start listener empties the list before Role children add to it, and the end listener
        // below hands the finished list on, so this order matters.
        qsRules.setStartElementListener(new ClearListListener(quickSearchArticleGroups));
        qsRegEx.setStartElementListener(new RegexRuleListener(appCfg, quickSearchArticleGroups));
        qsRules.setEndElementListener(new ArrayFinishListener(quickSearchArticleGroups));
        // Hitlist reuses the same list, so its Annotation ids do not mix with QuickSearch rules.
        displayCfg.setStartElementListener(new ClearRulesListener(quickSearchArticleGroups));
        annotationIds.setStartElementListener(new IdCollectListener(quickSearchArticleGroups));
        onlineLink.setStartElementListener(new SearchFieldLinkListener(appCfg));
        directLinkTermSplitter.setStartElementListener(new FeedSearchSplitterListener(appCfg));
        articleTitle.setStartElementListener(new FeedHitListener(appCfg));
        productTitle.setStartElementListener(new ProductHitListener(appCfg));
        externalLinkText.setStartElementListener(new ExternalLinkListener(appCfg, context));

        // Listeners fire only for the exact paths wired above; elements at any other path are
        // ignored.
        Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());

        // Must run after parsing, because the search entries are filled by the listeners.
        appCfg.collectEntries();

        return appCfg;
    }

    /**
     * Any value other than exactly "never" enables authentication; "Never" enables it too. A null
     * value throws.
     */
    public final boolean isAuthenticationEnabled() {
        return !this.authentication.required.equals("never");
    }

    /**
     * Returns the default when the attribute is not an integer. A missing attribute also gives the
     * default, since Integer.valueOf(null) throws NumberFormatException.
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
     * Returns the default only when the attribute is absent; an empty value is returned as it is.
     */
    static String readString(Attributes attr, String name, String defaultValue) {
        String value = attr.getValue(name);
        return value != null ? value : defaultValue;
    }

    /**
     * Keeps the first item with a given title; later items with an equal title are dropped. A
     * linear scan per add, so quadratic in the entry count.
     */
    private static void addIfAbsent(List<TitledItem> l, TitledItem i) {
        for (TitledItem k : l) {
            if (k.title.equals(i.title))
                return;
        }
        l.add(i);
    }

    /**
     * Only "yes" in any case is true; any other present value such as "true" or "1" gives false,
     * and only a missing attribute gives the default.
     */
    static boolean readBoolean(Attributes attr, String name, boolean defaultValue) {
        String value = attr.getValue(name);
        if (value != null) {
            defaultValue = value.toLowerCase().equals("yes");
        }
        return defaultValue;
    }

    static String readLowerCase(Attributes attr, String name, String defaultValue) {
        String value = attr.getValue(name);
        return value != null ? value.toLowerCase() : defaultValue;
    }

    static String readUpperCase(Attributes attr, String name, String defaultValue) {
        String value = attr.getValue(name);
        return value != null ? value.toUpperCase() : defaultValue;
    }

    // Collects the entries of all search queries, skipping duplicate titles
    private void collectEntries() {
        // Sort items come first, then terms, then sections, per query, so on title clashes the
        // earlier category wins.
        allEntries = new ArrayList<TitledItem>();
        for (SearchFieldConfig i : this.search.searchFields) {
            for (TitledItem k : i.wordWheel.names) {
                addIfAbsent(allEntries, k);
            }

            for (TitledItem k : i.queryFields.items) {
                addIfAbsent(allEntries, k);
            }

            for (NamedItem k : i.quickSearch.items) {
                addIfAbsent(allEntries, k);
            }
        }
    }
}
