/*
 * Adds to the signature watcher contract a certificate issuer check that can fail with a
 * LocalizedException.
 */
package it.torriro.jdigitalsign.utils.service;

import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.itf.SignatureWatcherService;

public interface SignatureWatcherServiceGui extends SignatureWatcherService {

	void checkSignatureIssuer(CertificateEx certificate) throws LocalizedException;
}
