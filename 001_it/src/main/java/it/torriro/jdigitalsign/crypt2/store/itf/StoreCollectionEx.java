/*
 * Combined view over several `StoreEx` stores, queried through `BaseStoreEx`, with lookup by
 * `CertStoreType`; the void overload fills a caller-supplied list.
 */
package it.torriro.jdigitalsign.crypt2.store.itf;

import it.torriro.jdigitalsign.crypt2.store.CertStoreType;

import java.util.List;

public interface StoreCollectionEx extends BaseStoreEx {
	void add(StoreEx store);
	void addAll(StoreCollectionEx collection);
	List<StoreEx> getStores();
	List<StoreEx> getStores(CertStoreType type);
	StoreEx getStore(CertStoreType type);
	void getStores(CertStoreType type, List<StoreEx> found);
}
