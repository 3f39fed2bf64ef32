/*
 * Reveals the game-over result. It skins and wires the play-again and view-field buttons and shows
 * the winner message in skinned text. Then it makes the text and both buttons visible.
 */
package com.welrevik.blotslib;

import android.view.View;
import android.widget.TextView;

final class WinnerSetupRunnable implements Runnable {

	/**
	 * Package-visible, so the click listeners built with this runnable can reach the activity.
	 */
	final GameOverActivity activity;

	private String message;

	public WinnerSetupRunnable(GameOverActivity activity, String message) {
		this.activity = activity;
		this.message = message;
	}

	public final void run() {
		activity.skinHelper.applyButton(activity.findViewById(R.id.btnPlayAgain),
				"btnPlayAgain", "textMenuButton").setOnClickListener(
				new PlayAgainClickListener(this));

		activity.skinHelper.applyButton(activity.findViewById(R.id.btnViewField), "btnViewField",
				"textMenuButton").setOnClickListener(new ViewFieldClickListener(this));

		TextView textWinner = (TextView) activity.findViewById(R.id.textWinner);
		activity.skinHelper.applyTextAttributes(textWinner, "textWinner");
		textWinner.setText(message);
		textWinner.setVisibility(View.VISIBLE);

		activity.findViewById(R.id.btnPlayAgain).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.btnViewField).setVisibility(View.VISIBLE);
	}
}
