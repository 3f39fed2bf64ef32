/*
 * Tests AssetLoader's file lookup and ResourceLoader's XML skins. AssetLoader is rooted at
 * skins/default, both in the packaged assets and under the temporary folder. write() puts files on
 * the disk side and read() reads the first bytes back through source.open, so each case shows
 * which side answered. tearDown restores the default locale, which the localisation case changes.
 * The last test draws marker pixels on a bitmap and checks the padding the resulting
 * StretchableBitmapDrawable reports.
 */
package com.welrevik.resources;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.TypedValue;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourceLoaderTest {
    @Rule
    public TemporaryFolder disk = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Saved so that tearDown can undo Locale.setDefault, which is process-wide and would otherwise
     * carry into later tests.
     */
    private final Locale locale = Locale.getDefault();
    private AssetLoader source;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        source = new AssetLoader(app.getAssets(), disk.getRoot(), "skins/default");
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private File write(String path, String text) throws Exception {
        File file = new File(disk.getRoot(), "skins/default/" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    private String read(String path) throws Exception {
        InputStream in = source.open(path, null);
        // Eight bytes are enough for every expected text here: "disk", "xx" and the five-character
        // "<?xml" prefix.
        byte[] bytes = new byte[8];
        int n = in.read(bytes);
        in.close();
        return new String(bytes, 0, n, "UTF-8");
    }

    @Test
    public void assetLoaderPrefersTheExternalFileAndFindsLocalizedOnes() throws Exception {
        assertEquals("<?xml", read("assets.xml").substring(0, 5));
        assertEquals("file:///android_asset/skins/default/assets.xml", source.getUri("assets.xml").toString());
        // Once the same path exists on disk, both open and getUri switch to the disk file.
        File external = write("assets.xml", "disk");
        assertEquals("disk", read("assets.xml"));
        assertEquals(external.toURI(), source.getUri("assets.xml"));
        // With storage marked removed, the disk copy is passed over and the packaged asset answers
        // again, although the file is still there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("<?xml", read("assets.xml").substring(0, 5));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        write("help-xx.html", "xx");
        write("notes-xx", "xx");
        // Per these assertions, localizedPath inserts "-" and the language before the extension,
        // or appends them when there is no dot. It keeps the plain name when no such file exists,
        // as for yy.
        Locale.setDefault(new Locale("xx"));
        assertEquals("help-xx.html", source.localizedPath("help.html"));
        assertEquals("notes-xx", source.localizedPath("notes"));
        Locale.setDefault(new Locale("yy"));
        assertEquals("help.html", source.localizedPath("help.html"));
    }

    @Test
    public void resourceLoaderReadsEntriesAnimationsAndSkipsBadTags() throws Exception {
        // The skin mixes valid entries of each kind with cases to skip: an unknown Shape whose
        // nested Color must not register, and an id-less Color whose child 'lost' must not
        // register either. It also has an Animation built from refs, an inline colour, a missing
        // ref and an unknown tag. Finally, 'later' is defined after the Animation that refers to
        // it.
        write("res.xml", "<ResourceArray>"
                + "<Color id='c' color='#102030'/>"
                + "<Bitmap id='b' src='img/logo.png'/>"
                + "<Text id='t' size='10dp' color='#FF0000' bold='true'/>"
                + "<Map id='m' src='snd/move.wav'/>"
                + "<Shape id='s'><Color id='inner' color='#FFFFFF'/></Shape>"
                + "<Color color='#000000'><Color id='lost' color='#000000'/></Color>"
                + "<Animation id='a' oneshot='true'>"
                + "<item ref='c' duration='50'/><Color color='#00FF00' duration='70'/>"
                + "<item ref='none' duration='10'/><Sprite duration='5'/><item ref='later'/>"
                + "</Animation>"
                + "<Color id='later' color='#0000FF'/>"
                + "</ResourceArray>");
        // Under a different root tag, loadFile still returns true, but the 'x' entry is not
        // registered, as asserted below.
        write("other.xml", "<Skin><Color id='x' color='#FFFFFF'/></Skin>");
        ResourceLoader skin = new ResourceLoader(source, app.getResources());
        assertTrue(skin.loadFile("res.xml"));
        assertTrue(skin.loadFile("other.xml"));
        assertFalse(skin.loadFile("missing.xml"));

        assertEquals(0xFF102030, ((ColorDrawable) skin.getDrawable("c")).getColor());
        assertTrue(skin.getDrawable("b") instanceof BitmapDrawable);
        assertEquals("snd/move.wav", skin.getSrc("m"));
        // A Map entry yields only its src string and has no drawable.
        assertNull(skin.getDrawable("m"));
        for (String key : new String[] { "s", "inner", "lost", "x" })
            assertNull(key, skin.getDrawable(key));

        AnimationDrawable animation = (AnimationDrawable) skin.getDrawable("a");
        assertTrue(animation.isOneShot());
        // Five children give three frames: c at 50 ms, the inline green, and 'later'. 'later'
        // resolves although it is defined after the Animation; the missing ref and the Sprite are
        // dropped.
        assertEquals(3, animation.getNumberOfFrames());
        assertEquals(50, animation.getDuration(0));
        assertEquals(0xFF00FF00, ((ColorDrawable) animation.getFrame(1)).getColor());
        assertEquals(0xFF0000FF, ((ColorDrawable) animation.getFrame(2)).getColor());

        TextView text = new TextView(app);
        // A Color entry is not a text style, so nothing is applied and false comes back.
        assertFalse(skin.applyTextAttributes(text, "c"));
        assertTrue(skin.applyTextAttributes(text, "t"));
        // size='10dp' must equal 10 dip converted with the display metrics, not 10 raw pixels.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, app.getResources().getDisplayMetrics());
        assertEquals(px, text.getTextSize(), 0.01f);
        assertEquals(0xFFFF0000, text.getCurrentTextColor());
        assertTrue(text.getTypeface().isBold());
    }

    /**
     * Writes the bitmap as a PNG under the skin folder, loads it as a BITMAP kind, and returns the
     * padding the drawable reports. Both callers use names ending in .9.png, which give a
     * StretchableBitmapDrawable.
     */
    private Rect paddingOf(Bitmap bitmap, String name) throws Exception {
        File file = new File(disk.getRoot(), "skins/default/" + name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Drawable drawable = source.loadDrawable(DrawableKind.BITMAP, name);
        assertTrue(drawable instanceof StretchableBitmapDrawable);
        Rect padding = new Rect();
        // getPadding returns true even when every side is zero, as the plain case expects.
        assertTrue(drawable.getPadding(padding));
        return padding;
    }

    @Test
    public void stretchableBitmapReadsPaddingFromItsMarkers() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(50, 30, Bitmap.Config.ARGB_8888);
        for (int x = 10; x < 20; x++)
            bitmap.setPixel(x, 0, 0xFF000000); // stretch markers
        // Only top-row marks are set at this point, and per this assertion they give no padding.
        assertEquals(new Rect(), paddingOf(bitmap, "plain.9.png")); // no padding markers, no padding
        for (int x = 5; x < 40; x++)
            bitmap.setPixel(x, 29, 0xFF000000); // content: 5 left, 10 right
        for (int y = 3; y < 25; y++)
            bitmap.setPixel(49, y, 0xFF000000); // content: 3 top, 5 bottom
        // Padding counts from the bitmap edges. From the bottom row: left 5 and right 50 - 40 =
        // 10. From the right column: top 3 and bottom 30 - 25 = 5.
        assertEquals(new Rect(5, 3, 10, 5), paddingOf(bitmap, "pad.9.png"));
    }
}
