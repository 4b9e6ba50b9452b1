package it.torriro.jdigitalsign.crypt2.sign;

import it.torriro.jdigitalsign.crypt2.doc.DocumentHolder;

/**
 * Parameters of an encryption.
 */
public abstract class EncryptParams {

	private final DocumentHolder document;

	protected EncryptParams(DocumentHolder document) {
		this.document = document;
	}

	/**
	 * @return the document which gets encrypted
	 */
	public DocumentHolder getDocument() {
		return document;
	}

}
