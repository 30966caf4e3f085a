/*
 * Runs whole repairs through the shared TaskManager and checks the files written, their headers
 * and the state of each row. The manager gets MODEL, a progress listener and a finished listener
 * once, in join; these outlive each test, so all tests share the table and the listeners. A test
 * builds input with tone and wav, then fills the rows and starts through run, or reruns the
 * current rows through start, which arms a fresh latch and blocks until the finished listener
 * fires. The progress listener records every row state into SEEN and forwards each report to hook,
 * which lets a test stop or restart a run from the task's thread.
 */
package com.ixtavik.audiorepairengine.task;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavik.audiorepairengine.audio.TestAudioFiles;
import com.ixtavik.audiorepairengine.audio.format.FileFormat;
import com.ixtavik.audiorepairengine.gui.main.RepairSettings;
import com.ixtavik.audiorepairengine.gui.main.TrackItem;
import com.ixtavik.audiorepairengine.gui.main.TrackState;
import com.ixtavik.audiorepairengine.gui.main.TrackTableModel;
import com.ixtavik.audiorepairengine.processing.FilterType;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Whole runs through the shared TaskManager, joined to a table as MainFrame joins it, on WAV files
 * made here.
 */
class RepairRunTest {

    /**
     * Static because join, run and start are static; the rows are replaced on every run.
     */
    private static final TrackTableModel MODEL = new TrackTableModel();

    /**
     * The states the rows were seen in during the current run.
     */
    private static final Set<TrackState> SEEN = ConcurrentHashMap.newKeySet();

    /**
     * Replaced by start before each run and counted down on the task's thread, hence volatile.
     */
    private static volatile CountDownLatch finished;

    /**
     * Called on every progress report of the current run, on the task's thread.
     */
    private static volatile ProgressListener hook;

