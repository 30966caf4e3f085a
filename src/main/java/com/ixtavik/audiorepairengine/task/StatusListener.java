/*
 * TaskManager reports RUNNING when a run starts and STOPPED when it stops.
 */
package com.ixtavik.audiorepairengine.task;

public interface StatusListener {

    public void onStatusChanged(TaskStatus status);
}
