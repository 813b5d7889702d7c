/*
 * Covers ActivityProxy's host-facing calls: launching, picking an image, decoding a picked result,
 * the keyboard-locale check and toasts. installPicker fakes an installed app whose activity
 * answers a given intent. With activity checks on, startActivityForResult only succeeds if such an
 * app resolves the intent, so each test controls which picker is found. Picked images come back
 * through shadowOf(activity).receiveResult, which hands the result to the activity as the system
 * would.
 */
package com.velnenor.areffect.unitydialogplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ActivityProxyTest {
    /**
     * When a picker in this package is installed, requests go to it instead of any other app.
     */
    private static final String STICKER_CREATOR = "com.velnenor.androidapp.cameraaddon.stickercreator";

    /** Leaves MediaStore.Images.Media to the framework's own code, which decodes the file for real. */
    @Implements(MediaStore.Images.Media.class)
    public static class FrameworkMedia {
    }

    /**
     * Built fresh for each test, so picked results and installed pickers do not carry between
     * tests.
     */
    private final ActivityProxy activity = Robolectric.setupActivity(ActivityProxy.class);

    private void installPicker(String packageName, IntentFilter filter) {
        ComponentName picker = new ComponentName(packageName, packageName + ".Picker");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(picker);
        // Implicit activity intents carry CATEGORY_DEFAULT, so the filter needs it to match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(picker, filter);
        // With this on, starting an activity that nothing resolves throws instead of being
        // recorded.
        shadowOf(activity.getApplication()).checkActivities(true);
    }

    @Test
    public void launcherStartsActivityProxy() {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        assertEquals(ActivityProxy.class.getName(), launch.getComponent().getClassName());
        Activity launched = Robolectric.buildActivity(ActivityProxy.class, launch).setup().get();
        assertFalse(launched.isFinishing());
    }

    @Test
    public void pickImageAsksStickerCreatorAndFallsBackToAnyPicker() {
        installPicker("org.gallery", IntentFilter.create(Intent.ACTION_GET_CONTENT, "image/*"));
        activity.pickImage();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        assertEquals("image/*", started.intent.getType());
        // With only a third-party gallery present, the request stays implicit.
        assertNull(started.intent.getPackage());

        installPicker(STICKER_CREATOR, IntentFilter.create(Intent.ACTION_GET_CONTENT, "image/*"));
        activity.pickImage();
        // Once that package is installed, the same call targets it explicitly.
        assertEquals(STICKER_CREATOR, shadowOf(activity).getNextStartedActivityForResult().intent.getPackage());
    }

    @Test
    public void pickImageTrueAsksStickerCreatorForCapture() {
        installPicker(STICKER_CREATOR, new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        activity.pickImage(true);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
        assertEquals(STICKER_CREATOR, started.getPackage());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = FrameworkMedia.class)
    public void pickedImageIsDecodedFlippedUntilCleared() throws Exception {
        Bitmap image = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // In this 2 by 2 image, row 0 is red, red and row 1 is blue, blue.
        image.setPixels(new int[] {Color.RED, Color.RED, Color.BLUE, Color.BLUE}, 0, 2, 0, 0, 2, 2);
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        installPicker(STICKER_CREATOR, IntentFilter.create(Intent.ACTION_GET_CONTENT, "image/*"));
        activity.pickImage();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;

        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(activity.getResult());
        assertEquals(2, activity.getPickImageWidth());
        assertEquals(2, activity.getPickImageHeight());
        // The rows come back swapped, blue first, so the pixels are stored bottom row first.
        int[] flipped = {Color.BLUE, Color.BLUE, Color.RED, Color.RED};
        assertArrayEquals(flipped, activity.getPickImagePixels());

        // A cancelled pick leaves the earlier image in place.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertArrayEquals(flipped, activity.getPickImagePixels());

        // Clearing resets the result flag, the pixels and the size.
        activity.clearPickImageResult();
        assertFalse(activity.getResult());
        assertNull(activity.getPickImagePixels());
        assertEquals(0, activity.getPickImageWidth());
    }

    @Test
    public void isLocaleSupportedFollowsKeyboardLocale() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // hi_IN counts as unsupported, and en_US below counts as supported.
        shadowOf(imm).setCurrentInputMethodSubtype(
                new InputMethodSubtype.InputMethodSubtypeBuilder().setSubtypeLocale("hi_IN").build());
        assertFalse(activity.isLocaleSupported());
        shadowOf(imm).setCurrentInputMethodSubtype(
                new InputMethodSubtype.InputMethodSubtypeBuilder().setSubtypeLocale("en_US").build());
        assertTrue(activity.isLocaleSupported());
    }

    @Test
    public void showToastThenCancelToast() {
        activity.showToast("hello", Toast.LENGTH_SHORT);
        ShadowLooper.idleMainLooper();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        activity.cancelToast();
        ShadowLooper.idleMainLooper();
        // cancelToast cancels the last toast shown.
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
    }
}
