package com.ixtavik.audiorepairengine.task;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

/**
 * Provides a semaphore and a latch for the processing tasks.
 */
public interface ResourceProvider {

    /**
     * Tasks also wait and notify on this semaphore's own monitor.
     */
    public Semaphore getSemaphore();

    public CountDownLatch getLatch();
}
