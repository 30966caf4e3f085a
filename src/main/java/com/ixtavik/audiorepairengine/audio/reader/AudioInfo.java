package com.ixtavik.audiorepairengine.audio.reader;

import com.ixtavik.audiorepairengine.audio.format.BitDepth;

/**
 * Immutable format of a stream.
 *
 * @param sampleRate frames per second
 * @param channels number of channels
 * @param bitDepth bits of one sample
 * @param dataSize bytes of sample data, frames * channels * bitDepth.bytes()
 */
public record AudioInfo(int sampleRate, int channels, BitDepth bitDepth, long dataSize) {

    /**
     * @return bytes per second
     */
    public int byteRate() {
        return sampleRate * channels * bitDepth.bytes();
    }
}
