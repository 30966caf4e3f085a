package com.ixtavik.audiorepairengine.audio.adapter;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Reads the files of one audio format as a stream of PCM samples.
 */
public interface AudioAdapter {

    /**
     * @param extension a file name extension in lower case, without the dot
     * @return whether this adapter reads files with that extension
     */
    boolean accepts(String extension);

    /**
     * Opens the file as signed or unsigned PCM whose frame length is the real one.
     */
    AudioInputStream open(File file) throws IOException, UnsupportedAudioFileException;
}
