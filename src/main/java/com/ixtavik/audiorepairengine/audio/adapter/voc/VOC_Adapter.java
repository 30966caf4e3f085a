/*
 * Walks the file's block chain once through a FileChannel and records where the samples of each
 * sound block lie. It then reopens the file and returns a stream that reads those ranges one after
 * another as a single run of PCM. Later blocks are read with the format of the first, whatever
 * their own settings.
 */
package com.ixtavik.audiorepairengine.audio.adapter.voc;

import com.ixtavik.audiorepairengine.audio.adapter.AudioAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Reads Creative Voice Files of 8-bit unsigned or 16-bit signed PCM. The format comes from the
 * first sound block (type 1 or 9); the samples of every sound block (types 1, 2 and 9) are read
 * in order, other blocks are skipped.
 */
public class VOC_Adapter implements AudioAdapter {

    private static final String MAGIC = "Creative Voice File\u001A";

    @Override
    public boolean accepts(String extension) {
        return extension.equals("voc");
    }

    @Override
    public AudioInputStream open(File file) throws IOException, UnsupportedAudioFileException {
        AudioFormat format = null;
        // Offset and length of the samples of each sound block.
        final List<long[]> parts = new ArrayList<>();
        long total = 0;
        try (FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.READ)) {
            // The header is a 20-byte magic string followed by a little-endian 16-bit offset to
            // the first block, at byte 20.
            ByteBuffer header = ByteBuffer.allocate(26).order(ByteOrder.LITTLE_ENDIAN);
            channel.read(header, 0);
            if (!new String(header.array(), 0, MAGIC.length(), StandardCharsets.ISO_8859_1).equals(MAGIC)) {
                throw new UnsupportedAudioFileException("Not a Creative Voice File");
            }
            // The & 0xFFFF mask reads the offset as unsigned.
            long position = header.getShort(20) & 0xFFFF;
            ByteBuffer block = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
            // Each block starts with a type byte and a 3-byte size. 16 bytes is enough for the
            // type 9 fields read below. The walk stops at a type 0 block or when fewer than 4
            // bytes remain.
            while (channel.read(block.clear(), position) >= 4 && block.get(0) != 0) {
                int type = block.get(0);
                // A stated size past the end (sox writes such blocks) is cut to the file.
                long size = Math.min(block.getInt(0) >>> 8, channel.size() - position - 4);
                // Parameter bytes before the samples: 2 for type 1, 12 for type 9, none for type
                // 2.
                int skip = type == 1 ? 2 : type == 9 ? 12 : 0;
                if (format == null && type == 1) {
                    // The rate is 1e6 / (256 - divisor), so a divisor of 156 gives 10000 Hz. Type
                    // 1 blocks are mono, and codec 0 is 8-bit.
                    format = pcm(1e6f / (256 - (block.get(4) & 0xFF)), 1, block.get(5) == 0 ? 8 : -1);
                } else if (format == null && type == 9) {
                    // Codec 0 means 8-bit and codec 4 means 16-bit. Any other codec reaches pcm as
                    // -1 and throws inside the try, which closes the channel.
                    int codec = block.getShort(10);
                    format = pcm(block.getInt(4), block.get(9), codec == 0 ? 8 : codec == 4 ? 16 : -1);
                }
                if (type == 1 || type == 2 || type == 9) {
                    // A block cut shorter than its own header holds no samples.
                    long length = Math.max(0, size - skip);
                    // The samples begin after the 4-byte block header and the parameter bytes.
                    parts.add(new long[] {position + 4 + skip, length});
                    total += length;
                }
                position += 4 + size;
            }
        }
        if (format == null) {
            throw new UnsupportedAudioFileException("No sound block");
        }
        // This second channel belongs to the returned stream and is closed by its close method.
        final FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.READ);
        InputStream samples = new InputStream() {
            private int part = -1;
            private long offset;
            private long left;

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 1 ? -1 : one[0] & 0xFF;
            }

            @Override
            public int read(byte[] bytes, int off, int len) throws IOException {
                // Moves on to the next range, skipping ranges of zero length. Returns -1 after the
                // last one.
                while (left == 0) {
                    if (part + 1 == parts.size()) {
                        return -1;
                    }
                    part++;
                    offset = parts.get(part)[0];
                    left = parts.get(part)[1];
                }
                // The read is positional, bounded by what is left of the current range, so one
                // call never crosses into the next block.
                int read = channel.read(ByteBuffer.wrap(bytes, off, (int) Math.min(len, left)), offset);
                offset += read;
                left -= read;
                return read;
            }

            @Override
            public void close() throws IOException {
                channel.close();
            }
        };
        // 16-bit mono has 2-byte frames, so 20000 bytes give 10000 frames.
        return new AudioInputStream(samples, format, total / format.getFrameSize());
    }

    /**
     * @param bits 8 (unsigned) or 16 (signed little-endian); anything else is not read
     */
    private static AudioFormat pcm(float rate, int channels, int bits) throws UnsupportedAudioFileException {
        if (bits < 0) {
            throw new UnsupportedAudioFileException("Compressed Creative Voice File");
        }
        // 16-bit is signed and 8-bit is unsigned, both little-endian.
        return new AudioFormat(rate, bits, channels, bits == 16, false);
    }
}
