package com.ixtavik.audiorepairengine.audio.adapter.flac;

import com.ixtavik.audiorepairengine.audio.adapter.AudioAdapter;

import org.jflac.sound.spi.FlacAudioFileReader;
import org.jflac.sound.spi.FlacFormatConversionProvider;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Reads FLAC files through jflac, decoded to signed little-endian PCM of the file's bit depth.
 */
public class FLAC_Adapter implements AudioAdapter {

    @Override
    public boolean accepts(String extension) {
        return extension.equals("flac");
    }

    /**
     * jflac states the file's byte count as frame length; the real one comes from the "duration"
     * property, in microseconds.
     */
    @Override
    public AudioInputStream open(File file) throws IOException, UnsupportedAudioFileException {
        FlacAudioFileReader reader = new FlacAudioFileReader();
        long duration = (Long) reader.getAudioFileFormat(file).getProperty("duration");
        AudioInputStream flac = reader.getAudioInputStream(file);
        AudioFormat source = flac.getFormat();
        AudioFormat target = new AudioFormat(source.getSampleRate(), source.getSampleSizeInBits(),
                source.getChannels(), true, false);
        AudioInputStream pcm = new FlacFormatConversionProvider().getAudioInputStream(target, flac);
        long frames = Math.round(duration * (double) source.getSampleRate() / 1e6);
        return new AudioInputStream(pcm, pcm.getFormat(), frames);
    }
}
