/*
 * Pairs a certificate with optional key data, which may be null and can be replaced later. getData
 * casts unchecked to whatever type the caller assigns it to, so a mismatch fails at the caller's
 * assignment.
 */
package it.torriro.jdigitalsign.crypt2.signers;

import it.torriro.jdigitalsign.crypt2.store.CertificateEx;

public class KeyCertificate {
	private final CertificateEx certificate;
	private KeyData data;
	
	public KeyCertificate(CertificateEx certificate) {
		this(certificate, null);
	}
	
	public KeyCertificate(CertificateEx certificate, KeyData data) {
		this.certificate = certificate;
		this.data = data;
	}
	
	public CertificateEx getCertificate() {
		return certificate;
	}
	@SuppressWarnings("unchecked")
	public <T extends KeyData>T getData() {
		return (T) data;
	}
	
	public void setData(KeyData data) {
		this.data = data;
	}
}
