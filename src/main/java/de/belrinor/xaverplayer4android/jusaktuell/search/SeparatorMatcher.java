/*
 * Decides which characters split text into search terms. A character separates only if it is
 * neither a letter nor a digit and appears neither in the configuration's no-split list nor among
 * the extra characters. With '*' as an extra character, 'steuer*' stays one term while a space or
 * comma splits.
 */
package de.belrinor.xaverplayer4android.jusaktuell.search;

import de.belrinor.xaverplayer4android.jusaktuell.SplitConfig;

final class SeparatorMatcher implements SeparatorPredicate {

    private SplitConfig separatorSource;
    private char[] extraChars = new char[0];

    public SeparatorMatcher(SplitConfig source, char[] termChars) {
        separatorSource = source;
        extraChars = termChars;
    }

    @Override
    public final boolean isSeparator(char ch) {
        boolean separator = false;

        // Without a configuration nothing separates, so the whole text is one term.
        if (separatorSource == null) {
            return separator;
        }

        if (!Character.isLetterOrDigit(ch)) {
            char noSplit[] = separatorSource.noSplitCharacters;
            int noSplitCount = noSplit.length;
            int index = 0;

            while (index < noSplitCount) {
                char c = noSplit[index];

                if (ch == c) {
                    return separator;
                }

                index++;
            }

            char extra[] = extraChars;
            int extraCount = extra.length;
            int extraIndex = 0;

            while (extraIndex < extraCount) {
                char c = extra[extraIndex];

                if (ch == c) {
                    return separator;
                }

                extraIndex++;
            }

            separator = true;
        }

        return separator;
    }

}
