package com.ixtavik.audiorepairengine.header.writer;

import com.ixtavik.audiorepairengine.audio.reader.AudioInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WavWriter implements HeaderWriter
{
	@Override
	public ByteBuffer writeHeader(AudioInfo metaInformation) {
		// 44 bytes: 12 for the RIFF header, 24 for the fmt chunk, 8 for the data chunk header.
		ByteBuffer buffer = ByteBuffer.allocate(44);

		// RIFF Signature
		for (int i = 0; i < "RIFF".length(); i++) {
			buffer.put((byte) "RIFF".charAt(i));
		}

		// Length of the file after the first 8 bytes
		buffer.order(ByteOrder.LITTLE_ENDIAN)
			  .putInt(36 + (int) metaInformation.dataSize());

		// WAVE Signature
		for (int i = 0; i < "WAVE".length(); i++) {
			buffer.put((byte) "WAVE".charAt(i));
		}

		// Format Signature
		for (int i = 0; i < "fmt ".length(); i++) {
			buffer.put((byte) "fmt ".charAt(i));
		}

		// Length of the rest of the format header
		buffer.order(ByteOrder.LITTLE_ENDIAN).putInt(16);

		// Audio format
		buffer.order(ByteOrder.LITTLE_ENDIAN).putShort((short) 1);

		// Number of channels
		buffer.order(ByteOrder.LITTLE_ENDIAN).putShort((short) metaInformation.channels());

		// Samples per second
		buffer.order(ByteOrder.LITTLE_ENDIAN).putInt(metaInformation.sampleRate());

		// Bytes per second
		buffer.order(ByteOrder.LITTLE_ENDIAN).putInt(metaInformation.byteRate());

		// Size of a single frame (byte count)
		buffer.order(ByteOrder.LITTLE_ENDIAN).putShort((short) (metaInformation.bitDepth().bytes() * metaInformation.channels()));

		// Bits per sample
		buffer.order(ByteOrder.LITTLE_ENDIAN).putShort((short) metaInformation.bitDepth().bits());

		// data signature
		for (int i = 0; i < "data".length(); i++) {
			buffer.put((byte) "data".charAt(i));
		}

		// data size
		buffer.order(ByteOrder.LITTLE_ENDIAN).putInt((int) metaInformation.dataSize());

		// Returned unflipped, with the position at 44.
		return buffer;
	}

	@Override
	public void writeSample(AudioInfo metaInformation, ByteBuffer buffer, long sample) {
		ByteBuffer longBuffer = ByteBuffer.allocate(8);
		longBuffer.putLong(sample);
		// WAV is little-endian, so the bytes are taken from the end of the big-endian long first;
		// e.g. 16-bit 0x1234 is written as 34 12.
		for (int j = 8 - 1; j >= 8 - metaInformation.bitDepth().bytes(); j--) {
			buffer.put(longBuffer.get(j));
		}
	}
}
