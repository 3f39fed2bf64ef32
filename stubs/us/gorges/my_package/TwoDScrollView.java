// Stand-in for the two-way scroll container that hosts the board: a small working replacement.
// A FrameLayout that lets its one child take the size it asks for and pans it both ways, by a
// drag and through scrollTo; a() tells whether the child is larger than this view.
package us.gorges.my_package;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TwoDScrollView extends FrameLayout {
	private final int touchSlop;
	private float lastX, lastY;
	private boolean dragging;

	public TwoDScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		child.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(parentWidthMeasureSpec), MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(parentHeightMeasureSpec), MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
	}

	/** @return true when the child is larger than this view, so it can be panned. */
	public boolean a() {
		View child = getChildAt(0);
		return child != null && (child.getWidth() > getWidth() || child.getHeight() > getHeight());
	}

	/** Scrolls by the given offsets, kept inside the child. */
	public void a(int dx, int dy) {
		scrollTo(getScrollX() + dx, getScrollY() + dy);
	}

	@Override
	public void scrollTo(int x, int y) {
		View child = getChildAt(0);
		int maxX = child == null ? 0 : Math.max(0, child.getWidth() - getWidth());
		int maxY = child == null ? 0 : Math.max(0, child.getHeight() - getHeight());
		super.scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop)
				dragging = a();
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			a((int) (lastX - ev.getX()), (int) (lastY - ev.getY()));
			lastX = ev.getX();
			lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release only ends the pan here, whereas the published TwoDScrollView also starts a
			// fling from the drag's velocity.
			dragging = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
