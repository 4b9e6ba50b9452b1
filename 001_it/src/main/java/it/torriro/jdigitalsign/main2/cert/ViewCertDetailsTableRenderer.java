/*
 * Cell renderer for the certificate details table that adds an icon to each cell, chosen by the
 * row element's type attribute. Icons are loaded from the classpath once per type and cached.
 */
package it.torriro.jdigitalsign.main2.cert;

import java.awt.Component;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.w3c.dom.Element;

public class ViewCertDetailsTableRenderer extends DefaultTableCellRenderer {
    /**
     * Cached per type, including null for types with no icon, so a missing resource is looked up
     * only once.
     */
    private final Map<String, Icon> tableIcons = new HashMap<String, Icon>();
    private final ViewCertDetailsTableModel model;

    public ViewCertDetailsTableRenderer(ViewCertDetailsTableModel model) {
        this.model = model;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // The superclass sets the text and colours first; only the icon is added here.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        Element element = model.getElementAt(row);
        String type = element.getAttribute("type");
        Icon icon = null;
        if (tableIcons.containsKey(type)) {
            icon = tableIcons.get(type);
        } else {
            // For type T the resource path is it/torriro/res/certicon/T.png.
            String iconUrlStr = "it/torriro/res/certicon/" + type + ".png";
            URL iconUrl = getClass().getClassLoader().getResource(iconUrlStr);
            if (iconUrl != null) {
                try {
                    icon = new ImageIcon(iconUrl);
                } catch (Exception e) {
                    // no icon for this type
                }
            }
            // Stored even when null, so containsKey skips the lookup next time.
            tableIcons.put(type, icon);
        }
        // Set on every column of the row, not just the first.
        setIcon(icon);
        return this;
    }
}
