/*
 * Plays the move sound when a volume key is released in the tutorial dialog.
 */
package com.welrevik.blotslib;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.welrevik.blots.lib.MoveType;

final class TutorialKeyListener implements DialogInterface.OnKeyListener {

	private TutorialActivity activity;

	TutorialKeyListener(TutorialActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
				activity.sounds.playEvent(MoveType.CLAIM);
				break;
			}
		}

		// Returning false leaves the key unconsumed, so the volume change itself still happens.
		return false;
	}
}
