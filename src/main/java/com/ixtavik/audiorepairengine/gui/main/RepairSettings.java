/*
 * An immutable snapshot of one run's options, built once and then only read. The constructor
 * stores each argument unchanged, except the integer sample rate, which becomes a SampleRate
 * constant.
 */
package com.ixtavik.audiorepairengine.gui.main;

import com.ixtavik.audiorepairengine.audio.format.FileFormat;
import com.ixtavik.audiorepairengine.processing.FilterType;

/**
 * The repair settings of one run, as MainFrame reads them from its controls.
 */
public class RepairSettings {

    /**
     * Output sample rates of the filter.
     */
    public enum SampleRate {
        /**
         * Each display name is the text written into file names, not a number used for resampling.
         */
        HZ_44100("44.1kHz"),
        HZ_88200("88.2kHz");

        private final String displayName;

        SampleRate(String displayName) {
            this.displayName = displayName;
        }

        /**
         * @return the text of the [SampleRate] file name token
         */
        public String getDisplayName() {
            return displayName;
        }
    }

    private final boolean sampleRepairActive;
    private final boolean filterActive;
    private final boolean outputFolderActive;
    private final boolean overrideFile;
    private final String outputPath;
    private final String grammar;
    private final FilterType filterType;
    private final SampleRate sampleRate;
    /**
     * Holds the output FileFormat. Its getExtension gives the name suffix without the dot.
     */
    private final FileFormat fileExtension;

    /**
     * @param sampleRate 88200 for 88.2 kHz, anything else for 44.1 kHz
     */
    public RepairSettings(boolean sampleRepairActive, boolean filterActive, boolean outputFolderActive,
            boolean overrideFile, String outputPath, String grammar, FilterType filterType, int sampleRate,
            FileFormat fileExtension) {
        this.sampleRepairActive = sampleRepairActive;
        this.filterActive = filterActive;
        this.outputFolderActive = outputFolderActive;
        this.overrideFile = overrideFile;
        // The path and the pattern are stored as passed, with no null or empty check.
        this.outputPath = outputPath;
        this.grammar = grammar;
        this.filterType = filterType;
        // Only exactly 88200 selects 88.2 kHz. 44100, 48000, 0 or a negative value all fall back
        // to 44.1 kHz, so no input rate is rejected.
        this.sampleRate = sampleRate == 88200 ? SampleRate.HZ_88200 : SampleRate.HZ_44100;
        this.fileExtension = fileExtension;
    }

    public boolean isSampleRepairActive() {
        return sampleRepairActive;
    }

    public boolean isFilterActive() {
        return filterActive;
    }

    public boolean isOutputFolderActive() {
        return outputFolderActive;
    }

    public boolean isOverrideFile() {
        return overrideFile;
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * @return the file name pattern
     */
    public String getGrammar() {
        return grammar;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public SampleRate getSampleRate() {
        return sampleRate;
    }

    public FileFormat getFileExtension() {
        return fileExtension;
    }
}
