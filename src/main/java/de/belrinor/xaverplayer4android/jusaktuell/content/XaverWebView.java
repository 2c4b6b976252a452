/*
 * WebView for one content page. The two-argument constructor installs the app's WebViewClient,
 * turns on JavaScript (needed for the Zoom calls that runJavaScript sends) and keeps the hosting
 * MainActivity. An optional GestureDetector sees each touch first.
 */
package de.belrinor.xaverplayer4android.jusaktuell.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.belrinor.xaverplayer4android.jusaktuell.MainActivity;

public final class XaverWebView extends WebView
{
    public static final String TAG = XaverWebView.class.getSimpleName();

    private GestureDetector gestureDetector;
    private WebViewClient webViewClient;
    /**
     * The page shown here, set by the fragment's createPage right after the page is loaded.
     */
    public ContentPage content;

    MainActivity activity;

    public XaverWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        webViewClient = new XaverWebViewClient(this);
        setWebViewClient(webViewClient);
        getSettings().setJavaScriptEnabled(true);
        // The view must be inflated with a MainActivity as its context; any other context makes
        // this cast throw ClassCastException.
        activity = (MainActivity) context;
    }

    public XaverWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected final void onScrollChanged(int p_scrollX, int p_scrollY,
                                   int p_oldX, int p_oldY)
    {
        super.onScrollChanged(p_scrollX, p_scrollY, p_oldX, p_oldY);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        if(gestureDetector != null)
        {
            boolean detected = gestureDetector.onTouchEvent(event);
            // The || short-circuits: when the detector consumes an event, the WebView's own touch
            // handling, such as scrolling, never sees it.
            return detected || super.onTouchEvent(event);
        }
        else
        {
            return super.onTouchEvent(event);
        }
    }

    public final void setGestureDetector(GestureDetector gesture)
    {
        gestureDetector = gesture;
    }
}
