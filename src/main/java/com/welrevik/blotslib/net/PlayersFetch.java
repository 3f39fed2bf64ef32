/*
 * GETs a players list from a URL the caller supplies. It parses a players root into a Player array
 * and passes that to onPlayers, with RetryTask handling retries.
 */
package com.welrevik.blotslib.net;

import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

final class PlayersFetch extends RetryTask implements LoadListener {
    public PlayersFetch(RequestQueue queue, String url, Callback callback) {
        super(queue, callback);
        this.queue = queue;
        this.url = url;
    }

    @Override
    public final void doRequest() throws IOException, ParserConfigurationException, SAXException {
        // Passing an array type makes XmlHandler collect the children in an XmlArray and return
        // them from toArray.
        HttpClient.get(new URL(url), new XmlResponse(this, "players", Player[].class));
    }

    @Override
    public final void onLoaded(Object obj) {
        Player[] players = (Player[]) obj;
        callback.onPlayers(players);
    }

    private RequestQueue queue;
    private String url;
}
