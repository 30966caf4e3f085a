/*
 * Maps only the "wav" extension to javax.sound's own file readers. The format checks are left to
 * AudioPipeline.
 */
package com.ixtavik.audiorepairengine.audio.adapter.wave;

import com.ixtavik.audiorepairengine.audio.adapter.AudioAdapter;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Reads WAV files through javax.sound.
 */
public class WAVE_Adapter implements AudioAdapter {

    @Override
    public boolean accepts(String extension) {
        // This adapter does not take "wave".
        return extension.equals("wav");
    }

    @Override
    public AudioInputStream open(File file) throws IOException, UnsupportedAudioFileException {
        return AudioSystem.getAudioInputStream(file);
    }
}
