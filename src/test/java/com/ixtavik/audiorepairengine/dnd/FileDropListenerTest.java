/*
 * Tests FileDropListener feeding a TrackTableModel. A 44.1 kHz 16-bit stereo file of each
 * supported format is added as exactly one row holding that file. A simulated drop is accepted as
 * a copy and then completed. A file of another sample rate or bit depth adds no row. A file that
 * no adapter reads adds no row and logs one record carrying an AudioFormatException.
 */
package com.ixtavik.audiorepairengine.dnd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.ixtavik.audiorepairengine.audio.TestAudioFiles;
import com.ixtavik.audiorepairengine.audio.exception.AudioFormatException;
import com.ixtavik.audiorepairengine.gui.main.TrackTableModel;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

class FileDropListenerTest {

    @TempDir
    File dir;

    private final TrackTableModel model = new TrackTableModel();
    /**
     * The listener is bound to this model, so the row counts asserted below show what it added.
     */
    private final FileDropListener listener = new FileDropListener(model);

    @ParameterizedTest
    @ValueSource(strings = {"a.wav", "a.aiff", "a.flac", "a.ogg", "a.voc", "a.pcm"})
    void addsA44100Hz16BitFileOfEveryFormat(String name) throws Exception {
        // The 400 bytes are 100 stereo 16-bit frames; for FLAC and Ogg the tone resource takes
        // their place.
        File file = TestAudioFiles.write(dir, name, new AudioFormat(44100, 16, 2, true, false), new byte[400]);
        // loadFile is called directly, without a drag, to test reading alone.
        listener.loadFile(file);
        assertEquals(1, model.getRowCount());
        assertEquals(file, model.getItem(0).getFile());
    }

    @Test
    void dropLoadsTheFilesAsACopyAndCompletesTheDrop() throws Exception {
        final List<File> files = List.of(
                TestAudioFiles.write(dir, "a.wav", new AudioFormat(44100, 16, 2, true, false), new byte[400]));
        final List<Object> calls = new ArrayList<>();
        // The DropTarget on a throwaway panel supplies only a real context. The user action is
        // MOVE while the source offers COPY_OR_MOVE, so the recorded accept shows which action the
        // listener picks. The overrides record acceptDrop and dropComplete in call order.
        listener.drop(new DropTargetDropEvent(new DropTarget(new JPanel(), listener).getDropTargetContext(),
                new Point(), DnDConstants.ACTION_MOVE, DnDConstants.ACTION_COPY_OR_MOVE) {
            @Override
            public void acceptDrop(int dropAction) {
                calls.add(dropAction);
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                // Only the Java file list flavor is offered, both by the event and by its
                // Transferable.
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            @Override
            public Transferable getTransferable() {
                return new Transferable() {
                    @Override
                    public DataFlavor[] getTransferDataFlavors() {
                        return new DataFlavor[] {DataFlavor.javaFileListFlavor};
                    }

                    @Override
                    public boolean isDataFlavorSupported(DataFlavor flavor) {
                        return DataFlavor.javaFileListFlavor.equals(flavor);
                    }

                    @Override
                    public Object getTransferData(DataFlavor flavor) {
                        // The same list object is handed back whatever flavor is asked for.
                        return files;
                    }
                };
            }

            @Override
            public void dropComplete(boolean success) {
                calls.add(success);
            }
        });
        assertEquals(files.get(0), model.getItem(0).getFile());
        // The files are only read: the drop is taken as a copy, and the source is told it is done.
        assertEquals(List.of(DnDConstants.ACTION_COPY, true), calls);
    }

    @ParameterizedTest
    @CsvSource({"48000, 16", "44100, 24"})
    void refusesAnotherRateOrDepth(int rate, int bits) throws Exception {
        // 600 bytes are a whole number of frames in both cases: 150 frames at 16-bit stereo, 100
        // at 24-bit stereo.
        AudioFormat format = new AudioFormat(rate, bits, 2, true, false);
        listener.loadFile(TestAudioFiles.write(dir, "a.wav", format, new byte[600]));
        assertEquals(0, model.getRowCount());
    }

    @ParameterizedTest
    @ValueSource(strings = {"notes.wav", "notes.txt"})
    void logsAFileNoAdapterReads(String name) throws Exception {
        File file = new File(dir, name);
        // The same text is used with an audio extension and with a foreign one, so neither the
        // name nor the extension can make the file readable.
        Files.writeString(file.toPath(), "Not audio at all, just some text.");
        final List<LogRecord> records = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                records.add(record);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The handler is put on the listener's own logger by class name. Turning off parent
        // handlers keeps the expected error out of the console output.
        Logger logger = Logger.getLogger(FileDropListener.class.getName());
        logger.addHandler(handler);
        logger.setUseParentHandlers(false);
        try {
            listener.loadFile(file);
        } finally {
            logger.removeHandler(handler);
            logger.setUseParentHandlers(true);
        }
        assertEquals(0, model.getRowCount());
        // Exactly one record, so the failure is logged once, not once per adapter tried.
        assertEquals(1, records.size());
        assertInstanceOf(AudioFormatException.class, records.get(0).getThrown());
    }
}
