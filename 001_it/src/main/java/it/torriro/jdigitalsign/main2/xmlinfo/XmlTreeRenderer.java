/*
 * Chooses a tree node icon from the item's id and result. Icons are loaded from the class path
 * once per key and then cached in this renderer.
 */
package it.torriro.jdigitalsign.main2.xmlinfo;

import java.awt.Component;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class XmlTreeRenderer extends DefaultTreeCellRenderer {

	private final Map<String, Icon> treeIcons = new HashMap<String, Icon>();
	
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
				row, hasFocus);
		TreeItem item = (TreeItem)((DefaultMutableTreeNode)value)
				.getUserObject();
		if (item == null) { 
			return this;
		}
		Icon icon = null;
		String id = null;
		// An empty id is treated as absent.
		if (item.getId() != null && !"".equals(item.getId())) {
			id = item.getId();
		}
		// The result adds a suffix; e.g. id signers with result error looks up
		// it/torriro/res/treeicon/signers-error.png.
		if ("error".equals(item.getResult())) {
			id += "-error";
		} else if ("warning".equals(item.getResult())) {
			id += "-warning";
		}
		if (id != null) {
			if (treeIcons.containsKey(id)) {
				icon = treeIcons.get(id);
			} else {
				String iconUrlStr = "it/torriro/res/treeicon/"+id+".png";
				URL iconUrl = getClass().getClassLoader()
						.getResource(iconUrlStr);
				if (iconUrl != null) {
					try {
						icon = new ImageIcon(iconUrl);
					} catch (Exception ignore) {
					}
				}
				// A missing or unloadable icon is cached as null, so each key is searched on the
				// class path only once and its node is drawn with no icon.
				treeIcons.put(id, icon);
			}
		}
		setIcon(icon);
		return this;
	}

}
