/*
 * Holds a version as a fixed number of integer fields set by a VersionScheme. A version is parsed
 * from a delimited string or filled one field at a time, printed with dots and compared field by
 * field.
 */
package com.ixtavik.audiorepairengine.version;

public class Version {

    private final int[] fields;

    private final VersionScheme scheme;

    public Version(VersionScheme versionScheme) {
        this.scheme = versionScheme;
        fields = new int[versionScheme.getFieldCount()];
    }

    /**
     * The delimiter is a regular expression for String.split. Parts beyond the scheme's field
     * count are ignored, while too few parts or a non-numeric part throws.
     */
    public Version(String fromString, String delimiter, VersionScheme versionScheme) {
        this.scheme = versionScheme;
        fields = new int[versionScheme.getFieldCount()];
        String[] parts = fromString.split(delimiter);
        for (int i = 0; i < versionScheme.getFieldCount(); i++) {
            fields[i] = Integer.parseInt(parts[i]);
        }
    }

    public void setField(int field, int value) {
        // Indexes at or above the field count are ignored here, and getField returns -1 for them.
        if (field < fields.length) {
            fields[field] = value;
        }
    }

    public int getField(int field) {
        if (field < fields.length) {
            return fields[field];
        } else {
            return -1;
        }
    }
    
        public VersionScheme getScheme(){return scheme;}
    

    @Override
    public String toString() {
        String versionString = "";

        for (int i = 0; i < scheme.getFieldCount() - 1; i++) {
            versionString += fields[i] + ".";
        }
        versionString += fields[scheme.getFieldCount() - 1];
        return versionString;
    }
    

    /**
     * Prints fields 0 through fieldIndex; for example, fields 1, 4, 2, 0 with fieldIndex 2 give
     * "1.4.2".
     */
    public String toStringUpTo(int fieldIndex) {
        String versionString = "";

        for (int i = 0; i < fieldIndex; i++) {
            versionString += fields[i] + ".";
        }
        versionString += fields[fieldIndex];
        return versionString;
    }

    /**
     * @param otherVersion
     * @return true if other version is higher than real version AND both
     * versions have the same scheme.
     */
    public boolean isOlderThan(Version otherVersion) {
        // Versions whose schemes are of different classes never count as older. Otherwise the
        // first differing field decides, and equal versions return false.
        if (otherVersion.getScheme().getClass() == scheme.getClass()) {
            for (int i = 0; i < scheme.getFieldCount(); i++) {
                if (fields[i] < otherVersion.getField(i)) {
                    return true;
                } else if (fields[i] > otherVersion.getField(i)) {
                    return false;
                }
            }
        }
        return false;
    }

}
