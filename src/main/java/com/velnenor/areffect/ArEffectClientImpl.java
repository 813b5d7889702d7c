/*
 * Finds an installed core package by asking the package manager for broadcast receivers of the
 * core-info action. It accepts a package only if one of its signing certificates hashes to a known
 * SHA-256 digest, then loads that package's factory class by reflection through a context for the
 * package. The factory's version is checked; if it is high enough, a core object is created and
 * each ArEffectBase method is looked up on it once in the constructor. Every public method then
 * forwards to its cached Method through ReflectionHelper. When no acceptable core exists, an error
 * dialog is shown and the fields fall back to a placeholder object, so later calls still run but
 * do nothing useful.
 */
package com.velnenor.areffect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.util.Log;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

final class ArEffectClientImpl implements ArEffectClient {
    private static final String TAG = "ArEffectClient";
    private static final String CORE_INFO_ACTION =
            "com.velnenor.areffect.ACTION_CORE_INFO";
    private static final String CORE_FACTORY_CLASS_NAME =
            "com.velnenor.areffect.CoreFactory";
    private static final String CORE_FACTORY_GET_VERSION_METHOD_NAME =
            "getCoreVersion";
    /**
     * Minimum accepted core version, also passed to createCore as the requested version and
     * logged as the client API version.
     */
    private static final int REQUIRED_CORE_VERSION = 7;

    /**
     * Holds the object returned by the factory's createCore, or a plain Object when setup failed.
     * Every cached Method is invoked on it.
     */
    private final Object core;
    private final Activity activity;
    /**
     * Each Method is looked up once on the core's class. In placeholder mode the no-argument
     * lifecycle fields point at Object.hashCode and the rest are null, which the forwarding
     * methods check before invoking.
     */
    private final Method onSurfaceCreatedMethod;
    private final Method onSurfaceChangedMethod;
    private final Method onUpdateMethod;
    private final Method onDrawFrameMethod;
    private final Method onEndDrawFrameMethod;
    private final Method onDestroySurfaceMethod;
    private final Method getStatusMethod;
    private final Method isStandardUIEnabledMethod;
    private final Method setStandardUIEnabledMethod;
    private final Method setParameterMethod;
    private final Method getSupportedFeaturesMethod;
    private final Method getSurfaceViewSizeMethod;
    private final Method getSurfaceViewSizeExcludeRightAreaMethod;

    static {
        // Runs once when the class is loaded, before any instance exists.
        Log.i(TAG, "ArEffect Client API Version : " + REQUIRED_CORE_VERSION);
    }

