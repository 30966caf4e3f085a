/*
 * Base for pipeline stages that pull from an upstream ProcessingUnit. getSourceMetaData and
 * fetchSamples both forward to it, so a source must be set by constructor or setSource before
 * either is called.
 */
package com.ixtavik.audiorepairengine.pipeline;

import com.ixtavik.audiorepairengine.audio.buffer.AudioBuffer;
import com.ixtavik.audiorepairengine.audio.reader.AudioInfo;

public abstract class BaseUnit implements SampleSource
{
	private ProcessingUnit source;

	public BaseUnit(ProcessingUnit sourceUnit) {
		this.source = sourceUnit;
	}

	public BaseUnit() {
		this(null);
	}

	public void setSource(ProcessingUnit sourceUnit) {
		this.source = sourceUnit;
	}

	public AudioInfo getSourceMetaData() {
		return this.source.getMetaData();
	}

	protected AudioBuffer fetchSamples(int samples) {
		return this.source.readSamples(samples);
	}
}
