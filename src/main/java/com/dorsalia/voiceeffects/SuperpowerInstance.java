/*
 * Keeps one shared instance, created lazily, that holds a path, a flag and a tracked-activity
 * value, which starts at 100. It also declares native entry points for audio setup, playback and a
 * main-activity flag. The static setter can replace or clear the shared instance, and after a
 * clear the next getInstance call creates a fresh one.
 */
package com.dorsalia.voiceeffects;

import android.util.Log;

public class SuperpowerInstance {
    public boolean dontCAllONdestroy = false;
    private static SuperpowerInstance single_instance = null;
    public String path = null;

    private SuperpowerInstance()
    {
    }
    /**
     * sampleRate is only logged and only when a new instance is created; later calls return the
     * existing instance unchanged.
     */
    public static SuperpowerInstance getInstance(int sampleRate)
    {
        if (single_instance == null) {
            Log.e("SuperpowerInstance", "sampleRate null"+sampleRate);
            single_instance = new SuperpowerInstance();
        }
        return single_instance;
    }
    public static SuperpowerInstance getAlreadyInstnace()
    {
        return single_instance;
    }
    /**
     * Passing null makes the next getInstance call build a new instance.
     */
    public static void setAlreadyInstnace(SuperpowerInstance superpowerInstance)
    {
        single_instance = superpowerInstance;
    }

    /**
     * Value to track the current running activity
     */
    private int trackActivity = 100;

    public int TrackActivity() {
        return trackActivity;
    }

    public void setTrackActivity(int activity) {
        this.trackActivity = activity;
    }

    public native void InititalizeVoiceChnagerActivityData(int sampleRate, int buffersize, String apkPath);
    public native void InititalizeVoiceChnagerActivitySecondaryData(int sampleRate, int buffersize, String apkPath);
    public native void SuperpoweredExample(int sampleRate, int buffersize);

    public native void onPlayPause(boolean play, double beatmark, float stateBPM, int changeBPM, int changeBeatmark);

    public native void mainActivityFlag(boolean flag);
}
