package de.belrinor.xaverplayer4android.jusaktuell.navigation;

/**
 * A category row of the product overview: its sort value, its title and the product type it
 * belongs to (0 = feeds, -1 = the synthetic "all" category).
 */
public final class CategoryData {
    public final int categorySort;
    public final String title;
    public final int productType;

    /**
     * All fields are final, so a row can be shared between lists without copying.
     */
    public CategoryData(int categorySort, String title, int productType) {
        this.categorySort = categorySort;
        this.title = title;
        this.productType = productType;
    }
}
