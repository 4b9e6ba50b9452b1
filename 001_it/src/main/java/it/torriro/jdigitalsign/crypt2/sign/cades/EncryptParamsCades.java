package it.torriro.jdigitalsign.crypt2.sign.cades;

import it.torriro.jdigitalsign.crypt2.doc.CAdESDocumentHolder;
import it.torriro.jdigitalsign.crypt2.sign.EncryptParams;

/**
 * Parameters of a CMS encryption: the recipients, a copy edited apart from the document's own.
 */
public class EncryptParamsCades extends EncryptParams {

	private final ParsedRecipients parsedRecipients;

	public EncryptParamsCades(CAdESDocumentHolder document, ParsedRecipients parsedRecipients) {
		super(document);
		this.parsedRecipients = parsedRecipients;
	}

	public ParsedRecipients getParsedRecipients() {
		return parsedRecipients;
	}

}
