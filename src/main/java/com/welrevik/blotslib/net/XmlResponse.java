/*
 * Adapts XmlParser to HttpClient's ResponseHandler. It asks for an XML reply, parses the body with
 * the expected root name and type, and passes the resulting object to its LoadListener.
 */
package com.welrevik.blotslib.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class XmlResponse implements ResponseHandler {
    public XmlResponse(LoadListener listener, String rootName, Class type) {
        this.listener = listener;
        this.rootName = rootName;
        this.rootType = type;
    }

    @Override
    public final void readHeaders(HttpURLConnection connection) {
        // Runs before the request is sent, while the Accept header can still be set.
        connection.setRequestProperty("Accept", "application/xml");
        connection.setDoInput(true);
    }

    @Override
    public final void onStream(InputStream input) throws IOException, ParserConfigurationException, SAXException {
        Object result = XmlParser.parse(input, rootName, rootType);
        listener.onLoaded(result);
    }

    private LoadListener listener;
    private String rootName;
    private Class rootType;

}
