/*
 * Callback that ListenerNotifier runs once the run's latch wait ends.
 */
package com.ixtavik.audiorepairengine.task;

public interface FinishedListener {

    public void onFinished();
}
