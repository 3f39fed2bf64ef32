/*
 * Tests the network helpers without Android. XmlParser maps XML attributes onto GameDescriptor and
 * Player types. HttpClient is run against a local GameServer to see how error replies surface.
 * RetryTask is checked for its retry policy through a proxy Callback.
 */
package com.welrevik.blotslib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.welrevik.blots.lib.GameException;
import com.welrevik.blots.lib.GameStatus;
import com.welrevik.blotsserver.GameServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.xml.sax.SAXException;

public class NetRulesTest {

    private static Object parse(String xml, String root, Class type) throws Exception {
        return XmlParser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), root, type);
    }

    @Test
    public void xmlParserChecksTheRootSkipsUnknownElementsAndCollectsArrays() throws Exception {
        // The params inside the unknown x element, with 99, is skipped with its parent, so
        // cellCountX comes from the direct params; the y child is ignored too.
        GameDescriptor game = (GameDescriptor) parse("<game suffix='77'><x><params cellCountX='99'/></x>"
                + "<params cellCountX='3' cellCountY='4' playerCount='2' turnCount='5'><y/></params>"
                + "<turn state='INPROGRESS' currentPlayer='1' moveIndex='9' movesLeft='2'/>"
                + "<link rel='players' href='p'/><link rel='events' href='e'/><link rel='help' href='h'/></game>", "game", GameDescriptor.class);
        assertEquals("77", game.suffix);
        assertEquals(3, game.params.cellCountX);
        assertEquals(GameStatus.INPROGRESS, game.status);
        assertEquals(9, game.turn.moveIndex);
        // The link with rel players fills gameId, the one with rel events fills channel, and rel
        // help is dropped.
        assertEquals("p", game.gameId);
        assertEquals("e", game.channel);

        // The unknown note element is skipped without entering the array, and index '0x2' parses
        // as hex 2.
        Player[] players = (Player[]) parse("<players><player name='a' index='1'/><note index='5'/>"
                + "<player name='b' index='0x2'/></players>", "players", Player[].class);
        assertEquals(2, players.length);
        assertEquals("b", players[1].name);
        assertEquals(2, players[1].index);
        // An empty root gives a zero-length array, not null.
        assertEquals(0, ((Player[]) parse("<players/>", "players", Player[].class)).length);

        // A root that differs from the expected name, or a non-numeric index, fails with
        // SAXException.
        assertThrows(SAXException.class, () -> parse("<game/>", "players", Player[].class));
        assertThrows(SAXException.class, () -> parse("<player name='a' index='x'/>", "player", Player.class));
    }

    @Test
    public void httpClientTurnsTheErrorHeadersIntoAGameException() throws Exception {
        GameServer server = new GameServer(0);
        try {
            // An unknown game id comes back as a GameException with ERROR_GAME_NOT_FOUND and the
            // id in its message, while an unknown path gives a plain IOException.
            GameException error = assertThrows(GameException.class, () -> HttpClient.get(new URL(server.url("games/nogame")), null));
            assertEquals(GameException.ERROR_GAME_NOT_FOUND, error.errorCode);
            assertTrue(error.getMessage().contains("nogame"));
            assertThrows(IOException.class, () -> HttpClient.get(new URL(server.url("nothing")), null));
        } finally {
            server.stop();
        }
    }

    @Test
    public void retryTaskTriesThreeTimesOnlyOnIoErrors() {
        List<Object> errors = new ArrayList<Object>();
        // The proxy records the first argument of any Callback method, whichever one RetryTask
        // calls.
        Callback callback = (Callback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Callback.class},
                (proxy, method, args) -> errors.add(args[0]));
        int[] tries = {0};
        new RetryTask(null, callback) {
            public void doRequest() throws IOException {
                tries[0]++;
                throw new IOException("down");
            }
        }.run();
        // An IOException is tried three times in all, then reported once through the callback.
        assertEquals(3, tries[0]);
        assertEquals(1, errors.size());
        assertTrue(errors.get(0) instanceof IOException);

        new RetryTask(null, callback) {
            public void doRequest() {
                tries[0]++;
                throw new GameException(GameException.ERROR_ILLEGAL_PARAMETER);
            }
        }.run();
        // A GameException is not retried: one more try, making 4, and it is passed on as the
        // second error.
        assertEquals(4, tries[0]);
        assertTrue(errors.get(1) instanceof GameException);
    }
}
