package com.ixtavik.audiorepairengine.processing;

import com.ixtavik.audiorepairengine.audio.reader.AudioInfo;
import com.ixtavik.audiorepairengine.audio.buffer.AudioBuffer;
import com.ixtavik.audiorepairengine.audio.buffer.EndSampleBlock;
import com.ixtavik.audiorepairengine.pipeline.BaseProcessor;

/**
 * Doubles the sample rate by inserting zeros between input samples and passing the result through
 * an FIR filter; getMetaData doubles the rate and frame count to match.
 */
public class UpsamplingProcessor extends BaseProcessor {
    private final int blockSize = 1024;

    /**
     * Working arrays hold one full block after upsampling by 2; a larger rate or block size would
     * overrun them.
     */
    private final double[] upsampledLeft = new double[blockSize * 2];

    private final double[] upsampledRight = new double[blockSize * 2];

    private final FirFilter firFilter = new FirFilter();

    private final FilterType filterType;

    /**
     * Position within the current group of upSamplingRate output samples; each call writes whole
     * groups, so it is 0 between calls.
     */
    private int upsamplePhase = 0;

    /**
     * Largest absolute value of the upsampled output so far, for computeGain.
     */
    private double peak = 0.0;

    public UpsamplingProcessor(FilterType filterType) {
        this.filterType = filterType;
    }

    /**
     * Each input sample is scaled by the rate so the level is kept once zeros are inserted between
     * samples.
     */
    public void upsample(int upSamplingRate,
            int nSamples,
            double[] lSample,
            double[] rSample,
            double[] lOutSample,
            double[] rOutSample) {

        // Insert zeros for upsampling into the working arrays
        int inSample = 0;

        int outSample;
        // With rate 2 and phase 0, inputs a and b become 2a, 0, 2b, 0: every output sample of the
        // block is written, and the phase is back at 0 for the next call.
        for (outSample = 0; outSample < nSamples * upSamplingRate; outSample++) {
            if (upsamplePhase == 0) {
                upsampledLeft[outSample] = upSamplingRate * lSample[inSample];
                upsampledRight[outSample] = upSamplingRate * rSample[inSample];
                inSample++;
            } else {
                upsampledLeft[outSample] = 0.0;
                upsampledRight[outSample] = 0.0;
            }
            upsamplePhase++;
            if (upsamplePhase == upSamplingRate) {
                upsamplePhase = 0;
            }
        }

        // Each input frame yields upSamplingRate output frames, e.g. 1024 in gives 2048 out.
        int upSampledLength = nSamples * upSamplingRate;
        // There is no default branch, so any other FilterType leaves the output arrays as they
        // were passed in.
        switch (filterType) {
            case FIR:
                // Do the filtering for both channels
                firFilter.filter(0, 0, upSampledLength, upsampledLeft, lOutSample);
                firFilter.filter(1, 0, upSampledLength, upsampledRight, rOutSample);
                break;
            case FIRSLOW:
                // Do the filtering for both channels
                firFilter.filter(2, 3, upSampledLength, upsampledLeft, lOutSample);
                firFilter.filter(3, 3, upSampledLength, upsampledRight, rOutSample);
                break;
        }
    }

    @Override
    public AudioBuffer getSampleBlock() {
        // The rate is fixed at 2; the array sizes and the doubling in getMetaData rely on this
        // value.
        final int upSamplingRate = 2;

        // read a block from the source unit
        AudioBuffer input = fetchSamples(blockSize);

        // if end is reached then only the signal that the source is at its end 
        // is passed to the next source unit in the cascade
        if (input instanceof EndSampleBlock) {
            return input;
        } else {
            int inLength = input.getFrameCount();
            double[] lSample = input.getLeftChannel();
            double[] rSample = input.getRightChannel();
            // Sized for a full block after doubling; the result buffer is given the real length 2
            // * inLength, which is shorter when the source returns a short block.
            double[] lOutSample = new double[2 * blockSize];
            double[] rOutSample = new double[2 * blockSize];

            upsample(upSamplingRate,
                    inLength,
                    lSample, rSample,
                    lOutSample, rOutSample);
            for (int i = 0; i < upSamplingRate * inLength; i++) {
                peak = Math.max(peak, Math.max(Math.abs(lOutSample[i]), Math.abs(rOutSample[i])));
            }

            return new AudioBuffer(lOutSample, rOutSample, upSamplingRate * inLength);
        }
    }

    @Override
    public AudioInfo getMetaData() {
        // read metadata from source unit
        AudioInfo currentMetaData = getSourceMetaData();
        // Sample rate and data size both double, matching upSamplingRate; 2L makes the product
        // long.
        return new AudioInfo(2 * currentMetaData.sampleRate(), currentMetaData.channels(),
                currentMetaData.bitDepth(), 2L * currentMetaData.dataSize());
    }

    /**
     * @return the gain that brings the largest absolute upsampled value so far down to full
     * scale: 1.0 when it is at most 1.0, else 1 / peak
     */
    public double computeGain() {
        return peak > 1.0 ? 1.0 / peak : 1.0;
    }
}
