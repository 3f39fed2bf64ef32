/*
 * Implemented by tasks such as SessionStartTask, which pass themselves to XmlResponse.
 */
package com.welrevik.blotslib.net;

/**
 * Receives the object parsed from a response body.
 */
public interface LoadListener {
    void onLoaded(Object result);
}
