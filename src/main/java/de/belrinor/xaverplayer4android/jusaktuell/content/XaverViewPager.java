/*
 * ViewPager that, for PDF content whose PDF view is showing, can decline to take touch gestures
 * and leave them to that view; in every other case it intercepts as a normal ViewPager.
 */
package de.belrinor.xaverplayer4android.jusaktuell.content;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.radaee.reader.PDFLayoutView;

public class XaverViewPager extends ViewPager
{
    public XaverViewPager(Context context)
    {
        super(context);
    }

    public XaverViewPager(Context context, AttributeSet p_attr)
    {
        super(context, p_attr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if(getAdapter() instanceof PdfPagerAdapter)
        {
            PdfPagerAdapter adapter = (PdfPagerAdapter) getAdapter();
            if(adapter.isCurrentPdfVisible())
            {
                PDFLayoutView pageView;
                // a zoomed PDF page handles the swipe itself
                if(!adapter.hasCurrentView() || (pageView = adapter.getCurrentPageView()).a == null || !(pageView.a.j() > 1.0))
                {
                    return super.onInterceptTouchEvent(ev);
                }
                else
                {
                    return false;
                }
            }
            else
            {
                return super.onInterceptTouchEvent(ev);
            }
        }
        else
        {
            return super.onInterceptTouchEvent(ev);
        }
    }
}