    /**
     * Inputs are made here, and outputs land here too unless a test names an output folder.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void join() {
        // Set once for the whole class: the listeners are added to the singleton and never
        // removed.
        TaskManager manager = TaskManager.getInstance();
        manager.setTableModel(MODEL);
        manager.setProgressListener(new ProgressListener() {
            @Override
            public void onProgress(long progressCount, long totalSteps) {
                // Snapshots the state of every row on each report, so a test can tell which states
                // a run passed through.
                for (int i = 0; i < MODEL.getRowCount(); i++) {
                    SEEN.add(MODEL.getItem(i).getState());
                }
                if (hook != null) {
                    hook.onProgress(progressCount, totalSteps);
                }
            }
        });
        manager.addFinishedListener(new FinishedListener() {
            @Override
            public void onFinished() {
                finished.countDown();
            }
        });
    }

    @Test
    void gainBringsAnUpsampledPeakOverFullScaleDownToFullScale() throws Exception {
        // A quarter of the rate at phase pi/4: the samples are +-a, the wave between them peaks at
        // a * sqrt(2).
        File loud = wav("loud", 2, tone(44100, 2, 11025, Math.PI / 4, 32767 * Math.sqrt(2)));
        File quiet = wav("quiet", 2, tone(44100, 2, 11025, Math.PI / 4, 16000 * Math.sqrt(2)));
        // Repair on, filter off, rate unchanged: only the scan and the gain may change the
        // samples.
        run(settings(true, false, FilterType.FIR, 44100, "[Name]_fixed"), loud, quiet);
        assertFinished();
        // The onset of the wave overshoots a little, so the peak is somewhat over sqrt(2).
        for (int sample : read(new File(dir.toFile(), "loud_fixed.wav"))) {
            // For loud, a is 32767, so the wave between samples peaks near 46339; scaling that
            // peak down to 32768 leaves samples near 23170, and each must be within 500 of that.
            assertEquals(32768 / Math.sqrt(2), Math.abs(sample), 500);
        }
        // quiet peaks near 16000 * sqrt(2), about 22627, which is under full scale, so its samples
        // must come out unchanged.
        assertArrayEquals(read(quiet), read(new File(dir.toFile(), "quiet_fixed.wav")));
    }

    @Test
    void withoutRepairNothingIsScannedAndNoGainApplied() throws Exception {
        File loud = wav("loud", 2, tone(44100, 2, 11025, Math.PI / 4, 32767 * Math.sqrt(2)));
        run(settings(false, false, FilterType.FIR, 44100, "[Name]_fixed"), loud);
        assertFinished();
        // No row ever reached PREPROCESSING, so the scan pass was skipped, and the samples whose
        // wave would overshoot stay as they were.
        assertFalse(SEEN.contains(TrackState.PREPROCESSING));
        assertArrayEquals(read(loud), read(new File(dir.toFile(), "loud_fixed.wav")));
    }

    @Test
    void filterWritesAt88200OrDecimatesBackTo44100() throws Exception {
        // One second of 1 kHz stereo: 44100 frames, 88200 samples.
        int[] in = tone(44100, 2, 1000, 0, 16000);
        File source = wav("tone", 2, in);
        run(settings(true, true, FilterType.FIRSLOW, 88200, "[Name]_[SampleRate]"), source);
        assertFinished();
        File up = new File(dir.toFile(), "tone_88.2kHz.wav");
        assertEquals(88200f, AudioSystem.getAudioFileFormat(up).getFormat().getSampleRate());
        int[] out = read(up);
        // Twice the frames at twice the rate: 176400 samples.
        assertEquals(2 * in.length, out.length);
        // Every second frame is an input frame, delayed; the frames between lie on the sine.
        int delay = delay(out, in, 2);
        // m starts at 200 to skip the filter's onset; the check ends where the delayed output
        // frames run out of input.
        for (int m = 200; m + delay < in.length / 2; m++) {
            // The sine value halfway between input frames m - delay and m - delay + 1, compared
            // within 3 with the left sample of odd output frame 2m + 1.
            double between = 16000 * Math.sin(2 * Math.PI * 1000 * (m - delay + 0.5) / 44100);
            assertEquals(between, out[2 * (2 * m + 1)], 3);
        }

        // Same source, now filtered and brought back to 44.1 kHz; delay with stride 1 asserts that
        // every input frame reappears unchanged, only shifted.
        run(settings(true, true, FilterType.FIR, 44100, "[Name]_[SampleRate]"), source);
        assertFinished();
        File back = new File(dir.toFile(), "tone_44.1kHz.wav");
        assertEquals(44100f, AudioSystem.getAudioFileFormat(back).getFormat().getSampleRate());
        out = read(back);
        assertEquals(in.length, out.length);
        delay(out, in, 1);
    }

    @Test
    void wavAndAiffHeadersMatchTheDataNamedByThePattern() throws Exception {
        // 4410 frames, a tenth of a second.
        int[] stereo = tone(4410, 2, 1000, 0, 16000);
        File source = wav("mix", 2, stereo);
        // Going by the settings helper's order, the booleans are repair, filter, output folder and
        // replace existing; all are off, so the stereo samples are copied as they are.
        run(new RepairSettings(false, false, false, false, null, "[Name]_fixed", FilterType.FIR, 44100,
                FileFormat.WAV), source);
        File wav = new File(dir.toFile(), "mix_fixed.wav");
        // 16-bit signed little-endian stereo at 44.1 kHz, the format of the input.
        assertTrue(new AudioFormat(44100, 16, 2, true, false).matches(AudioSystem.getAudioFileFormat(wav).getFormat()));
        assertArrayEquals(stereo, read(wav));

        int[] mono = tone(4410, 1, 1000, 0, 16000);
        File voice = wav("voice", 1, mono);
        File folder = Files.createDirectory(dir.resolve("out")).toFile();
        // With the third flag on and a folder path given, the output goes to that folder, written
        // as AIFF.
        run(new RepairSettings(false, false, true, false, folder.getPath(), "[Name]_fixed", FilterType.FIR, 44100,
                FileFormat.AIFF), voice);
        File aiff = new File(folder, "voice_fixed.aiff");
        // AIFF holds big-endian samples; read handles both byte orders, so the same samples must
        // come back.
        assertTrue(new AudioFormat(44100, 16, 1, true, true).matches(AudioSystem.getAudioFileFormat(aiff).getFormat()));
        assertArrayEquals(mono, read(aiff));
    }

    @Test
    void moreThanTwoChannelsAreWrittenAsTheLeftAndRightTheRunCarries() throws Exception {
        int[] quad = new int[4 * 4410];
        int[] stereo = new int[2 * 4410];
        for (int i = 0; i < quad.length; i++) {
            // Channel c of every frame holds 1000 * (c + 1): 1000, 2000, 3000 and 4000.
            quad[i] = 1000 * (i % 4 + 1);
            if (i % 4 < 2) {
                // Keeps channels 0 and 1: input sample i lands in frame i / 4, channel i % 4, of
                // the stereo array.
                stereo[i / 4 * 2 + i % 4] = quad[i];
            }
        }
        run(settings(false, false, FilterType.FIR, 44100, "[Name]_fixed"), wav("quad", 4, quad));
        assertFinished();
        File out = new File(dir.toFile(), "quad_fixed.wav");
        assertEquals(2, AudioSystem.getAudioFileFormat(out).getFormat().getChannels());
        assertArrayEquals(stereo, read(out));
    }

    @Test
    void existingFileIsReplacedOnlyWhenAllowed() throws Exception {
        int[] samples = tone(4410, 2, 1000, 0, 16000);
        File source = wav("song", 2, samples);
        Path existing = dir.resolve("song_fixed.wav");
        // A file already sits where the output would go; replacing is off, so the track fails and
        // the text stays.
        Files.writeString(existing, "keep");
        run(new RepairSettings(false, false, false, false, null, "[Name]_fixed", FilterType.FIR, 44100,
                FileFormat.WAV), source);
        assertEquals(TrackState.ERROR, MODEL.getItem(0).getState());
        assertEquals("keep", Files.readString(existing));

        // start reuses the failed row; with the fourth flag on, the old file is replaced by the
        // samples.
        start(new RepairSettings(false, false, false, true, null, "[Name]_fixed", FilterType.FIR, 44100,
                FileFormat.WAV));
        assertFinished();
        assertArrayEquals(samples, read(existing.toFile()));
    }

    @Test
    void stopDeletesThePartialFileAndALaterStartWritesItAgain() throws Exception {
        // Ten seconds at 44.1 kHz.
        final int frames = 441000;
        File source = wav("long", 2, tone(frames, 2, 1000, 0, 16000));
        final File output = new File(dir.toFile(), "long_fixed.wav");
        // A one-element array so the anonymous listener can write it; -1 means not yet measured.
        final long[] writtenAtHalf = {-1};
        hook = new ProgressListener() {
            @Override
            public void onProgress(long progressCount, long totalSteps) {
                TrackItem item = MODEL.getItem(0);
                // Acts on the first report in which the write stands at exactly 50%.
                if (writtenAtHalf[0] < 0 && item.getState() == TrackState.POSTPROCESSING
                        && item.getPostProgress() == 50) {
                    // Bytes on disk minus a 44-byte WAV header, divided by 4 bytes per stereo
                    // frame, gives the frames written so far.
                    writtenAtHalf[0] = (output.length() - 44) / 4;
                    // Stop is called from the task's own thread, inside a progress report.
                    TaskManager.getInstance().stop();
                }
            }
        };
        try {
            run(settings(false, false, FilterType.FIR, 44100, "[Name]_fixed"), source);
        } finally {
            hook = null;
        }
        // The progress follows the frames: half of them were written at 50%.
        assertEquals(frames / 2, writtenAtHalf[0], frames / 50);
        assertFalse(output.exists());

        // The row kept from the stopped run is started again and must write all 882000 samples.
        start(settings(false, false, FilterType.FIR, 44100, "[Name]_fixed"));
        assertFinished();
        assertEquals(2 * frames, read(output).length);
    }

    @Test
    void startWhileAStoppedRunIsEndingDoesNothingAndALaterStartWritesTheFileWhole() throws Exception {
        // Three seconds of frames.
        final int frames = 132300;
        File source = wav("long", 2, tone(frames, 2, 1000, 0, 16000));
        final RepairSettings settings = settings(false, false, FilterType.FIR, 44100, "[Name]_fixed");
        // null until the hook acts, then start's answer.
        final Boolean[] restarted = {null};
        hook = new ProgressListener() {
            @Override
            public void onProgress(long progressCount, long totalSteps) {
                TrackItem item = MODEL.getItem(0);
                if (restarted[0] == null && item.getState() == TrackState.POSTPROCESSING
                        && item.getPostProgress() == 50) {
                    // Stop and Start at once, while this task still writes its block.
                    TaskManager.getInstance().stop();
                    // The stopped run is still ending, so start must refuse and return false, as
                    // checked below.
                    restarted[0] = TaskManager.getInstance().start(settings);
                }
            }
        };
        try {
            run(settings, source);
        } finally {
            hook = null;
        }
        assertFalse(restarted[0]);

        // Once the stopped run has finished, start succeeds and the file holds all 264600 samples.
        start(settings);
        assertFinished();
        assertEquals(2 * frames, read(new File(dir.toFile(), "long_fixed.wav")).length);
    }

    @Test
    void aTrackWhoseFileIsGoneEndsInErrorAndTheRunFinishes() throws Exception {
        // The file is never made; run still requires the finished latch to fire, so an error on
        // one track must not hang the run.
        run(settings(false, false, FilterType.FIR, 44100, "[Name]_fixed"), new File(dir.toFile(), "gone.wav"));
        assertEquals(TrackState.ERROR, MODEL.getItem(0).getState());
    }

    private static RepairSettings settings(boolean repair, boolean filter, FilterType type, int rate,
            String grammar) {
        // No output folder and no replacing of existing files; the output is WAV.
        return new RepairSettings(repair, filter, false, false, null, grammar, type, rate, FileFormat.WAV);
    }

    /**
     * Loads the files as the only rows and runs them.
     */
    private static void run(RepairSettings settings, File... files) throws InterruptedException {
        // The previous test's rows go first, so these files are the only rows.
        MODEL.clearItems();
        for (File file : files) {
            MODEL.addItem(new TrackItem(file));
        }
        start(settings);
    }

