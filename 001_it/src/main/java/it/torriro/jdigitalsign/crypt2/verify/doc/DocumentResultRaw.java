/*
 * Pairs the JAXB Document result of a verification with the Certificates gathered by the
 * certificate parser, as returned by VerifyUtils.verifyDocument.
 */
package it.torriro.jdigitalsign.crypt2.verify.doc;

import it.torriro.jdigitalsign.schema.verify.Certificates;
import it.torriro.jdigitalsign.schema.verify.Document;

public class DocumentResultRaw {
	private final Document document;
	private final Certificates certificates;
	
	public DocumentResultRaw(Document document, Certificates certificates) {
		this.document = document;
		this.certificates = certificates;
	}

	public Document getDocument() {
		return document;
	}

	public Certificates getCertificates() {
		return certificates;
	}
}
