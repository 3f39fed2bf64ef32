/*
 * Holds a key and a Bundle of extras, tied to the ResourceLoader that owns it.
 */
package com.welrevik.resources;

import android.os.Bundle;

final class FrameEntry {

	public String					key;
	public Bundle					extras;

	private ResourceLoader	owner;

	/**
	 * Only the owner is set here; key and extras start null.
	 */
	FrameEntry(ResourceLoader _owner)
	{
		owner = _owner;
	}
}
