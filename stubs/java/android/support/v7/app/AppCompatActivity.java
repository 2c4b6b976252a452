// Stand-in for the appcompat library: an Activity whose getSupportActionBar() wraps the framework action bar.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    private ActionBar supportActionBar;

    /** The window's action bar, or null when the theme has none. */
    public ActionBar getSupportActionBar() {
        if (supportActionBar == null) {
            android.app.ActionBar bar = getActionBar();
            if (bar != null) {
                supportActionBar = new ActionBar(bar);
            }
        }
        return supportActionBar;
    }
}
