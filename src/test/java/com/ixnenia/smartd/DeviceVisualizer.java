/*
 * Supplies the native side of android.media.audiofx.Visualizer under Robolectric, so code that
 * asks for capture size, capture rate or sampling rate gets fixed device-like values.
 */
package com.ixnenia.smartd;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/** The phone's audio visualizer as a device reports it: the capture sizes, rate and sampling rate
 * that Robolectric's Visualizer leaves to native code. */
@Implements(Visualizer.class)
public class DeviceVisualizer extends ShadowVisualizer {
    @Implementation
    protected static int[] getCaptureSizeRange() {
        // Minimum capture size first, then maximum.
        return new int[]{128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }

    @Override
    @Implementation
    protected int native_getSamplingRate() {
        return 44100000;
    }
}
