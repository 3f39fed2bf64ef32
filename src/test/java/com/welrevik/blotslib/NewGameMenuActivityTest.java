/*
 * Drives the new-game menu under Robolectric and checks which screen each of its six rows starts,
 * and with which extras. choose builds a fresh menu, clears recorded dialogs and clicks one row.
 * started takes the next recorded intent and checks that the menu is finishing. input and press
 * act on the most recent alert dialog. Rows 2 and 3 open a name dialog until the "name.asked"
 * preference is true, and row 4 always asks for a join code.
 */
package com.welrevik.blotslib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NewGameMenuActivityTest {

    /** Opens the menu and clicks the row at the given position. */
    private static NewGameMenuActivity choose(int position) {
        NewGameMenuActivity menu = Robolectric.setupActivity(NewGameMenuActivity.class);
        // Clearing the recorded dialogs here means getLatestAlertDialog returns only a dialog this
        // click opened, or null when the click opened none.
        ShadowAlertDialog.reset();
        ListView list = menu.findViewById(R.id.gameTypeList);
        // No row view is passed; the position doubles as the item id.
        list.performItemClick(null, position, position);
        return menu;
    }

    private static Intent started(NewGameMenuActivity menu, Class<?> screen) {
        // Each call takes the next recorded start, so repeated choose calls never see an earlier
        // row's intent.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertTrue(menu.isFinishing());
        return intent;
    }

    private static EditText input() {
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textInput);
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs what the click posted, such as the dismissal and the activity start, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowsShowSkinAndStartLocalGamesAndTutorial() {
        NewGameMenuActivity menu = Robolectric.setupActivity(NewGameMenuActivity.class);
        ListView list = menu.findViewById(R.id.gameTypeList);
        assertEquals(6, list.getCount());
        // The looper must idle first so the list lays out its rows; otherwise getChildAt has
        // nothing to return.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(3);
        assertEquals("Invite a friend", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
        assertNotNull(((ImageView) row.findViewById(R.id.continueIcon)).getDrawable());
        assertNotNull(row.getBackground());

        // Rows 0 and 1 pass player counts 1 and 2; the default of 0 makes a missing extra fail.
        assertEquals(1, started(choose(0), GameActivity.class).getIntExtra("GameActivity.Local.Player.Count", 0));
        assertEquals(2, started(choose(1), GameActivity.class).getIntExtra("GameActivity.Local.Player.Count", 0));
        started(choose(5), TutorialActivity.class);
    }

    @Test
    public void networkGamesAskTheNameUntilSaved() {
        PlayerSettings settings = GameApp.getSettingsOf(org.robolectric.RuntimeEnvironment.getApplication());
        // Cancel goes on without saving
        NewGameMenuActivity menu = choose(2);
        // Row 2 shows the dialog first, so nothing is started until a button is pressed.
        assertNull(shadowOf(menu).getNextStartedActivity());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("public_game", started(menu, GameActivity.class).getStringExtra("GameActivity.Net.Game.ID"));
        // Cancel still starts the lobby game but leaves name.asked false, so the dialog returns
        // next time.
        assertFalse(settings.preferences.getBoolean("name.asked", false));

        // the keyboard's Done saves the name
        menu = choose(3);
        input().setText(" Ann ");
        input().onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Row 3 passes an empty game id, and the saved name is trimmed from " Ann " to "Ann".
        assertEquals("", started(menu, GameActivity.class).getStringExtra("GameActivity.Net.Game.ID"));
        assertEquals("Ann", settings.preferences.getString("player_name", null));
        assertTrue(settings.preferences.getBoolean("name.asked", false));

        // OK saves it too; once asked, no dialog
        settings.preferences.edit().putBoolean("name.asked", false).commit();
        menu = choose(2);
        input().setText("Bob");
        press(DialogInterface.BUTTON_POSITIVE);
        started(menu, GameActivity.class);
        // OK updates the in-memory playerName as well as the preferences.
        assertEquals("Bob", settings.playerName);
        menu = choose(3);
        // With name.asked now true, row 3 opens no dialog and starts the game directly.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        started(menu, GameActivity.class);
    }

    @Test
    public void joinPassesTheCodeAndIgnoresABlankOne() {
        NewGameMenuActivity menu = choose(4);
        input().setText("   ");
        press(DialogInterface.BUTTON_POSITIVE);
        // "   " trims to nothing, so no game starts and the menu stays open.
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertFalse(menu.isFinishing());

        menu = choose(4);
        input().setText(" g42 ");
        // The keyboard's Go submits like OK, and " g42 " is passed trimmed as "g42".
        input().onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("g42", started(menu, GameActivity.class).getStringExtra("GameActivity.Net.Game.ID"));
    }
}
