/*
 * Collects candidate key/certificate pairs and can filter them by a set of allowed key usages that
 * is fixed at construction. getKeyCertificates returns the internal list itself, not a copy.
 */
package it.torriro.jdigitalsign.crypt2.signers;

import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.utils.KeyUsage;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class KeyCertificates {
	private final KeyUsage[] allowedKeyUsages;
	private final List<KeyCertificate> keyCertificates = new ArrayList<KeyCertificate>();
	
	public KeyCertificates(KeyUsage... allowedKeyUsages) {
		this.allowedKeyUsages = allowedKeyUsages;
	}
	
	public boolean isCertificateAllowed(X509Certificate certificate) {
		return KeyCertificates.isCertificateAllowed(certificate, allowedKeyUsages);
	}
	
	public static boolean isCertificateAllowed(X509Certificate certificate, KeyUsage[] allowedKeyUsages) {
		// A null or empty allowed set accepts every certificate, and so does a certificate without
		// a key-usage extension. Otherwise one matching bit is enough: allowed {nonRepudiation}
		// against a certificate with only digitalSignature set gives false.
		if (allowedKeyUsages == null || allowedKeyUsages.length == 0)
			return true;
		boolean[] ku = certificate.getKeyUsage();
		// suppongo che se non specificato tutti gli usi sono consentiti
		if (ku == null)
			return true;
		for (KeyUsage check : allowedKeyUsages) {
			if (ku[check.getBit()])
				return true;
		}
		return false;
	}
	
	public void addCertificateIf(CertificateEx certificate, KeyData data) {
		if (isCertificateAllowed(certificate))
			addCertificate(certificate, data);
	}
	
	/**
	 * Adds the pair without the key-usage check.
	 */
	public void addCertificate(CertificateEx certificate, KeyData data) {
		keyCertificates.add(new KeyCertificate(certificate, data));
	}
	
	public List<KeyCertificate> getKeyCertificates() {
		return keyCertificates;
	}
}
