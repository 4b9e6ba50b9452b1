/*
 * Shared null-object `TrustSource`: never trusted at any level, ignores trust rules, and reports
 * `TYPE_UNKNOWN` with an empty description.
 */
package it.torriro.jdigitalsign.crypt2.store.itf;

import it.torriro.jdigitalsign.crypt2.store.CertStoreType;
import it.torriro.jdigitalsign.crypt2.store.CertTrustLevel;

public class UnknownTrustSource implements TrustSource {
	public static final UnknownTrustSource INSTANCE = new UnknownTrustSource();
	
	/**
	 * Private, so `INSTANCE` is the only object of this class.
	 */
	private UnknownTrustSource() {
	}

	@Override
	public boolean isTrusted(CertTrustLevel level) {
		return false;
	}

	@Override
	public void setTrustRules(TrustedStoreChecker checker) {
	}

	@Override
	public CertStoreType getType() {
		return CertStoreType.TYPE_UNKNOWN;
	}

	@Override
	public String getDescription() {
		return "";
	}

}
