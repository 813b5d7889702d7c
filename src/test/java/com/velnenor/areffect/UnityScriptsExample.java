/*
 * Runs the library's entry points in the order a host engine would and prints each result instead
 * of asserting it. The output therefore shows the behaviour on a bare Robolectric device. The
 * activity comes from the manifest's launcher intent rather than a fixed class. Image picking, the
 * locale check, the terms dialog and an AR client are then driven against it in turn.
 */
package com.velnenor.areffect;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.velnenor.areffect.unitydialogplugin.ActivityProxy;
import com.velnenor.areffect.unitydialogplugin.TermsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, not a test: Robolectric launches the app's launcher activity as Android would, then
 * this makes the calls that Unity's scripts make and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityScriptsExample {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The cast fails with ClassCastException if the launcher activity is not an ActivityProxy
        // or a subclass of it.
        ActivityProxy activity = (ActivityProxy) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(ActivityProxy.class), launch)
                .setup().get();
        System.out.println("launched: " + activity.getLocalClassName());

        activity.pickImage();
        // Prints the intent pickImage sent with startActivityForResult; no result is fed back, so
        // the following getResult shows the value with nothing picked.
        System.out.println("pickImage() asked for: " + shadowOf(activity).getNextStartedActivityForResult().intent);
        System.out.println("getResult() = " + activity.getResult());
        System.out.println("isLocaleSupported() = " + activity.isLocaleSupported());

        TermsDialog terms = new TermsDialog();
        terms.setActivity(activity);
        terms.showDialog("custom_terms_dialog");
        // The terms overlay appears only after queued main-thread work runs.
        ShadowLooper.idleMainLooper();
        System.out.println("terms dialog shown; getResult() = " + terms.getResult());

        ArEffectClient.InitParam param = new ArEffectClient.InitParam();
        param.mActivity = activity;
        param.mInitMode = ArEffectClient.InitMode.HFG;
        param.setEventListener(event -> System.out.println("event: " + event.mType));
        param.setErrorListener(code -> System.out.println("error: " + code));
        ArEffectClient client = new ArEffectClientImpl(param);
        // Idling lets the client's error dialog appear before it is read back below.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
        System.out.println("getSupportedFeatures() = " + client.getSupportedFeatures()
                + ", isStandardUIEnabled() = " + client.isStandardUIEnabled()
                + ", getSurfaceViewSize() = " + client.getSurfaceViewSize());
    }
}
