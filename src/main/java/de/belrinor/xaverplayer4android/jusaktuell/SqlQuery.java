/*
 * Wraps one SQL string taken from a configuration attribute.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

public final class SqlQuery {

	public String sql;

	public SqlQuery(final String sql) {
		this.sql = null;
		this.sql = sql;
	}

}
