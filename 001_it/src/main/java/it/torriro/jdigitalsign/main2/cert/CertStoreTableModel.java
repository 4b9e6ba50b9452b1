/*
 * Table model over a certificate store's ParsedCertificate list, one row per certificate and one
 * column per entry in COLUMNS. Each cell is the ParsedProperty whose id is the column's name. The
 * list is shared with CertStoreManagerPanel, which edits it directly and fires the row events
 * itself.
 */
package it.torriro.jdigitalsign.main2.cert;

import it.torriro.jdigitalsign.gui2.LocalizedTableModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableRowSorter;

public class CertStoreTableModel extends LocalizedTableModel {
    /**
     * Each name doubles as the property id looked up in ParsedCertificate, so a certificate
     * without that property yields a null cell.
     */
    private static final ColumnDescriptor[] COLUMNS = {new ColumnDescriptor("cert.subject.parsed", 30),
            new ColumnDescriptor("cert.type", 10), new ColumnDescriptor("cert.trustLevel", 10),
            new ColumnDescriptor("cert.issuer.parsed", 30), new ColumnDescriptor("cert.validFrom", 10),
            new ColumnDescriptor("cert.validTo", 10)};

    private List<ParsedCertificate> parsedCertificates;

    @Override
    protected ColumnDescriptor[] getColumnDescriptors() {
        return COLUMNS;
    }

    /**
     * Keeps the list itself, not a copy, and refreshes the whole table.
     */
    public void init(List<ParsedCertificate> parsedCertificates) {
        this.parsedCertificates = parsedCertificates;
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return parsedCertificates == null ? 0 : parsedCertificates.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (parsedCertificates == null) {
            return null;
        }
        // columnIndex is used directly against COLUMNS, so it is a model column index.
        ColumnDescriptor column = COLUMNS[columnIndex];
        return parsedCertificates.get(rowIndex).getProperty(column.name);
    }

    /**
     * Starts sorted ascending on column 0, the subject. Every column reports ParsedProperty, which
     * is Comparable, so the sorter orders cells by their raw value rather than their displayed
     * message.
     */
    public TableRowSorter<CertStoreTableModel> createRowSorter() {
        TableRowSorter<CertStoreTableModel> sorter = new TableRowSorter<CertStoreTableModel>(this);
        List<RowSorter.SortKey> keys = new ArrayList<RowSorter.SortKey>(1);
        keys.add(new RowSorter.SortKey(0, SortOrder.ASCENDING));
        sorter.setSortKeys(keys);
        return sorter;
    }

    /**
     * Indexes from getSelectedIndexes go straight into the list, so they are treated as model row
     * indexes.
     */
    public ParsedCertificate[] getSelectedCertificates(JTable table) {
        int[] indexes = getSelectedIndexes(table);
        ParsedCertificate[] selectedCerts = new ParsedCertificate[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            selectedCerts[i] = parsedCertificates.get(indexes[i]);
        }
        return selectedCerts;
    }

    /**
     * Returns the live list; a caller that changes it must fire the matching table events, as the
     * panel does.
     */
    public List<ParsedCertificate> getParsedCertificates() {
        return parsedCertificates;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Declaring ParsedProperty for every column makes TableRowSorter compare cells with its
        // compareTo.
        return ParsedCertificate.ParsedProperty.class;
    }
}
