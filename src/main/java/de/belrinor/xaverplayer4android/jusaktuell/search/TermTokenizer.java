/*
 * Splits text into search terms for the search and serves as the tokenizer of a multi-term
 * autocomplete field. Separator decisions come from a SeparatorPredicate, by default a
 * SeparatorMatcher over the split config and optional extra characters. tokenize and TermIterator
 * both find a term's end by scanning from one past the current position to the next separator,
 * then walk back to the term's start. A span of only separators yields no term.
 */
package de.belrinor.xaverplayer4android.jusaktuell.search;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

import de.belrinor.xaverplayer4android.jusaktuell.SplitConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TermTokenizer implements MultiAutoCompleteTextView.Tokenizer, Iterable {

    private static final String TAG = TermTokenizer.class.getSimpleName();
    /**
     * Characters kept inside terms by the search's own tokenizing, so '*' stays part of a term
     * there; the one-argument constructor keeps none.
     */
    public static char[] termChars = { '*' };
    public Iterator tokenIterator;
    private SeparatorPredicate separatorTest;

    public TermTokenizer(SplitConfig config) {
        this(config, new char[0]);
    }

    public TermTokenizer(SplitConfig config, char[] extraChars) {
        this(new SeparatorMatcher(config, extraChars));
    }

    private TermTokenizer(SeparatorPredicate separatorTest) {
        this.separatorTest = separatorTest;
    }

    public final int scanTokenEnd(CharSequence text, int start, int limit) {
        int end = limit;

        for (int i = start; i < limit; i++) {
            char ch = text.charAt(i);

            if (separatorTest.isSeparator(ch)) {
                end = i;
                break;
            }
        }

        return end;
    }

    public final List tokenize(CharSequence text) {
        List tokens = new ArrayList();
        int start = 0;

        while (true) {
            // Example with space and comma as separators: 'Recht, Steuer' ends terms at 5, then 6,
            // then 13. The span from 6 to 6 is empty, so the result is [Recht, Steuer]. Each end
            // must lie past the previous one, which ends the loop, and empty text gives an empty
            // list.
            int end = findTokenEnd(text, start + 1);

            if (end <= start) {
                return tokens;
            }

            int tokenStart = findTokenStart(text, end);

            if (tokenStart != end) {
                tokens.add(text.subSequence(tokenStart, end).toString());
            }

            start = end;
        }
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int length = text.length();
        return scanTokenEnd(text, cursor, length);
    }

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        int newCursor;

        // Walks back to just after the previous separator, then skips forward over separators, so
        // a span of only separators returns cursor itself.
        for (newCursor = cursor; newCursor > 0; newCursor--) {
            if (separatorTest.isSeparator(text.charAt(newCursor - 1))) {
                break;
            }
        }

        while (newCursor < cursor) {
            if (separatorTest.isSeparator(text.charAt(newCursor))) {
                newCursor++;
            } else {
                break;
            }
        }

        return newCursor;
    }

    @Override
    public Iterator iterator() {
        return tokenIterator;
    }

    @Override
    public CharSequence terminateToken(CharSequence text) {
        int i = text.length();

        while (i > 0 && text.charAt(i - 1) == ' ') {
            i--;
        }

        // Text that does not already end in a space gets a trailing space, keeping any spans, so
        // the next term typed stands apart; other text is returned unchanged.
        if (i == text.length()) {
            if (text instanceof Spanned) {
                SpannableString sp = new SpannableString(text + " ");
                TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
                return sp;
            } else {
                return text + " ";
            }
        }

        return text;
    }

}
