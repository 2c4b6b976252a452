/*
 * Saves the note text from the bookmark dialog. It reuses the current page's bookmark if one
 * exists; otherwise it inserts a new note with the page's product, guid and title. It then stores
 * the new id in a rebuilt ContentInfo and refreshes the options menu. In both cases the text is
 * written afterwards, the bookmark list is refreshed, and a created or saved toast follows.
 */
package de.belrinor.xaverplayer4android.jusaktuell.content;

import android.content.DialogInterface;
import android.widget.EditText;

import de.belrinor.xaverplayer4android.jusaktuell.MainActivity;
import de.belrinor.xaverplayer4android.jusaktuell.R;
import de.belrinor.xaverplayer4android.jusaktuell.data.NoteStore;

final class BookmarkSaveListener implements DialogInterface.OnClickListener {

	final ContentViewFragment fragment;
	final EditText text;

	BookmarkSaveListener(final ContentViewFragment fragment, final EditText text) {
		this.fragment = fragment;
		this.text = text;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		final String noteText = text.getText().toString();
		final boolean bookmarkCreated;
		final long bookmarkId;
		if (fragment.isBookmarked()) {
			bookmarkId = fragment.getCurrentContent().info.bookmarkId;
			bookmarkCreated = false;
		} else {
			// The insert stores only the product, guid and title; the note text is written below
			// by the same call used for existing bookmarks.
			bookmarkId = NoteStore.insertNote(fragment.getActivity(), fragment.getCurrentContent().info.productId,
					fragment.getCurrentContent().info.guid, fragment.getCurrentContent().info.title);
			final ContentPage content = fragment.getCurrentContent();
			final ContentInfoBuilder builder = fragment.getCurrentContent().info.toBuilder();
			builder.bookmarkId = bookmarkId;
			// Assigned before updateNoteText, so isBookmarked and the menu already see the new
			// bookmark.
			content.info = builder.build();
			bookmarkCreated = true;
			fragment.getActivity().invalidateOptionsMenu();
		}
		// Runs for both branches, which overwrites any earlier text of an existing bookmark with
		// the field's current content.
		NoteStore.updateNoteText(fragment.getActivity(), bookmarkId, noteText);
		((MainActivity) fragment.getActivity()).refreshBookmarks();
		if (bookmarkCreated) {
			ContentViewFragment.showToast(fragment, fragment.getString(R.string.toast_bookmark_created));
		} else {
			ContentViewFragment.showToast(fragment, fragment.getString(R.string.toast_bookmark_saved));
		}
	}

}
