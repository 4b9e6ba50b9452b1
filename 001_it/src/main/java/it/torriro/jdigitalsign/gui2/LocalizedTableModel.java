/*
 * Base table model whose subclasses supply column descriptors, each giving a localization key for
 * the header and a relative width weight. Helpers split a table's current width in proportion to
 * those weights and map selected view rows back to model rows.
 */
package it.torriro.jdigitalsign.gui2;

import it.torriro.jdigitalsign.utils.LocalizationRes;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public abstract class LocalizedTableModel extends AbstractTableModel
{
    public static class ColumnDescriptor
    {
        public final String name;
        /**
         * A relative weight, not pixels; only its share of the sum of all weights matters.
         */
        public final int width;

        public ColumnDescriptor(String name, int width) {
            this.name = name;
            this.width = width;
        }
    }

    protected abstract ColumnDescriptor[] getColumnDescriptors();

    @Override
    public int getColumnCount()
    {
        return getColumnDescriptors().length;
    }

    @Override
    public String getColumnName(int column)
    {
        return LocalizationRes.getString(getColumnDescriptors()[column].name);
    }

    public void setPreferredTableColumnWidths(JTable table)
    {
        ColumnDescriptor[] columns = getColumnDescriptors();

        // Uses the current size, so the table should already be laid out; before that the width is
        // 0 and every preferred width becomes 0.
        Dimension tableDim = table.getSize();

        int total = 0;
        for (ColumnDescriptor c : columns) {
            total += c.width;
        }

        TableColumnModel cm = table.getColumnModel();
        // Indexes the descriptor array by view column, so the table must not have more columns
        // than descriptors.
        for (int i = 0; i < cm.getColumnCount(); i++) {
            ColumnDescriptor c = columns[i];
            TableColumn column = cm.getColumn(i);
            // E.g. weights 1 and 3 on a 400-pixel table give 100 and 300; truncation to int may
            // leave a few pixels unassigned.
            column.setPreferredWidth((int) (tableDim.width * ((float)c.width / total)));
        }
    }

    public int[] getSelectedIndexes(JTable table)
    {
        int[] rows = table.getSelectedRows();
        RowSorter<? extends TableModel> rowSorter = table.getRowSorter();
        // Converts each selected view index to its model index, since sorting or filtering
        // reorders rows; the table must have a row sorter set.
        for (int i = 0; i < rows.length; i++)
        {
            rows[i] = rowSorter.convertRowIndexToModel(rows[i]);
        }
        return rows;
    }
}
