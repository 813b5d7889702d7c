/*
 * Drives TermsDialog on a real activity and finds its controls by view tag in the decor view. show
 * runs a call, lets queued main-thread work run and returns the accept button. answer taps a
 * control and advances the clock a second, long enough for the overlay's exit to finish and its
 * answer to be read. The accept button is enabled only while the checkbox is ticked, and the label
 * toggles the checkbox. getResult reads -1 while unanswered, 1 after accept and 0 after decline.
 */
package com.velnenor.areffect.unitydialogplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.velnenor.areffect.jungle_theme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TermsDialogTest {
    private final ActivityProxy activity = Robolectric.setupActivity(ActivityProxy.class);
    private final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
    private final TermsDialog dialog = new TermsDialog();

    {
        // Must run before any showDialog, which needs the activity to attach its overlay.
        dialog.setActivity(activity);
    }

    private View show(Runnable call) {
        call.run();
        ShadowLooper.idleMainLooper();
        return decor.findViewWithTag("accept");
    }

    private void answer(String tag) {
        decor.findViewWithTag(tag).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void showDialogByIdOrNameLaysItOverTheActivity() {
        View accept = show(() -> dialog.showDialog(R.layout.custom_terms_dialog));
        // The overlay is added to the activity's own decor view, not to a separate window.
        assertSame(decor, accept.getRootView());
        assertFalse(accept.isEnabled());
        decor.findViewWithTag("checkboxtext").performClick();
        assertTrue(((CheckBox) decor.findViewWithTag("checkbox")).isChecked());
        assertTrue(accept.isEnabled());
        decor.findViewWithTag("checkbox").performClick();
        assertFalse(accept.isEnabled());
        answer("decline");

        accept = show(() -> dialog.showDialog("custom_terms_dialog"));
        assertFalse(accept.isEnabled());
        assertEquals(-1, dialog.getResult());
    }

    @Test
    public void acceptGivesOneDeclineZeroAndTheOverlayLeaves() {
        int children = decor.getChildCount();
        show(() -> dialog.showDialog("custom_terms_dialog"));
        // Showing adds exactly one child to the decor view, and answering removes it again.
        assertEquals(children + 1, decor.getChildCount());
        decor.findViewWithTag("checkbox").performClick();
        answer("accept");
        assertEquals(1, dialog.getResult());
        assertNull(decor.findViewWithTag("accept"));
        assertEquals(children, decor.getChildCount());

        show(() -> dialog.showDialog("custom_terms_dialog"));
        decor.findViewWithTag("decline").performClick();
        // A tap on the label while the overlay fades out must do nothing.
        answer("checkboxtext");
        assertEquals(0, dialog.getResult());
        assertEquals(children, decor.getChildCount());
    }

    @Test
    @Config(qualifiers = "w540dp-h960dp-xhdpi")
    public void rotateDialogSizesAndTurnsThePopup() {
        // The popup is the accept button's grandparent.
        View popup = (View) show(() -> dialog.showDialog("custom_terms_dialog")).getParent().getParent();
        dialog.rotateDialog(Configuration.ORIENTATION_PORTRAIT);
        ShadowLooper.idleMainLooper();
        // At xhdpi, 2 px per dp, the 540 by 960 dp screen is 1080 by 1920 px; these expectations
        // are pixel values, so the landscape width below is 1080 less 320.
        assertEquals(960, popup.getLayoutParams().width);
        assertEquals(800, popup.getLayoutParams().height);
        assertEquals(270f, popup.getRotation(), 0f);

        dialog.rotateDialog(Configuration.ORIENTATION_LANDSCAPE);
        ShadowLooper.idleMainLooper();
        assertEquals(1080 - 320, popup.getLayoutParams().width);
        assertEquals(960, popup.getLayoutParams().height);
        assertEquals(0f, popup.getRotation(), 0f);
    }

    @Test
    public void showDialogByNameFromAnotherThreadResetsTheAnswerAtOnce() throws Exception {
        show(() -> dialog.showDialog("custom_terms_dialog"));
        answer("decline");
        int[] polled = {0};
        // A second thread, as a Unity script would call from, with no looper idling; getResult
        // already reads -1 right after showDialog returns, so the reset happens on the calling
        // thread.
        Thread unity = new Thread(() -> {
            dialog.showDialog("custom_terms_dialog");
            polled[0] = dialog.getResult();
        });
        unity.start();
        unity.join();
        assertEquals(-1, polled[0]);
    }
}
