package com.mivivik.earmax;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * The host's part for the tests: the device's visualizer limits, a capture size from 128 to 1024
 * bytes and a maximum capture rate of 20 Hz, which Robolectric leaves native (null and 0). The
 * capture itself is Robolectric's own shadow.
 */
@Implements(Visualizer.class)
public class ShadowDeviceVisualizer extends ShadowVisualizer {

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[] {128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }
}
