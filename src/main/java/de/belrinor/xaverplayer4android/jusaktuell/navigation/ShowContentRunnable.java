/*
 * Does the same post-load work as ProductOpenRunnable, but for a TocFragment, reaching the
 * MainActivity through the fragment at every step. It removes content fragments, selects the
 * navigation item named by the top back-stack action, closes the drawers and reopens the saved
 * page.
 */
package de.belrinor.xaverplayer4android.jusaktuell.navigation;

import de.belrinor.xaverplayer4android.jusaktuell.BackStackAction;
import de.belrinor.xaverplayer4android.jusaktuell.MainActivity;
import de.belrinor.xaverplayer4android.jusaktuell.content.ContentPage;
import de.belrinor.xaverplayer4android.jusaktuell.content.ContentViewFragment;

final class ShowContentRunnable implements Runnable {
    final TocFragment fragment;

    ShowContentRunnable(final TocFragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {

        // Captured first because the ContentViewFragments are removed below before the page is
        // reopened.
        ContentPage current = ((MainActivity) this.fragment.getActivity()).getCurrentContent();

        ((MainActivity) this.fragment.getActivity()).fragmentStack.removeFragmentsOfClass( ContentViewFragment.class );
        BackStackAction backStackItem = (BackStackAction) ((MainActivity) this.fragment.getActivity()).fragmentStack.actions.peek();
        ((MainActivity) this.fragment.getActivity()).selectNavigationItem( backStackItem.title );

        ((MainActivity) this.fragment.getActivity()).fragmentStack.drawer.closeDrawers();

        if( current != null ) {
            ((MainActivity) this.fragment.getActivity()).openContentItem( current );
        }

    }
}
