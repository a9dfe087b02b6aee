/*
 * Builds an endless two-hop bounce on a view's vertical offset and returns it, started or not, so
 * the caller can start or cancel it.
 */
package com.ixvonix.lib;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class BounceAnimator {

    public static ObjectAnimator createBounce(View target, boolean start) {
        // Seven keyframes give six 250 ms steps: rest, up 15 px, down, up, down, rest.
        ObjectAnimator bounceAnim = ObjectAnimator.ofFloat(target, "translationY", 0f, 0f, -15f, 0f, -15f , 0f, 0f);
        bounceAnim.setDuration(1500);
        bounceAnim.setRepeatCount(ValueAnimator.INFINITE);
        bounceAnim.setInterpolator(new LinearInterpolator());
        if(start)
            bounceAnim.start();
        return bounceAnim;
    }
}
