/*
 * STAND-IN for the licence service's modes (see Activator).
 */
package com.ixtavik.audiorepairengine.system.activation.util;

/**
 * The modes of the program: FREE is limited mode.
 */
public enum ActivationStatus {
    FREE,
    ACTIVATED
}
