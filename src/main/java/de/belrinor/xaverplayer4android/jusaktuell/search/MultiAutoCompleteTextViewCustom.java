/*
 * A MultiAutoCompleteTextView that replaces only the token under the cursor when a suggestion is
 * picked. It keeps the tokenizer it receives in setTokenizer so that replaceText can locate the
 * token.
 */
package de.belrinor.xaverplayer4android.jusaktuell.search;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

public class MultiAutoCompleteTextViewCustom extends MultiAutoCompleteTextView {

    private Tokenizer tokenizer;

    public MultiAutoCompleteTextViewCustom(Context context, AttributeSet attrs,
                                           int defStyle) {
        super(context, attrs, defStyle);
    }

    public MultiAutoCompleteTextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiAutoCompleteTextViewCustom(Context context) {
        super(context);
    }

    /**
     * setTokenizer must have been called before a suggestion is picked, or the tokenizer field is
     * still null here.
     */
    @Override
    protected void replaceText(CharSequence text) {
        // Ending the input method's composition first stops the composing span from clashing with
        // the replaced range.
        this.clearComposingText();

        int end = this.getSelectionEnd();
        // The start is found by scanning back from the cursor. With a comma tokenizer, for
        // example, "foo, ba" with the cursor at 7 gives start 5, so only "ba" is replaced.
        int start = this.tokenizer.findTokenStart(this.getText(), end);

        Editable editable = getText();
        // Ersetze den alten Abschnitt des aktuellen Tokens.
        editable.replace(start, end, this.tokenizer.terminateToken(text));
    }

    @Override
    public void setTokenizer(MultiAutoCompleteTextView.Tokenizer t) {
        super.setTokenizer(t);
        this.tokenizer = t;
    }

}
