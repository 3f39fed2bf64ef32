package com.welrevik.resources;

final class ValueSlice {

	final int[]		values;
	final int 			size;
	private TextStyle	style;

	/**
	 * The array is stored by reference; size is kept apart from its length.
	 */
	ValueSlice(TextStyle _style, int[] _values, int _size)
	{
		style = _style;
		values = _values;
		size = _size;
	}
}
