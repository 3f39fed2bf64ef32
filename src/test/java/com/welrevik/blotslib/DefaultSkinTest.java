/*
 * Loads the default skin and asserts that each listed key resolves. The keys cover skin title and
 * thumbnail, help page, drawables, four-state buttons, text styles, sounds, and the animations and
 * line colour in game_images.xml. Each assertion passes its key as the message, so a missing one
 * is reported by name.
 */
package com.welrevik.blotslib;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.widget.TextView;

import com.welrevik.resources.AnimBmpLoader;
import com.welrevik.resources.AssetLoader;
import com.welrevik.resources.ResourceLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefaultSkinTest {
	@Test
	public void everyKeyTheCodeAsksForResolves() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ResourceLoader skin = GameApp.getSkin(app);
		AssetLoader files = skin.getSource();
		SkinInfo info = new SkinInfo(GameApp.get(app).getSkinStore(), "default", files);
		assertNotNull(info.getTitle());
		assertNotNull(info.getThumbnail());
		// No assertion is made here. The test fails only if getUri throws for the localized help
		// path.
		files.getUri(files.localizedPath("howtoplay.html"));

		for (String key : ("backDefault backMainMenu backNewGame backGameView backGameOver backListItem backToast"
				+ " backStatus imgLogo imgWinner continue icon1P icon2P iconNetNew iconNetJoin iconTutorial").split(" "))
			assertNotNull(key, skin.getDrawable(key));
		for (String key : "btnResume btnNew btnSettings btnPlayAgain btnViewField btnGiveUp".split(" "))
			assertEquals(key, 4, ((StateListDrawable) skin.getDrawable(key)).getStateCount());
		for (String key : "textMenuButton textListItem textToast textWinner tutorialMessage tutorialContinue".split(" "))
			assertTrue(key, skin.applyTextAttributes(new TextView(app), key));
		SoundPool pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		for (String key : "snd_move snd_capture snd_wrong snd_change".split(" "))
			assertNotEquals(key, -1, files.loadSound(pool, skin.getSrc(key)));

		AnimBmpLoader images = new AnimBmpLoader(files, true);
		assertTrue(images.loadXml("game_images.xml"));
		for (String key : ("background recent_moves mark_available mark_touch_available mark_touch_unavailable"
				+ " mark_undo p1_t1 p1_t2 p1_t3 p2_t1 p2_t2 p2_t3").split(" "))
			assertNotNull(key, images.getAnimation(key));
		// A colour of 0 counts as missing.
		assertNotEquals(0, images.getColor("line_color"));
	}
}
