package com.ixtavik.audiorepairengine.gui.main;

import java.io.File;

/**
 * One row of the track table: a loaded file, its state, the progress of its two phases (0 to 100
 * each) and the gain its scan found. Every change is reported to the table the item was added to.
 */
public class TrackItem {

    private final File file;
    private volatile TrackState state;
    private volatile int preProgress;
    private volatile int postProgress;
    private volatile double scalingFactor;
    private TrackTableModel tableModel;

    public TrackItem(File file) {
        this.file = file;
        this.state = TrackState.READY;
        this.scalingFactor = 1.0;
    }

    public File getFile() {
        return file;
    }

    public TrackState getState() {
        return state;
    }

    public void setState(TrackState state) {
        this.state = state;
        changed();
    }

    /**
     * @return the gain that the post-processing applies when it is below 1.0
     */
    public double getScalingFactor() {
        return scalingFactor;
    }

    public void setScalingFactor(double scalingFactor) {
        this.scalingFactor = scalingFactor;
    }

    public int getPreProgress() {
        return preProgress;
    }

    public int getPostProgress() {
        return postProgress;
    }

    public void setPreProgress(int progress) {
        this.preProgress = progress;
        changed();
    }

    public void setPostProgress(int progress) {
        this.postProgress = progress;
        changed();
    }

    /**
     * Adds one to the scan progress, up to 100.
     */
    public void incrementPreProgress() {
        if (preProgress < 100) {
            setPreProgress(preProgress + 1);
        }
    }

    /**
     * Adds one to the write progress, up to 100.
     */
    public void incrementPostProgress() {
        if (postProgress < 100) {
            setPostProgress(postProgress + 1);
        }
    }

    /**
     * @return the sum of both phases, 0 to 200
     */
    public int getProgress() {
        return preProgress + postProgress;
    }

    /**
     * Back to the state of a newly loaded file: no progress and a gain of 1.0.
     */
    public void reset() {
        this.preProgress = 0;
        this.postProgress = 0;
        this.scalingFactor = 1.0;
        setState(TrackState.READY);
    }

    /**
     * Called when a run ends or is stopped: a phase that was left unfinished is undone, so that a
     * later run processes the item again. A scan that has finished is kept.
     */
    public void advanceState() {
        if (state == TrackState.PREPROCESSING) {
            this.preProgress = 0;
            setState(TrackState.READY);
        } else if (state == TrackState.POSTPROCESSING) {
            this.postProgress = 0;
            setState(TrackState.WAITING);
        }
    }

    void setTableModel(TrackTableModel tableModel) {
        this.tableModel = tableModel;
    }

    private void changed() {
        if (tableModel != null) {
            tableModel.itemChanged(this);
        }
    }
}
