package de.belrinor.xaverplayer4android.jusaktuell;

final class PulseImageRunnable implements Runnable {
    final SplashAnimator animator;

    PulseImageRunnable(SplashAnimator animator2) {
        this.animator = animator2;
    }

    @Override
    public final void run() {
        animator.loginActivity.findViewById(R.id.splash_image).startAnimation(animator.pulseAnimation);
    }
}
