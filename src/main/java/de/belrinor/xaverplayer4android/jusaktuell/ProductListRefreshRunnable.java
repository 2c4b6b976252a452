/*
 * Rebuilds a CategoryProductListFragment's list after a product delete and leaves the screen
 * through the back stack when no rows remain.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

final class ProductListRefreshRunnable implements Runnable {
    final CategoryProductListFragment fragment;

    ProductListRefreshRunnable(CategoryProductListFragment categoryFragment) {
        fragment = categoryFragment;
    }

    @Override
    public final void run() {
        fragment.populate();

        if (fragment.getListAdapter().getCount() == 0) {
            ((MainActivity) fragment.getActivity()).fragmentStack.popBackStack();
        }
    }

}
