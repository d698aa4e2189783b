/*
 * Turns each amplitude reading into one of four visualizer levels and writes it into the first
 * slot of both render arrays; stop calms the visualization down.
 */
package com.dorsalia.voiceeffects.recorder;

import com.cleveroad.audiovisualization.DbmHandler;

public class VisualizerHandler extends DbmHandler<Float> {

    @Override
    public void onDataReceivedImpl(Float amplitude, int maxAmplitude, float[] visualizationData, float[] amplitudeDataRender) {
        // Amplitude is divided by 100 and bucketed: 65 becomes 0.65, which falls in (0.6, 0.7] and
        // renders as 0.6.
        Float val = amplitude / 100;
        if (val <= 0.5) {
            val = 0f;
        } else if (val > 0.5 && val <= 0.6) {
            val = 0.2f;
        } else if (val > 0.6 && val <= 0.7) {
            val = 0.6f;
        } else if (val > 0.7) {
            val = 1f;
        }
        try {
            visualizationData[0] = val;
            amplitudeDataRender[0] = val;
        } catch (Exception e) {
        }
    }

    public void stop() {
        try {
            calmDownAndStopRendering();
        } catch (Exception e) {
        }
    }
}