    private static void start(RepairSettings settings) throws InterruptedException {
        // Cleared and armed before start so only this run's states and end are seen; start must
        // accept the run, and the wait is bounded by 60 s.
        SEEN.clear();
        finished = new CountDownLatch(1);
        assertTrue(TaskManager.getInstance().start(settings));
        assertTrue(finished.await(60, TimeUnit.SECONDS));
    }

    private static void assertFinished() {
        // Every row must have ended FINISHED with both progress values at 100.
        for (int i = 0; i < MODEL.getRowCount(); i++) {
            TrackItem item = MODEL.getItem(i);
            assertEquals(TrackState.FINISHED, item.getState());
            assertEquals(100, item.getPreProgress());
            assertEquals(100, item.getPostProgress());
        }
    }

    /**
     * @return interleaved 16-bit samples of amplitude * sin(2 pi freq n / 44100 + phase)
     */
    private static int[] tone(int frames, int channels, double freq, double phase, double amplitude) {
        int[] samples = new int[frames * channels];
        for (int i = 0; i < samples.length; i++) {
            // i / channels is the frame index, so all channels of a frame hold the same value;
            // with 2 channels, samples 4 and 5 both belong to frame 2.
            samples[i] = (int) Math.round(amplitude * Math.sin(2 * Math.PI * freq * (i / channels) / 44100 + phase));
        }
        return samples;
    }

