package com.radaee.view;

import com.radaee.pdf.BMP;
import com.radaee.pdf.DIB;
import com.radaee.pdf.Document;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;

public final class Tile {
    int width;
    DIB bitmap;
    Page page;
    private Document document;
    private float scale;
    int pageIndex;
    int left;
    int top;
    int height;
    int state; // state: Tile 的渲染状态，为负值时跳过渲染
    // 1 表示 Tile 已经渲染结束
    boolean ready; // ready 标志表示了 Tile 是否就绪，一般看一个 Tile 是否就绪要看两个方面，其一是 ready 的值，其二是 state 的值，两个值结合才能说明此 Tile 最终的状态

    protected Tile(Document document, int pageIndex, float scale, int left, int top, int width, int height) {
        this.document = document;
        this.pageIndex = pageIndex;
        page = null;
        this.scale = scale;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        bitmap = null;
        state = 0;
        ready = false;
    }

    protected final void drawTo(BMP bmp, int left, int top) {
        if (ready && bitmap != null) {//the tile have been updated
            bitmap.a(bmp, left, top);
        } else
            bmp.a(left, top, width, height);
    }

    protected final boolean hasContent() {
        // Any tile that was touched counts as having content, so callers swap it for a fresh
        // duplicate instead of reusing it.
        return ready || state != 0 || bitmap != null;
    }

    /**
     * The copy keeps geometry and page but starts with state 0, no bitmap and not ready.
     */
    protected final Tile duplicate() {
        return new Tile(document, pageIndex, scale, left, top, width, height);
    }

    protected final void render() {
        DIB bitmap = new DIB();
        bitmap.a(width, height);
        // A negative state marks the tile as cancelled, so only the fresh DIB is freed and nothing
        // is rendered.
        if (state < 0)
            bitmap.a();
        else {
            this.page = document.a(pageIndex);
            page.a(bitmap);
            this.bitmap = bitmap;
            if (state >= 0) {
                // Maps page space to tile pixels: y is flipped (negative scale) and shifted by
                // page height times scale minus top, so tile top 0 starts at the page's top edge.
                Matrix mat = new Matrix(scale, -scale, -(float) left, document.c(pageIndex) * scale - top);
                page.a(bitmap, mat);
                mat.a();
                // State is checked again because another thread may set it negative while
                // rendering; a cancelled tile must not be marked done.
                if (state >= 0)
                    state = 1;
            }
        }
    }

    @Override
    protected final Object clone() {
        return duplicate();
    }

    /**
     * Frees native bitmap and page and resets to the just-constructed state; safe to call twice
     * since fields are nulled.
     */
    protected final void release() {
        if (bitmap != null)
            bitmap.a();
        if (page != null)
            page.a();
        state = 0;
        bitmap = null;
        page = null;
        ready = false;
    }

    @Override
    protected final void finalize() throws Throwable {
        release();
        super.finalize();
    }
}
