/*
 * Finds assets by name, resolving each under an optional base directory and preferring a copy in
 * the external directory when storage is mounted, else reading from the APK assets. Streams, URIs,
 * sound ids, bitmaps and drawables all go through resolvePath and then findExternalFile in that
 * order. Decoded bitmaps stay for the loader's life in a cache keyed by the unresolved name, and
 * single-image drawables in a second cache; state-list drawables are rebuilt on each request from
 * per-state bitmaps.
 */
package com.welrevik.resources;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.SoundPool;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Locale;

public final class AssetLoader {

	/**
	 * State specs for StateListDrawable, which picks the first entry matching the view's state, so
	 * buildDrawable adds them from most to least specific with noStates last as a catch-all.
	 */
	private static int[]						checkedFocusedState	= { android.R.attr.state_checked, android.R.attr.state_focused };
	private static int[]						checkedState		= { android.R.attr.state_checked };
	private HashMap<String, Drawable>			drawableCache		= new HashMap<String, Drawable>();
	private static int[]						enabledState		= { android.R.attr.state_enabled };
	private static int[]						focusedState		= { android.R.attr.state_focused };
	private static int[]						noStates			= new int[0];
	private static int[]						pressedState		= { android.R.attr.state_pressed };
	private String								basePath;
	private BitmapFactory.Options				bitmapOptions;
	private HashMap<String, PurgeableBitmap>	bitmapCache			= new HashMap<String, PurgeableBitmap>();
	private AssetManager						assets;
	private File								externalDir;

	public AssetLoader(AssetManager _assets, File _externalDir, String _basePath)
	{
		assets = _assets;
		externalDir = _externalDir;
		basePath = _basePath;
		// Options shared by every decode: no density scaling, no dithering, full 32-bit ARGB.
		bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inScaled = false;
		bitmapOptions.inDither = false;
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
	}

	/**
	 * Fills sizeHolder with the byte length where it can be known, the file length for external
	 * files or available() for asset streams; any failure on external storage falls back to
	 * assets, while a missing asset is logged and rethrown.
	 */
	public final InputStream open(String path, SizeHolder sizeHolder) throws IOException
	{
		String realPath = resolvePath(path);
		File externalFile = null;
		try {
			externalFile = findExternalFile(realPath);
			if (externalFile != null) {
				if (sizeHolder != null)
					sizeHolder.length = externalFile.length();
				return new FileInputStream(externalFile);
			}
		} catch (Exception ex) {
			Log.w("AssetLoader", "Failed to load \"" + (externalFile != null ? externalFile : path) + "\" from extenral storage: " + ex);
		}
		try {
			InputStream stream = assets.open(realPath);
			if (sizeHolder != null && (stream instanceof AssetManager.AssetInputStream))
				sizeHolder.length = ((AssetManager.AssetInputStream) stream).available();
			return stream;
		} catch (IOException ex) {
			Log.w("AssetLoader", "Failed to load " + realPath + " from assets: " + ex);
			throw ex;
		}
	}

	public final String localizedPath(String path)
	{
		// With language de, img/title.png becomes img/title-de.png and a name without a dot gets
		// -de appended; the localized name is returned only if it exists externally or in assets,
		// else the given path.
		String retVal = path;
		String language = Locale.getDefault().getLanguage();
		if (language != null && language.length() != 0) {
			String lpath;
			int pos = path.lastIndexOf('.');
			if (pos < 0) {
				lpath = path + "-" + language;
			} else {
				String fileName = path.substring(0, pos);
				String fileExt = path.substring(pos);
				lpath = fileName + "-" + language + fileExt;
			}
			String realPath = resolvePath(lpath);
			if (findExternalFile(realPath) != null) {
				retVal = lpath;
			} else {
				try {
					// Opening and closing serves only as an existence check.
					assets.open(realPath).close();
					retVal = lpath;
				} catch (IOException ex) {
				}
			}
		}
		return retVal;
	}

	public final URI getUri(String path) throws IOException, URISyntaxException
	{
		String realPath = resolvePath(path);
		File externalFile = findExternalFile(realPath);
		URI retVal;
		if (externalFile != null) {
			retVal = externalFile.toURI();
		} else {
			try {
				InputStream stream = assets.open(realPath);
				stream.close();
				retVal = new URI("file:///android_asset/" + realPath);
			} catch (IOException ex) {
				Log.e("AssetLoader", "Failed to locate " + realPath + " in assets: " + ex);
				throw ex;
			}
		}
		return retVal;
	}

	/**
	 * Returns the SoundPool sample id at priority 1, or -1 when the asset cannot be opened.
	 */
	public final int loadSound(SoundPool soundPool, String path)
	{
		int retVal;
		String realPath = resolvePath(path);
		File externalFile = null;
		try {
			externalFile = findExternalFile(realPath);
			if (externalFile != null)
				return soundPool.load(externalFile.getAbsolutePath(), 1);
		} catch (Exception e) {
			Log.e("AssetLoader", "Failed to load \"" + (externalFile != null ? externalFile : path) + "\" from extenral storage: " + e);
		}
		try {
			AssetFileDescriptor aFD = assets.openFd(realPath);
			retVal = soundPool.load(aFD, 1);
			aFD.close();
		} catch (IOException ex) {
			Log.e("AssetLoader", "Failed to load " + realPath + " from assets: " + ex);
			retVal = -1;
		}
		return retVal;
	}

