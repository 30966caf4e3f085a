package com.ixtavik.audiorepairengine.task;

import com.ixtavik.audiorepairengine.audio.AudioPipeline;
import com.ixtavik.audiorepairengine.audio.adapter.aiff.AIFF_Adapter;
import com.ixtavik.audiorepairengine.audio.adapter.flac.FLAC_Adapter;
import com.ixtavik.audiorepairengine.audio.adapter.ogg.OGG_Adapter;
import com.ixtavik.audiorepairengine.audio.adapter.pcm.PCM_Adapter;
import com.ixtavik.audiorepairengine.audio.adapter.voc.VOC_Adapter;
import com.ixtavik.audiorepairengine.audio.adapter.wave.WAVE_Adapter;
import com.ixtavik.audiorepairengine.audio.buffer.AudioBuffer;
import com.ixtavik.audiorepairengine.audio.buffer.EndSampleBlock;
import com.ixtavik.audiorepairengine.gui.main.RepairSettings;
import com.ixtavik.audiorepairengine.gui.main.TrackItem;
import com.ixtavik.audiorepairengine.gui.main.TrackState;
import com.ixtavik.audiorepairengine.pipeline.BaseUnit;
import com.ixtavik.audiorepairengine.pipeline.PipelineBuilder;
import com.ixtavik.audiorepairengine.processing.AudioControllerSource;
import com.ixtavik.audiorepairengine.processing.UpsamplingProcessor;

/**
 * A PreProcessingTask represents the first step within the processing stage. The file processing will result with a
 * precomputed gain. No file-writing is performed. After pre-processing has been finished, its corresponding track item
 * is set to the waiting state or changed to an error state.
 */
public class PreProcessingTask extends ProcessingTask implements StepIncreaser {

    /**
     * This unit sits in the scan chain and is also asked for the gain once the whole file has
     * passed through it.
     */
    private final UpsamplingProcessor upsampler;
    private final PipelineBuilder pipeline;
    private final AudioPipeline audioPipeline;

    public PreProcessingTask(TrackItem item, RepairSettings configModel, ResourceProvider coreController) {
        super(item, configModel, coreController);
        upsampler = new UpsamplingProcessor(configModel.getFilterType());
        pipeline = new PipelineBuilder();
        audioPipeline = new AudioPipeline(new PCM_Adapter(), new WAVE_Adapter(),
                new FLAC_Adapter(), new AIFF_Adapter(), new OGG_Adapter(), new VOC_Adapter());
    }

    @Override
    public TrackItem process() throws Exception {

        // Check if this processing task has been aborted in a previous step
        // Items in the waiting state have already been scanned.
        if (isActive() && getItem().getState() != TrackState.WAITING) {
            setStepIncreaser(this);

            // no scan is needed without sample repair
            if (getConfigModel().isSampleRepairActive()) {

                // A file that cannot be opened is marked ERROR before any permit is taken.
                if (!audioPipeline.open(getItem().getFile().getAbsolutePath())) {
                    getItem().setState(TrackState.ERROR);
                    return getItem();
                }

                pipeline.setSource(new AudioControllerSource(audioPipeline));
                pipeline.addProcessor(upsampler);
                pipeline.setOutput(new PreProcessingBuffer());

                final BaseUnit preProcessor = pipeline.build();
                // Same step sizing as in PostProcessingTask: 1% of the frames, here upsampled ones.
                setStepSize(preProcessor.getSourceMetaData().dataSize());
                setStepSize(getStepSize() / preProcessor.getSourceMetaData().bitDepth().bytes());
                setStepSize(getStepSize() / preProcessor.getSourceMetaData().channels());
                setStepSize(getStepSize() / 100);
                setCurrentStep(getStepSize());

                // acquire a semaphore in order to limit the concurrency
                synchronized (getSemaphore()) {
                    while (!getSemaphore().tryAcquire() && isActive()) {
                        getSemaphore().wait();
                    }
                }

                getItem().setState(TrackState.PREPROCESSING);

                Thread.currentThread().setPriority(Thread.MAX_PRIORITY - 2);

                // Read through the whole audio file
                while (isActive()) {
                    try {
                        AudioBuffer model = preProcessor.getSampleBlock();
                        if (!(model instanceof EndSampleBlock)) {
                            setProgress(getProgress() + model.getFrameCount());
                            advance();
                        } else {
                            // The gain is computed only after the end block, so it reflects every
                            // sample of the file.
                            getItem().setScalingFactor(upsampler.computeGain());
                            getItem().setPreProgress(100);
                            getItem().setState(TrackState.WAITING);

                            break;
                        }
                    } catch (Exception ex) {
                        // A read failure marks the item ERROR; no file is written in this phase.
                        getItem().setState(TrackState.ERROR);
                        return getItem();
                    }
                }
            } else {
                getItem().setPreProgress(100);
                getItem().setState(TrackState.WAITING);
            }
        }
        return getItem();
    }

    @Override
    public void increase() {
        getItem().incrementPreProgress();
    }
}
