/*
 * Fetches one game by GET from the primary URL plus the game id. It parses a root element named
 * game into a GameDescriptor and passes it to the callback's onGame. RetryTask retries or reports
 * any failure.
 */
package com.welrevik.blotslib.net;

import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

final class GameLoader extends RetryTask implements LoadListener {
    public GameLoader(RequestQueue queue, String gameId, Callback callback) {
        super(queue, callback);
        this.queue = queue;
        this.gameId = gameId;
    }

    @Override
    public final void doRequest() throws IOException, ParserConfigurationException, SAXException {
        HttpClient.get(RequestQueue.appendPath(new URL(RequestQueue.primaryUrl), gameId), new XmlResponse(this, "game", GameDescriptor.class));
    }

    @Override
    public final void onLoaded(Object obj) {
        GameDescriptor info = (GameDescriptor) obj;
        callback.onGame(info);
    }


    private RequestQueue queue;
    private String gameId;
}
