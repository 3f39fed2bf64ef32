package com.welrevik.resources;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * This class plays the frames of an animation strip
 */
public final class FramePlayer {
	/**
	 * The animation description being played
	 */
	private AnimationInfo frames;

	/**
	 * current frame
	 */
	private int currentFrame;

	/**
	 * start time of the current cycle
	 */
	private double startTime;

	/**
	 * Source rectangle of the current frame in the bitmap
	 */
	private Rect frameRect;

	/**
	 * animation direction
	 */
	private boolean forward;

	/**
	 * remaining repeat count (if -1, infinitely repeat)
	 */
	private int repeatCount;

	/**
	 * duration of one full cycle
	 */
	private float frameDuration;

	FramePlayer(AnimationInfo frames) {
		this.frames = frames;
		this.startTime = 0f;
		this.frameRect = new Rect(this.frames.frameRect);
		this.forward = this.frames.forward;
		this.repeatCount = this.frames.repeatCount;
		this.frameDuration = this.frames.extraDelay;
		// With 0 or 1 frames the strip is static: repeatCount 0 stops draw from advancing and
		// makes it return false.
		if (this.frames.frameCount <= 1) {
			this.currentFrame = 0;
			this.repeatCount = 0;
			return;
		}
		this.currentFrame = this.frames.startIndex % this.frames.frameCount;
		// Cycle length is frameCount * frameDelay + extraDelay, for example 8 * 50 + 100 = 500.
		this.frameDuration += this.frames.frameCount * this.frames.frameDelay;
	}

	/**
	 * @return whether the animation is still running
	 */
	public final boolean draw(double time, Canvas canvas, Rect dest, Paint paint) {
		// Load the first frame
		if (this.startTime == 0f) {
			this.startTime = time;
			positionFrame();
		}

		advance:
		if (this.repeatCount != 0) {
			float intv = (float) (time - this.startTime);
			if (intv >= frameDuration) {
				// Whole cycles elapsed since startTime, so a long gap between draws is caught up
				// in one step.
				int slices = (int) (intv / this.frameDuration);
				if (this.repeatCount != -1) {
					// When the remaining repeats run out, the player stops on the last frame.
					if (this.repeatCount <= slices) {
						// Finished: the last frame is drawn below
						this.repeatCount = 0;
						this.currentFrame = (this.frames.frameCount - 1);
						positionFrame();
						break advance;
					}
					this.repeatCount -= slices;
				}
				// Without restart the strip plays back and forth. An odd number of elapsed cycles
				// flips the direction; an even number keeps it.
				if ((this.frames.restart == false) && ((slices & 1) == 1))
					this.forward = (!this.forward);
				float duration = slices * this.frameDuration;
				this.startTime += duration;
				intv -= duration;
			}
			// During the extraDelay tail the index clamps, holding the last frame. With frameDelay
			// 50, an interval of 420 gives 8, which clamps to 7 for 8 frames.
			int indNext = (int) (intv / this.frames.frameDelay);
			if (indNext >= this.frames.frameCount)
				indNext = this.frames.frameCount - 1;
			if (this.currentFrame != indNext) {
				this.currentFrame = indNext;
				positionFrame();
			}
		}
		if (canvas != null) {
			canvas.drawBitmap(this.frames.bitmap, this.frameRect, dest, paint);
		}
		return this.repeatCount != 0;
	}

	// Move cursor to current frame
	private void positionFrame() {
		// Frames are laid out left to right from x = 0. With 32 px frames, frame 2 is at x = 64
		// forward, or x = 160 backward out of 8 frames.
		if (this.forward)
			this.frameRect.offsetTo(this.frameRect.width() * this.currentFrame, 0);
		else
			this.frameRect.offsetTo(this.frameRect.width() * (this.frames.frameCount - this.currentFrame - 1), 0);
	}
}
