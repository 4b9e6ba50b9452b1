/*
 * Mutable result of parsing an activation profile: the signing key with its certificate, ordered
 * groups of encryption certificates and the demo flag.
 */
package it.torriro.biosign.activation;

import it.torriro.jdigitalsign.crypt2.store.CertificateEx;

import java.security.Key;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class ActivationProfileData {

	private Key signingKey;
	private CertificateEx signingKeyCert;
	/**
	 * The getter returns this list itself, and the serializer adds one inner list per level, in
	 * the order the levels appear in the profile.
	 */
	private final List<List<CertificateEx>> encryptionCertLevels = new ArrayList<List<CertificateEx>>();
	private boolean isDemo;

	public Key getSigningKey() {
		return signingKey;
	}

	public void setSigningKey(Key signingKey) {
		this.signingKey = signingKey;
	}

	public CertificateEx getSigningKeyCert() {
		return signingKeyCert;
	}

	public void setSigningKeyCert(CertificateEx signingKeyCert) {
		this.signingKeyCert = signingKeyCert;
	}

	public List<List<CertificateEx>> getEncryptionCertLevels() {
		return encryptionCertLevels;
	}

	public boolean isDemo() {
		return isDemo;
	}

	public void setDemo(boolean isDemo) {
		this.isDemo = isDemo;
	}

}
