/*
 * Reloads the products of a ProductListFragment and, if the list is then empty, pops that screen
 * off MainActivity's fragment back stack.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

final class ListRefreshRunnable implements Runnable {
    final ProductListFragment fragment;

    ListRefreshRunnable(ProductListFragment productListFragment) {
        fragment = productListFragment;
    }

    @Override
    public final void run() {
        fragment.loadProducts();

        if (fragment.getListAdapter().getCount() == 0) {
            ((MainActivity) fragment.getActivity()).fragmentStack.popBackStack();
        }
    }

}
