/*
 * Drives AboutDialog, reaching its private components by field name through MainFrameTest.read.
 * The version link is aimed at a local HTTP server through the audiorepair.updateUrl property. The
 * link must report a newer served version as available and an older one as the newest. The
 * activate button must hide the dialog and show the Activator's window.
 */
package com.ixtavik.audiorepairengine.gui.about;

import static com.ixtavik.audiorepairengine.gui.main.MainFrameTest.read;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavik.audiorepairengine.system.activation.Activator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.Test;

/**
 * The About dialog's update check against a version file served on this machine, and its
 * activation button.
 */
class AboutDialogTest {

    @Test
    void versionLinkComparesWithTheServedVersion() throws Exception {
        assertTrue(checkAgainst("9.0.0.0", "version 9.0.0 is available"));
        assertTrue(checkAgainst("1.0.0.0", "this is the newest version"));
    }

    @Test
    void activateHidesTheDialogAndOpensTheActivationWindow() throws Exception {
        final AboutDialog dialog = new AboutDialog(null, false);
        // invokeAndWait runs the steps on the event dispatch thread and waits, so an assertion
        // failure inside reaches the test wrapped in an InvocationTargetException.
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                dialog.setVisible(true);
                assertTrue(((JPanel) read(dialog, "jPanelActivate")).isVisible());
                ((JButton) read(dialog, "jButtonActivate")).doClick();
                assertFalse(dialog.isVisible());
                assertTrue(Activator.getInstance().getWindow().isVisible());
                // The activation window and the dialog are closed here, so no window stays open
                // for later tests.
                Activator.getInstance().getWindow().setVisible(false);
                dialog.dispose();
            }
        });
    }

    /**
     * Serves the version on a local port, clicks the version link and tells whether the version
     * line shows the expected answer within five seconds.
     */
    private boolean checkAgainst(final String served, String expected) throws Exception {
        // Port 0 lets the system choose a free port, which is read back below. A backlog of 0
        // takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A context on the root matches every request path, so the path in the URL below is
        // answered too.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = (served + "\n").getBytes(StandardCharsets.US_ASCII);
                // The stated length is the exact body length, so the response is not chunked.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        System.setProperty("audiorepair.updateUrl",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/downloads/AudioRepair-Version.txt");
        try {
            AboutDialog dialog = new AboutDialog(null, false);
            JTextPane version = (JTextPane) read(dialog, "jTextPaneVersion");
            // This fires the hyperlink event that a click on the link with description VERSION
            // would send.
            version.fireHyperlinkUpdate(new HyperlinkEvent(version, HyperlinkEvent.EventType.ACTIVATED, null, "VERSION"));
            // The text is polled up to 100 times at 50 ms, i.e. for at most five seconds, since
            // the answer may arrive after the event returns.
            for (int i = 0; i < 100 && !version.getText().contains(expected); i++) {
                Thread.sleep(50);
            }
            dialog.dispose();
            return version.getText().contains(expected);
        } finally {
            // Stopping the server and clearing the property in finally leaves no server or URL
            // behind for other tests.
            server.stop(0);
            System.clearProperty("audiorepair.updateUrl");
        }
    }
}