    private File wav(String name, int channels, int[] samples) throws Exception {
        byte[] bytes = new byte[2 * samples.length];
        for (int i = 0; i < samples.length; i++) {
            // Little-endian: low byte, then high byte; the shift keeps the sign.
            bytes[2 * i] = (byte) samples[i];
            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        AudioFormat format = new AudioFormat(44100, 16, channels, true, false);
        return TestAudioFiles.write(dir.toFile(), name + ".wav", format, bytes);
    }

    /**
     * @return the interleaved 16-bit samples of a file, as many as its header tells, which must all
     * be there
     */
    private static int[] read(File file) throws Exception {
        try (AudioInputStream in = AudioSystem.getAudioInputStream(file)) {
            byte[] bytes = in.readAllBytes();
            // All bytes the header promises must be present, so a short file fails here.
            assertEquals(in.getFrameLength() * in.getFormat().getFrameSize(), bytes.length);
            boolean bigEndian = in.getFormat().isBigEndian();
            int[] samples = new int[bytes.length / 2];
            for (int i = 0; i < samples.length; i++) {
                // The high byte is read signed so the shift carries the sign, and the low byte is
                // masked to 0..255: bytes FF 7F in little-endian order give 127 << 8 | 255 =
                // 32767.
                int high = bytes[2 * i + (bigEndian ? 0 : 1)];
                samples[i] = (high << 8) | (bytes[2 * i + (bigEndian ? 1 : 0)] & 0xff);
            }
            return samples;
        }
    }

    /**
     * Asserts that out, at stride output frames per input frame, holds every input frame, delayed
     * by the filter, up to its end.
     *
     * @return the delay in input frames
     */
    private static int delay(int[] out, int[] in, int stride) {
        // Tries every delay below 200 input frames and returns the first one for which all the
        // input frames match the output.
        for (int delay = 0; delay < 200; delay++) {
            int i = 0;
            // i / 2 is the input frame and i % 2 its channel, so the input must be stereo; with
            // stride 2 and delay 10, sample i = 3 is compared with index 2 * 2 * 11 + 1 = 45, the
            // right channel of output frame 22. The walk stops before the last delay frames of
            // input, which have no place in the output.
            while (i < in.length - 2 * delay && out[2 * stride * (i / 2 + delay) + i % 2] == in[i]) {
                i++;
            }
            // Every compared sample matched.
            if (i == in.length - 2 * delay) {
                return delay;
            }
        }
        throw new AssertionError("the input frames are not in the output");
    }
}
