/*
 * Dialog click handler that finishes the GameOverActivity it was built with, whichever button was
 * clicked.
 */
package com.welrevik.blotslib;

import android.content.DialogInterface;

final class GameOverFinishListener implements DialogInterface.OnClickListener {
	private GameOverActivity activity;

	GameOverFinishListener(GameOverActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
