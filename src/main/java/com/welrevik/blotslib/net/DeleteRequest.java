/*
 * Sends an HTTP DELETE for one game, addressed by appending the game id to a given base URL.
 * RetryTask supplies the retries and error reporting, and no response body is read because no
 * handler is passed.
 */
package com.welrevik.blotslib.net;

import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

final class DeleteRequest extends RetryTask {
    public DeleteRequest(RequestQueue queue, String url, String gameId, Callback callback) {
        super(queue, callback);
        this.queue = queue;
        baseUrl=url;
        this.gameId = gameId;
    }

    @Override
    public final void doRequest() throws IOException, ParserConfigurationException, SAXException {
        HttpClient.request("DELETE", RequestQueue.appendPath(new URL(baseUrl), gameId), null, null);
    }
    private String baseUrl;
    private RequestQueue queue;
    private String gameId;
}
