// Stand-in for the PDF SDK's com.radaee.view.PDFViewPager (pager of PDF page views).
package com.radaee.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

public class PDFViewPager extends ViewPager
{
	public PageView[] pageViews;

	public PDFViewPager(Context context)
	{
		super(context);
	}

	public static class PageView extends View
	{
		public PageView(Context context)
		{
			super(context);
		}

		public boolean needsUpdate()
		{
			return getVisibility() == VISIBLE;
		}

		public void update()
		{
			invalidate();
		}
	}
}
