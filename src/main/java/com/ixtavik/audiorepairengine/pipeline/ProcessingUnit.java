/*
 * A metadata source that also returns a requested number of frames.
 */
package com.ixtavik.audiorepairengine.pipeline;

import com.ixtavik.audiorepairengine.audio.buffer.AudioBuffer;

public interface ProcessingUnit extends MetaDataSource
{
	AudioBuffer readSamples(int samples);
}
