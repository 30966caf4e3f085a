/*
 * One progress bar serves every cell. It is set to each cell's value and then returned for
 * painting.
 */
package com.ixtavik.audiorepairengine.gui.main;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Draws the progress column, 0 to 100 percent, as a bar.
 */
public class ProgressCellRenderer extends JProgressBar implements TableCellRenderer {

    private static final long serialVersionUID = 1L;

    public ProgressCellRenderer() {
        super(0, 100);
        setStringPainted(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // The value must be a non-null Integer. The bar's range model clamps anything outside 0 to
        // 100.
        setValue((Integer) value);
        return this;
    }
}
