/*
 * Tells whether one character splits text into separate terms.
 */
package de.belrinor.xaverplayer4android.jusaktuell.search;

public interface SeparatorPredicate {

    boolean isSeparator(char ch);

}
