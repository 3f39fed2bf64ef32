/*
 * A Runnable that makes one GET on the event stream. HttpClient calls readHeaders, then onStream.
 * onStream hands the stream to the callback for the snapshot, then reads the events that follow
 * it.
 */
package com.welrevik.blotslib.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import com.welrevik.blots.lib.GameEventListener;
import com.welrevik.blots.lib.GameSerializer;

/**
 * Opens the game's event stream with GET: the snapshot goes to the callback, then the events to the
 * listener until the stream ends. An error it ends with goes to onError. At the end the counter is
 * set back to 0, so RequestQueue.startWatch can start a new one.
 */
final class WatchTask implements Runnable, ResponseHandler {
    public WatchTask(RequestQueue queue, String url, Callback callback, GameEventListener listener, AtomicInteger started) {
        this.url = url;
        this.callback = callback;
        this.listener = listener;
        this.started = started;
    }

    @Override
    public final void run() {
        try {
            // Any failure, whether from the URL, the connection or onStream, reaches onError.
            HttpClient.get(new URL(url), this);
        } catch (Exception err) {
            callback.onError(err);
        } finally {
            // Placed in finally so the counter is cleared whether the stream ended, failed or
            // threw.
            started.set(0);
        }
    }

    @Override
    public final void readHeaders(HttpURLConnection connection) {
        connection.setDoInput(true);
    }

    @Override
    public final void onStream(InputStream input) throws IOException {
        callback.onStream(input);
        // readEvents returns its error instead of throwing. IO and runtime errors are thrown on,
        // so run passes them to onError.
        Exception error = GameSerializer.readEvents(input, listener);
        if (error instanceof IOException) {
            throw (IOException) error;
        } else if (error instanceof RuntimeException) {
            throw (RuntimeException) error;
        }
    }

    private String url;
    private Callback callback;
    private GameEventListener listener;
    private AtomicInteger started;
}
