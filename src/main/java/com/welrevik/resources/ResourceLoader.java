/*
 * Reads XML resource descriptors into one keyed table of entries, then turns those entries into
 * text styling, source strings and drawables for views. loadFile walks the tree under a
 * ResourceArray root and stores each id-tagged element, building most of them through createEntry.
 * Every later loadFile call adds to the same table, and an entry whose id repeats replaces the
 * earlier one. Lookups by key go through getDrawable, getSrc and applyTextAttributes.
 * createDrawable builds a new drawable on each call and resolves animation frames by key only at
 * that moment, so a frame may name an entry that appears later in the file or in a file loaded
 * afterwards. The screen class set in the constructor affects only text sizes.
 */
package com.welrevik.resources;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class loads resource descriptors from XML files
 */
public class ResourceLoader {
	/**
	 * Map resource key to resource entry
	 */
	private final HashMap entries = new HashMap();
	/**
	 * Used for key generation of untagged items
	 */
	private int idCounter = 1;

	/**
	 * The last Animation entry started by loadFile; each depth-3 element is appended to its
	 * children list, and it stays set after the file ends.
	 */
	private ResourceEntry currentEntry = null;

	private final AssetLoader source;
	/**
	 * Set once by the constructor and passed to each TextStyle, which then scales sizes by three
	 * halves.
	 */
	private boolean largeScreen;

	/**
	 * Classifies the screen by its size in density-independent units: at least 720 by 960 dp, or
	 * at least 480 by 640 dp on a medium or lower density, counts as large. For example, 800 by
	 * 1280 pixels at density 1.0 is 800 by 1280 dp and is large, while 480 by 800 pixels at
	 * density 1.5 is 320 by about 533 dp and is small.
	 */
	public ResourceLoader(AssetLoader source, Resources resources) {
		this.source = source;

		DisplayMetrics dsp = resources.getDisplayMetrics();
		final float wdp = dsp.widthPixels / dsp.density;
		final float hdp = dsp.heightPixels / dsp.density;
		if (wdp >= 720f && hdp >= 960f)
			largeScreen = true; // Large screen
		else if (wdp >= 480f && hdp >= 640f && dsp.densityDpi <= DisplayMetrics.DENSITY_MEDIUM)
			largeScreen = true; // Medium DPI
		else
			largeScreen = false; // Small screen
	}

