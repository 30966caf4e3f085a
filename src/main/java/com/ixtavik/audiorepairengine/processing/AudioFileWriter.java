package com.ixtavik.audiorepairengine.processing;

import com.ixtavik.audiorepairengine.audio.buffer.AudioBuffer;
import com.ixtavik.audiorepairengine.audio.buffer.EndSampleBlock;
import com.ixtavik.audiorepairengine.audio.format.FileFormat;
import com.ixtavik.audiorepairengine.audio.reader.AudioInfo;
import com.ixtavik.audiorepairengine.header.HeaderFactory;
import com.ixtavik.audiorepairengine.header.writer.AiffWriter;
import com.ixtavik.audiorepairengine.header.writer.HeaderWriter;
import com.ixtavik.audiorepairengine.header.writer.WavWriter;
import com.ixtavik.audiorepairengine.pipeline.BaseUnit;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.FileAlreadyExistsException;

/**
 * Output unit that writes the stream to a WAV or AIFF file: each block read from the source is
 * written and passed on. The file is opened at the first block, with a header made from the
 * metadata, and the header is written again with the real data size when the stream is closed.
 */
public class AudioFileWriter extends BaseUnit {

    private final int blockSize = 1024;

    private final File target;

    private final FileFormat format;

    private final boolean overrideFile;

    private HeaderWriter headerWriter;

    private AudioInfo metaData;

    /**
     * The open file; null before the first block and after closing.
     */
    private RandomAccessFile file;

    /**
     * Bytes of sample data written so far.
     */
    private long dataSize;

    /**
     * @param path the file to write
     * @param format WAV or AIFF
     * @param overrideFile whether an existing file at path may be replaced
     */
    public AudioFileWriter(String path, FileFormat format, boolean overrideFile) {
        this.target = new File(path);
        this.format = format;
        this.overrideFile = overrideFile;
    }

    /**
     * Reads a block from the source and writes it. The first call opens the file and throws an
     * UncheckedIOException when it exists and may not be replaced, or cannot be written.
     *
     * @return the block read, an EndSampleBlock at the end of the stream
     */
    @Override
    public AudioBuffer getSampleBlock() {
        try {
            if (file == null) {
                open();
            }
            AudioBuffer block = fetchSamples(blockSize);
            if (!(block instanceof EndSampleBlock)) {
                write(block);
            }
            return block;
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    private void open() throws IOException {
        if (target.exists() && !overrideFile) {
            throw new FileAlreadyExistsException(target.getPath());
        }
        metaData = getSourceMetaData();
        headerWriter = format == FileFormat.AIFF ? new AiffWriter() : new WavWriter();
        file = new RandomAccessFile(target, "rw");
        file.setLength(0);
        ByteBuffer header = HeaderFactory.createHeader(metaData, headerWriter);
        // Only the bytes the header writer put, up to its position.
        file.write(header.array(), 0, header.position());
    }

    /**
     * Writes the frames of the block: the left channel only for a mono stream, else left and
     * right. Each value is scaled by 2^(bits - 1), rounded and clipped to the bit depth's range.
     */
    private void write(AudioBuffer block) throws IOException {
        int channels = metaData.channels();
        long scale = 1L << (metaData.bitDepth().bits() - 1);
        ByteBuffer buffer = ByteBuffer.allocate(block.getFrameCount() * channels * metaData.bitDepth().bytes());
        for (int i = 0; i < block.getFrameCount(); i++) {
            for (int c = 0; c < channels; c++) {
                double value = c == 0 ? block.getLeftChannel()[i] : block.getRightChannel()[i];
                long sample = Math.max(-scale, Math.min(scale - 1, Math.round(value * scale)));
                headerWriter.writeSample(metaData, buffer, sample);
            }
        }
        file.write(buffer.array());
        dataSize += buffer.capacity();
    }

    /**
     * Writes the header again with the size of the data written and closes the file; does
     * nothing when no file is open.
     */
    public void closeStream() {
        if (file != null) {
            try {
                AudioInfo written = new AudioInfo(metaData.sampleRate(), metaData.channels(),
                        metaData.bitDepth(), dataSize);
                file.seek(0);
                ByteBuffer header = HeaderFactory.createHeader(written, headerWriter);
                file.write(header.array(), 0, header.position());
                file.close();
                file = null;
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
    }

    /**
     * Closes and deletes the file, if this writer opened one; an existing file it did not open is
     * kept.
     */
    public void closeAndDelete() {
        if (file != null) {
            try {
                file.close();
                file = null;
                target.delete();
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
    }
}
