/*
 * Opens one configured start-page entry according to its type. For "html" it checks the statics
 * list in the update config and shows a toast instead when the target is listed but not yet in the
 * static directory; otherwise the activity loads the static page. For "external_link" the target
 * is parsed as a URI and opened in a browser.
 */
package de.belrinor.xaverplayer4android.jusaktuell.navigation;

import android.app.Fragment;
import android.net.Uri;
import android.widget.Toast;

import de.belrinor.xaverplayer4android.jusaktuell.MainActivity;
import de.belrinor.xaverplayer4android.jusaktuell.R;
import de.belrinor.xaverplayer4android.jusaktuell.UpdatesStaticsConfig;
import de.belrinor.xaverplayer4android.jusaktuell.StartPageEntry;
import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.Util;

import java.io.File;
import java.util.Iterator;

/**
 * Eintrag für einen Static im SectionHeaderListAdapter eines StaticsFragment, typischerweise erzeugt von
 * StaticsFragment.addStaticsSection(...).
 *
 * @see StaticsFragment#onActivityCreated(android.os.Bundle)
 */
public class StaticEntry extends ListEntry {
    private static String TAG = StaticEntry.class.getSimpleName();

    public StartPageEntry entry;

    public StaticEntry(final StartPageEntry entry) {
        super(entry.label);
        this.entry = entry;
    }

    @Override
    public void open(final Fragment fragment) {
        MainActivity activity = (MainActivity) fragment.getActivity();

        if (this.entry.type.equals("html")) {
            boolean isLocal = false;
            // When the config has no statics list, no download check is made and the page is
            // loaded directly.
            UpdatesStaticsConfig response = XaverApplication.getConfig().updates.statics;
            if (response != null) {

                // Nachschauen, ob gewuenschte Datei in der Liste enthalten ist.
                String fileName = this.entry.target;

                // Matching is by file name only, so a target named a.html matches any listed file
                // whose name is a.html, whatever its directory.
                for (Iterator<File> iter = response.files.iterator(); iter.hasNext(); ) {
                    if (iter.next().getName().equals(fileName)) {
                        isLocal = true;
                        break;
                    }
                }

                /* in der Liste enthalten, aber noch nicht lokal vorhanden */
                if (isLocal && !new File(XaverApplication.staticDir, this.entry.target).exists()) {

                    Toast.makeText(fragment.getActivity(), R.string.static_file_not_downloaded_yet, Toast.LENGTH_LONG)
                            .show();
                    return;
                }
            }
            // Reached when the target is not in the list, when it is listed and already present,
            // or when no list exists.
            activity.loadStaticPage(this.entry.target);
        } else if (this.entry.type.equals("external_link")) {
            Util.openInBrowser(fragment.getActivity(), Uri.parse(entry.target));
        } else {
            /* unbekannter "type" */
            StringBuilder about = new StringBuilder();
            about.append("Statics-Entry-Type wird noch nicht unterst\u00fctzt");
            about.append(", type=");
            about.append(this.entry.type);
            about.append("");
        }
    }
}
