/*
 * Holds two int constants that are assigned once in a static initializer.
 */
package com.welrevik.blotslib;

public final class ResourceIds {
    static {
        buttonId = 2131361792;
        labelId = 2131361793;
    }

    public static final int buttonId;
    public static final int labelId;
}
