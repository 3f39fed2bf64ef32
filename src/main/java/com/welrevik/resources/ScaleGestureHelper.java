package com.welrevik.resources;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * This class detects "any 2 pointers" gestures.
 */
public final class ScaleGestureHelper {
	private boolean edgeTouch;
	private boolean inProgress;
	private float prevSpan;
	private float prevSpanX;
	private float prevSpanY;
	private float currentSpan;
	private float currentSpanX;
	private float currentSpanY;
	private float focusX;
	private float focusY;
	private long timeDelta;
	private float scaleFactor;
	private final float edgeSlop;
	private float maxX;
	private float maxY;

	private final Context context;
	private final ScaleListener listener;

	private MotionEvent startEvent;
	private MotionEvent prevEvent;
	private float currentPressure;
	private float prevPressure;

	public ScaleGestureHelper(Context context, ScaleListener listener) {
		ViewConfiguration configuration = ViewConfiguration.get(context);
		this.context = context;
		this.listener = listener;
		this.edgeSlop = configuration.getScaledEdgeSlop();
	}

	/**
	 * @param event
	 * @return always true
	 */
	public final boolean onTouchEvent(MotionEvent event) {
		// onTouchEvent always returns true, whatever the state.
		boolean handled = true;
		final int action = event.getAction();
		if (!this.inProgress) {
			// isEdge: first pointer near a screen edge; detected: second pointer near a screen edge
			boolean detected, isEdge;
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_DOWN: {
				// Edge bounds are recomputed for each gesture, so rotation is taken into account.
				DisplayMetrics dsp = this.context.getResources().getDisplayMetrics();
				this.maxX = dsp.widthPixels - this.edgeSlop;
				this.maxY = dsp.heightPixels - this.edgeSlop;

				// Releases any events left from an earlier gesture before a new baseline is taken.
				reset();

				// obtain copies the event, because the framework reuses the event it passes in.
				// startEvent is the baseline for spans and pressure.
				this.startEvent = MotionEvent.obtain(event);
				this.timeDelta = 0L;
				updateState(event);

				final float rawX = event.getRawX(), rawY = event.getRawY();
				final float secondX = getSecondRawX(event), secondY = getSecondRawY(event);
				// "Near an edge" means within edgeSlop of any screen side.
				isEdge = rawX < this.edgeSlop || rawY < this.edgeSlop || rawX > this.maxX || rawY > this.maxY;
				detected = secondX < this.edgeSlop || secondY < this.edgeSlop || secondX > this.maxX
					|| secondY > this.maxY;
				// While a pointer is near an edge, the gesture stays pending (edgeTouch), and
				// focus follows the other pointer, or is -1,-1 if both are near an edge.
				if (isEdge && detected) {
					this.focusX = -1f;
					this.focusY = -1f;
					this.edgeTouch = true;
				} else if (isEdge) {
					this.focusX = getXAt(event, 1);
					this.focusY = getYAt(event, 1);
					this.edgeTouch = true;
				} else if (detected) {
					this.focusX = event.getX(0);
					this.focusY = event.getY(0);
					this.edgeTouch = true;
				} else {
					// The value returned by listener.onScaleBegin decides whether tracking starts;
					// true starts it.
					this.inProgress = this.listener.onScaleBegin(this);
				}
				break;
			}

			case MotionEvent.ACTION_MOVE:
				if (this.edgeTouch) {
					final float minDist = this.edgeSlop, maxRight = this.maxX, maxBottom = this.maxY;

					final float rawX = event.getRawX(), rawY = event.getRawY();
					final float secondX = getSecondRawX(event), secondY = getSecondRawY(event);
					isEdge = rawX < minDist || rawY < minDist || rawX > maxRight || rawY > maxBottom;
					detected = secondX < minDist || secondY < minDist || secondX > maxRight || secondY > maxBottom;
					if (isEdge && detected) {
						this.focusX = -1f;
						this.focusY = -1f;
					} else if (isEdge) {
						this.focusX = getXAt(event, 1);
						this.focusY = getYAt(event, 1);
					} else if (detected) {
						this.focusX = event.getX(0);
						this.focusY = event.getY(0);
					} else {
						// Both pointers have left the edges, so the listener is asked once more
						// whether to track.
						this.edgeTouch = false;
						this.inProgress = this.listener.onScaleBegin(this);
					}
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
				if (this.edgeTouch) {
					// Index of the pointer going up; focus moves to the pointer that stays.
					int pos = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					this.focusX = getXAt(event, ((pos == 0) ? 1 : 0));
					this.focusY = getYAt(event, ((pos == 0) ? 1 : 0));
					// One pointer is left, so the pending gesture ends as a tracked one does.
					reset();
				}
				break;
			}
		} else {
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_UP:
				updateState(event);
				int pos = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				this.focusX = getXAt(event, ((pos == 0) ? 1 : 0));
				this.focusY = getYAt(event, ((pos == 0) ? 1 : 0));
				// Lifting either pointer ends the gesture. Focus keeps the remaining pointer's
				// position.
				reset();
				break;
			case MotionEvent.ACTION_CANCEL:
				reset();
				break;
			case MotionEvent.ACTION_MOVE:
				updateState(event);
				// A move is passed on only while combined pressure stays above 0.67 of the start:
				// with 1.0 at the start, 0.7 passes and 0.6 is skipped.
				if (this.currentPressure / this.prevPressure > 0.67f) {
					this.listener.onScale(this);
				}
				break;
			}
		}

