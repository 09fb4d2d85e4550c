package app.reveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.circularreveal.c_2;

/**
 * Forwards the animation start to revealView.b() and the end to revealView.c(), so each runs once
 * per animation run.
 */
public final class RevealAnimatorListener extends AnimatorListenerAdapter {

    public final c_2 revealView;

    public RevealAnimatorListener(c_2 revealView) {
        this.revealView = revealView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        revealView.c();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        revealView.b();
    }
}
