/*
 * Common signer contract: prepare with the chosen algorithms, report the signer certificate, and
 * release resources on finish.
 */
package it.torriro.jdigitalsign.crypt2.signers;

import it.torriro.jdigitalsign.crypt2.sign.AlgorithmsHolder;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.utils.LocalizedException;

public interface SignatureHandler {
	public void select(AlgorithmsHolder alg) throws LocalizedException;
	public void finish();
	public CertificateEx getCertificate();
}
