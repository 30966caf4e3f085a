package com.ixtavik.audiorepairengine.audio;

import com.ixtavik.audiorepairengine.audio.adapter.AudioAdapter;
import com.ixtavik.audiorepairengine.audio.buffer.AudioBuffer;
import com.ixtavik.audiorepairengine.audio.exception.AudioFormatException;
import com.ixtavik.audiorepairengine.audio.format.BitDepth;
import com.ixtavik.audiorepairengine.audio.reader.AudioInfo;
import com.ixtavik.audiorepairengine.audio.util.FileExtensions;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Reads one audio file at a time through the adapter that takes its extension, and hands on its
 * samples as doubles in [-1, 1]. Loading a file closes the one before.
 */
public class AudioPipeline {

    private static final Logger LOGGER = Logger.getLogger(AudioPipeline.class.getName());

    private final AudioAdapter[] adapters;
    private AudioInputStream stream;
    private AudioInfo info;

    public AudioPipeline(AudioAdapter... adapters) {
        this.adapters = adapters;
    }

    /**
     * Opens the file and reads its format.
     *
     * @throws AudioFormatException if no adapter reads the file as PCM of 8, 16, 24 or 32 bits
     */
    public void load(String path) throws AudioFormatException {
        close();
        info = null;
        File file = new File(path);
        String extension = FileExtensions.getExtension(file.getName()).toLowerCase(Locale.ROOT);
        for (AudioAdapter adapter : adapters) {
            if (adapter.accepts(extension)) {
                try {
                    stream = adapter.open(file);
                } catch (IOException | UnsupportedAudioFileException | RuntimeException ex) {
                    throw new AudioFormatException("Cannot read " + path, ex);
                }
                AudioFormat format = stream.getFormat();
                boolean pcm = format.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED)
                        || format.getEncoding().equals(AudioFormat.Encoding.PCM_UNSIGNED);
                for (BitDepth depth : BitDepth.values()) {
                    if (pcm && depth.bits() == format.getSampleSizeInBits()) {
                        // The pipeline carries left and right only.
                        int channels = Math.min(format.getChannels(), 2);
                        info = new AudioInfo(Math.round(format.getSampleRate()), channels, depth,
                                stream.getFrameLength() * channels * depth.bytes());
                        return;
                    }
                }
                close();
                throw new AudioFormatException("Not PCM of 8, 16, 24 or 32 bits: " + path, null);
            }
        }
        throw new AudioFormatException("No adapter reads " + path, null);
    }

    /**
     * Same as load, for callers that only need to know whether the file could be opened.
     */
    public boolean open(String path) {
        try {
            load(path);
            return true;
        } catch (AudioFormatException ex) {
            return false;
        }
    }

    /**
     * @return the format of the open file, or null when none is loaded
     */
    public AudioInfo readMetaData() {
        return info;
    }

    /**
     * Reads up to n frames from the current position. A mono file fills both channels.
     *
     * @return the frames, or null at the end of the file or after a read error
     */
    public AudioBuffer readFrames(int n) {
        if (stream == null) {
            return null;
        }
        try {
            AudioFormat format = stream.getFormat();
            int frameSize = format.getFrameSize();
            byte[] bytes = new byte[n * frameSize];
            int frames = stream.readNBytes(bytes, 0, bytes.length) / frameSize;
            if (frames == 0) {
                close();
                return null;
            }
            int second = format.getChannels() > 1 ? frameSize / format.getChannels() : 0;
            double[] left = new double[frames];
            double[] right = new double[frames];
            for (int i = 0; i < frames; i++) {
                left[i] = decode(bytes, i * frameSize, format);
                right[i] = decode(bytes, i * frameSize + second, format);
            }
            return new AudioBuffer(left, right);
        } catch (IOException | RuntimeException ex) {
            LOGGER.log(Level.SEVERE, "Cannot read samples", ex);
            close();
            return null;
        }
    }

    /**
     * Decodes one sample, scaled by 2^(bits - 1) like the writer encodes it.
     */
    private static double decode(byte[] bytes, int offset, AudioFormat format) {
        int bits = format.getSampleSizeInBits();
        int size = bits / 8;
        int value = 0;
        for (int i = 0; i < size; i++) {
            int shift = format.isBigEndian() ? (size - 1 - i) * 8 : i * 8;
            value |= (bytes[offset + i] & 0xFF) << shift;
        }
        if (format.getEncoding().equals(AudioFormat.Encoding.PCM_UNSIGNED)) {
            value ^= 1 << (bits - 1);
        }
        // Sign extension of the top bit.
        value = value << (32 - bits) >> (32 - bits);
        return value / (double) (1L << (bits - 1));
    }

    private void close() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ex) {
                LOGGER.log(Level.WARNING, "Cannot close the audio stream", ex);
            }
            stream = null;
        }
    }
}
