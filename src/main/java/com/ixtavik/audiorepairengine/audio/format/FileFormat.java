package com.ixtavik.audiorepairengine.audio.format;

/**
 * Formats the repaired files are written in.
 */
public enum FileFormat {
    WAV("wav"),
    AIFF("aiff");

    private final String extension;

    FileFormat(String extension) {
        this.extension = extension;
    }

    /**
     * @return the file name extension, without the dot
     */
    public String getExtension() {
        return extension;
    }
}
