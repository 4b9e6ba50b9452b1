/*
 * Common contract for stored objects: an id, a copy, and the trust source they belong to.
 */
package it.torriro.jdigitalsign.crypt2.store.itf;

import it.torriro.jdigitalsign.crypt2.store.ObjectId;

public interface CertStoreObject {
	ObjectId getId();
	Object duplicate();
	TrustSource getSource();
	void setSource(TrustSource source);
}
