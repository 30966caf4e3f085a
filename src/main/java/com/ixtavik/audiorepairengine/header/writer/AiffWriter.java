package com.ixtavik.audiorepairengine.header.writer;

import com.ixtavik.audiorepairengine.audio.reader.AudioInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AiffWriter implements HeaderWriter
{
	@Override
	public ByteBuffer writeHeader(AudioInfo metaInformation) {
		// AIFF stores every multi-byte field big-endian, which is also ByteBuffer's default order.
		ByteBuffer buffer = ByteBuffer.allocate(54);

		// FORM Signature
		for (int i = 0; i < "FORM".length(); i++) {
			// Casting each char to a byte writes the chunk ID as ASCII.
			buffer.put((byte) "FORM".charAt(i));
		}

		// Length of the form after the first 8 bytes: the 54 header bytes and the data
		buffer.order(ByteOrder.BIG_ENDIAN).putInt((int) (54L + metaInformation.dataSize() - 8L));

		// AIFF Signature
		for (int i = 0; i < "AIFF".length(); i++) {
			buffer.put((byte) "AIFF".charAt(i));
		}

		// COMM Signature
		for (int i = 0; i < "COMM".length(); i++) {
			buffer.put((byte) "COMM".charAt(i));
		}

		// COMM Length
		buffer.order(ByteOrder.BIG_ENDIAN).putInt(18);

		// Channels
		buffer.order(ByteOrder.BIG_ENDIAN).putShort((short) metaInformation.channels());

		// Sample frames
		buffer.order(ByteOrder.BIG_ENDIAN).putInt((int) (metaInformation.dataSize() / metaInformation.bitDepth().bytes() / metaInformation.channels()));

		// Bits per sample
		buffer.order(ByteOrder.BIG_ENDIAN).putShort((short) metaInformation.bitDepth().bits());

		// Sample rate
		byte[] sampleRate = new byte[10];
		// AIFF stores the rate as an 80-bit extended float; e.g. 44100 becomes 40 0E AC 44 00 00
		// 00 00 00 00.
		writeExtendedRate(metaInformation.sampleRate(), sampleRate);
		buffer.put(sampleRate);

		// SSND Signature
		for (int i = 0; i < "SSND".length(); i++) {
			buffer.put((byte) "SSND".charAt(i));
		}

		// SSND Length
		buffer.order(ByteOrder.BIG_ENDIAN).putInt((int) (8L + metaInformation.dataSize()));

		// Offset
		buffer.order(ByteOrder.BIG_ENDIAN).putInt(0);

		// Block
		buffer.order(ByteOrder.BIG_ENDIAN).putInt(0);

		return buffer;
	}

	@Override
	public void writeSample(AudioInfo metaInformation, ByteBuffer buffer, long sample) {
		// Sends the low bytes of the big-endian long, most significant first; e.g. 16-bit 0x1234
		// is written as 12 34.
		ByteBuffer longBuffer = ByteBuffer.allocate(8);
		longBuffer.putLong(sample);
		for (int j = 8 - metaInformation.bitDepth().bytes(); j < 8; j++) {
			buffer.put(longBuffer.get(j));
		}
	}

	// Encodes the value as a 10 byte IEEE 754 extended precision float
	private void writeExtendedRate(double n, byte[] rate) {
		double f;
		int e;
		long fi;
		long fl;

		// The sign goes into the top bit of the 16-bit exponent word.
		int sign = 0;
		if (n < 0) {
			sign = 0x8000;
			n *= -1;
		}
		if (n == 0.0) {
			e = 0;
			fi = 0;
			fl = 0;
		} else {
			Extended ex = toExtended(n);
			e = ex.exponent;
			f = ex.mantissa;
			// NaN, infinity and any mantissa not below 1 are written as exponent 0x7fff with a
			// zero mantissa.
			if (e > 16384 || !(f < 1)) {
				e = 0x7fff | sign;
				fi = 0;
				fl = 0;
			} else {
				// The bias is 16383 minus one because f lies in [0.5, 1) rather than [1, 2); e.g.
				// 44100 gives 16 + 16382 = 0x400E.
				e += 16382;
				// Below the smallest exponent, the mantissa is scaled down and stored denormal
				// with exponent 0.
				if (e < 0) {
					f *= Math.pow(2, e);
					e = 0;
				}
				e |= sign;
				// Splits the 64-bit mantissa into 32-bit halves: fi is the high part, fl the low
				// part.
				f *= Math.pow(2, 32);
				fi = (long) Math.floor(f);
				f = (f - fi) * Math.pow(2, 32);
				fl = (long) Math.floor(f);
			}
		}

		// Only the low four bytes of each long are used; little-endian order puts them at indices
		// 0 to 3, read back in reverse.
		ByteBuffer ib = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(fi);
		ByteBuffer lb = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(fl);

		// Bytes 0-1 hold the sign and exponent, 2-5 the high mantissa word, 6-9 the low word, all
		// big-endian.
		rate[0] = (byte) (e >> 8);
		rate[1] = (byte) (e);
		rate[2] = ib.get(3);
		rate[3] = ib.get(2);
		rate[4] = ib.get(1);
		rate[5] = ib.get(0);
		rate[6] = lb.get(3);
		rate[7] = lb.get(2);
		rate[8] = lb.get(1);
		rate[9] = lb.get(0);
	}

	/**
	 * Holds the result of toExtended; the value equals mantissa * 2^exponent.
	 */
	private static class Extended
	{
		public int exponent = 0;
		public double mantissa = 0;
	}

	// Splits the value into a binary exponent and a mantissa below 1
	private static Extended toExtended(double d) {
		final long MANTISSA_MASK = (1L << 52) - 1;
		final int EXP_BIAS = 1023;
		final long IMPLIED_BIT = 1L << 52;

		Extended ex = new Extended();

		final long db = Double.doubleToLongBits(d);
		// Among finite values, only zero satisfies d + d == d; these cases return the input as the
		// mantissa with exponent 0.
		if (Double.isNaN(d) || d + d == d || Double.isInfinite(d)) {
			// NaN, infinite, and zero are special cases
			ex.exponent = 0;
			ex.mantissa = d;
		} else {
			final boolean neg = db < 0;
			// Bits 52 to 62 hold the biased exponent.
			int exp = (int) ((db >> 52) & ((1L << 11) - 1));
			long mantissa = db & MANTISSA_MASK;
			if (exp == 0) {
				// Subnormal
				exp++;
			} else {
				// Normal
				mantissa = mantissa | IMPLIED_BIT;
			}
			// remove the bias and the width of the mantissa
			exp = exp - EXP_BIAS - 52;
			double f = mantissa;
			// Halves until f is below 1; e.g. 44100 ends as about 0.6729 with exponent 16.
			while (f >= 1.0) {
				mantissa >>= 1;
				f /= 2.0;
				exp++;
			}
			if (neg) {
				f *= -1.0;
			}

			ex.exponent = exp;
			ex.mantissa = f;
		}

		return ex;
	}
}
