/*
 * Static registry that submodules add their IGPCBridgeUnityMainActivityLifeCycle to and that
 * GPCBridgeUnityMainActivity reads on every callback.
 */
package com.garbelix.wrapper.sdk.bridge;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the submodules' lifecycles for the Unity main activity. The list is copied on write, so a
 * lifecycle may be removed while the activity is handing a callback on.
 */
public class GPCBridgeWrapperManager {
    private static final List<IGPCBridgeUnityMainActivityLifeCycle> unityMainActivityLifeCycles = new CopyOnWriteArrayList<>();

    public static void addUnityMainActivityLifeCycle(IGPCBridgeUnityMainActivityLifeCycle lifeCycle) {
        // Duplicates are kept, so adding the same object twice relays each callback to it twice.
        unityMainActivityLifeCycles.add(lifeCycle);
    }

    public static void removeUnityMainActivityLifeCycle(IGPCBridgeUnityMainActivityLifeCycle lifeCycle) {
        // Removes only the first equal entry; removing one never added does nothing.
        unityMainActivityLifeCycles.remove(lifeCycle);
    }

    static List<IGPCBridgeUnityMainActivityLifeCycle> getUnityMainActivityLifeCycles() {
        return unityMainActivityLifeCycles;
    }
}
