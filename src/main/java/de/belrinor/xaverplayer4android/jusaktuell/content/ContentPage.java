/*
 * Abstract base for one page of displayable content. A subclass fills htmlData in load, and the
 * shared info record feeds getUrl, which points a WebView at a file under the documents directory.
 * Static helpers wrap a fragment in a minimal XHTML document and run search highlighting through
 * the application's page highlighter.
 */
package de.belrinor.xaverplayer4android.jusaktuell.content;

import android.content.Context;
import android.util.Log;

import de.belrinor.xaverplayer4android.jusaktuell.SearchFieldConfig;
import de.belrinor.xaverplayer4android.jusaktuell.SplitConfig;
import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class ContentPage
{
    /**
     * The fragment's createPage replaces this with a rebuilt record that carries the bookmark id,
     * so the field is reassigned rather than edited.
     */
    public ContentInfo info;

    /**
     * Null until load fills it; the fragment passes it to loadDataWithBaseURL.
     */
    public String htmlData = null;

    protected ContentPage(ContentInfo info) {
        this.info = info;
    }

    protected abstract void load(Context context);

    public String getUrl()
    {
        String uriContent = "";
        try
        {
            uriContent = "file://" + XaverApplication.documentsDir.getAbsolutePath()
                    + "/" + URLEncoder.encode(info.productId + info.guid, "UTF-8") + ((info.anchor != null) ? "#" + info.anchor : "");
        }
        catch(UnsupportedEncodingException e)
        {
            // Every Java platform must support UTF-8, so this branch is not expected to run; if it
            // did, the empty URL would be returned.
            Log.e(ContentPage.class.getSimpleName(), "URLEncoder error: " + info.productId + info.guid);
        }
        return uriContent;
    }

    public static String wrapInHtml(String content)
    {
        StringBuilder result = new StringBuilder();
        result.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        result.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
        result.append("<body>");
        // The content is inserted unescaped, so it must already be well-formed XHTML.
        result.append(content);
        result.append("</body>");
        result.append("</html>");
        return result.toString();
    }

    protected static String highlightSearch(String content, SearchFieldConfig searchQuery, SplitConfig splittedQuery)
    {
        String result = content;
        try
        {
            // Any exception from the highlighter is logged and the unhighlighted content is
            // returned, so a failed highlight still shows the page.
            result = XaverApplication.getPageHighlighter().highlight(result, searchQuery, splittedQuery);
        }
        catch(Exception e)
        {
            Log.e("ContentPage","Error during translating content", e);
        }
        return result;
    }
}
