/*
 * Smartcard-type certificate store filled once, at construction, with every certificate the
 * decryption handler lists. The first flag is passed through unchanged, and listing failures
 * propagate out of the constructor.
 */
package it.torriro.jdigitalsign.crypt2.signers;

import it.torriro.jdigitalsign.crypt2.store.CertStoreType;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.store.ObjectTypes;
import it.torriro.jdigitalsign.crypt2.store.impl.CertStore;
import it.torriro.jdigitalsign.utils.LocalizedException;

import java.util.List;

public class SmartcardCertStore extends CertStore {
	public SmartcardCertStore(DecryptionHandler decryptionHandler, boolean first) throws LocalizedException {
		super(CertStoreType.TYPE_SMARTCARD);
		List<CertificateEx> certificates = decryptionHandler.listCertificates(first);
		for (CertificateEx cert : certificates) {
			add(ObjectTypes.cert, cert);
		}
	}
}
