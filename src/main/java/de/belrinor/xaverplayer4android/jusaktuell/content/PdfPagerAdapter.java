package de.belrinor.xaverplayer4android.jusaktuell.content;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.radaee.pdf.Document;
import com.radaee.reader.PDFLayoutView;

import de.belrinor.xaverplayer4android.jusaktuell.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;

public final class PdfPagerAdapter extends ContentPagerAdapter {

	/**
	 * One Document per instantiated position. It is added before the base adapter builds the view
	 * and removed in destroyItem.
	 */
	public HashMap<Integer, Document> documents = new HashMap<>();
	public LinkedList pageIds;

	public PdfPagerAdapter(final LayoutInflater inflater, final PageProvider provider) {
		super(inflater, provider);
	}

	/**
	 * The position must have a view in itemViews.
	 */
	private PDFLayoutView getPageView(final int position) {
		return (PDFLayoutView) ((View) itemViews.get(position)).findViewById(R.id.pdfView);
	}

	@Override
	public final Object instantiateItem(final ViewGroup container, final int position) {
		final Document doc = new Document();
		documents.put(position, doc);
		return super.instantiateItem(container, position);
	}

	/**
	 * The PDF view and WebView are always set opposite each other.
	 */
	public final void setPageViewVisible(final int position, final boolean visible) {
		getPageView(position).setVisibility(visible ? View.VISIBLE : View.GONE);
		getWebView(position).setVisibility(visible ? View.GONE : View.VISIBLE);
	}

	@Override
	public final void destroyItem(final ViewGroup container, final int position, final Object mObject) {
		// getPageView reads itemViews, so this runs before handing over to super.destroyItem. The
		// position must have come through instantiateItem, or get returns null.
		getPageView(position).a();
		documents.get(position).a();
		documents.remove(position);
		super.destroyItem(container, position, mObject);
	}

	/**
	 * Switches between PdfView and WebView.
	 * 
	 * @param pdfVisible
	 *            <code>true</code> to use PdfViews
	 */
	public final void setPdfVisible(final boolean pdfVisible) {
		// Every item must be a PageContentLoader. Only main-view pages switch to PDF and only
		// read-view pages switch back; other pages keep their state.
		for (final Integer position : (Set<Integer>) itemViews.keySet()) {
			final PageContentLoader loader = (PageContentLoader) getContent(position.intValue());
			if (pdfVisible && loader.isMainView()) {
				setPageViewVisible(position.intValue(), true);
			} else if (!pdfVisible && loader.isReadView()) {
				setPageViewVisible(position.intValue(), false);
			}
		}
	}

	/**
	 * Returns the {@link PDFLayoutView} for the current position.
	 * 
	 * @return The {@link PDFLayoutView} for the current position or null
	 */
	public final PDFLayoutView getCurrentPageView() {
		if (!hasCurrentView()) return null;
		return (PDFLayoutView) ((View) itemViews.get(Integer.valueOf(currentPosition))).findViewById(R.id.pdfView);
	}

	/**
	 * Checks if the {@link PDFLayoutView} for the current position is visible.
	 * 
	 * @return <code>true</code> if the {@link PDFLayoutView} for the current position is visible
	 */
	public final boolean isCurrentPdfVisible() {
		// hasCurrentView is checked first, so getCurrentPageView does not return null here.
		return (hasCurrentView() && getCurrentPageView().getVisibility() == PDFLayoutView.VISIBLE);
	}

}
