/*
 * Holds one color together with the state array it applies to and the text style it belongs to.
 */
package com.welrevik.resources;

final class ColorSpec {

	final int[]		states;
	final int 			color;
	private TextStyle	style;

	/**
	 * The state array is stored by reference.
	 */
	ColorSpec(TextStyle _style, int[] _states, int _color)
	{
		style = _style;
		states = _states;
		color = _color;
	}
}
