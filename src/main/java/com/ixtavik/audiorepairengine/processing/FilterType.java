package com.ixtavik.audiorepairengine.processing;

/**
 * The interpolation filters of the 2x upsampler.
 */
public enum FilterType {
    FIR("FIR"),
    FIRSLOW("FIRslow");

    private final String label;

    FilterType(String label) {
        this.label = label;
    }

    /**
     * @return the text of the [Filter] file name token
     */
    public String getLabel() {
        return label;
    }
}
