package com.ixtavik.audiorepairengine.audio.exception;

/**
 * Thrown when a file cannot be read as audio by any adapter.
 */
public class AudioFormatException extends Exception {

    private static final long serialVersionUID = 1L;

    public AudioFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
