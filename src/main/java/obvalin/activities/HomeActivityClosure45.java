/*
 * Animation listener that, once the animation ends, shows the create-task button, hides the
 * close-menu button and then calls HomeActivity._access$10100; start, cancel and repeat events do
 * nothing.
 */
package obvalin.activities;

import android.animation.Animator;

class HomeActivityClosure45 implements Animator.AnimatorListener {

    final HomeActivity activity;


    HomeActivityClosure45(final HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        activity.createTaskFAB.show();
        activity.closeMenuFAB.hide();
        HomeActivity._access$10100(activity);
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
