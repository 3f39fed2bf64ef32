/*
 * Main menu screen. On creation it loads the saved game if there is no current one. It then builds
 * the menu, unless no skin name is set; in that case the skin selector runs first and the menu is
 * built once the selector returns OK and a skin is loaded. buildMenu inflates the skinned layout,
 * scales the how-to-play page to the screen size and wires the Resume, New and Settings buttons to
 * their listeners. A new game first passes a rate check, which may show a rating prompt instead of
 * the new game menu.
 */
package com.welrevik.blotslib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.welrevik.blots.lib.GameBase;
import com.welrevik.resources.ErrorText;
import com.welrevik.resources.MarketLinkListener;
import com.welrevik.resources.ResourceLoader;

/** Main menu.
 */
public class MenuActivity extends Activity
{

    /**
     * Compared by reference with the current skin in onResume to decide whether the menu must be
     * rebuilt.
     */
    private ResourceLoader skinHelper;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        GameApp.lockOrientation(this);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // buildMenu enables Resume only when this lookup finds a game, so a saved game is loaded
        // here when there is no current one.
        GameBase game = GameStarter.findGameById(null);
        if(game == null)
            GameStarter.loadSavedGame(this);

        String skinName = GameApp.getSettingsOf(this).skinName;
        // A null or empty skin name sends the user to the selector with request code 123, and the
        // menu is built later in onActivityResult rather than here.
        if(skinName == null || skinName.equals(""))
        {
            Intent selector = new Intent(this.getBaseContext(), SkinSelectorActivity.class);
            startActivityForResult(selector, 123);
        }
        else
        {
            buildMenu();
            GameApp.getTracker(this).trackPageView("/MainMenu");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request code 123, the skin selector, is handled here. A cancelled selection, or one
        // that leaves no skin loaded, finishes the activity, because buildMenu needs a skin to
        // draw the menu.
        if(requestCode != 123)
            super.onActivityResult(requestCode, resultCode, data);
        else
        {
            if(resultCode != RESULT_OK || GameApp.getSkin(this) == null)
                finish();
            else
                buildMenu();
        }
    }

    private void buildMenu()
    {
        try
        {
            ResourceLoader skin = GameApp.getSkin(this);

            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.main_menu, null);
            // Falls back to the shared default background when the skin has no main menu
            // background.
            if(!skin.showDrawable(view, "backMainMenu"))
                skin.showDrawable(view, "backDefault");
            setContentView(view);
            GameApp.attachActivity(this);

            WebView text = (WebView)findViewById(R.id.howToPlay);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Pixels divided by density give dp. For example, 1600x2560 px at density 2.0 is
            // 800x1280 dp, which passes the first test and gets 200% scale. 1080x1920 px at
            // density 2.0 is 540x960 dp, which gets 150% only at default density or below, so it
            // keeps the default scale here.
            float width = metrics.widthPixels / metrics.density; // density-independent width
            float height = metrics.heightPixels / metrics.density; // density-independent height
            if(width >= 720 && height >= 960) {
                text.setInitialScale(200);
            }
            else if(width >= 480 && height >= 640 && metrics.densityDpi <= DisplayMetrics.DENSITY_DEFAULT)
                text.setInitialScale(150);
            // A transparent page background lets the skin background show behind the how-to-play
            // text.
            text.setBackgroundColor(Color.TRANSPARENT);
            // The file name is first localized by the skin manager, then resolved to a URI, and
            // the page is loaded from that URI's string form.
            String uri = GameApp.getSkinManager(this).localizedPath("howtoplay.html");
            String htmlTxt = GameApp.getSkinManager(this).getUri(uri).toString();
            text.loadUrl(htmlTxt);
            skin.showDrawable(findViewById(R.id.imgLogo), "imgLogo");
            View resumeButton = findViewById(R.id.btnResume);
            // applyButton returns the view to use, so each click listener is set on its result.
            skin.applyButton(resumeButton, "btnResume", "textMenuButton").setOnClickListener(new MenuResumeListener(this));
            resumeButton.setEnabled(GameStarter.findGameById(null) != null);
            View newButton = findViewById(R.id.btnNew);
            newButton = skin.applyButton(newButton, "btnNew", "textMenuButton");
            newButton.setOnClickListener(new MenuClickListener(this));
            View settingsButton = findViewById(R.id.btnSettings);
            settingsButton = skin.applyButton(settingsButton, "btnSettings", "textMenuButton");
            settingsButton.setOnClickListener(new MenuSettingsListener(this));
        }
        catch(Exception e)
        {
            // Any failure while building the menu shows its error text in a dialog whose OK button
            // is handled by MenuExitListener.
            e.printStackTrace();
            AlertDialog.Builder dialog = GameApp.createAlertBuilder(this, ErrorText.describe(e, this));
            dialog.setPositiveButton(android.R.string.ok, new MenuExitListener(this));
            dialog.show();
        }
    }

    /** Asks the user to rate the app once enough games were played;
     * otherwise opens the new game menu.
     */
    final void onNewGame()
    {
        // Once the rate.clicked flag is set, the rate checks are skipped for good. Otherwise at
        // least 5 started games are needed, and then either 5 or more wins, or wins above three
        // quarters of started games, prompt. For example, 8 started and 7 won gives 7 > 8*3/4 = 6,
        // so the prompt shows. With 8 started and 4 won, the loss check decides instead.
        PlayerSettings settings = GameApp.getSettingsOf(this);
        if(!settings.preferences.getBoolean("rate.clicked", false))
        {
            int played = settings.getRateStarted();
            if(played >= 5)
            {
                int won = settings.getRateWon();
                if(won >= 5 || won > played * 3 / 4)
                {
                    promptRate();
                    return;
                }
                // This is reached only with fewer than 5 wins, so it needs at least 12 losses.
                if(settings.getRateLost() + won > 15)
                {
                    promptRate();
                    return;
                }
            }
        }
        // Reached when no rate prompt was shown.
        startNewGame();
    }

    /** Start a new game.
     */
    final void startNewGame()
    {
        Intent launcher = new Intent(this, NewGameMenuActivity.class);
        startActivity(launcher);
    }

    /** Ask the user to rate the app.
     */
    final void promptRate()
    {
        // The flag is committed before the dialog shows, so the prompt appears at most once,
        // whether the user rates, postpones or cancels.
        SharedPreferences.Editor editor = GameApp.getSettingsOf(this).preferences.edit();
        editor.putBoolean("rate.clicked", true);
        editor.commit();
        new AlertDialog.Builder(this)
        .setIcon(R.drawable.app_icon)
        .setTitle(GameApp.getAppNameRes(this))
        .setMessage(R.string.rate_message)
        .setCancelable(true)
        .setPositiveButton(R.string.rate_now,
                new MarketLinkListener(
                        this, GameApp.getAppName(this)))
        .setNegativeButton(R.string.rate_later,
                new MenuConfirmListener(this))
                .show();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Destroying the menu also clears the current game.
        GameStarter.clearCurrentGame();
        GameApp.stopTracker(this);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The check is by reference, so any other skin object triggers a rebuild, not only a skin
        // with another name.
        if(skinHelper != GameApp.getSkin(this))
            buildMenu();
    }

}
