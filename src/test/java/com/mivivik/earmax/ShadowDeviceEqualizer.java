/*
 * Answers the equalizer's parameter reads and widens its writes for Robolectric tests.
 * getDefaultParameter picks an answer from the key's first int and an index from its second, and
 * hands any other key to the parent shadow; native_setParameter turns a preset choice into one
 * band-level write per band before passing the call on.
 */
package com.mivivik.earmax;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * The host's part for the tests: the device's equalizer effect, five bands from -1500 to 1500 mB and
 * three presets, where Robolectric's own shadow has no presets and fails on a band's level.
 */
@Implements(Equalizer.class)
public class ShadowDeviceEqualizer extends ShadowEqualizer {

    static final String[] PRESETS = {"Normal", "Rock", "Jazz"};
    /**
     * One row per preset in PRESETS order and one column per band, in millibels; row 0 also gives
     * each band's default level.
     */
    static final short[][] LEVELS = {{300, 0, 0, 0, 300}, {500, 300, -100, 300, 500}, {400, 200, -200, 200, 500}};
    private static final int[] CENTER_FREQS = {60000, 230000, 910000, 3600000, 14000000};

    private static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    }

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        // The duplicate lets the byte order be set without changing the caller's buffer. Int 0 is
        // the parameter and int 4 is the band or preset index.
        ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
        ByteBuffer value = buffer(32);
        switch (key.getInt(0)) {
            case 1: value.putShort((short) -1500).putShort((short) 1500); break;
            case 2: value.putShort(LEVELS[0][key.getInt(4)]); break;
            case 3: value.putInt(CENTER_FREQS[key.getInt(4)]); break;
            case 7: value.putShort((short) PRESETS.length); break;
            case 8: value.put(PRESETS[key.getInt(4)].getBytes()).put((byte) 0); break;
            default: return super.getDefaultParameter(parameter);
        }
        // Flipping limits the answer to the bytes written: key 8 with index 1 gives "Rock" plus
        // its zero byte, so the limit is 5.
        value.flip();
        return Optional.of(value);
    }

    /** Choosing a preset sets every band to the preset's level. */
    @Implementation
    @Override
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        if (ByteBuffer.wrap(param).order(ByteOrder.nativeOrder()).getInt(0) == 6) {
            short preset = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0);
            for (int band = 0; band < CENTER_FREQS.length; band++) {
                // Each band gets the preset's level before the preset itself is stored. For
                // example, preset 1 writes -100 to band 2.
                super.native_setParameter(8, buffer(8).putInt(2).putInt(band).array(), 2,
                        buffer(2).putShort(LEVELS[preset][band]).array());
            }
        }
        return super.native_setParameter(psize, param, vsize, value);
    }
}
