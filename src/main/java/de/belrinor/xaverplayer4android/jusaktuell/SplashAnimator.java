/*
 * Background thread that polls the login activity every 500 ms until finished is set. While the
 * activity is busy, it restarts the splash image pulse whenever the pulse is not running. When
 * statusMessage differs from the last text shown, it records the new text and posts a fade-out,
 * text swap and fade-in. All view changes are posted to the UI thread; this thread only reads
 * state.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.app.Activity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

class SplashAnimator extends Thread {
    final LoginSplashActivity activity;
    final TextView splashText;
    final LoginSplashActivity loginActivity;
    String lastText;
    Animation pulseAnimation;
    /**
     * volatile, so a write from another thread ends the loop on its next pass.
     */
    volatile boolean finished;
    AlphaAnimation fadeOutAnimation;
    AlphaAnimation fadeInAnimation;

    SplashAnimator(LoginSplashActivity activity, Activity activity2) {
        super(SplashAnimator.class.getSimpleName());
        this.lastText = null;
        this.finished = false;
        this.activity = activity;
        TextView textView = (TextView)activity.findViewById(R.id.splash_text);
        this.loginActivity = (LoginSplashActivity) activity2;
        this.splashText = textView;
        this.pulseAnimation = AnimationUtils.loadAnimation(loginActivity, R.anim.pulse);
        this.fadeOutAnimation = new AlphaAnimation(1.0F, 0.0F);
        this.fadeOutAnimation.setDuration(400L);
        this.fadeOutAnimation.setFillAfter(true);
        this.fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
        this.fadeInAnimation.setDuration(400L);
        this.fadeInAnimation.setFillAfter(true);
    }

    @Override
    public void run() {
        try {
            while (!this.finished) {
                // The pulse restarts only if it never started or has ended, so a running pulse is
                // not cut off.
                if (loginActivity.isBusy && (!pulseAnimation.hasStarted() ||
                        pulseAnimation.hasEnded())) {
                    activity.runOnUiThread(new PulseImageRunnable(this));
                }
                // equals is called on statusMessage, so it must be non-null; a null lastText makes
                // the first message count as new.
                if (!loginActivity.statusMessage.equals(this.lastText)) {
                    // lastText is set before posting, so the fade listener reads this value and
                    // each new message is faded in once.
                    lastText = loginActivity.statusMessage;
                    activity.runOnUiThread(new TextFadeRunnable(this));
                }
                // An interrupt during the sleep ends the loop after the stack trace is printed.
                sleep(500L);
            }
        } catch (InterruptedException interruptedexception) {
            interruptedexception.printStackTrace();
        }
    }
}
