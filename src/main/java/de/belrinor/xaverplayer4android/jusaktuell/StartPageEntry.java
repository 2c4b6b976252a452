/*
 * One start page entry; type defaults to "unknown", showInToc to true, and the other fields to
 * null or false until they are set.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

public final class StartPageEntry {

	public String type;
	public String target;
	public String label;
	public String sectionTitle;
	public boolean isStartpageEntry;
	public boolean showInToc;

	public StartPageEntry() {
		type = "unknown";
		target = null;
		label = null;
		sectionTitle = null;
		isStartpageEntry = false;
		showInToc = true;
	}

}
