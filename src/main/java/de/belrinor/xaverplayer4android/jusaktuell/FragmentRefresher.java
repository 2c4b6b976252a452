/*
 * Redraws the drawer rows and then refreshes whichever fragment is current, choosing the step by
 * its type. Product group and product list fragments refresh their list, and a category product
 * list notifies its adapter. A history fragment reloads unless historyOpened is set.
 * Table-of-contents and feed pager fragments are left unchanged.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.app.Fragment;

import de.belrinor.xaverplayer4android.jusaktuell.feedview.FeedPagerFragment;
import de.belrinor.xaverplayer4android.jusaktuell.navigation.TocFragment;

final class FragmentRefresher implements Runnable {
    final MainActivity activity;

    FragmentRefresher(MainActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.drawerList.invalidateViews();
        Fragment fragment = this.activity.getCurrentFragment();
        // A fragment that is no longer attached returns null from getActivity and is skipped, but
        // the drawer has already been redrawn.
        if(fragment.getActivity() != null) {
            if(fragment instanceof ProductGroupFragment) {
                ((ProductGroupFragment)fragment).refreshList();
            } else if(!(fragment instanceof TocFragment)) {
                if(fragment instanceof CategoryProductListFragment) {
                    ((SectionHeaderListAdapter)((CategoryProductListFragment)fragment).getListAdapter()).notifyDataSetChanged();
                } else if(!(fragment instanceof FeedPagerFragment)) {
                    if(fragment instanceof HistoryFragment) {
                        // historyOpened suppresses one reload only, because it is reset to false
                        // right after the check.
                        if(!((HistoryFragment)fragment).historyOpened) {
                            ((HistoryFragment)fragment).loadHistory();
                        }

                        ((HistoryFragment)fragment).historyOpened = false;
                    } else if(fragment instanceof ProductListFragment) {
                        ((ProductListFragment)fragment).refreshList();
                    }
                }
            }
        }
    }
}
