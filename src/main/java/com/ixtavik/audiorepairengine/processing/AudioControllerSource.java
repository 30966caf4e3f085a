package com.ixtavik.audiorepairengine.processing;

import com.ixtavik.audiorepairengine.audio.AudioPipeline;
import com.ixtavik.audiorepairengine.audio.reader.AudioInfo;
import com.ixtavik.audiorepairengine.audio.buffer.AudioBuffer;
import com.ixtavik.audiorepairengine.audio.buffer.EndSampleBlock;
import com.ixtavik.audiorepairengine.pipeline.SourceUnit;

/**
 * Source unit that pulls frames from the AudioPipeline and turns its null end-of-audio result into
 * an EndSampleBlock.
 */
public class AudioControllerSource extends SourceUnit {

    private final AudioPipeline controller;

    public AudioControllerSource(AudioPipeline audioController) {
        this.controller = audioController;
    }

    @Override
    public AudioBuffer readSamples(int nSamples) {
        //----------------------------------------------------------
        // read up to nSamples frames from the audio controller
        // a null result marks the end of audio
        //----------------------------------------------------------
        AudioBuffer audioBuffer = controller.readFrames(nSamples);
        // Downstream processors detect the end with instanceof EndSampleBlock, so a null must
        // never be passed on.
        if (audioBuffer == null) {
            return new EndSampleBlock();
        } else {
            return audioBuffer;
        }
    }

    @Override
    public AudioInfo getMetaData() {
        // the result of the first call is discarded,
        // only the second one is returned
        controller.readMetaData();
        return controller.readMetaData();
    }
}
