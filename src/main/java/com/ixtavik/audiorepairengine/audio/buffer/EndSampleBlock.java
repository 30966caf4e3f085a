package com.ixtavik.audiorepairengine.audio.buffer;

/**
 * The empty block that marks the end of a stream.
 */
public class EndSampleBlock extends AudioBuffer {

    public EndSampleBlock() {
        super(new double[0], new double[0]);
    }
}
