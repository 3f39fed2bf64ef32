/*
 * Runs a request up to three times. Each IOException uses one try and is followed by a 0.5 s wait
 * before the next. Any other exception is reported at once and ends the task, while success or
 * interruption ends it without a callback.
 */
package com.welrevik.blotslib.net;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

abstract class RetryTask implements Runnable {
    public RetryTask(RequestQueue queue, Callback callback) {
        this.queue = queue;
        this.callback = callback;
        this.retriesLeft = 3;
    }
    @Override
    public void run() {
        while(retriesLeft > 0) {
            if (Thread.interrupted()) {
                break;
            }
            try {
                doRequest();
                break;
            } catch (IOException err) {
                // Trace: three IOExceptions take the count 3, 2, 1, 0, with waits after the first
                // two. The third exception is passed to onError.
                retriesLeft --;
                if(retriesLeft > 0) {
                    synchronized (this) {
                        try {
                            // Waiting on the monitor lets an interrupt from the pool's shutdown
                            // end the task early.
                            this.wait(500);
                        } catch (InterruptedException err2) {
                            break;
                        }
                    }
                } else {
                    callback.onError(err);
                }
            } catch (Exception err) {
                err.printStackTrace();
                callback.onError(err);
                break;
            }
        }
    }

    public abstract void doRequest() throws IOException, ParserConfigurationException, SAXException;

    private RequestQueue queue;
    protected Callback callback;
    private int retriesLeft;
}
