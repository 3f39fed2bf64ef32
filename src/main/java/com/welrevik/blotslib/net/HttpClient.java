/*
 * Performs one blocking HTTP exchange per call over HttpURLConnection. It sets up the request,
 * lets the handler add headers, writes an optional body and checks the status. It then hands the
 * response stream, unwrapped from gzip where needed, to the handler. get and post are shorthands
 * for request, and the finally block disconnects the connection whether the call succeeds or
 * throws.
 */
package com.welrevik.blotslib.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import com.welrevik.blots.lib.GameException;

public final class HttpClient {

    public static void get(URL url, ResponseHandler handler) throws IOException, ParserConfigurationException, SAXException {
        request("GET", url, null, handler);
    }

    public static void post(URL url, RequestBody body, ResponseHandler handler) throws IOException, ParserConfigurationException, SAXException {
        request("POST", url, body, handler);
    }

    public static void request(String method, URL url, RequestBody body, ResponseHandler handler) throws IOException, ParserConfigurationException, SAXException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            // Times are in milliseconds: 3 s to connect and 5 s between reads. A timeout surfaces
            // as an IOException, which RetryTask counts as a failed try.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("Accept-Encoding", "gzip");
            if (handler != null) {
                // Handlers set request headers here, so this must come before the body is written
                // or connect is called. After that point the headers can no longer change.
                handler.readHeaders(connection);
            }
            if(body != null) {
                connection.setDoOutput(true);
                body.writeBody(connection);
            } else {
                connection.connect();
            }
            int code = connection.getResponseCode();
            // Any status outside 2xx fails. For example, a 404 without a BlotWars-Error header
            // gives an IOException, while a nonzero value in that header gives a GameException
            // carrying the BlotWars-Reason text.
            if ((code < 200) || (code >= 300)) {
                int err = connection.getHeaderFieldInt("BlotWars-Error", 0);
                if (err != 0) {
                    throw new GameException(err, connection.getHeaderField("BlotWars-Reason"));
                }  else throw new IOException("Invalid http response code " + code);
            }
            if(handler != null) {
                InputStream data = connection.getInputStream();
                // The stream is wrapped in GZIPInputStream only when the Content-Encoding header
                // equals gzip, ignoring case. Otherwise the raw stream is passed on.
                handler.onStream(connection.getContentEncoding()  != null && connection.getContentEncoding().equalsIgnoreCase("gzip")? new GZIPInputStream(data) : data);
            }
        } finally {
            if(connection != null) {
                connection.disconnect();
            }
        }
    }
}
