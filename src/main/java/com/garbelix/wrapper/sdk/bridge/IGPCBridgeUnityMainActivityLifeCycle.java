/*
 * Callback set a submodule implements to follow the Unity main activity; each method is called
 * after the activity's own super call, with the same arguments.
 */
package com.garbelix.wrapper.sdk.bridge;

import android.content.Intent;
import android.os.Bundle;

/**
 * The Unity main activity's callbacks, as GPCBridgeUnityMainActivity hands them on to a submodule.
 */
public interface IGPCBridgeUnityMainActivityLifeCycle {
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
