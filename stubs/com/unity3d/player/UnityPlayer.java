// Stand-in for Unity's UnityPlayer (the Unity engine's host, which is not rebuilt here): only the activity that the
// game runs in, which the AdPopcorn Unity plugin posts its calls to. The host sets it; no engine runs.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
