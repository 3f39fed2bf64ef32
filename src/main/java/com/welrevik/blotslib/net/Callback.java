/*
 * Receives the results of queued network requests: a start notice, errors, a stream, player data
 * or a game descriptor.
 */
package com.welrevik.blotslib.net;

import java.io.InputStream;

public interface Callback {
    void onStart();
    void onError(Exception err);
    void onStream(InputStream stream);
    void onPlayer(Player player);
    void onPlayers(Player[] players);
    void onGame(GameDescriptor gameInfo);
}
