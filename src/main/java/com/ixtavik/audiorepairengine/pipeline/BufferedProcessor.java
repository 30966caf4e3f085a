/*
 * Decouples a processor from its consumer with a producer thread and a bounded queue. The thread
 * starts on the first readSamples call, repeatedly calls getSampleBlock on the wrapped processor,
 * and queues each block; it stops after queuing an EndSampleBlock. readSamples takes blocks off
 * the queue and copies frames into arrays of the requested length, keeping a partly used block and
 * its offset between calls. put and take block while the queue is full or empty.
 */
package com.ixtavik.audiorepairengine.pipeline;

import com.ixtavik.audiorepairengine.audio.buffer.AudioBuffer;
import com.ixtavik.audiorepairengine.audio.buffer.EndSampleBlock;
import com.ixtavik.audiorepairengine.audio.reader.AudioInfo;
import com.ixtavik.audiorepairengine.annotation.ParallelLimit;

import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BufferedProcessor extends BaseProcessor implements ProcessingUnit, Runnable
{
	private final BaseProcessor processor;
	private final ArrayBlockingQueue<AudioBuffer> queue;
	private final Thread thread;
	private AudioBuffer current;
	private int offset;
	private boolean started = false;

	public BufferedProcessor(BaseProcessor processorUnit) {
		super(processorUnit);
		ParallelLimit bufferSize = processorUnit.getClass().getAnnotation(ParallelLimit.class);
		// Capacity is the poolSize of a ParallelLimit annotation on the wrapped processor's class,
		// or 10 without one.
		queue = new ArrayBlockingQueue<>(bufferSize == null ? 10 : bufferSize.poolSize());
		this.processor = processorUnit;
		current = null;
		this.thread = new Thread(this);
	}

	@Override
	public synchronized AudioBuffer readSamples(int samples) {
		// Because the method is synchronized, the thread is started exactly once.
		if (!started) {
			started = true;
			thread.start();
		}

		// Once the end marker has been taken, every later call returns that same marker.
		if (current instanceof EndSampleBlock) {
			return current;
		}

		int sample = 0;
		double[] left = new double[samples];
		double[] right = new double[samples];
		while (sample < samples) {
			if (current == null) {
				try {
					offset = 0;
					current = queue.take();
					// An end marker stops filling early, so the returned buffer can be shorter
					// than requested.
					if (current instanceof EndSampleBlock) {
						break;
					}
				} catch (InterruptedException ex) {
					Logger.getLogger(BufferedProcessor.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
			// Copies the smaller of what is still wanted and what is left in the block. For
			// example, asking for 100 frames from 60-frame blocks copies 60, then 40 from the next
			// block, leaving offset 40 so the next call starts with that block's last 20.
			int copy = Math.min(samples - sample, current.getFrameCount() - offset);
			System.arraycopy(current.getLeftChannel(), offset, left, sample, copy);
			System.arraycopy(current.getRightChannel(), offset, right, sample, copy);
			sample += copy;
			offset += copy;
			if (current.getFrameCount() <= offset) {
				current = null;
			}
		}
		// Trimmed to the frames actually copied.
		return new AudioBuffer(
			Arrays.copyOfRange(left, 0, sample),
			Arrays.copyOfRange(right, 0, sample)
		);
	}

	@Override
	public AudioBuffer getSampleBlock() {
		return this.processor.getSampleBlock();
	}

	@Override
	public AudioInfo getMetaData() {
		return this.processor.getMetaData();
	}

	@Override
	public void run() {
		AudioBuffer sampleModel;
		do {
			sampleModel = getSampleBlock();
			try {
				queue.put(sampleModel);
			} catch (InterruptedException ex) {
				Logger.getLogger(BufferedProcessor.class.getName()).log(Level.SEVERE, null, ex);
			}
		} while (!(sampleModel instanceof EndSampleBlock));
	}
}
