/*
 * Decides whether a store, identified by type and name, is trusted.
 */
package it.torriro.jdigitalsign.crypt2.store.itf;

import it.torriro.jdigitalsign.crypt2.store.CertStoreType;

public interface TrustedStoreChecker {
	boolean isTristed(CertStoreType type, String name);
}
