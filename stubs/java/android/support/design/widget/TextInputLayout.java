// Stand-in for the design library's TextInputLayout: a vertical LinearLayout around an EditText (its first child) whose hint is shown as a small label above it once text is typed.
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

public class TextInputLayout extends LinearLayout {

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence hint;
    private EditText editText;

    public TextInputLayout(Context context) {
        this(context, null);
    }

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        // attribute ids in ascending order, as obtainStyledAttributes needs them
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.textColorSecondary, android.R.attr.hint});
        labelPaint.setColor(a.getColor(0, 0xff757575));
        hint = a.getText(1);
        a.recycle();
        setPadding(getPaddingLeft(), getPaddingTop() + Math.round(labelPaint.getTextSize() * 1.25f), getPaddingRight(), getPaddingBottom());
    }

    /** The text shown as the EditText's hint while it is empty and as the label above it otherwise. */
    public void setHint(CharSequence hint) {
        this.hint = hint;
        if (editText != null) {
            editText.setHint(hint);
        }
        invalidate();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (editText == null && child instanceof EditText) {
            editText = (EditText) child;
            if (hint == null) {
                hint = editText.getHint();
            } else {
                // The hint stays on the EditText itself, whereas the library's layout takes it
                // over and sets the EditText's own hint to null.
                editText.setHint(hint);
            }
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    invalidate();
                }
            });
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The label shows, without animation, only once the field holds text; the library's layout
        // also floats it up when the field gains focus.
        if (editText != null && hint != null && editText.length() > 0) {
            canvas.drawText(hint.toString(), editText.getLeft() + editText.getPaddingLeft(), getPaddingTop() - labelPaint.descent(), labelPaint);
        }
    }
}
