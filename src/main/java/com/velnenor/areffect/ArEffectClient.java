/*
 * Extends the base operations with the types a caller needs to start a client. InitParam gathers
 * the activity, mode, camera face, requested features and optional callbacks. The nested
 * interfaces let the core report errors, events, capture steps and recording steps back to the
 * caller. The implementation reads mInitMode, mActivity, mEventListener and mErrorListener itself,
 * then passes the whole InitParam on to the core as an Object.
 */
package com.velnenor.areffect;

import android.app.Activity;

public interface ArEffectClient extends ArEffectBase {
    public enum InitMode {
        HFG, VFG, TARGET
    }

    /**
     * Carries only a type. The client itself sends PAUSE just before showing an error dialog.
     */
    public static final class Event {

        public enum Type {
            RESET,
            CAMERA_CHANGED,
            MENU_BUTTON_PRESSED,
            PAUSE,
            RESUME,
            START_EDIT,
            END_EDIT,
        }

        public Type mType;
    }

    public static interface ErrorListener {
        public void onError(int errorCode);
    }

    public static interface TextureTarget {
        public int getImageTextureId();
    }

    public static interface CaptureCallback {
        public void onPrepareFrame(int width, int height);
        public void onDrawFrame();
        public void onDrawFinished();
    }

    public static interface VideoRecordingCallback {
        public int onStartVideoRecording();
        public void onEndVideoRecording();
    }

    public static interface EventListener {
        public void onEvent(Event event);
    }

    /**
     * Plain mutable holder. mInitMode and mActivity must be non-null or the client constructor
     * throws IllegalArgumentException, while the other fields may stay null.
     */
    public static final class InitParam {
        public ErrorListener mErrorListener;
        public Activity mActivity;
        public InitMode mInitMode;
        public String[] mTargetDictionaries;
        @Deprecated
        public String mLabel;
        public int mCameraFace;
        public int mRequestedFeatures;
        public TextureTarget mTextureTarget;
        public CaptureCallback mCaptureCallback;
        public VideoRecordingCallback mVideoRecordingCallback;
        public EventListener mEventListener;

        /**
         * These setters only assign the public fields, so setting a field directly has the same
         * effect.
         */
        public void setCaptureCallback(CaptureCallback cb) {
            mCaptureCallback = cb;
        }

        public void setEventListener(EventListener listener) {
            mEventListener = listener;
        }

        public void setVideoRecordingCallback(VideoRecordingCallback cb) {
            mVideoRecordingCallback = cb;
        }
        public void setErrorListener(ErrorListener listener) {
            mErrorListener = listener;
        }
        public void setTextureTarget(TextureTarget target) {
            mTextureTarget = target;
        }
    }

}
