package com.ixtavik.audiorepairengine.processing;

/**
 * The low-pass interpolation filters of the 2x upsampler: windowed-sinc half-band filters with
 * their cut-off at a quarter of the upsampled rate, i.e. at the Nyquist frequency of the input.
 * Every second tap beside the centre is zero and the centre tap is 0.5, so on an input that was
 * scaled by 2 and had zeros inserted, the original samples come out unchanged, delayed by the
 * centre index. Each filter keeps its own history, so a stream can be filtered block by block.
 */
public class FirFilter {

    /**
     * 65 taps (the two outer ones are zero), Blackman window: the FIR filter.
     */
    private static final double[] SHORT = design(32);

    /**
     * 257 taps (the two outer ones are zero), Blackman window: the longer, sharper FIR slow filter.
     */
    private static final double[] LONG = design(128);

    /**
     * The last taps - 1 input samples of each history, oldest first; created at its first use.
     */
    private final double[][] histories = new double[4][];

    /**
     * Filters one block, continuing from the samples the same history saw before.
     *
     * @param history which history to use and update, 0 to 3: one per channel and filter
     * @param type 0 for the FIR filter, any other value for the longer FIR slow filter
     * @param length number of samples of in to filter
     * @param in the input samples
     * @param out receives length filtered samples
     */
    public void filter(int history, int type, int length, double[] in, double[] out) {
        double[] taps = type == 0 ? SHORT : LONG;
        int order = taps.length - 1;
        if (histories[history] == null) {
            histories[history] = new double[order];
        }
        // The history followed by the new block; sample i of the block sits at order + i.
        double[] samples = new double[order + length];
        System.arraycopy(histories[history], 0, samples, 0, order);
        System.arraycopy(in, 0, samples, order, length);
        for (int i = 0; i < length; i++) {
            double sum = 0.0;
            for (int k = 0; k <= order; k++) {
                sum += taps[k] * samples[order + i - k];
            }
            out[i] = sum;
        }
        System.arraycopy(samples, length, histories[history], 0, order);
    }

    /**
     * Builds a half-band filter of 2 * centre + 1 taps. The centre must be even, so that the
     * original samples of the upsampled stream stay at even positions after the delay.
     */
    private static double[] design(int centre) {
        int n = 2 * centre + 1;
        double[] taps = new double[n];
        double oddSum = 0.0;
        for (int k = 1; k <= centre; k += 2) {
            // sin(pi k / 2) / (pi k / 2), halved for the cut-off at a quarter of the rate
            double sinc = Math.sin(Math.PI * k / 2) / (Math.PI * k);
            double window = 0.42 + 0.5 * Math.cos(Math.PI * k / centre)
                    + 0.08 * Math.cos(2 * Math.PI * k / centre);
            taps[centre + k] = sinc * window;
            taps[centre - k] = sinc * window;
            oddSum += 2 * sinc * window;
        }
        // The odd taps make the interpolated samples; scaled to sum to 0.5, so that with the
        // input's factor 2 a constant input gives the same constant at every output sample.
        for (int k = 1; k <= centre; k += 2) {
            taps[centre + k] *= 0.5 / oddSum;
            taps[centre - k] *= 0.5 / oddSum;
        }
        taps[centre] = 0.5;
        return taps;
    }
}
