/*
 * Extends the base store manager with one accessor for the CRL update handler.
 */
package it.torriro.jdigitalsign.utils.service.itf;

import it.torriro.jdigitalsign.crypt2.store.itf.CrlUpdateHandler;

public interface CertStoreManager extends CertStoreManagerBase {
	
	// CrlUpdateHandler
	public CrlUpdateHandler getCrlUpdaterHandler();

}
