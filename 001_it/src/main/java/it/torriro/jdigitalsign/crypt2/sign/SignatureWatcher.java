package it.torriro.jdigitalsign.crypt2.sign;

import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.utils.LocalizedException;

/**
 * Called before a signature is made with the selected certificate; it can refuse it by throwing.
 */
public interface SignatureWatcher {

	public void onBeforeSignature(CertificateEx certificate) throws LocalizedException;

}
