/*
 * Tests ValueParser's parsing of dimensions, colours and booleans, and TextStyle's reading of a
 * Text element's attributes. style() parses a one-element XML string with the platform pull
 * parser. It then passes the resulting AttributeSet and a large-screen flag to TextStyle's
 * constructor, so each case is just an attribute string.
 */
package com.welrevik.resources;

import static org.junit.Assert.*;

import android.app.Application;
import android.util.AttributeSet;
import android.util.Xml;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextStyleTest {

    private static TextStyle style(String attributes, boolean largeScreen) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<Text " + attributes + "/>"));
        // nextTag moves onto the Text start tag; the AttributeSet reads the parser's current
        // element, so this step must come first.
        parser.nextTag();
        AttributeSet attrs = Xml.asAttributeSet(parser);
        return new TextStyle(attrs, largeScreen);
    }

    @Test
    public void valueParserReadsDimensionsColorsAndBooleans() {
        // A dp size comes back negative while px or unitless sizes are positive, so the sign
        // carries the unit. A unit with no number, or null, gives null.
        assertEquals(Integer.valueOf(-12), ValueParser.parseDimension("12dp"));
        assertEquals(Integer.valueOf(12), ValueParser.parseDimension("12px"));
        assertEquals(Integer.valueOf(7), ValueParser.parseDimension("7"));
        assertNull(ValueParser.parseDimension("dp"));
        assertNull(ValueParser.parseDimension(null));

        // Six-digit colours get full alpha and surrounding spaces are ignored; eight digits keep
        // their own alpha. Names and non-hex digits give null.
        assertEquals(Integer.valueOf(0xFF102030), ValueParser.parseColor(" #102030 "));
        assertEquals(Integer.valueOf(0x80FF0000), ValueParser.parseColor("#80FF0000"));
        assertNull(ValueParser.parseColor("red"));
        assertNull(ValueParser.parseColor("#xyz"));
        assertNull(ValueParser.parseColor(null));

        // "true" is matched regardless of case; any other non-null text gives false, and only null
        // gives null.
        assertTrue(ValueParser.parseBoolean("TRUE"));
        assertFalse(ValueParser.parseBoolean("yes"));
        assertNull(ValueParser.parseBoolean(null));
    }

    @Test
    public void textStyleScalesSizesOnLargeScreens() throws Exception {
        assertEquals(Integer.valueOf(20), style("size='20'", false).size);
        // On large screens sizes grow by half: 20 becomes 30, and 15dp becomes 22.5, kept as 22
        // with the dp sign. text_scale='false' turns the scaling off, and without a size attribute
        // the size stays null.
        assertEquals(Integer.valueOf(30), style("size='20'", true).size);
        assertEquals(Integer.valueOf(-22), style("size='15dp'", true).size);
        assertEquals(Integer.valueOf(20), style("size='20' text_scale='false'", true).size);
        assertNull(style("bold='true'", true).size);
    }

    @Test
    public void textStyleBuildsStateColorsOnlyWhenNeeded() throws Exception {
        // A single colour stays in color and no state list is built.
        TextStyle plain = style("color='#112233'", false);
        assertEquals(Integer.valueOf(0xFF112233), plain.color);
        assertNull(plain.colors);

        TextStyle states = style("color='#112233' color_pressed='#FF0000' color_disabled='#808080' shadow='#000000'", false);
        int pressed = android.R.attr.state_pressed, enabled = android.R.attr.state_enabled;
        // With pressed and disabled colours given, colors is a state list. Pressed and enabled
        // gives the pressed colour, no state at all gives the disabled colour, and enabled alone
        // gives the base colour.
        assertEquals(0xFFFF0000, states.colors.getColorForState(new int[] { pressed, enabled }, 0));
        assertEquals(0xFF808080, states.colors.getColorForState(new int[0], 0));
        assertEquals(0xFF112233, states.colors.getColorForState(new int[] { enabled }, 0));
        assertEquals(Integer.valueOf(0xFF000000), states.shadowColor);

        // A state colour on its own is enough to build the list, even though color itself stays
        // null.
        TextStyle focusOnly = style("color_focused='#00FF00'", false);
        assertNull(focusOnly.color);
        assertEquals(0xFF00FF00, focusOnly.colors.getColorForState(new int[] { android.R.attr.state_focused }, 0));
    }
}
