/*
 * Format writers build a header from metadata and append one sample's low-order bytes to a buffer.
 */
package com.ixtavik.audiorepairengine.header.writer;

import com.ixtavik.audiorepairengine.audio.reader.AudioInfo;

import java.nio.ByteBuffer;

public interface HeaderWriter
{
	ByteBuffer writeHeader(AudioInfo metaInformation);

	void writeSample(AudioInfo metaInformation, ByteBuffer buffer, long sample);
}
