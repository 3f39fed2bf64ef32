/*
 * Implementors set headers and write the request body to the connection.
 */
package com.welrevik.blotslib.net;

import java.io.IOException;
import java.net.HttpURLConnection;

public interface RequestBody {
    void writeBody(HttpURLConnection connection) throws IOException;
}
