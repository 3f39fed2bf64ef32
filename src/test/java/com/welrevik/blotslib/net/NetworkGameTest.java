/*
 * Plays network games end to end against one GameServer shared by all tests in the class. Its URLs
 * are set as system properties before any game connects. GameActivity is opened with network or
 * stored-game extras, while a NetworkGame built directly acts as the friend's phone. Network work
 * runs off the main thread, so waitFor alternates real sleeps with main-looper idling. Tests cover
 * invite and join by code, undo, resume from storage, giving up, lobby matching, a refused move,
 * chat decoding, retries and losing the server.
 */
package com.welrevik.blotslib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.welrevik.blots.lib.ConnectionStatus;
import com.welrevik.blots.lib.GameBase;
import com.welrevik.blots.lib.GameListener;
import com.welrevik.blots.lib.GameSerializer;
import com.welrevik.blots.lib.GameStatus;
import com.welrevik.blots.lib.MoveType;
import com.welrevik.blots.lib.Player;
import com.welrevik.blotslib.GameActivity;
import com.welrevik.blotslib.GameActivityTest;
import com.welrevik.blotslib.GameApp;
import com.welrevik.blotslib.GameOverActivity;
import com.welrevik.blotslib.GameStarter;
import com.welrevik.blotslib.PlayerSettings;
import com.welrevik.blotslib.R;
import com.welrevik.blotsserver.GameServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetworkGameTest {
    private static GameServer server;
    private static int port;

    @Before
    public void startServer() throws Exception {
        // The static server survives between tests and starts once; port is kept so the server can
        // be restarted on the same port.
        if (server == null) {
            server = new GameServer(port);
            // port starts at 0 and is replaced by the port the server actually got.
            port = new URL(server.url("")).getPort();
            System.setProperty("blots.primaryUrl", server.url("games"));
            System.setProperty("blots.fallbackUrl", server.url("lobby"));
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s of real time, idling the main looper each round
        // because the network callbacks are posted to it.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
        // One more sleep and idle delivers the notices posted just after the condition became
        // true.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle(); // the notices posted with the change
    }

    private static ActivityController<GameActivity> start(String extra, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
        return Robolectric.buildActivity(GameActivity.class, intent.putExtra(extra, id)).setup();
    }

    private static GameActivity open(String id) {
        return start("GameActivity.Net.Game.ID", id).get();
    }

    // the other player, on the friend's phone
    private static NetworkGame friend(String suffix, String code) {
        PlayerSettings settings = GameApp.getSettingsOf(RuntimeEnvironment.getApplication());
        // The friend uses the app's own count and turn settings so both sides agree on the game,
        // and its player data is "Bob".
        NetworkGame game = new NetworkGame("network:", suffix, code, settings.getCountTotal(), settings.getTurnsPerPlayer(), new Player("human:friend", 0, "Bob"));
        game.connect();
        return game;
    }

    private static String panelText(GameActivity activity) {
        return ((TextView) activity.findViewById(R.id.status_text)).getText().toString();
    }

    // an invited game: its code shown while it waits, then the friend joins by it; the inviter's turn
    private static NetworkGame[] startPair(GameActivity activity) throws InterruptedException {
        // Passing null returns the current game, the one GameActivity created.
        GameBase a = GameStarter.findGameById(null);
        // The code is empty until the server assigns it, so the wait needs both the status and a
        // non-empty code.
        waitFor(() -> a.getStatus() == GameStatus.WAITING && GameStarter.networkIdOf(a).length() > 0);
        assertEquals(activity.getString(R.string.status_waiting), panelText(activity));
        String code = GameStarter.networkIdOf(a);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertTrue(toast.getText().toString().contains(code));
        NetworkGame b = friend(null, code);
        waitFor(() -> a.isReadyToPlay() && b.getStatus() == GameStatus.INPROGRESS);
        // Joining by code gives the friend the id "network:" followed by the code.
        assertEquals("network:" + code, b.getId());
        return new NetworkGame[] {(NetworkGame) a, b};
    }

    // makes moves on the first free available cells, each one seen by the other player; with a screen, by tapping its board
    private static short play(GameActivity screen, GameBase game, GameBase other, int count) throws InterruptedException {
        short cell = -1;
        for (int k = 0; k < count; k++) {
            cell = 0;
            while (!game.getCellAvaliable()[cell] || game.getCellTypes()[cell] != 0) cell++;
            // Recording the other side's move index before the move and waiting for one more keeps
            // the moves strictly in turn.
            int seen = other.getMoveIndex();
            if (screen != null) GameActivityTest.tap(screen, cell);
            else game.makeMove(0, cell, game.getCurrentPlayerIndex());
            waitFor(() -> other.getMoveIndex() == seen + 1);
        }
        return cell;
    }

    @Test
    public void inviteAndJoinByCodePlayBothWaysToTheEnd() throws Exception {
        ActivityController<GameActivity> left = start("GameActivity.Net.Game.ID", "");
        NetworkGame[] pair = startPair(left.get());
        NetworkGame a = pair[0], b = pair[1];
        int turns = a.getTurnsPerPlayer();
        short cell = play(left.get(), a, b, 1);
        // Tapping the same cell again undoes it; the friend sees the cell empty and movesLeft back
        // at the full turn.
        GameActivityTest.tap(left.get(), cell); // tapping it again takes it back
        waitFor(() -> b.getCellTypes()[cell] == 0 && b.getMovesLeft() == turns);
        // A full turn of moves passes play to the friend, who then plays its own whole turn.
        play(left.get(), a, b, turns);
        waitFor(b::isReadyToPlay);
        short taken = play(null, b, a, turns);

        // left, and resumed from the menu of a new start: it rejoins by its code
        left.pause().stop().destroy();
        // Clearing the current game forces loadSavedGame to read the stored game.
        GameStarter.clearCurrentGame();
        assertTrue(GameStarter.loadSavedGame(RuntimeEnvironment.getApplication()) != null);
        GameActivity activity = start("GameActivity.Stored.Game.ID", GameStarter.findGameById(null).getId()).get();
        GameBase a2 = GameStarter.findGameById(null);
        waitFor(a2::isReadyToPlay);
        // The rejoined game has caught up with the friend's last move, owned by player 2.
        assertEquals(2, a2.getCellOwners()[taken]);
        activity.findViewById(R.id.btnGiveUp).performClick();
        waitFor(() -> a2.getStatus() == GameStatus.FINISHED && b.getStatus() == GameStatus.FINISHED);
        // After the inviter gives up, both sides report index 2 as current.
        assertEquals(2, a2.getCurrentPlayerIndex());
        assertEquals(2, b.getCurrentPlayerIndex());
        assertEquals(GameOverActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        b.disconnect();
    }

    @Test
    public void lobbyMatchesTwoPlayers() throws Exception {
        open("public_game");
        GameBase a = GameStarter.findGameById(null);
        waitFor(() -> a.getStatus() == GameStatus.WAITING_IN_LOBBY);
        NetworkGame b = friend("public_game", null);
        waitFor(() -> a.getStatus() == GameStatus.INPROGRESS && b.getStatus() == GameStatus.INPROGRESS);
        assertEquals(a.getId(), b.getId());
        // Takes player 2 when player 1 passes isHumanPlayer, otherwise player 1, so either seat
        // order works.
        Player other = GameStarter.isHumanPlayer(a.getPlayer(1)) ? a.getPlayer(2) : a.getPlayer(1);
        assertEquals("Bob", other.getData());
        b.disconnect();
    }

    @Test
    public void refusedMoveIsRolledBack() throws Exception {
        NetworkGame[] pair = startPair(open(""));
        NetworkGame a = pair[0];
        short far = 0;
        while (a.getCellAvaliable()[far] || a.getCellTypes()[far] != 0) far++;
        a.getCellAvaliable()[far] = true;
        a.makeMove(0, far, 1);
        // The move shows at once locally; waitFor then sees it rolled back with the full turn
        // restored.
        assertEquals(1, a.getCellTypes()[far]);
        final short cell = far;
        waitFor(() -> a.getCellTypes()[cell] == 0 && a.getMovesLeft() == a.getTurnsPerPlayer());
        // The refusal leaves the connection up, and the normal move that follows must still reach
        // the friend.
        assertEquals(ConnectionStatus.SERVER_CONNECTED, a.getConnectionStatus());
        play(null, a, pair[1], 1);
        pair[1].disconnect();
    }

    @Test
    public void aChatFromTheServerNamesItsSender() throws Exception {
        NetworkGame[] pair = startPair(open(""));
        Player[] from = new Player[1];
        pair[0].addListener(new GameListener() {
            public void onStateChanged() {}
            public void onMove(int moveIndex, Player player, int cellIndex, MoveType type, int movesLeft) {}
            public void onStatusChanged(GameStatus status, ConnectionStatus connectionStatus) {}
            public void onTurnStarted(int index, Player player, int movesLeft) {}
            public void onRetry(int timeMs) {}
            public void onChat(Player sender, String text) { from[0] = sender; }
        }, false);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // A hand-built event: two bytes, then the text "hi" in writeUTF form, fed straight into
        // the inviter's game.
        out.writeByte(7); out.writeByte(2); out.writeUTF("hi");
        GameSerializer.readEvents(new ByteArrayInputStream(bytes.toByteArray()), pair[0]);
        // The listener is notified through the main looper, so it must idle before the sender is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bob", from[0].getData());
        pair[1].disconnect();
    }

    @Test
    public void unknownCodeRetriesAndServerGoneEndsTheGame() throws Exception {
        // The unknown code "nogame" puts the game into retrying, and the panel shows a retry in 2
        // s.
        GameActivity activity = open("nogame");
        GameBase a = GameStarter.findGameById(null);
        waitFor(() -> a.getConnectionStatus() == ConnectionStatus.SERVER_RETRIYING);
        assertEquals(activity.getString(R.string.status_retrying_in, 2), panelText(activity));
        // Once the server is stopped, the retry after 2 s of virtual time fails, and the game ends
        // in a fatal error with a dialog.
        server.stop();
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(GameStatus.FATAL_ERROR, a.getStatus());
            assertEquals(3002, a.getError().errorCode);
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        } finally {
            // The server restarts on the same port so the URLs set in the system properties stay
            // valid for later tests.
            server = new GameServer(port);
        }
    }
}
