/*
 * Plays sound effects for game events through one SoundPool, loading the capture, move, wrong and
 * change sounds named by the current skin at construction. A sound plays only while the sound
 * setting is on and the player has been resumed. It starts disabled; resume enables it, and pause
 * disables it and pauses active streams.
 */
package com.welrevik.blotslib;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.welrevik.blots.lib.MoveType;
import com.welrevik.resources.AssetLoader;
import com.welrevik.resources.ResourceLoader;

public final class SoundPlayer {
	private PlayerSettings gameSettings;

	private SoundPool soundPool;

	private boolean enabled;

	private int captureSoundId;
	private int moveSoundId;
	private int defaultSoundId;
	private int wrongSoundId;
	private int changeSoundId;

	public SoundPlayer(Activity activity) {
		gameSettings = GameApp.getSettingsOf(activity);

		AssetLoader skinManager = GameApp.getSkinManager(activity);
		ResourceLoader skin = GameApp.getSkin(activity);

		// At most 4 sounds play at once, on the music stream, which the activity's volume keys
		// also control.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		captureSoundId = skinManager.loadSound(soundPool,
				skin.getSrc("snd_capture"));

		moveSoundId = skinManager.loadSound(soundPool, skin.getSrc("snd_move"));

		wrongSoundId = skinManager.loadSound(soundPool, skin.getSrc("snd_wrong"));

		defaultSoundId = moveSoundId;

		changeSoundId = skinManager.loadSound(soundPool,
				skin.getSrc("snd_change"));

		enabled = false;

		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	public final void playEvent(MoveType evt) {
		if (gameSettings.soundEnabled) {
			// Move types without a case keep -1, which playSound ignores, so they stay silent.
			int soundIndex = -1;

			switch (evt) {
			case CLAIM:
				soundIndex = moveSoundId;
				break;
			case CAPTURE:
				soundIndex = captureSoundId;
				break;
			case UNDO:
				soundIndex = defaultSoundId;
				break;
			case WRONG:
				soundIndex = wrongSoundId;
				break;
			}

			playSound(soundIndex);
		}
	}

	public final void playChangeSound() {
		if (gameSettings.soundEnabled)
			playSound(changeSoundId);
	}

	private void playSound(int soundIndex) {
		if (enabled && soundIndex >= 0 && soundPool != null)
			soundPool.play(soundIndex, 1.0f, 1.0f, 1, 0, 1.0f);
	}

	public final void release() {
		if (soundPool != null) {
			soundPool.unload(captureSoundId);
			soundPool.unload(moveSoundId);
			soundPool.unload(wrongSoundId);
			soundPool.release();
			soundPool = null;
		}
	}

	public final void pause() {
		enabled = false;
		// autoPause exists only from API level 8, so on older devices pause just blocks new
		// sounds.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && soundPool != null)
			soundPool.autoPause();
	}

	public final void resume() {
		enabled = true;
	}
}
