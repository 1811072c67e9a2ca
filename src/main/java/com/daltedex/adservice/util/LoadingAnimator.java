/*
 * Shows a view and spins it around its centre once per second, repeating until stopped. Stopping
 * hides the view and removes the animation. A null view is ignored by both.
 */
package com.daltedex.adservice.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class LoadingAnimator
{
	public static void startSpinning(View v)
	{
		if (v != null)
		{
			v.setVisibility(View.VISIBLE);
			// Pivots at 0.5 of the view's own size, so it turns about its centre.
			RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
			        Animation.RELATIVE_TO_SELF, 0.5f);

			// A linear interpolator keeps the speed constant, so there is no ease-in or slow-down
			// at each turn.
			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(Animation.INFINITE);
			anim.setDuration(1000);

			v.startAnimation(anim);
		}
	}

	public static void stopSpinning(View v)
	{
		if (v != null)
		{
			// Hidden with GONE, so the view gives up its layout space as well.
			v.setVisibility(View.GONE);
			v.clearAnimation();
		}
	}
}
