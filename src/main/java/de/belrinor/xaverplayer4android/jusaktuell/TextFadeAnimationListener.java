/*
 * When the fade-out ends, puts the animator's current lastText into the splash text view and
 * starts the fade-in, which finishes the swap that TextFadeRunnable began. lastText is read at
 * that moment, so a message that arrived during the fade is the one shown.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.view.animation.Animation;

final class TextFadeAnimationListener implements Animation.AnimationListener {
    final TextFadeRunnable parent;

    TextFadeAnimationListener(TextFadeRunnable textFadeRunnable) {
        this.parent = textFadeRunnable;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        parent.animator.splashText.setText(parent.animator.lastText);
        parent.animator.splashText.startAnimation(parent.animator.fadeInAnimation);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
