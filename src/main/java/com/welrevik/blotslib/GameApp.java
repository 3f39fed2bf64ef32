/*
 * Holds per-application state: player settings, the skin repository, the current skin and an
 * analytics tracker. The static helpers reach it by casting the application context to GameHost,
 * so every one of them requires the application object to implement that interface. The
 * constructor installs the move rules, loads the settings and opens the skin store, then loads the
 * skin named in the settings, falling back to "default". At class load, a static block derives
 * round keys, which then decode two string constants.
 */
package com.welrevik.blotslib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.welrevik.blots.lib.MoveRules;
import com.welrevik.blotsgame.R;
import com.welrevik.resources.AssetLoader;
import com.welrevik.resources.ResourceLoader;
import com.welrevik.resources.StringDecoder;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public final class GameApp {
    private static final int[] cipherKey = { 0, 0 };
    public static final int[] roundKeys;

    private static final int[] encodedFirstKey = { 1078206128, -1440885607, 261222, 1911391762 };
    private static final int[] encodedSecondKey = { -1673351827, 1701350160, 263558309, 1361093801 };

    static {
        // Each of the seven rounds rotates the two-word pair left by 9 bits as one 64-bit value,
        // moving the top 9 bits of each word into the low bits of the other. The upper word XORed
        // with 0x9E3779B9 becomes that round's key.
        roundKeys = new int[7];
        for (int i = 0; i < 7; i++) {
            final int r1 = (cipherKey[0] << 9) | ((cipherKey[1] >> 23) & 0x1FF);
            final int r2 = (cipherKey[1] << 9) | ((cipherKey[0] >> 23) & 0x1FF);
            cipherKey[0] = r1;
            cipherKey[1] = r2;
            roundKeys[i] = cipherKey[0] ^ 0x9E3779B9;
        }
    }

    /**
     * Static initializers run in textual order, so the roundKeys block above must stay ahead of
     * these two decodes.
     */
    public static final String ownerKey = StringDecoder.decode(
            encodedFirstKey, roundKeys);
    private static String trackerCode = StringDecoder.decode(
            encodedSecondKey, roundKeys);


    /** own fields */

    private PlayerSettings settings;
    private SkinRepository skinStore;
    private ResourceLoader skin;
    private GoogleAnalyticsTracker tracker;

    /** public methods */

    public GameApp(Context context, final AssetManager assets) {
        // Installs GameLibrary as the shared MoveRules instance before the settings and skins are
        // set up.
        MoveRules.instance = new GameLibrary();
        settings = new PlayerSettings(context);
        skinStore = new SkinRepository(assets,
                new File(Environment.getExternalStorageDirectory(), "blots"),
                "skins");
        loadSkin(context);
    }

    public final PlayerSettings getSettings() { return settings; }

    /**
     * Creates the tracker lazily. Exceptions are swallowed, so the caller can receive null; if
     * getPackageInfo throws, tracker stays null and a later call tries again.
     */
    private GoogleAnalyticsTracker initTracker(final PackageManager packageMgr, final String appName, final Context context) {
        if (tracker == null) {
            try {
                final PackageInfo info = packageMgr.getPackageInfo(appName, 0);
                tracker = GoogleAnalyticsTracker.getInstance();
                tracker.start(trackerCode, context);
                tracker.setProductVersion(info.packageName, info.versionName);
                tracker.trackEvent("Application", "Started", "Version" + info.versionName, 0);
            } catch (Exception e) { /* ignore */ }
        }
        return tracker;
    }

    public final SkinRepository getSkinStore() { return skinStore; }

    /**
     * settings.skinName keeps the name as given, while the stored preference is trimmed. A null
     * name removes the key, so the next loadPreferences falls back to its default. Returns whether
     * a skin was loaded.
     */
    public final boolean selectSkin(String name, final Context context) {
        if (tracker != null) tracker.trackEvent("Menu", "Select skin", name != null ? name : "default", 0);
        settings.skinName = name;
        final SharedPreferences.Editor edit = settings.preferences.edit();
        if (name != null) {
            edit.putString("skin_name", name.trim());
        } else {
            edit.remove("skin_name");
        }
        edit.commit();
        return loadSkin(context);
    }

    /**
     * Tries the named skin first. If that fails and no skin is loaded yet, it shows a toast and
     * tries "default". If a skin is already loaded, the current one is kept. Returns true only
     * when a new loader was installed.
     */
    private boolean loadSkin(final Context context) {
        ResourceLoader skin = null;
        final String name = settings.skinName;
        if ((name != null) && !name.equals("")) {
            skin = loadSkinByName(name, context);
        }
        boolean result = false;
        if (skin == null && this.skin == null) {
            // try to load default resources
            Toast.makeText(context, com.welrevik.blotsgame.R.string.skin_load_failed, Toast.LENGTH_SHORT).show();
            skin = loadSkinByName("default", context);
        }
        if (skin != null) {
            this.skin = skin;
            result = true;
        }
        return result;
    }

    /**
     * Returns null when the store cannot open the skin, and shows a toast that names the missing
     * skin.
     */
    private ResourceLoader loadSkinByName(final String skinName, final Context context) {
        final ResourceLoader loader = skinStore.openSkin(skinName, context.getResources());
        if (loader == null) {
            Toast.makeText(context, context.getString(com.welrevik.blotsgame.R.string.skin_not_found, skinName),
                          Toast.LENGTH_SHORT).show();
        }
        return loader;
    }


    /** static tools */

    public static GameApp get(final Context context) {
        // Throws ClassCastException if the application object is not a GameHost.
        return ((GameHost) context.getApplicationContext()).getGameApp();
    }

    public static final void attachActivity(final Activity activity) {
        ((GameHost) activity.getApplicationContext()).initActivity(activity);
    }

    public static final void detachActivity(final Activity activity) {
        activity.getApplicationContext();
    }

    public static PlayerSettings getSettingsOf(final Context context) {
        return GameApp.get(context).settings;
    }
    public static AssetLoader getSkinManager(final Context context) {
        return GameApp.get(context).skin.getSource();
    }
    public static ResourceLoader getSkin(final Context context) {
        return GameApp.get(context).skin;
    }
    /**
     * The tracker is created on the first call through initTracker and reused afterwards.
     */
    public static GoogleAnalyticsTracker getTracker(final Context context) {
        final GameHost host = (GameHost) context.getApplicationContext();
        return host.getGameApp().initTracker(host.getPackageManager(), host.getAppName(), context);
    }
    /**
     * Clearing the field lets a later getTracker build a fresh tracker.
     */
    public static void stopTracker(final Context context) {
        final GameApp gameApp = GameApp.get(context);
        if (gameApp.tracker != null) {
            gameApp.tracker.b();
            gameApp.tracker.d();
            gameApp.tracker = null;
        }
    }
    /**
     * File streams are delegated to the host and named by key.
     */
    public static FileOutputStream openOutput(final Context context, final String key)
            throws FileNotFoundException {
        return ((GameHost) context.getApplicationContext()).openOutput(key);
    }
    public static FileInputStream openInput(final Context context, final String key)
            throws FileNotFoundException {
        return ((GameHost) context.getApplicationContext()).openInput(key);
    }
    public static void removeFile(final Context context, final String key) {
        ((GameHost) context.getApplicationContext()).clearFile(key);
    }
    public static void lockOrientation(final Activity activity) {
        // SCREEN_ORIENTATION_SENSOR_PORTRAIT exists from API 9, so older versions keep their
        // orientation unchanged.
        if (Build.VERSION.SDK_INT >= 9) {
            activity.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }
    /** text tools */

    public static int getAppNameRes(final Context context) {
        context.getApplicationContext();
        return R.string.app_name;
    }

    public static String getAppName(final Context context) {
        final GameHost host = (GameHost) context.getApplicationContext();
        return host.getAppName();
    }

    /**
     * Returns a builder preset with an alert icon, the app name as title and the message; the
     * caller adds buttons and shows it.
     */
    public static AlertDialog.Builder createAlertBuilder(final Context context, final CharSequence message) {
        return new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(GameApp.getAppNameRes(context))
                .setMessage(message);
    }
}
