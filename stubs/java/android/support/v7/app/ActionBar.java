// Stand-in for the appcompat library: ActionBar, handing each call on to the framework's android.app.ActionBar.
package android.support.v7.app;

/**
 * Only six setters exist here, each passed straight to the framework bar, while the library's
 * ActionBar is abstract.
 */
public class ActionBar {

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        bar.setDisplayShowHomeEnabled(showHome);
    }

    /** Elevation in pixels. */
    public void setElevation(float elevation) {
        bar.setElevation(elevation);
    }
}
