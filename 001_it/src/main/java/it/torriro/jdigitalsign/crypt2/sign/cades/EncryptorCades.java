package it.torriro.jdigitalsign.crypt2.sign.cades;

import it.torriro.jdigitalsign.crypt2.doc.CAdESDocumentHolder;
import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.crypt2.doc.detached.prop.PropertyType;
import it.torriro.jdigitalsign.crypt2.sign.Encryptor;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.io.IOException;

/**
 * Encrypts a CMS document for the recipients of its parameters; with no recipients the
 * document is no longer encrypted.
 */
public class EncryptorCades implements Encryptor {

	private final CAdESDocumentHolder doc;
	private final EncryptParamsCades params;

	public EncryptorCades(ServiceFactory sf, CAdESDocumentHolder doc) throws LocalizedException {
		this.doc = doc;
		this.params = new EncryptParamsCades(doc, ParsedRecipients.getInstance(sf, doc.getInfo(), null).clone());
	}

	@Override
	public EncryptParamsCades getParams() {
		return params;
	}

	@Override
	public void encrypt() throws LocalizedException {
		ParsedRecipients recipients = params.getParsedRecipients();
		boolean encrypted = !recipients.getParsedRecipients().isEmpty();
		DocumentInfo info = doc.getInfo();
		info.setProperty(PropertyType.PARSED_RECIPIENTS, recipients);
		info.setProperty(PropertyType.DETACHED_ENVELOPE, encrypted ? recipients.makeContentInfo() : null);
		doc.setEncrypted(encrypted);
		try {
			doc.processDocumentChanged();
		} catch (IOException e) {
			throw new LocalizedException("error.failedToEncrypt", e);
		}
	}

}
