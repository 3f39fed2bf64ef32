/*
 * Draws a bitmap with a one-pixel marker border. Nonzero pixels in the top row and left column
 * mark the stretch region, and those in the bottom row and right column mark the padding. The
 * constructor scans the border once; draw splits the bounds into three columns and drawStrip
 * splits each column into three rows, so only the middle parts scale.
 */
package com.welrevik.resources;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

public final class StretchableBitmapDrawable extends BitmapDrawable {
	private Rect padding;
	private Rect stretchRegion;
	private Rect innerRect;
	private Bitmap bitmap;

	public StretchableBitmapDrawable(Bitmap bitmap) {
		super(bitmap);
		this.padding = new Rect();
		this.stretchRegion = new Rect();
		this.innerRect = new Rect();
		this.bitmap = bitmap;

		int w = this.bitmap.getWidth(), h = this.bitmap.getHeight();
		int[] pixels = new int[Math.max(w, h)];

		// Only the first run of nonzero pixels counts; with no marker the stretch region stays
		// empty. For example, a top row that is nonzero at x 3 to 5 gives left 3 and right 6.
		findStretchX(pixels, 0, w, this.stretchRegion);
		findStretchY(pixels, 0, h, this.stretchRegion);
		// Without padding markers, right and bottom stay at the far edges and give no inset.
		this.padding.set(0, 0, w, h);
		findStretchX(pixels, h - 1, w, this.padding);
		findStretchY(pixels, w - 1, h, this.padding);
		// Turns the marker end into an inset: in a 10 pixel wide bitmap, bottom markers at x 2 to
		// 7 give a left padding of 2 and a right padding of 10 minus 8, which is 2.
		this.padding.right = (w - this.padding.right);
		this.padding.bottom = (h - this.padding.bottom);
		this.innerRect.set(1, 1, w - 1, h - 1);
	}

	@Override
	public final boolean getPadding(Rect padding) {
		padding.set(this.padding);
		return true;
	}

	@Override
	public final void draw(Canvas canvas) {
		Rect r = getBounds();
		// Edge columns keep their source widths and the middle stretches over the rest, or is
		// skipped if nothing remains. With innerRect 1 to 9, stretch 3 to 6 and bounds 0 to 100,
		// the columns land at 0 to 2, 97 to 100 and 2 to 97.
		int left = (r.left + this.stretchRegion.left - this.innerRect.left);
		drawStrip(canvas, this.innerRect.left, this.stretchRegion.left, r.left, left, r.top, r.bottom);
		int right = r.right - (this.innerRect.right - this.stretchRegion.right);
		drawStrip(canvas, this.stretchRegion.right, this.innerRect.right, right, r.right, r.top, r.bottom);
		if (right > left) {
			drawStrip(canvas, this.stretchRegion.left, this.stretchRegion.right, left, right, r.top, r.bottom);
		}
	}

	private void drawStrip(Canvas canvas, int sl, int sr, int dl, int dr, int dt, int db) {
		Rect src = new Rect();
		Rect dst = new Rect();
		src.left = sl;
		src.right = sr;
		dst.left = dl;
		dst.right = dr;
		int h;
		src.top = this.innerRect.top;
		src.bottom = this.stretchRegion.top;
		dst.top = dt;
		dst.bottom = (h = src.height() + dt);
		canvas.drawBitmap(this.bitmap, src, dst, getPaint());
		src.top = this.stretchRegion.bottom;
		src.bottom = this.innerRect.bottom;
		int bottomStart = db - src.height();
		dst.top = bottomStart;
		dst.bottom = db;
		canvas.drawBitmap(this.bitmap, src, dst, getPaint());
		if (bottomStart > h) {
			src.top = this.stretchRegion.top;
			src.bottom = this.stretchRegion.bottom;
			dst.top = h;
			dst.bottom = bottomStart;
			canvas.drawBitmap(this.bitmap, src, dst, getPaint());
		}
	}

	private void findStretchX(int[] pixels, int y, int width, Rect dstRect) {
		this.bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
		int index = 0;
		while (index < width && pixels[index] == 0) {
			++index;
		}
		if (index == width) {
			return;
		}

		dstRect.left = index;

		while ((index < width) && (pixels[index] != 0)) {
			++index;
		}
		if (index == width) {
			return;
		}

		dstRect.right = index;
	}

	private void findStretchY(int[] pixels, int x, int height, Rect dstRect) {
		this.bitmap.getPixels(pixels, 0, 1, x, 0, 1, height);
		int index = 0;
		while (index < height && pixels[index] == 0) {
			++index;
		}
		if (index == height) {
			return;
		}

		dstRect.top = index;

		while ((index < height) && (pixels[index] != 0)) {
			++index;
		}
		if (index == height) {
			return;
		}

		dstRect.bottom = index;
	}
}
