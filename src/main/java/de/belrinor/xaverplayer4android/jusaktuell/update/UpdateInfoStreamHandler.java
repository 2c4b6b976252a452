/*
 * Parses an update-info response body as UTF-8 XML with UpdateXmlHandler, which is handed the
 * owning task and the ProductUpdate that UpdateInfoTask inspects once the request returns.
 */
package de.belrinor.xaverplayer4android.jusaktuell.update;

import android.util.Xml;

import de.belrinor.xaverplayer4android.jusaktuell.dialogs.ResponseHandler;

import java.io.InputStream;

final class UpdateInfoStreamHandler extends ResponseHandler {
	final UpdateInfoTask owner;
	final ProductUpdate update;

	UpdateInfoStreamHandler(UpdateInfoTask owner, ProductUpdate update) {
		this.owner = owner;
		this.update = update;
	}

	@Override
	public final void onContent(InputStream stream)
			throws Throwable {
		UpdateXmlHandler handler = new UpdateXmlHandler(owner, update);
		Xml.parse(stream, Xml.Encoding.UTF_8, handler);
	}
}
