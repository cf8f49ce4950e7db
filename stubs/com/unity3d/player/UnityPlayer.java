// Stand-in for the Unity engine's player view (the engine itself can't be had here): it is a plain
// focusable View, and each call only writes one logcat line under the tag "UnityPlayer".
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.view.View;

public class UnityPlayer extends View {
    private static final String TAG = "UnityPlayer";

    /** The activity hosting the player, read by reflection by the game's Java side. */
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        currentActivity = (Activity) context;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String object, String method, String value) {
        Log.d(TAG, "UnitySendMessage " + object + "." + method + "(" + value + ")");
    }

    public void quit() { Log.d(TAG, "quit"); }

    public void pause() { Log.d(TAG, "pause"); }

    public void resume() { Log.d(TAG, "resume"); }

    public boolean injectEvent(InputEvent event) {
        Log.d(TAG, "injectEvent " + event);
        return true;
    }

    public void configurationChanged(Configuration newConfig) { Log.d(TAG, "configurationChanged " + newConfig); }

    public void windowFocusChanged(boolean hasFocus) { Log.d(TAG, "windowFocusChanged " + hasFocus); }

    public void lowMemory() { Log.d(TAG, "lowMemory"); }
}
