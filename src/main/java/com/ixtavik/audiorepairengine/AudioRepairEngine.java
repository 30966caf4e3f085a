package com.ixtavik.audiorepairengine;

import com.ixtavik.audiorepairengine.gui.about.AboutDialog;
import com.ixtavik.audiorepairengine.system.activation.Activator;
import com.ixtavik.audiorepairengine.version.FourFieldScheme;
import com.ixtavik.audiorepairengine.version.Version;

/**
 * The program's version and its application-wide windows. The program starts at
 * {@link com.ixtavik.audiorepairengine.gui.main.MainFrame#main(String[])}.
 */
public final class AudioRepairEngine {

    /**
     * The installed version, the same as the project's version in pom.xml.
     */
    public static final Version version = new Version("1.0.0.0", "\\.", new FourFieldScheme());

    /**
     * The one About dialog; its Close button only hides it.
     */
    private static AboutDialog aboutDialog;

    private AudioRepairEngine() {
    }

    public static void showAboutDialog() {
        if (aboutDialog == null) {
            aboutDialog = new AboutDialog(null, true);
        }
        aboutDialog.setVisible(true);
    }

    /**
     * Shows the window of the licence service, where a key is entered.
     */
    public static void startActivation() {
        Activator.getInstance().getWindow().setVisible(true);
    }
}
