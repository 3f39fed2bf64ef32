/*
 * POSTs to the primary URL plus the game id, parses the game reply into a GameDescriptor and hands
 * it to onGame, with RetryTask handling retries.
 */
package com.welrevik.blotslib.net;

import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

final class GamePoster extends RetryTask implements LoadListener {
    public GamePoster(RequestQueue queue, String gameId, Callback callback) {
        super(queue, callback);
        this.queue = queue;
        this.gameId = gameId;
    }

    @Override
    public final void doRequest() throws IOException, ParserConfigurationException, SAXException {
        // With a null body HttpClient only connects, so this POST sends no content.
        HttpClient.post(RequestQueue.appendPath(new URL(RequestQueue.primaryUrl), gameId), null, new XmlResponse(this, "game", GameDescriptor.class));
    }

    @Override
    public final void onLoaded(Object obj) {
        GameDescriptor info = (GameDescriptor) obj;
        callback.onGame(info);
    }


    private RequestQueue queue;
    private String gameId;
}
