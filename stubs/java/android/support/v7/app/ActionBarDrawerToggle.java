// Stand-in for the appcompat library: ActionBarDrawerToggle, which shows a drawer icon on the action bar's home button and opens/closes a DrawerLayout with it.
package android.support.v7.app;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final int openDrawerContentDescRes;
    private final int closeDrawerContentDescRes;
    private final Drawable drawerIcon;
    private boolean drawerIndicatorEnabled = true;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.openDrawerContentDescRes = openDrawerContentDescRes;
        this.closeDrawerContentDescRes = closeDrawerContentDescRes;
        this.drawerIcon = new DrawerIcon(activity);
    }

    /** Brings the home button's icon and description in line with the indicator flag and the drawer state. */
    public void syncState() {
        android.app.ActionBar bar = activity.getActionBar();
        if (bar == null) {
            return;
        }
        if (drawerIndicatorEnabled) {
            bar.setHomeAsUpIndicator(drawerIcon);
            bar.setHomeActionContentDescription(drawerLayout.isDrawerOpen(Gravity.START) ? closeDrawerContentDescRes : openDrawerContentDescRes);
        } else {
            bar.setHomeAsUpIndicator(null);
            bar.setHomeActionContentDescription(0);
        }
    }

    public void setDrawerIndicatorEnabled(boolean enable) {
        drawerIndicatorEnabled = enable;
        syncState();
    }

    public boolean isDrawerIndicatorEnabled() {
        return drawerIndicatorEnabled;
    }

    /** Toggles the drawer when the home item is selected while the drawer indicator is shown; true if it did. */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home && drawerIndicatorEnabled) {
            if (drawerLayout.isDrawerVisible(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                drawerLayout.openDrawer(Gravity.START);
            }
            return true;
        }
        return false;
    }

    /**
     * Empty here, whereas the library's toggle turns its icon from three bars toward an arrow as
     * the drawer slides.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        syncState();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        syncState();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /** Three horizontal bars in the action bar's text colour. */
    private static final class DrawerIcon extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int size;

        DrawerIcon(Activity activity) {
            float density = activity.getResources().getDisplayMetrics().density;
            size = Math.round(24 * density);
            android.app.ActionBar bar = activity.getActionBar();
            TypedArray a = (bar != null ? bar.getThemedContext() : activity)
                    .obtainStyledAttributes(new int[] {android.R.attr.textColorPrimary});
            paint.setColor(a.getColor(0, 0xff757575));
            a.recycle();
        }

        @Override
        public void draw(Canvas canvas) {
            android.graphics.Rect b = getBounds();
            float unit = b.height() / 24f;
            for (int i = 0; i < 3; i++) {
                float top = b.top + (6 + 5 * i) * unit;
                canvas.drawRect(b.left + 3 * unit, top, b.left + 21 * unit, top + 2 * unit, paint);
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
