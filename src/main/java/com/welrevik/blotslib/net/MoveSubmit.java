/*
 * POSTs one move as XML to the given base URL plus the game id, with RetryTask retrying on I/O
 * errors. No response handler is passed, so the reply body is not read and a 2xx status is the
 * only sign of success.
 */
package com.welrevik.blotslib.net;

import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

final class MoveSubmit extends RetryTask implements RequestBody {
    public MoveSubmit(RequestQueue queue, String url, String gameId, int lastMoveIndex, short cellIndex, Callback callback) {
        super(queue, callback);
        this.queue = queue;
        baseUrl=url;
        this.cellIndex = cellIndex;
        // The lastMoveIndex argument is stored here and sent as the moveIndex attribute.
        this.moveIndex = lastMoveIndex;
        this.gameId = gameId;
    }

    @Override
    public final void doRequest() throws IOException, ParserConfigurationException, SAXException {
        HttpClient.post(RequestQueue.appendPath(new URL(baseUrl), gameId), this, null);
    }

    @Override
    public final void writeBody(HttpURLConnection connection) throws IOException {
        connection.setRequestProperty("Content-Type", "application/xml");
        PrintStream stream = new PrintStream(connection.getOutputStream());
        stream.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        // Both values are numbers, so no escaping is needed. For example, move 4 on cell 17 writes
        // moveIndex="4" cellIndex="17".
        stream.println("<move moveIndex=\"" + moveIndex + "\" cellIndex=\"" + this.cellIndex + "\"/>");
        stream.close();
    }
    private String baseUrl;
    private RequestQueue queue;
    private short cellIndex;
    private int moveIndex;
    private String gameId;
}
