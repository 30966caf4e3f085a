package com.ixtavik.audiorepairengine.task;

import com.ixtavik.audiorepairengine.audio.buffer.AudioBuffer;
import com.ixtavik.audiorepairengine.gui.main.RepairSettings;
import com.ixtavik.audiorepairengine.gui.main.TrackItem;
import com.ixtavik.audiorepairengine.pipeline.BaseProcessor;
import com.ixtavik.audiorepairengine.pipeline.BaseUnit;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

/**
 * Base class of the tasks that process a single audio file. Subclasses implement {@link #process()}.
 */
public abstract class ProcessingTask implements Callable {

    private final ResourceProvider coreController;
    private TrackItem item;
    private RepairSettings configModel;
    private long progress;
    private long currentStep;
    private long stepSize;
    private volatile boolean active;
    private StepIncreaser stepIncreaser;

    /**
     * The item may be null here; PostProcessingTask passes null and sets the item from its future
     * in process().
     */
    public ProcessingTask(TrackItem item, RepairSettings configModel, ResourceProvider coreController) {
        this.item = item;
        this.configModel = configModel;
        this.coreController = coreController;

        stepSize = 0;
        currentStep = 0;
        progress = 0;
        active = true;
    }

    /**
     * The main work of the ProcessingTask.
     *
     * @return A TrackItem containing information and modifications done by the ProcessingTask.
     * @throws Exception Is thrown when an exception occurred within some part of the ProcessingTask delegating the error
     *                   to its caller.
     */
    public abstract TrackItem process() throws Exception;

    /**
     * Runs {@link #process()}, then, also when it throws, counts down the latch and releases a permit of the
     * semaphore. The semaphore is created with as many permits as the system has CPU cores, so that a waiting
     * ProcessingTask may continue.
     *
     * @return TrackItem object filled with edited data.
     * @throws Exception if the processing failed
     */
    public final TrackItem runTask() throws Exception {
        try {
            return process();
        } finally {
            // Each task counts down exactly once after process() returns or throws, and
            // TaskManager sizes the latch at two per item, one for the pre and one for the post
            // task.
            getLatch().countDown();
            System.gc();

            // Waiting tasks block in wait() on this semaphore's monitor, not in acquire(). So the
            // release is paired with notifyAll under the same lock to wake them for another
            // tryAcquire().
            synchronized (getSemaphore()) {
                getSemaphore().release();
                getSemaphore().notifyAll();
            }
        }
    }

    /**
     * @return the semaphore for the semaphore-controlled concurrency.
     */
    public Semaphore getSemaphore() {
        return coreController.getSemaphore();
    }

    /**
     * @return a latch in order to keep track of initialized and completed tasks.
     */
    public CountDownLatch getLatch() {
        return coreController.getLatch();
    }

    /**
     * Called after each processed block. Once the progress has passed the current step, the next step is set and the
     * StepIncreaser is notified.
     */
    protected void advance() {
        // Moves at most one step per call, however far progress has run ahead. With a step size of
        // 0 the step never moves, so every call after any progress calls increase().
        if (stepIncreaser != null && getCurrentStep() < getProgress()) {
            setCurrentStep(getCurrentStep() + getStepSize());
            stepIncreaser.increase();
        }
    }

    /**
     * Unit that only reads the samples in blocks of 1024.
     */
    protected static class PreProcessingBuffer extends BaseUnit {

        @Override
        public AudioBuffer getSampleBlock() {
            return fetchSamples(1024);
        }
    }

    /**
     * Processor that only reads the samples in blocks of 1024.
     */
    protected static class PostProcessingBuffer extends BaseProcessor {

        @Override
        public AudioBuffer getSampleBlock() {
            return fetchSamples(1024);
        }
    }

    public void setStepIncreaser(StepIncreaser increaser) {
        stepIncreaser = increaser;
    }

    public TrackItem getItem() {
        return item;
    }

    public void setItem(TrackItem item) {
        this.item = item;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long readCounter) {
        this.progress = readCounter;
    }

    public long getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(long currentStep) {
        this.currentStep = currentStep;
    }

    public long getStepSize() {
        return stepSize;
    }

    public void setStepSize(long stepSize) {
        this.stepSize = stepSize;
    }

    public RepairSettings getConfigModel() {
        return configModel;
    }

    /**
     *
     * @return true, if this ProcessingTask is still being processed (not aborted)
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Call this method to abort the current processing.
     *
     * @param isActive indicator, whether this ProcessingTask is still active or not.
     */
    public void setActive(boolean isActive) {
        // Read by the semaphore wait loop and the block loops on the task's thread, hence volatile.
        // A task blocked in wait() sees the change only after the next notifyAll on the semaphore.
        this.active = isActive;
    }

    /**
     * Executes the ProcessingTask, when being submitted to a ExecutorService.
     *
     * @return the processed TrackItem.
     * @throws Exception is thrown, when an exception occurred within the execution.
     */
    @Override
    public Object call() throws Exception {
        // Routes executor submission through runTask() so the latch countdown and semaphore
        // release happen for every run.
        return runTask();
    }
}
