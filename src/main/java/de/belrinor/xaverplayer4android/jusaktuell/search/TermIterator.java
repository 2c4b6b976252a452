/*
 * Walks a text term by term under the tokenizer's separator rules, keeping the end of the last
 * term as its position. next scans from one past that end and skips spans that hold only
 * separators. It returns null if only separators remain after the last term.
 */
package de.belrinor.xaverplayer4android.jusaktuell.search;

import java.util.Iterator;

public final class TermIterator implements Iterator {

    final TermTokenizer tokenizer;
    private int textLength;
    private CharSequence text;
    private int tokenEnd;
    private int tokenStart;
    private int nextEnd;

    public TermIterator(TermTokenizer tokenizer, CharSequence text) {
        this.tokenizer = tokenizer;
        tokenStart = 0;
        tokenEnd = 0;
        nextEnd = 0;
        textLength = 0;

        this.text = text;
        textLength = text.length();
    }

    @Override
    public final boolean hasNext() {
        return tokenEnd < text.length();
    }

    @Override
    public final Object next() {
        String nextToken = null;

        while ((nextEnd = tokenizer.scanTokenEnd(text, tokenEnd + 1, textLength)) > tokenEnd) {
            tokenEnd = nextEnd;
            tokenStart = tokenizer.findTokenStart(text, tokenEnd);

            if (tokenStart != tokenEnd) {
                nextToken = text.subSequence(tokenStart, tokenEnd).toString();
                break;
            }
        }

        return nextToken;
    }

    @Override
    public final void remove() {
    }

}
