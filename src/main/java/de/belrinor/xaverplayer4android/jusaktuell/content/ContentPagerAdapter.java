/*
 * Pager adapter that inflates one page layout per position and asks the PageProvider to build and
 * load a ContentPage for it. Views and pages are kept in two maps keyed by position, so lookups by
 * index only find pages the pager currently holds. When the pager reports a new primary item, the
 * adapter records currentPosition and tells the provider the page is shown, unless notifyEnabled
 * is off. runJavaScript sends a script to the WebView of every page that is held.
 */
package de.belrinor.xaverplayer4android.jusaktuell.content;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import de.belrinor.xaverplayer4android.jusaktuell.R;

import java.util.HashMap;
import java.util.Iterator;

public class ContentPagerAdapter extends PagerAdapter
{
    private LayoutInflater inflater;
    /**
     * The caller sets this before setAdapter; the pager reads it through getCount.
     */
    public int count;
    /**
     * Stays -1 until the first page is shown, so getContent and hasCurrentView find nothing before
     * then.
     */
    public int currentPosition = -1;
    /**
     * Raw maps from a boxed position to its ContentPage and to its inflated View. Entries are
     * added in instantiateItem and removed in destroyItem.
     */
    public HashMap contents;
    public HashMap itemViews;
    public PageProvider provider;

    /**
     * While false, setPrimaryItem neither updates currentPosition nor calls onPageShown.
     */
    public boolean notifyEnabled;

    public ContentPagerAdapter(LayoutInflater inflater, PageProvider provider)
    {
        super();
        this.contents = new HashMap();
        this.itemViews = new HashMap();
        notifyEnabled = true;
        this.inflater = inflater;
        this.provider = provider;
    }

    @Override
    public final int getCount()
    {
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View view = inflater.inflate(R.layout.content_view_pager_item, container, false);
        itemViews.put(position, view);
        container.addView(view);
        // createPage loads the content and points the page's WebView at it before it returns.
        contents.put(position, provider.createPage(position, view));
        // The view itself is the key object handed to the pager, and isViewFromObject compares it
        // by identity.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // object is the view that instantiateItem returned.
        container.removeView((LinearLayout) object);

        // destroy old page
        itemViews.remove(position);
        contents.remove(position);
    }


    public final void runJavaScript(String javaScript)
    {
        // Only pages the pager holds receive the script. For example, Zoom(120) is sent as the URL
        // javascript:Zoom(120).
        Iterator iterator = itemViews.values().iterator();
        View view;
        while(iterator.hasNext())
        {
            view = (View) iterator.next();
            ((WebView) view.findViewById(R.id.xaverWebView)).loadUrl("javascript:" + javaScript);
        }
    }

    @Override
    public final boolean isViewFromObject(View p_view, Object p_obj)
    {
        return p_view == p_obj;
    }


    public final XaverWebView getCurrentWebView()
    {
        return getWebView(currentPosition);
    }

    public final XaverWebView getWebView(int p_index)
    {
        // The page at p_index must currently be held; hasCurrentView checks this for
        // currentPosition.
        return (XaverWebView) ((View) itemViews.get(p_index)).findViewById(R.id.xaverWebView);
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        super.setPrimaryItem(container, position, object);

        // The pager calls setPrimaryItem on each layout pass, so this check makes sure a page is
        // reported only once when it becomes current.
        if(notifyEnabled && currentPosition != position)
        {
            currentPosition = position;
            provider.onPageShown(position);
        }
    }

    /**
     * Return content for given index
     * @param index The index from pager
     * @return The content for the given index
     */
    public final ContentPage getContent(int index)
    {
        return (ContentPage) contents.get(index);
    }

    public final boolean hasCurrentView()
    {
        // False before the first page is shown and after the current page has been destroyed.
        return itemViews.get(currentPosition) != null;
    }
}
