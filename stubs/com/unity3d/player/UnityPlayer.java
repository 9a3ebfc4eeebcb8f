// Stand-in for the Unity engine's UnityPlayer: only the field that this plug-in reads. In a Unity
// player the engine sets it to its activity; here the caller (the example, tests) sets it.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
