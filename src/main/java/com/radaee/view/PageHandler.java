package com.radaee.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Dispatches rendering callbacks on the given looper; what 0 means is tile finished, 100 means
 * current page invalidate. Case 1, a finished search, is ignored.
 */
final class PageHandler extends Handler {
    final PDFViewPager viewPager;

    PageHandler(PDFViewPager pager, Looper looper) {
        super(looper);
        viewPager = pager;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 0: { // 根据 Tile 所在的页刷新对应的页面视图
                Tile tile = ((Tile) message.obj);
                int index = tile.pageIndex;

                // Indexes pageViews by the tile's page without a null or bounds check, so
                // pageViews must already hold that page.
                if (viewPager.pageViews[index].needsUpdate())
                    viewPager.pageViews[index].update();
            }
            break;
            case 100: // 刷新当前页的视图
                // Guards against no pages loaded; getCurrentItem() must still be within pageViews.
                if (viewPager.pageViews != null && viewPager.pageViews.length > 0)
                    viewPager.pageViews[viewPager.getCurrentItem()].invalidate();
                break;
        }
        super.handleMessage(message);
    }
}
