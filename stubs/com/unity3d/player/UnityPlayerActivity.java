// Stand-in for Unity's UnityPlayerActivity: the Unity engine is a host that is not rebuilt here.
// It only records itself as UnityPlayer.currentActivity, as Unity's activity does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No player view is created or set as content here, unlike Unity's activity, which builds
        // its UnityPlayer view in onCreate.
        UnityPlayer.currentActivity = this;
    }
}
