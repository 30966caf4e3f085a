/*
 * Shows the application's about box, with an HTML about text, a one-line HTML version pane and a
 * row of action buttons, all built by initComponents and wired to private handlers. Clicking the
 * version pane's "VERSION" link starts a background thread. That thread reads the newest version
 * string from an update URL, compares it with AudioRepairEngine.version and posts the result back
 * to the pane on the event dispatch thread. Other links open in the system browser. Each time the
 * dialog is shown, setVisible reads the Activator mode to decide which action buttons appear.
 */
package com.ixtavik.audiorepairengine.gui.about;

import com.ixtavik.audiorepairengine.AudioRepairEngine;
import com.ixtavik.audiorepairengine.system.activation.Activator;
import com.ixtavik.audiorepairengine.system.activation.util.ActivationStatus;
import com.ixtavik.audiorepairengine.version.FourFieldScheme;
import com.ixtavik.audiorepairengine.version.Version;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.event.HyperlinkEvent;

/**
 * The AboutDialog class offers information about the application and its version.
 *
 */
public class AboutDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Loaded when the object is built, so it is ready before the constructor body runs; the
     * version check thread also reads its format strings.
     */
    private final ResourceBundle resources = ResourceBundle.getBundle("com/ixtavik/audiorepairengine/gui/about/Bundle");

    /**
     * Kept so that a new check starts only when none was started yet or the previous one has
     * finished, which keeps at most one check running per dialog.
     */
    private Thread versionCheckThread;

    /**
     * initComponents must run first because it creates jTextPaneVersion. The pane then gets the
     * "check" text with the first three version fields; for example, fields 1, 4, 2, 0 give
     * "1.4.2".
     */
    public AboutDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        jTextPaneVersion.setText(String.format(resources.getString("AboutBox.jTextPaneVersion.check"), AudioRepairEngine.version.toStringUpTo(2)));
        setLocationRelativeTo(null);
    }

    /**
     * Creates the components and sets their texts from the bundle. It connects each button and
     * link listener to its handler and nests the GroupLayouts: the two action panels share an
     * overlay, that overlay and Close form the bottom row under the two text panes, and the
     * content panel fills the dialog.
     */
    private void initComponents() {

        jPanelContent = new JPanel();
        jButtonClose = new JButton();
        jScrollPaneVersion = new JScrollPane();
        jTextPaneVersion = new JTextPane();
        jScrollPaneAbout = new JScrollPane();
        jTextPaneAbout = new JTextPane();
        jOverlayPanelActions = new JPanel();
        jPanelDeactivate = new JPanel();
        jButtonDeactivate = new JButton();
        jPanelActivate = new JPanel();
        jButtonActivate = new JButton();
        jButtonBuy = new JButton();

        // Closing from the title bar disposes the dialog, while the Close button only hides it
        // through setVisible(false).
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        ResourceBundle bundle = ResourceBundle.getBundle("com/ixtavik/audiorepairengine/gui/about/Bundle");
        setTitle(bundle.getString("AboutBox.title")); // NOI18N
        // Keeps the dialog at least 558 by 303 pixels; with resizing off, the user cannot change
        // the packed size.
        setMinimumSize(new java.awt.Dimension(558, 303));
        setResizable(false);

        jButtonClose.setText(bundle.getString("AboutBox.jButtonClose.text")); // NOI18N
        jButtonClose.setFocusable(false);
        jButtonClose.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onCloseClicked(evt);
            }
        });
        jScrollPaneVersion.setBorder(null);
        jScrollPaneVersion.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPaneVersion.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        // Editor panes fire hyperlink events only while not editable, so the version link depends
        // on this setting.
        jTextPaneVersion.setEditable(false);
        jTextPaneVersion.setBackground(new java.awt.Color(240, 240, 240));
        jTextPaneVersion.setBorder(null);
        // HTML content makes setText render markup and lets links in the bundle texts raise
        // hyperlink events.
        jTextPaneVersion.setContentType("text/html"); // NOI18N
        jTextPaneVersion.addHyperlinkListener(new javax.swing.event.HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent evt) {
                onVersionLinkClicked(evt);
            }
        });
        jScrollPaneVersion.setViewportView(jTextPaneVersion);

        jScrollPaneAbout.setBorder(null);
        jScrollPaneAbout.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPaneAbout.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        jTextPaneAbout.setEditable(false);
        jTextPaneAbout.setBackground(new java.awt.Color(240, 240, 240));
        jTextPaneAbout.setBorder(null);
        jTextPaneAbout.setContentType("text/html"); // NOI18N
        jTextPaneAbout.setText(bundle.getString("AboutBox.jTextAbout.text")); // NOI18N
        jTextPaneAbout.setFocusable(false);
        jTextPaneAbout.addHyperlinkListener(new javax.swing.event.HyperlinkListener() {
            public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent evt) {
                onAboutLinkClicked(evt);
            }
        });
        jScrollPaneAbout.setViewportView(jTextPaneAbout);

        // OverlayLayout stacks both action panels in the same space. setVisible always hides the
        // deactivate panel and shows the activate panel only in free mode, so at most one of them
        // is seen.
        jOverlayPanelActions.setLayout(new javax.swing.OverlayLayout(jOverlayPanelActions));

        jButtonDeactivate.setText(bundle.getString("AboutBox.jButtonDeactivate.text")); // NOI18N
        jButtonDeactivate.setFocusable(false);
        jButtonDeactivate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onDeactivateClicked(evt);
            }
        });

        GroupLayout jPanelDeactivationLayout = new GroupLayout(jPanelDeactivate);
        jPanelDeactivate.setLayout(jPanelDeactivationLayout);
        // The deactivate button is held at 118 pixels, and the gap after it prefers 121 pixels but
        // can stretch, so the panel's preferred width is 239.
        jPanelDeactivationLayout.setHorizontalGroup(
                jPanelDeactivationLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanelDeactivationLayout.createSequentialGroup()
                        .addComponent(jButtonDeactivate, javax.swing.GroupLayout.PREFERRED_SIZE, 118, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 121, Short.MAX_VALUE))
        );
        jPanelDeactivationLayout.setVerticalGroup(
                jPanelDeactivationLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanelDeactivationLayout.createSequentialGroup()
                        .addGap(0, 0, 0)
                        .addComponent(jButtonDeactivate)
                        .addGap(0, 0, 0))
        );

        jOverlayPanelActions.add(jPanelDeactivate);

        jButtonActivate.setText(bundle.getString("AboutBox.jButtonActivate.text")); // NOI18N
        jButtonActivate.setFocusable(false);
        jButtonActivate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onActivateClicked(evt);
            }
        });

        jButtonBuy.setText(bundle.getString("AboutBox.jButtonBuy.text")); // NOI18N
        jButtonBuy.setFocusable(false);
        jButtonBuy.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onBuyClicked(evt);
            }
        });

        GroupLayout jPanelActivationLayout = new GroupLayout(jPanelActivate);
        jPanelActivate.setLayout(jPanelActivationLayout);
        // The buy button keeps its own width, then come an 18-pixel gap, the activate button fixed
        // at 118 pixels and a container gap at the right edge.
        jPanelActivationLayout.setHorizontalGroup(
                jPanelActivationLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanelActivationLayout.createSequentialGroup()
                        .addGap(0, 0, 0)
                        .addComponent(jButtonBuy)
                        .addGap(18, 18, 18)
                        .addComponent(jButtonActivate, javax.swing.GroupLayout.PREFERRED_SIZE, 118, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
        );
        jPanelActivationLayout.setVerticalGroup(
                jPanelActivationLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanelActivationLayout.createSequentialGroup()
                        .addGap(0, 0, 0)
                        .addGroup(jPanelActivationLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jButtonBuy)
                                .addComponent(jButtonActivate))
                        .addGap(0, 0, 0))
        );

        jOverlayPanelActions.add(jPanelActivate);

        GroupLayout jPanelContentLayout = new GroupLayout(jPanelContent);
        jPanelContent.setLayout(jPanelContentLayout);
        // Horizontally there is a 16-pixel left and a 14-pixel right margin. Both text panes share
        // one column that prefers 528 pixels, and a stretchable gap pushes the 106-pixel Close
        // button past the action overlay to the right.
        jPanelContentLayout.setHorizontalGroup(
                jPanelContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanelContentLayout.createSequentialGroup()
                        .addGap(16, 16, 16)
                        .addGroup(jPanelContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jScrollPaneAbout, javax.swing.GroupLayout.DEFAULT_SIZE, 528, Short.MAX_VALUE)
                                .addComponent(jScrollPaneVersion)
                                .addGroup(jPanelContentLayout.createSequentialGroup()
                                        .addComponent(jOverlayPanelActions, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jButtonClose, javax.swing.GroupLayout.PREFERRED_SIZE, 106, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addGap(14, 14, 14))
        );

        // Vertically there is a 14-pixel top margin, then the version pane at 21 pixels, the about
        // pane at 215 pixels, and finally the Close button beside the action overlay.
        jPanelContentLayout.setVerticalGroup(
                jPanelContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, jPanelContentLayout.createSequentialGroup()
                        .addGap(14, 14, 14)
                        .addComponent(jScrollPaneVersion, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jScrollPaneAbout, javax.swing.GroupLayout.PREFERRED_SIZE, 215, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanelContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jButtonClose)
                                .addComponent(jOverlayPanelActions, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanelContent, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanelContent, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        pack();
    }

    /**
     * Goes through the overridden setVisible with false, so the dialog is hidden but not disposed
     * and can be shown again with refreshed buttons.
     */
    private void onCloseClicked(ActionEvent evt) {
        this.setVisible(false);
    }

    /**
     * Opens the store address from the bundle in the default browser; if the desktop or its browse
     * action is unsupported, the click has no visible effect.
     */
    private void onBuyClicked(ActionEvent evt) {
        try {
            URL url = new URL(resources.getString("AboutBox.jButtonBuy.storeLink"));
            Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
            if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
                desktop.browse(url.toURI());
            }
        } catch (URISyntaxException | IOException e1) {
        }
    }

    /**
     * Only ACTIVATED events open a link; mouse enter and exit events reach the same listener and
     * are ignored. Browse failures are logged at SEVERE.
     */
    private void onAboutLinkClicked(HyperlinkEvent evt) {
        if (evt.getEventType() == javax.swing.event.HyperlinkEvent.EventType.ACTIVATED) {
            Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
            if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
                try {
                    desktop.browse(evt.getURL().toURI());
                } catch (URISyntaxException | IOException e1) {
                    Logger.getLogger(AboutDialog.class.getName()).log(Level.SEVERE, null, e1);
                }
            }
        }
    }

    /**
     * The dialog is hidden before activation starts, in the same order as onDeactivateClicked.
     */
    private void onActivateClicked(ActionEvent evt) {
        this.setVisible(false);
        AudioRepairEngine.startActivation();
    }

    private void onVersionLinkClicked(HyperlinkEvent evt) {
        // the version check runs in its own thread
        if (evt.getEventType() == javax.swing.event.HyperlinkEvent.EventType.ACTIVATED) {
            // getDescription holds the link's href text even when it is not a valid URL, so the
            // "VERSION" marker is compared here instead of getURL().
            if (evt.getDescription().equals("VERSION")) {
                // The "checking" text replaces the pane content at once on the event dispatch
                // thread, before any network access.
                jTextPaneVersion.setText(String.format(resources.getString("AboutBox.jTextPaneVersion.checking"), AudioRepairEngine.version.toStringUpTo(2)));
                // While a check is still running, another click only shows the "checking" text
                // again, and the pane waits for that running check's result.
                if (versionCheckThread == null || (versionCheckThread != null && !versionCheckThread.isAlive())) {
                    versionCheckThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The address comes from the system property
                                // audiorepair.updateUrl, with a built-in default when the property
                                // is not set.
                                URL website = new URL(System.getProperty("audiorepair.updateUrl", "https://updates.example/downloads/AudioRepair-Version.txt"));
                                String versionString;
                                try (BufferedReader in = new BufferedReader(new InputStreamReader(website.openStream()))) {
                                    versionString = in.readLine().trim();
                                }
                                Version newVersion = new Version(versionString, "\\.", new FourFieldScheme());
                                final String text;
                                if (AudioRepairEngine.version.isOlderThan(newVersion)) {
                                    text = String.format(resources.getString("AboutBox.jTextPaneVersion.newVersion"), AudioRepairEngine.version.toStringUpTo(2), newVersion.toStringUpTo(2));
                                } else {
                                    text = String.format(resources.getString("AboutBox.jTextPaneVersion.sameVersion"), AudioRepairEngine.version.toStringUpTo(2));
                                }
                                // The text pane is changed on the event dispatch thread.
                                java.awt.EventQueue.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        jTextPaneVersion.setText(text);
                                    }
                                });
                            } catch (MalformedURLException ex) {
                                // Failures are only logged; the pane keeps the "checking" text,
                                // and a later click can start a new check because this thread has
                                // ended.
                                Logger.getLogger(AboutDialog.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (IOException ex) {
                                Logger.getLogger(AboutDialog.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }

                    });
                    versionCheckThread.start();
                }
            } else {
                // Any other link goes to the about-pane handler, which checks the event type again
                // and opens the link in the browser.
                onAboutLinkClicked(evt);
            }

        }
    }

    /**
     * Hides the dialog, then shows the Activator window from a new thread rather than from the
     * event dispatch thread that ran this handler.
     */
    private void onDeactivateClicked(ActionEvent evt) {
        this.setVisible(false);
        Thread activation;
        activation = new Thread(new Runnable() {
            @Override
            public void run() {
                Activator.getInstance().getWindow().setVisible(true);
            }
        });
        activation.start();
    }

    /**
     * On each show, the activation mode is read again. The buy and activate panel appears only in
     * ActivationStatus.FREE, the deactivate panel stays hidden, and the dialog is recentered;
     * hiding skips all of this.
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            ActivationStatus systemMode = Activator.getInstance().getMode();
            jPanelActivate.setVisible((systemMode == ActivationStatus.FREE));
            jPanelDeactivate.setVisible(false);
            setLocationRelativeTo(null);
        }
        super.setVisible(visible);
    }

    private JButton jButtonActivate;
    private JButton jButtonBuy;
    private JButton jButtonClose;
    private JButton jButtonDeactivate;
    private JPanel jPanelContent;
    private JPanel jOverlayPanelActions;
    private JPanel jPanelActivate;
    private JPanel jPanelDeactivate;
    private JScrollPane jScrollPaneAbout;
    private JScrollPane jScrollPaneVersion;
    private JTextPane jTextPaneAbout;
    private JTextPane jTextPaneVersion;
}
