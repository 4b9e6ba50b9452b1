/*
 * Base holder for a key's public key; subclasses add provider-specific material.
 */
package it.torriro.jdigitalsign.crypt2.signers;

import java.security.PublicKey;

public class KeyData {
	private final PublicKey pubKey;
	
	public KeyData(PublicKey pubKey) {
		this.pubKey = pubKey;
	}
	
	public PublicKey getPubKey() {
		return pubKey;
	}
}
