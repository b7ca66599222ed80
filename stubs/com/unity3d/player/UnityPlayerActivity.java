/*
 * Stand-in for the Unity engine's player activity (com.unity3d.player.UnityPlayerActivity).
 * The engine is not rebuilt here: this is a plain Activity that the app's SystemMethod stands on.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
