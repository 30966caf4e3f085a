/*
 * Drives MainFrame the way a user would, by clicking its buttons, typing into its fields and
 * loading a track, then checks labels, enabled states, the filename preview and the files written.
 * Components are reached by reflection on the frame's private field names through get and read, so
 * renaming a field breaks these tests. Every touch of Swing runs on the event thread through
 * onEdt, which also brings assertion failures back to the test thread; only latch waits and window
 * polling stay on the test thread. Each test gets a new shown frame from open and loses it in
 * close, while TaskManager stays one shared instance.
 */
package com.ixtavik.audiorepairengine.gui.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavik.audiorepairengine.audio.TestAudioFiles;
import com.ixtavik.audiorepairengine.dnd.FileDropListener;
import com.ixtavik.audiorepairengine.gui.about.AboutDialog;
import com.ixtavik.audiorepairengine.task.FinishedListener;
import com.ixtavik.audiorepairengine.task.TaskManager;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;
import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window's jobs, driven through its own controls as a user would.
 */
public class MainFrameTest {

    /**
     * A fresh folder for each test, which JUnit removes afterwards; the run test puts its source
     * WAV and its output folder here.
     */
    @TempDir
    Path folder;

    /**
     * Made and shown anew before every test and disposed after it, always on the event thread.
     */
    private MainFrame frame;

    @BeforeEach
    void open() throws Exception {
        onEdt(new Runnable() {
            @Override
            public void run() {
                frame = new MainFrame();
                frame.setVisible(true);
            }
        });
    }

    @AfterEach
    void close() throws Exception {
        onEdt(new Runnable() {
            @Override
            public void run() {
                // Only the frame is disposed; listeners added to the shared TaskManager stay
                // registered after the test.
                frame.dispose();
            }
        });
    }

    @Test
    void opensWithTextsIconsDropHintAndEmptyBar() throws Exception {
        onEdt(new Runnable() {
            @Override
            public void run() {
                assertEquals("Audio Repair", frame.getTitle());
                assertEquals(4, frame.getIconImages().size());
                assertEquals("Start", button("startButton").getText());
                // Column index 2 is the third column, whose header names the progress.
                assertEquals("Progress", ((JTable) get("trackTable")).getColumnModel().getColumn(2).getHeaderValue());
                assertTrue(((JPanel) get("dropPanel")).isVisible());
                assertEquals(0, bar().getValue());
                // With the default pattern, the preview uses AudioFile for the name and shows only
                // the ISPR tag, which is ON because sample repair starts checked.
                assertEquals("AudioFile_ISPR=ON", text("filenameField").getText());
            }
        });
    }

    @Test
    void filterNeedsSampleRepairAndPreviewFollowsEveryToggle() throws Exception {
        onEdt(new Runnable() {
            @Override
            public void run() {
                // [Date] is expected to expand to today's date in year-month-day form, so today's
                // date is formatted here the same way.
                String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                type("nameGrammarField", "[Name]_[Date]_[Filter]_[SampleRate]_[ISPR]");
                // With the default controls the tokens give AudioFile, the date, FIR, 44.1kHz and
                // ISPR=ON, joined by the pattern's underscores.
                assertEquals("AudioFile_" + today + "_FIR_44.1kHz_ISPR=ON", text("filenameField").getText());

                // Unchecking sample repair unchecks the filter and disables its buttons.
                button("sampleRepairCheckBox").doClick();
                assertFalse(button("filterCheckBox").isSelected());
                assertFalse(button("firRadioButton").isEnabled());
                assertFalse(button("sampleRate88Button").isEnabled());
                // With both boxes off, the filter token becomes Filter=OFF and ISPR turns OFF,
                // while the rate keeps 44.1kHz.
                assertEquals("AudioFile_" + today + "_Filter=OFF_44.1kHz_ISPR=OFF", text("filenameField").getText());

                // Checking the filter checks sample repair and enables the filter's buttons.
                button("filterCheckBox").doClick();
                assertTrue(button("sampleRepairCheckBox").isSelected());
                assertTrue(button("firSlowRadioButton").isEnabled());
                // Each click below must refresh the preview by itself, with no typing, for the
                // last check to see FIRslow and 88.2kHz.
                button("firSlowRadioButton").doClick();
                button("sampleRate88Button").doClick();
                assertEquals("AudioFile_" + today + "_FIRslow_88.2kHz_ISPR=ON", text("filenameField").getText());
            }
        });
    }

