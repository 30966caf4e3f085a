package com.ixtavik.audiorepairengine.gui.main;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * The track table: one row per loaded file with its name, its state and the progress of its
 * current phase. A change of an item is fired as an update of its row.
 */
public class TrackTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private final List<TrackItem> items = new CopyOnWriteArrayList<>();

    @Override
    public int getRowCount() {
        return items.size();
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public Object getValueAt(int row, int column) {
        TrackItem item = items.get(row);
        switch (column) {
            case 0:
                return item.getFile().getName();
            case 1:
                return item.getState();
            default:
                // The write phase is shown from its start on, the scan before it.
                if (item.getState() == TrackState.POSTPROCESSING || item.getState() == TrackState.FINISHED) {
                    return item.getPostProgress();
                }
                return item.getPreProgress();
        }
    }

    public TrackItem getItem(int row) {
        return items.get(row);
    }

    public void addItem(TrackItem item) {
        items.add(item);
        item.setTableModel(this);
        fireTableRowsInserted(items.size() - 1, items.size() - 1);
    }

    /**
     * @param row the row to remove; -1, the row of a click below the last one, removes nothing
     */
    public void removeItem(int row) {
        if (row >= 0 && row < items.size()) {
            items.remove(row).setTableModel(null);
            fireTableRowsDeleted(row, row);
        }
    }

    public void clearItems() {
        for (TrackItem item : items) {
            item.setTableModel(null);
        }
        items.clear();
        fireTableDataChanged();
    }

    void itemChanged(TrackItem item) {
        int row = items.indexOf(item);
        if (row >= 0) {
            fireTableRowsUpdated(row, row);
        }
    }
}
