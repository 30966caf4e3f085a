/*
 * Version scheme with four fields, used by the update check.
 */
package com.ixtavik.audiorepairengine.version;

public class FourFieldScheme implements VersionScheme {
   @Override
    public int getFieldCount() {
        return 4;
    } 
}
