// Stand-in for the support library's DrawerLayout: a FrameLayout whose child with layout_gravity start (or end) is a drawer, hidden until opened, that slides in over the content.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    /** Told when a drawer moves, settles open or closed, or starts and stops moving. */
    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    public static final int STATE_IDLE = 0;
    public static final int STATE_SETTLING = 2;

    private static final int SCRIM_COLOR = 0x99000000;
    private static final long SLIDE_MILLIS = 200;

    private DrawerListener listener;
    /** The drawer that is open or opening; null when all are closed or closing. */
    private View openedDrawer;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public void openDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
        }
        openDrawer(drawer);
    }

    public void openDrawer(View drawer) {
        if (drawer == openedDrawer) {
            return;
        }
        if (openedDrawer != null) {
            closeDrawer(openedDrawer);
        }
        openedDrawer = drawer;
        drawer.setVisibility(View.VISIBLE);
        slide(drawer, true);
    }

    public void closeDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
        }
        closeDrawer(drawer);
    }

    public void closeDrawer(View drawer) {
        if (drawer != openedDrawer) {
            return;
        }
        openedDrawer = null;
        slide(drawer, false);
    }

    public void closeDrawers() {
        if (openedDrawer != null) {
            closeDrawer(openedDrawer);
        }
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        // True from the moment openDrawer runs until closeDrawer runs; the library's DrawerLayout
        // reports a drawer as open only once it has settled fully open.
        return drawer != null && drawer == openedDrawer;
    }

    /** True while the drawer is open or still on screen (sliding in or out). */
    public boolean isDrawerVisible(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && drawer.getVisibility() == View.VISIBLE;
    }

    private void slide(final View drawer, final boolean open) {
        drawer.animate().cancel();
        if (listener != null) {
            listener.onDrawerStateChanged(STATE_SETTLING);
        }
        drawer.animate().translationX(open ? 0 : closedOffset(drawer)).setDuration(SLIDE_MILLIS)
                .setUpdateListener(animation -> {
                    invalidate();
                    if (listener != null) {
                        listener.onDrawerSlide(drawer, openFraction(drawer));
                    }
                })
                .withEndAction(() -> {
                    if (!open) {
                        drawer.setVisibility(View.INVISIBLE);
                    }
                    invalidate();
                    if (listener != null) {
                        if (open) {
                            listener.onDrawerOpened(drawer);
                        } else {
                            listener.onDrawerClosed(drawer);
                        }
                        listener.onDrawerStateChanged(STATE_IDLE);
                    }
                });
    }

    private View findDrawer(int gravity) {
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child) && drawerSide(child) == side) {
                return child;
            }
        }
        return null;
    }

    private boolean isDrawerView(View child) {
        int side = drawerSide(child);
        return side == Gravity.LEFT || side == Gravity.RIGHT;
    }

    private int drawerSide(View child) {
        int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
        if (gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
            return 0;
        }
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    /** The translation that puts the drawer just outside its edge. */
    private float closedOffset(View drawer) {
        return drawerSide(drawer) == Gravity.LEFT ? -drawer.getRight() : getWidth() - drawer.getLeft();
    }

    private float openFraction(View drawer) {
        float closed = closedOffset(drawer);
        return closed == 0 ? 0 : 1 - drawer.getTranslationX() / closed;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawerView(child)) {
            child.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child) && child.getVisibility() != View.VISIBLE) {
                child.setTranslationX(closedOffset(child));
            }
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (!isDrawerView(child)) {
            for (int i = 0; i < getChildCount(); i++) {
                View drawer = getChildAt(i);
                if (isDrawerView(drawer) && drawer.getVisibility() == View.VISIBLE) {
                    int alpha = (int) ((SCRIM_COLOR >>> 24) * Math.max(0f, Math.min(1f, openFraction(drawer))));
                    canvas.drawColor((alpha << 24) | (SCRIM_COLOR & 0xffffff));
                }
            }
        }
        return result;
    }

    /** A touch outside the open drawer closes it and does not reach the content. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touch only closes an open drawer on a tap outside it; unlike the library's DrawerLayout,
        // no edge swipe or drag opens or closes a drawer, and the back key does not close one.
        if (openedDrawer != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN && !isInside(openedDrawer, ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (openedDrawer != null) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP && !isInside(openedDrawer, ev)) {
                closeDrawers();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private static boolean isInside(View drawer, MotionEvent ev) {
        float x = ev.getX() - drawer.getTranslationX();
        return x >= drawer.getLeft() && x < drawer.getRight() && ev.getY() >= drawer.getTop() && ev.getY() < drawer.getBottom();
    }
}