    /**
     * Does all discovery, signature checking and binding synchronously. It throws
     * IllegalArgumentException on bad input and RuntimeException when SHA-256 is unavailable or a
     * found package's info can't be read. A missing, rejected or too-old core is reported only
     * through dialogs and listeners.
     */
    public ArEffectClientImpl(InitParam initParam) {
        // mInitMode and mActivity are the only InitParam fields checked here. The message shows
        // both values; for example, a null activity with mode VFG gives "initParam.mInitMode =
        // VFG, initParam.mActivity = null".
        if (initParam == null || initParam.mInitMode == null || initParam.mActivity == null) {
            throw new IllegalArgumentException(
                    initParam == null
                    ? "initParam = null"
                    : "initParam.mInitMode = " + initParam.mInitMode + ", initParam.mActivity = " + initParam.mActivity);
        }

        this.activity = initParam.mActivity;

        // Package queries and the core package context go through the application context, while
        // dialogs are shown on the activity.
        final Context context = initParam.mActivity.getApplicationContext();

        // Each receiver that answers the core-info action marks a candidate core package. An empty
        // list leaves validInfo null with no rejected signature, which leads to the latest-version
        // dialog.
        final List<ResolveInfo> coreInfos = context.getPackageManager().queryBroadcastReceivers(
                new Intent(CORE_INFO_ACTION),
                PackageManager.GET_META_DATA);

        // validInfo ends as the last receiver whose package had any signature matching digest A or
        // B. isInvalidSignature records that at least one signature seen matched neither.
        ResolveInfo validInfo = null;
        boolean isInvalidSignature = false;

        final MessageDigest digester;
        try {
            // One digester serves every signature because MessageDigest.digest() finishes the hash
            // and resets the instance, so each call starts clean.
            digester = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        // Becomes true when any candidate signature matches digest B and stays true even if a
        // later match replaces validInfo.
        boolean hasValidSignatureDigestB = false;
        for (ResolveInfo info : coreInfos) {
            final PackageInfo packageInfo;
            try {
                // GET_SIGNATURES fills packageInfo.signatures, which the loop below hashes.
                packageInfo = context.getPackageManager().getPackageInfo(
                        info.activityInfo.applicationInfo.packageName,
                        PackageManager.GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            }

            for (Signature signature : packageInfo.signatures) {
                // Hashes the certificate bytes, which are then compared byte for byte against the
                // fixed digests.
                byte[] actualDigest = digester.digest(signature.toByteArray());
                if (Arrays.equals(actualDigest, SignatureDigests.getDigestB())) {
                    hasValidSignatureDigestB = true;
                    validInfo = info;
                } else if (Arrays.equals(actualDigest, SignatureDigests.getDigestA())) {
                    validInfo = info;
                } else {
                    isInvalidSignature = true;
                }
            }
        }
        // A core signed with digest B is only accepted when this app carries the same signature
        if (validInfo != null) {
            // Checks this app's own signatures against digest B. The result only matters when some
            // candidate matched digest B.
            final boolean isValidSignatureB = verifySignature(context, digester);
            if (hasValidSignatureDigestB && !isValidSignatureB) {
                validInfo = null;
                isInvalidSignature = true;
            }
        }

        // Failure path: the event listener gets PAUSE before the dialog appears. The dialog type
        // depends on whether any signature was rejected: a rejection gives the false-application
        // dialog, otherwise the latest-version dialog.
        if (validInfo == null) {
            notifyPauseEvent(initParam.mEventListener);
            if (isInvalidSignature) {
                ErrorDialogFragment.create(ErrorDialogFragment.DTYPE_FALSE_APPLICATION_DIALOG).show(
                        activity.getFragmentManager(), "dialog");
            } else {
                ErrorDialogFragment.create(ErrorDialogFragment.DTYPE_LATEST_VERSION_DIALOG).show(
                        activity.getFragmentManager(), "dialog");
            }
            // Placeholder core: Object.hashCode takes no arguments, so the no-argument lifecycle
            // calls can still be invoked on it without a null check. Methods with arguments or
            // results are null and are skipped or return defaults.
            this.core = new Object();
            this.onSurfaceCreatedMethod = ReflectionHelper.findMethod(
                    Object.class, "hashCode", new Class[]{});
            this.onSurfaceChangedMethod = null;
            this.onUpdateMethod = onSurfaceCreatedMethod;
            this.onDrawFrameMethod = onSurfaceCreatedMethod;
            this.onEndDrawFrameMethod = onSurfaceCreatedMethod;
            this.onDestroySurfaceMethod = onSurfaceCreatedMethod;
            this.getStatusMethod = null;
            this.isStandardUIEnabledMethod = null;
            this.setStandardUIEnabledMethod = null;
            this.setParameterMethod = null;
            this.getSupportedFeaturesMethod = null;
            this.getSurfaceViewSizeMethod = null;
            this.getSurfaceViewSizeExcludeRightAreaMethod = null;
        } else {
            // The factory class is loaded with the core package's context rather than this app's,
            // since the factory is expected in that package.
            final Context coreContext = ReflectionHelper.createPackageContext(
                    context, validInfo.activityInfo.applicationInfo.packageName);
            final Class<?> coreFactoryClass = ReflectionHelper.loadClass(CORE_FACTORY_CLASS_NAME, coreContext);

            // The static getCoreVersion result is cast to Integer and unboxed. For example, a core
            // reporting 6 is below 7 and takes the wrong-version branch, while 7 or more goes on
            // to create a core.
            final int coreVersion = (Integer) ReflectionHelper.invokeStaticByName(
                    coreFactoryClass,
                    CORE_FACTORY_GET_VERSION_METHOD_NAME, new Object[0]);
            // An older core gets the wrong-version dialog and ERROR_CODE_INITIALIZATION_FAILED. A
            // missing or rejected core gets no error callback.
            if (coreVersion < REQUIRED_CORE_VERSION) {
                // Uses the same PAUSE-then-dialog order and placeholder fields as the no-core
                // case.
                notifyPauseEvent(initParam.mEventListener);
                ErrorDialogFragment.create(ErrorDialogFragment.DTYPE_WRONG_VERSION_DIALOG).show(
                        activity.getFragmentManager(), "dialog");
                this.core = new Object();
                this.onSurfaceCreatedMethod = ReflectionHelper.findMethod(
                        Object.class, "hashCode", new Class[]{});
                this.onSurfaceChangedMethod = null;
                this.onUpdateMethod = onSurfaceCreatedMethod;
                this.onDrawFrameMethod = onSurfaceCreatedMethod;
                this.onEndDrawFrameMethod = onSurfaceCreatedMethod;
                this.onDestroySurfaceMethod = onSurfaceCreatedMethod;
                this.getStatusMethod = null;
                this.isStandardUIEnabledMethod = null;
                this.setStandardUIEnabledMethod = null;
                this.setParameterMethod = null;
                this.getSupportedFeaturesMethod = null;
                this.getSurfaceViewSizeMethod = null;
                this.getSurfaceViewSizeExcludeRightAreaMethod = null;

                // The error listener is optional, and this is the only place it is called.
                if (initParam.mErrorListener != null) {
                    initParam.mErrorListener.onError(ArEffectClient.ERROR_CODE_INITIALIZATION_FAILED);
                }

            } else {
            // createCore takes (Context, int, Object). The whole InitParam is passed as the
            // Object, together with the required version rather than the version the core
            // reported.
            final Method createCoreMethod = ReflectionHelper.findMethod(
                    coreFactoryClass,
                    "createCore",
                    new Class[]{Context.class, int.class, Object.class});

            this.core = ReflectionHelper.invokeStatic(
                    createCoreMethod,
                    coreContext, REQUIRED_CORE_VERSION, initParam);

            // Each core method is looked up by name and exact parameter types on the runtime class
            // of the created core.
            this.onSurfaceCreatedMethod =
                    ReflectionHelper.findMethod(core.getClass(), "onSurfaceCreated", new Class[0]);
            this.onSurfaceChangedMethod =
                    ReflectionHelper.findMethod(core.getClass(), "onSurfaceChanged", new Class[]{int.class, int.class});
            this.onUpdateMethod = ReflectionHelper.findMethod(core.getClass(), "onUpdate", new Class[0]);
            this.onDrawFrameMethod = ReflectionHelper.findMethod(core.getClass(), "onDrawFrame", new Class[0]);
            this.onEndDrawFrameMethod =
                    ReflectionHelper.findMethod(core.getClass(), "onEndDrawFrame", new Class[0]);
            this.onDestroySurfaceMethod =
                    ReflectionHelper.findMethod(core.getClass(), "onDestroySurface", new Class[0]);

            // The forwarding methods for these lookups treat a null Method as unsupported, doing
            // nothing or returning a default.
            this.getStatusMethod = ReflectionHelper.findMethod(core.getClass(), "getStatus", new Class[]{int.class});
            this.isStandardUIEnabledMethod = ReflectionHelper.findMethod(core.getClass(), "isStandardUIEnabled", new Class[0]);
            this.setStandardUIEnabledMethod =
                    ReflectionHelper.findMethod(core.getClass(), "setStandardUIEnabled", new Class[]{boolean.class});
            this.setParameterMethod =
                    ReflectionHelper.findMethod(core.getClass(), "setParameter", new Class[]{String.class, String.class});
            this.getSupportedFeaturesMethod =
                    ReflectionHelper.findMethod(core.getClass(), "getSupportedFeatures", new Class[0]);

            this.getSurfaceViewSizeMethod = ReflectionHelper.findMethod(
                    core.getClass(), "getSurfaceViewSize", new Class[0]);
            this.getSurfaceViewSizeExcludeRightAreaMethod =
                    ReflectionHelper.findMethod(core.getClass(), "getSurfaceViewSizeExcludeRightArea", new Class[0]);
            }
        }
    }

    /**
     * Sends one freshly built PAUSE event before an error dialog covers the screen. A null
     * listener is skipped.
     */
    private void notifyPauseEvent(EventListener listener) {
        if(listener != null) {
            Event event = new Event();
            event.mType = Event.Type.PAUSE;
            listener.onEvent(event);
        }
    }

    /**
     * Returns true as soon as any of this app's own signing certificates hashes to digest B, and
     * false when none do.
     */
    private static boolean verifySignature(Context context, MessageDigest digester) {
        final PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }

        boolean isValidSignature = false;
        final byte[] digestB = SignatureDigests.getDigestB();
        final Signature[] signatures = packageInfo.signatures;
        for (Signature signature : signatures) {
            // Reuses the caller's digester, which digest() resets after each call.
            byte[] digest = digester.digest(signature.toByteArray());
            if (Arrays.equals(digest, digestB)) {
                isValidSignature = true;
                break;
            }
        }
        return isValidSignature;
    }

    @Override
    public void onSurfaceCreated() {
        // In placeholder mode this calls Object.hashCode on the plain object and discards the
        // result.
        ReflectionHelper.invoke(core, onSurfaceCreatedMethod);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        // The size is validated before the null check, so a zero or negative value throws even in
        // placeholder mode; for example, (1080, 0) fails.
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("width=" + width + " height=" + height);
        }

        if (this.onSurfaceChangedMethod != null) {
            ReflectionHelper.invoke(core, onSurfaceChangedMethod, width, height);
        }
    }

