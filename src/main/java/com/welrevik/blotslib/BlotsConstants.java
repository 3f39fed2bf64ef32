/*
 * Final class with an empty body; it declares no constants or methods.
 */
package com.welrevik.blotslib;

public final class BlotsConstants {
}
