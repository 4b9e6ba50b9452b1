/*
 * Base for document holders that can be told their document changed; the no-argument
 * processDocumentChanged forwards null as the data, so subclasses must accept a missing buffer.
 */
package it.torriro.jdigitalsign.crypt2.doc;

import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.io.IOException;

public abstract class ModifableDocumentHolder extends DocumentHolder {

	public ModifableDocumentHolder(ServiceFactory sf, DocumentInfo info) {
		super(sf, info);
	}

	public void processDocumentChanged() throws LocalizedException, IOException {
		processDocumentChanged(null);
	}

	public abstract void processDocumentChanged(byte[] data) throws LocalizedException, IOException;

}
