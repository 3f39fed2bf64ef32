/*
 * Captures the arguments of ResourceLoader.applyDrawable so the call can be handed on as a
 * Runnable and made later with the same drawable, view, callback and delay.
 */
package com.welrevik.resources;

import android.graphics.drawable.Drawable;
import android.view.View;

final class DrawableApplier implements Runnable {

	private int				delay;
	private Drawable		drawable;
	private Runnable		onDone;
	private ResourceLoader	owner;
	private View			target;

	public DrawableApplier(ResourceLoader _owner, Drawable _drawable, View _target, Runnable _onDone, int _delay)
	{
		owner = _owner;
		drawable = _drawable;
		target = _target;
		onDone = _onDone;
		delay = _delay;
	}

	@Override
	public final void run()
	{
		owner.applyDrawable(drawable, target, onDone, delay);
	}
}
