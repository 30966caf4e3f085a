package com.ixtavik.audiorepairengine.audio.util;

public final class FileExtensions {

    private FileExtensions() {
    }

    /**
     * @return the text after the last dot of the name, or an empty string when it has none
     */
    public static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
