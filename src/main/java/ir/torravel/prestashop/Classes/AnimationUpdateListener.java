/*
 * Implements an animator update callback whose per-frame handler does nothing.
 */
package ir.torravel.prestashop.Classes;

import android.animation.ValueAnimator;

class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener{

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
    }
}