    @Test
    void startNeedsNameAndMoreInThePattern() throws Exception {
        onEdt(new Runnable() {
            @Override
            public void run() {
                // Refused: an empty pattern, one without [Name], and [Name] alone; the pattern is
                // passed as the assertion message, so a failure names it.
                String[] refused = {"", "[Date]_x", "[Name]"};
                for (String pattern : refused) {
                    type("nameGrammarField", pattern);
                    assertFalse(button("startButton").isEnabled(), pattern);
                }
                // [Name] followed by any other text, here a single x, is enough to enable Start.
                type("nameGrammarField", "[Name]x");
                assertTrue(button("startButton").isEnabled());
            }
        });
    }

    @Test
    void typedOutputFolderEnablesStartAndRunWritesThere() throws Exception {
        // Three seconds, 132300 frames, of stereo tone; the output must not land beside this file.
        final File track = writeWave(folder.resolve("song.wav").toFile(), 3);
        final File output = folder.resolve("out").toFile();
        assertTrue(output.mkdir());
        // Counted down by TaskManager when the run ends; the listener is added before Start so the
        // end cannot be missed.
        final CountDownLatch finished = new CountDownLatch(1);
        TaskManager.getInstance().addFinishedListener(new FinishedListener() {
            @Override
            public void onFinished() {
                finished.countDown();
            }
        });
        onEdt(new Runnable() {
            @Override
            public void run() {
                // The filter starts checked, so this click turns it off while sample repair stays
                // on, which is why the output name ends in ISPR=ON.
                button("filterCheckBox").doClick();
                button("outputPathCheckBox").doClick();
                // With the output folder box checked and its field empty, Start is refused; a
                // folder that does not exist is refused too.
                assertFalse(button("startButton").isEnabled());
                type("outputPathField", output.getPath() + "-missing");
                assertFalse(button("startButton").isEnabled());
                type("outputPathField", output.getPath());
                assertTrue(button("startButton").isEnabled());

                ((FileDropListener) get("trackLoader")).loadFile(track);
                assertFalse(((JPanel) get("dropPanel")).isVisible());
                button("startButton").doClick();
                // Start turns into Stop, and the controls are disabled while the run goes on.
                assertEquals("Stop", button("startButton").getText());
                assertFalse(button("loadButton").isEnabled());
            }
        });
        // Waited for on the test thread, not the event thread, so Swing keeps running while the
        // track is processed; 60 s bounds a hung run.
        assertTrue(finished.await(60, TimeUnit.SECONDS));
        // The file goes to the typed folder, named by the default pattern, and not beside the
        // source.
        assertTrue(new File(output, "song_ISPR=ON.wav").isFile());
        assertFalse(new File(folder.toFile(), "song_ISPR=ON.wav").exists());
        onEdt(new Runnable() {
            @Override
            public void run() {
                assertEquals("Start", button("startButton").getText());
                assertTrue(button("loadButton").isEnabled());
                // The filter is off, so its buttons stay disabled after the run.
                assertFalse(button("firRadioButton").isEnabled());
                // A full bar at the end: the value equals the maximum, whatever that maximum is.
                assertEquals(bar().getMaximum(), bar().getValue());
            }
        });
    }

