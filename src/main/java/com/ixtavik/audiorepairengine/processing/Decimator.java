package com.ixtavik.audiorepairengine.processing;

import com.ixtavik.audiorepairengine.audio.buffer.AudioBuffer;
import com.ixtavik.audiorepairengine.audio.buffer.EndSampleBlock;
import com.ixtavik.audiorepairengine.audio.reader.AudioInfo;
import com.ixtavik.audiorepairengine.pipeline.BaseProcessor;

/**
 * Halves the sample rate by keeping every second frame, the first of each pair; behind the 2x
 * upsampler these are the original samples, delayed by the filter.
 */
public class Decimator extends BaseProcessor {

    /**
     * Frames requested from the source per call; it is even, so every block starts on a kept
     * frame.
     */
    private final int blockSize = 2048;

    @Override
    public AudioBuffer getSampleBlock() {
        AudioBuffer input = fetchSamples(blockSize);
        if (input instanceof EndSampleBlock) {
            return input;
        }
        // e.g. 2048 frames in give 1024 out, 5 give 3
        int outLength = (input.getFrameCount() + 1) / 2;
        double[] left = new double[outLength];
        double[] right = new double[outLength];
        for (int i = 0; i < outLength; i++) {
            left[i] = input.getLeftChannel()[2 * i];
            right[i] = input.getRightChannel()[2 * i];
        }
        return new AudioBuffer(left, right);
    }

    @Override
    public AudioInfo getMetaData() {
        AudioInfo source = getSourceMetaData();
        return new AudioInfo(source.sampleRate() / 2, source.channels(), source.bitDepth(),
                source.dataSize() / 2);
    }
}
