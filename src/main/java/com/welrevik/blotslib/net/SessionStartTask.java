/*
 * Built with the game URL, the player id and name, and a callback. RetryTask calls doRequest, and
 * HttpClient sends the PUT with writeBody supplying the body. XmlResponse parses the reply into a
 * Player and hands it to onLoaded.
 */
package com.welrevik.blotslib.net;

import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Puts the player into the game: PUT to the game's URL plus the player id with the player's name,
 * and reports the "player" element that comes back. RetryTask retries IO failures.
 */
final class SessionStartTask extends RetryTask implements RequestBody, LoadListener {
    public SessionStartTask(RequestQueue queue, String url, String playerId, String name, Callback callback) {
        super(queue, callback);
        this.url = url;
        this.playerId = playerId;
        this.name = name;
    }

    @Override
    public final void doRequest() throws IOException, ParserConfigurationException, SAXException {
        // RequestQueue.appendPath adds the player id to the game URL; this task serves both as the
        // body writer and as the listener for the parsed reply.
        HttpClient.request("PUT", RequestQueue.appendPath(new URL(url), playerId), this, new XmlResponse(this, "player", Player.class));
    }

    @Override
    public final void writeBody(HttpURLConnection connection) throws IOException {
        connection.setRequestProperty("Content-Type", "application/xml");
        // Written as UTF-8, as the declaration line states.
        PrintStream stream = new PrintStream(connection.getOutputStream(), false, "UTF-8");
        stream.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        // & is replaced first so that the entities added after it are not escaped again: Tom &
        // "Jo" becomes Tom &amp; &quot;Jo&quot;. A null name is sent as "null".
        String escapedName = String.valueOf(name).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
        stream.println("<player name=\"" + escapedName + "\"/>");
        // Closing flushes the stream, which was made without auto-flush.
        stream.close();
    }

    @Override
    public final void onLoaded(Object obj) {
        // callback is RetryTask's; the reply was parsed as a Player, so the cast holds.
        callback.onPlayer((Player) obj);
    }

    private String url;
    private String playerId;
    private String name;
}
