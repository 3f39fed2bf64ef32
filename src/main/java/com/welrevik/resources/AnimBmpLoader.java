/*
 * Reads an XML asset whose root is BitmapArray into two lookups: Bitmap entries become
 * AnimationInfo frame strips keyed by id, and Color entries become packed ARGB ints keyed by id.
 * Image files come through the shared AssetLoader and are also kept in a local map by image name,
 * so several entries can share one decoded strip. loadXml must run before getAnimation or getColor
 * can return anything, and clear empties all three maps. The looping flag given at construction
 * changes how every animation parsed afterwards starts and repeats.
 */
package com.welrevik.resources;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class AnimBmpLoader {

	private final AssetLoader				assets;
	/**
	 * Animation id to AnimationInfo, filled by parseBitmap.
	 */
	private final HashMap		animations	= new HashMap();
	private final HashMap		bitmaps		= new HashMap();
	private final HashMap		colors		= new HashMap();
	private final boolean					looping;

	public AnimBmpLoader(AssetLoader _assets, boolean _looping)
	{
		assets = _assets;
		looping = _looping;
	}

	public final void clear()
	{
		animations.clear();
		bitmaps.clear();
		colors.clear();
	}

	public final FramePlayer getAnimation(String asset)
	{
		// Unknown ids give null; a known id yields a new FramePlayer on every call, all built from
		// the same stored AnimationInfo.
		return !animations.containsKey(asset) ? null : new FramePlayer((AnimationInfo)animations.get(asset));
	}

	public final int getColor(String colorName)
	{
		// An unknown name gives 0, the same value as a color defined as #00000000, so callers
		// cannot tell the two apart.
		return !colors.containsKey(colorName) ? 0 : ((Integer)colors.get(colorName)).intValue();
	}

	public final boolean loadXml(String xmlName)
	{
		// Becomes true only once the parser reaches the end of the document; open, IO and XML
		// errors are printed and leave it false.
		boolean retVal = false;
		try {
			XmlPullParser parser = Xml.newPullParser();
			InputStream stream = assets.open(xmlName, null);
			parser.setInput(stream, null);
			AttributeSet attrs = Xml.asAttributeSet(parser);
			// elementLevel counts open elements: 1 is the root, 2 its direct children; deeper
			// elements are read past without action.
			int elementLevel = 0;
			// negative while nothing is skipped
			int skipLevel = -1;
			for (int eventType = parser.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				String tag;
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					elementLevel++;
					if (skipLevel < 0) {
						if (elementLevel == 1) {
							if (tag.compareTo("BitmapArray") != 0) {
								Log.e("AnimBmpLoader", "Unknown root object " + tag);
								// A skipLevel of 0 is only left after the root closes, so a
								// document with a wrong root yields no entries.
								skipLevel = 0;
							}
						} else if (elementLevel == 2)
							if (tag.compareTo("Bitmap") == 0) {
								parseBitmap(attrs);
							} else if (tag.compareTo("Color") == 0) {
								String key = attrs.getIdAttribute();
								if (key == null) {
									Log.e("AnimBmpLoader", "Missing color id");
									break;
								}
								String value = attrs.getAttributeValue(null, "color");
								if (value != null && value.length() != 0) {
									int alpha = 0xff;
									int red, green, blue;
									// Accepted forms after dropping a leading # and a trailing
									// semicolon are 2 hex digits for a grey, 6 for RGB and 8 for
									// ARGB; #80FF0000 gives alpha 0x80, red 0xFF, green and blue
									// 0, packed as 0x80FF0000.
									if (value.startsWith("#"))
										value = value.substring(1);
									if (value.endsWith(";"))
										value = value.substring(0, value.length() - 1);
									switch (value.length()) {
									case 2:
										green = red = blue = Integer.parseInt(value.substring(0, 2), 16);
										break;

									case 6:
										red = Integer.parseInt(value.substring(0, 2), 16);
										green = Integer.parseInt(value.substring(2, 4), 16);
										blue = Integer.parseInt(value.substring(4, 6), 16);
										break;

									case 8:
										alpha = Integer.parseInt(value.substring(0, 2), 16);
										red = Integer.parseInt(value.substring(2, 4), 16);
										green = Integer.parseInt(value.substring(4, 6), 16);
										blue = Integer.parseInt(value.substring(6, 8), 16);
										break;

									default:
										Log.e("AnimBmpLoader", "Invalid color: " + value);
										// continue moves straight to the next parser event, so a
										// bad color is not stored.
										continue;
									}
									int color = alpha << 24 | red << 16 | green << 8 | blue;
									colors.put(key, Integer.valueOf(color));
								}
							} else {
								Log.e("AnimBmpLoader", "Unknown object " + tag);
								// Skipping ends once this unknown child's end tag brings
								// elementLevel back to 1, the root.
								skipLevel = 1;
							}
					}
					break;

				case XmlPullParser.END_TAG:
					elementLevel--;
					break;

				default:
					// Text and other events leave the levels unchanged, so the skip check is not
					// needed for them.
					continue;
				}
				if (skipLevel < 0)
					continue;
				// Back at the skipped tag's parent, the following entries are read again.
				if (elementLevel <= skipLevel)
					skipLevel = -1;
			}
			stream.close();
			retVal = true;
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (XmlPullParserException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Tries the typed AttributeSet read first; if that throws, parses the raw text itself, and a
	 * missing or empty value gives defaultValue.
	 */
	private static float getFloatAttribute(AttributeSet attrs, String name, float defaultValue)
	{
		float retVal;
		try {
			retVal = attrs.getAttributeFloatValue(null, name, defaultValue);
		} catch (Exception ex) {
			String text = attrs.getAttributeValue(null, name);
			retVal = text != null && text.length() != 0 ? Float.parseFloat(text) : defaultValue;
		}
		return retVal;
	}

	/**
	 * Returns false when the id or image is missing or the image cannot be loaded; otherwise
	 * stores an AnimationInfo under the id.
	 */
	private boolean parseBitmap(AttributeSet attrs)
	{
		boolean retVal;
		String key = attrs.getIdAttribute();
		if (key == null) {
			Log.e("AnimBmpLoader", "Missing bitmap id");
			retVal = false;
		} else {
			String imageKey = attrs.getAttributeValue(null, "image");
			Bitmap bitmap = null;
			if (imageKey != null)
				if (!bitmaps.containsKey(imageKey)) {
					try {
						bitmap = assets.loadBitmap(imageKey);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
					if (bitmap != null)
						bitmaps.put(imageKey, bitmap);
				} else {
					bitmap = (Bitmap)bitmaps.get(imageKey);
				}
			if (bitmap == null) {
				Log.e("AnimBmpLoader", "Cannot load bitmap");
				retVal = false;
			} else {
				AnimationInfo info = new AnimationInfo();
				info.bitmap = bitmap;
				info.frameCount = attrs.getAttributeIntValue(null, "frame_count", 0);
				// With frame_count the strip is split evenly: a 640x64 image with frame_count 8
				// gives 80x64 frames.
				if (info.frameCount > 0) {
					info.frameRect = new Rect(0, 0, bitmap.getWidth() / info.frameCount, bitmap.getHeight());
				} else {
					// Without it, frames are squares of the image height: 640x64 gives 64x64
					// frames and 10 of them.
					int frameSize = bitmap.getHeight();
					info.frameRect = new Rect(0, 0, frameSize, frameSize);
					info.frameCount = bitmap.getWidth() / info.frameRect.width();
				}
				// A nonzero timeout is used as the delay directly; otherwise the delay is 1/fps,
				// so fps 25 gives 0.04 and neither attribute gives 1.0.
				info.frameDelay = getFloatAttribute(attrs, "timeout", 0.0F);
				if (info.frameDelay == 0.0F)
					info.frameDelay = 1.0F / getFloatAttribute(attrs, "fps", 1.0F);
				info.extraDelay = getFloatAttribute(attrs, "extra_delay", 0.0F);
				info.forward = attrs.getAttributeBooleanValue(null, "forward", true);
				info.restart = attrs.getAttributeBooleanValue(null, "restart", true);
				info.repeatCount = attrs.getAttributeIntValue(null, "repeat_count", 1);
				info.startIndex = attrs.getAttributeIntValue(null, "start_index", 0);
				// When not looping, an animation with repeats and more than one frame starts at
				// its last frame, e.g. index 7 of 8, and repeatCount always ends at 0.
				if (!looping) {
					if (info.repeatCount > 0 && info.frameCount > 1)
						info.startIndex = info.frameCount - 1;
					info.repeatCount = 0;
				}
				animations.put(key, info);
				retVal = true;
			}
		}
		return retVal;
	}
}
