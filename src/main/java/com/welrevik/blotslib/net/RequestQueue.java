/*
 * Queues network requests: each public method wraps its arguments in a task and submits it to a
 * shared pool of three threads. Calls therefore return at once, and results arrive through the
 * Callback on a pool thread. The two server URLs are fixed when the class loads, and appendPath
 * builds per-game URLs from a base. Shutting down interrupts running tasks, which check the
 * interrupt flag between attempts.
 */
package com.welrevik.blotslib.net;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import com.welrevik.blots.lib.GameEventListener;
import com.welrevik.blotslib.GameApp;
import com.welrevik.resources.StringDecoder;

public final class RequestQueue {
    private static final int[] encodedPrimaryUrl = {163501397, -1976355052,
            1740880855, -291686253, 31399757, -1169529696, 1904803250,
            -1943496435, -639538743, -1585961713, -1352171403, 2121635901};
    private static final int[] encodedFallbackUrl = {163501397, -1976355052,
            1740880855, -291686253, 31399757, -1169529696, 1904803250,
            -1943496435, 2074660010, -1391448795, -95223173, 1271522889};
    /**
     * Both URLs are decoded once, when the class is loaded, using the game's round keys. The system
     * properties blots.primaryUrl and blots.fallbackUrl, when set, point them at another server.
     */
    static final String primaryUrl = System.getProperty("blots.primaryUrl",
            StringDecoder.decode(encodedPrimaryUrl, GameApp.roundKeys));
    static final String fallbackUrl = System.getProperty("blots.fallbackUrl",
            StringDecoder.decode(encodedFallbackUrl, GameApp.roundKeys));

    /**
     * Only the call that moves this from 0 to 1 submits a WatchTask; later calls do nothing while
     * it stays at 1. The counter itself is handed to that task.
     */
    private AtomicInteger started = new AtomicInteger();
    /**
     * With three threads, a fourth task waits in the queue. A lobby poll occupies its thread for
     * its whole run.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    public final void shutdown() {
        // shutdownNow interrupts the workers and drops queued tasks. RetryTask and LobbyPoller
        // check the interrupt flag at the top of each loop and then exit.
        executor.shutdownNow();
    }

    public final void startLobby(int cellCount, int turnCount, String playerName, Callback callback) {
        // playerName is sent as the lobby's playerId attribute.
        executor.submit(new LobbyPoller(this, cellCount, turnCount, playerName, callback));
    }
    public final void submitInfo(int cellCount, int turnCount, Callback callback) {
        executor.submit(new InfoSubmitter(this, cellCount, turnCount, callback));
    }

    public final void postGame(String gameId, Callback callback) {
        executor.submit(new GamePoster(this, gameId, callback));
    }

    public final void loadGame(String gameId, Callback callback) {
        executor.submit(new GameLoader(this, gameId, callback));
    }

    public final void loadPlayers(String url, Callback callback) {
        executor.submit(new PlayersFetch(this, url, callback));
    }

    public final void startSession(String url, String sessionKey, String opponent, Callback callback) {
        executor.submit(new SessionStartTask(this, url, sessionKey, opponent, callback));
    }

    public final void deleteGame(String url, String sessionKey, Callback callback) {
        executor.submit(new DeleteRequest(this, url, sessionKey, callback));
    }

    public final void submitMove(String url, String sessionKey, int lastMoveIndex, short cellIndex, Callback callback) {
        executor.submit(new MoveSubmit(this, url, sessionKey, lastMoveIndex, cellIndex, callback));
    }
    public final void startWatch(String url, Callback callback, GameEventListener listener) {
        // compareAndSet is atomic, so two concurrent calls start at most one watch task.
        if(started.compareAndSet(0, 1)) {
            executor.submit(new WatchTask(this, url, callback, listener, started));
        }
    }

    // Appends a path segment, adding a separator if the base does not end with one
    static URL appendPath(URL url, String path) throws MalformedURLException {
        StringBuilder builder = new StringBuilder(url.toString());
        char lastChar = builder.charAt(builder.length() - 1);
        if(lastChar != '/' && lastChar != '\\') {
            builder.append('/');
        }
        builder.append(path);
        return new URL(builder.toString());
    }
}
