/*
 * Both callbacks receive the ScaleGestureHelper that tracks the gesture, so a listener can read
 * its state.
 */
package com.welrevik.resources;

/**
 * Told of a two-finger gesture: onScaleBegin when it starts, and whether to follow it; onScale on
 * each move while it is followed.
 */
public interface ScaleListener {
	public boolean onScale(ScaleGestureHelper detector);

	public boolean onScaleBegin(ScaleGestureHelper detector);
}
