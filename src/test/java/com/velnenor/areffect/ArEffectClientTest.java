/*
 * Checks how ArEffectClientImpl behaves when no verified core is reachable. Building the client
 * sends a PAUSE event and, once the main looper runs, shows an error dialog over a black cover;
 * its buttons either finish the activity or open the store. Each test builds a client from
 * initParam, idles the looper, then reads the latest dialog. The heard list collects event types
 * and error codes in the order the listeners receive them. installCore registers a fake package
 * with one signature and a receiver for the core-info action, so a lookup by that action finds it.
 */
package com.velnenor.areffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.areffect.unitydialogplugin.ActivityProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArEffectClientTest {
    /**
     * Field initialisers run per test because JUnit makes a new instance for each, so every test
     * starts with a fresh activity and an empty heard list.
     */
    private final ActivityProxy activity = Robolectric.setupActivity(ActivityProxy.class);
    private final List<Object> heard = new ArrayList<>();

    private ArEffectClient.InitParam initParam() {
        ArEffectClient.InitParam param = new ArEffectClient.InitParam();
        param.mActivity = activity;
        param.mInitMode = ArEffectClient.InitMode.HFG;
        param.setEventListener(event -> heard.add(event.mType));
        // Error codes go into the same list as event types, so asserting a list of just PAUSE also
        // proves that no error was reported.
        param.setErrorListener(heard::add);
        return param;
    }

    private AlertDialog createClient() {
        new ArEffectClientImpl(initParam());
        // The dialog only exists after posted main-thread work runs; reading it before idling
        // would give no dialog or a stale one.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The button's effects, such as finishing the activity or starting another, are checked
        // only after this idle.
        ShadowLooper.idleMainLooper();
    }

    private void installCore(String packageName, Signature signature) {
        PackageInfo core = new PackageInfo();
        core.packageName = packageName;
        core.applicationInfo = new ApplicationInfo();
        core.applicationInfo.packageName = packageName;
        core.signatures = new Signature[] {signature};
        shadowOf(activity.getPackageManager()).installPackage(core);
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = packageName;
        receiver.name = packageName + ".CoreInfoReceiver";
        receiver.applicationInfo = core.applicationInfo;
        // The receiver must also carry an intent filter for the action, or a query by that action
        // would not match it.
        shadowOf(activity.getPackageManager()).addOrUpdateReceiver(receiver);
        shadowOf(activity.getPackageManager()).addIntentFilterForReceiver(
                new ComponentName(packageName, receiver.name),
                new IntentFilter("com.velnenor.areffect.ACTION_CORE_INFO"));
    }

    @Test
    public void noCorePausesAndShowsLatestVersionDialogWhoseCancelFinishes() {
        AlertDialog dialog = createClient();
        assertEquals(List.of(ArEffectClient.Event.Type.PAUSE), heard);
        assertEquals("AR effect app needed", shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(com.velnenor.areffect.jungle_theme.R.string.error_latest_version_dialog_text),
                shadowOf(dialog).getMessage().toString());
        // No store activity is registered here, and the update button is hidden; the next test
        // registers one and then clicks the same button.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateOpensTheStoreWhenItResolvesAndFinishes() {
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Details");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter details = new IntentFilter(Intent.ACTION_VIEW);
        details.addCategory(Intent.CATEGORY_DEFAULT);
        details.addDataScheme("market");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, details);

        click(createClient(), AlertDialog.BUTTON_POSITIVE);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.velnenor.androidapp.cameraaddon.areffect", started.getDataString());
        assertEquals("com.android.vending", started.getPackage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void foreignSignedCoreShowsFalseApplicationDialogWhoseOkFinishes() {
        installCore("org.foreign.core", new Signature(new byte[] {1, 2, 3}));
        AlertDialog dialog = createClient();
        assertEquals(List.of(ArEffectClient.Event.Type.PAUSE), heard);
        assertEquals("Unverified AR effect app", shadowOf(dialog).getTitle().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorDialogCoversTheContentInBlackAndBackFinishes() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        AlertDialog dialog = createClient();
        // The cover is the last child added to the content frame, so it sits above the activity's
        // own views.
        ViewGroup cover = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals(Color.BLACK, ((ColorDrawable) cover.getChildAt(0).getBackground()).getColor());
        // cancel is what a back press does on a cancelable dialog, so this stands for Back.
        dialog.cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void placeholderCoreIgnoresCallsAndRejectsBadArguments() {
        // The looper is not idled here, so none of the posted dialog work runs during these calls.
        ArEffectClient client = new ArEffectClientImpl(initParam());
        client.onSurfaceCreated();
        client.onSurfaceChanged(640, 480);
        client.onUpdate();
        client.onDrawFrame();
        client.onEndDrawFrame();
        client.onDestroySurface();
        client.getStatus(1);
        client.setParameter(ArEffectClient.PARAM_NAME_HASHTAG, "jungle");
        client.setStandardUIEnabled(true);
        assertFalse(client.isStandardUIEnabled());
        assertEquals(0, client.getSupportedFeatures());
        assertNull(client.getSurfaceViewSize());
        assertNull(client.getSurfaceViewSizeExcludeRightArea());
        // PAUSE is already heard without any idling, so it is sent from the constructor itself.
        assertEquals(List.of(ArEffectClient.Event.Type.PAUSE), heard);
        // A zero width and status code 0 are rejected, while 640 by 480 and status 1 passed
        // silently above.
        assertThrows(IllegalArgumentException.class, () -> client.onSurfaceChanged(0, 480));
        assertThrows(IllegalArgumentException.class, () -> client.getStatus(0));
    }

    @Test
    public void missingInitParamPartsThrow() {
        // A null param, a null activity and a null init mode each fail in the constructor, before
        // any dialog work is posted.
        assertThrows(IllegalArgumentException.class, () -> new ArEffectClientImpl(null));
        ArEffectClient.InitParam noActivity = initParam();
        noActivity.mActivity = null;
        assertThrows(IllegalArgumentException.class, () -> new ArEffectClientImpl(noActivity));
        ArEffectClient.InitParam noMode = initParam();
        noMode.mInitMode = null;
        assertThrows(IllegalArgumentException.class, () -> new ArEffectClientImpl(noMode));
    }
}
