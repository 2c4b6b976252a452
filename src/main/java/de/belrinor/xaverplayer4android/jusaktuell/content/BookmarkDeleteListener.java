/*
 * Handles confirmation of a bookmark deletion. It deletes the note, then rebuilds the current
 * page's immutable ContentInfo with bookmarkId 0 so the page counts as unbookmarked. After that it
 * refreshes the options menu and the activity's bookmark list and shows a toast.
 */
package de.belrinor.xaverplayer4android.jusaktuell.content;

import android.content.DialogInterface;

import de.belrinor.xaverplayer4android.jusaktuell.MainActivity;
import de.belrinor.xaverplayer4android.jusaktuell.R;
import de.belrinor.xaverplayer4android.jusaktuell.data.NoteStore;

final class BookmarkDeleteListener implements DialogInterface.OnClickListener {

	final ContentViewFragment fragment;

	BookmarkDeleteListener(final ContentViewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		NoteStore.deleteNote(fragment.getActivity(), fragment.getCurrentContent().info.bookmarkId);
		final ContentPage content = fragment.getCurrentContent();
		// ContentInfo fields are final, so the bookmark id can only be cleared by building and
		// assigning a new instance.
		final ContentInfoBuilder builder = fragment.getCurrentContent().info.toBuilder();
		builder.bookmarkId = 0L;
		content.info = builder.build();
		fragment.getActivity().invalidateOptionsMenu();
		((MainActivity) fragment.getActivity()).refreshBookmarks();
		ContentViewFragment.showToast(fragment, fragment.getString(R.string.bookmark_deleted));
	}

}
