package com.ixtavik.audiorepairengine.task;

import com.ixtavik.audiorepairengine.gui.main.RepairSettings;
import com.ixtavik.audiorepairengine.gui.main.TrackItem;
import com.ixtavik.audiorepairengine.gui.main.TrackState;
import com.ixtavik.audiorepairengine.gui.main.TrackTableModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The TaskManager serves as a central point for status propagation and task coordination. Additionally, the
 * TaskManager provides a semaphore that manages the concurrency of the ProcessingTasks and a CountDownLatch, in order
 * to manage the ProcessingTask life-cycle.
 */
public class TaskManager implements ResourceProvider, FinishedListener, TableModelListener {

    private static final Object instanceLock = new Object();
    private static final int processorCount = Runtime.getRuntime().availableProcessors();
    private static final int threadCount = processorCount * 2;
    private static TaskManager instance;
    private final ExecutorService preProcessorPool;
    private final ExecutorService postProcessorPool;
    private final ArrayList<TrackItem> items;
    private final ArrayList<ProcessingTask> tasks;
    private final ArrayList<StatusListener> statusListeners;
    private final ArrayList<FinishedListener> finishedListeners;
    private Semaphore concurrencyLimiter;
    private CountDownLatch latch;
    private ProgressListener progressListener;
    private TrackTableModel tableModel;

    private TaskManager() {
        this.statusListeners = new ArrayList<>(0);
        this.finishedListeners = new ArrayList<>(0);
        // Post tasks block their thread in future.get(). Separate pools keep those waiting threads
        // from occupying the threads their pre tasks need.
        this.preProcessorPool = Executors.newFixedThreadPool(processorCount);
        this.postProcessorPool = Executors.newFixedThreadPool(processorCount);
        this.items = new ArrayList<>(0);
        this.tasks = new ArrayList<>(0);

        registerSelfAsListener();
    }

    private void registerSelfAsListener() {
        finishedListeners.add(this);
    }

    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    public void setTableModel(TrackTableModel tableModel) {
        this.tableModel = tableModel;
        tableModel.addTableModelListener(this);
    }

    public void setProgressListener(ProgressListener progressListener) {
        // A null listener is ignored and the previous one is kept.
        if (progressListener != null) {
            this.progressListener = progressListener;
        }
    }

    /**
     * Returns true only when at least one unfinished item was queued. Without a table model, or
     * while the tasks of a stopped run still count down its latch, nothing starts and the result
     * reflects the items of the previous run.
     */
    public synchronized boolean start(RepairSettings configModel) {
        if (tableModel != null && (latch == null || latch.getCount() == 0)) {
            items.clear();
            tasks.clear();

            // A fresh semaphore per run, with one permit per core shared by pre and post tasks.
            concurrencyLimiter = new Semaphore(processorCount, false);

            // Two counts per unfinished item, matching the two tasks submitted below, e.g. three
            // rows with one FINISHED give 4. With no unfinished rows the latch starts at zero and
            // the notifier calls stop() at once.
            int latchSize = 0;
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                TrackItem tableItem = tableModel.getItem(i);
                latchSize += (tableItem.getState() != TrackState.FINISHED) ? 2 : 0;
            }
            latch = new CountDownLatch(latchSize);

            for (int i = 0; i < tableModel.getRowCount(); i++) {
                TrackItem tableItem = tableModel.getItem(i);
                // Every TrackItem that is not finished yet gets a pre- and a post-processing task.
                if (tableItem.getState() != TrackState.FINISHED) {
                    PreProcessingTask preProcessorTask = new PreProcessingTask(tableItem, configModel, this);
                    // Submitted first because the post task needs this future to get its item.
                    Future<TrackItem> future = preProcessorPool.submit(preProcessorTask);
                    tasks.add(preProcessorTask);

                    // submit a Callable relying on values from the prior computed Future.
                    PostProcessingTask postProcessorTask = new PostProcessingTask(future, configModel, this);
                    postProcessorPool.submit(postProcessorTask);
                    tasks.add(postProcessorTask);

                    items.add(tableItem);
                }
            }

            Thread thread = new Thread(new ListenerNotifier(latch, Collections.unmodifiableCollection(finishedListeners)));
            thread.start();

            for (StatusListener listener : statusListeners) {
                listener.onStatusChanged(TaskStatus.RUNNING);
            }
        }
        return !items.isEmpty();
    }

    public synchronized void stop() {
        // Advance all TrackItem objects, then deactivate and clear ALL tasks,
        // no matter whether they have been finished yet or not.
        for (TrackItem item : items) {
            item.advanceState();
        }

        for (ProcessingTask task : tasks) {
            // Running tasks stop at their next block; tasks waiting for a permit stop after the
            // next notifyAll on the semaphore.
            task.setActive(false);
        }

        // Reinitialize the item list to scan/process for.
        items.clear();
        // Once cleared, tableChanged() no longer reports progress and getTotalSteps() falls back
        // to 100.
        tasks.clear();

        for (StatusListener listener : statusListeners) {
            listener.onStatusChanged(TaskStatus.STOPPED);
        }
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        if (e.getType() == TableModelEvent.UPDATE && !items.isEmpty()) {
            progressListener.onProgress(getOverallProgress(), getTotalSteps());
        }
    }

    public synchronized long getOverallProgress() {
        long overallProgress = 0;
        for (TrackItem tableItem : items) {
            overallProgress += tableItem.getProgress();
        }
        return overallProgress;
    }

    public synchronized long getTotalSteps() {
        if (!items.isEmpty()) {
            // 100 for pre and 100 for post per item, matching the 100 each phase sets on
            // completion, e.g. three items give 600.
            return items.size() * 200;
        }

        // default size when no items are queued
        return 100;
    }

    public void addStatusListener(StatusListener listener) {
        if (!statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public void addFinishedListener(FinishedListener listener) {
        if (!finishedListeners.contains(listener)) {
            finishedListeners.add(listener);
        }
    }

    @Override
    public void onFinished() {
        // Registered in the constructor, so the run ends with stop() on the notifier thread once
        // every task has counted down.
        stop();
    }

    @Override
    public synchronized Semaphore getSemaphore() {
        return concurrencyLimiter;
    }

    @Override
    public synchronized CountDownLatch getLatch() {
        return latch;
    }

}
