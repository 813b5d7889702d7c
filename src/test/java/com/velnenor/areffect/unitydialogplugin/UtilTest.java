/*
 * Checks Util's string lookup by resource name, dp-to-pixel conversion, and tablet detection under
 * Robolectric qualifiers.
 */
package com.velnenor.areffect.unitydialogplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void getStringResourceKeepsLinksAsHtml() {
        String linked = Util.getStringResource("labelTermsAndConditions", context);
        // Link markup survives in the returned string instead of being stripped to plain text.
        assertTrue(linked, linked.contains("<a href=\"https://www.example.com/terms\">terms and conditions</a>"));
        assertEquals("Accept", Util.getStringResource("terms_accept", context));
        // An unknown name gives an empty string rather than an exception.
        assertEquals("", Util.getStringResource("no_such_string", context));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void dpToPxTruncatesWithOrWithoutContext() {
        // hdpi is 1.5 px per dp: 21 gives 31.5, truncated to 31; 3 gives 4.5, truncated to 4 when
        // no context is passed.
        assertEquals(31, Util.dpToPx(21, context));
        assertEquals(4, Util.dpToPx(3, null));
    }

    @Test
    public void isTabletFromSmallestWidth() {
        assertFalse(Util.isTablet(context));
        // A smallest width of 600 dp is where the device starts counting as a tablet.
        RuntimeEnvironment.setQualifiers("sw600dp");
        assertTrue(Util.isTablet(context));
    }
}
