/*
 * Two int constants, named for a button icon and its pressed form.
 */
package com.welrevik.blotslib;

public final class DrawableIds {
	public static final int BUTTON_ICON = 2130837506;
	public static final int BUTTON_ICON_PRESSED = 2130837507;
}
