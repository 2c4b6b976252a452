package com.radaee.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;

public final class TextHighlighter {
    String text; // 要高亮的搜索文本
    boolean matchCase;
    boolean wholeWord;
    int pageIndex;
    int currentMatch; // 当前匹配到的项目索引，为 -1 时表示当前没有搜索到东西
    int matchCount; // 搜索命中的项目数，若为0则表示没搜索到
    Page page;
    Document document;
    com.radaee.pdf.c finder;
    int direction;
    boolean searchDone;
    private Paint matchPaint;
    private Paint otherPaint;
    private boolean signaled;
    private boolean waiting;

    protected TextHighlighter() {
        text = null;
        matchCase = false;
        wholeWord = false;
        pageIndex = -1;
        currentMatch = -1;
        matchCount = 0;
        page = null;
        document = null;
        finder = null;
        direction = 0;
        searchDone = true;
        signaled = false;
        waiting = false;
        matchPaint = new Paint();
        matchPaint.setARGB(64, 0, 0, 255);
        matchPaint.setStyle(Paint.Style.FILL);
        otherPaint = new Paint();
        otherPaint.setARGB(64, 64, 64, 64);
        otherPaint.setStyle(Paint.Style.FILL);
    }

    private void drawRuns(Canvas canvas, PageTiles view, int keyIndex, Paint paint, int left, int top) {
        float[] bbox_run = new float[4];
        float[] bbox = new float[4];
        float[] rect = new float[4];

        int start_idx = finder.a(keyIndex);
        int end_idx = start_idx + text.length();
        page.a(start_idx, bbox);

        bbox_run[0] = bbox[0];
        bbox_run[1] = bbox[1];
        bbox_run[2] = bbox[2];
        bbox_run[3] = bbox[3];

        for (int i = start_idx + 1; i < end_idx; i++) {
            page.a(i, bbox);

            float threshold = (bbox[3] - bbox[1]) / 2;
            // A new run starts when the glyph's top or bottom differs, or it lies more than half a
            // glyph height away horizontally; otherwise the run is widened to cover it.
            if (bbox_run[1] != bbox[1] || bbox_run[3] != bbox[3] || bbox_run[2] + threshold <= bbox[0] || bbox_run[0] - threshold >= bbox[2]) {
                rect[0] = view.toViewX(bbox_run[0]) - left;
                // Page y grows upward, so the run's top (index 3) becomes the rectangle's top in
                // view space.
                rect[1] = view.toViewY(bbox_run[3]) - top;
                rect[2] = view.toViewX(bbox_run[2]) - left;
                rect[3] = view.toViewY(bbox_run[1]) - top;
                canvas.drawRect(rect[0], rect[1], rect[2], rect[3], paint);

                bbox_run[0] = bbox[0];
                bbox_run[1] = bbox[1];
                bbox_run[2] = bbox[2];
                bbox_run[3] = bbox[3];
            } else {
                if (bbox_run[0] > bbox[0])
                    bbox_run[0] = bbox[0];
                if (bbox_run[2] < bbox[2])
                    bbox_run[2] = bbox[2];
            }
        }

        rect[0] = view.toViewX(bbox_run[0]) - left;
        rect[1] = view.toViewY(bbox_run[3]) - top;
        rect[2] = view.toViewX(bbox_run[2]) - left;
        rect[3] = view.toViewY(bbox_run[1]) - top;
        canvas.drawRect(rect[0], rect[1], rect[2], rect[3], paint);
    }

    /**
     * Consumes one signal: if signal() already came, returns at once; otherwise blocks until
     * notified. Interruption is swallowed.
     */
    final synchronized void await() {
        try {
            if (signaled) {
                signaled = false;
            } else {
                waiting = true;
                wait();
                waiting = false;
            }
        } catch (Exception e) {
        }
    }

    protected final void drawHighlights(Canvas canvas, PageTiles view, int left, int top) {
        int i;

        // Waits for the search thread to finish before reading matches, so drawing never sees a
        // half-filled result.
        if (!searchDone) {
            await();
            searchDone = true;
        }
        if (this.text == null || this.finder == null)
            return;
        // Nothing is drawn unless there is a valid current match; then every match is painted, the
        // current one in blue.
        if (currentMatch < 0 || currentMatch >= matchCount)
            return;
        for (i = 0; i < matchCount; i++) {
            if (i == currentMatch)
                drawRuns(canvas, view, i, matchPaint, left, top);
            else
                drawRuns(canvas, view, i, otherPaint, left, top);
        }
    }

    /**
     * If nobody waits yet the signal is remembered, so an await() arriving later does not block.
     */
    final synchronized void signal() {
        if (waiting) {
            notify();
        } else {
            signaled = true;
        }
    }
}
