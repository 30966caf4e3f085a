package com.ixtavik.audiorepairengine.audio;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Writes small audio files for the tests.
 */
public final class TestAudioFiles {

    private TestAudioFiles() {
    }

    /**
     * Writes the samples, laid out as format says, to dir/name: WAV and AIFF through javax.sound,
     * Creative Voice Files and headerless PCM as plain bytes. FLAC and Ogg files are instead the
     * 0.1 s 44.1 kHz 16-bit stereo tone of the test resources, made with sox.
     */
    public static File write(File dir, String name, AudioFormat format, byte[] data) throws IOException {
        File file = new File(dir, name);
        String extension = name.substring(name.indexOf('.') + 1);
        switch (extension) {
            case "wav":
            case "aiff":
                AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format,
                        data.length / format.getFrameSize()), extension.equals("wav")
                        ? AudioFileFormat.Type.WAVE : AudioFileFormat.Type.AIFF, file);
                break;
            case "voc":
                Files.write(file.toPath(), voc(format, data));
                break;
            case "flac":
            case "ogg":
                try (InputStream in = TestAudioFiles.class.getResourceAsStream("/tone." + extension)) {
                    Files.copy(in, file.toPath());
                }
                break;
            default:
                Files.write(file.toPath(), data);
        }
        return file;
    }

    /**
     * A Creative Voice File whose samples are split between a first sound block (type 1 for 8-bit
     * mono, else type 9) and a continuation block (type 2).
     */
    private static byte[] voc(AudioFormat format, byte[] data) {
        int half = data.length / format.getFrameSize() / 2 * format.getFrameSize();
        boolean old = format.getSampleSizeInBits() == 8;
        ByteBuffer voc = ByteBuffer.allocate(data.length + 64).order(ByteOrder.LITTLE_ENDIAN);
        voc.put("Creative Voice File\u001A".getBytes(StandardCharsets.ISO_8859_1));
        voc.putShort((short) 26).putShort((short) 0x010A).putShort((short) 0x1129);
        if (old) {
            int divisor = 256 - 1000000 / (int) format.getSampleRate();
            voc.putInt(1 | (half + 2) << 8).put((byte) divisor).put((byte) 0);
        } else {
            voc.putInt(9 | (half + 12) << 8).putInt((int) format.getSampleRate()).put((byte) 16)
                    .put((byte) format.getChannels()).putShort((short) 4).putInt(0);
        }
        voc.put(data, 0, half).putInt(2 | (data.length - half) << 8).put(data, half, data.length - half);
        return Arrays.copyOf(voc.put((byte) 0).array(), voc.position());
    }
}
