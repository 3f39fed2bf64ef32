/*
 * Runs one game on screen from the intent's extras. The extras name a stored game by id, a new
 * local game with a player count, or a network game to create, to wait for in the lobby, or to
 * join by code. The activity registers itself as the game's listener. Moves then play sounds,
 * turns show a toast, and status changes refresh the board, show errors and, at the end, count the
 * result and open GameOverActivity for an answer. onResume connects the game, and onPause
 * disconnects and saves it. onActivityResult turns the result screen's answer into a new game, the
 * finished board or a close.
 */
package com.welrevik.blotslib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.welrevik.blots.lib.ConnectionStatus;
import com.welrevik.blots.lib.GameBase;
import com.welrevik.blots.lib.GameException;
import com.welrevik.blots.lib.GameListener;
import com.welrevik.blots.lib.GameStatus;
import com.welrevik.blots.lib.MoveType;
import com.welrevik.blots.lib.Player;
import com.welrevik.resources.ErrorText;
import com.welrevik.resources.ResourceLoader;

import java.io.FileOutputStream;

/** The game screen: shows a local or network game and follows it to its end.
 */
public class GameActivity extends Activity implements GameListener
{
    public ResourceLoader themer;
    /**
     * Null when onCreate failed. Every lifecycle method checks it first, because the helpers below
     * are then not all set.
     */
    GameBase game;
    GameView gameView;
    private BackStatusPanel statusPanel;
    private SoundPlayer sounds;
    private GameToast toast;
    // A new private network game shows its code while it waits for the friend.
    private boolean showCode;
    // Only a game seen in progress here is counted and opens the result screen when it ends.
    private boolean playing;
    /**
     * Keeps the fatal-error dialog to a single showing, though the status callback may report the
     * error again.
     */
    private boolean errorShown;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        GameApp.lockOrientation(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        try
        {
            themer = GameApp.getSkin(this);
            PlayerSettings settings = GameApp.getSettingsOf(this);
            Intent intent = getIntent();
            // The extras are tried in this order and the first one present decides; with none of
            // them, game stays null.
            if(intent.hasExtra("GameActivity.Stored.Game.ID"))
                game = GameStarter.findGameById(intent.getStringExtra("GameActivity.Stored.Game.ID"));
            else if(intent.hasExtra("GameActivity.Local.Player.Count"))
            {
                game = GameStarter.createLocalGame(settings, intent.getIntExtra("GameActivity.Local.Player.Count", 1));
                // Only local games raise this count, here and when onActivityResult continues a
                // local game.
                settings.incrementRateStarted();
            }
            else if(intent.hasExtra("GameActivity.Net.Game.ID"))
            {
                // "" makes a new private game, "public_game" waits in the lobby, any other value
                // is the code of the game to join.
                String id = intent.getStringExtra("GameActivity.Net.Game.ID");
                showCode = id.length() == 0;
                if(showCode)
                    game = GameStarter.createNetworkGame(settings, null, null);
                else if(id.equals("public_game"))
                    game = GameStarter.createNetworkGame(settings, id, null);
                else
                    game = GameStarter.createNetworkGame(settings, null, id);
            }
            // Thrown here so that a missing game goes through the same error dialog as any other
            // setup failure.
            if(game == null)
                throw new GameException(GameException.ERROR_GAME_NOT_FOUND);

            View view = LayoutInflater.from(this).inflate(R.layout.game, null);
            // showDrawable gives false when the skin has no backGameView, and the default
            // background is used instead.
            if(!themer.showDrawable(view, "backGameView"))
                themer.showDrawable(view, "backDefault");
            setContentView(view);
            // Paired with detachActivity in onDestroy.
            GameApp.attachActivity(this);
            sounds = new SoundPlayer(this);
            toast = new GameToast(this, this);
            statusPanel = new BackStatusPanel(this, game);
            ((ViewGroup)findViewById(R.id.boardFrame)).addView(statusPanel.getView());
            statusPanel.update(-1);
            gameView = (GameView)findViewById(R.id.gameView);
            // A local game already has its cells and is shown now; a network game's board arrives
            // later through onStatusChanged.
            showBoard();
            themer.applyButton(findViewById(R.id.btnGiveUp), "btnGiveUp", "textMenuButton")
                    .setOnClickListener(new GameButtonListener(this));
            // Registered last, because the callbacks use sounds, toast and the views, which must
            // exist by then.
            game.addListener(this, true);
            GameApp.getTracker(this).trackPageView("/Game");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // Cleared so that onResume, onPause and onDestroy skip a half-built screen.
            game = null;
            AlertDialog.Builder dialog = GameApp.createAlertBuilder(this, ErrorText.describe(e, this));
            // The dialog's only way out is GameExitListener.
            dialog.setPositiveButton(android.R.string.ok, new GameExitListener(this));
            dialog.show();
        }
    }

