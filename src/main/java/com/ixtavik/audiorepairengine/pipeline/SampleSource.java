/*
 * Supplies audio one block at a time; BufferedProcessor threads pull through getSampleBlock.
 */
package com.ixtavik.audiorepairengine.pipeline;

import com.ixtavik.audiorepairengine.audio.buffer.AudioBuffer;
import com.ixtavik.audiorepairengine.annotation.ParallelLimit;

@ParallelLimit
public interface SampleSource
{
	AudioBuffer getSampleBlock();
}
