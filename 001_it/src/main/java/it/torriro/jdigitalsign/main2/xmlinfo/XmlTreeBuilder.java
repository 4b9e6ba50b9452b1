/*
 * Turns a signature verification result into a Swing tree model. The verification document goes
 * through the DocTreeBuilder.xslt stylesheet, with the result's certificates passed as a
 * parameter. The resulting DOM is then walked recursively into DefaultMutableTreeNodes, each
 * holding a TreeItem. The transformed document is kept so that getBuiltTree can return it after
 * build; it stays null before build or when there is no verification result.
 */
package it.torriro.jdigitalsign.main2.xmlinfo;

import it.torriro.jdigitalsign.crypt2.verify.doc.DocumentResult;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.XsltCache;
import it.torriro.jdigitalsign.utils.service.itf.XsltParam;

import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlTreeBuilder {

	private final ServiceFactory sf;
	private final DocumentResult verifyResult;
	private Node builtTree;

	public XmlTreeBuilder(ServiceFactory sf, DocumentResult verifyResult) {
		this.sf = sf;
		this.verifyResult = verifyResult;
	}
	
	public TreeModel build() throws LocalizedException {
		try {
			// Localized errors pass through unchanged; any other throwable is wrapped through
			// UnexpectedException.makeUnexpectedException.
			return _build();
		} catch (LocalizedException e) {
			throw e;
		} catch (Throwable t) {
			throw UnexpectedException.makeUnexpectedException(t);
		}
	}
	
	private TreeModel _build() throws Exception {
		MutableTreeNode root;
		if (verifyResult != null) {
			XsltCache processor;
			processor = (XsltCache) sf.getService(ServiceName.XsltCache);
			Document treeInfo;
			treeInfo = (Document) processor.transform(
					"DocTreeBuilder.xslt",
					verifyResult.getDocument(),
					new XsltParam("certificates", verifyResult.getCertificates()));
			builtTree = treeInfo; 
			root = fillTreeInfo(treeInfo.getDocumentElement());
		} else {
			// With no verification result the model has a single root with no user object, and
			// builtTree stays null.
			root = new DefaultMutableTreeNode();
		}
		return new DefaultTreeModel(root);
	}

	private DefaultMutableTreeNode fillTreeInfo(Element treeInfo) {
		List<DefaultMutableTreeNode> nodes;
		nodes = new LinkedList<DefaultMutableTreeNode>();
		// Only element children named item in the TNS namespace become nodes, and text, comments
		// and other elements are skipped. Children are built first, depth first, in document
		// order.
		for (Node child = treeInfo.getFirstChild(); child != null; 
				child=child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE &&
					"item".equals(child.getLocalName()) &&
					TreeItem.TNS.equals(child.getNamespaceURI())) {
				nodes.add(fillTreeInfo((Element) child));
			}
		}
		TreeItem item = new TreeItem(treeInfo);
		DefaultMutableTreeNode node;
		// Children are allowed only when at least one item child exists, so items with no item
		// children display as leaves.
		node = new DefaultMutableTreeNode(item, nodes.size() != 0);
		for (DefaultMutableTreeNode child: nodes) {
			((TreeItem)child.getUserObject()).setParent(item);
			node.insert(child, node.getChildCount());
		}
		return node;
	}
	
	public Node getBuiltTree() {
		return builtTree;
	}

}
