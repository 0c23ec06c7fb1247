package com.mivivik.earmax;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The host's part for the tests: as on a device, prepare fails when the output file's folder can't
 * be written, and start fails on a recorder that isn't prepared. Robolectric's own shadow takes both.
 */
@Implements(MediaRecorder.class)
public class ShadowDeviceMediaRecorder extends ShadowMediaRecorder {

    @Implementation
    @Override
    protected void prepare() {
        if (!new File(getOutputPath()).getParentFile().isDirectory()) {
            ShadowDeviceMediaRecorder.<RuntimeException>fail(new FileNotFoundException(getOutputPath()));
        }
        super.prepare();
    }

    /** Throws the device's checked IOException through Robolectric's shadow, which declares none. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void fail(Throwable exception) throws T {
        throw (T) exception;
    }

    @Implementation
    @Override
    protected void start() {
        if (getState() != STATE_PREPARED) {
            throw new IllegalStateException("start called in state " + getState());
        }
        super.start();
    }
}
