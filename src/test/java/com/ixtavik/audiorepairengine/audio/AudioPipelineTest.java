/*
 * Tests AudioPipeline against small files that TestAudioFiles writes into a temporary directory.
 * It checks that samples come out as doubles in their original order across blocks until
 * readFrames returns null. It checks that the metadata of every format matches the frames that are
 * then read. It also checks that a VOC block cut shorter than its own header changes no data size.
 */
package com.ixtavik.audiorepairengine.audio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavik.audiorepairengine.audio.adapter.aiff.AIFF_Adapter;
import com.ixtavik.audiorepairengine.audio.adapter.flac.FLAC_Adapter;
import com.ixtavik.audiorepairengine.audio.adapter.ogg.OGG_Adapter;
import com.ixtavik.audiorepairengine.audio.adapter.pcm.PCM_Adapter;
import com.ixtavik.audiorepairengine.audio.adapter.voc.VOC_Adapter;
import com.ixtavik.audiorepairengine.audio.adapter.wave.WAVE_Adapter;
import com.ixtavik.audiorepairengine.audio.buffer.AudioBuffer;
import com.ixtavik.audiorepairengine.audio.format.BitDepth;
import com.ixtavik.audiorepairengine.audio.reader.AudioInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Stream;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.MethodSource;

class AudioPipelineTest {

    /**
     * These divide the 16-bit and 24-bit sample codes in the expected arrays, giving 2^15 and 2^23
     * as full scale.
     */
    private static final double S16 = 32768.0;
    private static final double S24 = 8388608.0;

    @TempDir
    File dir;

    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh pipeline with
     * one adapter per format.
     */
    private final AudioPipeline pipeline = new AudioPipeline(new PCM_Adapter(), new WAVE_Adapter(),
            new FLAC_Adapter(), new AIFF_Adapter(), new OGG_Adapter(), new VOC_Adapter());

    /**
     * Extreme and small samples of each encoding: signed little- and big-endian, unsigned 8-bit,
     * 24-bit, mono and stereo, and a VOC file whose samples span two blocks.
     */
    static Stream<Arguments> signals() {
        // Each case gives the file name, whose extension picks the writer in TestAudioFiles, then
        // the sample layout, the raw bytes as ints so values above 127 can be written, and the
        // expected left and right samples. A mono case repeats its samples on the right.
        return Stream.of(
                Arguments.of("a.voc", new AudioFormat(44100, 16, 2, true, false),
                        new int[] {0x00, 0x80, 0xFF, 0x7F, 0x01, 0x00, 0xFF, 0xFF, 0x00, 0x01, 0x00, 0xFF},
                        new double[] {-1, 1 / S16, 256 / S16}, new double[] {32767 / S16, -1 / S16, -256 / S16}),
                Arguments.of("b.aiff", new AudioFormat(44100, 16, 1, true, true),
                        new int[] {0x80, 0x00, 0x00, 0x01, 0x7F, 0xFF},
                        new double[] {-1, 1 / S16, 32767 / S16}, new double[] {-1, 1 / S16, 32767 / S16}),
                Arguments.of("c.wav", new AudioFormat(44100, 8, 1, false, false),
                        new int[] {0x00, 0x80, 0xFF},
                        new double[] {-1, 0, 127 / 128.0}, new double[] {-1, 0, 127 / 128.0}),
                Arguments.of("d.wav", new AudioFormat(44100, 24, 2, true, false),
                        new int[] {0x00, 0x00, 0x80, 0xFF, 0xFF, 0x7F, 0x01, 0x00, 0x00, 0xFF, 0xFF, 0xFF},
                        new double[] {-1, 1 / S24}, new double[] {(S24 - 1) / S24, -1 / S24}));
    }

    @ParameterizedTest
    @MethodSource("signals")
    void readsTheSamplesAsDoublesUntilTheEnd(String name, AudioFormat format, int[] bytes, double[] left,
            double[] right) throws Exception {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // The cast keeps the low 8 bits, so 0xFF becomes the byte -1.
            data[i] = (byte) bytes[i];
        }
        pipeline.load(TestAudioFiles.write(dir, name, format, data).getPath());

