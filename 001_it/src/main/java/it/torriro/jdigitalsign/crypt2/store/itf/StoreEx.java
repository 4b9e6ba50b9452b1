/*
 * Writable store that is also a `TrustSource`: objects are added by type and deleted by type and
 * id, and a CRL update handler can be attached.
 */
package it.torriro.jdigitalsign.crypt2.store.itf;

import it.torriro.jdigitalsign.crypt2.store.ObjectId;
import it.torriro.jdigitalsign.crypt2.store.ObjectTypes;
import it.torriro.jdigitalsign.utils.LocalizedException;

public interface StoreEx extends BaseStoreEx, TrustSource {
	void setCrlUpdaterHandler(CrlUpdateHandler handler);
	<T> T add(ObjectTypes type, T object) throws LocalizedException;
	void delete(ObjectTypes type, ObjectId id) throws LocalizedException;
}
