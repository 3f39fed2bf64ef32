/*
 * Exercises the main menu and the screens it opens. On first start a skin is chosen from assets
 * and external storage, and a broken skin brings an error dialog. Resume is enabled only with a
 * current game. The rate prompt appears after enough games and then never again. Settings show
 * summaries and apply them on leave. menu() stores the default skin name first so the menu opens
 * directly instead of sending the user to the selector.
 */
package com.welrevik.blotslib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.TextView;

import com.welrevik.blots.lib.GameBase;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void write(File file, String text) throws Exception {
        // Parent folders are created first so a skin file can be written at any depth.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    private static File diskSkins() {
        // External storage is marked mounted before the folder on it is named. The tests place
        // disk skins under blots/skins.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return new File(Environment.getExternalStorageDirectory(), "blots/skins");
    }

    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Returns null when the activity started nothing.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private MenuActivity menu() {
        PlayerSettings settings = GameApp.getSettingsOf(app);
        settings.preferences.edit().putString("skin_name", "default").commit();
        settings.loadPreferences();
        return Robolectric.setupActivity(MenuActivity.class);
    }

    @Test
    public void firstStartChoosesSkinFromAssetsAndDisk() throws Exception {
        // a disk skin with a localized title, and a disk folder named like a listed skin
        File skins = diskSkins();
        write(new File(skins, "wood/assets.xml"), "<ResourceArray title=\"Plain wood\"/>");
        // A title file for the current language overrides the title attribute, and its spaces and
        // newline are trimmed, so " Wood \n" shows as "Wood" and not "Plain wood".
        write(new File(skins, "wood/title-" + Locale.getDefault().getLanguage() + ".txt"), " Wood \n");
        write(new File(skins, "wood/howtoplay.html"), "<p>Wood</p>");
        // This empty disk folder shares its name with the asset skin. The gallery still holds only
        // two entries, so it adds no second Default.
        new File(skins, "default").mkdirs();

        MenuActivity left = Robolectric.setupActivity(MenuActivity.class);
        IntentForResult request = shadowOf(left).getNextStartedActivityForResult();
        assertEquals(SkinSelectorActivity.class.getName(), request.intent.getComponent().getClassName());
        // Cancelling the selector on first start finishes the menu.
        shadowOf(left).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(left.isFinishing());

        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        request = shadowOf(menu).getNextStartedActivityForResult();
        SkinSelectorActivity selector = Robolectric.setupActivity(SkinSelectorActivity.class);
        Gallery gallery = selector.findViewById(R.id.skinGallery);
        // The two entries are Default from assets and wood from disk.
        assertEquals(2, gallery.getCount());
        assertEquals("Default", ((SkinInfo) gallery.getItemAtPosition(0)).getTitle());
        assertEquals("Wood", ((SkinInfo) gallery.getItemAtPosition(1)).getTitle());
        gallery.setSelection(1);
        selector.findViewById(R.id.btnOk).performClick();
        assertTrue(selector.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        // OK stores the chosen skin's folder name, not its title.
        assertEquals("wood", GameApp.getSettingsOf(menu).preferences.getString("skin_name", null));
        shadowOf(menu).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertFalse(menu.isFinishing());
        WebView help = menu.findViewById(R.id.howToPlay);
        // The help page now loads from the chosen skin's disk folder.
        assertEquals(new File(skins, "wood/howtoplay.html").toURI().toString(), shadowOf(help).getLastLoadedUrl());

        // the chosen skin is marked; OK without a selection only warns
        selector = Robolectric.setupActivity(SkinSelectorActivity.class);
        gallery = selector.findViewById(R.id.skinGallery);
        TextView title = gallery.getAdapter().getView(1, null, gallery).findViewById(R.id.title);
        // The stored skin is shown with " (active)" after its title.
        assertEquals("Wood (active)", title.getText().toString());
        // With the store's list emptied, nothing can be selected. OK then only shows a toast and
        // keeps the selector open.
        GameApp.get(selector).getSkinStore().getSkins().clear();
        selector = Robolectric.setupActivity(SkinSelectorActivity.class);
        selector.findViewById(R.id.btnOk).performClick();
        assertEquals("No skin selected", ShadowToast.getTextOfLatestToast());
        assertFalse(selector.isFinishing());
    }

    @Test
    public void brokenSkinShowsErrorWhoseOkExits() throws Exception {
        write(new File(diskSkins(), "bare/assets.xml"), "<ResourceArray title=\"Bare\"/>");
        // "bare" has only assets.xml. selectSkin accepts it, but the menu built with it shows an
        // error whose OK finishes the menu.
        assertTrue(GameApp.get(app).selectSkin("bare", app));
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void menuShowsSkinAndResumesOnlyAnExistingGame() {
        GameStarter.clearCurrentGame();
        MenuActivity menu = menu();
        WebView help = menu.findViewById(R.id.howToPlay);
        // The default skin's help comes from the app's assets.
        assertEquals("file:///android_asset/skins/default/howtoplay.html", shadowOf(help).getLastLoadedUrl());
        assertTrue(menu.findViewById(R.id.btnNew).getBackground() instanceof StateListDrawable);
        assertFalse(menu.findViewById(R.id.btnResume).isEnabled());

        // Creating a local game makes it current, so a menu built afterwards enables resume.
        GameBase game = GameStarter.createLocalGame(GameApp.getSettingsOf(menu), 2);
        menu = menu();
        assertTrue(menu.findViewById(R.id.btnResume).isEnabled());
        menu.findViewById(R.id.btnResume).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        // Resume hands the game to GameActivity by id under this extra.
        assertEquals(game.getId(), intent.getStringExtra("GameActivity.Stored.Game.ID"));
        menu.findViewById(R.id.btnSettings).performClick();
        assertEquals(SettingsActivity.class.getName(), started(menu));
        // Cleared so the game does not carry into later tests.
        GameStarter.clearCurrentGame();
    }

    /** Clicks New with the given rate counters; true when the rate prompt showed. */
    private boolean prompts(MenuActivity menu, int started, int won, int lost) {
        // rate.clicked is reset each time so every call is judged on its counters alone.
        GameApp.getSettingsOf(menu).preferences.edit().putInt("rate.started", started)
                .putInt("rate.won", won).putInt("rate.lose", lost).putBoolean("rate.clicked", false).commit();
        // The reset keeps a dialog from an earlier call from counting as a new prompt.
        ShadowAlertDialog.reset();
        menu.findViewById(R.id.btnNew).performClick();
        String next = started(menu);
        // When the prompt shows, it replaces starting the new-game menu.
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            assertNull(next);
            return true;
        }
        assertEquals(NewGameMenuActivity.class.getName(), next);
        return false;
    }

    @Test
    public void newGameAsksOnceForRatingAfterEnoughGames() {
        MenuActivity menu = menu();
        // Here 4 games started gives no prompt, and neither do 6 started with 11 lost.
        assertFalse(prompts(menu, 4, 4, 0));
        assertFalse(prompts(menu, 6, 4, 11));
        // These three do prompt: 5 started and 4 won, 9 started and 5 won, and 20 started with 12
        // lost.
        assertTrue(prompts(menu, 5, 4, 0));
        assertTrue(prompts(menu, 9, 5, 0));
        assertTrue(prompts(menu, 20, 4, 12));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button opens this package's store page. The click is posted, so the looper
        // runs first.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + menu.getPackageName(), market.getDataString());
        // asked once: the next click opens the new-game menu
        menu.findViewById(R.id.btnNew).performClick();
        assertEquals(NewGameMenuActivity.class.getName(), started(menu));

        // With rate.clicked false again the prompt returns. Its negative button goes on to the
        // new-game menu.
        assertTrue(prompts(menu, 5, 4, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NewGameMenuActivity.class.getName(), started(menu));
    }

    @Test
    public void settingsShowSummariesAndApplyOnLeave() {
        PlayerSettings settings = GameApp.getSettingsOf(app);
        // 9 is stored for the level, and the summary reads "Not set".
        settings.preferences.edit().putString("ai_level", "9").commit();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity screen = controller.get();
        assertEquals("Not set", screen.findPreference("ai_level").getSummary());
        assertEquals("Small", screen.findPreference("field_size").getSummary());
        assertEquals("1.0", screen.findPreference("about_version").getSummary());

        ((ListPreference) screen.findPreference("field_size")).setValue("3");
        ((ListPreference) screen.findPreference("ai_level")).setValue("4");
        assertEquals("Large", screen.findPreference("field_size").getSummary());
        // The changed size does not apply yet: turns stay at 5 until the screen pauses, and then
        // Large gives 9 turns along with level 4.
        assertEquals(5, settings.getTurnsPerPlayer());
        controller.pause();
        assertEquals(9, settings.getTurnsPerPlayer());
        assertEquals(4, settings.aiLevel);

        Preference skin = screen.findPreference("screen_skin");
        // The skin preference opens the skin selector.
        skin.getOnPreferenceClickListener().onPreferenceClick(skin);
        assertEquals(SkinSelectorActivity.class.getName(), started(screen));
    }
}
