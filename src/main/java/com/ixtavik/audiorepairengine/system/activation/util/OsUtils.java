/*
 * Maps the os.name system property, lowercased, to one of four values: by prefix for macOS and
 * Windows, by substring for Linux, and OTHER for anything else; isMac is built on that lookup.
 */
package com.ixtavik.audiorepairengine.system.activation.util;

/**
 * Tells the operating system from the os.name property.
 */
public final class OsUtils {

    /**
     * The systems the program tells apart.
     */
    public enum OperatingSystem {
        WINDOWS,
        MAC,
        LINUX,
        OTHER
    }

    private OsUtils() {
    }

    public static OperatingSystem getOperatingSystem() {
        // A missing property gives the empty string, which matches no test and so yields OTHER.
        String name = System.getProperty("os.name", "").toLowerCase();
        if (name.startsWith("mac")) {
            return OperatingSystem.MAC;
        } else if (name.startsWith("windows")) {
            return OperatingSystem.WINDOWS;
        } else if (name.contains("linux")) {
            return OperatingSystem.LINUX;
        }
        return OperatingSystem.OTHER;
    }

    public static boolean isMac() {
        return getOperatingSystem() == OperatingSystem.MAC;
    }
}
