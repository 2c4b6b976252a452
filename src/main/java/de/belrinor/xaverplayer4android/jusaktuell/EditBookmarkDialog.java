/*
 * Bookmark editing dialog built on MessageDialogFragment. The bookmarks fragment supplies the save
 * and cancel buttons and the editor view, and the soft keyboard is requested visible once the
 * dialog's window exists.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import de.belrinor.xaverplayer4android.jusaktuell.content.MessageDialogFragment;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.DialogButton;

/**
 * Dialog for editing a bookmark, with save and cancel buttons around a caller-supplied view.
 */
public final class EditBookmarkDialog extends MessageDialogFragment {
    final BookmarksFragment fragment;

    EditBookmarkDialog(BookmarksFragment fragment, DialogButton saveButton, DialogButton cancelButton, View messageView) {
        super(R.string.edit_bookmark, null, saveButton, cancelButton, null, messageView, true);
        this.fragment = fragment;
    }

    /**
     * The framework uses this no-argument constructor to recreate the fragment; it leaves the
     * fragment, the buttons and the view null.
     */
    public EditBookmarkDialog() {
        this(null, null, null, null);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // This is done here because the dialog and its window exist by now, so the keyboard comes up
      // for the editor at once.
      getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}
