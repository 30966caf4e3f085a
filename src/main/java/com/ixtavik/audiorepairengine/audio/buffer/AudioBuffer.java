package com.ixtavik.audiorepairengine.audio.buffer;

/**
 * A block of stereo audio: two channels of doubles in [-1, 1]. Only the first getFrameCount()
 * entries of each channel are valid; the arrays may be longer.
 */
public class AudioBuffer {

    private final double[] left;
    private final double[] right;
    private final int frameCount;

    /**
     * @param left left channel; its length is the frame count
     * @param right right channel; a mono source passes its samples here too
     */
    public AudioBuffer(double[] left, double[] right) {
        this(left, right, left.length);
    }

    public AudioBuffer(double[] left, double[] right, int frameCount) {
        this.left = left;
        this.right = right;
        this.frameCount = frameCount;
    }

    public double[] getLeftChannel() {
        return left;
    }

    public double[] getRightChannel() {
        return right;
    }

    public int getFrameCount() {
        return frameCount;
    }
}
