package com.welrevik.resources;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * children starts null rather than empty, so check it before iterating.
 */
final class MenuItem2 {

	public String					description;
	public Bundle					extras;
	public Integer					resId;
	public ArrayList children;

	public ResourceType				type;
	private ResourceLoader	owner;
	public String					text;
	public TextStyle				action;

	MenuItem2(ResourceLoader _owner)
	{
		owner = _owner;
		children = null;
	}
}
