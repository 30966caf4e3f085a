/*
 * Decodes Ogg Vorbis with the jogg and jorbis libraries. VorbisStream reads pages through
 * SyncState into StreamState, turns each packet into samples through Block and DspState, and
 * converts the float output of each decode step into a byte chunk that it serves to readers. open
 * builds two such streams over the same file: it drains the first only to measure the decoded byte
 * count, then wraps the second with that length.
 */
package com.ixtavik.audiorepairengine.audio.adapter.ogg;

import com.ixtavik.audiorepairengine.audio.adapter.AudioAdapter;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Reads Ogg Vorbis files, decoded to 16-bit signed little-endian PCM by jorbis.
 */
public class OGG_Adapter implements AudioAdapter {

    @Override
    public boolean accepts(String extension) {
        return extension.equals("ogg");
    }

    /**
     * The stream states no length, so a first pass decodes the whole file to count its frames.
     */
    @Override
    public AudioInputStream open(File file) throws IOException, UnsupportedAudioFileException {
        long bytes;
        try (VorbisStream counted = new VorbisStream(file)) {
            // transferTo returns the number of bytes it moved. The try block closes this first
            // stream.
            bytes = counted.transferTo(OutputStream.nullOutputStream());
        }
        VorbisStream decoded = new VorbisStream(file);
        // The constructor has already parsed the header packets, so rate and channels are known
        // before any audio is decoded. 16 bits matches the two bytes per sample that convert
        // writes.
        AudioFormat format = new AudioFormat(decoded.info.rate, 16, decoded.info.channels, true, false);
        // For example, 10 s of 44100 Hz stereo gives 1,764,000 bytes / 4 = 441,000 frames. The
        // returned stream keeps the file open until it is closed.
        return new AudioInputStream(decoded, format, bytes / format.getFrameSize());
    }

    /**
     * The PCM bytes of the first logical stream of a file, ending at the position that its last
     * page states (the decoder's output runs past it).
     */
    private static class VorbisStream extends InputStream {

        private final InputStream in;
        private final SyncState sync = new SyncState();
        private final StreamState stream = new StreamState();
        private final Page page = new Page();
        private final Packet packet = new Packet();
        private final Info info = new Info();
        private final DspState dsp = new DspState();
        private final Block block = new Block(dsp);
        /**
         * A one-element holder that synthesis_pcmout fills with per-channel float arrays. index
         * receives each channel's start offset into those arrays.
         */
        private final float[][][] pcm = new float[1][][];
        private final int[] index;
        /**
         * started: whether the stream has been bound to the first page's serial number. frames:
         * frames emitted so far. end: the granule position of the end-of-stream page, unbounded
         * until it is seen.
         */
        private boolean started;
        private long frames;
        private long end = Long.MAX_VALUE;
        private byte[] out = new byte[0];
        private int position;

        VorbisStream(File file) throws IOException, UnsupportedAudioFileException {
            in = new FileInputStream(file);
            Comment comment = new Comment();
            info.init();
            comment.init();
            // The three Vorbis header packets must all be read before synthesis can start. Any
            // failure closes the file before throwing.
            for (int i = 0; i < 3; i++) {
                if (!nextPacket() || info.synthesis_headerin(comment, packet) < 0) {
                    in.close();
                    throw new UnsupportedAudioFileException("Not an Ogg Vorbis file");
                }
            }
            dsp.synthesis_init(info);
            block.init(dsp);
            index = new int[info.channels];
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 1 ? -1 : one[0] & 0xFF;
        }

        @Override
        public int read(byte[] bytes, int off, int len) throws IOException {
            // The chunk is refilled only once it is used up. Pending decoded samples are drained
            // before the next packet is fetched. A packet that block.synthesis rejects (nonzero
            // result) is skipped.
            while (position == out.length) {
                int samples = dsp.synthesis_pcmout(pcm, index);
                if (samples > 0) {
                    convert(samples);
                } else if (!nextPacket()) {
                    return -1;
                } else if (block.synthesis(packet) == 0) {
                    dsp.synthesis_blockin(block);
                }
            }
            // A read returns at most the rest of the current chunk, so it may return fewer bytes
            // than asked before the end.
            int n = Math.min(len, out.length - position);
            System.arraycopy(out, position, bytes, off, n);
            position += n;
            return n;
        }

        @Override
        public void close() throws IOException {
            in.close();
        }

        /**
         * Turns the decoded samples, up to the end position, into 16-bit little-endian bytes.
         */
        private void convert(int samples) {
            // Clips output at end. With end 1000, frames 900 and 256 samples, kept is 100. Past
            // end, kept is 0 and the chunk is empty, so read keeps looping.
            int kept = (int) Math.max(0, Math.min(samples, end - frames));
            out = new byte[kept * info.channels * 2];
            for (int i = 0; i < kept; i++) {
                for (int c = 0; c < info.channels; c++) {
                    // Scaling by 32768 then clamping maps 1.0 to 32767 and -1.0 to -32768.
                    // Channels are interleaved per frame.
                    int value = Math.max(-32768, Math.min(32767, Math.round(pcm[0][c][index[c] + i] * 32768)));
                    out[(i * info.channels + c) * 2] = (byte) value;
                    out[(i * info.channels + c) * 2 + 1] = (byte) (value >> 8);
                }
            }
            position = 0;
            frames += kept;
            // The dsp state is told that every sample was consumed, including clipped ones, so
            // that it does not return them again.
            dsp.synthesis_read(samples);
        }

        /**
         * Moves the next packet of the stream into packet, reading pages as needed.
         *
         * @return false at the end of the file
         */
        private boolean nextPacket() throws IOException {
            // Until the first page has bound the stream, packetout is not called. It returns 1
            // when a whole packet is ready.
            while (!started || stream.packetout(packet) != 1) {
                int result = sync.pageout(page);
                // 0 means the sync layer needs more bytes, so up to 4096 are read into its buffer.
                if (result == 0) {
                    int offset = sync.buffer(4096);
                    int read = in.read(sync.data, offset, 4096);
                    // At end of file this returns false, even if a partial page is still buffered.
                    if (read < 0) {
                        return false;
                    }
                    sync.wrote(read);
                } else if (result == 1) {
                    if (!started) {
                        stream.init(page.serialno());
                        started = true;
                    }
                    // pagein refuses pages with another serial number, so only the first logical
                    // stream counts. end is taken only from an accepted end-of-stream page.
                    if (stream.pagein(page) == 0 && page.eos() != 0) {
                        end = page.granulepos();
                    }
                }
            }
            return true;
        }
    }
}
