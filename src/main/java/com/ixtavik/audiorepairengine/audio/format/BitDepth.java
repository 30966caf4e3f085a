/*
 * The four sample sizes AudioPipeline accepts, each with its byte width, which is the bit count
 * divided by eight.
 */
package com.ixtavik.audiorepairengine.audio.format;

/**
 * Sample sizes the adapters report.
 */
public enum BitDepth {
    BIT_8(8),
    BIT_16(16),
    BIT_24(24),
    BIT_32(32);

    private final int bits;

    BitDepth(int bits) {
        this.bits = bits;
    }

    public int bits() {
        return bits;
    }

    public int bytes() {
        return bits / 8;
    }
}
