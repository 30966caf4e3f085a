/*
 * Builds a format header by handing the stream metadata to the given writer and returning the
 * writer's buffer.
 */
package com.ixtavik.audiorepairengine.header;

import com.ixtavik.audiorepairengine.header.writer.HeaderWriter;
import com.ixtavik.audiorepairengine.audio.reader.AudioInfo;

import java.nio.ByteBuffer;

public final class HeaderFactory
{
	public static ByteBuffer createHeader(AudioInfo metaInformation, HeaderWriter writer) {
		return writer.writeHeader(metaInformation);
	}
}
