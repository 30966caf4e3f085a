package com.ixtavik.audiorepairengine.task;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;

/**
 * A ListenerNotifier runs in a Thread, waits for a CountDownLatch and notifies its corresponding listeners about
 * an event.
 */
public class ListenerNotifier implements Runnable {

    private final CountDownLatch latch;
    private final Collection<FinishedListener> listeners;

    public ListenerNotifier(CountDownLatch latch, Collection<FinishedListener> finishedListeners) {
        this.latch = latch;
        this.listeners = finishedListeners;
    }

    @Override
    public void run() {
        try {
            // An interrupt ends the wait early, and the listeners are still notified even though
            // the latch may not have reached zero.
            latch.await();
        } catch (InterruptedException ex) {
        }
        for (FinishedListener listener : listeners) {
            listener.onFinished();
        }
    }
}