        double[] readLeft = new double[0];
        double[] readRight = new double[0];
        // At most two frames are requested per call, so the three-frame signals span two blocks
        // and the joining across blocks is exercised; null ends the loop.
        for (AudioBuffer block = pipeline.readFrames(2); block != null; block = pipeline.readFrames(2)) {
            // A mono source fills two arrays: gain is applied to each in place.
            assertNotSame(block.getLeftChannel(), block.getRightChannel());
            // Only getFrameCount values are taken from each block, since a block's arrays may be
            // longer than its frame count.
            readLeft = append(readLeft, block.getLeftChannel(), block.getFrameCount());
            readRight = append(readRight, block.getRightChannel(), block.getFrameCount());
        }
        assertArrayEquals(left, readLeft);
        assertArrayEquals(right, readRight);
    }

    /**
     * The format of every kind of file, including FLAC (jflac states a wrong length) and Ogg (no
     * length stated), matches the frames that are then read, all within [-1, 1].
     */
    @ParameterizedTest
    @CsvSource({
        "a.wav, 48000, 24, 2, 1000",
        "a.aiff, 22050, 8, 1, 1000",
        "a.flac, 44100, 16, 2, 4410",
        "a.ogg, 44100, 16, 2, 4410",
        "a.voc, 44100, 16, 1, 1000",
        "b.voc, 20000, 8, 1, 1000",
        "a.PCM, 44100, 16, 2, 1000"
    })
    void describesEveryFormatAndReadsAllItsFrames(String name, int rate, int bits, int channels, int frames)
            throws Exception {
        // The samples are signed and little-endian above 8 bits and unsigned at 8 bits, as in the
        // unsigned c.wav case above.
        AudioFormat format = new AudioFormat(rate, bits, channels, bits > 8, false);
        // The samples are silence, frames times frame size bytes; for example 1000 frames of
        // 24-bit stereo make 6000 bytes. The FLAC and Ogg cases ignore these bytes and copy the
        // tone resource, whose 0.1 s at 44.1 kHz is the 4410 frames listed.
        File file = TestAudioFiles.write(dir, name, format, new byte[frames * format.getFrameSize()]);
        assertTrue(pipeline.open(file.getPath()));

        // The bit depth is looked up by its constant name, e.g. BIT_24. The data size is the byte
        // count of all frames.
        AudioInfo expected = new AudioInfo(rate, channels, BitDepth.valueOf("BIT_" + bits),
                (long) frames * format.getFrameSize());
        assertEquals(expected, pipeline.readMetaData());
        // A second read must give the same result. Reading the metadata must not use up the
        // stream, or the frame count checked below would come up short.
        assertEquals(expected, pipeline.readMetaData());
        long read = 0;
        for (AudioBuffer block = pipeline.readFrames(1000); block != null; block = pipeline.readFrames(1000)) {
            for (int i = 0; i < block.getFrameCount(); i++) {
                assertTrue(Math.abs(block.getLeftChannel()[i]) <= 1 && Math.abs(block.getRightChannel()[i]) <= 1);
            }
            read += block.getFrameCount();
        }
        // The frames actually read must equal the count the metadata implies.
        assertEquals(frames, read);
    }

    /**
     * The bytes after the last block, as sox leaves them, read as a sound block cut shorter than
     * its own header: it adds no samples and takes none away.
     */
    @Test
    void vocBlockCutShorterThanItsHeaderAddsNoFrames() throws Exception {
        File file = TestAudioFiles.write(dir, "c.voc", new AudioFormat(44100, 16, 2, true, false), new byte[4000]);
        byte[] voc = Files.readAllBytes(file.toPath());
        // The copy is 8 bytes longer, filled with zeros.
        byte[] cut = Arrays.copyOf(voc, voc.length + 8);
        // The terminator becomes a type-9 block that states more bytes than the file holds.
        System.arraycopy(new byte[] {9, -1, -1, -1}, 0, cut, voc.length - 1, 4);
        Files.write(file.toPath(), cut);
        pipeline.load(file.getPath());
        // 4000 bytes is what the two sound blocks written by voc() hold, so the cut block counts
        // for nothing.
        assertEquals(4000, pipeline.readMetaData().dataSize());
    }

    /**
     * Returns a new array holding head followed by the first count values of tail.
     */
    private static double[] append(double[] head, double[] tail, int count) {
        double[] joined = Arrays.copyOf(head, head.length + count);
        System.arraycopy(tail, 0, joined, head.length, count);
        return joined;
    }
}
