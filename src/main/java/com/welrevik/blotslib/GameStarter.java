/*
 * Creates, continues, restores and drops the one tracked game. Game kinds are told apart by id
 * prefix: "local:" for a SavedGame whose seats are filled here, and "network:" for a NetworkGame.
 * Players are told apart by name prefix, "human:" or "cpuai:", and a CpuPlayer is attached to each
 * cpu seat. Every game built here is handed to replaceCurrentGame, which disconnects the previous
 * one. loadSavedGame restores from the saved "gameID" preference and reads local game data from
 * the "gameData" file.
 */
package com.welrevik.blotslib;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrevik.blots.lib.GameBase;
import com.welrevik.blots.lib.Player;
import com.welrevik.blotslib.net.NetworkGame;
import com.welrevik.resources.RandomIds;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Static entry points for creating, restoring and tracking the current game.
 */
public final class GameStarter {
    /**
     * The one game the app tracks. It is only replaced through replaceCurrentGame, which
     * disconnects the previous game first.
     */
    static GameBase currentGame;

    /**
     * The local player joins as "human:" plus the phone id, with index 0 and the stored player
     * name; the continue and restore paths pass a null newGameId and the earlier network id.
     */
    public static GameBase createNetworkGame(PlayerSettings settings, String newGameId, String continueGameId) {
        int cellCount = settings.getCountTotal();
        int turnCount = settings.getTurnsPerPlayer();
        GameBase game;
        game = new NetworkGame("network:", newGameId, continueGameId,
                cellCount, turnCount, new Player("human:" + settings.phoneId, 0, settings.playerName));
        replaceCurrentGame(game);
        return game;
    }

    public static GameBase createLocalGame(PlayerSettings settings, int gamePlayerCount) {
        int cellCount = settings.getCountTotal();
        int turnCount = settings.getTurnsPerPlayer();

        String gameId = "local:" + RandomIds.getInstance().nextId();
        SavedGame game = new SavedGame(gameId, cellCount, turnCount);
        // firstTurn 2 makes seat 2 start; any other value makes seat 1 start.
        game.setStartPlayer((settings.firstTurn != 2) ? 1 : 2);
        int playerCount = game.getPlayerCount();
        // Example: gamePlayerCount 1 in a two-seat game gives "human:0" carrying the player's name
        // and "cpuai:<aiLevel>:1" carrying phonePlayerName.
        for (int i = 0; i < playerCount; ++i) {
            String playerName;
            String playerData;

            // The first gamePlayerCount seats are human and the rest are CPU. Seat 0 takes the
            // player's name and the other human seats take secondPlayerName.
            if (i < gamePlayerCount) {
                // human player
                playerName = "human:" + i;
                if (i == 0) {
                    playerData = settings.playerName;
                } else {
                    playerData = settings.secondPlayerName;
                }
            } else {
                // cpu player
                playerName = "cpuai:" + settings.aiLevel + ":" + i;
                playerData = settings.phonePlayerName;
            }
            Player player = game.join(playerName);
            player.setData(playerData);
            // No reference to the CpuPlayer is kept here.
            if (isCpuPlayer(player))
                new CpuPlayer(player, game);
        }

        replaceCurrentGame(game);
        return game;
    }

