/*
 * Waits on the pre-processing Future for its TrackItem, then builds a pipeline from the opened
 * audio file through optional frame limiting, gain, upsampling and decimation to an
 * AudioFileWriter, and drains it block by block to write the repaired file. Progress is counted in
 * frames and turned into post-progress steps through advance() and increase(). The shared
 * semaphore from ProcessingTask bounds how many tasks stream blocks at once. The item ends
 * FINISHED or ERROR, or keeps its state when the task is aborted.
 */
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
import com.ixtavik.audiorepairengine.audio.util.FileExtensions;
import com.ixtavik.audiorepairengine.gui.main.RepairSettings;
import com.ixtavik.audiorepairengine.gui.main.RepairSettings.SampleRate;
import com.ixtavik.audiorepairengine.gui.main.TrackItem;
import com.ixtavik.audiorepairengine.gui.main.TrackState;
import com.ixtavik.audiorepairengine.info.SessionInfo;
import com.ixtavik.audiorepairengine.pipeline.BaseUnit;
import com.ixtavik.audiorepairengine.pipeline.PipelineBuilder;
import com.ixtavik.audiorepairengine.processing.AudioControllerSource;
import com.ixtavik.audiorepairengine.processing.AudioFileWriter;
import com.ixtavik.audiorepairengine.processing.Decimator;
import com.ixtavik.audiorepairengine.processing.FrameLimiter;
import com.ixtavik.audiorepairengine.processing.GainProcessor;
import com.ixtavik.audiorepairengine.processing.UpsamplingProcessor;
import com.ixtavik.audiorepairengine.system.activation.Activator;
import com.ixtavik.audiorepairengine.system.activation.util.ActivationStatus;

import java.io.File;
import java.util.concurrent.Future;

/**
 * A PostProcessingTask represents the second step within the processing stage. This task is responsible for writing the
 * edited file. It only starts when its assigned future object has delivered its result.
 */
public class PostProcessingTask extends ProcessingTask implements StepIncreaser {

    private final PipelineBuilder pipeline;
    private final AudioPipeline audioPipeline;
    /**
     * Result of this item's PreProcessingTask, which supplies the item and its precomputed scaling
     * factor.
     */
    private final Future<TrackItem> future;
    private final Activator licenseManager;
    private SessionInfo fileNamer;
    private AudioFileWriter outputWriter;

    public PostProcessingTask(Future<TrackItem> future, RepairSettings configModel, ResourceProvider coreController) {
        // The item stays null until process() takes it from the future, so getItem() is unusable
        // before then.
        super(null, configModel, coreController);
        this.future = future;

        pipeline = new PipelineBuilder();
        audioPipeline = new AudioPipeline(new PCM_Adapter(), new WAVE_Adapter(),
                new FLAC_Adapter(), new AIFF_Adapter(), new OGG_Adapter(), new VOC_Adapter());
        licenseManager = Activator.getInstance();
    }

