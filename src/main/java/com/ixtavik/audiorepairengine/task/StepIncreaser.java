package com.ixtavik.audiorepairengine.task;

/**
 * Callback through which a ProcessingTask advances the progress of its item.
 */
public interface StepIncreaser {

    /**
     * Increase the progress within a ProcessingTask.
     */
    public void increase();
}
