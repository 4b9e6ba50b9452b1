/*
 * Joins the Service contract and StoreCollectionEx into one type, with no members of its own.
 */
package it.torriro.jdigitalsign.utils.service.itf;

import it.torriro.jdigitalsign.crypt2.store.itf.StoreCollectionEx;
import it.torriro.jdigitalsign.utils.service.Service;

public interface CertStoreManagerBase extends Service, StoreCollectionEx {
	
}
