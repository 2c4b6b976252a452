/*
 * Reads and changes the products table in the account database and builds filtered lists of
 * Product from it. Rows pass through cursorToProducts and are then narrowed by
 * removeExcludedProducts, which drops ids on XaverApplication's deleted list, by
 * keepValidProducts, which drops expired products, or by isInstalled. deleteProduct ties together
 * dropping the product tables, notes, history, update records and documents, and then either
 * deletes the row or resets it. List queries sort by the configured productOverview.order.
 */
package de.belrinor.xaverplayer4android.jusaktuell.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;
import android.util.Log;

import de.belrinor.xaverplayer4android.jusaktuell.KioskBuilder;
import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ProductStore {
	private static final String TAG = ProductStore.class.getSimpleName() + " DB";
	
	/**
	 * cursorToProducts reads these by index: id at 0, display at 1, the version fields at 2 and 3,
	 * validto at 4, eraseon at 5, feedurl at 6, iconurl at 7, type at 8, then subdisplay at 10 and
	 * the rest through 15. Reordering the array breaks that mapping.
	 */
	public static final String[] PRODUCT_COLUMNS = new String[] { "id", "display",
        "currversion", "currversiondisplay", "validto", "eraseon",
		"feedurl", "iconurl", "type",
        "id as _id", "subdisplay", "position",
        "descriptionlink", "category", "categorysort",
        "classification" };

	public static final String[] PRODUCT_LIST_COLUMNS = new String[] { "products.id",
        "0 as _id", "display", "unread", 
        "eraseon", "validto", "iconurl", "type",
    	"subdisplay" };

	private static Cursor queryProducts(String[] colList) {
    	return createProductQueryBuilder().query(DatabaseHolder.getInstance().getAccountDatabase(),
            colList, null, null, null, null, XaverApplication.getConfig().settings.gui.productOverview.order);
	}
	
    private static Cursor queryProductById(String[] colList, String productId) {
    	SQLiteQueryBuilder qb = createProductQueryBuilder();
		qb.appendWhere("id=");
		qb.appendWhereEscapeString(productId);
    	return qb.query(DatabaseHolder.getInstance().getAccountDatabase(), colList, null, null, null, null, null);
	}

	/**
	 * Returns an empty string when no product has this id.
	 */
	public static String getProductDisplay(String productId) {
    	String result = "";
    	Cursor c = queryProductById(new String[] { "display" }, productId);
    	if (c.moveToFirst()) {
    		result = c.getString(0);
    	}
    	c.close();
    	return result;
    }

	public static List<Product> getAllProducts() {
    	Cursor c = ProductStore.queryProducts(PRODUCT_COLUMNS);
    	List<Product> list = cursorToProducts(c);
        c.close();
        return list;
	}

	/**
	 * Column 9 (_id) is skipped. The type comes from column 8, so a stored -1 makes the Product
	 * constructor derive the type.
	 */
	private static List<Product> cursorToProducts(Cursor c) {
		List<Product> list = new ArrayList<Product>(c.getCount());
        while (c.moveToNext()) {
        	Product p = new Product(c.getString(0), c.getString(1),
        	    c.getString(10), c.getInt(2), c.getString(3), c.getLong(4), c.getLong(5),
        	    c.getString(6), c.getString(7), c.getInt(8), c.getInt(11),
        	    c.getString(12), c.getString(13), c.getInt(14), c.getString(15));
        	list.add(p);
        }
        return list;
	}

	/**
	 * Removes entries in place and returns the same list object.
	 */
	private static List removeExcludedProducts(List products) {
        List deletedProductIds = XaverApplication.getDeletedProductIds();
        for (Iterator it = products.iterator(); it.hasNext(); ) {
        	Product p = (Product)it.next();
            if (deletedProductIds.contains(p.id)) {
                it.remove();
            }
        }
		return products;
	}
	
	/**
	 * When keepEntry is false, the row is deleted. Otherwise it stays with version and dates
	 * reset, and its id goes on the deleted list so that list queries hide it.
	 */
	public static void deleteProduct(Context ctx, Product p, boolean keepEntry) {
        Log.i(TAG, "Lösche komplettes Produkt, id=" + p.id + ", display=" + p.display + ", isInstalled=" + p.isInstalled());
        SQLiteDatabase db = DatabaseHolder.getInstance().getAccountDatabase();
        SQLiteDatabase productDb = DatabaseHolder.getInstance().getProductsDatabase();
        // Both databases run in transactions so their changes commit together; an exception before
        // setTransactionSuccessful rolls both back.
        db.beginTransactionNonExclusive();
        productDb.beginTransactionNonExclusive();
        try {
            deleteProductTables(p);
            NoteStore.deleteNotesForProduct(ctx, p.id);
            History.deleteProductEntries(ctx, p.id);
            // Only page products have update records and a documents folder to remove.
            boolean isFeed = !TextUtils.isEmpty(p.feedUrl);
            if (!isFeed) {
            	UpdatesDao.deleteByProductId(p.id);
            	Util.deleteRecursively(new File(XaverApplication.documentsDir, p.id));
            }
            if (!keepEntry) {
            	deleteProductRow(db, p.id);
            } else {
            	// Resetting currversion to 0 means a page product reads as not installed once its
            	// pages table is gone. A validto of 0 reads as never expiring.
            	ContentValues values = new ContentValues();
            	values.put("currversion", 0);
            	values.put("validto", 0);
            	values.put("eraseon", 0);
            	updateProductValues(p.id, values);

                // In kiosk mode, a page product that keeps its entry is not added to the deleted
                // list, so it stays visible.
                if (!KioskBuilder.isKioskEnabled() || p.hasFeedUrl()) {
        	        ArrayList list = XaverApplication.getDeletedProductIds();
        	        list.add(p.id);
        	        XaverApplication.saveDeletedProductIds(list);
                }
            }
        
			db.setTransactionSuccessful();
			productDb.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			productDb.endTransaction();
		}
	}

	public static void deleteProductRow(SQLiteDatabase db, String productId) {
		db.delete("products", "id=?", new String[] { productId });
	}
	
	/**
	 * Writes every field except extraFlags. If no row has this id, nothing is written, because
	 * this updates and never inserts.
	 */
	public static void updateProduct(Product p) {
		String productId = p.id;
	    ContentValues values = new ContentValues();
	    values.put("id", p.id);
	    values.put("type", p.type);
	    values.put("display", p.display);
	    values.put("subdisplay", p.subdisplay);
	    values.put("iconurl", p.iconUrl);
	    values.put("currversion", p.currVersion);
	    values.put("currversiondisplay", p.currVersionDisplay);
	    values.put("validto", p.validTo);
	    values.put("eraseon", p.eraseOn);
	    values.put("feedurl", p.feedUrl);
	    values.put("position", p.position);
	    values.put("descriptionlink", p.descriptionLink);
	    values.put("category", p.category);
	    values.put("categorysort", p.categorySort);
	    values.put("classification", p.classification);
		ProductStore.updateProductValues(productId, values);
	}

	public static void updateProductValues(String productId, ContentValues values) {
		SQLiteDatabase db = DatabaseHolder.getInstance().getAccountDatabase();
		db.update("products", values, "id=?", new String[] { productId });
	}
	
    public static List getAllProductIds() {
    	Cursor c = ProductStore.queryProducts(new String[] { "id" });
        List productIds = new ArrayList();
        while (c.moveToNext()) {
        	String productId = c.getString(0);
            productIds.add(productId);
        }
        c.close();
        return productIds;
    }

    /**
     * Removes entries in place and keeps products whose validTo is 0 or still in the future.
     */
    private static List keepValidProducts(List products) {
        for (Iterator it = products.iterator(); it.hasNext(); ) {
        	Product p = (Product)it.next();
            if (!Product.isNotExpired(p.validTo)) {
                it.remove();
            }
        }
    	return products;
	}

	/**
	 * Does nothing for products that are not installed. Page products lose their order, pages,
	 * table-of-contents, lexicon and postings tables in the products database, and feed products
	 * lose their feed table in the feeds database.
	 */
	private static void deleteProductTables(Product p) {
		if (p.isInstalled()) {
	        Log.i(TAG, "Lösche Produkttabellen, id=" + p.id);
	        SQLiteDatabase db = DatabaseHolder.getInstance().getProductsDatabase();
	        if (TextUtils.isEmpty(p.feedUrl)) {
		        PageOrderStore.dropPageOrderTable(db, p.id);
		        PageStore.dropPagesTable(db, p.id);
		        TocDao.dropToc(p.id);
		        Lexicon.dropLexiconTables(db, p.id);
				PostingStore.dropPostingsTables(db, p.id);
	        } else {
	        	FeedQueries.dropFeedTable(DatabaseHolder.getInstance().getFeedsDatabase(), p.id);        	
	        }
		}
	}

	/**
	 * The id must belong to an existing row, because getProduct returns null otherwise and
	 * deleteProductTables dereferences the result.
	 */
	public static void deleteProductById(String productId) {
        deleteProductTables(getProduct(productId));
	}

	/**
	 * Returns null when no product has this id.
	 */
	public static Product getProduct(String productId) {
		Cursor c = queryProductById(PRODUCT_COLUMNS, productId);
		List<Product> list = cursorToProducts(c);
		c.close();
		return list.size() == 0 ? null : list.get(0);
	}

	public static List queryProductsWithoutFeed() {
		SQLiteQueryBuilder qb = createProductQueryBuilder();
		// coalesce treats NULL and an empty feedurl the same, matching the TextUtils.isEmpty test
		// used on the Java side.
		qb.appendWhere("coalesce(feedurl, '') = ''");
		Cursor c = qb.query(DatabaseHolder.getInstance().getAccountDatabase(), PRODUCT_COLUMNS, null, null, null, null, XaverApplication.getConfig().settings.gui.productOverview.order);
		List ret = cursorToProducts(c);
		c.close();
		return ret;
	}

	/**
	 * Only products with a non-zero currversion match. Returns an open cursor that the caller must
	 * close.
	 */
	public static Cursor queryProductIdsByCategory(String category) {
		SQLiteDatabase db = DatabaseHolder.getInstance().getAccountDatabase();
		String query = "SELECT id FROM products WHERE category == ? AND currversion != 0";
		return db.rawQuery(query, new String[] { String.valueOf(category) });
	}

	/**
	 * Keeps page products that are neither on the deleted list nor expired.
	 */
	public static List getLocalProducts() {
		return keepValidProducts(removeExcludedProducts(queryProductsWithoutFeed()));
	}

	public static List getInstalledProducts() {
		List ret = removeExcludedProducts(queryProductsWithoutFeed());
		for (Iterator it = ret.iterator(); it.hasNext(); ) {
			Product p = (Product)it.next();
			if (!p.isInstalled()) {
				it.remove();
			}
		}
		return ret;
	}

	public static List getFeedProducts() {
		SQLiteDatabase db = DatabaseHolder.getInstance().getAccountDatabase();
    	SQLiteQueryBuilder qb = createProductQueryBuilder();
		qb.appendWhere("coalesce(feedurl, '') != ''");
        Cursor c = qb.query(db, PRODUCT_COLUMNS, null, null, null, null, XaverApplication.getConfig().settings.gui.productOverview.order);
        List ret = cursorToProducts(c);
        c.close();
        return removeExcludedProducts(ret);
	}

	public static List getValidFeedProducts() {
		return keepValidProducts(getFeedProducts());
	}

	/**
	 * Checks all products, feed-based or not. It selects those that are expired and whose eraseOn
	 * is already in the past, so an eraseOn of 0 always qualifies once the product has expired.
	 */
	public static List getExpiredFeedProducts() {
		List ret = new ArrayList();
		long now = new Date().getTime();
		for (Product p : getAllProducts()) {
			if (!Product.isNotExpired(p.validTo)) {
				if (now > p.eraseOn) {
					ret.add(p);
				}
			}
		}
		return ret;
	}

	public static List getExpiredProducts() {
		List ret = getAllProducts();
		for (Iterator it = ret.iterator(); it.hasNext(); ) {
			Product p = (Product)it.next();
			if (Product.isNotExpired(p.validTo)) {
				it.remove();
			}
		}
		return ret;
	}

	/**
	 * In kiosk mode, or when the showOnlyInstalledProducts setting is on, only installed page
	 * products are shown. Otherwise every page product not on the deleted list is shown, including
	 * expired ones.
	 */
	public static List getVisibleProducts() {
		List result = new ArrayList();
		if (KioskBuilder.isKioskEnabled() || XaverApplication.getConfig().settings.gui.productOverview.showOnlyInstalledProducts) {
			result = getInstalledProducts();
		} else {
		    result = queryLocalProducts();
		}
		return result;
	}

	private static SQLiteQueryBuilder createProductQueryBuilder() {
    	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    	qb.setTables("products");
		return qb;
	}

	private static List queryLocalProducts() {
		return removeExcludedProducts(queryProductsWithoutFeed());
	}

}
