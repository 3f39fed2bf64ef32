/*
 * Finds and opens skins kept in the app's assets and in an optional directory on disk, both under
 * the same subdirectory. getSkins builds its SkinInfo list once and caches it. Asset folders are
 * read first, then disk folders whose name is not already listed, so an asset skin wins over a
 * disk skin of the same name. Folders that fail to load as SkinInfo are skipped. openSkin builds a
 * ResourceLoader for one skin and returns null when its assets.xml does not load.
 */
package com.welrevik.blotslib;

import android.content.res.AssetManager;
import android.content.res.Resources;

import com.welrevik.resources.AssetLoader;
import com.welrevik.resources.ResourceLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SkinRepository {

	private File directory;
	private AssetManager assets;

	private ArrayList cachedSkins;
	
	private String subDirectory;

	public SkinRepository(AssetManager assets, File directory, String subDirectory) {

		this.assets = assets;
		this.directory = directory;
		this.subDirectory = subDirectory;
	}

	public final ResourceLoader openSkin(String name, Resources resources) {
		ResourceLoader result = new ResourceLoader(createLoader(name), resources);

		if (!result.loadFile("assets.xml")) {
			result = null;
		}

		return result;
	}
	
	public final List getSkins() {
		List skins = cachedSkins;

		if (skins == null)
			skins = loadAllSkins();

		return skins;
	}

	private List loadAllSkins() {
		String[] dirs;
		SkinInfo skinInfo;

		if (cachedSkins == null)
			cachedSkins = new ArrayList();

		try {
			// An IOException here is only logged; the disk scan below still runs.
			dirs = assets.list(subDirectory);
			for (String dir : dirs) {
				skinInfo = readSkin(dir);
				if (skinInfo != null)
					cachedSkins.add(skinInfo);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		File root = directory, dir;

		if (root != null) {
			if (subDirectory != null) {
				dir = new File(root, subDirectory);
			} else {
				dir = root;
			}

			dirs = dir.list();
			if (dirs != null) {
				for (String name : dirs) {
					if (findSkin(name) == null) {
						skinInfo = readSkin(name);

						if (skinInfo != null)
							cachedSkins.add(skinInfo);
					}
				}
			}
		}

		return cachedSkins;
	}

	private AssetLoader createLoader(String path) {
		String folder = subDirectory;

		// Joins subDirectory and path, e.g. "skins" and "wood" give "skins" + separator + "wood".
		// A folder that already ends in a separator gets no second one, and an empty path yields
		// the folder alone.
		if ((folder != null) && (folder.length() != 0)) {
			if ((path != null) && (path.length() != 0)) {

				if (folder.charAt(folder.length() - 1) != File.separatorChar) {
					path = folder + File.separatorChar + path;
				} else {
					path = folder + path;
				}

			} else {
				path = folder;
			}
		}

		return new AssetLoader(assets, directory, path);
	}

	private SkinInfo readSkin(String dir) {
		SkinInfo si = null;
		try {
			si = new SkinInfo(this, dir, createLoader(dir));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return si;
	}

	private SkinInfo findSkin(String folder) {
		if (cachedSkins != null) {
			Iterator iterator = cachedSkins.iterator();
			SkinInfo skinInfo;
			while (iterator.hasNext()) {
				skinInfo = (SkinInfo) iterator.next();
				if (skinInfo.getFolder().equals(folder))
					return skinInfo;
			}
		}
		return null;
	}
}
