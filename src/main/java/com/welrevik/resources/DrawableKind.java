/*
 * Selects how AssetLoader builds a drawable: one bitmap, or a button or checkbox state list.
 */
package com.welrevik.resources;

public enum DrawableKind {
	BITMAP, BUTTON_STATES, CHECKBOX_STATES
}
