/*
 * One int constant, named as a title text identifier.
 */
package com.welrevik.blotslib;

public final class TextIds {
	public static final int TITLE_TEXT = 2131034112;
}
