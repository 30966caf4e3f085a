/*
 * Base for middle pipeline stages: metadata comes from the upstream unit, and subclasses supply
 * getSampleBlock. readSamples is unsupported here and is overridden by BufferedProcessor.
 */
package com.ixtavik.audiorepairengine.pipeline;

import com.ixtavik.audiorepairengine.audio.buffer.AudioBuffer;
import com.ixtavik.audiorepairengine.audio.reader.AudioInfo;

public abstract class BaseProcessor extends BaseUnit implements ProcessingUnit
{
	public BaseProcessor(ProcessingUnit processorUnit) {
		super(processorUnit);
	}

	public BaseProcessor() {
		this(null);
	}

	@Override
	public AudioBuffer readSamples(int samples) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public AudioInfo getMetaData() {
		return super.getSourceMetaData();
	}
}
