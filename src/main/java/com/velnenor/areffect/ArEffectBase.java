/*
 * Declares the operations shared by the client and the core it forwards to: GL surface lifecycle
 * callbacks, status and parameter access, a standard UI toggle and surface size queries. It also
 * holds shared constants for error codes, feature bits and camera facing.
 */
package com.velnenor.areffect;

public interface ArEffectBase {
    public static final int ERROR_CODE_NONE = 0;
    public static final int ERROR_CODE_UNKNOWN = 1;
    public static final int ERROR_CODE_INITIALIZATION_FAILED = 2;
    public static final int ERROR_CODE_DICTIONARY_UNAVAILABLE = 3;
    public static final int ERROR_CODE_DICTIONARY_CORRUPTED = 4;
    public static final int ERROR_CODE_DICTIONARY_INCOMPATIBLE = 5;
    public static final int ERROR_CODE_OUT_OF_MEMORY = 6;
    /**
     * These are single-bit values, so several can be OR-ed into one int, such as
     * InitParam.mRequestedFeatures or the result of getSupportedFeatures.
     */
    public static final int FEATURE_IMAGE_EDIT                                = 0x0001;
    public static final int FEATURE_HAND_RECOGNITION                          = 0x0002;
    public static final int CAMERA_FACING_BACK                      = 0;
    public static final int CAMERA_FACING_FRONT                     = 1;
    public static final String PARAM_NAME_HASHTAG = "hashtag";
    public void onSurfaceCreated();
    public void onSurfaceChanged(int width, int height);
    public void onUpdate();
    public void onDrawFrame();
    public void onEndDrawFrame();
    public void onDestroySurface();
    /**
     * Takes an int buffer address, and the implementation rejects 0.
     */
    public void getStatus(int statusBufAddr);
    public boolean isStandardUIEnabled();
    public void setStandardUIEnabled(boolean enabled);
    public void setParameter(String key, String value);
    public int getSupportedFeatures();
    public android.graphics.Rect getSurfaceViewSize();
    public android.graphics.Rect getSurfaceViewSizeExcludeRightArea();
}
