/*
 * POSTs an XML info element holding cell and turn counts to the primary URL. On success it parses
 * the game reply into a GameDescriptor for the callback's onGame. The object serves as its own
 * request body and load listener, and RetryTask supplies the retries.
 */
package com.welrevik.blotslib.net;

import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

final class InfoSubmitter extends RetryTask implements RequestBody, LoadListener {
    public InfoSubmitter(RequestQueue queue, int cellCount, int turnCount, Callback callback) {
        super(queue, callback);
        this.queue = queue;
        this.turnCount = turnCount;
        this.cellCount = cellCount;
    }

    @Override
    public final void doRequest() throws IOException, ParserConfigurationException, SAXException {
        HttpClient.post(new URL(RequestQueue.primaryUrl), this, new XmlResponse(this, "game", GameDescriptor.class));
    }

    @Override
    public final void writeBody(HttpURLConnection connection) throws IOException {
        // Content-Type must be set before getOutputStream, because opening the output stream
        // connects and fixes the request headers.
        connection.setRequestProperty("Content-Type", "application/xml");
        PrintStream stream = new PrintStream(connection.getOutputStream());
        stream.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        stream.println("<info cellCount=\"" + cellCount + "\" turnCount=\"" + turnCount + "\"/>");
        // Closing the stream ends the body. HttpClient then reads the status and the response.
        stream.close();
    }

    @Override
    public final void onLoaded(Object obj) {
        GameDescriptor info = (GameDescriptor) obj;
        callback.onGame(info);
    }

    private RequestQueue queue;
    private int turnCount;
    private int cellCount;
}
