/*
 * Checks that FrameLimiter, reading from an inline source of silent stereo blocks, lets exactly 30
 * seconds of frames through and reports a data size cut to match.
 */
package com.ixtavik.audiorepairengine.processing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavik.audiorepairengine.audio.buffer.AudioBuffer;
import com.ixtavik.audiorepairengine.audio.buffer.EndSampleBlock;
import com.ixtavik.audiorepairengine.audio.format.BitDepth;
import com.ixtavik.audiorepairengine.audio.reader.AudioInfo;
import com.ixtavik.audiorepairengine.pipeline.SourceUnit;

import org.junit.jupiter.api.Test;

class FrameLimiterTest {

    /**
     * A 31 s stereo stream of zeros at 44.1 kHz, cut to 30 s: the limit falls inside a block.
     */
    @Test
    void passesOnlyTheFirst30Seconds() {
        final long frames = 31L * 44100;
        FrameLimiter limiter = new FrameLimiter();
        limiter.setSource(new SourceUnit() {
            // Frames still to give; each read returns at most the requested count, and an
            // EndSampleBlock once none are left.
            private long left = frames;

            @Override
            public AudioBuffer readSamples(int samples) {
                int n = (int) Math.min(samples, left);
                left -= n;
                return n == 0 ? new EndSampleBlock() : new AudioBuffer(new double[n], new double[n]);
            }

            @Override
            public AudioInfo getMetaData() {
                // Data size in bytes, 4 per frame for 16-bit stereo: here 1367100 frames times 4.
                return new AudioInfo(44100, 2, BitDepth.BIT_16, frames * 4);
            }
        });

        long passed = 0;
        for (AudioBuffer block = limiter.getSampleBlock(); !(block instanceof EndSampleBlock);
                block = limiter.getSampleBlock()) {
            passed += block.getFrameCount();
        }
        // 30 s is 1323000 frames, or 5292000 bytes in the metadata.
        assertEquals(30L * 44100, passed);
        assertEquals(30L * 44100 * 4, limiter.getMetaData().dataSize());
    }
}
