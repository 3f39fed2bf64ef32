/*
 * Parses the attributes of a Text element into nullable fields, where null means no value was
 * produced. The size may be enlarged on large screens, and the color attributes become a
 * ColorStateList whenever a state-specific color is given.
 */
package com.welrevik.resources;

import android.content.res.ColorStateList;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Text resource (size, colors, bold, shadow)
 */
public final class TextStyle {
	public final Integer size;
	public final ColorStateList colors;
	public final Integer color;
	public final Boolean bold;
	public final Integer shadowColor;

	TextStyle(AttributeSet attrs, boolean largeScreen) {
		this.bold = ValueParser.parseBoolean(attrs.getAttributeValue(null, "bold"));
		this.shadowColor = ValueParser.parseColor(attrs.getAttributeValue(null, "shadow"));

		Integer sz = ValueParser.parseDimension(attrs.getAttributeValue(null, "size"));
		boolean apply = attrs.getAttributeBooleanValue(null, "text_scale", true);
		// The size is multiplied by 3/2 in integer arithmetic only on a large screen with
		// text_scale left true: 20 becomes 30 and 15 becomes 22.
		if ((sz == null) || !apply || !largeScreen) {
			size = sz;
		} else {
			sz = Integer.valueOf(sz * 3 / 2);
			size = sz;
		}

		// Specs are added as pressed, focused, disabled, then plain. ColorStateList uses the first
		// matching spec, so the stateless plain color, which matches any state, must stay last.
		List colorSpecs = new ArrayList();
		Integer cc = ValueParser.parseColor(attrs.getAttributeValue(null, "color_pressed"));
		if (cc != null) {
			colorSpecs.add(new ColorSpec(this, new int[] { android.R.attr.state_pressed }, cc.intValue()));
		}
		cc = ValueParser.parseColor(attrs.getAttributeValue(null, "color_focused"));
		if (cc != null) {
			colorSpecs.add(new ColorSpec(this, new int[] { android.R.attr.state_focused }, cc.intValue()));
		}
		cc = ValueParser.parseColor(attrs.getAttributeValue(null, "color_disabled"));
		if (cc != null) {
			colorSpecs.add(new ColorSpec(this, new int[] { -android.R.attr.state_enabled }, cc.intValue()));
		}
		cc = ValueParser.parseColor(attrs.getAttributeValue(null, "color"));
		if (cc != null) {
			colorSpecs.add(new ColorSpec(this, new int[0], cc.intValue()));
			this.color = cc;
		} else {
			this.color = null;
		}
		int n = colorSpecs.size();
		// A lone plain color builds no list and is applied through the single color field; any
		// state color yields a list.
		if ((n > 1) || ((n == 1) && (cc == null))) {
			int[][] states = new int[n][];
			int[] hue = new int[n];
			for (int i = 0; i < n; i++) {
				ColorSpec specs = (ColorSpec) colorSpecs.get(i);
				states[i] = specs.states;
				hue[i] = specs.color;
			}
			this.colors = new ColorStateList(states, hue);
		} else {
			this.colors = null;
		}
	}
}
