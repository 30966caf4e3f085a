/*
 * Abstract head of a pipeline; PipelineBuilder links the first processor to it.
 */
package com.ixtavik.audiorepairengine.pipeline;

public abstract class SourceUnit implements ProcessingUnit
{
}
