/*
 * Starts the pulse animation on the splash image; SplashAnimator posts it to the UI thread while
 * the login activity is busy.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

final class PulseImageRunnable implements Runnable {
    final SplashAnimator animator;

    PulseImageRunnable(SplashAnimator splashAnimator) {
        this.animator = splashAnimator;
    }

    @Override
    public final void run() {
        animator.loginActivity.findViewById(R.id.splash_image).startAnimation(animator.pulseAnimation);
    }
}
