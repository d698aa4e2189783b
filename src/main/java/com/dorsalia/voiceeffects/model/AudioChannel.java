package com.dorsalia.voiceeffects.model;

import android.media.AudioFormat;

public enum AudioChannel {
    STEREO,
    MONO;

    /**
     * MONO maps to CHANNEL_IN_MONO; STEREO and any other constant map to CHANNEL_IN_STEREO.
     */
    public int getChannel() {
        int channel;
        switch (this) {
            case MONO:
                channel = AudioFormat.CHANNEL_IN_MONO;
                break;
            case STEREO:
            default:
                channel = AudioFormat.CHANNEL_IN_STEREO;
        }
        return channel;
    }

}
