/*
 * Fixed name and index plus free-form data that can change; the two-argument constructor sets data
 * to an empty string rather than null.
 */
package com.welrevik.blots.lib;

/**
 * Information about player
 * 
 */
public final class Player {
	private final String name;
	private final int index;
	private String data;

	public Player(String name, int index) {
		this.name = name;
		this.index = index;
		this.data = "";
	}
	
	/**
	 * data is stored as given, so null can be stored here.
	 */
	public Player(String name, int index, String data) {
		this.name = name;
		this.index = index;
		this.data = data;
	}

	public final String getData() {
		return data;
	}
	
	public final void setData(final String data) {
		this.data = data;
	}

	public final String getName() {
		return name;
	}

	public final int getIndex() {
		return index;
	}
}
