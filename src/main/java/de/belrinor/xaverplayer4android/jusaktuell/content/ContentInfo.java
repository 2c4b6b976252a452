/*
 * Immutable description of a displayed page: its position, bookmark id, product, guid, anchor,
 * title and headline. Instances are created only through ContentInfoBuilder. Changes are made by
 * copying an instance with toBuilder, editing the copy and building a new one. Equality and
 * hashing cover all seven fields.
 */
package de.belrinor.xaverplayer4android.jusaktuell.content;

public final class ContentInfo {

	public final long position;
	public final long bookmarkId;
	public final String productId;
	public final String guid;
	public final String anchor;
	public final String title;
	public final String headline;

	@SuppressWarnings("unused")
	private ContentInfo() {
		// Blocks creation without a builder, including reflective calls to this constructor.
		throw new AssertionError("ContentInfo needs to be initialized");
	}

	ContentInfo(ContentInfoBuilder builder) {
		position = builder.position;
		bookmarkId = builder.bookmarkId;
		productId = builder.productId;
		guid = builder.guid;
		anchor = builder.anchor;
		title = builder.title;
		headline = builder.headline;
	}

	public final ContentInfoBuilder toBuilder() {
		// Returns an independent copy of all fields, so editing the builder leaves this instance
		// unchanged.
		return new ContentInfoBuilder(this);
	}

	@Override
	public final boolean equals(final Object obj) {
		// Null fields compare equal only to null, so two pages that both lack an anchor still
		// match on that field.
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		final ContentInfo other = (ContentInfo) obj;
		if (anchor == null) {
			if (other.anchor != null) return false;
		} else if (!anchor.equals(other.anchor)) return false;
		if (bookmarkId != other.bookmarkId) return false;
		if (headline == null) {
			if (other.headline != null) return false;
		} else if (!headline.equals(other.headline)) return false;
		if (position != other.position) return false;
		if (guid == null) {
			if (other.guid != null) return false;
		} else if (!guid.equals(other.guid)) return false;
		if (title == null) {
			if (other.title != null) return false;
		} else if (!title.equals(other.title)) return false;
		if (productId == null) {
			if (other.productId != null) return false;
		} else if (!productId.equals(other.productId)) return false;
		return true;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((anchor == null) ? 0 : anchor.hashCode());
		// Folds the 64-bit value into an int by XOR-ing its high and low halves, so a bookmarkId
		// of 0 contributes 0.
		result = prime * result + (int) (bookmarkId ^ (bookmarkId >>> 32));
		result = prime * result + ((headline == null) ? 0 : headline.hashCode());
		result = prime * result + (int) (position ^ (position >>> 32));
		result = prime * result + ((guid == null) ? 0 : guid.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + ((productId == null) ? 0 : productId.hashCode());
		return result;
	}

}
