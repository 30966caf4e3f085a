package com.ixtavik.audiorepairengine.info;

/**
 * A general interface to implement if a class provides the value behind a token.
 *
 */
public interface TokenValue {

    /**
     * @return textual interpretation of this {@link TokenValue}.
     */
    public String toText();
}
