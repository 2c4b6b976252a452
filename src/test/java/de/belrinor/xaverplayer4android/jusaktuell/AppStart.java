package de.belrinor.xaverplayer4android.jusaktuell;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The start command (README): runs the app from its launcher, prints what the screen shows and saves it as target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /** Starts the launcher activity through its launch intent and follows the activities it starts; returns the one in front. */
    public static Activity launch() throws Exception {
        standin.StandInServer.start();
        // as a new process: the app's database holder, a static that outlives Robolectric's reset, drops an earlier test's files
        java.lang.reflect.Field databases = de.belrinor.xaverplayer4android.jusaktuell.data.DatabaseHolder.class.getDeclaredField("instance");
        databases.setAccessible(true);
        // The field is static, so it is set with a null receiver.
        databases.set(null, null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device with its storage in place
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // At most 10 activities are followed, so a screen that keeps starting others cannot loop
        // forever. The loop ends when an activity starts none.
        for (int round = 0; round < 10 && intent != null; round++) {
            // Each followed intent must name its component explicitly. An implicit one fails here
            // with a NullPointerException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            // Each activity gets 3 s of real time to run its background work and start the next
            // activity.
            settle(3000);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    /** Drives the main looper and its clock as real time passes, while background threads work. */
    public static void settle(long millis) throws InterruptedException {
        // Real time and the looper clock advance together in 50 ms steps, so delayed posts become
        // due while background threads catch up. For example, 3000 ms is about 60 steps.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    /** Drives the main looper until the condition holds, at most millis long. */
    public static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        // The condition is checked before each 100 ms settle, so one that already holds costs
        // nothing. The assert checks it once more after the deadline.
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            settle(100);
        }
        assertTrue("waited in vain", condition.getAsBoolean());
    }

    /** The shown TextView with this text, the last one first (a row after its section). */
    public static View find(View view, String text) {
        // Only shown views match, which skips hidden screens and views behind them.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
        // Children are searched from the last, so the last match in layout order wins. For a view
        // that is not a group, i starts at -1 and the loop is skipped.
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Appends the non-empty text of each visible view, one per line, in layout order. A group that
     * is not visible hides all its children.
     */
    static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        View root = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder shown = new StringBuilder();
        texts(root, shown);
        // Both sides are at least 1, because createBitmap rejects a zero size before the window is
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View front = dialog.getWindow().getDecorView();
            texts(front, shown);
            // The dialog is drawn centred over the screen. For example, a 300 px wide dialog on
            // the 720 px wide xhdpi screen starts at x = 210.
            canvas.translate((bitmap.getWidth() - front.getWidth()) / 2f, (bitmap.getHeight() - front.getHeight()) / 2f);
            front.draw(canvas);
        }
        // The path is relative to the working directory, and target must already exist.
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println(activity.getClass().getSimpleName() + " shows:\n" + shown);
    }
}
