/*
 * Anything that can report the AudioInfo describing its audio.
 */
package com.ixtavik.audiorepairengine.pipeline;

import com.ixtavik.audiorepairengine.audio.reader.AudioInfo;

public interface MetaDataSource
{
	AudioInfo getMetaData();
}
