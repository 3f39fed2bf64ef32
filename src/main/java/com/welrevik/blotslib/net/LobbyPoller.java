/*
 * Polls the fallback URL for a lobby match by repeatedly POSTing the cell count, turn count and
 * player id until the server returns a game. A 202 status means the match is still pending: the
 * poller calls onStart, waits 1.5 s and posts again. Any other 2xx status is parsed into a game
 * descriptor, passed to onGame and sets done, which ends the loop. The poller runs on a pool
 * thread and stops on interruption or on the first error, without retrying.
 */
package com.welrevik.blotslib.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

final class LobbyPoller implements RequestBody, ResponseHandler, Runnable {
    public LobbyPoller(RequestQueue queue, int cellCount, int turnCount, String playerUid, Callback callback) {
        this.queue = queue;
        this.callback = callback;
        this.turnCount = turnCount;
        this.cellCount = cellCount;
        this.playerId = playerUid;
        this.done = false;
    }

    @Override
    public final void writeBody(HttpURLConnection connection) throws IOException {
        connection.setRequestProperty("Content-Type", "application/xml");
        PrintStream stream = new PrintStream(connection.getOutputStream());
        stream.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        // Escapes ampersand, double quote and less-than so the id fits inside a double-quoted
        // attribute. String.valueOf turns a null id into the text null.
        String escapedPlayerId = String.valueOf(playerId).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
        stream.println("<lobbyInfo cellCount=\"" + cellCount + "\" turnCount=\"" + turnCount + "\" playerId=\"" + escapedPlayerId + "\"/>");
        stream.close();
    }

    @Override
    public final void readHeaders(HttpURLConnection connection) {
        connection.setRequestProperty("Accept", "application/xml");
        connection.setDoInput(true);
        // The connection is kept so that onStream can read the status code, which HttpClient does
        // not pass to the handler.
        this.connection = connection;
    }

    @Override
    public final void onStream(InputStream stream) throws IOException, ParserConfigurationException, SAXException {
        if(this.connection.getResponseCode() == 202) {
            // Not completed yet
        } else {
            GameDescriptor info = (GameDescriptor) XmlParser.parse(stream, "game", GameDescriptor.class);
            this.callback.onGame(info);
            done = true;
        }
    }

    @Override
    public final void run() {
        while(!this.done) {
            if (Thread.interrupted()) {
                break;
            }
            try {
                HttpClient.post(new URL(RequestQueue.fallbackUrl), this, this);
                if(!done) {
                    // onStart is called once for every pending poll, not only the first.
                    this.callback.onStart();
                    synchronized (this) {
                        // Waits on this object's monitor for up to 1500 ms. An interrupt raises
                        // InterruptedException, which leaves the loop.
                        this.wait(1500);
                    }
                }
            } catch (InterruptedException err) {
                break;
            } catch (IOException err) {
                this.callback.onError(err);
                break;
            } catch (Exception err) {
                err.printStackTrace();
                this.callback.onError(err);
                break;
            }
        }
    }
    private RequestQueue queue;
    private Callback callback;
    private int turnCount;
    private int cellCount;
    private String playerId;
    /**
     * volatile, so the loop sees the value that onStream sets.
     */
    private volatile boolean done;
    private HttpURLConnection connection;
}
