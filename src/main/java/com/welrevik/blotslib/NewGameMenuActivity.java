/*
 * New game menu: lists the ways to start a game and starts the chosen one. A click on a list item
 * reaches onModeSelected, which opens GameActivity with a local player count or a network game id,
 * shows a join dialog, or opens the tutorial. Each launch finishes this activity and is reported
 * to the tracker. The two network modes first go through ensureName, which may show a one-time
 * player name dialog instead; the listeners of that dialog receive the menu id. Both dialogs post
 * a focus request to the handler after they are shown.
 */
package com.welrevik.blotslib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welrevik.resources.ErrorText;
import com.welrevik.resources.ResourceLoader;

/** New game menu.
 */
public class NewGameMenuActivity extends Activity
{
    /**
     * Skin loaded in onCreate and used for the background drawable.
     */
    ResourceLoader skinHelper;
    /**
     * Created in onCreate and used to post focus requests after dialogs are shown.
     */
    Handler handler;
    /** Set once the name dialog was shown, so that its Cancel button goes on with the game. */
    private boolean nameShown;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        GameApp.lockOrientation(this);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        try
        {
            skinHelper = GameApp.getSkin(this);

            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.new_game_menu, null);
            if(!skinHelper.showDrawable(view, "backNewGame"))
                skinHelper.showDrawable(view, "backDefault");
            setContentView(view);
            GameApp.attachActivity(this);

            // The ids 100 to 105 must match the cases in onModeSelected. The order of the add
            // calls, not the ids, sets the display order.
            NewGameMenuAdapter adapter = new NewGameMenuAdapter(this, this);
            adapter.add(new NewGameMenuItem(this, 100, "icon1P", R.string.play_local, R.string.play_local_desc));
            adapter.add(new NewGameMenuItem(this, 101, "icon2P", R.string.play_local_vs_human, R.string.play_local_vs_human_desc));
            adapter.add(new NewGameMenuItem(this, 105, "iconNetNew", R.string.net_public, R.string.net_public_desc));
            adapter.add(new NewGameMenuItem(this, 102, "iconNetNew", R.string.net_invite, R.string.net_invite_desc));
            adapter.add(new NewGameMenuItem(this, 103, "iconNetJoin", R.string.net_join, R.string.net_join_desc));
            adapter.add(new NewGameMenuItem(this, 104, "iconTutorial", R.string.tutorial, R.string.tutorial_desc));
            ListView list = (ListView)findViewById(R.id.gameTypeList);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new GameItemClickListener(this, list));
            // Created only after the list is set up, so a failure earlier in onCreate leaves it
            // unset.
            handler = new Handler();
            GameApp.getTracker(this).trackPageView("/NewGameMenu");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            AlertDialog.Builder dialog = GameApp.createAlertBuilder(this, ErrorText.describe(e, this));
            dialog.setPositiveButton(android.R.string.ok, new DialogDismissFinishListener(this));
            dialog.show();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /** Acts on a chosen menu item.
     */
    final void onModeSelected(int menuId)
    {
        // The label defaults to the numeric id, so an unknown id is still tracked, under its
        // number.
        String label = Integer.toString(menuId);
        switch(menuId)
        {
        case 100:
            startLocalGame(1);
            label = "local1";
            break;
        case 101:
            startLocalGame(2);
            label = "local2";
            break;
        case 102:
            // When ensureName shows the name dialog, this returns before anything starts, and
            // nothing is tracked for this call.
            if(!ensureName(menuId))
                return;
            {
                Intent launcher = new Intent(this, GameActivity.class);
                // An invite passes an empty game id; the public mode passes the fixed id
                // public_game, and joining passes the typed id.
                launcher.putExtra("GameActivity.Net.Game.ID", "");
                startActivity(launcher);
                finish();
            }
            label = "netInvite";
            break;
        case 103:
            {
                // Join dialog: the game id is confirmed by the Join button or by the keyboard
                // editor action, and each listener receives the text field.
                LinearLayout view = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.join_game_dialog, null);
                EditText gameId = (EditText)view.findViewById(R.id.textInput);
                gameId.setOnEditorActionListener(new JoinEditorActionListener(this, gameId));
                new AlertDialog.Builder(this)
                .setTitle(R.string.join_game_title)
                .setIcon(R.drawable.ic_join)
                .setView(view)
                .setPositiveButton(R.string.join, new JoinConfirmListener(this, gameId))
                .setNegativeButton(android.R.string.cancel, new DialogCancelListener(this, gameId))
                .show();
                // The focus request is posted, so it runs on the handler after show() has
                // returned.
                handler.post(new FocusTextRunnable(this, gameId));
                label = "netJoin";
            }
            break;
        case 104:
            startActivity(new Intent(this, TutorialActivity.class));
            finish();
            label = "tutorial";
            break;
        case 105:
            if(!ensureName(menuId))
                return;
            {
                Intent launcher = new Intent(this, GameActivity.class);
                launcher.putExtra("GameActivity.Net.Game.ID", "public_game");
                startActivity(launcher);
                finish();
            }
            label = "netPublic";
            break;
        default:
            break;
        }
        GameApp.getTracker(this).trackEvent("Menu", "Start Game", label, 0);
    }

    /**
     * Starts GameActivity with the local player count (1 or 2 from onModeSelected), then finishes
     * this menu so it is not left on the back stack.
     */
    final void startLocalGame(int playerCount)
    {
        Intent launcher = new Intent(this, GameActivity.class);
        launcher.putExtra("GameActivity.Local.Player.Count", playerCount);
        startActivity(launcher);
        finish();
    }

    /** Joins the network game with the given id, ignoring blank ids.
     */
    final void onTextEntered(String gameId)
    {
        // Surrounding spaces are trimmed, so an empty or all-space id starts nothing and leaves
        // this menu open.
        String id = gameId.trim();
        if(id.length() != 0)
        {
            Intent launcher = new Intent(this, GameActivity.class);
            launcher.putExtra("GameActivity.Net.Game.ID", id);
            startActivity(launcher);
            finish();
        }
    }

    /**
     * Returns true when the caller may go on: the name dialog was already shown in this activity,
     * or the name.asked preference is set. Otherwise it shows the name dialog, filled with the
     * saved player name, and returns false. Setting nameShown before the dialog makes any later
     * call return true, even if the preference is never written.
     */
    final boolean ensureName(int menuId)
    {
        PlayerSettings settings;
        settings = GameApp.getSettingsOf(this);
        if(nameShown || settings.preferences.getBoolean("name.asked", false))
            return true; // act on the menu item
        nameShown = true;
        LinearLayout view = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.player_name_dialog, null);
        EditText name = (EditText)view.findViewById(R.id.textInput);
        name.setText(settings.playerName);
        name.setOnEditorActionListener(new EditorActionListener(this, name, settings, menuId));
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
        .setTitle(R.string.enter_name_title)
        .setView(view)
        .setPositiveButton(R.string.name_confirm, new DialogConfirmListener(this, name, settings, menuId))
        .setNegativeButton(android.R.string.cancel,
                new NewGameConfirmListener(this, name, menuId));
        dialog.show();
        handler.post(new FocusTextRunnable(this, name));
        return false; // don't act on the menu item
    }

    /** Shows or hides the soft keyboard for the given view.
     */
    final void setKeyboardVisible(View view, boolean show)
    {
        // getSystemService may return null, and then the call does nothing. Hiding needs the
        // view's window token rather than the view itself.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null)
        {
            if(show)
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            else
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
