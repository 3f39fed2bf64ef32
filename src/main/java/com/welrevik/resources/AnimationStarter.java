/*
 * Starts an AnimationDrawable when run and, if a callback is given, posts it to fire after delay
 * plus the sum of all frame durations, e.g. 100 + three 50 ms frames = 250 ms; the Handler is tied
 * to the Looper of the thread that runs this.
 */
package com.welrevik.resources;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

final class AnimationStarter implements Runnable {

	private int					delay;
	private AnimationDrawable	animation;
	private Runnable			onDone;
	private ResourceLoader		owner;

	public AnimationStarter(ResourceLoader _owner, AnimationDrawable _animation, Runnable _onDone, int _delay)
	{
		owner = _owner;
		delay = _delay;
		animation = _animation;
		onDone = _onDone;
	}

	@Override
	public final void run()
	{
		if (onDone != null) {
			int duration = delay;
			for (int f = 0; f < animation.getNumberOfFrames(); f++)
				duration += animation.getDuration(f);
			new Handler().postDelayed(onDone, duration);
		}
		animation.start();
	}
}
