/*
 * Plain holder of one new-game menu row; its fields are package-visible and read directly.
 */
package com.welrevik.blotslib;

/**
 * One new-game menu row: iconId is a skin drawable name, and title and subtitle are string
 * resource ids.
 */
final class NewGameMenuItem {
	int id;
	String iconId;
	int title;
	int subtitle;

	/**
	 * Keeps the activity that built the row.
	 */
	private NewGameMenuActivity activity;	

	public NewGameMenuItem(NewGameMenuActivity activity, int id, String iconId,
			int title, int subtitle) {
		this.activity = activity;
		this.id = id;
		this.iconId = iconId;
		this.title = title;
		this.subtitle = subtitle;
	}
}