    @Test
    void tableMenuAndClearRemoveTheRowsTheyName() throws Exception {
        onEdt(new Runnable() {
            @Override
            public void run() {
                // Rows are added straight to the model, skipping file loading; only the names
                // matter to these menus.
                TrackTableModel model = (TrackTableModel) get("tableModel");
                for (String name : new String[] {"a.wav", "b.wav", "c.wav", "d.wav"}) {
                    model.addItem(new TrackItem(new File(name)));
                }
                // Row 2 is c.wav, the only finished row, for the delete-finished item below.
                model.getItem(2).setState(TrackState.FINISHED);

                JTable table = (JTable) get("trackTable");
                // A right click (button 3, popup trigger set) just inside row 0's first cell,
                // which the delete item then acts on: a.wav goes and b.wav moves up to row 0.
                Rectangle cell = table.getCellRect(0, 0, true);
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0,
                        cell.x + 1, cell.y + 1, 1, true, MouseEvent.BUTTON3));
                button("deleteMenuItem").doClick();
                assertEquals("b.wav", model.getValueAt(0, 0));
                assertEquals(3, model.getRowCount());

                // Of b, c and d only c is finished, so two rows remain, with d.wav last.
                button("deleteFinishedMenuItem").doClick();
                assertEquals(2, model.getRowCount());
                assertEquals("d.wav", model.getValueAt(1, 0));

                button("deleteAllMenuItem").doClick();
                assertEquals(0, model.getRowCount());

                // One row is enough to show that Clear empties the table and brings back the drop
                // hint.
                model.addItem(new TrackItem(new File("e.wav")));
                button("clearButton").doClick();
                assertEquals(0, model.getRowCount());
                assertTrue(((JPanel) get("dropPanel")).isVisible());
            }
        });
    }

    @Test
    void aboutButtonOpensTheAboutDialog() throws Exception {
        // invokeLater rather than onEdt, so the test thread is not held while the click's handler
        // runs and can look for the dialog itself.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                button("aboutButton").doClick();
            }
        });
        AboutDialog about = null;
        // Polls every 50 ms, at most 100 times or about 5 s, for a showing AboutDialog among all
        // windows of the process.
        for (int i = 0; i < 100 && about == null; i++) {
            Thread.sleep(50);
            for (Window window : Window.getWindows()) {
                if (window instanceof AboutDialog && window.isShowing()) {
                    about = (AboutDialog) window;
                }
            }
        }
        // Copied into a final local so the anonymous Runnable can use it.
        final AboutDialog shown = about;
        onEdt(new Runnable() {
            @Override
            public void run() {
                // The dialog's private text panes are read by field name with the same reflection
                // helper.
                assertTrue(((JTextPane) read(shown, "jTextPaneVersion")).getText().contains("Version 1.0.0"));
                assertTrue(((JTextPane) read(shown, "jTextPaneAbout")).getText().contains("inter-sample peaks"));
                // Hidden on the event thread so the dialog does not stay showing after the test.
                shown.setVisible(false);
            }
        });
    }

    /**
     * Writes seconds of a 1 kHz sine at half scale as 44.1 kHz, 16-bit stereo WAV.
     */
    private static File writeWave(File file, int seconds) throws Exception {
        // 4 bytes per frame, 2 channels of 2 bytes each, so 3 s gives 132300 frames and 529200
        // bytes.
        int frames = 44100 * seconds;
        byte[] data = new byte[frames * 4];
        for (int i = 0; i < frames; i++) {
            // 16384 is half of 32768, that is half of full scale for 16-bit samples.
            short value = (short) (16384 * Math.sin(2 * Math.PI * 1000 * i / 44100.0));
            // j is 0 and then 2, so the same sample is written to the left and the right channel
            // of frame i.
            for (int j = 0; j < 4; j += 2) {
                // Low byte first, as the little-endian format below requires; the cast keeps the
                // low 8 bits and the shift gives the high ones, sign included.
                data[4 * i + j] = (byte) value;
                data[4 * i + j + 1] = (byte) (value >> 8);
            }
        }
        return TestAudioFiles.write(file.getParentFile(), file.getName(), new AudioFormat(44100, 16, 2, true, false), data);
    }

    /**
     * setText alone fires no key events, so a key release is handed to every key listener on the
     * field, as if the user had typed; the key code and char are arbitrary.
     */
    private void type(String field, String text) {
        JTextField textField = text(field);
        textField.setText(text);
        for (KeyListener listener : textField.getKeyListeners()) {
            listener.keyReleased(new KeyEvent(textField, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
        }
    }

    private AbstractButton button(String name) {
        return (AbstractButton) get(name);
    }

    private JTextField text(String name) {
        return (JTextField) get(name);
    }

    private javax.swing.JProgressBar bar() {
        return (javax.swing.JProgressBar) get("progressBar");
    }

    private Object get(String name) {
        return read(frame, name);
    }

    /**
     * getDeclaredField finds only fields declared by the owner's own class, not inherited ones;
     * setAccessible lets private fields be read, and a missing field surfaces as an
     * IllegalStateException.
     */
    public static Object read(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Runs the block on the event thread and waits for it; it must not be called from that thread,
     * where invokeAndWait throws.
     */
    static void onEdt(Runnable runnable) throws Exception {
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (InvocationTargetException ex) {
            // Assertion failures are Errors, so unwrapping them makes the test fail with JUnit's
            // own message; any other cause is rethrown still wrapped.
            if (ex.getCause() instanceof Error) {
                throw (Error) ex.getCause();
            }
            throw ex;
        }
    }
}
