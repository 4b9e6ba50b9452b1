/*
 * Mutable holder for the document to timestamp and the timestamp server account.
 */
package it.torriro.jdigitalsign.crypt2.timestamp;

import it.torriro.jdigitalsign.crypt2.doc.DocumentHolder;
import it.torriro.jdigitalsign.schema.timestamp.Server;

public class TimestampParams
{
	private DocumentHolder document;
	/**
	 * Starts null and must be set before a timestamper runs, since its proto and hash options are
	 * read and it is passed to the protocol init.
	 */
	private Server timestampAccount;

	public TimestampParams(DocumentHolder document) {
		this.document = document;
	}

	public DocumentHolder getDocument() {
		return document;
	}

	public void setDocument(DocumentHolder document) {
		this.document = document;
	}

	public Server getTimestampAccount() {
		return timestampAccount;
	}

	public void setTimestampAccount(Server timestampAccount) {
		this.timestampAccount = timestampAccount;
	}
}
