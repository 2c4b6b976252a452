/*
 * Reads three boolean attributes into config.settings.deviceCheck, using false for any that is
 * missing. A later element of the same kind overwrites all three, even when it leaves some out.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class ContentSettingsListener implements StartElementListener {

	final AppConfig config;

	ContentSettingsListener(final AppConfig config) {
		this.config = config;
	}

	@Override
	public final void start(final Attributes attrs) {
		config.settings.deviceCheck.checkDeviceId = AppConfig.readBoolean(attrs, "checkDeviceId", false);
		config.settings.deviceCheck.isEncrypted = AppConfig.readBoolean(attrs, "isEncrypted", false);
		config.settings.deviceCheck.changeActionBarTitle = AppConfig.readBoolean(attrs, "changeActionBarTitle", false);
	}

}
