package de.belrinor.xaverplayer4android.jusaktuell.navigation;

import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import de.belrinor.xaverplayer4android.jusaktuell.R;

/**
 * A row in an EntryAdapter. Subclasses decide the layout and what happens when it is clicked.
 */
public abstract class ListEntry {
    public String title;
    
    /** layout resource used to render this entry row. Will be toc_item by default */
    public int layoutRes = R.layout.toc_item;
    
    public ListEntry(final String title) {
        this.title = title;
    }

    /**
     * Action performed if user clicks on the entry.
     */
    public abstract void open(Fragment fragment);

    /**
     * Bind the entrys title attribute on the passed layout.
     */
    public void bindRow(View layout) {
        // Only the default toc_item layout is bound here. Subclasses with other layouts must bind
        // their own title.
        if (this.layoutRes == R.layout.toc_item) {
            TextView title = (TextView) layout.findViewById(R.id.item_title);
            title.setText(this.title);
        }
    }
}
