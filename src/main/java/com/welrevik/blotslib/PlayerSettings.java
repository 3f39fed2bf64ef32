/*
 * Reads player preferences from the default SharedPreferences into public fields and writes
 * individual changes back with commit. The constructor applies the XML defaults, reads three
 * strings from resources, then calls loadPreferences. Numeric options are stored as strings and
 * parsed through readInt with a fallback, and the field size then sets the cell count and the
 * turns per player. A random phone id is created once and persisted.
 */
package com.welrevik.blotslib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

public final class PlayerSettings {

    private int fieldSize;

    public int aiLevel;
    public int firstTurn;
    public boolean soundEnabled;
    private boolean vibrationEnabled;
    public boolean animationEnabled;
    public String playerName;
    public String skinName;
    public String phoneId;
    public String secondPlayerName;
    public String phonePlayerName;
    public String subtitleText;

    public final SharedPreferences preferences;
    private static final String DEFAULT_SKIN = "";

    /** public methods */

    public PlayerSettings(final Context context) {
        // With readAgain false, the XML defaults are applied only once and do not overwrite values
        // already stored.
        PreferenceManager.setDefaultValues(context, R.xml.preferences,
                false);
        preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        this.secondPlayerName = context.getResources().getString(R.string.title_text);
        this.phonePlayerName = context.getResources().getString(R.string.default_text);
        this.subtitleText = context.getResources().getString(R.string.subtitle_text);
        loadPreferences();
    }

    public final void loadPreferences() {
        playerName = preferences.getString("player_name", "No name");
        firstTurn = readInt("first_turn", 3);
        fieldSize = readInt("field_size", 1);
        aiLevel = readInt("ai_level", 2);
        soundEnabled = preferences.getBoolean("sound", false);
        vibrationEnabled = preferences.getBoolean("vibration", true);
        animationEnabled = preferences.getBoolean("animation", true);
        skinName = preferences.getString("skin_name", DEFAULT_SKIN);
        // On first run only, a random UUID with a "bw:" prefix is committed, so every later load
        // returns the same id.
        if (!preferences.contains("phoneID")) {
            final String value = "bw:"
                    + UUID.randomUUID().toString();
            final SharedPreferences.Editor edit = preferences.edit();
            edit.putString("phoneID", value);
            edit.commit();
        }
        phoneId = preferences.getString("phoneID", "");
        soundEnabled = preferences.getBoolean("sound", false);
    }

    /**
     * Parses a value stored as a string. Any exception, such as a non-numeric string like "abc" or
     * a value stored under another type, returns the default.
     */
    private int readInt(final String key, final int defaultValue) {
        int result = defaultValue;
        try {
            final String value = preferences.getString(key,
                    Integer.toString(defaultValue));
            result = Integer.parseInt(value);
        } catch (Exception e) { /* ignore */ }
        return result;
    }

    /**
     * The value is chosen from the fieldSize preference, whose stored default is 1.
     */
    public final int getCountTotal() {
        // A field size of 1, 2 or 3 gives 300, 550 or 950 cells. Any other value gives 500.
        switch (fieldSize) {
        case 1: return 300;
        case 2: return 550;
        case 3: return 950;
        }
        return 500;
    }
    /**
     * Size 1 gives 5 turns and size 3 gives 9. Any other value, including 2, gives 7.
     */
    public final int getTurnsPerPlayer() {
        switch (fieldSize) {
        case 1: return 5;
        case 3: return 9;
        }
        return 7;
    }

    /** Gets the rate count of started games */
    public final int getRateStarted() { return preferences.getInt("rate.started", 0); }

    /** Gets the rate won games */
    public final int getRateWon() { return preferences.getInt("rate.won", 0); }

    /** Gets the rate lost games */
    public final int getRateLost() { return preferences.getInt("rate.lose", 0); }

    /** Adds one started game to the rate history */
    public final void incrementRateStarted() {
        // Reads the current count and stores it plus one, so 4 becomes 5.
        int value = getRateStarted();
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("rate.started", value + 1);
        editor.commit();
    }

    /** Changes the custom player name */
    public final void setPlayerName(final String playerName) {
        // The name is trimmed before it is stored, and name.asked is also set to true in the same
        // commit.
        this.playerName = playerName.trim();
        final SharedPreferences.Editor edit = preferences.edit();
        edit.putString("player_name", this.playerName);
        edit.putBoolean("name.asked", true);
        edit.commit();
    }
}