    /** Hands the game to the board view once it has a board: a network game gets it from the
     * server.
     */
    private void showBoard()
    {
        // Null cell types mean there is no board yet.
        if(game.getCellTypes() != null)
            gameView.setGame(game);
    }

    /** Gives up the turn of the current human player, so the other player wins. */
    final void giveUp()
    {
        Player player = game.getCurrentPlayer();
        // Turns of computer or remote players are left alone. BlotsGameTest shows that a pass ends
        // the game with the other player current.
        if(player != null && GameStarter.isHumanPlayer(player))
            game.passTurn(player.getIndex());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Ids 1 and 2 are the ones onPrepareOptionsMenu and onOptionsItemSelected look up.
        menu.add(0, 1, 0, R.string.zoom_in);
        menu.add(0, 2, 0, R.string.zoom_out);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Zooming out is offered while the board is larger than the screen.
        menu.findItem(1).setEnabled(gameView != null && gameView.canZoomIn());
        menu.findItem(2).setEnabled(gameView != null && gameView.canPan());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Other ids, and any id while there is no board view, go to the default handling.
        if(gameView == null || item.getItemId() > 2)
            return super.onOptionsItemSelected(item);
        // Item 1 zooms in and item 2 zooms out.
        gameView.zoom(item.getItemId() == 1);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // RESULT_OK comes from the play-again button. Code 2 comes from the view-board button and
        // keeps this screen on the finished board. Any other result, such as back, closes it.
        if(resultCode == RESULT_OK)
        {
            // Play again: the same players, shown in a new game screen.
            PlayerSettings settings = GameApp.getSettingsOf(this);
            // With no game to continue, nothing opens and only finish runs.
            GameBase next = GameStarter.continueGame(settings);
            if(next != null)
            {
                if(GameStarter.isLocalGame(next))
                    settings.incrementRateStarted();
                Intent intent = new Intent(this, GameActivity.class);
                intent.putExtra("GameActivity.Stored.Game.ID", next.getId());
                startActivity(intent);
            }
            // Finished after the new screen is started, so back does not lead to the ended game.
            finish();
        }
        else if(resultCode != 2)
            finish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(game != null)
        {
            sounds.resume();
            // Paired with disconnect in onPause, so the connection follows the screen's
            // visibility.
            game.connect();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if(game != null)
        {
            sounds.pause();
            game.disconnect();
            // Saved on every pause, so a game left in the background can be resumed later.
            saveGame();
        }
    }

    /** Keeps a game in progress for loadSavedGame; an ended one is forgotten. */
    private void saveGame()
    {
        // One editor covers both branches. A game in any other status, such as waiting, leaves the
        // stored game as it was.
        SharedPreferences.Editor editor = GameApp.getSettingsOf(this).preferences.edit();
        if(game.getStatus() == GameStatus.INPROGRESS)
        {
            // A local game is read back from its snapshot, a network game is joined again.
            byte[] data = game.getSnapshot();
            try
            {
                if(data != null)
                {
                    FileOutputStream out = GameApp.openOutput(this, "gameData");
                    out.write(data);
                    out.close();
                }
                // The id is kept only when the game can be restored, either from its file or by
                // its network id.
                if(data != null || GameStarter.networkIdOf(game) != null)
                    editor.putString("gameID", game.getId());
            }
            catch(Exception e)
            {
                // A failed write skips putString, so no stored id points at a partial file.
                e.printStackTrace();
            }
        }
        else if(game.getStatus() == GameStatus.FINISHED)
        {
            // An ended game is removed so that it is not offered for resuming.
            GameApp.removeFile(this, "gameData");
            editor.remove("gameID");
        }
        editor.commit();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The helpers exist only when onCreate got through, which a non-null game shows.
        if(game != null)
        {
            game.removeListener(this);
            gameView.release();
            statusPanel.detach();
            sounds.release();
            toast.cancel();
        }
        GameApp.detachActivity(this);
    }

    @Override
    public final void onMove(int index, Player player, int cell, MoveType type, int movesLeft)
    {
        // The sound is chosen by the move's type.
        sounds.playEvent(type);
    }

    @Override
    public final void onTurnStarted(int index, Player player, int movesLeft)
    {
        sounds.playChangeSound();
        // The change sound plays on every turn, the toast only when the player is known.
        if(player != null)
            toast.showMessage(getString(R.string.turn_of, nameOf(player)), null);
    }

    @Override
    public final void onStatusChanged(GameStatus status, ConnectionStatus connectionStatus)
    {
        // Called on every status change so that a network board shows as soon as the server sends
        // it.
        showBoard();
        if(status == GameStatus.FATAL_ERROR || connectionStatus == ConnectionStatus.SERVER_ERROR)
        {
            // The server is gone: the game cannot go on.
            if(!errorShown)
            {
                errorShown = true;
                GameApp.createAlertBuilder(this, ErrorText.describe(game.getError(), this))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new GameExitListener(this))
                        .show();
            }
        }
        else if(status == GameStatus.WAITING && showCode && GameStarter.networkIdOf(game).length() > 0)
            toast.showMessage(getString(R.string.game_code, GameStarter.networkIdOf(game)), null);
        else if(status == GameStatus.INPROGRESS)
            playing = true;
        else if(status == GameStatus.FINISHED && playing)
        {
            // Cleared first, so a repeated FINISHED report neither counts the game twice nor opens
            // a second result screen.
            playing = false;
            // At the end the current player is the winner; BlotsGameTest shows this both after a
            // pass and after a base is shut in.
            Player winner = game.getCurrentPlayer();
            PlayerSettings settings = GameApp.getSettingsOf(this);
            // A null or non-human winner counts as a loss, so a count of 3 under rate.lose becomes
            // 4.
            String key = winner != null && GameStarter.isHumanPlayer(winner) ? "rate.won" : "rate.lose";
            settings.preferences.edit().putInt(key, settings.preferences.getInt(key, 0) + 1).commit();
            Intent intent = new Intent(this, GameOverActivity.class);
            // An empty name is passed when there is no winner.
            intent.putExtra("GameOverActivity.Winner", winner != null ? nameOf(winner) : "");
            // The answer comes back to onActivityResult, which does not check request code 1.
            startActivityForResult(intent, 1);
        }
    }

    /** The shown name of a player: its data, else its id. */
    private static String nameOf(Player player)
    {
        String name = player.getData();
        // An empty data string counts as missing, the same as null.
        return name != null && name.length() > 0 ? name : player.getName();
    }

    /**
     * These listener callbacks need no action on this screen.
     */
    @Override
    public final void onStateChanged()
    {
    }

    @Override
    public final void onRetry(int timeMs)
    {
    }

    @Override
    public final void onChat(Player fromPlayer, String message)
    {
    }
}
