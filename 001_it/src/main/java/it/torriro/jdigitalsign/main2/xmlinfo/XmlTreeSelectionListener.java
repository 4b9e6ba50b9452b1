/*
 * Shows details for the node selected in the result tree. On each new lead selection it runs the
 * item's DOM element through the XmlTreeDetailBuilder.xslt stylesheet. The output goes both into
 * the shared detailText buffer and into the editor pane. If the transform fails, the exception's
 * stack trace is shown in the same two places instead, so the buffer matches what the pane last
 * displayed.
 */
package it.torriro.jdigitalsign.main2.xmlinfo;

import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.XsltCache;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JEditorPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class XmlTreeSelectionListener implements TreeSelectionListener {

	private final ServiceFactory sf;
	private final JEditorPane detailBrowser;
	/**
	 * Buffer supplied by the caller; it is cleared and refilled each time a detail is shown, so
	 * the caller can read the current text.
	 */
	private final StringBuilder detailText;

	public XmlTreeSelectionListener(ServiceFactory sf, 
			JEditorPane detailBrowser, StringBuilder detailText) {
		this.sf = sf;
		this.detailBrowser = detailBrowser;
		this.detailText = detailText;
	}

	@Override
	public void valueChanged(TreeSelectionEvent event) {
		// When there is no new lead path, as on deselection, the pane keeps its previous content.
		if (event.getNewLeadSelectionPath() == null ||
				event.getNewLeadSelectionPath().getLastPathComponent() == 
				null) {
			return;
		}
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)
				event.getNewLeadSelectionPath().getLastPathComponent();
		TreeItem treeItem = (TreeItem) treeNode.getUserObject();
		StringWriter sw = new StringWriter();
		try {
			XsltCache processor;
			processor = (XsltCache) sf.getService(ServiceName.XsltCache);
			processor.transform(
					"XmlTreeDetailBuilder.xslt", 
					new DOMSource(treeItem.getNode()), 
					new StreamResult(sw));
			detailText.delete(0, detailText.length());
			detailText.append(sw.toString());
			detailBrowser.setText(sw.toString());
			// Scroll to the "top".
			detailBrowser.setCaretPosition(0);
		} catch (Exception e) {
			// A fresh writer drops any partial transform output, so only the stack trace is shown.
			sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			pw.flush();
			detailText.delete(0, detailText.length());
			detailText.append(sw.toString());
			detailBrowser.setText(sw.toString());
			// Scroll to the "top".
			detailBrowser.setCaretPosition(0);
		}
	}

}
