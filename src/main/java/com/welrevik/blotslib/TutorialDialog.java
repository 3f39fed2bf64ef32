package com.welrevik.blotslib;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

final class TutorialDialog extends Dialog {

	private TutorialActivity tutorial;

	public TutorialDialog(TutorialActivity tutorial, Context context) {
		super(context, android.R.style.Theme_Panel);
		this.tutorial = tutorial;
	}

	public final boolean onTouchEvent(MotionEvent event) {
		// Only the finger lift once the step's hint shows advances, so one tap moves one step and a
		// running step is never cut short. Default handling still runs.
		if (event.getAction() == MotionEvent.ACTION_UP
				&& tutorial.continueView.getVisibility() == View.VISIBLE) {
			tutorial.advanceStep();
		}
		return super.onTouchEvent(event);
	}
}
