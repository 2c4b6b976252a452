/*
 * Generates the kiosk HTML page from a template file in the static directory, and downloads the
 * template and each product's icon and detail page. build reads the template and cuts it at marker
 * comments. When local products exist, it repeats the category and product snippets with their
 * placeholders filled; with no products it drops the whole dynamic section. The instance fields
 * carry template pieces and output between build and its helpers, so one instance serves one
 * build. startBuild runs build on a background thread, and build swallows any exception.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import de.belrinor.xaverplayer4android.jusaktuell.data.Product;
import de.belrinor.xaverplayer4android.jusaktuell.data.ProductStore;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.Download;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.Util;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class KioskBuilder {
	private static final String TAG = KioskBuilder.class.getSimpleName();
	private final String NO_KIOSK_START = "<!--DT_NO_KIOSKDATA_START-->";
	private final String NO_KIOSK_END = "<!--DT_NO_KIOSKDATA_END-->";
	private final String DYNAMIC_START = "<!--DT_DYNAMIC_START-->";
	private final String DYNAMIC_END = "<!--DT_DYNAMIC_END-->";
	private final String PRODUCTS_START = "<!--DT_DYNAMIC_PRODUCTS_START-->";
	private final String PRODUCTS_END = "<!--DT_DYNAMIC_PRODUCTS_END-->";
	/**
	 * Replaces the plain class attribute so that every category except the one whose categorySort
	 * is 1 starts hidden.
	 */
	private final String CATEGORY_CLASS = "class=\"kategorie\" style=\"display: none;\"";
	private final String DIV_END = "</div>\n";
	private String kioskSource;
	/**
	 * Template text after the dynamic end marker. It is set only on the non-empty path.
	 */
	private String trailingHtml;
	private StringBuilder output;
	private String dynamicHtml;
	private String productsHtml;
	/**
	 * Holds one category block until closeCategory appends it to output.
	 */
	private StringBuilder categoryBuffer;

	private static String nullToEmpty(String input) {
		return input == null ? "" : input;
	}

	/**
	 * Replaces every occurrence of src in target with value, using "" for a null value. Argument
	 * order is placeholder, value, then the text.
	 */
	private static String replacePlaceholder(String src, String value, String target) {
		String safeValue = nullToEmpty(value);
		return target.replace(src, safeValue);
	}

	/**
	 * Expects products grouped by categorySort and opens a new block each time the value changes.
	 * For example, sorts 1,1,2 give two blocks: header 1 with two products, then header 2 with one
	 * product. Only a non-empty list is passed in, because the final closeCategory needs a started
	 * block.
	 */
	private void appendCategories(List<Product> list) {
		String temp;
		// -1 means no category is open yet, so the first product does not close one.
		int categoryId = -1;
		
		for (Product k : list) {
			if (k.categorySort != categoryId) {
				if (categoryId != -1) {
					closeCategory();
				}
				categoryId = k.categorySort;
				categoryBuffer = new StringBuilder();
				String kategorie = nullToEmpty(k.category);
				String html = dynamicHtml.replace("$KATEGORIE_ID$", String.valueOf(k.categorySort));
				html = html.replace("$KATEGORIE_TITEL$", kategorie);
				// Same as categorySort != 1.
				if (!Integer.valueOf(k.categorySort).equals(Integer.valueOf(1)))
					html = html.replace("class=\"kategorie\"", CATEGORY_CLASS);
				categoryBuffer.append(html);
			}
			temp = replacePlaceholder("$PRODUKT_ID$", k.id, productsHtml);
			temp = replacePlaceholder("$PRODUKT_STATUS$", k.isInstalled() ? "installed" : "available", temp);
			// A product with no description link gets an empty link.
			String s = k.descriptionLink != null ? "xaver://localhost/kioskDetailPage.xav?productid=" + k.id : "";
			temp = replacePlaceholder("$PRODUKT_LINK$", s, temp);
			// Backslash icon paths become ../product_icons/ unless the snippet already uses that
			// relative form.
			if (!temp.contains("../product_icons/"))
				temp = temp.replace("product_icons\\", "../product_icons/");
			temp = replacePlaceholder("$PRODUKT_ICON$", k.getIconFileName(), temp);
			temp = replacePlaceholder("$PRODUKT_TITEL$", k.display, temp);
			temp = replacePlaceholder("$CLASSIFICATION$", nullToEmpty(k.classification), temp);
			temp = replacePlaceholder("$PRODUKT_UNTERTITEL$", k.subdisplay, temp);
			categoryBuffer.append(temp
				);
		}
		// Flushes the last open category.
		closeCategory();
	}

	public static boolean isKioskEnabled() {
		return XaverApplication.getConfig().settings.template.enabled;
	}

	public static File getKioskFile() {
		return new File(XaverApplication.staticDir, XaverApplication.getConfig().settings.template.buildFilename);
	}

	/**
	 * Returns the text between the first startTag and the first endTag. If either tag is missing,
	 * or endTag comes first, substring throws, and build's catch handles it.
	 */
	private static String extractBetween(String startTag, String endTag, String content) {
		int start = content.indexOf(startTag);
		int end = content.indexOf(endTag);
		return content.substring(start + startTag.length(), end);
	}

	public static void startBuild() {
		new BuildKioskThread("BuildKioskThread").start();
	}

	/**
	 * Downloads the files for every product, with incomplete ones first. Trace: query order A,B,C
	 * reversed is C,B,A. If B and C miss files, each goes to index 0, which gives B,C,A. So
	 * incomplete products keep their query order and complete ones follow in reverse order. Files
	 * that already exist are downloaded again too.
	 */
	public static void downloadProductFiles() {
		int count = 0;
		List<Product> list = ProductStore.queryProductsWithoutFeed();
		Collections.reverse(list);
		ArrayList<Product> ordered = new ArrayList<>();
		for (Product k : list) {
			boolean bothExist = true;
			// A product with no icon URL, or no description link, counts as complete for that
			// file.
			if (k.iconUrl != null) bothExist = k.getIconFile().exists();
			if (bothExist && k.descriptionLink != null) bothExist = k.getHtmlFile().exists();
			if (bothExist) ordered.add(k);
			else ordered.add(0, k);
		}
		for (Product k : ordered) {
			++count;
			new StringBuilder().append("Lade Produkt-Icon & Detail Seite, productId=").append(k.id).append(", count=").append(count).append(", anzahl="
				).append(ordered.size());
			if (k.iconUrl != null) new Download(k.iconUrl, k.getIconFile()).download();
			if (k.descriptionLink != null) new Download(k.descriptionLink, k.getHtmlFile()).download();
		}
	}

	/**
	 * Fetches the template from baseUrl/<template file name> into the static directory. It does
	 * nothing if no statics server or base URL is configured.
	 */
	public static void downloadKioskTemplate() {
		UpdatesStaticsConfig server = XaverApplication.getConfig().updates.statics;
		if (server == null || server.baseUrl == null)
			return;
		String url = server.baseUrl + "/" + getTemplateFile().getName();
		new Download(url, getTemplateFile()).download();
	}

	private static File getTemplateFile() {
		return new File(XaverApplication.staticDir, XaverApplication.getConfig().settings.template.templateFilename);
	}

	private void closeCategory() {
		categoryBuffer.append(DIV_END);
		output.append(categoryBuffer.toString());
	}

	public final void build() {
		List<Product> localProducts;
		try {
			localProducts = ProductStore.getLocalProducts();

			output = new StringBuilder();

			this.kioskSource = Util.readStream(new FileInputStream(getTemplateFile())).toString();

			if (!localProducts.isEmpty()) {
				// We need dynamic ouput; regenerate file
				output.append(this.kioskSource.substring(0, this.kioskSource.indexOf(NO_KIOSK_START)));
				output.append(extractBetween(NO_KIOSK_END, DYNAMIC_START, this.kioskSource));
	
				// Extract product HTML
				dynamicHtml = extractBetween(DYNAMIC_START, PRODUCTS_START, this.kioskSource);
				productsHtml = extractBetween(PRODUCTS_START, PRODUCTS_END, kioskSource);
	
				// Replace $SHOW_OS_SPINNER$
				String spinnerClass = "show_android_spinner";
				// The spinner placeholder is filled once here, before the snippet is copied for
				// each product.
				this.productsHtml = productsHtml.replace("$SHOW_OS_SPINNER$", spinnerClass);

				// Keep info after $DT_DYNAMIC_END
				final String end = "<!--DT_DYNAMIC_END-->";
				int dynamicEndIndex = this.kioskSource.indexOf(end);
				int len = this.kioskSource.length();
				this.trailingHtml = this.kioskSource.substring(dynamicEndIndex + end.length(), len);

				appendCategories(localProducts);
			} else {
				// No products, generate empty store page
				int pos = this.kioskSource.indexOf(DYNAMIC_START);
				int end = this.kioskSource.indexOf(DYNAMIC_END);
				final String end2 = DYNAMIC_END;

				String before = this.kioskSource.substring(0, pos);
				String after = this.kioskSource.substring(end + end2.length(), this.kioskSource.length());
				output.append(before + after);
			}

			// On a fresh instance this is still null on the empty path, which has already copied
			// the tail.
			if (this.trailingHtml != null) {
				output.append(this.trailingHtml);
			}
			// The file is written only after the whole page is assembled, so an exception earlier
			// leaves the previous kiosk file as it was.
			Util.writeFile(output.toString(), getKioskFile());
		} catch (Exception e) {
			/* ignored */
		}
	}
}
