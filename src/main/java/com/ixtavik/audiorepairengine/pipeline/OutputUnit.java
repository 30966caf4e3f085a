/*
 * End of a built pipeline that forwards block and metadata requests to the wrapped unit; its own
 * upstream source stays unset.
 */
package com.ixtavik.audiorepairengine.pipeline;

import com.ixtavik.audiorepairengine.audio.buffer.AudioBuffer;
import com.ixtavik.audiorepairengine.audio.reader.AudioInfo;

public class OutputUnit extends BaseUnit
{
	private final BaseUnit output;

	public OutputUnit(BaseUnit outputUnit) {
		this.output = outputUnit;
	}

	@Override
	public AudioBuffer getSampleBlock() {
		return this.output.getSampleBlock();
	}

	@Override
	public AudioInfo getSourceMetaData() {
		return this.output.getSourceMetaData();
	}
}
