/*
 * Empty final class with no members, state or behaviour.
 */
package com.welrevik.blotslib.net;

public final class Marker {
}
