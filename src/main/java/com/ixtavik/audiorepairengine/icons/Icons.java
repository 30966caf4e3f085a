package com.ixtavik.audiorepairengine.icons;

/**
 * Anchor for the window icons icon16.png to icon128.png that lie beside this class.
 */
public final class Icons {

    private Icons() {
    }
}
