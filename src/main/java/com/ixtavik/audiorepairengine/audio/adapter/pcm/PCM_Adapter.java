/*
 * Treats any .pcm or .raw file as raw audio in one fixed format, with no header check.
 */
package com.ixtavik.audiorepairengine.audio.adapter.pcm;

import com.ixtavik.audiorepairengine.audio.adapter.AudioAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

/**
 * Reads headerless files of 16-bit little-endian stereo samples at 44100 Hz.
 */
public class PCM_Adapter implements AudioAdapter {

    /**
     * Signed and little-endian, so each frame is 4 bytes.
     */
    private static final AudioFormat FORMAT = new AudioFormat(44100, 16, 2, true, false);

    @Override
    public boolean accepts(String extension) {
        return extension.equals("pcm") || extension.equals("raw");
    }

    @Override
    public AudioInputStream open(File file) throws IOException {
        // The frame count rounds down: a 1,000,003-byte file gives 250,000 frames, and the
        // trailing partial frame is not counted.
        return new AudioInputStream(new FileInputStream(file), FORMAT, file.length() / FORMAT.getFrameSize());
    }
}
