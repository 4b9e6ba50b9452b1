/*
 * Shared base for parsers that holds the ServiceFactory and the current options, which start as a
 * fresh DocumentParserOptions with every flag false.
 */
package it.torriro.jdigitalsign.crypt2.doc;

import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.io.IOException;

public abstract class DocumentParserBase implements DocumentParser {

	protected final ServiceFactory sf;
	protected DocumentParserOptions options = new DocumentParserOptions();

	public DocumentParserBase(ServiceFactory sf) {
		this.sf = sf;
	}

	@Override
	public DocumentParserOptions getOptions() {
		return options;
	}

	@Override
	public void setOptions(DocumentParserOptions options) {
		this.options = options;
	}

	/**
	 * Parses the whole array by delegating to the ranged overload with offset 0.
	 */
	@Override
	public DocumentInfo parseFromBuffer(byte[] buffer) throws LocalizedException, IOException {
		return parseFromBuffer(buffer, 0, buffer.length);
	}

}
