package com.ixtavik.audiorepairengine.processing;

import com.ixtavik.audiorepairengine.audio.buffer.AudioBuffer;
import com.ixtavik.audiorepairengine.audio.buffer.EndSampleBlock;
import com.ixtavik.audiorepairengine.audio.reader.AudioInfo;
import com.ixtavik.audiorepairengine.pipeline.BaseProcessor;

/**
 * Limited mode: passes only the first 30 seconds of the stream, at the source's rate, and then
 * ends it.
 */
public class FrameLimiter extends BaseProcessor {

    /**
     * Length of the passed stream in seconds.
     */
    private static final int SECONDS = 30;

    private final int blockSize = 1024;

    /**
     * Frames still to pass; -1 until the first block, when it is set from the source's rate.
     */
    private long remaining = -1;

    @Override
    public AudioBuffer getSampleBlock() {
        if (remaining < 0) {
            remaining = (long) SECONDS * getSourceMetaData().sampleRate();
        }
        if (remaining == 0) {
            return new EndSampleBlock();
        }
        AudioBuffer input = fetchSamples(blockSize);
        if (input instanceof EndSampleBlock || input.getFrameCount() <= remaining) {
            remaining -= input.getFrameCount();
            return input;
        }
        // The block crosses the limit: only its first remaining frames are passed.
        AudioBuffer cut = new AudioBuffer(input.getLeftChannel(), input.getRightChannel(), (int) remaining);
        remaining = 0;
        return cut;
    }

    @Override
    public AudioInfo getMetaData() {
        AudioInfo source = getSourceMetaData();
        long frameBytes = (long) source.channels() * source.bitDepth().bytes();
        long limit = (long) SECONDS * source.sampleRate() * frameBytes;
        return new AudioInfo(source.sampleRate(), source.channels(), source.bitDepth(),
                Math.min(source.dataSize(), limit));
    }
}
