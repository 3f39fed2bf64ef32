/*
 * Robolectric checks of what the application sets up at start: error reporting, the rules engine,
 * a stored phone id and the default skin. The tests also check where the launcher's entry leads.
 * MenuActivity forwards to the skin selector until a skin name is stored. launch resolves the
 * launcher intent, confirms it names MenuActivity and runs that activity through its setup
 * lifecycle.
 */
package com.welrevik.blotsgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.welrevik.blots.lib.MoveRules;
import com.welrevik.blotslib.GameApp;
import com.welrevik.blotslib.GameLibrary;
import com.welrevik.blotslib.MenuActivity;
import com.welrevik.blotslib.PlayerSettings;
import com.welrevik.blotslib.SkinSelectorActivity;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void appStartsWithRulesSettingsAndDefaultSkin() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertNotNull(ACRA.getErrorReporter());
		// The shared MoveRules.instance is a GameLibrary once the app has started.
		assertTrue(MoveRules.instance instanceof GameLibrary);
		PlayerSettings settings = GameApp.getSettingsOf(app);
		assertTrue(settings.phoneId.startsWith("bw:"));
		// A second PlayerSettings over the same app reads the same id, so the id comes from
		// storage and is not made anew per object.
		assertEquals(settings.phoneId, new PlayerSettings(app).phoneId);
		assertNotNull(GameApp.getSkin(app).getDrawable("backDefault"));
	}

	@Test
	public void firstStartOpensTheSkinSelector() {
		Activity menu = launch();
		// With no skin stored, the menu starts the selector at once.
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(SkinSelectorActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void withASkinChosenTheMenuShows() {
		PlayerSettings settings = GameApp.getSettingsOf(RuntimeEnvironment.getApplication());
		settings.preferences.edit().putString("skin_name", "default").commit();
		// The commit alone is not enough. loadPreferences must run before the menu is built so the
		// settings see the skin name.
		settings.loadPreferences();
		Activity menu = launch();
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertTrue(menu.findViewById(R.id.btnNew).isShown());
	}

	private static Activity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(MenuActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
	}
}
