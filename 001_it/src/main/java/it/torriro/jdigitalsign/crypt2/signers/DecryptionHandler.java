/*
 * Contract for decrypting with a key chosen through a KeySelector after unlocking with a secret.
 * It exposes the chosen certificate, decryption, teardown and a certificate listing.
 */
package it.torriro.jdigitalsign.crypt2.signers;

import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.utils.LocalizedException;

import java.util.List;

public interface DecryptionHandler {
	public void selectForDecryption(String secret, KeySelector keySelector) throws LocalizedException;
	public void finishDecryption();
	public CertificateEx getCertificate();
	public byte[] decrypt(byte[] message) throws LocalizedException;
	public List<CertificateEx> listCertificates(boolean first) throws LocalizedException;
}
