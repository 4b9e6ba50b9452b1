/*
 * Panel that shows a verification result as a tree next to an HTML detail pane. create prepares
 * the tiled background, builds the form and gives the tree single selection, a selection listener
 * and a renderer. updateReportTree swaps in a model built from a DocumentResult and keeps the DOM
 * tree for getBuiltTree. It then clears the detail pane, selects the content node and expands the
 * flagged nodes.
 */
package it.torriro.jdigitalsign.main2;

import it.torriro.jdigitalsign.crypt2.verify.doc.DocumentResult;
import it.torriro.jdigitalsign.gui2.BackgroundPanel;
import it.torriro.jdigitalsign.gui2.GuiUtils;
import it.torriro.jdigitalsign.main2.xmlinfo.TreeItem;
import it.torriro.jdigitalsign.main2.xmlinfo.XmlTreeBuilder;
import it.torriro.jdigitalsign.main2.xmlinfo.XmlTreeRenderer;
import it.torriro.jdigitalsign.main2.xmlinfo.XmlTreeSelectionListener;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.awt.Image;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Node;

public class DocumentInfoPanel extends BasePanel {
	private final DocumentInfoPanelListener listener;

	protected BackgroundPanel background;
	protected JTree reportTree;
	protected JEditorPane detailBrowser;

	/**
	 * Given to the selection listener in create; getDetailText returns its current contents.
	 */
	private final StringBuilder detailText = new StringBuilder();
	private Node builtTree;

	public DocumentInfoPanel(DocumentInfoPanelListener listener) {
		this.listener = listener;
	}

	@Override
	public void create(ServiceFactory sf, BaseOwner parent) {
		
		// Runs before super.create so the background panel already exists when the form is built.
		createBackground();

		super.create(sf, parent);

		// Initialize the Report Tree
		reportTree.setModel(new DefaultTreeModel(null));
		TreeSelectionModel reportSelection = reportTree.getSelectionModel();
		reportSelection.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		reportSelection.addTreeSelectionListener(new XmlTreeSelectionListener(sf, detailBrowser, detailText));
		
		// Initialize the Report Tree Renderer
		reportTree.setCellRenderer(new XmlTreeRenderer());
		// Keeps rows at least 18 pixels tall, or taller if the look and feel already asks for
		// more.
		reportTree.setRowHeight(Math.max(reportTree.getRowHeight(), 18));
	}

	@Override
	public void validateData() throws ValidateException, LocalizedException {
		// nothing to do
	}

	@Override
	public void save() {
		// nothing to do
	}

	private void createBackground() {
		URL bgUrl = getClass().getClassLoader().getResource("it/torriro/res/sand.png");
		Image bg = null;
		if (bgUrl != null) {
			ImageIcon icon = new ImageIcon(bgUrl);
			bg = icon.getImage();
		}
		background = new BackgroundPanel(bg, BackgroundPanel.TILED);
		background.setBorder(BorderFactory.createEmptyBorder());
	}
	
	public void updateReportTree(DocumentResult verifyResult) throws LocalizedException {
		XmlTreeBuilder builder = new XmlTreeBuilder(sf, verifyResult);
		reportTree.setModel(builder.build());

		builtTree = builder.getBuiltTree();

		detailBrowser.setText("<html xmlns='http://www.w3.org/1999/xhtml'><head></head><body></body></html>");

		// getRowCount is read again on every pass, so rows revealed by expanding row i are visited
		// later in the same loop. If several items have the id content, the last one stays
		// selected.
		for (int i=0; i<reportTree.getRowCount(); i++) {
			TreePath path = reportTree.getPathForRow(i);
			TreeItem item = getItemFromPath(path);
			if ("content".equals(item.getId())) {
				reportTree.setSelectionPath(path);
			}
			if (item.isExpanded()) {
				reportTree.expandPath(path);
			}
		}

		// The split pane is shown only when a result was given.
		GuiUtils.showControls(buildResult, verifyResult != null, "splitPane");
	}

	protected void onReportTreeSelected() {
		if (listener != null) {
			listener.onReportTreeSelected();
		}
	}

	/**
	 * Every node in the model must be a DefaultMutableTreeNode that carries a TreeItem, or the
	 * casts throw.
	 */
	private TreeItem getItemFromPath(TreePath path) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
		return (TreeItem)node.getUserObject();
	}

	/**
	 * Returns null when nothing is selected.
	 */
	public TreeItem getSelectedItem() {
		TreePath selection = reportTree.getSelectionPath();
		if (selection == null) {
			return null;
		}
		return getItemFromPath(selection);
	}

	public Node getBuiltTree() {
		return builtTree;
	}

	public String getDetailText() {
		return detailText.toString();
	}

	public JTree getReportTree() {
		return reportTree;
	}

	public JEditorPane getDetailBrowser() {
		return detailBrowser;
	}

}
