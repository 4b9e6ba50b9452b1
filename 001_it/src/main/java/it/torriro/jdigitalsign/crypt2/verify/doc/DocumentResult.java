/*
 * Holds the DOM nodes for the verified document and its parsed certificates, as built by
 * VerifyUtils.verifyDocumentToXml.
 */
package it.torriro.jdigitalsign.crypt2.verify.doc;

import org.w3c.dom.Node;

public class DocumentResult {
	private final Node document;
	private final Node certificates;
	
	public DocumentResult(Node document, Node certificates) {
		this.document = document;
		this.certificates = certificates;
	}

	public Node getDocument() {
		return document;
	}

	public Node getCertificates() {
		return certificates;
	}
}
