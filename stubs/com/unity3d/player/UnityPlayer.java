// Stand-in for Unity's UnityPlayer: the Unity engine is a host that is not rebuilt here. It holds
// only the current activity that the SDK reads.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
