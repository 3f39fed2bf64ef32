package com.welrevik.resources;

/**
 * One of these is stored in ResourceEntry.type.
 */
public enum ResourceType {
	COLOR, BITMAP, BUTTON, CHECKBOX, ANIMATION, SHAPE, MAPPING, TEXTATTR
}
