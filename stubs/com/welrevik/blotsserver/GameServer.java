/*
 * Stand-in for the game server, which can't be had here: a plain HTTP server on 127.0.0.1 that
 * keeps each game in the project's own BlotsGame and answers the requests of
 * com.welrevik.blotslib.net. Not the real server.
 * Run: java -cp <classes> com.welrevik.blotsserver.GameServer <port>
 * Addresses: primary http://127.0.0.1:<port>/games, fallback http://127.0.0.1:<port>/lobby.
 */
package com.welrevik.blotsserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welrevik.blots.lib.BlotsGame;
import com.welrevik.blots.lib.ConnectionStatus;
import com.welrevik.blots.lib.GameException;
import com.welrevik.blots.lib.GameListener;
import com.welrevik.blots.lib.GameSerializer;
import com.welrevik.blots.lib.GameStatus;
import com.welrevik.blots.lib.MoveType;
import com.welrevik.blots.lib.Player;

public final class GameServer {
    private final HttpServer server;
    private final Map<String, BlotsGame> games = new HashMap<String, BlotsGame>();
    // lobby: sizes -> id of the player waiting there; player id -> game matched for that player
    private final Map<String, String> waiting = new HashMap<String, String>();
    private final Map<String, BlotsGame> matched = new HashMap<String, BlotsGame>();
    private final Random random = new Random();
    private volatile boolean running = true;

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(Integer.parseInt(args[0]));
        System.out.println("Game server stand-in: -Dblots.primaryUrl=" + server.url("games")
                + " -Dblots.fallbackUrl=" + server.url("lobby"));
    }

    public GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    public void stop() {
        running = false;
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String[] path = ex.getRequestURI().getPath().substring(1).split("/");
        try {
            if (path[0].equals("games")) {
                if (path.length == 1 && method.equals("POST")) {
                    Element info = body(ex);
                    BlotsGame game = newGame(attr(info, "cellCount"), attr(info, "turnCount"));
                    reply(ex, gameXml(ex, game));
                } else if (path.length == 2) {
                    reply(ex, gameXml(ex, game(path[1])));
                } else {
                    reply(ex, 404, null);
                }
            } else if (path[0].equals("lobby") && method.equals("POST")) {
                Element info = body(ex);
                BlotsGame game = lobby(attr(info, "cellCount"), attr(info, "turnCount"), info.getAttribute("playerId"));
                if (game == null) {
                    reply(ex, 202, null);
                } else {
                    reply(ex, gameXml(ex, game));
                }
            } else if (path[0].equals("players") && path.length == 2 && method.equals("GET")) {
                BlotsGame game = game(path[1]);
                StringBuilder xml = new StringBuilder("<players>");
                synchronized (game) {
                    for (int i = 1; i <= game.getPlayerCount(); i++) {
                        if (game.getPlayer(i) != null) {
                            xml.append(playerXml(game.getPlayer(i)));
                        }
                    }
                }
                reply(ex, xml.append("</players>").toString());
            } else if (path[0].equals("players") && path.length == 3) {
                BlotsGame game = game(path[1]);
                if (method.equals("PUT")) {
                    reply(ex, playerXml(join(game, path[2], body(ex).getAttribute("name"))));
                } else if (method.equals("POST")) {
                    Element move = body(ex);
                    game.makeMove(attr(move, "moveIndex"), (short) attr(move, "cellIndex"), player(game, path[2]).getIndex());
                    reply(ex, 200, null);
                } else if (method.equals("DELETE")) {
                    game.passTurn(player(game, path[2]).getIndex());
                    reply(ex, 200, null);
                } else {
                    reply(ex, 404, null);
                }
            } else if (path[0].equals("events") && path.length == 2 && method.equals("GET")) {
                watch(ex, game(path[1]));
            } else {
                reply(ex, 404, null);
            }
        } catch (GameException e) {
            ex.getResponseHeaders().set("BlotWars-Error", String.valueOf(e.errorCode));
            ex.getResponseHeaders().set("BlotWars-Reason", e.message);
            int code = e.errorCode;
            reply(ex, code == GameException.ERROR_GAME_NOT_FOUND || code == GameException.ERROR_PLAYER_NOT_FOUND ? 404 : 400, null);
        } catch (Exception e) {
            reply(ex, 400, null);
        }
    }

    private synchronized BlotsGame newGame(int cellCount, int turnCount) {
        String code;
        do {
            code = String.valueOf(100000 + random.nextInt(900000));
        } while (games.containsKey(code));
        BlotsGame game = new BlotsGame(code, cellCount, turnCount);
        games.put(code, game);
        return game;
    }

    private synchronized BlotsGame game(String code) {
        BlotsGame game = games.get(code);
        if (game == null) {
            throw new GameException(GameException.ERROR_GAME_NOT_FOUND, "No game " + code);
        }
        return game;
    }

    // A second player asking with the same sizes gets a new game, which the first gets on its next poll
    private synchronized BlotsGame lobby(int cellCount, int turnCount, String playerId) {
        BlotsGame game = matched.remove(playerId);
        if (game != null) return game;
        String sizes = cellCount + "/" + turnCount;
        String other = waiting.get(sizes);
        if (other == null || other.equals(playerId)) {
            waiting.put(sizes, playerId);
            return null;
        }
        waiting.remove(sizes);
        game = newGame(cellCount, turnCount);
        matched.put(other, game);
        return game;
    }

    // The same player joining again keeps its seat
    private static Player join(BlotsGame game, String playerId, String name) {
        synchronized (game) {
            Player player = find(game, playerId);
            if (player == null) {
                player = game.join(playerId);
                player.setData(name);
            }
            return player;
        }
    }

    private static Player player(BlotsGame game, String playerId) {
        Player player = find(game, playerId);
        if (player == null) {
            throw new GameException(GameException.ERROR_PLAYER_NOT_FOUND, "No player " + playerId);
        }
        return player;
    }

    private static Player find(BlotsGame game, String playerId) {
        synchronized (game) {
            for (int i = 1; i <= game.getPlayerCount(); i++) {
                if (game.getPlayer(i) != null && game.getPlayer(i).getName().equals(playerId)) {
                    return game.getPlayer(i);
                }
            }
            return null;
        }
    }

    // Streams the snapshot, then the game's events as they happen, with a keep-alive every second
    private void watch(HttpExchange ex, BlotsGame game) throws IOException {
        final LinkedBlockingQueue<byte[]> events = new LinkedBlockingQueue<byte[]>();
        EventWriter writer = new EventWriter(game, events);
        ByteArrayOutputStream snapshot = new ByteArrayOutputStream();
        synchronized (game) {
            game.addListener(writer, false);
            GameSerializer.write(game, snapshot);
        }
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        try {
            out.write(snapshot.toByteArray());
            out.flush();
            while (running) {
                byte[] event = events.poll(1, TimeUnit.SECONDS);
                out.write(event != null ? event : new byte[] {1, 0});
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        } finally {
            game.removeListener(writer);
            ex.close();
        }
    }

    private static final class EventWriter implements GameListener {
        private final BlotsGame game;
        private final LinkedBlockingQueue<byte[]> events;

        EventWriter(BlotsGame game, LinkedBlockingQueue<byte[]> events) {
            this.game = game;
            this.events = events;
        }

        private void send(int command, Object... values) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buf);
            try {
                out.writeByte(command);
                for (Object value : values) {
                    if (value instanceof Integer) out.writeInt((Integer) value);
                    else if (value instanceof Short) out.writeShort((Short) value);
                    else out.writeByte((Byte) value);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            events.add(buf.toByteArray());
        }

        @Override
        public void onStateChanged() {
            send(3);
        }

        @Override
        public void onMove(int moveIndex, Player player, int cellIndex, MoveType type, int movesLeft) {
            byte code = (byte) (type == MoveType.CAPTURE ? 0 : type == MoveType.CLAIM ? 1 : 2);
            send(5, (byte) player.getIndex(), moveIndex, (short) cellIndex, code, (byte) movesLeft);
        }

        @Override
        public void onStatusChanged(GameStatus status, ConnectionStatus connectionStatus) {
            if (status == GameStatus.FINISHED) {
                send(6, (byte) game.getCurrentPlayerIndex());
            } else {
                send(2, (byte) (status == GameStatus.WAITING ? 1 : status == GameStatus.INPROGRESS ? 2 : 0));
            }
        }

        @Override
        public void onTurnStarted(int moveIndex, Player player, int movesLeft) {
            send(4, (byte) player.getIndex(), moveIndex, (byte) movesLeft);
        }

        @Override
        public void onRetry(int timeMs) {
        }

        @Override
        public void onChat(Player sender, String text) {
        }
    }

    private static Element body(HttpExchange ex) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
    }

    private static int attr(Element element, String name) {
        return Integer.decode(element.getAttribute(name));
    }

    private static String esc(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private static String playerXml(Player player) {
        return "<player name=\"" + esc(player.getData()) + "\" index=\"" + player.getIndex() + "\"/>";
    }

    private static String gameXml(HttpExchange ex, BlotsGame game) {
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        synchronized (game) {
            return "<game suffix=\"" + game.getId() + "\">"
                    + "<params cellCountX=\"" + game.getCountX() + "\" cellCountY=\"" + game.getCountY()
                    + "\" playerCount=\"" + game.getPlayerCount() + "\" turnCount=\"" + game.getTurnsPerPlayer() + "\"/>"
                    + "<turn state=\"" + game.getStatus() + "\" currentPlayer=\"" + game.getCurrentPlayerIndex()
                    + "\" moveIndex=\"" + game.getMoveIndex() + "\" movesLeft=\"" + game.getMovesLeft() + "\"/>"
                    + "<link rel=\"players\" href=\"" + base + "players/" + game.getId() + "\"/>"
                    + "<link rel=\"events\" href=\"" + base + "events/" + game.getId() + "\"/></game>";
        }
    }

    private static void reply(HttpExchange ex, String xml) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        reply(ex, 200, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes("UTF-8"));
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }
}
