/*
 * Gives the number of integer fields each Version using this scheme holds.
 */
package com.ixtavik.audiorepairengine.version;

public interface VersionScheme {
    public int getFieldCount();
}
