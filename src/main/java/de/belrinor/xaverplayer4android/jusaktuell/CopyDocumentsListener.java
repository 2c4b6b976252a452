/*
 * Sets the debugging flag copyDocumentsEachStart whenever a CopyDocumentsEachStart element
 * appears; its attributes are ignored, so the element's presence alone turns the flag on.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class CopyDocumentsListener implements StartElementListener {
    final AppConfig config;

    CopyDocumentsListener(AppConfig config) {
        this.config = config;
    }

    @Override
    public final void start(Attributes attr) {
        this.config.settings.debugging.copyDocumentsEachStart = true;
    }
}
