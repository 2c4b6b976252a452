package de.belrinor.xaverplayer4android.jusaktuell;

import de.belrinor.xaverplayer4android.jusaktuell.navigation.ProductItem;

final class InstallPromptRunnable implements Runnable {
	final MainActivity activity;
	final String s;

	InstallPromptRunnable(MainActivity onCreate, String s) {
		activity = onCreate;
		this.s = s;
	}

	@Override
	public final void run() {
		// Asks whether to install the product identified by s.
		ProductItem.promptInstall(activity, s);
	}
}