    @Override
    public void onUpdate() {
        ReflectionHelper.invoke(core, onUpdateMethod);
    }

    @Override
    public void onDrawFrame() {
        ReflectionHelper.invoke(core, onDrawFrameMethod);
    }

    @Override
    public void onEndDrawFrame() {
        ReflectionHelper.invoke(core, onEndDrawFrameMethod);
    }

    @Override
    public void onDestroySurface() {
        ReflectionHelper.invoke(core, onDestroySurfaceMethod);
    }

    @Override
    public void getStatus(int statusBufAddr) {
        // Zero is rejected even when no core is bound. Any other int is passed unchanged to the
        // core's getStatus.
        if (statusBufAddr == 0) {
            throw new IllegalArgumentException("statusBufAddr=" + statusBufAddr);
        }

        if (this.getStatusMethod != null) {
            ReflectionHelper.invoke(core, this.getStatusMethod, statusBufAddr);
        }
    }

    @Override
    public boolean isStandardUIEnabled() {
        final boolean standardUiEnabled;
        // Without a core method the answer is false rather than an exception. The core's Boolean
        // result is unboxed.
        if(isStandardUIEnabledMethod != null) {
            standardUiEnabled =
                    (Boolean) ReflectionHelper.invoke(core, isStandardUIEnabledMethod);
        } else {
            standardUiEnabled = false;
        }
        return standardUiEnabled;
    }

