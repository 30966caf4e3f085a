package com.ixtavik.audiorepairengine.gui.main;

/**
 * The states of a track in the table, in the order a run passes them.
 */
public enum TrackState {
    READY,
    PREPROCESSING,
    WAITING,
    POSTPROCESSING,
    FINISHED,
    ERROR
}
