/*
 * Runs after a product page load. It rebuilds the content pane by removing ContentViewFragments,
 * syncs the navigation selection to the top back-stack action and closes the drawers.
 */
package de.belrinor.xaverplayer4android.jusaktuell.navigation;

import de.belrinor.xaverplayer4android.jusaktuell.BackStackAction;
import de.belrinor.xaverplayer4android.jusaktuell.content.ContentPage;
import de.belrinor.xaverplayer4android.jusaktuell.content.ContentViewFragment;

final class ProductOpenRunnable implements Runnable {
    final ProductEntry owner;

    ProductOpenRunnable(final ProductEntry owner) {
        this.owner = owner;
    }

    public final void run() {
        // Read before the removal below so the current page can be reopened afterwards.
        ContentPage current = this.owner.activity.getCurrentContent();
        this.owner.activity.fragmentStack.removeFragmentsOfClass( ContentViewFragment.class );

        BackStackAction backStackItem = (BackStackAction) this.owner.activity.fragmentStack.actions.peek();
        this.owner.activity.selectNavigationItem( backStackItem.title );

        this.owner.activity.fragmentStack.drawer.closeDrawers();
        if( current != null ) {
            this.owner.activity.openContentItem( current );
        }
    }
}
