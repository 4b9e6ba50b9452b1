/*
 * Two-column table model over a DOM NodeList, one row per node, showing its name and value
 * attributes.
 */
package it.torriro.jdigitalsign.main2.cert;

import javax.swing.table.AbstractTableModel;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ViewCertDetailsTableModel extends AbstractTableModel {
    private NodeList details;

    public void init(NodeList details) {
        this.details = details;
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return details == null ? 0 : details.getLength();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (details == null) {
            return null;
        }
        // Each item is cast to Element, so the list may hold only elements.
        Element node = (Element) details.item(rowIndex);
        if (columnIndex == 0) {
            return node.getAttribute("name");
        }
        if (columnIndex == 1) {
            return node.getAttribute("value");
        }
        return null;
    }


    /**
     * Lets the renderer read other attributes of a row, such as type; init must have run first.
     */
    public Element getElementAt(int row) {
        return (Element) details.item(row);
    }
}
