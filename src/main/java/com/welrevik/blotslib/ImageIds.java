/*
 * Two int constants, named as layout identifiers A and B.
 */
package com.welrevik.blotslib;

public final class ImageIds {
	public static final int LAYOUT_A = 2130968576;
	public static final int LAYOUT_B = 2130968577;
}