    @Override
    public TrackItem process() throws Exception {
        // Blocks this post-pool thread until pre-processing returns; if that task threw, get()
        // throws ExecutionException and process() fails without touching the item.
        setItem(future.get());

        // Check if this processing task has been aborted in a previous step
        // and skip items that are already finished
        if (isActive() && getItem().getState() != TrackState.FINISHED) {
            // From here on advance() drives post progress rather than pre progress.
            setStepIncreaser(this);

            // On an open failure the item becomes ERROR; runTask still counts down the latch and
            // releases a permit.
            if (!audioPipeline.open(getItem().getFile().getAbsolutePath())) {
                getItem().setState(TrackState.ERROR);
                return getItem();
            }
            pipeline.setSource(new AudioControllerSource(audioPipeline));

            // Limited Mode
            if (licenseManager.getMode() == ActivationStatus.FREE) {
                pipeline.addProcessor(new FrameLimiter());
            }

            // Gain applies only when the pre-scan found a factor below 1.0, e.g. 0.8; 1.0 or more
            // leaves samples unscaled.
            if (getConfigModel().isSampleRepairActive() && getItem().getScalingFactor() < 1.0) {
                pipeline.addProcessor(new GainProcessor(getItem().getScalingFactor()));
            }

            // check if the filter has been activated
            if (getConfigModel().isFilterActive()) {
                pipeline.addProcessor(new UpsamplingProcessor(getConfigModel().getFilterType()));

                // 44.1 kHz output additionally needs decimation
                if (getConfigModel().getSampleRate() == SampleRate.HZ_44100) {
                    pipeline.addProcessor(new Decimator());
                }
            }

            // without gain or filter processing a plain PostProcessingBuffer is added
            if ((!getConfigModel().isSampleRepairActive() || getItem().getScalingFactor() >= 1.0)
                    && !getConfigModel().isFilterActive()) {
                // This condition is the exact negation of the gain and filter cases, e.g. repair
                // on with factor 1.2 and filter off lands here, so one of the three is always
                // added.
                pipeline.addProcessor(new PostProcessingBuffer());
            }

            String extension = FileExtensions.getExtension(getItem().getFile().getName());
            String fileName = getItem().getFile().getName();
            // Drops the extension and its dot: "track.flac" (10 chars) minus 4 + 1 gives "track".
            fileName = fileName.substring(0, fileName.length() - (extension.length() + 1));

            String filePath = getItem().getFile().getParent();

            // check if output folder is active
            if (getConfigModel().isOutputFolderActive()) {
                // The configured output folder replaces the source file's folder.
                filePath = getConfigModel().getOutputPath();
            }

            fileNamer = new SessionInfo(getConfigModel(), fileName);
            // The base name is formatted through the configured grammar to form the output name.
            fileName = fileNamer.format(getConfigModel().getGrammar());

            // Folder, separator, formatted name, dot and configured extension; the override flag
            // goes to the writer.
            outputWriter = new AudioFileWriter(filePath + File.separatorChar + fileName + "."
                    + getConfigModel().getFileExtension().getExtension(),
                    getConfigModel().getFileExtension(),
                    getConfigModel().isOverrideFile());

            pipeline.setOutput(outputWriter);
            if (pipeline.isReady()) {
                final BaseUnit postProcessor = pipeline.build();
                // One step is 1% of the frames: bytes / bytes per sample / channels / 100, e.g.
                // 10 s at 44100 Hz stereo 16-bit: 1,764,000 / 2 / 2 / 100 = 4410 frames.
                setStepSize(postProcessor.getSourceMetaData().dataSize());
                // Integer division; under 100 frames the step size is 0, so each later block bumps
                // progress once.
                setStepSize(getStepSize() / postProcessor.getSourceMetaData().bitDepth().bytes());
                setStepSize(getStepSize() / postProcessor.getSourceMetaData().channels());
                setStepSize(getStepSize() / 100);
                // The first increase comes once progress exceeds one step, e.g. frame 4411 with
                // step 4410.
                setCurrentStep(getStepSize());

                // acquire a semaphore
                synchronized (getSemaphore()) {
                    // Loops because several waiters woken by one notifyAll may race for a single
                    // permit; an aborted task leaves without acquiring one.
                    while (!getSemaphore().tryAcquire() && isActive()) {
                        // wait() releases the monitor; runTask's release and notifyAll wake it.
                        getSemaphore().wait();
                    }
                }

                getItem().setState(TrackState.POSTPROCESSING);
                // The priority stays on this pool thread for later tasks it runs.
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY - 2);
                // Read through the whole audio file
                while (isActive()) {
                    try {
                        AudioBuffer model = postProcessor.getSampleBlock();
                        if (!(model instanceof EndSampleBlock)) {
                            // Progress is summed in frames, the same unit as the step size.
                            setProgress(getProgress() + model.getFrameCount());
                            advance();
                        } else {
                            //after reading the last buffer, the TaskItem instance is complete
                            getItem().setPostProgress(100);
                            getItem().setState(TrackState.FINISHED);
                            break;
                        }
                    } catch (Exception ex) {
                        // Any read error marks the item ERROR and deletes the partial output.
                        getItem().setState(TrackState.ERROR);
                        outputWriter.closeAndDelete();
                        return getItem();
                    }
                }

                // An abort during waiting or reading also deletes the partial output.
                if (!isActive()) {
                    outputWriter.closeAndDelete();
                }
            } else {
                getItem().setState(TrackState.ERROR);
            }
            // Reached after success, abort, or a pipeline that was not ready.
            outputWriter.closeStream();
        }
        return getItem();
    }

    @Override
    public void increase() {
        // Runs once per step from advance(), adding one to the item's post progress; completion
        // sets it to 100.
        getItem().incrementPostProgress();
    }

}