    @Override
    public void setStandardUIEnabled(boolean enabled) {
        if (setStandardUIEnabledMethod != null) {
            ReflectionHelper.invoke(core, setStandardUIEnabledMethod, enabled);
        }
    }

    @Override
    public void setParameter(String key, String value) {
        // Without a core method the key and value are only logged and then dropped.
        if (setParameterMethod != null) {
            ReflectionHelper.invoke(core, setParameterMethod, key, value);
        } else {
            Log.i(TAG, "setParameter is not supported by core application");
        }
    }

    @Override
    public int getSupportedFeatures() {
        int supportedFeatures;
        // A result of 0 sets no FEATURE_ bits, so callers see no features when the core lacks this
        // method.
        if (getSupportedFeaturesMethod != null) {
            supportedFeatures =
                    (Integer) ReflectionHelper.invoke(core, getSupportedFeaturesMethod);
        } else {
            Log.i(TAG, "getSupportedFeatures is not supported by core application");
            supportedFeatures = 0;
        }
        return supportedFeatures;
    }


    @Override
    public android.graphics.Rect getSurfaceViewSize() {
        android.graphics.Rect surfaceViewSize;
        // Null means the core lacks the method or no core is bound, so callers must handle a null
        // Rect.
        if (getSurfaceViewSizeMethod != null) {
            surfaceViewSize = (android.graphics.Rect) ReflectionHelper.invoke(core, getSurfaceViewSizeMethod);
        } else {
            Log.i(TAG, "getSurfaceViewSize is not supported by core application");
            surfaceViewSize = null;
        }
        return surfaceViewSize;
    }

    @Override
    public android.graphics.Rect getSurfaceViewSizeExcludeRightArea() {
        android.graphics.Rect surfaceViewSizeExcludeRightArea;
        // Follows the same null convention as getSurfaceViewSize.
        if (getSurfaceViewSizeExcludeRightAreaMethod != null) {
            surfaceViewSizeExcludeRightArea =
                    (android.graphics.Rect) ReflectionHelper.invoke(core, getSurfaceViewSizeExcludeRightAreaMethod);
        } else {
            Log.i(TAG,
                    "getSurfaceViewSizeExcludeRightArea is not supported by core application");
            surfaceViewSizeExcludeRightArea = null;
        }
        return surfaceViewSizeExcludeRightArea;
    }
}
