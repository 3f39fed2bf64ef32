package com.welrevik.resources;

/**
 * accepts and rejects are separate checks; neither is defined as the other's negation.
 */
public interface ItemFilter {
	public boolean accepts(ScaleGestureHelper item);

	public boolean rejects(ScaleGestureHelper item);
}