	/**
	 * @param filename
	 *            name of the resource descriptor to parse
	 * @return whether the file was parsed
	 */
	public final boolean loadFile(String filename) {
		// A parse or IO failure prints a stack trace and returns false; structural problems such
		// as an unknown tag or a missing id are only logged, the element is skipped, and the
		// result is still true.
		try {
			XmlPullParser parser = Xml.newPullParser();
			InputStream stream = this.source.open(filename, null);
			parser.setInput(stream, null);
			AttributeSet attrs = Xml.asAttributeSet(parser);
			String tag;
			String resId = null;
			int depth = 0;
			// depth counts open elements, with the root at 1; while entryDepth is 0 or more, every
			// start tag is ignored until an end tag brings depth back to entryDepth, which skips a
			// whole subtree.
			int entryDepth = -1;
			int event = parser.next();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					++depth;
					if (entryDepth >= 0)
						break;
					// A root other than ResourceArray sets entryDepth to 0, so the rest of the
					// document is skipped until the root closes.
					if (depth == 1) { // <ResourceArray>
						if (tag.compareTo("ResourceArray") != 0) {
							Log.e("XMLResLoader", "Unknown root object " + tag);
							entryDepth = 0;
						}
						break;
					}
					if (depth == 2) { // Resource entry
						// An entry without an id attribute is logged and skipped together with its
						// children.
						resId = attrs.getIdAttribute();
						if (resId == null) {
							Log.e("XMLResLoader", "Missing resource id");
							entryDepth = 1;
							break;
						}

						// An Animation leaves entryDepth unset so that its child elements at depth
						// 3 are processed, and it becomes currentEntry to receive them; oneshot
						// defaults to false.
						if (tag.compareTo("Animation") == 0) {
							// <Animation>
							this.currentEntry = new ResourceEntry(this);
							this.currentEntry.tag = tag;
							this.currentEntry.type = ResourceType.ANIMATION;
							this.currentEntry.children = new ArrayList();
							this.currentEntry.extras = new Bundle();
							this.currentEntry.extras.putBoolean("oneshot",
								attrs.getAttributeBooleanValue(null, "oneshot", false));
							this.entries.put(resId, this.currentEntry);
							break;
						}
						if (tag.compareTo("Map") == 0) {
							ResourceEntry mapEntry = new ResourceEntry(this);
							mapEntry.tag = tag;
							mapEntry.type = ResourceType.MAPPING;
							mapEntry.src = attrs.getAttributeValue(null, "src");
							this.entries.put(resId, mapEntry);
							break;
						}
						// Any other element is built by createEntry, and entryDepth 1 makes its
						// children be ignored; an unknown tag is logged there and not stored.
						ResourceEntry item = createEntry(tag, attrs);
						if (item == null) {
							entryDepth = 1;
							break;
						}
						this.entries.put(resId, item);
						entryDepth = 1;
						break;
					}
					// Each child of an Animation becomes one frame with a key and a duration
					// attribute that defaults to 0; start tags nested deeper than depth 3 match no
					// branch and are ignored.
					if (depth == 3) { // Derivative resources
						assert this.currentEntry != null;
						FrameEntry childRes = new FrameEntry(this);
						childRes.extras = new Bundle();
						childRes.extras.putInt("duration", attrs.getAttributeIntValue(null, "duration", 0));
						// An item element refers to another entry by its ref key, which is looked
						// up only when the drawable is built.
						if (tag.compareTo("item") == 0) {
							childRes.key = attrs.getAttributeValue(null, "ref");
						} else {
							ResourceEntry item = createEntry(tag, attrs);
							if (item == null) {
								// An unknown inline element adds no frame.
								break;
							}
							// An inline frame resource is stored under a generated key such as
							// __ID:1, then __ID:2; idCounter is never reset, so these keys stay
							// distinct across every file loaded by this instance.
							String generatedKey = "__ID:" + this.idCounter++;
							this.entries.put(generatedKey, item);
							childRes.key = generatedKey;
						}
						this.currentEntry.children.add(childRes);
					}
					break;
				case XmlPullParser.TEXT:
					break;
				case XmlPullParser.END_TAG:
					// When the skipped element's own end tag brings depth back to entryDepth,
					// skipping stops.
					--depth;
					if ((entryDepth >= 0) && (depth <= entryDepth))
						entryDepth = -1;
					break;
				default:
					break;
				}

				event = parser.next();
			}
			stream.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public final AssetLoader getSource() {
		return this.source;
	}

	/**
	 * Maps a tag name to an entry type: Bitmap, Button and Checkbox keep their src, Text parses a
	 * TextStyle and Color parses one color; any other name is logged and gives null, which both
	 * callers treat as skip.
	 */
	private ResourceEntry createEntry(String entryType, AttributeSet attrs) {
		ResourceEntry entry = new ResourceEntry(this);
		entry.tag = entryType;

		if (entryType.compareTo("Bitmap") == 0) { // <Bitmap>
			entry.type = ResourceType.BITMAP;
			entry.src = attrs.getAttributeValue(null, "src");
			return entry;
		} else if (entryType.compareTo("Button") == 0) { // <Button>
			entry.type = ResourceType.BUTTON;
			entry.src = attrs.getAttributeValue(null, "src");
			return entry;
		} else if (entryType.compareTo("Checkbox") == 0) { // <Checkbox>
			entry.type = ResourceType.CHECKBOX;
			entry.src = attrs.getAttributeValue(null, "src");
			return entry;
		} else if (entryType.compareTo("Text") == 0) { // <Text>
			entry.type = ResourceType.TEXTATTR;
			entry.textStyle = new TextStyle(attrs, this.largeScreen);
			return entry;
		} else if (entryType.compareTo("Color") == 0) { // <Color>
			entry.type = ResourceType.COLOR;
			// The parsed color may be null; createDrawable then uses transparent.
			entry.color = ValueParser.parseColor(attrs.getAttributeValue(null, "color"));
			return entry;
		}
		Log.e("XMLResLoader", "Unknown resource type " + entryType);
		return null;
	}

