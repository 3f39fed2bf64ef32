/*
 * Reads a skin folder's title and checks its assets.xml at construction. The title comes from the
 * localized title.txt when that can be read, otherwise from the root element's title attribute.
 * Any later failure, including a root element other than ResourceArray or a missing title, is
 * rethrown unchecked out of the constructor. The thumbnail is loaded from thumbnail.png each time
 * it is asked for.
 */
package com.welrevik.blotslib;

import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Xml;

import com.welrevik.resources.AssetLoader;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public final class SkinInfo {

	private SkinRepository repository;

	private String title;

	private String folder;

	private AssetLoader loader;

	public SkinInfo(SkinRepository repository, String folder,
			AssetLoader loader) {
		this.repository = repository;
		this.folder = folder;
		this.loader = loader;
		loadMetadata();
	}

	public final String getFolder() {
		return folder;
	}

	public final String getTitle() {
		return title;
	}

	public final Bitmap getThumbnail() {
		return loader.loadBitmapOrNull("thumbnail.png");
	}

	private void loadMetadata() {
		try {
			String localizedTitleFile = loader.localizedPath("title.txt");
			try {
				InputStream stream = loader.open(localizedTitleFile, null);
				// A single read of at most 100 bytes. Any failure to open, read or decode leaves
				// title null, so the XML attribute is used instead.
				byte[] bytes = new byte[100];
				int read = stream.read(bytes);
				stream.close();
				title = new String(bytes, 0, read, "UTF-8");
				title = title.trim();
			} catch (Exception ex) {
				// Ignore
			}

			final XmlPullParser parser = Xml.newPullParser();
			final AttributeSet attrs = Xml.asAttributeSet(parser);
			final InputStream assetsXml = loader.open("assets.xml", null);
			parser.setInput(assetsXml, null);

			// Nesting depth of the current tag; only depth 1, the root element, is checked.
			int level = 0;
			while (true) {
				int event = parser.next();
				if (event == XmlPullParser.END_DOCUMENT)
					break;

				switch (event) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					level++;

					if (level == 1) {
						if (!name.equals("ResourceArray")) {
							throw new Exception("Unexpected root element:"
									+ name);
						}

						if (title == null) {
							// If no localized title.txt was found, use the root
							// element's title attribute
							title = attrs.getAttributeValue(null, "title");

							if (title == null) {
								throw new Exception(
										"XML root element missing required attribute: title");
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					level--;
					break;
				}
			}
			assetsXml.close();
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	// Rethrows the original exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable propagates without
		// being declared or wrapped.
		throw (T) thrown;
	}
}
