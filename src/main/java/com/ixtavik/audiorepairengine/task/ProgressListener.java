/*
 * Receives summed item progress and total steps, 200 per queued item.
 */
package com.ixtavik.audiorepairengine.task;

public interface ProgressListener {

    public void onProgress(long progressCount, long totalSteps);
}
