/*
 * Tracks whether an animation ran to completion without being cancelled: start clears the cancel
 * flag and marks it started, cancel sets the flag, and end runs the subclass hook onEnd before
 * clearing started.
 */
package ad.policy;

import android.animation.Animator;

abstract class CancelableAnimatorListener implements Animator.AnimatorListener {
    private boolean started = false;
    private boolean cancelled = false;

    @Override
    public void onAnimationStart(Animator animator) {
        cancelled = false;
        started = true;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        onEnd();
        started = false;
    }

    protected void onEnd() {

    }

    @Override
    public void onAnimationCancel(Animator animator) {
        cancelled = true;
    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    /**
     * Call this from onEnd, where started still holds for the current run; once onAnimationEnd
     * returns it is false.
     */
    public final boolean isSuccessful() {
        return started && !cancelled;
    }
}