	public final Bitmap loadBitmap(String assetName) throws IOException
	{
		// Cache keyed by the name as given, before resolvePath; a failing open throws before
		// anything is cached.
		PurgeableBitmap pbitmap = bitmapCache.get(assetName);
		if (pbitmap == null) {
			SizeHolder szHold = new SizeHolder(this);
			InputStream stream = open(assetName, szHold);
			pbitmap = new PurgeableBitmap(stream, szHold.length, bitmapOptions);
			stream.close();
			bitmapCache.put(assetName, pbitmap);
		}
		// May be null when BitmapFactory could not decode the data.
		return pbitmap.getBitmap();
	}

	public final Bitmap loadBitmapOrNull(String assetName)
	{
		Bitmap retVal;
		try {
			retVal = loadBitmap(assetName);
		} catch (Exception ex) {
			ex.printStackTrace();
			retVal = null;
		}
		return retVal;
	}

	/**
	 * path is a format string, so btn_%s.png with suffix pressed loads btn_pressed.png; the error
	 * is returned rather than thrown so buildDrawable can count successes.
	 */
	private IOException addStateBitmap(StateListDrawable sldrawable, String path, int stateSetId[], String suffix)
	{
		IOException retVal;
		try {
			retVal = null;
			String fullPath = String.format(path, suffix);
			sldrawable.addState(stateSetId, getCachedDrawable(DrawableKind.BITMAP, fullPath));
		} catch (IOException ex) {
			retVal = ex;
		}
		return retVal;
	}

	private Drawable buildDrawable(DrawableKind kind, String path) throws IOException
	{
		Drawable retVal;
		if (kind == DrawableKind.BITMAP) {
			Bitmap bitmap = loadBitmap(path);
			// Names ending in .9.png get StretchableBitmapDrawable, all others a plain
			// BitmapDrawable.
			if (path.endsWith(".9.png")) {
				retVal = new StretchableBitmapDrawable(bitmap);
			} else {
				retVal = new BitmapDrawable(bitmap);
			}
		} else {
			// fails only when none of the state bitmaps could be loaded
			int numberOfLoaded = 0;
			StateListDrawable sldrawable = new StateListDrawable();
			if (addStateBitmap(sldrawable, path, pressedState, "pressed") == null)
				numberOfLoaded = 1;
			if (kind == DrawableKind.CHECKBOX_STATES && addStateBitmap(sldrawable, path, checkedFocusedState, "checked_focused") == null)
				numberOfLoaded++;
			if (addStateBitmap(sldrawable, path, focusedState, "focused") == null)
				numberOfLoaded++;
			if (kind == DrawableKind.CHECKBOX_STATES && addStateBitmap(sldrawable, path, checkedState, "checked") == null)
				numberOfLoaded++;
			if (addStateBitmap(sldrawable, path, enabledState, "normal") == null)
				numberOfLoaded++;
			// Only this last result is kept, so the exception thrown when nothing loaded is the
			// one for the disabled image.
			IOException lastException = addStateBitmap(sldrawable, path, noStates, "disabled");
			if (lastException == null)
				numberOfLoaded++;
			if (numberOfLoaded == 0)
				throw lastException;
			retVal = sldrawable;
		}
		return retVal;
	}

	private Drawable getCachedDrawable(DrawableKind kind, String path) throws IOException
	{
		Drawable retVal;
		// State-list kinds are built fresh on every call and never cached.
		if (kind == DrawableKind.BUTTON_STATES || kind == DrawableKind.CHECKBOX_STATES) {
			retVal = buildDrawable(kind, path);
		} else {
			// Single bitmaps are cached under path plus the kind name; mutate runs only on the
			// first build, and later hits return the same cached object.
			String cacheKey = path + kind.toString();
			retVal = drawableCache.get(cacheKey);
			if (retVal == null) {
				retVal = buildDrawable(kind, path);
				if (retVal != null)
					drawableCache.put(cacheKey, retVal);
				retVal = retVal.mutate();
			}
		}
		return retVal;
	}

	public final Drawable loadDrawable(DrawableKind kind, String path)
	{
		Drawable retVal;
		try {
			// Only IOException becomes null here.
			retVal = getCachedDrawable(kind, path);
		} catch (IOException ex) {
			retVal = null;
		}
		return retVal;
	}

	private File findExternalFile(String realPath)
	{
		File retVal;
		retVal = null;
		String state = Environment.getExternalStorageState();
		// Compares against the string values of MEDIA_MOUNTED and MEDIA_MOUNTED_READ_ONLY; in any
		// other state external storage is ignored and null returned.
		if (state.equals("mounted") || state.equals("mounted_ro")) {
			File extneralFile = new File(externalDir, realPath);
			if (extneralFile.exists())
				retVal = extneralFile;
		}
		return retVal;
	}

	/**
	 * Null or empty ids throw; a null or empty basePath returns the id unchanged, otherwise one
	 * separator joins them: gfx with a.png gives gfx/a.png, as does gfx/ with a.png.
	 */
	private String resolvePath(String id)
	{
		if (id == null)
			throw new NullPointerException();
		if (id.length() == 0)
			throw new IllegalArgumentException();
		if (basePath != null) {
			String dirPath = basePath;
			if (dirPath == null || dirPath.length() == 0) {
				return id;
			}
			if (id != null && id.length() != 0)
				if (dirPath.charAt(dirPath.length() - 1) != File.separatorChar)
					return dirPath + File.separatorChar + id;
				else
					return dirPath + id;
			else
				return dirPath;
		} else {
			return id;
		}
	}
}
