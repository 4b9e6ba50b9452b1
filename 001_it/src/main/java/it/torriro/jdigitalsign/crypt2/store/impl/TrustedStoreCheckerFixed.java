/*
 * Trust checker that returns the constructor's fixed value for every store type and description.
 */
package it.torriro.jdigitalsign.crypt2.store.impl;

import it.torriro.jdigitalsign.crypt2.store.CertStoreType;
import it.torriro.jdigitalsign.crypt2.store.itf.TrustedStoreChecker;

public class TrustedStoreCheckerFixed implements TrustedStoreChecker {
	private final boolean trusted;
	
	public TrustedStoreCheckerFixed(boolean trusted) {
		this.trusted = trusted;
	}
	
	public boolean isTristed(CertStoreType type, String description) {
		return trusted;
	}
}
