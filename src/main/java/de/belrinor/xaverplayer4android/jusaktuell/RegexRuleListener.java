package de.belrinor.xaverplayer4android.jusaktuell;

import android.sax.StartElementListener;

import java.util.ArrayList;

import org.xml.sax.Attributes;

final class RegexRuleListener implements StartElementListener {

	final AppConfig config;
	final ArrayList rules;

	RegexRuleListener(final AppConfig config, final ArrayList rules) {
		this.config = config;
		this.rules = rules;
	}

	@Override
	public final void start(final Attributes attrs) {
		// The name attribute goes into the constructor as the title; regsub is kept beside it.
		final NamedItem item = new NamedItem(config, attrs.getValue("name"));
		item.regsub = attrs.getValue("regsub");
		rules.add(item);
	}

}
