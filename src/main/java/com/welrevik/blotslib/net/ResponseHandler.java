/*
 * HttpClient calls readHeaders before sending, to set request headers. It calls onStream only
 * after a 2xx status, passing the body stream.
 */
package com.welrevik.blotslib.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public interface ResponseHandler {
    void readHeaders(HttpURLConnection connection);
    void onStream(InputStream input) throws IOException, ParserConfigurationException, SAXException;
}