    public static GameBase continueGame(PlayerSettings settings) {
        GameBase game = null;
        // The network id is checked first: a previous network game is rejoined through
        // createNetworkGame with no new id.
        String prevGameId = networkIdOf(currentGame);
        if (prevGameId != null) {
            return createNetworkGame(settings, null, prevGameId);
        } else if (isLocalGame(currentGame)) {
            GameBase oldGame = currentGame;
            int cellCount = oldGame.getCountTotal();
            int turnCount = oldGame.getTurnsPerPlayer();
            String gameId = "local:" + RandomIds.getInstance().nextId();
            SavedGame newGame = new SavedGame(gameId, cellCount, turnCount);
            int startPl = oldGame.getStartPlayer();
            // Mode 3 rotates the start seat and wraps past the last seat: with 2 players, start
            // seat 2 becomes 1.
            if (settings.firstTurn == 3) {// next player starts
                ++startPl;
                if (startPl > oldGame.getPlayerCount())
                    startPl = 1;
            }
            newGame.setStartPlayer(startPl);
            // Seats are copied by name and data, so human and cpu roles carry over and each cpu
            // seat gets a fresh CpuPlayer.
            for (int i = 1, en = newGame.getPlayerCount(); i <= en; ++i) {
                Player oldPlayer = oldGame.getPlayer(i);
                Player newPlayer = newGame.join(oldPlayer.getName());
                newPlayer.setData(oldPlayer.getData());
                if (isCpuPlayer(newPlayer))
                    new CpuPlayer(newPlayer, newGame);
            }

            replaceCurrentGame(newGame);
            return newGame;
        }
        // Null when there is no current game or its id has neither prefix.
        return game;
    }

    public static GameBase loadSavedGame(Context ctx) {
        GameBase game = null;
        PlayerSettings settings = GameApp.getSettingsOf(ctx);
        SharedPreferences pref = settings.preferences;
        if (pref.contains("gameID")) {
            String gameID = pref.getString("gameID", null);
            if (gameID != null) {
                if (gameID.startsWith("local:")) {
                    // restore local game
                    try {
                        FileInputStream in = GameApp.openInput(ctx, "gameData");
                        game = SavedGame.load(gameID, in);
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // An IO failure returns null and leaves currentGame untouched.
                        return null;
                    }
                    if (game != null) {
                        int playerCount = game.getPlayerCount();
                        for (int i = 1; i <= playerCount; ++i) {

                            Player player = game.getPlayer(i);
                            if (isCpuPlayer(player))
                                new CpuPlayer(player, game);
                        }
                        // Replaced only after a successful load.
                        replaceCurrentGame(game);
                    }
                } else if (gameID.startsWith("network:")) {
                    // Example: "network:42" gives "42"; an empty remainder leaves game null.
                    String oldNetGameId = gameID.substring("network:".length());
                    if (oldNetGameId.length() != 0)
                        game = createNetworkGame(settings, null, oldNetGameId);
                }
            }
        }
        return game;
    }

    public static GameBase findGameById(String gameID) {
        // A null gameID matches whatever game is current; otherwise the ids must be equal.
        if (currentGame != null
                && (gameID == null || currentGame.getId().compareTo(gameID) == 0))
            return currentGame;
        else
            return null;
    }

    /**
     * Disconnects the current game and leaves none tracked.
     */
    public static void clearCurrentGame() {
        replaceCurrentGame(null);
    }

    /**
     * The old game is disconnected before it is dropped.
     */
    private static void replaceCurrentGame(GameBase newGame) {
        if (currentGame != null)
            currentGame.disconnect();
        currentGame = newGame;
    }

    /**
     * Returns the id after "network:", so "network:42" gives "42"; a null game or any other prefix
     * gives null.
     */
    public static String networkIdOf(GameBase game) {
        String result = null;
        if (game != null) {
            String gameID = game.getId();
            String NETGAME_ID = "network:";
            if (gameID.startsWith(NETGAME_ID))
                result = gameID.substring(NETGAME_ID.length());
        }
        return result;
    }

    /**
     * Same scheme for player names: "human:" plus an id gives that id, and anything else gives
     * null.
     */
    public static String humanIdOf(Player player) {
        String result = null;
        if (player != null) {
            String playerName = player.getName();
            String HUMAN_ID = "human:";
            if (playerName.startsWith(HUMAN_ID))
                result = playerName.substring(HUMAN_ID.length());
        }
        return result;
    }

    public static boolean isLocalGame(GameBase game) {
        return game != null && game.getId().startsWith("local:");
    }

    public static boolean isHumanPlayer(Player player) {
        return player.getName().startsWith("human:");
    }

    private static boolean isCpuPlayer(Player player) {
        return player.getName().startsWith("cpuai:");
    }
}
