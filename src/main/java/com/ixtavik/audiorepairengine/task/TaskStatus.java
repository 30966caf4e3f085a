/*
 * Run states whose labels give the button text for the next action.
 */
package com.ixtavik.audiorepairengine.task;

public enum TaskStatus {

    RUNNING("Stop"),
    STOPPED("Start");
    private final String label;

    private TaskStatus(String buttonText) {
        label = buttonText;
    }

    public String getLabel() {
        return label;
    }

}
