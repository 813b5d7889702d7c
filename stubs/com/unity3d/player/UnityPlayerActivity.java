/*
 * Stand-in for the Unity engine's player activity, which no registry serves. It is a plain
 * Activity with no player view; ActivityProxy extends it and overrides only what Activity has.
 */
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty here, unlike Unity's own activity, which creates and shows its player view.
 */
public class UnityPlayerActivity extends Activity {
}
