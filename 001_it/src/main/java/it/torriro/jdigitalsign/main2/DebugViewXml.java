/*
 * Dialog that shows XML in a single editor pane, given either as text or as a DOM node to
 * serialize.
 */
package it.torriro.jdigitalsign.main2;

import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.awt.Window;
import java.io.StringWriter;

import javax.swing.JEditorPane;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

public class DebugViewXml extends BaseDialog {
	private static final Logger logger = LoggerFactory.getLogger(DebugViewXml.class);

	protected JEditorPane xmlEditor;

	/**
	 * Creates a new dialog showing the given xml text
	 */
	public DebugViewXml(Window owner, ServiceFactory sf, String xmlNode) {
		super(owner);
		// create(sf) persists all form properties and makes okButton the default button when the
		// form has one.
		create(sf);
		
		// The text is shown as given, without reformatting.
		xmlEditor.setText(xmlNode);
		
	}

	/**
	 * Creates a new dialog showing the given xml node, indented
	 */
	public DebugViewXml(Window owner, ServiceFactory sf, Node xmlNode) {
		super(owner);
		create(sf);
		
    	// An identity Transformer writes the node into a string as UTF-8 with indentation. Any
    	// failure is logged as a warning and the editor keeps whatever the form built.
    	try {
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			StringWriter w = new StringWriter();
			transformer.transform(new DOMSource(xmlNode), new StreamResult(w));
			xmlEditor.setText(w.toString());
		} catch (Exception e) {
    		logger.warn("failed to save xml", e);
    	}
	}

}
