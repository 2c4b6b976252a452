/*
 * Fragment that shows the content named in its arguments in a swipeable pager. loadFromArguments
 * builds currentContent as a product page, feed article or static file loader, and showContentPage
 * picks the adapter, page count and start position for that kind. The adapter then calls back into
 * this PageProvider: createPage builds and loads a page per position, and onPageShown records
 * history, marks articles read and syncs the table of contents. The options menu, rebuilt after
 * each shown page, drives sharing, bookmarks, history steps, font size and the PDF/HTML switch,
 * and shares historyPosition and historyNavigation with onPageShown.
 */
package de.belrinor.xaverplayer4android.jusaktuell.content;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.radaee.pdf.Document;
import com.radaee.reader.PDFLayoutView;

import de.belrinor.xaverplayer4android.jusaktuell.MainActivity;
import de.belrinor.xaverplayer4android.jusaktuell.R;
import de.belrinor.xaverplayer4android.jusaktuell.UpdateConfig;
import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;
import de.belrinor.xaverplayer4android.jusaktuell.data.FeedItem;
import de.belrinor.xaverplayer4android.jusaktuell.data.FeedQueries;
import de.belrinor.xaverplayer4android.jusaktuell.data.History;
import de.belrinor.xaverplayer4android.jusaktuell.data.NoteStore;
import de.belrinor.xaverplayer4android.jusaktuell.data.PageOrderStore;
import de.belrinor.xaverplayer4android.jusaktuell.data.PageStore;
import de.belrinor.xaverplayer4android.jusaktuell.data.UserData;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.DialogButton;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.DismissClickListener;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.Util;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

public class ContentViewFragment extends Fragment implements PageProvider
{
    private static final String TAG = ContentViewFragment.class.getSimpleName();

    /**
     * Set in onCreateView; getPagerAdapter returns null until then.
     */
    public XaverViewPager pager;
    /**
     * Index into the history rows. onCreateOptionsMenu compares it with the row count to enable
     * the back and forward items.
     */
    public int historyPosition = 0;
    /** Set while a page opened by the history buttons is shown, which is then not recorded again. */
    private boolean historyNavigation = false;
    /**
     * The content from the arguments. Its loader type decides which kind of page createPage builds
     * at every position, and its anchor is copied to all of them.
     */
    public ContentPage currentContent = null;
    /**
     * When set from the arguments, the first onPageShown skips syncing the table of contents and
     * is then cleared.
     */
    private boolean skipFirstSync = false;