		return handled;
	}

	/**
	 * Falls back to the primary pointer when index i is out of range, so single-pointer events do
	 * not throw.
	 */
	private static float getXAt(MotionEvent event, int i) {
		if (event.getPointerCount() <= i) {
			return event.getX();
		} else {
			return event.getX(i);
		}
	}

	private static float getYAt(MotionEvent event, int i) {
		if (event.getPointerCount() <= i) {
			return event.getY();
		} else {
			return event.getY(i);
		}
	}

	private static float getPressureAt(MotionEvent event, int i) {
		if (event.getPointerCount() <= i) {
			return event.getPressure();
		} else {
			return event.getPressure(i);
		}
	}

	private static float getSecondRawX(MotionEvent event) {
		if ((event.getPointerCount() <= 1))
			return event.getRawX();
		else
			return (event.getRawX() - event.getX() + event.getX(1));
	}

	private static float getSecondRawY(MotionEvent event) {
		if ((event.getPointerCount() <= 1))
			return event.getRawY();
		else
			return (event.getRawY() - event.getY() + event.getY(1));
	}

	private void updateState(MotionEvent event) {
		if (this.prevEvent != null) {
			this.prevEvent.recycle();
		}
		this.prevEvent = MotionEvent.obtain(event);

		// -1 marks span and scale as not yet computed; getScaleFactor fills them in on demand.
		this.currentSpan = -1f;
		this.prevSpan = -1f;
		this.scaleFactor = -1f;

		// The earlier spans come from startEvent, not prevEvent, so the scale is relative to the
		// start of the gesture.
		final MotionEvent prev = this.startEvent;

		float x0 = prev.getX(0), y0 = prev.getY(0);
		float x1 = getXAt(prev, 1), y1 = getYAt(prev, 1);

		final float x2 = event.getX(0), y2 = event.getY(0);
		final float x3 = getXAt(event, 1), y3 = getYAt(event, 1);

		final float dx1 = x3 - x2, dy1 = y3 - y2;
		this.prevSpanX = x1 - x0;
		this.prevSpanY = y1 - y0;
		this.currentSpanX = dx1;
		this.currentSpanY = dy1;
		// Focus is the midpoint between pointers 0 and 1.
		this.focusX = x2 + dx1 * 0.5f;
		this.focusY = y2 + dy1 * 0.5f;
		this.timeDelta = (event.getEventTime() - prev.getEventTime());
		this.currentPressure = (getPressureAt(event, 0) + getPressureAt(event, 1));
		this.prevPressure = (getPressureAt(prev, 0) + getPressureAt(prev, 1));
	}

	private void reset() {
		// Fields are nulled after recycle, so the same event is never recycled twice.
		if (this.startEvent != null) {
			this.startEvent.recycle();
			this.startEvent = null;
		}
		if (this.prevEvent != null) {
			this.prevEvent.recycle();
			this.prevEvent = null;
		}
		this.edgeTouch = false;
		this.inProgress = false;
	}

	/**
	 * Get the X coordinate of the current gesture's focal point. If a gesture is in progress, the focal point directly
	 * between both pointers of the event in view-local coordinates.
	 * 
	 * @return X coordinate of the focal point in pixels.
	 */
	public final float getFocusX() {
		return this.focusX;
	}

	/**
	 * Get the Y coordinate of the current gesture's focal point. If a gesture is in progress, the focal point directly
	 * between both pointers of the event in view-local coordinates.
	 * 
	 * @return Y coordinate of the focal point in pixels.
	 */
	public final float getFocusY() {
		return this.focusY;
	}

	/**
	 * @return The factor by which the distance between two points has changed by the current pinch. This factor is the
	 *         distance between the current points over the starting distance.
	 */
	public final float getScaleFactor() {
		// Computed once per update. A start span of 3,4 gives 5, and a current span of 6,8 gives
		// 10, so the factor is 2.0.
		if (this.scaleFactor == -1f) {
			if (this.currentSpan == -1f) {
				this.currentSpan = (float) Math.sqrt(this.currentSpanX * this.currentSpanX + this.currentSpanY
					* this.currentSpanY);
			}
			float spanCurrent = this.currentSpan;
			if (this.prevSpan == -1f) {
				this.prevSpan = (float) Math.sqrt(this.prevSpanX * this.prevSpanX + this.prevSpanY * this.prevSpanY);
			}
			this.scaleFactor = spanCurrent / this.prevSpan;
		}
		return this.scaleFactor;
	}
}
