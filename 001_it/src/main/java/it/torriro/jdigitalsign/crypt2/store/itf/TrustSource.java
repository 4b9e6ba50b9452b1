/*
 * Trust origin that reports its store type and description, and whether it is trusted at a given
 * level under rules set by a checker.
 */
package it.torriro.jdigitalsign.crypt2.store.itf;

import it.torriro.jdigitalsign.crypt2.store.CertStoreType;
import it.torriro.jdigitalsign.crypt2.store.CertTrustLevel;

public interface TrustSource {
	boolean isTrusted(CertTrustLevel level);
	void setTrustRules(TrustedStoreChecker checker);
	CertStoreType getType();
	String getDescription();
}
