/*
 * Mutable, package-writable holder for the ContentInfo fields. Each call to build copies the
 * current values into a new immutable instance.
 */
package de.belrinor.xaverplayer4android.jusaktuell.content;

public final class ContentInfoBuilder {

	long position;
	long bookmarkId;
	String productId;
	String guid;
	String anchor;
	String title;
	String headline;

	public ContentInfoBuilder() {
	}

	/**
	 * Copies every field so a change can start from an existing page description.
	 */
	ContentInfoBuilder(final ContentInfo other) {
		position = other.position;
		bookmarkId = other.bookmarkId;
		productId = other.productId;
		guid = other.guid;
		anchor = other.anchor;
		title = other.title;
		headline = other.headline;

	}

	public final ContentInfo build() {
		return new ContentInfo(this);
	}

}
