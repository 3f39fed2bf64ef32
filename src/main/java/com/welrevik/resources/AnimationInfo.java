/*
 * Plain data for one animation strip, filled by AnimBmpLoader.parseBitmap and handed to
 * FramePlayer.
 */
package com.welrevik.resources;

import android.graphics.Bitmap;
import android.graphics.Rect;

final class AnimationInfo {

	float	extraDelay;
	float	frameDelay;
	int		repeatCount;
	boolean	restart;
	boolean	forward;
	int		startIndex;
	int		frameCount;
	Rect	frameRect;
	Bitmap	bitmap;
}
