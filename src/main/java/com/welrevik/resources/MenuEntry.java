package com.welrevik.resources;

import android.os.Bundle;

final class MenuEntry {

	public String					key;
	public Bundle					extras;

	private ResourceLoader	owner;

	/**
	 * Only the owner is set here; key and extras start null.
	 */
	MenuEntry(ResourceLoader _owner)
	{
		owner = _owner;
	}
}
