package com.ixtavik.audiorepairengine.processing;

import com.ixtavik.audiorepairengine.audio.buffer.AudioBuffer;
import com.ixtavik.audiorepairengine.audio.buffer.EndSampleBlock;
import com.ixtavik.audiorepairengine.pipeline.BaseProcessor;

/**
 * Multiplies both channels of every block by one constant factor; 1.0 keeps the signal unchanged
 * and 2.0 doubles each sample.
 */
public class GainProcessor extends BaseProcessor {

    /**
     * Number of frames requested from the source per call; the source may return fewer.
     */
    private final int blockSize = 1024;

    private final double gain;

    public GainProcessor(double scalingFactor) {
        this.gain = scalingFactor;
    }

    @Override
    public AudioBuffer getSampleBlock() {
        // read a block from the source unit
        AudioBuffer input = fetchSamples(blockSize);

        // if the end of the signal is reached the end block is passed on unchanged
        if (input instanceof EndSampleBlock) {
            return input;
        } else {
            int nSamples = input.getFrameCount();
            double[] lSample = input.getLeftChannel();
            double[] rSample = input.getRightChannel();

            // Only the first getFrameCount() entries of each channel are scaled.
            for (int i = 0; i < nSamples; i++) {
                lSample[i] = lSample[i] * gain;
                rSample[i] = rSample[i] * gain;
            }
            return new AudioBuffer(lSample, rSample);
        }
    }
}
