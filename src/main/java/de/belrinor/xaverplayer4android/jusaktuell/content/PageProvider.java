/*
 * Creates the content page for a position and is told when a position is shown.
 */
package de.belrinor.xaverplayer4android.jusaktuell.content;

import android.view.View;

public interface PageProvider {

	public ContentPage createPage(int position, View view);

	public void onPageShown(int position);

}
