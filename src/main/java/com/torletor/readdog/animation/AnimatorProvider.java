package com.torletor.readdog.animation;

import android.animation.Animator;
import android.view.View;

/**
 * Animator Provider
 */
public interface AnimatorProvider {

    /**
     * Return the animators used to animate the view.
     *
     * @param view the view to animate
     * @return the animators for the view
     */
    Animator[] createAnimators(View view);

}
