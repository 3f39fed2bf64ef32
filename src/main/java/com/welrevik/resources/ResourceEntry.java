/*
 * Describes one skin resource for ResourceLoader: its source, extras, color, type, tag, text style
 * and child entries.
 */
package com.welrevik.resources;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * children starts null rather than empty, so check it before iterating.
 */
final class ResourceEntry {

	public String					src;
	public Bundle					extras;
	/**
	 * An Integer rather than an int, so null can stand for no color.
	 */
	public Integer					color;
	public ArrayList children;

	public ResourceType				type;
	private ResourceLoader	owner;
	public String					tag;
	public TextStyle				textStyle;

	ResourceEntry(ResourceLoader _owner)
	{
		owner = _owner;
		children = null;
	}
}