	/**
	 * @param view
	 *            a TextView, e.g. <code>(TextView) findViewById(R.id.text)</code>
	 * @param key
	 *            resource key of the text attributes
	 * @return whether the text attributes were applied
	 */
	public final boolean applyTextAttributes(View view, String key) {
		// Succeeds only for an existing TEXTATTR entry; a missing key or another type is logged
		// and returns false without touching the view. The view must be a TextView, or the cast
		// throws.
		ResourceEntry entry = (ResourceEntry) this.entries.get(key);
		TextStyle attributes = null;
		if (entry == null) {
			Log.e("XMLResLoader", "Resource " + key + " not found");
		} else {
			ResourceType expected = ResourceType.TEXTATTR;
			boolean match = (entry.type == expected);
			if (!match) {
				String msg = "Mismatched resource type: " + entry.type + ". Required type: " + expected;
				Log.e("XMLResLoader", msg);
			}
			if (match) {
				attributes = entry.textStyle;
			}
		}
		if (attributes == null) {
			return false;
		}

		TextView textView = (TextView) view;
		// A negative stored size is applied in dip using its magnitude, and a zero or positive one
		// in pixels; for example, -16 gives 16 dip and 24 gives 24 pixels.
		if (attributes.size != null)
			if (attributes.size < 0)
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, -attributes.size);
			else
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, attributes.size);
		// A state list from TextStyle takes precedence over the single color.
		if (attributes.colors != null)
			textView.setTextColor(attributes.colors);
		else if (attributes.color != null)
			textView.setTextColor(attributes.color);
		if (attributes.bold != null) {
			textView.setTypeface(null, Typeface.BOLD);
		}
		if (attributes.shadowColor != null) {
			// The shadow has radius 1 and a downward offset of one twelfth of the text size in
			// whole pixels, at least 1: 36 pixel text gives an offset of 3, and 10 pixel text
			// gives 1.
			textView.setShadowLayer(1, 0, Math.max(1, (int) textView.getTextSize() / 12), attributes.shadowColor);
		}
		return true;
	}

	/**
	 * @param key
	 *            resource key
	 * @return the "src" attribute of the resource
	 */
	public final String getSrc(String key) {
		// An unknown key is logged and gives null; otherwise the entry's src is returned as
		// stored, whatever its type.
		ResourceEntry resData = (ResourceEntry) this.entries.get(key);
		if (resData == null) {
			Log.e("XMLResLoader", "Resource " + key + " not found");
			return null;
		}
		return resData.src;
	}

	/**
	 * @param key
	 *            resource key of corresponding drawable
	 * @return a new drawable object corresponding to given resource
	 */
	public final Drawable getDrawable(String key) {
		// An unknown key is logged and gives null, and entry types with no drawable form also give
		// null.
		ResourceEntry resData = (ResourceEntry) this.entries.get(key);
		if (resData == null) {
			Log.e("XMLResLoader", "Resource " + key + " not found");
			return null;
		}

		return createDrawable(resData);
	}

	// Construct a new drawable object
	private Drawable createDrawable(ResourceEntry resData) {
		Drawable drawable;
		// TEXTATTR and MAPPING entries, like any type not listed, fall to the default branch and
		// give null.
		switch (resData.type) {
		case COLOR:
			drawable = new ColorDrawable((resData.color != null) ? resData.color : Color.TRANSPARENT);
			break;
		case BITMAP:
			// Bitmap, Button and Checkbox entries all load from their src through the AssetLoader
			// and differ only in the DrawableKind they request.
			drawable = this.source.loadDrawable(DrawableKind.BITMAP, resData.src);
			break;
		case BUTTON:
			drawable = this.source.loadDrawable(DrawableKind.BUTTON_STATES, resData.src);
			break;
		case CHECKBOX:
			drawable = this.source.loadDrawable(DrawableKind.CHECKBOX_STATES, resData.src);
			break;
		case ANIMATION:
			AnimationDrawable animation = new AnimationDrawable();
			animation.setOneShot(resData.extras.getBoolean("oneshot"));
			// Frames are added in document order, and nested animations are built recursively. A
			// missing child key is logged and that frame is skipped, while a child that builds no
			// drawable is dropped without a log.
			Iterator itr = resData.children.iterator();
			while (itr.hasNext()) {
				FrameEntry child = (FrameEntry) itr.next();
				ResourceEntry childData = (ResourceEntry) this.entries.get(child.key);
				if (childData == null) {
					Log.e("XMLResLoader", "Child resource not found " + child.key);
					continue;
				}
				Drawable frameDrawable = createDrawable(childData);
				int duration = child.extras.getInt("duration");
				if (frameDrawable != null)
					animation.addFrame(frameDrawable, duration);
			}
			drawable = animation;
			break;
		default:
			drawable = null;
		}
		return drawable;
	}

	/**
	 * @param view
	 *            view to show the resource specified by the key
	 * @param key
	 *            resource key
	 * @return whether a drawable was successfully loaded
	 */
	public final boolean showDrawable(View view, String key) {
		// Passes 0 as startDelay, which is not negative, so the drawable is applied when the
		// view's message queue runs the posted applier, not during this call.
		return showDrawableDelayed(view, key, 0, null, 0);
	}

	/**
	 * @param view
	 *            view to show the resource specified by the key
	 * @param key
	 *            resource key of drawable to show
	 * @param startDelay
	 *            &lt; 0: the drawable is applied at once. Otherwise it is applied after this delay.
	 * @param onDone
	 *            Runnable to invoke when done.
	 * @param delay
	 *            extra delay before onDone is invoked
	 * @return whether a drawable was successfully loaded
	 */
	public final boolean showDrawableDelayed(View view, String key, int startDelay, Runnable onDone, int delay) {
		Drawable drawable = getDrawable(key);
		if (drawable == null) {
			return false;
		}

		// Only a negative startDelay applies the drawable at once on the calling thread; zero or
		// more hands it to a DrawableApplier posted on the view after that many milliseconds.
		if (startDelay < 0)
			applyDrawable(drawable, view, onDone, delay);
		else {
			Runnable proc = new DrawableApplier(this, drawable, view, onDone, delay);
			view.postDelayed(proc, startDelay);
		}
		return true;
	}

	/**
	 * @param drawable
	 *            drawable being applied
	 * @param view
	 *            View to contain drawable
	 * @param onDone
	 *            Runnable to invoke when done.
	 * @param delay
	 *            extra delay before onDone is invoked
	 */
	protected final void applyDrawable(Drawable drawable, View view, Runnable onDone, int delay) {
		// An AnimationDrawable is always set as the background, even on an ImageView. The onDone
		// callback and delay go to the posted AnimationStarter instead of being posted here.
		if (drawable instanceof AnimationDrawable) {
			view.setBackgroundDrawable(drawable);
			view.post(new AnimationStarter(this, (AnimationDrawable) drawable, onDone, delay));
			return;
		}

		if (view instanceof ImageView) {
			ImageView image = (ImageView) view;
			image.setImageDrawable(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
		// onDone runs after delay milliseconds, or on the next pass of the view's queue when delay
		// is 0 or less.
		if (onDone != null)
			if (delay > 0)
				view.postDelayed(onDone, delay);
			else
				view.post(onDone);
	}

	/**
	 * The view must be an ImageView. An unknown key gives a null drawable, which clears the image,
	 * and the background and padding are cleared in every case.
	 */
	public final ImageView applyImage(View view, String key) {
		ImageView image = (ImageView) view;
		image.setImageDrawable(getDrawable(key));
		image.setBackgroundDrawable(null);
		image.setPadding(0, 0, 0, 0);
		return image;
	}

	/**
	 * A null key skips that step. A failed text lookup is logged inside applyTextAttributes and
	 * ignored here, and an unknown background key sets a null background.
	 */
	public final Button applyButton(View view, String backgroundKey, String textKey) {
		Button button = (Button) view;
		if (backgroundKey != null) {
			Drawable background = getDrawable(backgroundKey);
			button.setBackgroundDrawable(background);
		}
		if (textKey != null) {
			applyTextAttributes(view, textKey);
		}
		return button;
	}
}
