/*
 * Collects a source, an ordered list of processors and an output, then links them so data flows
 * from the source through each processor to the output. build wraps every processor that feeds
 * another stage in a BufferedProcessor, so each of those stages produces blocks on its own thread.
 */
package com.ixtavik.audiorepairengine.pipeline;

import java.util.LinkedList;

public class PipelineBuilder
{
	private static final Object lock = new Object();
	private SourceUnit source;
	private BaseUnit output = null;
	private final LinkedList<BaseProcessor> processors;

	public PipelineBuilder() {
		this.source = null;
		this.processors = new LinkedList<>();
	}

	public void setSource(SourceUnit sourceUnit) {
		this.source = sourceUnit;
	}

	public void setOutput(BaseUnit outputUnit) {
		this.output = outputUnit;
	}

	public void addProcessor(BaseProcessor processorUnit) {
		if (processorUnit != null) {
			this.processors.add(processorUnit);
		}
	}

	public boolean isReady() {
		return this.output != null && this.source != null;
	}

	public OutputUnit build() {
		if (isReady()) {
			// Links run backwards: with P0, P1 and P2, the output reads Buffered(P2), P2 reads
			// Buffered(P1), P1 reads Buffered(P0), and P0 reads the source. An empty list throws
			// at getLast.
			int last = this.processors.size() - 1;
			this.output.setSource(new BufferedProcessor(this.processors.getLast()));
			for (int i = last, j = last - 1; i > 0; i--, j--) {
				this.processors.get(i).setSource(new BufferedProcessor(this.processors.get(j)));
			}
			this.processors.getFirst().setSource(this.source);

			return new OutputUnit(this.output);
		}

		// Returned when the source or the output is missing.
		return null;
	}
}