    public ContentViewFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.content_view, container, false);
        pager = (XaverViewPager) rootView.findViewById(R.id.viewpager_webview);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "OnActivityCreated: " + getArguments());
        // Runs after onCreateView, so pager is already set when showContentPage attaches the
        // adapter.
        loadFromArguments(getArguments());
    }

    private void showContentPage(ContentPage content)
    {
        int totalPages = 0;
        int initialPosition = 0;
        ContentPagerAdapter pagerAdapter = null;
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Each loader kind fixes a page count and a start index: PDF pages step through a chain of
        // page ids, and articles step through the feed rows.
        if(content instanceof PageContentLoader) {
            PdfPagerAdapter pdfPagerAdapter = new PdfPagerAdapter(inflater, this);
            pagerAdapter = pdfPagerAdapter;
            // The chain holds boxed page ids for the product; the start index is where the
            // requested id sits in it.
            pdfPagerAdapter.pageIds = PageOrderStore.getPageChain(content.info.productId, content.info.position);
            totalPages = pdfPagerAdapter.pageIds.size();
            // indexOf gives -1 when the id is not in the chain, and ViewPager clamps a negative
            // item to 0.
            initialPosition = pdfPagerAdapter.pageIds.indexOf(content.info.position);
        } else if(content instanceof ArticleContentLoader) {
            pagerAdapter = new ContentPagerAdapter(inflater, this);
            // Only the row count is needed, so the cursor is closed right away.
            Cursor c = FeedQueries.queryFeedColumns(content.info.productId, FeedQueries.FEED_COLUMNS);
            totalPages = c.getCount();
            c.close();
            // The article's index in feed order, which createPage maps back to a guid through
            // getGuidAtPosition.
            initialPosition = FeedQueries.getPosition(content.info.productId, content.info.guid);
        } else if(content instanceof FileContentLoader) {
            pagerAdapter = new ContentPagerAdapter(inflater, this);
            // A static file is a single page and starts at index 0.
            totalPages = 1;
        }

        pagerAdapter.count = totalPages;
        // Notifications stay off while the adapter is attached so that setPrimaryItem during
        // setAdapter does not report the default item 0 as shown before the real start position
        // is set.
        pagerAdapter.notifyEnabled = false;
        pager.setAdapter(pagerAdapter);
        pagerAdapter.notifyEnabled = true;
        // Notifications are back on by now, so the setPrimaryItem for this item reports it through
        // onPageShown.
        pager.setCurrentItem(initialPosition);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == R.id.action_share)
        {
            // Sharing acts only on feed articles; for other content this item does nothing.
            if(getCurrentContent() instanceof ArticleContentLoader)
            {
                // Check Login
                if(UserData.getValue("login") == null)
                {
                    UpdateConfig config = XaverApplication.getConfig().settings.updateConfig;
                }
                // find Title
                String productId = getCurrentContent().info.productId;
                String guid = getCurrentContent().info.guid;

                // The columns are title, then link, so c.getString(0) below is the title used in
                // the subject.
                Cursor c = FeedQueries.queryFeedByGuid(productId, new String[]{"title", "link"}, guid);
                if(c.moveToFirst())
                {
                    //Find content
                    String content;
                    ContentInfo info = getCurrentContent().info;
                    // get html
                    Cursor contentCursor = FeedQueries.queryFeedByGuid(info.productId, ArticleContentLoader.COLUMNS, info.guid);
                    if(contentCursor.moveToFirst())
                    {
                        // Column 4 is read as seconds. Multiplying by 1000 gives the milliseconds
                        // Date expects, so 1500000000 becomes 1500000000000, which is then
                        // formatted in the device's full date style.
                        String  dateString = DateFormat.getDateInstance(DateFormat.FULL).format(new Date(1000 * contentCursor.getLong(4)));
                        String linkStyle = "";
                        String link = contentCursor.getString(contentCursor.getColumnIndex("link"));
                        // An empty or missing link hides the template's link block through
                        // display: none.
                        if(!TextUtils.isEmpty(link))
                        {
                            linkStyle = "";
                        }
                        else
                        {
                            linkStyle = "display: none;";
                        }
                        // The email template's placeholders are filled by plain string
                        // replacement. Title and link are XML-escaped, column 2 goes in as HTML
                        // unchanged, and the CSS path is the css directory's name plus
                        // product_<id>.css.
                        content = new String(XaverApplication.feedTemplateEmail).replace("$CUSTOM_CSS_HREF$",XaverApplication.cssDir.getName() + "/product_"+info.productId+".css")
                                .replace("$DATE$",dateString)
                                    .replace("$TITLE$", Util.escapeXml(contentCursor.getString(1)))
                                    .replace("$CONTENT$",contentCursor.getString(2))
                                    .replace("$FEED_LINK_STYLE$", linkStyle)
                                    .replace("$LINK$",Util.escapeXml(link));
                        contentCursor.close();
                    }
                    else
                    {
                        contentCursor.close();
                        Log.w(TAG, "Konnte Artikel nicht laden, da Artikel nicht in Datenbank vorhanden, productId="+info.productId + ", guid="+info.guid);
                        content = "";
                    }

                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");

                    // The subject takes the title from the first query, not from the content
                    // cursor.
                    String subject = "Rechtsverlag-News: "+ c.getString(0);

                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                    // Html.fromHtml turns the filled template into styled text for the plain-text
                    // share.
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(content));
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));
                }
                else
                {
                    Log.d(TAG, "Konnte FeedContent nicht teilen, da FeedContent-Artikel nicht gefunden werden konnte," +
                            " productId="+productId+", guid="+guid);
                }
                c.close();
            }
        }
        else if(item.getItemId() == R.id.action_bookmark)
        {
            LayoutInflater factory = LayoutInflater.from(getActivity());
            final View view = factory.inflate(R.layout.add_bookmark, null);

            EditText bookmark = (EditText) view.findViewById(R.id.bookmark);
            // The dialog opens with any existing note filled in, capped at 200 characters, and the
            // cursor placed after the text.
            bookmark.setText(NoteStore.getNoteText(getActivity(), getCurrentContent().info.bookmarkId));
            bookmark.setSingleLine(false);
            bookmark.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });
            bookmark.setSelection(bookmark.getText().length());

            DialogButton saveButton = new DialogButton(R.string.bookmark_button_save, new BookmarkSaveListener(this,bookmark));
            // A delete button is passed only when a note already exists; otherwise it is null.
            DialogButton deleteButton = isBookmarked() ? new DialogButton(R.string.delete, new BookmarkDeleteListener(this)) : null;
            DialogButton cancelButton = new DialogButton(R.string.cancel, new DismissClickListener());

            // The dialog title is chosen from the same bookmark check as the delete button.
            int dialogTitle = isBookmarked() ? R.string.edit_bookmark : R.string.add_bookmark;

            BookmarkEditDialogFragment dialog = new BookmarkEditDialogFragment(this, dialogTitle, saveButton, deleteButton, cancelButton,view);
            ((MainActivity)getActivity()).showInfoDialog(dialog);
        }
        else if(item.getItemId() == R.id.history_back_possible)
        {
            navigateHistory(true);
        }
        else if(item.getItemId() == R.id.history_forward_possible)
        {
            navigateHistory(false);
        }
        else if(item.getItemId() == R.id.small_sized)
        {
            setFontSize(XaverApplication.getConfig().settings.fontSize.small.size);
        }
        else if(item.getItemId() == R.id.normal_sized)
        {
            setFontSize(XaverApplication.getConfig().settings.fontSize.normal.size);
        }
        else if(item.getItemId() == R.id.large_sized)
        {
            setFontSize(XaverApplication.getConfig().settings.fontSize.large.size);
        }
        else if(item.getItemId() == R.id.switch_content_to_html)
        {
            // The choice is saved to preferences, which createPage reads for later pages, then
            // applied to the adapter, and the menu is rebuilt so the opposite switch item appears.
            // The cast holds because these items are inflated only for PageContentLoader content,
            // and showContentPage always gives that content a PdfPagerAdapter.
            XaverApplication.prefs.edit()
                    .putBoolean("showPDFView", false)
                    .commit();
            ((PdfPagerAdapter)getPagerAdapter()).setPdfVisible(false);
            getActivity().invalidateOptionsMenu();
        }
        else if(item.getItemId() == R.id.switch_content_to_pdf)
        {
            XaverApplication.prefs.edit()
                    .putBoolean("showPDFView", true)
                    .commit();
            ((PdfPagerAdapter)getPagerAdapter()).setPdfVisible(true);
            getActivity().invalidateOptionsMenu();
        }
        // The result is whatever the base Fragment returns, even for items handled above.
        return super.onOptionsItemSelected(item);
    }


    /**
     * back=true increments historyPosition, which the menu labels as going back; false moves
     * toward the newest entry at 0. The bound check only rejects a position above the row count,
     * so moveToPosition can still land outside the cursor.
     */
    private void navigateHistory(boolean back)
    {
        // Only the row count and the target row are needed; the cursor is closed on both paths.
        Cursor c = History.queryHistory(getActivity(), History.HISTORY_COLUMNS);
        if(c.getCount() < historyPosition)
        {
            c.close();
            return; // Kann nichts tun, Fehler
        }
        else
        {
            if(back)
            {
                historyPosition ++;
            }
            else
            {
                historyPosition --;
            }
        }
        // Columns 1 and 2 of the history row are the product id and page name. For example, going
        // back from position 0 reads row 1.
        c.moveToPosition(historyPosition);
        String productId = c.getString(1);
        String pageName = c.getString(2);
        c.close();
        Log.d(TAG, "Zeige Artikel an: productId=" + productId + ", pageName=" + pageName + ", vorheriger?= "+ back);

        // Set before the page is opened, so the onPageShown that follows does not record this
        // visit as a new history entry.
        historyNavigation = true;
        ((MainActivity)getActivity()).openPageByName(productId, pageName);
    }

    private void setFontSize(int size)
    {
        // The size is stored for pages loaded later and sent to the pages held now. For example,
        // size 120 runs Zoom(120) in each held WebView.
        XaverApplication.prefs.edit()
                .putInt("pref_font_size", size)
                        .commit();
        ((ContentPagerAdapter)getPagerAdapter()).runJavaScript("Zoom(" + size + ")");
    }

    static void showToast(ContentViewFragment fragment, String message)
    {
        Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public final PagerAdapter getPagerAdapter()
    {
        // Null before onCreateView and after onDestroyView has cleared the adapter.
        return pager == null ? null : pager.getAdapter();
    }

    @Override
    public final ContentPage createPage(int position, View view)
    {
        String errorText = null;
        ContentPage content = null;
        // Every page takes its product id from currentContent, so a single pager never mixes
        // products.
        String productId = currentContent.info.productId;

        if(currentContent instanceof PageContentLoader) {
            // The position indexes the same page-id chain that showContentPage used for the count.
            long pageId = (Long) ((PdfPagerAdapter)getPagerAdapter()).pageIds.get(position);
            ContentInfoBuilder infoBuilder = new ContentInfoBuilder();
            infoBuilder.productId = productId;
            infoBuilder.position = pageId;
            // For PDF pages the guid field carries the page name, looked up from the id.
            infoBuilder.guid = PageStore.getPageNameById(productId, pageId);
            infoBuilder.title = PageStore.getPageTitleById(productId, pageId);
            infoBuilder.anchor = currentContent.info.anchor;
            ContentInfo info = infoBuilder.build();
            content = new PageContentLoader(info);
        } else if(currentContent instanceof ArticleContentLoader) {
            // The position is an index in feed order; the guid and title come from the feed row at
            // that index.
            String guid = FeedQueries.getGuidAtPosition(productId, position);
            FeedItem feed = FeedQueries.getFeedItem(productId, guid);

            ContentInfoBuilder infoBuilder = new ContentInfoBuilder();
            infoBuilder.productId = productId;
            infoBuilder.guid = guid;
            infoBuilder.title = feed.title;
            infoBuilder.anchor = currentContent.info.anchor;
            ContentInfo info = infoBuilder.build();
            content = new ArticleContentLoader(info);
        } else if(currentContent instanceof FileContentLoader) {
            // A static file has a single page, so the content loaded from the arguments is reused.
            content = currentContent;
        }

        if(content != null) {
            ContentInfoBuilder infoBuilder = content.info.toBuilder();
            // The bookmark id is looked up by guid and the info is rebuilt through the builder,
            // because the record is replaced rather than edited.
            infoBuilder.bookmarkId = NoteStore.findNoteIdByPage(getActivity(), content.info.guid);
            content.info = infoBuilder.build();
        }
        // Loading happens before any view is given the content.
        content.load(getActivity());

        XaverWebView viewPagerWebView = (XaverWebView)view.findViewById(R.id.xaverWebView);
        viewPagerWebView.content = content;
        if(content instanceof PageContentLoader) {
            // With the base URL, relative links and resources in the HTML resolve against the
            // documents directory; the data is served as XHTML.
            viewPagerWebView.loadDataWithBaseURL(content.getUrl(),content.htmlData, "application/xhtml+xml","utf-8", null);
            PageContentLoader pageLoader = (PageContentLoader) content;
            PDFLayoutView pageView = (PDFLayoutView)view.findViewById(R.id.pdfView);
            // A PDF document is opened into the PDF view only for a main view.
            if(pageLoader.isMainView())
            {
                Document doc = ((PdfPagerAdapter)getPagerAdapter()).documents.get(position);
                // The file is <documents>/<productId>/<guid>.pdf; for example, product p1 with
                // page name s12 opens p1/s12.pdf.
                String documentPath = XaverApplication.documentsDir + File.separator + pageLoader.info.productId + File.separator +pageLoader.info.guid+".pdf";
                File documentFileSource = new File(documentPath);

                // A return of 0 hands the document to the page view. Every other code selects a
                // message that the toast below shows together with the path.
                int error = doc.a(documentFileSource.getAbsolutePath());
                switch(error)
                {
                    case 0:
                        pageView.a(doc);
                        break;
                    case -1:
                        errorText = "PDF ist Passwortgesch\u00FCtzt";
                        break;
                    case -2:
                        errorText = "Unbekannte Verschl\u00FCsselung";
                        break;
                    case -3:
                        errorText = "PDF ist besch\u00E4digt oder hat ein falsches Format";
                        break;
                    case -10:
                        errorText = "Zugriff auf die PDF-Datei verweigert, oder falscher Dateipfad";
                        break;
                    default:
                        errorText = "Unbekannter Fehler, errorCode=" + error;
                }

                if(errorText != null)
                {
                    Toast.makeText(getActivity(), "Konnte PDF-Datei nicht \u00F6ffnen:\n" + errorText + "\nPfad: " + documentFileSource.getAbsolutePath(), Toast.LENGTH_LONG).show();
                }
                // The saved preference defaults to showing the PDF. A page that is not a read view
                // always shows its PDF view, whatever the preference says.
                boolean visible = XaverApplication.prefs.getBoolean("showPDFView", true);
                if(!pageLoader.isReadView())
                {
                    visible = true;
                }
                ((PdfPagerAdapter)getPagerAdapter()).setPageViewVisible(position,visible);
            }
        } else if(content instanceof ArticleContentLoader) {
            viewPagerWebView.loadDataWithBaseURL(content.getUrl(),content.htmlData, "application/xhtml+xml","utf-8", null);
        } else if(content instanceof FileContentLoader) {
            // Static files load straight from their file URL, without htmlData.
            viewPagerWebView.loadUrl(content.getUrl());
        }

        return content;
    }

    @Override
    public final void onPageShown(int position)
    {
        // Called from the adapter's setPrimaryItem, so the content for this position is already in
        // its map.
        ContentPage content = ((ContentPagerAdapter)getPagerAdapter()).getContent(position);
        if(content instanceof ArticleContentLoader) {
            // Showing an article is what marks it as read.
            FeedQueries.markRead(content.info.productId, content.info.guid);
        }

        String pageName = content.info.guid;

        // For static files the history key is the file name instead of the guid.
        if(content instanceof FileContentLoader) {
            FileContentLoader fileContent = (FileContentLoader)content;
            pageName = fileContent.fileName();
        }

        if(!historyNavigation)
        {
            History.addOrUpdateEntry(getActivity(), content.info.productId, pageName, content.info.title);
        }
        // Cleared on every shown page, so only the first page after a history step is left out of
        // the history.
        historyNavigation = false;

        if(!skipFirstSync)
        {
            // Unless skipped, PDF pages select their entry in the table of contents and articles
            // open their product's list.
            if(content instanceof PageContentLoader)
            {
                ((MainActivity)getActivity()).openContentItem(content);
            }
            if(content instanceof ArticleContentLoader)
            {
                ((MainActivity)getActivity()).showProductToc(content.info.productId);
            }
        }
        ((MainActivity)getActivity()).refreshUi();
        // The menu is enabled only once a page is shown. It is rebuilt on each page because the
        // bookmark, history and switch items depend on the current page.
        setHasOptionsMenu(true);
        getActivity().invalidateOptionsMenu();
        // Cleared after one call, so only the first shown page skips the sync.
        skipFirstSync = false;
    }

    public final void loadFromArguments(Bundle arguments)
    {
        if(arguments != null)
        {
            Log.i(TAG, "Lade Inhalt, Argumente=" + arguments);
            // SKIP_FIRST_SYNC_TOC defaults to false when it is absent.
            skipFirstSync = arguments.getBoolean("SKIP_FIRST_SYNC_TOC", false);
            String actionType = arguments.getString("ACTION_TYPE");
            // ACTION_TYPE selects one of three loaders; an unrecognised type leaves the pager
            // without an adapter.
            if(actionType.equals("LOAD_PRODUCT_PAGE")) {
                String productId = arguments.getString("PRODUCT_ID");
                String pageName = arguments.getString("PAGE_NAME");
                // -1 means no page has that name, and then nothing is shown.
                long position = PageStore.findPageIdByName(productId,pageName);
                if(position != -1)
                {
                    ContentInfoBuilder infoBuilder = new ContentInfoBuilder();
                    infoBuilder.productId = productId;
                    infoBuilder.guid = pageName;
                    infoBuilder.position = position;
                    infoBuilder.anchor = arguments.getString("ANCHOR");
                    ContentInfo info = infoBuilder.build();
                    currentContent = new PageContentLoader(info);
                    showContentPage(currentContent);
                }
            } else if(actionType.equals("LOAD_FEED_PAGE")){
                ContentInfoBuilder infoBuilder = new ContentInfoBuilder();
                infoBuilder.productId = arguments.getString("PRODUCT_ID");
                infoBuilder.guid = arguments.getString("FEED_GUID");
                infoBuilder.anchor = arguments.getString("ANCHOR");
                ContentInfo info = infoBuilder.build();
                currentContent = new ArticleContentLoader(info);
                showContentPage(currentContent);
            } else if(actionType.equals("LOAD_STATIC_PAGE")){
                String fileName = arguments.getString("STATIC_FILE_NAME");
                ContentInfoBuilder infoBuilder = new ContentInfoBuilder();
                // The .html extension is stripped to form the guid, so help.html becomes help;
                // replace removes every occurrence.
                infoBuilder.guid = fileName.replace(".html","");
                infoBuilder.title = FileContentLoader.resolveTitle(fileName);
                ContentInfo info = infoBuilder.build();
                currentContent = new FileContentLoader(info);
                showContentPage(currentContent);
            }
        }
    }

    public final ContentPage getCurrentContent()
    {
        // Null before the pager has an adapter, and afterwards null until the first page is shown,
        // because currentPosition starts at -1.
        if(getPagerAdapter() == null)
        {
            return null;
        }
        ContentPagerAdapter adapter = (ContentPagerAdapter) getPagerAdapter();
        return adapter.getContent(adapter.currentPosition);
    }

    public final boolean isBookmarked()
    {
        // A page counts as bookmarked when a note exists for its bookmark id.
        return getCurrentContent() != null && NoteStore.hasNote(getActivity(), getCurrentContent().info.bookmarkId);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // No menu is built until a page is shown; onPageShown rebuilds it then.
        if(getCurrentContent() == null) {
            return;
        }
        // Static files get only the history items, with no bookmark, share or font size items.
        if(!(getCurrentContent() instanceof FileContentLoader)) {
            if(isBookmarked())
            {
                inflater.inflate(R.menu.content_bookmarked, menu);
            }
            else
            {
                inflater.inflate(R.menu.content_not_bookmarked, menu);
            }
            if(XaverApplication.getConfig().settings.gui.showShareButton)
            {
                inflater.inflate(R.menu.share, menu);
            }
            // The font size items are left out while the current PDF view is visible.
            boolean pdfVisible = false;
            if(pager.getAdapter() instanceof PdfPagerAdapter) {
                PdfPagerAdapter pdfPagerAdapter = (PdfPagerAdapter)getPagerAdapter();
                pdfVisible = pdfPagerAdapter.isCurrentPdfVisible();
            }
            if(XaverApplication.getConfig().settings.gui.showFontSelectionButton && !pdfVisible)
            {
                inflater.inflate(R.menu.change_textsize, menu);
            }
        }
        if(XaverApplication.getConfig().settings.gui.showHistoryButtons)
        {
            Cursor historyCursor = History.queryHistory(getActivity(), History.HISTORY_COLUMNS);
            int historyCount = historyCursor.getCount();
            historyCursor.close();
            // Back stays possible while an older row exists. With 3 rows, positions 0 and 1 allow
            // back, and position 2 does not.
            if(historyPosition + 1 >= historyCount)
            {
                inflater.inflate(R.menu.history_back_impossible, menu);
            }
            else
            {
                inflater.inflate(R.menu.history_back_possible, menu);
            }
            // At position 0 there is no newer row, so forward is disabled.
            if(historyPosition == 0)
            {
                inflater.inflate(R.menu.history_forward_impossible, menu);
            }
            else
            {
                inflater.inflate(R.menu.history_forward_possible, menu);
            }
        }
        if(getCurrentContent() instanceof PageContentLoader) {
            PageContentLoader page_content = (PageContentLoader) getCurrentContent();

            // A visible WebView offers the switch to PDF for main views; a hidden one offers the
            // switch to HTML for read views.
            if(((ContentPagerAdapter)getPagerAdapter()).getCurrentWebView().getVisibility() == View.VISIBLE)
            {
                if(page_content.isMainView())
                {
                    inflater.inflate(R.menu.switch_content_to_pdf, menu);
                }
            }
            else
            {
                if(page_content.isReadView())
                {
                    inflater.inflate(R.menu.switch_content_to_html, menu);
                }
            }

        }
    }

    @Override
    public void onDestroyView()
    {
        // Detaching the adapter makes the pager destroy its pages, which empties the adapter's
        // maps, before the fragment's view is torn down.
        pager.setAdapter(null);
        super.onDestroyView();
    }
}
