/*
 * Starts the splash text fade-out on the UI thread and attaches a TextFadeAnimationListener, whose
 * end callback swaps in the new text and fades it back in.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

final class TextFadeRunnable implements Runnable {
    final SplashAnimator animator;

    TextFadeRunnable(SplashAnimator splashAnimator) {
        this.animator = splashAnimator;
    }

    @Override
    public final void run() {
        animator.splashText.startAnimation(animator.fadeOutAnimation);
        animator.fadeOutAnimation.setAnimationListener(new TextFadeAnimationListener(this));
    }
}
