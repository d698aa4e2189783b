/*
 * Each method builds a new StatFs on the data directory or the primary external storage directory
 * and returns its byte count, so each call reads the file system again and nothing is cached.
 */
package com.dorsalia.voiceeffects;

import android.os.Environment;
import android.os.StatFs;

/**
 * Sizes in bytes of the internal data partition and of external storage, read with StatFs.
 */
public class Memory {

    public static long getTotalInternalMemorySize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    /**
     * Available bytes count only space that apps may use, which can be less than the free total.
     */
    public static long getAvailableInternalMemorySize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    public static long getTotalExternalMemorySize() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
    }

    public static long getAvailableExternalMemorySize() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }
}
