/*
 * Tests that AnimBmpLoader reads an XML list of colours and frame strips, and that each
 * FramePlayer it returns shows the right frame at a given time. setUp writes two PNG strips and
 * images.xml into a temporary folder, and an AssetLoader reads them from there. frame() draws a
 * player into a one-pixel bitmap and maps that pixel back to an index into COLORS. Each assertion
 * therefore reads as a frame index, with a dot when draw reported the player has stopped.
 */
package com.welrevik.resources;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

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
public class AnimBmpLoaderTest {
    /**
     * The pixel colour tells which frame was drawn, so a strip can have at most four frames here.
     */
    private static final int[] COLORS = { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00 };
    @Rule
    public TemporaryFolder disk = new TemporaryFolder();
    private AssetLoader source;
    /**
     * Every frame() call draws into this shared pixel, and each draw overwrites the last one.
     */
    private final Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    /** Writes a strip whose frame i is filled with COLORS[i]. */
    private void strip(String name, int frames, int frameWidth, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(frames * frameWidth, height, Bitmap.Config.ARGB_8888);
        int[] fill = new int[frameWidth * height];
        for (int i = 0; i < frames; i++) {
            Arrays.fill(fill, COLORS[i]);
            // With stride frameWidth, the fill lands in the block of columns starting at x = i *
            // frameWidth; for example, frame 2 of wide.png covers x 200 to 299.
            bitmap.setPixels(fill, 0, frameWidth, i * frameWidth, 0, frameWidth, height);
        }
        FileOutputStream out = new FileOutputStream(new File(disk.getRoot(), name));
        // PNG is lossless, so pixels read back through the player match COLORS exactly.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Draws the current frame into one pixel: its index, with a dot once the player stopped. */
    private String frame(FramePlayer player, double time) {
        // The boolean from draw is taken as "still running", and false adds the dot.
        boolean running = player.draw(time, new Canvas(pixel), new Rect(0, 0, 1, 1), null);
        int index = 0;
        // A colour not in COLORS leaves index at COLORS.length, so a blank or wrong draw shows as
        // "4".
        while (index < COLORS.length && COLORS[index] != pixel.getPixel(0, 0))
            index++;
        return index + (running ? "" : ".");
    }

    @Before
    public void setUp() throws Exception {
        // Storage is marked mounted so that the files written under the temporary root are found;
        // ResourceLoaderTest shows the loader falls back to packaged assets otherwise.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        source = new AssetLoader(RuntimeEnvironment.getApplication().getAssets(), disk.getRoot(), "");
        strip("square.png", 4, 64, 64);
        strip("wide.png", 3, 100, 50);
        // The entries cover: a strip with only fps; one with explicit frame count and timing; one
        // whose image is missing; one with no id; colours in two-digit, alpha-first with a
        // trailing semicolon, and four-digit forms; a Color nested in an unknown Sprite; and a
        // Color after it, which shows that parsing carries on.
        Files.write(new File(disk.getRoot(), "images.xml").toPath(), ("<BitmapArray>"
                + "<Bitmap id='square' image='square.png' fps='10'/>"
                + "<Bitmap id='wide' image='wide.png' frame_count='3' timeout='0.5' extra_delay='1'"
                + " restart='false' repeat_count='2'/>"
                + "<Bitmap id='lost' image='missing.png'/><Bitmap image='square.png'/>"
                + "<Color id='grey' color='#40'/><Color id='red' color='80FF0000;'/><Color id='bad' color='#1234'/>"
                + "<Sprite id='sprite'><Color id='inner' color='#FFFFFF'/></Sprite>"
                + "<Color id='after' color='#010203'/>"
                + "</BitmapArray>").getBytes("UTF-8"));
    }

    @Test
    public void loaderReadsColorsAndSkipsBadEntries() {
        AnimBmpLoader loader = new AnimBmpLoader(source, true);
        assertTrue(loader.loadXml("images.xml"));
        assertFalse(loader.loadXml("none.xml"));
        // Per these assertions, two hex digits give an opaque grey with that byte in each channel.
        // Eight digits keep alpha first, even without '#' and with a trailing ';'. Four digits are
        // rejected, and an unregistered colour reads as 0.
        assertEquals(0xFF404040, loader.getColor("grey"));
        assertEquals(0x80FF0000, loader.getColor("red"));
        assertEquals(0, loader.getColor("bad"));
        assertEquals(0, loader.getColor("inner"));
        assertEquals(0xFF010203, loader.getColor("after"));
        assertNull(loader.getAnimation("lost"));
        assertNull(loader.getAnimation("sprite"));
    }

    @Test
    public void playerCyclesFramesOfTheirSize() {
        AnimBmpLoader loader = new AnimBmpLoader(source, true);
        loader.loadXml("images.xml");
        // square frames of the strip's height, 0.1 each, one pass
        FramePlayer square = loader.getAnimation("square");
        // The first draw at 1.0 fixes the start. At 1.25 the player is 0.25 in, which is frame 2
        // at 0.1 per frame. At 1.45 it is past the 0.4 that four frames take, so it stops on frame
        // 3.
        assertEquals("0", frame(square, 1.0));
        assertEquals("2", frame(square, 1.25));
        assertEquals("3.", frame(square, 1.45));

        // three frames of a third of the width, 0.5 each plus a 1.0 hold, two passes back and forth
        FramePlayer wide = loader.getAnimation("wide");
        // Expected timeline: frames 0, 1 and 2 run from 10.0 to 11.5, then frame 2 holds to 12.5.
        // The return pass shows 2, 1 and 0 from 12.5 to 14.0 and holds 0 until 15.0. After that
        // both passes are spent and the player stops on frame 0.
        assertEquals("0", frame(wide, 10.0));
        assertEquals("2", frame(wide, 11.2));
        assertEquals("2", frame(wide, 12.0));
        assertEquals("2", frame(wide, 12.6));
        assertEquals("1", frame(wide, 13.2));
        assertEquals("0.", frame(wide, 15.1));
    }

    @Test
    public void withoutLoopingPlayerShowsTheLastFrame() {
        AnimBmpLoader loader = new AnimBmpLoader(source, false);
        loader.loadXml("images.xml");
        // With looping off, each player shows the last frame of its strip at once and reports
        // stopped: frame 3 of square and frame 2 of wide, not the frame the return pass would end
        // on.
        assertEquals("3.", frame(loader.getAnimation("square"), 1.0));
        assertEquals("2.", frame(loader.getAnimation("wide"), 1.0));
    }
}
