/*
 * Handles drag and drop of audio files onto the track table. While a drag hovers, dragOver accepts
 * it as a copy, then takes that back when the listener is disabled, the data has no file list,
 * reading it fails, or a one-item list holds something other than a File. On Mac, dragOver does
 * nothing. On drop, each dropped File goes through loadFile, which reads its metadata with an
 * AudioPipeline holding six format adapters. A TrackItem is added only for 44100 Hz 16-bit audio,
 * and setEnabled gates both the drag check and the drop.
 */
package com.ixtavik.audiorepairengine.dnd;

import com.ixtavik.audiorepairengine.audio.AudioPipeline;
import com.ixtavik.audiorepairengine.audio.adapter.aiff.AIFF_Adapter;
import com.ixtavik.audiorepairengine.audio.adapter.flac.FLAC_Adapter;
import com.ixtavik.audiorepairengine.audio.adapter.ogg.OGG_Adapter;
import com.ixtavik.audiorepairengine.audio.adapter.pcm.PCM_Adapter;
import com.ixtavik.audiorepairengine.audio.adapter.voc.VOC_Adapter;
import com.ixtavik.audiorepairengine.audio.adapter.wave.WAVE_Adapter;
import com.ixtavik.audiorepairengine.audio.exception.AudioFormatException;
import com.ixtavik.audiorepairengine.audio.format.BitDepth;
import com.ixtavik.audiorepairengine.audio.reader.AudioInfo;
import com.ixtavik.audiorepairengine.gui.main.TrackItem;
import com.ixtavik.audiorepairengine.gui.main.TrackTableModel;
import com.ixtavik.audiorepairengine.system.activation.util.OsUtils;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileDropListener implements DropTargetListener
{
	private final TrackTableModel tableModel;
	/**
	 * Built once in the constructor and reused for every file this listener loads.
	 */
	private final AudioPipeline pipeline;
	/**
	 * Starts true and changes only through setEnabled; read by dragOver and drop.
	 */
	private boolean enabled = true;

	public FileDropListener(TrackTableModel tableModel) {
		super();
		this.tableModel = tableModel;
		this.pipeline = new AudioPipeline(
			new PCM_Adapter(),
			new WAVE_Adapter(),
			new FLAC_Adapter(),
			new AIFF_Adapter(),
			new OGG_Adapter(),
			new VOC_Adapter()
		);
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
		// Empty
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {
		// On Mac no accept or reject call is made here.
		if (!OsUtils.isMac()) {
			if (!enabled) {
				dtde.rejectDrag();
				return;
			}
			// The files are only read, so the drag is accepted as a copy.
			dtde.acceptDrag(DnDConstants.ACTION_COPY);
			Transferable transferable = dtde.getTransferable();
			if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				boolean validFile = true;
				try {
					final List transferData = (List) transferable.getTransferData(DataFlavor.javaFileListFlavor);
					if (transferData instanceof List) {
						if (transferData.size() == 1) {
							for (Object entry : transferData) {
								if (!(entry instanceof File)) {
									validFile = false;
									break;
								}
							}
						} else {
							// Lists with zero or several entries return here, so the drag stays
							// accepted as a copy.
							return;
						}
					} else {
						validFile = false;
					}
				} catch (UnsupportedFlavorException | IOException ex) {
					validFile = false;
				}
				// A one-element list holding a File keeps the accept made above.
				if (validFile) {
					return;
				}
			}
			// Reached when the file list flavor is missing, the transfer can't be read, or the
			// single entry isn't a File; this overrides the earlier accept.
			dtde.rejectDrag();
		}
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
		// Empty
	}

	@Override
	public void dragExit(DropTargetEvent dte) {
		// Empty
	}

	@Override
	public void drop(DropTargetDropEvent dtde) {
		// The drop is accepted as a copy before any check, so a disabled listener or other data
		// ends the drop with nothing loaded.
		dtde.acceptDrop(DnDConstants.ACTION_COPY);
		Transferable transferable = dtde.getTransferable();
		// Entries that aren't File objects are skipped, each File is loaded in list order, and
		// transfer read failures are ignored.
		if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor) && enabled) {
			try {
				final List transferData = (List) transferable.getTransferData(DataFlavor.javaFileListFlavor);
				if (transferData instanceof List && transferData.size() > 0) {
					for (Object entry : transferData) {
						if (entry instanceof File) {
							loadFile((File) entry);
						}
					}
				}
			} catch (UnsupportedFlavorException | IOException ex) {
				// Ignore
			}
		}
		// Reported as successful even when nothing was loaded.
		dtde.dropComplete(true);
	}

	public void loadFile(File file) {
		try {
			// The shared pipeline is loaded with this file before its metadata is read.
			this.pipeline.load(file.getAbsolutePath());
			AudioInfo formatDescriptor = this.pipeline.readMetaData();
			// Missing metadata or any other rate or depth drops the file silently; for example, a
			// 48000 Hz 16-bit file returns here.
			if (formatDescriptor == null || formatDescriptor.sampleRate() != 44100
					|| formatDescriptor.bitDepth() != BitDepth.BIT_16) {
				return;
			}
			tableModel.addItem(new TrackItem(file));
		} catch (AudioFormatException ex) {
			// The failure is logged, the file is skipped, and the table is left unchanged.
			Logger.getLogger(FileDropListener.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * False makes dragOver reject drags (except on Mac) and makes drop load nothing.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
